/*
 * Lists the student's payments in a RecyclerView, fetched from the server. init binds the views
 * and, only when there is internet, shows a skeleton placeholder over the list and starts the
 * request; without internet it shows a toast and makes no request. The callbacks hide the skeleton
 * and pass the payment list to setUserData, which sets a new adapter or shows the empty view.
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
import com.melderio.example.student.adapter.profile.StudentProfilePaymentsTabAda;
import com.melderio.example.student.dao.userProfile.payments.Payment;
import com.melderio.example.student.dao.userProfile.payments.StudentProfilePaymentsResponse;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentProfilePaymentsFragment extends BaseFragment {
    private RecyclerView rvPayment;
    private LinearLayout noDataAvailable;
    private CoordinatorLayout coordinatorLayout;
    private SkeletonScreen skeletonScreen;
    /**
     * Stays null until setUserData gets a non-empty list, so the skeleton is bound before any real
     * adapter exists.
     */
    private StudentProfilePaymentsTabAda studentProfilePaymentsTabAda = null;

    @Override

    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_profile_payments_tab_fragment,
                container, false);
        // On the main thread runOnUiThread runs init immediately, so the views are bound before
        // onCreateViewPost returns.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        return view;
    }
    @Override
    public void onClick(View view) {

    }
    private void init(View view){
        try {
            rvPayment = (RecyclerView)view.findViewById(R.id.rvPayment);
            noDataAvailable = (LinearLayout)view.findViewById(R.id.noDataAvailable);
            coordinatorLayout = (CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Env.currentActivity);
            rvPayment.setLayoutManager(linearLayoutManager);
            // skeletonScreen is set only in this branch, and the callbacks run only after this
            // branch starts the fetch, so hide() in them always has a skeleton to hide.
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen = Skeleton.bind(rvPayment)
                        .adapter(studentProfilePaymentsTabAda)
                        .load(R.layout.item_skeleton)
                        .show();
                fetchStudentPaymentFromServer();
            }else {
                Util.showToast( getResources().getString(R.string.no_internet));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void fetchStudentPaymentFromServer() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<StudentProfilePaymentsResponse> call = apiInterface.userProfilePaymentsResponseStudent(Config.getJwtToken());
            call.enqueue(new Callback<StudentProfilePaymentsResponse>() {
                @Override
                public void onResponse(Call<StudentProfilePaymentsResponse> call, Response<StudentProfilePaymentsResponse> response) {
                    try {
                        skeletonScreen.hide();

                        // A non-2xx reply or an empty body shows the server error; a successful
                        // body with null payments leaves the list and the empty view as they were.
                        if (response.isSuccessful() && response.body() != null) {
                            StudentProfilePaymentsResponse studentProfilePaymentsResponse = response.body();
                            if (studentProfilePaymentsResponse != null && studentProfilePaymentsResponse.getPayments() != null)
                                setUserData(studentProfilePaymentsResponse.getPayments());
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    }catch (Exception e){
                        // Any exception while handling the response is dropped without being
                        // logged or shown.
                        e.getMessage();
                    }

                }

                @Override
                public void onFailure(Call<StudentProfilePaymentsResponse> call, Throwable t) {
                    try {
                        skeletonScreen.hide();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    public void setUserData(ArrayList<Payment> payments) {
        try{
            // A null or empty list shows noDataAvailable and hides the list; each non-empty list
            // gets a freshly built adapter rather than an update to the old one.
            if(payments != null && payments.size()>0){
                studentProfilePaymentsTabAda = new StudentProfilePaymentsTabAda(Env.currentActivity,payments);
                rvPayment.setAdapter(studentProfilePaymentsTabAda);
                noDataAvailable.setVisibility(View.GONE);
                rvPayment.setVisibility(View.VISIBLE);
            }else{
                noDataAvailable.setVisibility(View.VISIBLE);
                rvPayment.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
