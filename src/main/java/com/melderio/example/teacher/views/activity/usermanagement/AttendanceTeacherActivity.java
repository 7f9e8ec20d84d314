/*
 * Lists the attendance records of one teacher report entry passed in by the previous screen.
 * onCreate reads the attendanceData extra, reuses the activity_attendance_student layout and runs
 * init. init builds a vertical RecyclerView backed by an AttendanceTeacherListAdapter fed with the
 * entry's attendance list, batch name, teacher name and profile, and titles the toolbar with the
 * batch name. The back icon finishes the screen.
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
import com.melderio.example.teacher.adapter.usermanagment.AttendanceTeacherListAdapter;
import com.melderio.example.teacher.dao.TeacherReportData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

public class AttendanceTeacherActivity extends BaseActivity {

    private ImageView imvBack;
    private RecyclerView recycler_view;
    private LinearLayout llNoData;
    private TeacherReportData.DataBean.ReportBean reportBean = null;
    private AttendanceStudentListAdapter attendanceStudentListAdapter;
    private Toolbar txtToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be a TeacherReportData ReportBean. A missing one leaves reportBean null,
        // so init throws at setTitle and the catch leaves the list untitled and without an
        // adapter.
        reportBean = getIntent().hasExtra("attendanceData") ? (TeacherReportData.DataBean.ReportBean) getIntent().getSerializableExtra("attendanceData") : null;
        setContentView(R.layout.activity_attendance_student);
        // onCreate is already on the UI thread, so init runs immediately, before onCreate returns.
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
            imvBack.setOnClickListener(this);

            txtToolbar.setTitle(reportBean.getBatch_name());

            // The batch name goes to the adapter as well as to the toolbar title above.
            AttendanceTeacherListAdapter attendanceTeacherListAdapter = new AttendanceTeacherListAdapter(Env.currentActivity, reportBean.getAttendance(), reportBean.getBatch_name(), reportBean.getTeacherName(), reportBean.getTeacherProfile());
            recycler_view.setAdapter(attendanceTeacherListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // imvBack is the only view this activity registers for clicks, so clicks from other ids
        // are ignored.
        if (v.getId() == R.id.imvBack) {
            finish();
            Util.endAct(Env.currentActivity);
        }
    }
}
