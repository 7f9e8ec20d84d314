/*
 * Hosts the teacher's doubt screen: a toolbar, a back button and a tabbed pager of doubt
 * fragments. onCreate reads the batch extras and sets the layout, then init wires the views and
 * calls setViewPager, which attaches the pager adapter and links the tab strip to it. When a
 * started activity returns result code 105, the result is forwarded to whichever page fragment is
 * showing, open or solved.
 */
package com.melderio.example.teacher.views.activity.doubt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.doubt.DoubtViewPagerAdapter;
import com.melderio.example.teacher.views.fragment.doubt.OpenDoubtFragment;
import com.melderio.example.teacher.views.fragment.doubt.SolvedDoubtFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;

public class DoubtTeacherActivity extends BaseActivity {
    private TabLayout tabDoubt;
    private Toolbar toolbar;
    private ViewPager vpDoubt;
    private ImageButton imbBack;
    private String batch_id = "", batchName = "";
    private DoubtViewPagerAdapter doubtViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves the field as an empty string instead of null.
        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        batchName = getIntent().hasExtra("batchName") ? getIntent().getStringExtra("batchName") : "";
        setContentView(R.layout.activity_doubt_teacher);
        // onCreate runs on the main thread, so runOnUiThread runs init at once, after
        // setContentView has inflated the views it looks up.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {

            imbBack = (ImageButton) findViewById(R.id.imbBack);
            imbBack.setOnClickListener(this::onClick);

            vpDoubt = (ViewPager) findViewById(R.id.vpDoubt);
            tabDoubt = (TabLayout) findViewById(R.id.tabDoubt);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.doubts));
            // Must follow the lookups above, since setViewPager uses vpDoubt and tabDoubt; an
            // exception in any earlier step skips it.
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

        }
    }

    private void setViewPager() {
        try {
            doubtViewPagerAdapter = new DoubtViewPagerAdapter(getSupportFragmentManager());
            vpDoubt.setAdapter(doubtViewPagerAdapter);
            // Builds one tab per adapter page and keeps tab selection and page swipes in step.
            tabDoubt.setupWithViewPager(vpDoubt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 105: result code for an updated doubt status
        if (resultCode == 105) {
            // The adapter is asked for the fragment at the visible page index; a fragment of any
            // other type, or null, gets nothing, since instanceof is false for both checks.
            Fragment fragment = doubtViewPagerAdapter.getCurrentFrag(vpDoubt.getCurrentItem());
            if (fragment instanceof OpenDoubtFragment) {
                OpenDoubtFragment op = (OpenDoubtFragment) fragment;
                op.onActivityResult(requestCode, resultCode, data);
            } else if (fragment instanceof SolvedDoubtFragment) {
                SolvedDoubtFragment sl = (SolvedDoubtFragment) fragment;
                sl.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
