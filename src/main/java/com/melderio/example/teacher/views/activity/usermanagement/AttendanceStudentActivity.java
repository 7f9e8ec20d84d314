/*
 * Lists one student's attendance records, passed in by the previous screen as a serialized report
 * entry. onCreate reads the entry from the attendanceData extra, inflates the layout and runs
 * init. init wires a vertical RecyclerView to an AttendanceStudentListAdapter fed with the entry's
 * attendance list, student name and image, and titles the toolbar with the entry's name. The back
 * icon is the only control handled, and it finishes the screen.
 */
package com.melderio.example.teacher.views.activity.usermanagement;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.usermanagment.AttendanceStudentListAdapter;
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

public class AttendanceStudentActivity extends BaseActivity {

    private ImageView imvBack;
    private RecyclerView recycler_view;
    private LinearLayout llNoData;
    private StudentReportData.DataBean.ReportBean reportBean = null;
    private AttendanceStudentListAdapter attendanceStudentListAdapter;
    private Toolbar txtToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must hold a StudentReportData ReportBean. Without it reportBean stays null,
        // init throws at its first use, and the catch leaves the toolbar untitled and the list
        // without an adapter.
        reportBean = getIntent().hasExtra("attendanceData") ? (StudentReportData.DataBean.ReportBean) getIntent().getSerializableExtra("attendanceData") : null;
        setContentView(R.layout.activity_attendance_student);
        // Runs init at once, because onCreate is already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            imvBack = (ImageView) findViewById(R.id.imvBack);
            txtToolbar = (Toolbar) findViewById(R.id.txtToolbar);
            llNoData = (LinearLayout) findViewById(R.id.llNoData);
            recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(mLayoutManager);
            recycler_view.setItemAnimator(new DefaultItemAnimator());
            // The activity itself is the click listener; onClick below tells the back icon apart
            // by its id.
            imvBack.setOnClickListener(this);

            txtToolbar.setTitle(reportBean.getName());

            attendanceStudentListAdapter = new AttendanceStudentListAdapter(Env.currentActivity, reportBean.getAttendance(), reportBean.getStudentName(), reportBean.getStudentImage());
            recycler_view.setAdapter(attendanceStudentListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // imvBack is the only view registered in init, so any other id falls through to the empty
        // default branch.
        switch (v.getId()) {
            case R.id.imvBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            default:
                break;
        }
    }
}
