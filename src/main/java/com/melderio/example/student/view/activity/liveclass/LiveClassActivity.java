/*
 * Hosts the student's live-class screens as tabs: a ViewPager filled by
 * LiveClassStudentViewPagerAdapter and linked to a TabLayout. onCreate reads an optional batch id
 * and runs init, which binds the views and builds the pager. On every resume, when emulator mode
 * is enabled in Config, two emulator checks run in turn and a positive result from either shows a
 * dialog. The screen closes through the back button or through openBatchList, which also reports
 * result code 150.
 */
package com.melderio.example.student.view.activity.liveclass;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.student.adapter.liveclass.LiveClassStudentViewPagerAdapter;
import com.melderio.example.student.dao.WatchLiveClassData;
import com.melderio.example.student.model.LiveClassViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.framgia.android.emulator.EmulatorDetector;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class LiveClassActivity extends BaseActivity {

    private ImageButton imbBack;
    private Toolbar toolbar;
    private View.OnClickListener onClickListener;
    private TabLayout tabLiveClass;
    private LiveClassStudentViewPagerAdapter liveClassStudentViewPagerAdapter;
    private ViewPager vpLiveClass;
    private LiveClassViewModel liveClassViewModel;
    private List<WatchLiveClassData.ScheduledBean> scheduledBeanList = new ArrayList<>();
    private String jwtPass = "";
    private CoordinatorLayout coordinatorLayout;
    private String batch_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves batch_id as an empty string rather than null.
        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        setContentView(R.layout.activity_watch_live_class);

        // This already runs on the UI thread, so init runs at once, after the layout is set.
        runOnUiThread(new Runnable() {
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            // The activity is its own click listener, so the back button is routed to onClick.
            onClickListener = this;
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.live_classes));
            tabLiveClass = (TabLayout) findViewById(R.id.tabLiveClass);
            imbBack = (ImageButton) findViewById(R.id.imbBack);
            vpLiveClass = (ViewPager) findViewById(R.id.vpLiveClass);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            imbBack.setOnClickListener(this);
            setViewPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offscreen limit 2 keeps up to two pages on each side of the current tab alive, so their
     * fragments are not rebuilt when the user switches between them. setupWithViewPager creates
     * one tab per adapter page.
     */
    private void setViewPager() {
        try {
            liveClassStudentViewPagerAdapter = new LiveClassStudentViewPagerAdapter(getSupportFragmentManager());
            vpLiveClass.setAdapter(liveClassStudentViewPagerAdapter);
            vpLiveClass.setOffscreenPageLimit(2);
            tabLiveClass.setupWithViewPager(vpLiveClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on each resume, so returning to this screen on an emulator shows the
        // dialog again. The first detector skips telephony checks, and the second library is
        // consulted only when the first finds no emulator; either dialog is posted to the UI
        // thread.
        if (Config.getEmulatorMode()) {
            EmulatorDetector.with(Env.currentActivity)
                    .setCheckTelephony(false)
                    .setDebug(false)
                    .detect(new EmulatorDetector.OnEmulatorDetectorListener() {
                        @Override
                        public void onResult(boolean isEmulator) {
                            if (isEmulator) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
                                    }
                                });
                            } else {
                                if (com.nekolaboratory.EmulatorDetector.isEmulator(Env.currentActivity)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
                                        }
                                    });
                                }
                            }
                        }
                    });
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Public so other code can close this screen; result 150 is set before finish so that the
     * caller receives it.
     */
    public void openBatchList() {
        try {
            setResult(150);
            finish();
            Util.endAct(Env.currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
