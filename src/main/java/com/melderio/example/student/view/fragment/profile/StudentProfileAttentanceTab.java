/*
 * Shows the student's attendance records in a list, loaded once from the server when the view is
 * created. init binds the views and, if online, shows a skeleton placeholder and calls
 * fetchStudentAttendanceFromServer; offline it shows only a no-internet toast. The Retrofit
 * callback hides the skeleton and passes a non-null data list to setUserData, which installs a new
 * adapter or shows the no-data layout. A missing body, a non-200 code or a network failure shows
 * an error snackbar instead.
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
import com.melderio.example.student.adapter.profile.StudentProfileAttendanceTabAda;
import com.melderio.example.student.dao.userProfile.attendance.Data;
import com.melderio.example.student.dao.userProfile.attendance.StudentProfileAttendanceResponse;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentProfileAttentanceTab extends BaseFragment {

    private LinearLayout noDataAvailable;
    private RecyclerView rvAttendance;
    /**
     * Null until data arrives, so the skeleton below is bound with no adapter.
     */
    private StudentProfileAttendanceTabAda studentProfileAttendanceTabAda = null;

    private SkeletonScreen skeletonScreen;

    private CoordinatorLayout coordinatorLayout;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.student_profile_attendance_tab_fragment, container, false);
        // Called on the main thread, runOnUiThread runs init at once, so the views are bound
        // before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                init(v);
            }
        });
        return v;
    }

    private void init(View v) {
        try {
            coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.coordinatorLayout);
            noDataAvailable = (LinearLayout) v.findViewById(R.id.noDataAvailable);
            rvAttendance = (RecyclerView) v.findViewById(R.id.rvAttendance);
            LinearLayoutManager layoutManager = new LinearLayoutManager(Env.currentActivity);
            rvAttendance.setLayoutManager(layoutManager);

            if (Util.hasInternet(Env.currentActivity)) {

                // The skeleton is created only on the online path, the same path that starts the
                // fetch, so the callbacks always find it set.
                skeletonScreen = Skeleton.bind(rvAttendance)
                        .adapter(studentProfileAttendanceTabAda)
                        .load(R.layout.item_skeleton)
                        .show();

                fetchStudentAttendanceFromServer();
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

    }

    private void fetchStudentAttendanceFromServer() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            apiInterface.userProfileAttendanceResponseStudent(Config.getJwtToken()).enqueue(new Callback<StudentProfileAttendanceResponse>() {
                @Override
                public void onResponse(Call<StudentProfileAttendanceResponse> call, Response<StudentProfileAttendanceResponse> response) {
                    try {
                        skeletonScreen.hide();
                        StudentProfileAttendanceResponse apiResponseData = response.body();
                        // A null body, as with an HTTP error status, counts as a server error. A
                        // 200 code with null data changes nothing on screen.
                        if (apiResponseData != null && apiResponseData.getCode() == 200) {
                            if(apiResponseData.getData()!=null){
                                setUserData(apiResponseData.getData());
                            }
                        } else{
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }

                    } catch (Exception e) {
                        e.getMessage();
                    }

                }

                @Override
                public void onFailure(Call<StudentProfileAttendanceResponse> call, Throwable t) {
                    // On network failure the skeleton is hidden and an error message is shown.
                    t.printStackTrace();
                    try {
                        skeletonScreen.hide();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // If building or enqueuing the call throws, any progress dialog is dismissed and the
            // error is logged.
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    private void setUserData(ArrayList<Data> attendanceArrayList) {
        try {
            // A null or empty list shows noDataAvailable and hides the RecyclerView; each
            // non-empty list gets a new adapter.
            if (attendanceArrayList != null && attendanceArrayList.size() > 0) {
                studentProfileAttendanceTabAda = new StudentProfileAttendanceTabAda(Env.currentActivity, attendanceArrayList);
                rvAttendance.setAdapter(studentProfileAttendanceTabAda);
                noDataAvailable.setVisibility(View.GONE);
                rvAttendance.setVisibility(View.VISIBLE);
            } else {
                noDataAvailable.setVisibility(View.VISIBLE);
                rvAttendance.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
