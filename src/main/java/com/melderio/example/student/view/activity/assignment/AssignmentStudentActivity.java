/*
 * Hosts the student assignment screens as tabs over a ViewPager backed by
 * AssignmentViewPagerStudentAdopter. Activity results for request codes 1 and 2 are passed on to
 * the fragment in the selected tab.
 */
package com.melderio.example.student.view.activity.assignment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.student.adapter.assignment.AssignmentViewPagerStudentAdopter;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;

public class AssignmentStudentActivity extends BaseActivity {
    private TabLayout tabAssignment;
    private ViewPager vpAssignment;
    private AssignmentViewPagerStudentAdopter assignmentViewPagerStudentAdopter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_student);
        // Already on the UI thread here, so init runs at once, after the layout exists for
        // findViewById.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

    }

    private void init() {
        try {
            AppCompatImageButton imbBack = (AppCompatImageButton) findViewById(R.id.imbBack);
            imbBack.setOnClickListener(this);
            vpAssignment = (ViewPager) findViewById(R.id.vpAssignment);
            tabAssignment = (TabLayout) findViewById(R.id.tabAssignment);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.assignment));
            setViewPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imbBack) {
            finish();
            Util.endAct(Env.currentActivity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes 1 and 2 with RESULT_OK are forwarded; anything else stops at the base class.
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == RESULT_OK) {
                try {
                    // The target fragment is picked by the selected tab index, so a result goes to
                    // whichever tab is showing when it arrives.
                    assignmentViewPagerStudentAdopter.getCurrentFrag(tabAssignment.getSelectedTabPosition())
                            .onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setViewPager() {
        try {
            assignmentViewPagerStudentAdopter = new AssignmentViewPagerStudentAdopter(getSupportFragmentManager());
            vpAssignment.setAdapter(assignmentViewPagerStudentAdopter);
            // Keeps up to three pages on each side of the current one alive, so their fragments
            // stay available for forwarded results.
            vpAssignment.setOffscreenPageLimit(3);
            tabAssignment.setupWithViewPager(vpAssignment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
