package com.melderio.example.teacher.views.activity.batch;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.FormatData;
import com.melderio.example.dao.VideoPlayData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.melderio.example.ytextractor.ExtractorException;
import com.melderio.example.ytextractor.YoutubeStreamExtractor;
import com.melderio.example.ytextractor.model.YTMedia;
import com.melderio.example.ytextractor.model.YTSubtitles;
import com.melderio.example.ytextractor.model.YoutubeMeta;
import com.github.kotvertolet.youtubejextractor.JExtractorCallback;
import com.github.kotvertolet.youtubejextractor.YoutubeJExtractor;
import com.github.kotvertolet.youtubejextractor.exception.YoutubeRequestException;
import com.github.kotvertolet.youtubejextractor.models.AdaptiveAudioStream;
import com.github.kotvertolet.youtubejextractor.models.AdaptiveVideoStream;
import com.github.kotvertolet.youtubejextractor.models.youtube.playerResponse.MuxedStream;
import com.github.kotvertolet.youtubejextractor.models.youtube.videoData.YoutubeVideoData;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * WatchVideoActivity
 */
public class WatchVideoActivity extends BaseActivity implements PlaybackPreparer {

    /**
     * Bundle keys shared by onSaveInstanceState(Bundle) and onCreate; both must use the same
     * strings, or the saved window, position and full-screen flag read back as 0, 0 and false.
     */
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    private LinearLayout llMainRoot;
    private ProgressBar progressBar;
    private PlayerView playerView;
    private FrameLayout mFullScreenButton;
    private FrameLayout main_media_frame;
    private ImageView mFullScreenIcon;
    /**
     * Built by initFullscreenDialog once formats have loaded and null before that, which is why
     * onResume and onPause check it before use.
     */
    private Dialog mFullScreenDialog;
    private ImageView ic_back;
    private ImageView imvSettings;
    private TextView txtSpeed;
    private LinearLayout llSpeed;
    private CoordinatorLayout coordinatorLayout;
    private BottomAppBar bottom_app_bar_batches;
    /**
     * YouTube id or link from the videoId extra, or an empty string when the extra is absent;
     * lookups pass it unchanged when it is exactly 11 characters long and otherwise run it through
     * Util.getYouTubeId first.
     */
    private String videoId = "";
    /**
     * Window index and position in milliseconds that the next initPlayer call seeks to before
     * preparing; onPause, changeVideoQuality and the PIP callbacks refresh them, and saved state
     * restores them after recreation.
     */
    private int mResumeWindow;
    private long mResumePosition;

    /**
     * Quality rows shown in the options dialog, in list order, and indexed by videoURLPosition;
     * getUrlsFromFormats and parseVideoURLServer2 clear it before filling it, while the on-device
     * extractor and the manifest fallback append to it.
     */
    private List<FormatData> formatURL = new ArrayList<>();
    /**
     * Separate audio stream URL; when it is non-empty and the video URL is a plain file,
     * initPlayer merges the two, and when it is empty the video URL is played alone.
     */
    private String audioURL = "";
    /**
     * URL of the quality now selected; onResume prepares the player from it again on every resume
     * once formats exist.
     */
    private String videoURL = "";
    /**
     * True while the player view sits inside mFullScreenDialog; onResume reads it to move the view
     * back into the dialog that onPause dismissed.
     */
    private boolean mExoPlayerFullscreen = false;
    /**
     * Created by the first initPlayer call and set back to null only by releasePlayer, so a later
     * initPlayer builds a fresh player.
     */
    private SimpleExoPlayer simpleExoPlayer;
    private DataSource.Factory mediaDataSourceFactory;
    private boolean updating = false;
    private float speed = 1.0f;
    /**
     * Index into formatURL of the quality being played; the options dialog highlights the row
     * whose pos equals it, and the error handler steps it up by one.
     */
    private int videoURLPosition = 0;
    /**
     * Index of the chosen speed row, 0 to 5 for 0.75x to 2.0x; the default 1 matches the 1.0x row.
     */
    private int videoSpeedPosition = 1;
    /**
     * DASH and HLS manifest URLs, set only by the AsyncTask extractor and empty on other paths; a
     * non-empty dashVideo narrows the labels kept by getUrlsFromFormats and gives the error
     * handler a manifest to fall back to.
     */
    private String dashVideo = "";
    private String hlsVideo = "";
    /**
     * Set by onPictureInPictureModeChanged to the opposite of the reported mode, so it is true
     * after leaving PIP and false after entering it; onResume skips its seek and
     * checkPIPPermission calls onBackPressed only while it is true.
     */
    private boolean isInPipMode = false;
    /**
     * Set when the AsyncTask extraction or getUrlsFromFormats throws; once true, back presses and
     * the back icon finish the activity instead of entering PIP.
     */
    private boolean iVideoError = false;
    /**
     * Starts true and, on Android O and later, is refreshed from the app-ops PIP setting 40 ms
     * after each PIP entry; false makes back finish normally.
     */
    private boolean isPIPModeeEnabled = true;
    /**
     * Last HLS source prepared by initPlayer, kept so a behind-live-window error can prepare the
     * same source again without building a new one.
     */
    private MediaSource hlsMediaSource = null;
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Reset to 0 whenever the on-device extractor returns streams.
     */
    private int extractCount = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Start time in milliseconds, set in init; onDestroy turns the gap into whole seconds for the
     * usage report.
     */
    private long now = 0;
    /**
     * Count of player errors other than behind-live-window since the last reset; it drives the
     * staged handling in onPlayerError and returns to 0 only on the eleventh error.
     */
    private int playerErrorCount = 0;
    /**
     * Listener currently attached to the player, kept so initPlayer can remove it before adding
     * the next one.
     */
    private Player.EventListener playerEventListener;
    /**
     * Created in each onStart and released and nulled in onStop, so at most one session is live at
     * a time.
     */
    private MediaSessionCompat mediaSessionCompat;
    /**
     * Value of the id extra; sent with the usage report in onDestroy and passed on to
     * WatchYouTubeVideoActivity.
     */
    private String id = "";


