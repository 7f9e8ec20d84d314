/*
 * Lists the student's purchases in a RecyclerView, with an empty-state layout when there are none.
 * When the view is inflated, init binds the views and, if the device is online, shows a skeleton
 * placeholder over the list and requests the purchases with the JWT. The callback hides the
 * skeleton and then either shows a server-error snackbar or hands the purchase list to
 * setUserData. setUserData reverses the list and shows it through a new adapter, or switches to
 * the empty-state layout.
 */
package com.melderio.example.student.view.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.student.adapter.profile.StudentProfilePurchasesTabAda;
import com.melderio.example.student.dao.userProfile.purchases.StudentProfilePurchasesResponse;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentProfilePurchaseFragment extends BaseFragment {

    private RecyclerView rvTest;
    private LinearLayout noDataAvailable;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Still null when the skeleton is bound in init; setUserData replaces it with an adapter built
     * from the received list.
     */
    private StudentProfilePurchasesTabAda studentProfilePurchasesTabAda = null;
    private SkeletonScreen skeletonScreen;
    private LinearLayoutManager layoutManager;

    @Override
    public View onCreateViewPost(LayoutInflater inflater,
                                 final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.student_profile_purches_tab_fragment, container, false);
        // onCreateView runs on the main thread, where runOnUiThread executes the runnable at once,
        // so init finishes before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                init(view);
            }
        });
        return view;
    }

    private void init(View view) {
        try {
            rvTest = (RecyclerView) view.findViewById(R.id.rvTest);
            noDataAvailable = (LinearLayout) view.findViewById(R.id.noDataAvailable);
            coordinatorLayout = (CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);
            layoutManager = new LinearLayoutManager(getContext());
            rvTest.setLayoutManager(layoutManager);
            // skeletonScreen is assigned only on this path, which is also the only path that sends
            // the request, so both callbacks find it set when they hide it.
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(rvTest)
                        .adapter(studentProfilePurchasesTabAda)
                        .load(R.layout.item_skeleton)
                        .show();
                fetchStudentPurchasesFromServer();
            } else {
                // Offline, only a toast is shown: no skeleton, no request and no empty-state
                // layout.
                Util.showToast(getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchStudentPurchasesFromServer() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<StudentProfilePurchasesResponse> testListCall = apiInterface.userProfilePurchasesResponseStudent(Config.getJwtToken());
            testListCall.enqueue(new Callback<StudentProfilePurchasesResponse>() {
                @Override
                public void onResponse(Call<StudentProfilePurchasesResponse> call, Response<StudentProfilePurchasesResponse> response) {
                    try {
                        skeletonScreen.hide();
                        // An HTTP error status or an empty body both end in the same error
                        // snackbar.
                        if (!response.isSuccessful() || response.body() == null) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        } else {
                            StudentProfilePurchasesResponse studentProfilePurchasesResponse = response.body();
                            if (studentProfilePurchasesResponse != null) {
                                // A body without a purchases list only hides the skeleton; neither
                                // the list nor the empty-state layout is changed.
                                if (studentProfilePurchasesResponse.getPurchases() != null)
                                    setUserData(studentProfilePurchasesResponse.getPurchases());
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<StudentProfilePurchasesResponse> call, Throwable t) {
                    // A failed request also hides the skeleton before reporting the error.
                    try {
                        skeletonScreen.hide();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUserData(List<StudentProfilePurchasesResponse.PurchasesBean> purchases) {
        try {
            // An empty list shows the no-data layout and hides the RecyclerView instead of
            // attaching an adapter.
            if (purchases.size() > 0) {
                noDataAvailable.setVisibility(View.GONE);
                rvTest.setVisibility(View.VISIBLE);
                // Reverses the list from the response in place before display, so a server order
                // of A, B, C is shown as C, B, A.
                Collections.reverse(purchases);
                studentProfilePurchasesTabAda = new StudentProfilePurchasesTabAda(Env.currentActivity, purchases);
                rvTest.setAdapter(studentProfilePurchasesTabAda);
            } else {
                noDataAvailable.setVisibility(View.VISIBLE);
                rvTest.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No view in this fragment registers a click listener, so nothing is handled here.
     */
    @Override
    public void onClick(View view) {

    }
}
