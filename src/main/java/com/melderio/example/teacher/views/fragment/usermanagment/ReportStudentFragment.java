/*
 * Shows one student's report entries in a vertical list, or a no-data message when the list is
 * empty. newInstance packs the student and the list into the fragment's arguments, and init reads
 * them back and builds the adapter with this fragment as the click listener. onClick takes the
 * report entry stored in the tapped row's tag, copies the student's name and image onto it, and
 * opens the attendance or test detail screen when that entry has such data.
 */
package com.melderio.example.teacher.views.fragment.usermanagment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.teacher.adapter.usermanagment.ReportStudentAdapter;
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.teacher.views.activity.usermanagement.AttendanceStudentActivity;
import com.melderio.example.teacher.views.activity.usermanagement.TestDetailStudentActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.io.Serializable;
import java.util.List;

public class ReportStudentFragment extends BaseFragment {

    private RecyclerView recycler_view;
    private View.OnClickListener onClickListener;
    /**
     * The list and student this screen shows, read from the fragment's arguments, so
     * a fragment the system recreates gets them back.
     */
    private List<StudentReportData.DataBean.ReportBean> reportList;
    private LinearLayoutManager layoutManager;
    private TextView txtNoData;
    private CoordinatorLayout coordinatorLayout;
    private ReportStudentAdapter reportStudentAdapter;
    private Student studentData;

    /**
     * The list is cast to Serializable, so it must be a serializable implementation such as
     * ArrayList, or the cast throws ClassCastException before any argument is stored.
     */
    public static ReportStudentFragment newInstance(Student s, List<StudentReportData.DataBean.ReportBean> list) {
        ReportStudentFragment fragment = new ReportStudentFragment();
        Bundle args = new Bundle();
        args.putSerializable("report", (Serializable) list);
        args.putSerializable("student", s);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_report, container, false);

        // When already on the UI thread, runOnUiThread runs init at once, so the views are wired
        // before the view is returned; from another thread init is queued and may run after the
        // return.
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
            // Passing this fragment to the adapter sends row taps to onClick below.
            onClickListener = this;
            if (getArguments() != null) {
                reportList = (List<StudentReportData.DataBean.ReportBean>) getArguments().getSerializable("report");
                studentData = (Student) getArguments().getSerializable("student");
            }
            recycler_view = view.findViewById(R.id.recycler_view);
            txtNoData = view.findViewById(R.id.txtNoData);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            recycler_view.setHasFixedSize(false);

            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

            // A null list changes no visibility, so the layout's own defaults show; an empty list
            // shows the no-data text and hides the list.
            if(reportList !=null) {
                if (reportList.size() > 0) {
                    recycler_view.setVisibility(View.VISIBLE);
                    txtNoData.setVisibility(View.GONE);

                    // The student must be present whenever the list has entries, since its name
                    // and picture are read here for the adapter; a NullPointerException would be
                    // caught below and only printed.
                    reportStudentAdapter = new ReportStudentAdapter(Env.currentActivity, onClickListener, reportList, studentData.getName(), studentData.getProfileimage());
                    recycler_view.setAdapter(reportStudentAdapter);

                } else {
                    txtNoData.setVisibility(View.VISIBLE);
                    recycler_view.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // Each handled row's tag must hold a ReportBean, since all three cases cast it without a
        // check.
        switch (view.getId()) {
            case R.id.rlFee:
                StudentReportData.DataBean.ReportBean feeData = (StudentReportData.DataBean.ReportBean) view.getTag();
                feeData.isFee_due();

                break;

            case R.id.rlAttendance:
                StudentReportData.DataBean.ReportBean attendData = (StudentReportData.DataBean.ReportBean) view.getTag();
                // Entries with a null or empty attendance list ignore the tap.
                if (attendData.getAttendance()!=null && attendData.getAttendance().size()>0) {
                    Intent i = new Intent(Env.currentActivity, AttendanceStudentActivity.class);
                    // The name and image are written onto the bean itself, the same object held in
                    // reportList, before it is sent in the intent, so the detail screen gets them
                    // with the data.
                    attendData.setStudentName(studentData.getName());
                    attendData.setStudentImage(studentData.getProfileimage());
                    i.putExtra("attendanceData", attendData);
                    startActivity(i);
                    Util.startAct(Env.currentActivity);
                }
                break;

            case R.id.rlTest:
                StudentReportData.DataBean.ReportBean testData = (StudentReportData.DataBean.ReportBean) view.getTag();
                // As with attendance, only entries with one or more test results open the detail
                // screen.
                if (testData.getTest_results()!=null && testData.getTest_results().size()>0) {
                    Intent i1 = new Intent(Env.currentActivity, TestDetailStudentActivity.class);
                    testData.setStudentName(studentData.getName());
                    testData.setStudentImage(studentData.getProfileimage());
                    i1.putExtra("testData", testData);
                    startActivity(i1);
                    Util.startAct(Env.currentActivity);
                }
                break;
        }

    }
}
