/*
 * Plays one video, whose URI arrives as the videoId intent extra, in an ExoPlayer view with a
 * fullscreen dialog, a six-step speed picker and picture-in-picture. onCreate sets up the window
 * and calls init, which finds the views and builds the player through initPlayer. onResume calls
 * initPlayer again, reusing the player but preparing the source again and seeking to the saved
 * position. The resume window, position and fullscreen flag are shared by onPause,
 * onSaveInstanceState, onCreate and the PIP callbacks so playback continues where it stopped. Back
 * and Home try picture-in-picture first, and on Android N and later stopping the activity finishes
 * it and removes its task.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.FormatData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the PlaybackPreparer for playerView, so the view's own play control can ask this
 * activity to restart an idle or failed player through preparePlayback.
 */
public class WatchOfflineVideoActivity extends BaseActivity implements PlaybackPreparer {

    /**
     * videoId holds the intent extra that initPlayer parses as the media URI; id is passed to the
     * usage report in onDestroy.
     */
    private String videoId = "",id = "";
    /**
     * True while playerView sits inside mFullScreenDialog; it is saved across recreation and tells
     * onResume to put the view back into the dialog.
     */
    private boolean mExoPlayerFullscreen = false;
    protected PowerManager.WakeLock mWakeLock;
    /**
     * isInPipMode is written in onPictureInPictureModeChanged as the inverse of the reported mode,
     * so it is false while in PIP and true after leaving it; isPIPModeeEnabled starts true and is
     * refreshed from the app-ops check on Android O and later.
     */
    private boolean isInPipMode = false,isPIPModeeEnabled = true;
    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;
    private Dialog mFullScreenDialog;
    private LinearLayout llMainRoot,llSpeed;
    private PlayerView playerView;
    private BottomAppBar bottom_app_bar_batches;
    private CoordinatorLayout coordinatorLayout;
    private ImageView ic_back,imvSettings;
    private ProgressBar progressBar;
    private FirebaseAnalytics mFirebaseAnalytics;
    private float speed = 1.0f;
    private SimpleExoPlayer simpleExoPlayer;
    private MediaSessionCompat mediaSession;
    private FrameLayout main_media_frame;

    /**
     * Bundle keys for the state written by onSaveInstanceState(Bundle) and read back in onCreate.
     */
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    private TextView txtSpeed;

    /**
     * Last known playback position in milliseconds and window index, captured in onPause,
     * enterPIPMode and the PIP callback, and used by initPlayer and onResume to seek.
     */
    private long mResumePosition;
    private int mResumeWindow;
    private List<FormatData> formatURL = new ArrayList<>();

    private String audioURL = "",videoURL = "";
    private int videoURLPosition = 0;
    /**
     * Index into the six speeds offered by showPopupChangeSpeed, 0 for 0.75x up to 5 for 2.0x; it
     * starts at 1, the 1.0x entry that matches the player's default speed.
     */
    private int videoSpeedPosition = 1;
    private boolean updating;
    private String dashVideo = "",hlsVideo = "";

    private DataSource.Factory mediaDataSourceFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays;
        // it is set on the activity window only when the config asks for it.
        if (Config.getScreenShotMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }


        // Restores the state written by onSaveInstanceState so a recreated activity resumes at the
        // same position and display mode.
        if (savedInstanceState != null) {
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
        }

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is taken with a 10-minute timeout so it lets go on its own even if
        // onDestroy never runs, while FLAG_KEEP_SCREEN_ON keeps the screen on for as long as the
        // window is visible.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "My Tag");
        mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        videoId = getIntent().hasExtra("videoId") ? getIntent().getStringExtra("videoId") : "";
        // setContentView has to come before init, whose findViewById calls would otherwise find
        // nothing.
        setContentView(R.layout.activity_watch_video);
        // onCreate already runs on the UI thread, so runOnUiThread runs init immediately instead
        // of posting it for later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Time init started, in milliseconds since the epoch; onDestroy subtracts it to get the
     * viewing duration.
     */
    private long now = 0;

