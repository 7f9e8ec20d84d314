/*
 * Plays one YouTube video in an embedded player. onCreate may block screenshots, keeps the screen
 * on with a wake lock plus FLAG_KEEP_SCREEN_ON, and reads the "videoId" and "id" extras. init
 * wires the views, logs a screen name chosen by user type, and registers the player view as a
 * lifecycle observer. Once the player is ready it loads the video, normalised to an 11-character
 * id, from 0 seconds and plays it. Fullscreen enter and exit switch orientation, margins and the
 * bottom bar; onStop pauses playback, and onDestroy reports viewing seconds and releases the wake
 * lock.
 */
package com.melderio.example.teacher.views.activity.batch;

import static android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class WatchYouTubeVideoActivity extends BaseActivity{

    private LinearLayout llMainRoot;
    private BottomAppBar bottom_app_bar_batches;
    private ImageView ic_back;
    private FrameLayout main_media_frameUtube;
    private YouTubePlayerView youtube_player_view;
    private CoordinatorLayout coordinatorLayout;

    private FirebaseAnalytics mFirebaseAnalytics;

    private String videoId = "";

    /**
     * Read only in onDestroy, as one of three conditions that must all hold before the player view
     * is released there.
     */
    private boolean isPIPModeeEnabled = true;

    /**
     * Acquired with a timeout in onCreate; onDestroy checks isHeld first because releasing a lock
     * that has already timed out would throw.
     */
    protected PowerManager.WakeLock mWakeLock;

    /**
     * Epoch milliseconds when init ran, used by onDestroy to compute viewing seconds.
     */
    private long now = 0;
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screenshot blocking here depends on Config, but entering or leaving fullscreen sets
        // FLAG_SECURE either way.
        if (Config.getScreenShotMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        PowerManager pm = (PowerManager) getSystemService(this.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        // The wake lock times out after 600000 ms, 10 minutes; FLAG_KEEP_SCREEN_ON keeps the
        // screen on while the window is visible past that. onDestroy releases it if still held.
        mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Missing extras become empty strings rather than null.
        videoId = (getIntent().hasExtra("videoId")) ? getIntent().getStringExtra("videoId") : "";
        id = (getIntent().hasExtra("id")) ? getIntent().getStringExtra("id") :"";

        // The layout must be set before init, because every findViewById there needs it.
        setContentView(R.layout.activity__youtubewatch_video);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            now = System.currentTimeMillis();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            ic_back = (ImageView) findViewById(R.id.ic_back);
            ic_back.setOnClickListener(this);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            bottom_app_bar_batches = (BottomAppBar) findViewById(R.id.bottom_app_bar_batches);
            llMainRoot = (LinearLayout) findViewById(R.id.llMainRoot);
            main_media_frameUtube = (FrameLayout) findViewById(R.id.main_media_frameUtube);
            // Either "s" or "S" selects the student screen name; any other user type logs the
            // teacher one.
            if(Config.getUserType().toLowerCase().equalsIgnoreCase("s")) {
                mFirebaseAnalytics.setCurrentScreen(this, "Student Material Video", null);
            } else {
                mFirebaseAnalytics.setCurrentScreen(this, "Teacher Material Video", null);
            }

            youtube_player_view = findViewById(R.id.youtube_player_view);
            // As a lifecycle observer the player view receives the activity's lifecycle events.
            getLifecycle().addObserver(youtube_player_view);

            youtube_player_view.getPlayerUiController().showYouTubeButton(false);
            youtube_player_view.getPlayerUiController().showFullscreenButton(true);
            youtube_player_view.getPlayerUiController().showVideoTitle(false);
            youtube_player_view.getPlayerUiController().showBufferingProgress(true);
            youtube_player_view.getPlayerUiController().showUi(true);

            // The view sets up its player itself; the onReady listener below then receives the
            // player once it accepts commands.
            youtube_player_view.setEnableAutomaticInitialization(true);
            youtube_player_view.addFullScreenListener(new YouTubePlayerFullScreenListener() {
                @Override
                public void onYouTubePlayerEnterFullScreen() {
                    // Fullscreen hides the system bars, forces landscape, drops all margins and
                    // hides the bottom bar.
                    hideSystemUI();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0,0,0,0);
                    llMainRoot.setLayoutParams(params);
                    bottom_app_bar_batches.setVisibility(View.GONE);
                }

                @Override
                public void onYouTubePlayerExitFullScreen() {
                    // Leaving fullscreen forces portrait, reapplies the controller settings,
                    // restores a 50 px bottom margin against 0 in fullscreen, and shows the bottom
                    // bar again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    youtube_player_view.getPlayerUiController().showYouTubeButton(false);
                    youtube_player_view.getPlayerUiController().showFullscreenButton(true);
                    youtube_player_view.getPlayerUiController().showVideoTitle(false);
                    CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0,0,0,50);
                    llMainRoot.setLayoutParams(params);
                    bottom_app_bar_batches.setVisibility(View.VISIBLE);
                }
            });

            // YouTube video ids are 11 characters long; a value of any other length goes through
            // Util.getYouTubeId.
            if(videoId.length() != 11) {
                videoId = Util.getYouTubeId(videoId);
            }
            // Snapshot of the id at this point; onReady runs later and uses this copy rather than
            // the field.
            String finalVideoId = videoId;
            youtube_player_view.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer player) {
                    player.loadVideo(finalVideoId, 0);
                    player.play();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // getYouTubePlayerWhenReady defers the pause until a player exists, so stopping before
        // onReady does not need a separate check.
        youtube_player_view.getYouTubePlayerWhenReady(youTubePlayer ->
                youTubePlayer.pause());
    }


    public void hideSystemUI() {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again; the LAYOUT
        // flags lay content out as if the bars were already hidden, so it does not shift.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only the developer-options check runs on resume here, unlike the PDF viewer, which also
        // checks installed packages and emulators.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ic_back) {
            finish();
            Util.endAct(Env.currentActivity);
        }
    }

    @Override
    protected void onDestroy() {
        if(Util.hasInternet(this.getApplicationContext())) {
            long report_now = System.currentTimeMillis();
            // Integer division gives whole seconds, e.g. 90500 ms becomes 90; nothing is reported
            // while offline.
            long duration = (report_now - now)/1000;
            Util.updateReport(Config.getUserType(), 2, duration, id);
        }
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // The player view is released and cleared here only on devices below Android N without
        // picture-in-picture, and only when isPIPModeeEnabled is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                && !getPackageManager().hasSystemFeature(FEATURE_PICTURE_IN_PICTURE)
                && !isPIPModeeEnabled) {
            if (youtube_player_view != null) {
                youtube_player_view.release();
                youtube_player_view = null;
            }
        }

        super.onDestroy();
    }

}
