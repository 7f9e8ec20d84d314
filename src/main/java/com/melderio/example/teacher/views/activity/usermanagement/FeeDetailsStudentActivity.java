/*
 * Shows a student's fee details as tabbed pages. onCreate reads the report entry from the feeData
 * extra and runs init. init hands the whole entry to a FeePagerAdapter, binds that adapter to the
 * ViewPager and the tabs to the pager, and titles the toolbar with the student name. The back icon
 * finishes the screen.
 */
package com.melderio.example.teacher.views.activity.usermanagement;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.usermanagment.FeePagerAdapter;
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;

public class FeeDetailsStudentActivity extends BaseActivity {

    private ImageView imvBack;
    private Toolbar txtToolbar;
    private CoordinatorLayout coordinatorLayout;
    private StudentReportData.DataBean.ReportBean reportBean = null;
    private FeePagerAdapter feePagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing feeData extra leaves reportBean null. The adapter then receives null, and the
        // title call throws, which the catch in init only logs.
        reportBean = getIntent().hasExtra("feeData") ? (StudentReportData.DataBean.ReportBean) getIntent().getSerializableExtra("feeData") : null;
        setContentView(R.layout.activity_fee_datails_student);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            tabLayout = (TabLayout) findViewById(R.id.tablayout);
            txtToolbar = (Toolbar) findViewById(R.id.txtToolbar);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            imvBack = (ImageView) findViewById(R.id.imvBack);
            imvBack.setOnClickListener(this);
            viewPager = (ViewPager) findViewById(R.id.viewpager_report);
            feePagerAdapter = new FeePagerAdapter(getSupportFragmentManager(), reportBean);
            viewPager.setAdapter(feePagerAdapter);
            // setupWithViewPager builds its tabs from the pager's adapter, so it must run after
            // setAdapter; run earlier, it would find no adapter and show no tabs. It also keeps
            // tab selection and swiping in step.
            tabLayout.setupWithViewPager(viewPager);
            txtToolbar.setTitle(reportBean.getStudentName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only imvBack is wired to this listener, so no other view reaches this branch.
        if (v.getId() == R.id.imvBack) {
            finish();
            Util.endAct(Env.currentActivity);
        }
    }
}