    /*
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When screenshot mode is on, FLAG_SECURE blocks screenshots and screen recording of this
        // window.
        if (Config.getScreenShotMode())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Restores the values written by onSaveInstanceState(Bundle) when the activity is
        // recreated; on a fresh start the fields keep their defaults.
        if (savedInstanceState != null) {
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);

        }
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The dim-screen wake lock and FLAG_KEEP_SCREEN_ON keep the display on during playback;
        // the timed acquire lets the system drop the lock after 600,000 ms on its own.
        this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        this.mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Missing extras become empty strings, so later length checks and string calls on videoId
        // and id have a value to work with.
        videoId = getIntent().hasExtra("videoId") ? getIntent().getStringExtra("videoId") : "";
        id = getIntent().hasExtra("id") ? getIntent().getStringExtra("id") : "";
        // The layout must be set before init runs, because init looks up every view by id.
        setContentView(R.layout.activity_watch_video);
        // onCreate already runs on the main thread, so runOnUiThread executes init at once rather
        // than posting it for later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /*
     * init
     */
    private void init() {
        try {
            now = System.currentTimeMillis();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            ic_back = (ImageView) findViewById(R.id.ic_back);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // The back icon is routed to this activity's onClick, which either enters PIP or
            // finishes.
            ic_back.setOnClickListener(this);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            bottom_app_bar_batches = (BottomAppBar) findViewById(R.id.bottom_app_bar_batches);
            llMainRoot = (LinearLayout) findViewById(R.id.llMainRoot);
            main_media_frame = (FrameLayout) findViewById(R.id.main_media_frame);
            playerView = (PlayerView) findViewById(R.id.playerView);
            // Without a connection no lookup starts and no player is ever built; only the toast is
            // shown.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                // The string resource picks the first source: "1", compared ignoring case, asks
                // the server, which itself falls back to the on-device extractor; any other value
                // runs the on-device extractor directly.
                if (getResources().getString(R.string.isVideoExtractServer).equalsIgnoreCase("1")) {
                    fetchVideoFormatServer2();
                } else {
                    extractFromYoutubeExtractor();
                }
            } else {
                Util.showNoInternetToast();
            }
            // User type "s" is logged under the student screen name, and any other value under the
            // teacher screen name.
            if (Config.getUserType().toLowerCase().equalsIgnoreCase("s")) {
                mFirebaseAnalytics.setCurrentScreen(this, "Student Material Video", null /* class override */);
            } else {
                mFirebaseAnalytics.setCurrentScreen(this, "Teacher Material Video", null /* class override */);
            }
        } catch (Exception e) {
            // Any exception during setup is printed and swallowed, so the screen stays open even
            // if a lookup never starts.
            e.printStackTrace();
        }
    }

    /**
     * Writes the three resume values under the STATE_ keys that onCreate reads; it does not query
     * the player, so it saves whatever onPause, changeVideoQuality or the PIP callbacks last
     * stored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);
        super.onSaveInstanceState(outState);
    }

    /*
     * releasePlayer
     */
    private void releasePlayer() {
        // Releasing frees the player's decoders and network resources; nulling the field makes the
        // next initPlayer build a new player and lets null checks elsewhere skip the old one.
        try {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.release();
                simpleExoPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * onStart
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A new session is made on every start and handed the current player; on the first start
        // the player may not exist yet, since it is built only after a stream lookup, and the
        // connector then gets null.
        mediaSessionCompat = new MediaSessionCompat(this, getPackageName());
        MediaSessionConnector mediaSessionConnector = new MediaSessionConnector(mediaSessionCompat);
        mediaSessionConnector.setPlayer(simpleExoPlayer, null);
        mediaSessionCompat.setActive(true);
    }

    /*
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // With developer options on, Util.showPermissionDenied runs on every resume; the playback
        // setup below continues either way within this method.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }
        // onPause dismissed the full-screen dialog, so when full screen was on the player view is
        // moved back into it and the dialog shown again; the view must leave its current parent
        // first, since a view can have only one parent.
        if (mExoPlayerFullscreen && mFullScreenDialog != null && mFullScreenIcon != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(Env.currentActivity, R.drawable.ic_fullscreen_exit));
            mFullScreenDialog.show();
        }
        // Once formats are loaded, every resume prepares videoURL with audioURL again; initPlayer
        // seeks to the saved window and position first, so playback continues where onPause left
        // it.
        if (formatURL != null && formatURL.size() > 0) {
            initPlayer(videoURL, audioURL);
        }
        // A second seek to the saved position, skipped while isInPipMode is true; before any
        // format has loaded the player is null and nothing happens.
        if (mResumePosition > 0 && !isInPipMode && simpleExoPlayer != null) {
            simpleExoPlayer.seekTo(mResumePosition);
        }

        if (playerView != null) {
            // Turns the controls back on after enterPIPMode hid them.
            playerView.setUseController(true);
        }

    }

    /*
     * onClick
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                // Back icon: on Android N and later with the PIP feature, PIP still allowed and no
                // extraction error, the video shrinks into a PIP window; otherwise the activity
                // finishes and Util.endAct runs on the current activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && isPIPModeeEnabled && !iVideoError) {
                    enterPIPMode();
                } else {
                    finish();
                    Util.endAct(Env.currentActivity);
                }
                break;
        }
    }

    /*
     * onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            if (simpleExoPlayer != null) {
                // Captures the window and position so onResume or a recreated activity can
                // continue from them; Math.max turns a negative content position into 0.
                mResumeWindow = simpleExoPlayer.getCurrentWindowIndex();
                mResumePosition = Math.max(0, simpleExoPlayer.getContentPosition());
            }
        }
        // The player is released only when all three conditions hold: SDK below N, no PIP feature
        // and PIP disabled; otherwise it keeps its state through the pause, which playback in a
        // PIP window relies on because the activity is paused there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && !isPIPModeeEnabled) {
            releasePlayer();
        }

        // The dialog is dismissed on every pause; onResume shows it again while
        // mExoPlayerFullscreen is still true.
        if (mFullScreenDialog != null)
            mFullScreenDialog.dismiss();
    }

    /*
     * onStop
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The session is torn down and nulled so the next onStart can build a fresh one.
        if (mediaSessionCompat != null) {
            mediaSessionCompat.setActive(false);
            mediaSessionCompat.release();
            mediaSessionCompat = null;
        }
        // On devices with PIP support every stop drops the view reference, releases the player and
        // calls finishAndRemoveTask, so the activity does not outlive a stop; on other devices the
        // player is only released.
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
        } else {
            releasePlayer();
        }
    }

    /*
     * onSaveInstanceState
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, PersistableBundle outPersistentState) {
        // Stores the player's current position under a key of its own; onRestoreInstanceState
        // below reads the same key back into mResumePosition.
        super.onSaveInstanceState(outState, outPersistentState);
        long currPosition = simpleExoPlayer.getCurrentPosition();
        outState.putLong("ARG_VIDEO_POSITION", currPosition);
    }

    /*
     * onRestoreInstanceState
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        // A missing key reads as 0, which leaves the seek in onResume skipped, since that seek
        // needs a position above 0.
        long seekToPosition = savedInstanceState.getLong("ARG_VIDEO_POSITION");
        mResumePosition = seekToPosition;
    }

    /*
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        // The viewing-time report is sent only when a connection exists; without one the session
        // goes unreported.
        if (Util.hasInternet(getApplicationContext())) {
            // Whole seconds since init set now, by integer division; for example 125,400 ms
            // elapsed gives 125.
            long then = (System.currentTimeMillis() - now) / 1000;
            Util.updateReport(Config.getUserType(), 2, then, id);
        }
        // The wake lock may already have been released by its timeout
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // Same three-part condition as onPause for releasing the player.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && !isPIPModeeEnabled) {
            releasePlayer();
        }
        super.onDestroy();
    }

    /*
     * onBackPressed
     */
    @Override
    public void onBackPressed() {
        // Same PIP test as the back icon; when it fails, the default back handling finishes the
        // activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && isPIPModeeEnabled && !iVideoError) {
            enterPIPMode();
        } else {
            super.onBackPressed();
        }
    }

    /*
     * onPictureInPictureModeChanged
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // The bottom bar has no room in the PIP window, so it is hidden on entry and shown again
        // on exit.
        if (isInPictureInPictureMode) {
            bottom_app_bar_batches.setVisibility(View.GONE);
        } else {
            bottom_app_bar_batches.setVisibility(View.VISIBLE);
        }
        if (newConfig !=null){
            // The position is taken on each mode change so onResume and the next initPlayer
            // continue from it.
            mResumePosition = simpleExoPlayer.getContentPosition();
            isInPipMode = isInPictureInPictureMode ? false : true;
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    /*
     * onUserLeaveHint
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Pressing Home or switching apps sends the playing video into PIP through the same
        // version and feature checks that enterPIPMode applies.
        enterPIPMode();
    }

    /*
     * enterPIPMode
     */
    private void enterPIPMode() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                // The position is saved before the window shrinks, and the controller is hidden
                // because its buttons do not fit the small window; onResume turns it back on.
                mResumePosition = simpleExoPlayer.getCurrentPosition();
                playerView.setUseController(false);
                // Android O added PictureInPictureParams; Android N uses the no-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
                } else {
                    enterPictureInPictureMode();
                }
                // Check the PIP permission shortly after entering PIP mode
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

    /*
     * checkPIPEnable
     */
    private boolean checkPIPEnable() {
        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        // Reads this app's app-ops mode for PIP by uid and package; checkOpNoThrow returns a mode
        // instead of throwing, and only MODE_ALLOWED counts, so a user who turned PIP off for the
        // app gets false.
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, getApplicationInfo().uid, this.getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /*
     * checkPIPPermission
     */
    private void checkPIPPermission() {
        try {
            // OPSTR_PICTURE_IN_PICTURE exists only from Android O, so older versions keep the
            // current flag value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isPIPModeeEnabled = checkPIPEnable();
            }
            // When isInPipMode is true, onBackPressed runs, which enters PIP again or, with PIP
            // now disabled, finishes the activity.
            if (isInPipMode) {
                onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * initFullscreenDialog
     */
    private void initFullscreenDialog() {
        try {
            // A black full-screen dialog with no title bar hosts the player view in full-screen
            // mode; each call replaces any dialog built before, and every loader path calls it
            // once its formats are ready.
            mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                @Override
                public void onBackPressed() {
                    // Back inside the dialog first moves the player view back into the page, then
                    // the default handling cancels the dialog.
                    if (mExoPlayerFullscreen) {
                        closeFullscreenDialog();
                    }
                    super.onBackPressed();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * openFullscreenDialog
     */
    private void openFullscreenDialog() {
        try {
            // Forces landscape, then moves the player view out of main_media_frame into the
            // dialog; removeView must come first because a view that still has a parent cannot be
            // added elsewhere.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(Env.currentActivity, R.drawable.ic_fullscreen_exit));
            mExoPlayerFullscreen = true;
            // The dialog has a window of its own, so FLAG_SECURE is set on it separately; here it
            // is set without the screenshot-mode check that onCreate uses.
            mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            mFullScreenDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * closeFullscreenDialog
     */
    private void closeFullscreenDialog() {
        try {
            // Reverses openFullscreenDialog: portrait orientation, the player view goes back into
            // main_media_frame, the dialog closes and the icon returns to the enter-full-screen
            // drawable.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            ((FrameLayout) findViewById(R.id.main_media_frame)).addView(playerView);
            mExoPlayerFullscreen = false;
            mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            mFullScreenDialog.dismiss();
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(Env.currentActivity, R.drawable.ic_fullscreen));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * initFullscreenButton
     */
    private void initFullscreenButton() {
        try {
            // The full-screen button, settings icon and speed row are looked up inside the
            // player's control view rather than the activity layout, so playerView must be
            // inflated first.
            PlayerControlView controlView = playerView.findViewById(R.id.exo_controller);
            mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
            mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
            imvSettings = controlView.findViewById(R.id.imvSettings);
            llSpeed = controlView.findViewById(R.id.llSpeed);
            txtSpeed = controlView.findViewById(R.id.txtSpeed);
            mFullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One button toggles both ways, choosing open or close from
                    // mExoPlayerFullscreen.
                    if (!mExoPlayerFullscreen) openFullscreenDialog();
                    else closeFullscreenDialog();
                }
            });
            imvSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionsPopUpWindow();
                }
            });
            llSpeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupChangeSpeed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * showOptionsPopUpWindow
     */
    private void showOptionsPopUpWindow() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            View view = getLayoutInflater().inflate(R.layout.video_format_option_menu, null);
            builder.setView(view);
            final AlertDialog helpDialog = builder.create();
            // Attributes are copied from the dialog's window first so that only width and height
            // change, making the dialog fill the screen.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(helpDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(lp);
            helpDialog.show();
            MaterialButton btnCancel = (MaterialButton) view.findViewById(R.id.btnCancel);
            LinearLayout llMain = (LinearLayout) view.findViewById(R.id.llMain);
            // Adds one text row and one divider per formatURL entry, in list order; the row whose
            // pos equals videoURLPosition is drawn in the primary color and the rest in grey.
            for (FormatData formatData : formatURL) {
                final LinearLayout.LayoutParams layoutParamsMain = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final TextView txtThird = new TextView(this);
                txtThird.setText(formatData.getFormat());
                // The entry travels on the view's tag so the shared click handler knows which
                // quality was picked.
                txtThird.setTag(formatData);
                txtThird.setGravity(Gravity.CENTER);
                // getDimension already returns pixels, so the text size unit is set to pixels to
                // avoid scaling the value twice.
                txtThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._6ssp));
                if (videoURLPosition == formatData.getPos()) {
                    txtThird.setTextColor(Env.currentActivity.getResources().getColor(R.color.colorPrimary));
                } else {
                    txtThird.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_grey800));
                }
                layoutParamsMain.setMargins(0, 10, 0, 0);
                txtThird.setLayoutParams(layoutParamsMain);
                txtThird.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helpDialog.dismiss();
                        FormatData formatData = (FormatData) view.getTag();
                        // videoURLPosition takes the entry's pos. This is the list index on every
                        // path, including the reversed muxed list.
                        videoURLPosition = formatData.getPos();
                        changeVideoQuality(formatData.getUrl(), formatData.isDash());
                    }
                });
                final LinearLayout.LayoutParams layoutParamsLine = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen._1sdp));
                View viewLine = new View(this);
                layoutParamsLine.setMargins(0, 10, 0, 0);
                viewLine.setBackgroundColor(getResources().getColor(R.color.material_grey300));
                viewLine.setLayoutParams(layoutParamsLine);
                llMain.addView(txtThird);
                llMain.addView(viewLine);
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * changeVideoQuality
     */
    private void changeVideoQuality(String video, boolean isDash) {
        try {
            if (playerView != null) {
                // The position is captured before the switch, and initPlayer seeks to it before
                // preparing the new URL, so playback picks up at the same point in the chosen
                // quality; audioURL stays as it was.
                if (simpleExoPlayer != null) {
                    mResumeWindow = simpleExoPlayer.getCurrentWindowIndex();
                    mResumePosition = Math.max(0, simpleExoPlayer.getContentPosition());
                }
            }
            videoURL = video;
            initPlayer(videoURL, audioURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * changeSpeedQuality
     */
    private void changeSpeedQuality(float speed) {
        try {
            // The label is the float followed by X, so 1.25 shows as "1.25X" and 1.0 as "1.0X".
            txtSpeed.setText(speed + "X");
            PlaybackParameters parameters = new PlaybackParameters(speed);
            // The speed is applied to the current player only; a player built later by initPlayer
            // starts at its default speed.
            simpleExoPlayer.setPlaybackParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * showPopupChangeSpeed
     */

    private void showPopupChangeSpeed() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            View view = getLayoutInflater().inflate(R.layout.pop_up_change_speed, null);
            builder.setView(view);
            final AlertDialog helpDialog = builder.create();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(helpDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(lp);
            helpDialog.show();
            MaterialButton btnCancel = (MaterialButton) view.findViewById(R.id.btnCancel);
            TextView txtFirst = (TextView) view.findViewById(R.id.txtFirst);
            TextView txtSecound = (TextView) view.findViewById(R.id.txtSecound);
            TextView txtThird = (TextView) view.findViewById(R.id.txtThird);
            TextView txtFourth = (TextView) view.findViewById(R.id.txtFourth);
            TextView txtFifth = (TextView) view.findViewById(R.id.txtFifth);
            TextView txtSixth = (TextView) view.findViewById(R.id.txtSixth);

            // Highlights the row matching videoSpeedPosition; a value outside 0 to 5 leaves every
            // row uncolored.
            switch (videoSpeedPosition) {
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


            // Each row closes the dialog, applies one speed and records its index: 0.75, 1.0,
            // 1.25, 1.5, 1.75 and 2.0 map to indices 0 through 5.
            txtFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    changeSpeedQuality((float) 0.75);
                    videoSpeedPosition = 0;
                }
            });
            txtSecound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    changeSpeedQuality((float) 1.0);
                    videoSpeedPosition = 1;
                }
            });
            txtThird.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    changeSpeedQuality((float) 1.25);
                    videoSpeedPosition = 2;
                }
            });
            txtFourth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    changeSpeedQuality((float) 1.5);
                    videoSpeedPosition = 3;
                }
            });

            txtFifth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    changeSpeedQuality((float) 1.75);
                    videoSpeedPosition = 4;
                }
            });

            txtSixth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    changeSpeedQuality((float) 2.0);
                    videoSpeedPosition = 5;
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * initPlayer
     */
    private void initPlayer(String videoURL, final String audioURL) {
        try {
            // The player is built only once. Later calls reuse it and only prepare a new media
            // source; the listener from an earlier call is replaced below.
            if (simpleExoPlayer == null) {
                /*
                 * Custom buffer durations
                 */
                TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
                // Buffer limits in milliseconds: loading keeps between 15 s and 50 s ahead,
                // playback starts after 2.5 s is buffered, and after a rebuffer it waits for 5 s.
                DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(15 * 1000,
                                50 * 1000,
                                2500,
                                5 * 1000).createDefaultLoadControl();

                // Adaptive selection lets the player switch between tracks of a DASH or HLS stream
                // as the bandwidth estimate changes.
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
                simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this
                        , trackSelector, loadControl);
                playerView.setShutterBackgroundColor(Color.TRANSPARENT);
                playerView.setPlayer(simpleExoPlayer);
                // Registers this activity so the view's play button, pressed after an error, calls
                // preparePlayback.
                playerView.setPlaybackPreparer(this);
                // Playback starts on its own as soon as the first source is ready.
                simpleExoPlayer.setPlayWhenReady(true);
                playerView.requestFocus();
            }
            // Seeking before prepare works because every prepare below passes false for
            // resetPosition, so the new source starts at this window and position.
            boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                simpleExoPlayer.seekTo(mResumeWindow, mResumePosition);
            }
            final DefaultBandwidthMeter bandwidthMeter1 = new DefaultBandwidthMeter();
            // The URL picks the source type: the DASH manifest prefix without a .m3u8 ending gives
            // a DASH source, a .m3u8 ending gives HLS, and anything else is played as a
            // progressive file.
            if (videoURL.startsWith("https://manifest.googlevideo.com/api/manifest/dash/expire/") && !videoURL.endsWith(".m3u8")) {
                DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeter1);
                DashMediaSource dashMediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoURL));
                simpleExoPlayer.prepare(dashMediaSource, false, false);
            } else if (videoURL.endsWith(".m3u8")) {
                mediaDataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeter1);
                // Chunkless preparation lets the HLS source read track formats from the playlist
                // instead of downloading media segments first.
                MediaSource hlsMediaSource = new HlsMediaSource.Factory(new DefaultHttpDataSourceFactory("My Agent"))
                        .setAllowChunklessPreparation(true)
                        .createMediaSource(Uri.parse(videoURL));
                simpleExoPlayer.prepare(hlsMediaSource, false, false);
                // Stored so a behind-live-window error can prepare this same source again.
                this.hlsMediaSource = hlsMediaSource;
            } else {
                mediaDataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeter1);
                // With a separate audio URL, video and audio become two progressive sources merged
                // into one item; without it the video URL is played alone.
                if (!TextUtils.isEmpty(audioURL)) {
                    MediaSource audioSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(Uri.parse(audioURL));
                    MediaSource videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(Uri.parse(videoURL));
                    // The video source is wrapped to repeat without end before it is merged with
                    // the single audio source.
                    LoopingMediaSource loopingMediaSource = new LoopingMediaSource(videoSource);
                    MediaSource mediaSource = new MergingMediaSource(loopingMediaSource, audioSource);
                    simpleExoPlayer.prepare(mediaSource, false, false);
                } else {
                    MediaSource videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(Uri.parse(videoURL));
                    simpleExoPlayer.prepare(videoSource, false, false);
                }
            }
            // The spinner shows until the listener below sees STATE_READY.
            progressBar.setVisibility(View.VISIBLE);
            // Removing the old listener keeps a single listener on the player; otherwise each call
            // would add another, and one error would run the retry logic once per listener.
            if (playerEventListener != null)
                simpleExoPlayer.removeListener(playerEventListener);
            simpleExoPlayer.addListener(playerEventListener = new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
                    // BUFFERING shows the spinner and READY hides it; IDLE and ENDED leave it
                    // unchanged.
                    if (playbackState == ExoPlayer.STATE_BUFFERING) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (playbackState == ExoPlayer.STATE_READY) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }

                // A behind-live-window error re-prepares the stored HLS source from its default
                // position. Other errors are counted. Errors 1 to 3 retry the current format.
                // Errors 4 and 5 switch to the DASH manifest when dashVideo is non-empty and
                // otherwise retry too, as does exactly 10. Errors 6 to 9 step one format up the
                // list (stopping at the last one), and the eleventh resets the count and extracts
                // again.
                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    progressBar.setVisibility(View.GONE);
                    // When Util.isBehindLiveWindow reports true the error count is left untouched;
                    // a stored HLS source is prepared again, otherwise entry 0 is replayed when a
                    // manifest URL is known and the current entry when none is.
                    if (Util.isBehindLiveWindow(e)) {
                        if (hlsMediaSource != null) {
                            preparePlayer(hlsMediaSource);
                        } else if (!TextUtils.isEmpty(hlsVideo) || !TextUtils.isEmpty(dashVideo)) {
                            initPlayer(formatURL.get(0).getUrl(), audioURL);
                        } else {
                            initPlayer(formatURL.get(videoURLPosition).getUrl(), audioURL);
                        }
                    } else {
                        playerErrorCount = playerErrorCount + 1;
                        if (playerErrorCount > 3 && playerErrorCount < 6 && !TextUtils.isEmpty(dashVideo)) {
                            initPlayer(dashVideo, audioURL);
                        } else if (playerErrorCount > 5 && playerErrorCount < 10) {
                            // Example with four formats and videoURLPosition 1: errors 6 and 7
                            // move to 2 and then 3; errors 8 and 9 stay at 3, the last index, and
                            // replay it.
                            if (formatURL.size() > videoURLPosition + 1) {
                                videoURLPosition = videoURLPosition + 1;
                            }
                            // changeVideoQuality saves the position first, so the next entry
                            // resumes where the failed one stopped.
                            changeVideoQuality(formatURL.get(videoURLPosition).getUrl(), false);
                        } else if (playerErrorCount > 10) {
                            // The count restarts before a fresh lookup through the AsyncTask
                            // extractor, so errors from the new streams go through the same stages
                            // again.
                            playerErrorCount = 0;
                            Util.showProDialog(Env.currentActivity);
                            if (videoId.length() == 11) {
                                getYoutubeDownloadUrl(videoId);
                            } else {
                                getYoutubeDownloadUrl(Util.getYouTubeId(videoId));
                            }
                        } else {
                            initPlayer(formatURL.get(videoURLPosition).getUrl(), audioURL);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * extractFromYoutubeExtractor
     */
    private void extractFromYoutubeExtractor() {
        try {
            // The on-device extractor reports through this listener; a failure, or a result with
            // no usable mp4 stream, moves on to the AsyncTask extractor through
            // getYoutubeDownloadUrl.
            new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
                @Override
                public void onExtractionGoesWrong(final ExtractorException e) {
                    // The progress dialog is closed and then reopened so it stays up through the
                    // fallback lookup.
                    Util.dismissProDialog();
                    e.printStackTrace();
                    Util.showProDialog(Env.currentActivity);
                    if (videoId.length() == 11) {
                        getYoutubeDownloadUrl(videoId);
                    } else {
                        getYoutubeDownloadUrl(Util.getYouTubeId(videoId));
                    }
                }

                @Override
                public void onExtractionDone(List<YTMedia> adativeStream, final List<YTMedia> muxedStream, List<YTSubtitles> subList, YoutubeMeta ytMeta) {
                    Util.dismissProDialog();
                    // Adaptive streams take priority; muxed streams are used only when the
                    // adaptive list is null or empty.
                    if(adativeStream!=null && adativeStream.size()>0) {
                        extractCount = 0;
                        int i = 0;
                        boolean isAdded = false;
                        for (YTMedia ytFile : adativeStream) {
                            // isAdded ends true only when an entry already in formatURL has the
                            // same quality label, compared ignoring case, so each label is listed
                            // once and the first URL for it wins.
                            for (FormatData formatData : formatURL) {
                                if (formatData.getFormat().equalsIgnoreCase(ytFile.getQualityLabel())) {
                                    isAdded = true;
                                    break;
                                } else {
                                    isAdded = false;
                                }
                            }

                            // A row needs an mp4 MIME type, a URL and a quality label; pos counts
                            // only the rows added in this pass.
                            if (ytFile != null && !TextUtils.isEmpty(ytFile.getMimeType()) && !TextUtils.isEmpty(ytFile.getUrl()) &&
                                    !TextUtils.isEmpty(ytFile.getQualityLabel()) && !isAdded && ytFile.getMimeType().contains("mp4")) {
                                FormatData formatData = new FormatData();
                                formatData.setUrl(ytFile.getUrl());
                                formatData.setFormat(ytFile.getQualityLabel());
                                formatData.setPos(i);
                                formatURL.add(formatData);
                                i = i + 1;
                            }

                            // Streams with itag 249, 250 or 251 are taken as the audio URL; when
                            // several are present, the last one in the stream list wins.
                            switch (ytFile.getItag()) {
                                case 249:
                                    audioURL = ytFile.getUrl();
                                    break;
                                case 250:
                                    audioURL = ytFile.getUrl();
                                    break;
                                case 251:
                                    audioURL = ytFile.getUrl();
                                    break;
                            }
                        }
                        // The dialog and control buttons are wired before initPlayer, so the
                        // full-screen, quality and speed controls work as soon as playback starts.
                        initFullscreenDialog();
                        initFullscreenButton();
                        if (formatURL.size() > 0) {
                            // The default is the last entry whose label contains "360" in
                            // lowercase, or index 0 when none does; for example labels 1080p,
                            // 720p, 360p, 240p give index 2.
                            int position = 0;
                            for (int j = 0; j < formatURL.size(); j++) {
                                if (formatURL.get(j).getFormat().toLowerCase().contains("360")) {
                                    position = j;
                                }
                            }
                            videoURLPosition = position;
                            videoURL = formatURL.get(videoURLPosition).getUrl();
                            initPlayer(formatURL.get(position).getUrl(), audioURL);
                        } else {
                            // No mp4 row passed the filter, so the AsyncTask extractor is tried
                            // instead.
                            Util.showProDialog(Env.currentActivity);
                            if (videoId.length() == 11) {
                                getYoutubeDownloadUrl(videoId);
                            } else {
                                getYoutubeDownloadUrl(Util.getYouTubeId(videoId));
                            }
                        }
                    } else  if(muxedStream!=null && muxedStream.size()>0) {
                        extractCount = 0;
                        int i = 0;
                        for (YTMedia ytFile : muxedStream) {
                            // Muxed rows use the same filter as adaptive ones but skip the
                            // duplicate-label check, and audioURL is left unchanged on this path.
                            if (ytFile != null && !TextUtils.isEmpty(ytFile.getMimeType()) && !TextUtils.isEmpty(ytFile.getUrl()) &&
                                    !TextUtils.isEmpty(ytFile.getQualityLabel()) && ytFile.getMimeType().contains("mp4")) {
                                FormatData formatData = new FormatData();
                                formatData.setUrl(ytFile.getUrl());
                                formatData.setFormat(ytFile.getQualityLabel());
                                formatData.setPos(i);
                                formatURL.add(formatData);
                                i = i + 1;
                            }
                        }
                        initFullscreenDialog();
                        initFullscreenButton();
                        // The list is reversed before the "360" search, so both the chosen index
                        // and the pos values are read against the reversed order. After the
                        // reversal pos is renumbered, so pos matches the list index here.
                        Collections.reverse(formatURL);
                        if (formatURL.size() > 0) {
                            int position = 0;
                            for (int j = 0; j < formatURL.size(); j++) {
                                formatURL.get(j).setPos(j);
                                if (formatURL.get(j).getFormat().toLowerCase().contains("360")) {
                                    position = j;
                                }
                            }
                            // Example: muxed labels 360p then 720p become 720p, 360p after
                            // reversal, so index 1 is chosen.
                            videoURLPosition = position;
                            videoURL = formatURL.get(videoURLPosition).getUrl();
                            initPlayer(formatURL.get(position).getUrl(), audioURL);
                        } else {
                            Util.showProDialog(Env.currentActivity);
                            if (videoId.length() == 11) {
                                getYoutubeDownloadUrl(videoId);
                            } else {
                                getYoutubeDownloadUrl(Util.getYouTubeId(videoId));
                            }
                        }
                    } else {
                        // Neither list holds any streams, so the AsyncTask extractor is tried.
                        Util.showProDialog(Env.currentActivity);
                        if (videoId.length() == 11) {
                            getYoutubeDownloadUrl(videoId);
                        } else {
                            getYoutubeDownloadUrl(Util.getYouTubeId(videoId));
                        }
                    }
                }
            }).useDefaultLogin().Extract(videoId);
        } catch (Exception e) {
            // A throw while setting up the extractor takes the same fallback as a failed
            // extraction.
            Util.dismissProDialog();
            Util.showProDialog(Env.currentActivity);
            if (videoId.length() == 11) {
                getYoutubeDownloadUrl(videoId);
            } else {
                getYoutubeDownloadUrl(Util.getYouTubeId(videoId));
            }
            e.printStackTrace();
        }
    }

    /*
     * getYoutubeDownloadUrl
     */
    private void getYoutubeDownloadUrl(String youtubeLink) {
        try {
            // A new task is created on each call because an AsyncTask instance can execute only
            // once; the result arrives in onPostExecute on the main thread.
            new AsyncTaskVideo().execute(youtubeLink);
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /*
     * AsyncTaskVideo
     */
    private class AsyncTaskVideo extends AsyncTask<String, String, List<AdaptiveVideoStream>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AdaptiveVideoStream> doInBackground(String... strings) {
            // Runs off the main thread; the returned list is filled only inside onSuccess, so
            // onPostExecute sees whatever the callback has added by the time extract returns.
            YoutubeJExtractor extractor = new YoutubeJExtractor();
            List<AdaptiveVideoStream> videoStreamsList = new ArrayList<>();
            try {
                // An empty id returns an empty list, which onPostExecute turns into the manifest
                // or hand-off path.
                if (TextUtils.isEmpty(strings[0]))
                    return videoStreamsList;

                extractor.extract(strings[0], new JExtractorCallback() {

                    List<AdaptiveVideoStream> videoList = null;
                    List<MuxedStream> videoListMux = null;

                    @Override
                    public void onSuccess(YoutubeVideoData extractedData) {
                        Util.dismissProDialog();
                        if (extractedData != null) {
                            videoList = extractedData.getStreamingData().getAdaptiveVideoStreams();
                            videoListMux = extractedData.getStreamingData().getMuxedStreams();
                            // For live content the adaptive list is cleared, so muxed streams take
                            // its place below.
                            if (extractedData.getVideoDetails().isLiveContent()) {
                                videoList.clear();
                            }
                            // Muxed streams are wrapped as adaptive entries so getUrlsFromFormats
                            // can treat both kinds alike; the fields a muxed stream lacks are
                            // filled with empty strings and zeros.
                            if (videoList == null || videoList.size() < 1) {
                                for (MuxedStream mFile : videoListMux) {
                                    AdaptiveVideoStream aFile = new AdaptiveVideoStream(
                                            mFile.getMimeType(),
                                            "",
                                            mFile.getBitrate(),
                                            mFile.getItag(),
                                            mFile.getUrl(),
                                            mFile.getAverageBitrate(),
                                            0,
                                            0,
                                            "",
                                            mFile.getQualityLabel(),
                                            mFile.getProjectionType());
                                    videoList.add(aFile);
                                }
                            }
                            List<AdaptiveAudioStream> audioList = extractedData.getStreamingData().getAdaptiveAudioStreams();
                            // The manifest URLs are written to activity fields here and read later
                            // by onPostExecute, getUrlsFromFormats and the player error handler.
                            dashVideo = extractedData.getStreamingData().getDashManifestUrl();
                            hlsVideo = extractedData.getStreamingData().getHlsManifestUrl();
                            // Same audio rule as the on-device extractor: the last stream with
                            // itag 249, 250 or 251 becomes audioURL.
                            if (audioList.size() > 0) {
                                for (AdaptiveAudioStream audioFile : audioList) {
                                    switch (audioFile.getiTag()) {
                                        case 249:
                                            audioURL = audioFile.getUrl();
                                            break;
                                        case 250:
                                            audioURL = audioFile.getUrl();
                                            break;
                                        case 251:
                                            audioURL = audioFile.getUrl();
                                            break;
                                    }
                                }
                            }
                        }
                        // The result list is replaced with the video streams collected above.
                        videoStreamsList.clear();
                        videoStreamsList.addAll(videoList);
                    }

                    @Override
                    public void onNetworkException(YoutubeRequestException e) {
                        // Network and other extractor errors only close the dialog; the empty list
                        // then leads onPostExecute to the manifest or hand-off path.
                        e.printStackTrace();
                        Util.dismissProDialog();
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Util.dismissProDialog();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A throw from extract sets iVideoError, which stops back presses from entering
                // PIP.
                iVideoError = true;
            }
            return videoStreamsList;
        }

        @Override
        protected void onPostExecute(List<AdaptiveVideoStream> videoStreamsList) {
            // Runs on the main thread, so the player setup and the next activity start happen
            // here.
            Util.dismissProDialog();
            super.onPostExecute(videoStreamsList);
            if (videoStreamsList.size() > 0) {
                getUrlsFromFormats(videoStreamsList);
            } else {
                // With no streams, an HLS manifest is preferred over a DASH one and becomes a
                // single "Auto" row at index 0.
                if (!TextUtils.isEmpty(hlsVideo) || !TextUtils.isEmpty(dashVideo)) {
                    FormatData formatData = new FormatData();
                    if (!TextUtils.isEmpty(hlsVideo)) {
                        formatData.setUrl(hlsVideo);
                    } else {
                        formatData.setUrl(dashVideo);
                    }
                    formatData.setFormat("Auto");
                    formatData.setPos(0);
                    formatURL.add(formatData);
                    videoURLPosition = 0;
                    videoURL = formatURL.get(0).getUrl();
                    initFullscreenDialog();
                    initFullscreenButton();
                    initPlayer(formatURL.get(0).getUrl(), audioURL);
                } else {
                    // Nothing playable was found, so the video is handed to
                    // WatchYouTubeVideoActivity.
                    playVideoOnYoutube();
                }
            }
        }

    }

    /*
     * getUrlsFromFormats
     */
    private void getUrlsFromFormats(List<AdaptiveVideoStream> videoList) {
        // The list is rebuilt from scratch, dropping rows from any earlier source.
        formatURL.clear();
        try {
            if (videoList.size() > 0) {
                int i = 0;
                for (AdaptiveVideoStream videoFile : videoList) {
                    if (videoFile != null && !TextUtils.isEmpty(videoFile.getUrl()) &&
                            !TextUtils.isEmpty(videoFile.getQualityLabel()) && videoFile.getExtension().contains("mp4")) {
                        // Without a DASH manifest, every mp4 stream that has a URL and a label is
                        // listed.
                        if (TextUtils.isEmpty(dashVideo)) {
                            FormatData formatData = new FormatData();
                            formatData.setUrl(videoFile.getUrl());
                            formatData.setFormat(videoFile.getQualityLabel());
                            formatData.setPos(i);
                            formatURL.add(formatData);
                            i = i + 1;
                        } else {
                            // With a DASH manifest, only labels containing 144, 240, 360, 720 or
                            // 1080 are kept; the test is a substring match, so 1440p also passes
                            // through its "144".
                            if (videoFile.getQualityLabel().contains("144") || videoFile.getQualityLabel().contains("240") ||
                                    videoFile.getQualityLabel().contains("360") || videoFile.getQualityLabel().contains("720") ||
                                    videoFile.getQualityLabel().contains("1080")) {
                                FormatData formatData = new FormatData();
                                formatData.setUrl(videoFile.getUrl());
                                formatData.setFormat(videoFile.getQualityLabel());
                                formatData.setPos(i);
                                formatURL.add(formatData);
                                i = i + 1;
                            }
                        }
                    }
                }

                initFullscreenDialog();
                initFullscreenButton();
                // When every stream fails the filter, nothing further happens and no player is
                // built.
                if (formatURL.size() > 0) {
                    // The default is the last entry whose label contains "360", or the last entry
                    // when none does; for example 1080p, 720p, 480p gives index 2.
                    int position = formatURL.size() - 1;
                    for (int j = 0; j < formatURL.size(); j++) {
                        if (formatURL.get(j).getFormat().toLowerCase().contains("360")) {
                            position = j;
                        }
                    }
                    videoURLPosition = position;
                    videoURL = formatURL.get(videoURLPosition).getUrl();
                    initPlayer(formatURL.get(position).getUrl(), audioURL);
                }
            } else {
                playVideoOnYoutube();
            }
        } catch (Exception e) {
            e.printStackTrace();
            iVideoError = true;
        }
    }

    /*
     * fetchVideoFormatServer2
     */
    private void fetchVideoFormatServer2() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                // An 11-character value is sent as it is; anything else is first passed through
                // Util.getYouTubeId.
                if (videoId.length() == 11) {
                    getVideoFormatServerTwo(videoId);
                } else {
                    getVideoFormatServerTwo(Util.getYouTubeId(videoId));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * getVideoFormatServerTwo
     */
    private void getVideoFormatServerTwo(String Id) {
        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<VideoPlayData> call = apiService.getVideoFormat2(Id);
        // Retrofit runs the call in the background and delivers onResponse or onFailure on the
        // main thread, so the player can be set up directly inside the callback.
        call.enqueue(new Callback<VideoPlayData>() {
            @Override
            public void onResponse(Call<VideoPlayData> call, Response<VideoPlayData> response) {
                Util.dismissProDialog();
                // Success needs an HTTP success status, a body, a code of 200 inside the body and
                // at least one usable row; every other outcome reopens the dialog and runs the
                // on-device extractor.
                if (response.body() != null && response.isSuccessful()) {
                    VideoPlayData videoPlayData = response.body();
                    if (videoPlayData != null) {
                        if (videoPlayData.getCode() == 200) {
                            if (videoPlayData.getFormats().size() > 0) {
                                parseVideoURLServer2(videoPlayData.getFormats());
                                if (formatURL.size() > 0) {
                                    // Same default as getUrlsFromFormats: the last entry with
                                    // "360" in its label, or the last entry when none has it.
                                    int position = formatURL.size() - 1;
                                    for (int j = 0; j < formatURL.size(); j++) {
                                        if (formatURL.get(j).getFormat().toLowerCase().contains("360")) {
                                            position = j;
                                        }
                                    }
                                    videoURLPosition = position;
                                    videoURL = formatURL.get(videoURLPosition).getUrl();
                                    initFullscreenDialog();
                                    initFullscreenButton();
                                    initPlayer(formatURL.get(position).getUrl(), audioURL);
                                } else {
                                    Util.showProDialog(Env.currentActivity);
                                    extractFromYoutubeExtractor();
                                }
                            } else {
                                Util.showProDialog(Env.currentActivity);
                                extractFromYoutubeExtractor();
                            }
                        } else {
                            Util.showProDialog(Env.currentActivity);
                            extractFromYoutubeExtractor();
                        }
                    }
                } else {
                    // The dialog closes here and reopens below, before the fallback lookup starts.
                    Util.dismissProDialog();
                    try {
                        // The error body is only parsed. The fallback runs after it whether or
                        // not the body is JSON.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Util.showProDialog(Env.currentActivity);
                    extractFromYoutubeExtractor();

                }
            }

            @Override
            public void onFailure(Call<VideoPlayData> call, Throwable t) {
                // Reached when the request could not be made or its response could not be read;
                // the cause is printed and the on-device extractor takes over.
                System.out.println(t.getCause());
                Util.dismissProDialog();
                extractFromYoutubeExtractor();
            }
        });
    }

    /*
     * parseVideoURLServer2
     */
    private void parseVideoURLServer2(List<VideoPlayData.FormatsBean> formats) {
        try {
            // Clears the rows and the audio URL so a new server answer never mixes with earlier
            // results.
            formatURL.clear();
            audioURL = "";
            int i = 0;
            for (VideoPlayData.FormatsBean videoFile : formats) {
                // Video rows come only from entries whose container is exactly "webm", one row per
                // distinct quality label; entries without a label add no row.
                if (!TextUtils.isEmpty(videoFile.getContainer()) && ("webm").equals(videoFile.getContainer()) &&
                        (!TextUtils.isEmpty(videoFile.getItag()) || videoFile.getItag().equals("242") || videoFile.getItag().equals("243") ||
                                videoFile.getItag().equals("244") || videoFile.getItag().equals("245") || videoFile.getItag().equals("246") ||
                                videoFile.getItag().equals("247") || videoFile.getItag().equals("248") || videoFile.getItag().equals("271") ||
                                videoFile.getItag().equals("278") || videoFile.getItag().equals("313"))) {
                    FormatData formatData = new FormatData();
                    boolean isAdded = false;
                    // The label check ignores case, so the first URL seen for a label is kept and
                    // later ones are dropped.
                    for (FormatData format : formatURL) {
                        if (!TextUtils.isEmpty(videoFile.getQualityLabel()) && format.getFormat().equalsIgnoreCase(videoFile.getQualityLabel())) {
                            isAdded = true;
                        }
                    }
                    if (!isAdded && !TextUtils.isEmpty(videoFile.getQualityLabel())) {
                        formatData.setUrl(videoFile.getUrl());
                        formatData.setFormat(videoFile.getQualityLabel());
                        // pos counts the rows added, so on this freshly cleared list it equals the
                        // row's index.
                        formatData.setPos(i);
                        formatURL.add(formatData);
                        i = i + 1;
                    }
                }

                // Every entry, whether it became a row or not, is also checked for the audio itags
                // 249, 250 and 251; the last match in the server's order becomes audioURL.
                switch (videoFile.getItag()) {
                    case "249":
                        audioURL = videoFile.getUrl();
                        break;
                    case "250":
                        audioURL = videoFile.getUrl();
                        break;
                    case "251":
                        audioURL = videoFile.getUrl();
                        break;
                }
            }
        } catch (Exception e) {
            // A throw stops the loop and keeps the rows and audio gathered before it.
            e.printStackTrace();
        }
    }

    /*
     * preparePlayer
     */
    private void preparePlayer(MediaSource hlsMediaSource) {
        try {
            // Passing true for both resetPosition and resetState starts the source from its
            // default position with a cleared timeline, ignoring mResumePosition.
            simpleExoPlayer.prepare(hlsMediaSource, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * preparePlayback
     */
    @Override
    public void preparePlayback() {
        // The player view calls this when play is pressed while the player is idle, as after an
        // error; retry prepares the last media source again.
        if (simpleExoPlayer != null)
            simpleExoPlayer.retry();
    }

    /*
     * playVideoOnYoutube
     */
    private void playVideoOnYoutube() {
        try {
            // Passes the same videoId and id extras to WatchYouTubeVideoActivity and finishes, so
            // going back from there does not return to this screen.
            Intent intent = new Intent(Env.currentActivity, WatchYouTubeVideoActivity.class);
            intent.putExtra("videoId", videoId);
            intent.putExtra("id", id);
            startActivity(intent);
            Util.startAct(Env.currentActivity);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