    private void init() {
        // All of init sits in one try, so an exception in any step skips the steps after it and is
        // only printed.
        try {
            now = System.currentTimeMillis();

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            ic_back = (ImageView) findViewById(R.id.ic_back);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            // Routes taps on the back icon to onClick below.
            ic_back.setOnClickListener(this);


            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            bottom_app_bar_batches = (BottomAppBar) findViewById(R.id.bottom_app_bar_batches);
            llMainRoot = (LinearLayout) findViewById(R.id.llMainRoot);
            main_media_frame = (FrameLayout) findViewById(R.id.main_media_frame);


            playerView = findViewById(R.id.playerView);


            // Chooses the analytics screen name by user type: "s" in either letter case gives the
            // student name, any other value the teacher name.
            if (Config.getUserType().toLowerCase().equalsIgnoreCase("s")){
                mFirebaseAnalytics.setCurrentScreen(this, "Student Material Video", null);
            }else {
                mFirebaseAnalytics.setCurrentScreen(this, "Teacher Material Video", null);
            }


            initFullscreenDialog();

            initFullscreenButton();


            initPlayer(videoId);


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the window, position and fullscreen flag last captured by onPause or the PIP
        // code, not a fresh read from the player.
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);
        super.onSaveInstanceState(outState);
    }

