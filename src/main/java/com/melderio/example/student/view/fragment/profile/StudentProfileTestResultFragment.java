/*
 * Loads the student's test results and lists them, with a click on a row's result button opening
 * the detailed result screen. Creating the view runs init, which binds the views and gives the
 * list a vertical LinearLayoutManager; if online it then shows skeleton placeholder rows and
 * starts the fetch. Both callbacks hide the skeleton, and a successful response passes the results
 * to setUserData, which swaps in a new adapter or shows the empty-state view. The adapter gets
 * this fragment as its click listener, so row clicks come back to onClick with the row's
 * TestResults as the view tag.
 */
package com.melderio.example.student.view.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.melderio.example.student.adapter.profile.StudentProfileTestTabAda;
import com.melderio.example.student.dao.userProfile.testresults.StudentProfileTestResultsResponse;
import com.melderio.example.student.dao.userProfile.testresults.TestResults;
import com.melderio.example.student.view.activity.test.TestWebStudentResultActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentProfileTestResultFragment extends BaseFragment {

    private RecyclerView rvTestResult;
    private LinearLayout noDataAvailable;
    private StudentProfileTestTabAda studentProfileTestTabAda = null;
    private CoordinatorLayout coordinatorLayout;
    private SkeletonScreen skeletonScreen;
    /**
     * Holds this fragment once init runs; setUserData hands it to each new adapter so the rows'
     * buttons route clicks to onClick.
     */
    private View.OnClickListener onClickListener;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_profile_test_result_tab_fragment, container, false);
        getActivity().runOnUiThread(() -> init(view));
        return view;
    }

    private void init(View view) {
        try {
            onClickListener = this;
            rvTestResult = view.findViewById(R.id.rvTestResult);
            noDataAvailable = view.findViewById(R.id.noDataAvailable);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Env.currentActivity);
            rvTestResult.setLayoutManager(layoutManager);
            if (Util.hasInternet(Env.currentActivity)) {
                // Placeholder rows from item_skeleton cover the list until a callback calls
                // hide(); skeletonScreen is set only on this online path, which is also the only
                // path that starts the fetch the callbacks belong to.
                skeletonScreen = Skeleton.bind(rvTestResult)
                        .adapter(studentProfileTestTabAda)
                        .load(R.layout.item_skeleton)
                        .show();
                fetchStudentTestResultFromServer();
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchStudentTestResultFromServer() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<StudentProfileTestResultsResponse> userResponseCall = apiInterface.userProfileTestResultResponseStudent(Config.getJwtToken());
            userResponseCall.enqueue(new Callback<StudentProfileTestResultsResponse>() {
                @Override
                public void onResponse(Call<StudentProfileTestResultsResponse> call, Response<StudentProfileTestResultsResponse> response) {
                    try {
                        // Hiding first removes the placeholders whatever the outcome, before the
                        // body is examined.
                        skeletonScreen.hide();
                        StudentProfileTestResultsResponse responceClass = response.body();
                        if (responceClass != null && responceClass.getCode() == 200) {
                            // A successful response with a null result list leaves the views as
                            // they are: neither the list nor the empty-state view is changed.
                            if (responceClass.getTestresults() != null) {
                                setUserData(responceClass.getTestresults());
                            }
                        } else {
                            // As in the settings tab, a bad response shows the error snackbar only
                            // when Config has no stored user name.
                            if (TextUtils.isEmpty(Config.getUserName()))
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<StudentProfileTestResultsResponse> call, Throwable t) {
                    t.printStackTrace();
                    try {
                        // A network failure always hides the skeleton and shows the error
                        // snackbar, with no user-name check.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTestViewResult:
                // Relies on the clicked button's tag holding the TestResults of its row; its id is
                // passed as the "resultId" extra.
                TestResults testResults = (TestResults) v.getTag();
                Intent intentTestTaki = new Intent(Env.currentActivity, TestWebStudentResultActivity.class);
                intentTestTaki.putExtra("resultId", testResults.get_id());
                // Started for a result with request code 104.
                startActivityForResult(intentTestTaki, 104);
                Util.startAct(Env.currentActivity);
                break;
        }
    }

    private void setUserData(ArrayList<TestResults> testResults) {
        try {
            // A null or empty list shows noDataAvailable and hides the list; with, say, three
            // results a new adapter with three rows is set and the list is made visible instead.
            if (testResults != null && testResults.size() > 0) {
                // Each successful load builds a new adapter and replaces the one held in the
                // field.
                studentProfileTestTabAda = new StudentProfileTestTabAda(Env.currentActivity, testResults, onClickListener);
                rvTestResult.setAdapter(studentProfileTestTabAda);
                noDataAvailable.setVisibility(View.GONE);
                rvTestResult.setVisibility(View.VISIBLE);
            } else {
                noDataAvailable.setVisibility(View.VISIBLE);
                rvTestResult.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
