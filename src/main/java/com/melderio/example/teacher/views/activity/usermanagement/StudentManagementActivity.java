/*
 * Sets up a tabbed pager whose pages come from `UserManagementPagerAdapter` and closes with the
 * exit transition when back is pressed.
 */
package com.melderio.example.teacher.views.activity.usermanagement;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.usermanagment.UserManagementPagerAdapter;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;

/**
 * "Your students": the student and teacher report lists in two tabs, students first.
 */
public class StudentManagementActivity extends BaseActivity {
    private TabLayout tab_layout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_management);
        // On the main thread this runs init at once, before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            tab_layout = findViewById(R.id.tab_layout);
            viewPager = findViewById(R.id.viewPager);
            ImageView imvBack = findViewById(R.id.imvBack);
            imvBack.setOnClickListener(this);
            // The pages are fragments held by this activity's support fragment manager.
            viewPager.setAdapter(new UserManagementPagerAdapter(getSupportFragmentManager()));
            // setupWithViewPager builds the tabs from the adapter's page titles, so it has to
            // follow setAdapter.
            tab_layout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imvBack) {
            finish();
            Util.endAct(Env.currentActivity);
        }
    }
}