    /**
     * Frees the player and nulls the field so a later initPlayer builds a new one; when no player
     * exists nothing happens.
     */
    private void releasePlayer() {
        try {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.release();
                simpleExoPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // A new media session is created on each start and released in onStop, so starts and stops
        // come in pairs.
        mediaSession = new MediaSessionCompat(this, getPackageName());
        // The connector maps media buttons and session transport controls onto simpleExoPlayer;
        // the second argument passes no PlaybackPreparer.
        MediaSessionConnector mediaSessionConnector = new MediaSessionConnector(mediaSession);
        mediaSessionConnector.setPlayer(simpleExoPlayer, null);
        mediaSession.setActive(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Developer options being on triggers Util.showPermissionDenied before playback is set up.
        if (Util.isDeveloperOption()){ Util.showPermissionDenied();}
        // If the activity comes back in fullscreen, from saved state or after onPause dismissed
        // the dialog, the view is moved into the dialog again and the dialog is shown; the view is
        // detached from its current parent first because a view can have only one parent.
        if (mExoPlayerFullscreen) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable((ContextCompat.getDrawable(Env.currentActivity, R.drawable.ic_fullscreen_exit)));
            mFullScreenDialog.show();
        }

        // Runs on every resume, including the first one right after onCreate: the existing player
        // is reused, but the source is prepared again and another event listener is attached.
        initPlayer(videoId);

        // Skipped when isInPipMode is true, which, given how that field is written, means the last
        // PIP change was a return from PIP.
        if (mResumePosition > 0 && !isInPipMode){
            simpleExoPlayer.seekTo(mResumePosition);
        }

        if(playerView != null) {
            // Restores the controls that enterPIPMode hid for the small PIP window.
            playerView.setUseController(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_back:
                // Enters PIP when the device runs N or later, has the PIP feature, PIP is not
                // marked disabled and no video error is flagged; otherwise the screen is closed.
                // The same condition gates onBackPressed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && isPIPModeeEnabled && !iVideoError) {
                    enterPIPMode();
                }else {
                    finish();
                    Util.endAct(Env.currentActivity);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Captures where playback stopped; Math.max clamps a negative content position to 0, which
        // onResume treats as no position to seek to.
        if (playerView != null) {
            if (simpleExoPlayer != null) {
                mResumeWindow = simpleExoPlayer.getCurrentWindowIndex();
                mResumePosition = Math.max(0, simpleExoPlayer.getContentPosition());
            }
        }

        // Below Android N the player is released here only when the device lacks the PIP feature
        // and PIP is marked disabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && !isPIPModeeEnabled) {
                releasePlayer();
            }
        }

        // Dismissing does not reset mExoPlayerFullscreen, so onResume knows to reattach the view
        // and show the dialog again.
        if (mFullScreenDialog != null) {
            mFullScreenDialog.dismiss();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the session created in onStart.
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }

        // On N and later with PIP support, stopping ends the activity: closing the PIP window, or
        // any other way of leaving that stops it, releases the player and finishAndRemoveTask
        // finishes the task and removes it from recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (playerView != null) {
                    playerView = null;
                }
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.release();
                }
                finishAndRemoveTask();
            }
        }else {
            // Without PIP support the player is released on each stop, and the next onResume
            // builds a new one through initPlayer.
            releasePlayer();
        }


    }

    /**
     * The framework calls this PersistableBundle overload only for activities declared to persist
     * across reboots; it saves the current position under its own key.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState, @Nullable PersistableBundle persistentState) {
        super.onSaveInstanceState(outState, persistentState);
        outState.putLong("ARG_VIDEO_POSITION", simpleExoPlayer.getCurrentPosition());
    }

    /**
     * Counterpart of the overload above; it reads back the position that overload stored.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        mResumePosition = savedInstanceState.getLong("ARG_VIDEO_POSITION");
    }

    @Override
    protected void onDestroy() {

        // Reports the time on screen only when online. Integer division gives whole seconds, so a
        // stay of 125,400 ms reports 125.
        if(Util.hasInternet(getApplicationContext())) {
            long then = System.currentTimeMillis();
            long duration = (then - now) / 1000;
            Util.updateReport(Config.getUserType(),2, duration, id);
        }
        // The timed wake lock may already have expired on its own
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        // Same release condition as onPause.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && !isPIPModeeEnabled) {
                releasePlayer();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same gate as the back icon; when PIP can't be used, the default back handling finishes
        // the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && isPIPModeeEnabled && !iVideoError) {
            enterPIPMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPIPMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPIPMode, newConfig);

        // The bottom bar is hidden so only the video shows in the small PIP window.
        if (isInPIPMode) {
            bottom_app_bar_batches.setVisibility(View.GONE);
        } else {
// Restore the normal UI.
            bottom_app_bar_batches.setVisibility(View.VISIBLE);

        }


        // Records the position at the switch and stores the inverse of the new mode in
        // isInPipMode; onResume and checkPIPPermission test that inverted value.
        if (newConfig != null) {
            mResumePosition = simpleExoPlayer.getContentPosition();
            isInPipMode = !isInPIPMode;
        }
        super.onPictureInPictureModeChanged(isInPIPMode, newConfig);


    }


    @Override
    protected void onUserLeaveHint() {// calls when user press Home Button
        super.onUserLeaveHint();
        // Unlike back, Home enters PIP without checking isPIPModeeEnabled or the error flag;
        // enterPIPMode still checks the API level and device feature itself.
        enterPIPMode();
    }

    /**
     * Saves the position, hides the controller and asks the system for PIP, with default params
     * from O on and with the no-argument call on N and N_MR1. Any exception, for example when the
     * activity does not support PIP, is printed and swallowed.
     */
    private void enterPIPMode() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {

                mResumePosition = simpleExoPlayer.getCurrentPosition();
                playerView.setUseController(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
                }else{
                    enterPictureInPictureMode();
                }

                // After 40 ms, by which time the mode change may have been reported,
                // checkPIPPermission refreshes the app-op state and backs out if needed. Handler()
                // binds to the calling thread's looper, here the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPIPPermission();
                    }
                }, 40);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * True only when the PICTURE_IN_PICTURE app op is MODE_ALLOWED for this app's uid and package;
     * if the user turns PIP off for the app, another mode comes back and the result is false.
     * checkOpNoThrow returns a mode instead of throwing, and the op string exists only from API
     * 26, which is why its caller gates it on O.
     */
    private boolean checkPIPEnable(){
        return ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, getApplicationInfo().uid, getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
    /**
     * Runs 40 ms after a PIP request: it refreshes isPIPModeeEnabled on O and later, then calls
     * onBackPressed when isInPipMode is true. With PIP now marked disabled, that back press
     * finishes the activity; otherwise it requests PIP again.
     */
    private void checkPIPPermission() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isPIPModeeEnabled = checkPIPEnable();
            }
            if (isInPipMode) {
                onBackPressed();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Creates the fullscreen host dialog with a black, untitled fullscreen theme. Its back key
     * first moves the player view back into the activity when in fullscreen, then lets the
     * dialog's default back handling dismiss it.
     */
    private void initFullscreenDialog() {
        try {
            mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                public void onBackPressed() {
                    if (mExoPlayerFullscreen)
                        closeFullscreenDialog();
                    super.onBackPressed();
                }
            };
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void openFullscreenDialog() {
        try {

            // Locks landscape, moves playerView into the dialog at full size, swaps the icon to
            // the exit icon and shows the dialog. The dialog window always gets FLAG_SECURE,
            // whatever the screenshot setting used for the activity window.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            // The removeView just above has to come first: a view can have only one parent, and
            // addContentView throws if the view is still attached.
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable((ContextCompat.getDrawable(Env.currentActivity,R.drawable.ic_fullscreen_exit)));
            mExoPlayerFullscreen = true;
            mFullScreenDialog.getWindow() .setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            mFullScreenDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void closeFullscreenDialog() {
        try {

            // Reverse of openFullscreenDialog: locks portrait, puts playerView back into
            // main_media_frame and dismisses the dialog before restoring the enter icon.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            ((FrameLayout) findViewById(R.id.main_media_frame)).addView(playerView);
            mExoPlayerFullscreen = false;
            mFullScreenDialog.getWindow() .setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            mFullScreenDialog.dismiss();
            mFullScreenIcon.setImageDrawable((ContextCompat.getDrawable(Env.currentActivity, R.drawable.ic_fullscreen)));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initFullscreenButton() {
        try {
            // Looks up the fullscreen, settings and speed controls inside the player's custom
            // controller layout, hides the settings icon and wires the fullscreen toggle and the
            // speed picker. It relies on init having found playerView first.
            PlayerControlView controlView = playerView.findViewById(R.id.exo_controller);
            mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
            mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
            imvSettings = controlView.findViewById(R.id.imvSettings);
            imvSettings.setVisibility(View.GONE);
            llSpeed = controlView.findViewById(R.id.llSpeed);
            txtSpeed = controlView.findViewById(R.id.txtSpeed);
            mFullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag decides the direction, so the same button both enters and leaves
                    // fullscreen.
                    if (!mExoPlayerFullscreen)
                        openFullscreenDialog();
                    else
                        closeFullscreenDialog();
                }
            });

            /**
             * Speed change
             */
            llSpeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupChangeSpeed();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void changeSpeedQuality(float speedType) {
        try {

            // Shows the speed on the control with an X, for example 1.25f as "1.25X" and 1.0f as
            // "1.0X", since a float always prints with a decimal point.
            txtSpeed.setText(speedType + "X");

            PlaybackParameters playbackParameters = new PlaybackParameters(speedType);
            simpleExoPlayer.setPlaybackParameters(playbackParameters);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showPopupChangeSpeed() {
        try {
            //Create an object of the Alert Dailog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            // Shows a dialog of six speeds with the current one in the primary color; picking one
            // closes the dialog, applies the speed and records its index. Speed is 0.75 + 0.25 ×
            // index, so index 3 gives 1.5x.
            dialogBuilder.setTitle("");
            //Now Inflate you dialog Layout
            LayoutInflater inflater = getLayoutInflater();
            final View speedLayout = inflater.inflate(R.layout.pop_up_change_speed, null);
            //Setting up your Inflated Layout
            dialogBuilder.setView(speedLayout);

            AlertDialog alertDialog = dialogBuilder.create();

            //Stretch the dialog to fill the screen
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copying the current attributes first leaves everything except width and height as
            // the dialog already had them.
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            alertDialog.getWindow().setAttributes(lp);
            alertDialog.show();

            // These views belong to the inflated layout, so looking them up after show still finds
            // them.
            MaterialButton btnCancel = (MaterialButton) speedLayout.findViewById(R.id.btnCancel);
            TextView txtFirst = (TextView) speedLayout.findViewById(R.id.txtFirst);
            TextView txtSecound = (TextView) speedLayout.findViewById(R.id.txtSecound);
            TextView txtThird = (TextView) speedLayout.findViewById(R.id.txtThird);
            TextView txtFourth = (TextView) speedLayout.findViewById(R.id.txtFourth);
            TextView txtFifth = (TextView) speedLayout.findViewById(R.id.txtFifth);
            TextView txtSixth = (TextView) speedLayout.findViewById(R.id.txtSixth);

            // Only the current index is highlighted; a value outside 0 to 5 highlights none.
            switch (videoSpeedPosition){
                case 0:
                    txtFirst.setTextColor(getResources().getColor(R.color.colorPrimary));
                    break;
                case 1:
                    txtSecound.setTextColor(getResources().getColor(R.color.colorPrimary));
                    break;
                case 2:
                    txtThird.setTextColor(getResources().getColor(R.color.colorPrimary));
                    break;
                case 3:
                    txtFourth.setTextColor(getResources().getColor(R.color.colorPrimary));
                    break;
                case 4:
                    txtFifth.setTextColor(getResources().getColor(R.color.colorPrimary));
                    break;
                case 5:
                    txtSixth.setTextColor(getResources().getColor(R.color.colorPrimary));
                    break;
            }

            //0.75,1.0,1.25,1.5,1.75,2.0
            txtFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    changeSpeedQuality(0.75f);
                    // Recording the index lets the next opening of the picker highlight this
                    // speed.
                    videoSpeedPosition = 0;
                }
            });

            txtSecound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    changeSpeedQuality(1.0f);
                    videoSpeedPosition = 1;
                }
            });

            txtThird.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    changeSpeedQuality(1.25f);
                    videoSpeedPosition = 2;
                }
            });

            txtFourth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    changeSpeedQuality(1.5f);
                    videoSpeedPosition = 3;
                }
            });

            txtFifth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    changeSpeedQuality(1.75f);
                    videoSpeedPosition = 4;
                }
            });

            txtSixth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    changeSpeedQuality(2.0f);
                    videoSpeedPosition = 5;
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel closes the dialog without changing the speed or the index.
                    alertDialog.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @param videoURL
     * Init Player Here
     */
    private void initPlayer(String videoURL){
        try {

            // The player is built once and kept across calls, so later calls only seek and prepare
            // again. The parameter receives the videoId extra and is parsed as a URI.
            if (simpleExoPlayer == null) {
                TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());

                // Buffer sizes in milliseconds: keep at least 15 s and at most 50 s buffered,
                // start playback once 2.5 s is buffered and, after a rebuffer, once 5 s is
                // buffered.
                DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(
                                15000,
                                50000,
                                2500,
                                5000)
                        .createDefaultLoadControl();
                simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(adaptiveTrackSelectionFactory), loadControl);
                // Color 0 is fully transparent, so no shutter color covers the surface before the
                // first frame.
                playerView.setShutterBackgroundColor(0);

                playerView.setPlayer(simpleExoPlayer);
                playerView.setPlaybackPreparer(this);
                // Playback starts as soon as the player is ready, without a tap.
                simpleExoPlayer.setPlayWhenReady(true);
                playerView.requestFocus();
            }

            // C.INDEX_UNSET is -1, while mResumeWindow starts at 0 and is only set from
            // getCurrentWindowIndex, so the seek runs whenever the field holds a real index,
            // including window 0 at position 0 on a first launch.
            boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                simpleExoPlayer.seekTo(mResumeWindow, mResumePosition);
            }

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeter);
            MediaSource mediaSource = buildMediaSource(Uri.parse(videoURL));
            // Preparing with resetPosition and resetState both false keeps the seek made just
            // above as the start position.
            simpleExoPlayer.prepare(mediaSource, false, false);
            progressBar.setVisibility(View.VISIBLE);
            // Shows the spinner while buffering and hides it once ready or on error; a new
            // listener is added on each initPlayer call.
            simpleExoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    if (playbackState == Player.STATE_BUFFERING) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (playbackState == Player.STATE_READY) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    progressBar.setVisibility(View.GONE);
                    // On a behind-live-window error, and only when hlsMediaSource is set, the
                    // player is prepared again from the default position.
                    if (Util.isBehindLiveWindow(error)) {
                        if (hlsMediaSource != null) {
                            preparePlayer(hlsMediaSource);
                        }
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                @Override
                public void onSeekProcessed() {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Source used by the behind-live-window retry in onPlayerError; while it is null that error is
     * not retried.
     */
    private MediaSource hlsMediaSource = null;
    private int extractCount = 0;
    private int playerErrorCount = 0;
    /**
     * While true, back and the back icon finish the activity instead of entering PIP.
     */
    private boolean iVideoError = false;

    private MediaSource buildMediaSource(Uri uri) {
        // Wraps the URI in a progressive ExtractorMediaSource: DefaultDataSourceFactory reads
        // file, content and asset URIs as well as http ones, and DefaultExtractorsFactory picks
        // the container extractor from the data. The two nulls leave out an event handler and
        // listener.
        return new ExtractorMediaSource(uri,
                new DefaultDataSourceFactory(Env.currentActivity, "ua"),
                new DefaultExtractorsFactory(), null, null);
    }

    private void preparePlayer(MediaSource hlsMediaSource) {
        try {
            // Prepares with resetPosition and resetState both true, so playback restarts at the
            // source's default position with fresh state.
            simpleExoPlayer.prepare(hlsMediaSource, true, true);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void preparePlayback() {
        // PlayerView calls this when playback is started from its controls while the player needs
        // preparing, such as after an error; retry prepares the current source again. When the
        // player is null the call does nothing.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.retry();
        }
    }


}
