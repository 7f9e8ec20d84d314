/*
 * Loads one teacher's report from the server and shows its entries in a list, or a no-data message
 * when there are none. newInstance stores the id both in the arguments and in a static field; init
 * sets up the list and calls getTeacherReport with the id from the arguments, falling back to the
 * static one. The network callback records the teacher's name and picture and builds the adapter
 * with this fragment as listener. onClick then adds those details to the tapped entry and opens
 * the attendance screen when that entry has attendance data.
 */
package com.melderio.example.teacher.views.fragment.usermanagment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.usermanagment.ReportTeacherAdapter;
import com.melderio.example.teacher.dao.TeacherReportData;
import com.melderio.example.teacher.views.activity.usermanagement.AttendanceTeacherActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportTeacherFragment extends BaseFragment {

    public static final String TITLE = "Report";
    /**
     * Set only by the server callback when the report has entries, so they stay null until such a
     * response arrives; onClick copies them onto the tapped entry.
     */
    private String teacherName,teacherProfile;
    private RecyclerView recycler_view;
    private View.OnClickListener onClickListener;
    /**
     * Static, so it holds the id given by the most recent newInstance call; each instance loads
     * the id kept in its own arguments.
     */
    private static String teacher_id = "";
    private CoordinatorLayout coordinatorLayout;
    private ReportTeacherAdapter reportTeacherAdapter;
    private TextView txtNoData;

    public static ReportTeacherFragment newInstance(String teacherId) {

        teacher_id = teacherId;
        ReportTeacherFragment fragment = new ReportTeacherFragment();
        Bundle args = new Bundle();
        args.putString("teacher_id", teacherId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_report, container, false);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });


        return view;
    }

    private void init(View view) {
        try {
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoData = view.findViewById(R.id.txtNoData);
            recycler_view.setHasFixedSize(false);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

            // getString returns the static id only when the arguments lack the key, for example
            // arguments without "teacher_id" use whatever id the last newInstance call stored.
            getTeacherReport(getArguments() != null ? getArguments().getString("teacher_id", teacher_id) : teacher_id);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.llMain:
                TeacherReportData.DataBean.ReportBean reportData = (TeacherReportData.DataBean.ReportBean) view.getTag();
                // Taps on entries without attendance data do nothing.
                if (reportData.getAttendance()!=null && reportData.getAttendance().size()>0){
                    reportData.setTeacherName(teacherName);
                    reportData.setTeacherProfile(teacherProfile);
                    Intent i = new Intent(Env.currentActivity, AttendanceTeacherActivity.class);
                    i.putExtra("attendanceData", reportData);
                    startActivity(i);
                    Util.startAct(Env.currentActivity);
                }

                break;
        }

    }

    private void getTeacherReport(String id) {
        // Without a connection no request is made and only a snackbar is shown.
        if (Util.hasInternet(Env.currentActivity)) {

            // The progress dialog is dismissed in every callback path below: success, an
            // unsuccessful HTTP status and a failed call.
            Util.showProDialog(Env.currentActivity);
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);

            Call<TeacherReportData> call = apiInterface.getTeacherReport(Config.getJwtToken(), id);
            // enqueue sends the request in the background; on Android, Retrofit delivers these
            // callbacks on the main thread, so the views can be updated directly.
            call.enqueue(new Callback<TeacherReportData>() {
                @Override
                public void onResponse(Call<TeacherReportData> call, final Response<TeacherReportData> response) {
                    // isSuccessful covers HTTP 2xx only; the body's own code is checked
                    // separately, and any code other than 200 leaves the screen unchanged apart
                    // from closing the dialog.
                    if (response.isSuccessful()) {
                        TeacherReportData res = response.body();
                        if (res.getCode() == 200) {
                            // One or more entries show the list and fill in the teacher details;
                            // zero entries show the no-data text instead.
                            if (res.getData().getReport().size()>0){
                                recycler_view.setVisibility(View.VISIBLE);
                                txtNoData.setVisibility(View.GONE);

                                teacherName = res.getTeacher().getName();
                                teacherProfile = res.getTeacher().getProfileimage();

                                reportTeacherAdapter = new ReportTeacherAdapter(Env.currentActivity,
                                        onClickListener,res.getData().getReport(),res.getTeacher().getName());
                                recycler_view.setAdapter(reportTeacherAdapter);

                            }
                            else {
                                txtNoData.setVisibility(View.VISIBLE);
                                recycler_view.setVisibility(View.GONE);
                            }
                        }


                        Util.dismissProDialog();
                    } else {
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<TeacherReportData> call, Throwable e) {
                    // A failed call, such as a network error or an unreadable body, is only
                    // logged, with no message shown to the user.
                    Log.e("FILE", "error");
                    Util.dismissProDialog();
                }

            });
        } else {

            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }
}
