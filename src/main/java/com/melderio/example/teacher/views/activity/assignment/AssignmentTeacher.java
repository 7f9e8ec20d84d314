/*
 * Shows assignments in tabs that a pager adapter supplies, with a back button and a floating
 * button that opens CreateNewAssignment for a result. Results with request code 1 or 2 and
 * RESULT_OK are passed to the fragment of the selected tab so it can refresh. Any errors during
 * setup or forwarding are printed and swallowed.
 */
package com.melderio.example.teacher.views.activity.assignment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.assignment.AssignmentViewPagerTeacherAdopter;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class AssignmentTeacher extends BaseActivity {

    private AssignmentViewPagerTeacherAdopter assignmentViewPagerTeacherAdopter;
    private ViewPager vpAssignment;
    private TabLayout tabAssignment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_teacher);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            FloatingActionButton fbCreateNew = findViewById(R.id.fbCreateNew);
            AppCompatImageButton imbBack = findViewById(R.id.imbBack);
            // Both buttons send their clicks to this activity's onClick, which picks the action by
            // view id.
            imbBack.setOnClickListener(this);
            fbCreateNew.setOnClickListener(this);
            vpAssignment = findViewById(R.id.vpAssignment);
            tabAssignment = findViewById(R.id.tabAssignment);
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.assignment));
            setViewPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.fbCreateNew:
                Intent intent = new Intent(AssignmentTeacher.this, CreateNewAssignment.class);
                // Request code 1 matches the first code accepted in onActivityResult.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped. Code 2 is never launched from this class, but
        // results carrying it are still forwarded.
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
            try {
                // Finds the fragment by the selected tab's position; an exception, for example
                // from a page not yet created, is caught and printed.
                assignmentViewPagerTeacherAdopter.getCurrentFrag(tabAssignment.getSelectedTabPosition()).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setViewPager() {
        try {
            assignmentViewPagerTeacherAdopter = new AssignmentViewPagerTeacherAdopter(getSupportFragmentManager());
            vpAssignment.setAdapter(assignmentViewPagerTeacherAdopter);
            // Keeps up to three pages on each side of the current one alive, so tab fragments are
            // not destroyed when the user switches tabs.
            vpAssignment.setOffscreenPageLimit(3);
            tabAssignment.setupWithViewPager(vpAssignment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
