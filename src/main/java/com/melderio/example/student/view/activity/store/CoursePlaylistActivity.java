/*
 * Shows a course's details with its lessons in a tab pager and plays an intro or lesson video in
 * ExoPlayer. A chain of resolvers turns a video link into stream URLs: a server endpoint when a
 * resource flag is "1", an in-app extractor, then an extractor library in an AsyncTask, each
 * handing over when it yields nothing. Qualities land in formatURL, with videoURLPosition marking
 * the choice and audioURL a separate audio track. The player is released on pause and stop and
 * rebuilt in onResume at the saved position; fullscreen moves playerView into a Dialog.
 */
package com.melderio.example.student.view.activity.store;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.FormatData;
import com.melderio.example.dao.VideoPlayData;
import com.melderio.example.student.adapter.store.CoursePlaylistPagerAdapter;
import com.melderio.example.student.dao.StoreDetailData;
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
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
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
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoursePlaylistActivity extends BaseActivity implements PlaybackPreparer {

    private CoordinatorLayout coordinatorLayout;
    private ImageButton ic_back;
    private ImageView imvPlay, imvPlayIntro;
    private ViewPager viewpager;
    private TabLayout tablayout;
    private CoursePlaylistPagerAdapter coursePlaylistPagerAdapter;
    private DisplayImageOptions options;
    private ImageView imvThumbNail;
    private View.OnClickListener onClickListener;
    private RelativeLayout rlThumbnail, rlMainHeader;
    private FrameLayout main_media_frame;
    private SimpleExoPlayer simpleExoPlayer;
    private PlayerView playerView;
    /**
     * Content position in milliseconds to seek to when the player is next built. It is recorded by
     * onPause and changeVideoQuality and zeroed by setThumbnail.
     */
    private long mResumePosition;
    /**
     * Window index for the resume seek, where C.INDEX_UNSET means no seek. Its default of 0 is not
     * INDEX_UNSET, so until setThumbnail resets it, initPlayer seeks to window 0 at
     * mResumePosition.
     */
    private int mResumeWindow;
    /**
     * Bundle keys under which onSaveInstanceState stores the resume window, position and
     * fullscreen flag, and from which onCreate reads them back.
     */
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    private ProgressBar progressBar;
    /**
     * Data source factory rebuilt by initPlayer for the HLS and progressive branches; the DASH
     * branch uses its own local factory instead.
     */
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Course id from the launching intent, or an empty string when the extra is absent, so
     * getStoreList never receives null.
     */
    private String courseId = null;
    private ImageView mFullScreenIcon;
    private FrameLayout mFullScreenButton;
    private Dialog mFullScreenDialog;
    /**
     * Raw link or 11-character id of the video being played. Besides starting playback, it is read
     * again when repeated player errors trigger a fresh extraction and by callVideoExtractor.
     */
    private String videoLink = "";
    private TextView txtSpeed;
    private ImageView imvSettings;
    private LinearLayout llSpeed;
    /**
     * Selectable qualities for the current video, each a FormatData with URL, label and pos. Every
     * resolution path clears it before filling it, so it only ever holds one video's formats.
     */
    private List<FormatData> formatURL = new ArrayList<>();
    /**
     * URL of a separate audio stream. When it is non-empty, initPlayer merges it with the video
     * source; when empty, the video URL is played alone.
     */
    private String audioURL = "";
    /**
     * URL of the quality being played. onResume rebuilds the player from it, and
     * changeVideoQuality overwrites it with the chosen entry's URL.
     */
    private String videoURL = "";
    /**
     * True while playerView sits in the fullscreen dialog. onPause dismisses the dialog but leaves
     * this true, which is how onResume knows to show it again.
     */
    private boolean mExoPlayerFullscreen = false;
    private boolean updating = false;
    private boolean qualityChange = false;
    private PopupWindow mPopupWindow = null;
    private float speed = 1f;
    /**
     * Index into formatURL of the chosen quality. The options dialog compares it with each entry's
     * pos to highlight the selection, and onPlayerError steps it forward.
     */
    private int videoURLPosition = 0;
    /**
     * Index of the chosen speed in the six-entry speed dialog; 1 is the 1.0x entry. It only
     * decides which entry is highlighted.
     */
    private int videoSpeedPosition = 1;
    /**
     * Screen-dim wake lock acquired with a ten-minute timeout in onCreate and released in
     * onDestroy if still held.
     */
    protected PowerManager.WakeLock mWakeLock;
    private BottomAppBar bottom_app_bar_batches;
    private TextView txtName, txtDescription;
    /**
     * DASH and HLS manifest URLs set by AsyncTaskVideo. Non-empty values change how
     * getUrlsFromFormats filters streams and how onPlayerError recovers.
     */
    private String dashVideo = "", hlsVideo = "";
    /**
     * Last HLS source prepared by initPlayer, kept so a behind-live-window error can re-prepare
     * that same source.
     */
    private MediaSource hlsMediaSource = null;
    private int extractCount = 0;
    /**
     * Count of playback errors other than behind-live-window, carried across player rebuilds;
     * onPlayerError uses it to choose between retrying, using the DASH manifest, stepping quality
     * and re-extracting.
     */
    private int playerErrorCount = 0;
    /**
     * The listener currently attached to simpleExoPlayer, held so the next initPlayer call can
     * remove it before adding its replacement.
     */
    private Player.EventListener playerEventListener;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Course details from the last successful request, or null before then; the intro button does
     * nothing while it is null.
     */
    private StoreDetailData storeDetailData = null;

    /**
     * Sets up the window and wake lock, restores the saved resume state, inflates the layout and
     * then runs init, which needs the inflated views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays when
        // screenshot mode is on in Config.
        if (Config.getScreenShotMode()) {
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The id is read as a Serializable extra and cast to String; without the extra the course
        // id becomes an empty string.
        if (getIntent().hasExtra("courseId")) {
            courseId = (String) getIntent().getSerializableExtra("courseId");
        } else {
            courseId = "";
        }
        // Only values captured before the activity was recreated are restored here; the player
        // itself is rebuilt later, once formats have been resolved again.
        if (savedInstanceState != null) { // Restore value of members from saved state
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock times out after ten minutes (10 × 60 × 1000 = 600000 ms), while
        // FLAG_KEEP_SCREEN_ON holds the screen for as long as this window is visible, whatever the
        // lock's state.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_course_playlist);
        // onCreate runs on the main thread, and runOnUiThread runs the action at once when called
        // there, so init runs straight after setContentView.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Binds the views, registers the activity as click listener and starts the course detail
     * request. The progress dialog it shows is dismissed by getStoreList's callbacks.
     */
    private void init() {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            // The activity itself is the click listener; onClick below dispatches on the clicked
            // view's id.
            onClickListener = this;
            txtName = (TextView) findViewById(R.id.txtName);
            bottom_app_bar_batches = (BottomAppBar) findViewById(R.id.bottom_app_bar_batches);
            rlMainHeader = (RelativeLayout) findViewById(R.id.rlMainHeader);
            rlThumbnail = (RelativeLayout) findViewById(R.id.rlThumbnail);
            txtDescription = (TextView) findViewById(R.id.txtDescription);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            ic_back = (ImageButton) findViewById(R.id.ic_back);
            imvPlay = (ImageView) findViewById(R.id.imvPlay);
            viewpager = (ViewPager) findViewById(R.id.viewpager);
            tablayout = (TabLayout) findViewById(R.id.tablayout);
            imvThumbNail = (ImageView) findViewById(R.id.imvThumbNail);
            imvPlayIntro = (ImageView) findViewById(R.id.imvPlayIntro);
            main_media_frame = (FrameLayout) findViewById(R.id.main_media_frame);
            playerView = (PlayerView) findViewById(R.id.playerView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            ic_back.setOnClickListener(this);
            imvPlay.setOnClickListener(this);
            imvPlayIntro.setOnClickListener(this);
            // Without internet only a toast appears and no request is made, so the pager stays
            // without an adapter.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                getStoreList(courseId);
            } else {
                Toast.makeText(
                        Env.currentActivity,
                        getResources().getString(R.string.no_internet),
                        Toast.LENGTH_SHORT
                ).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back closes the screen. The intro button plays the course's intro video, but only once
     * details have loaded and the intro is enabled.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ic_back:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imvPlayIntro:
                if (storeDetailData != null && storeDetailData.getCourse().getIntro_video() != null && storeDetailData.getCourse().getIntro_video().isEnabled()) {
                    // The trimmed intro link becomes videoLink, which later error recovery and
                    // callVideoExtractor read again.
                    videoLink = storeDetailData.getCourse().getIntro_video().getLink().trim();
                    imvPlay.setVisibility(View.GONE);
                    rlThumbnail.setVisibility(View.GONE);
                    main_media_frame.setVisibility(View.VISIBLE);
                    // The string resource isVideoExtractServer set to "1" selects the server
                    // resolver; any other value goes straight to the in-app extractor.
                    if (getResources().getString(R.string.isVideoExtractServer).equalsIgnoreCase("1")) {
                        // In the server branch an empty link is skipped without any message; only
                        // the extractor branch shows the invalid-link snackbar.
                        if (!TextUtils.isEmpty(videoLink)) {
                            fetchVideoFormatServer2(videoLink);
                        }
                    } else {
                        if (!TextUtils.isEmpty(videoLink)) {
                            // A link of exactly 11 characters is passed on as a video id; anything
                            // longer or shorter is first run through Util.getYouTubeId.
                            if (videoLink.length() == 11) {
                                Util.showProDialog(Env.currentActivity);
                                extractFromYoutubeExtractor(videoLink);
                            } else {
                                Util.showProDialog(Env.currentActivity);
                                extractFromYoutubeExtractor(Util.getYouTubeId(videoLink));
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout,
                                    getResources().getString(R.string.Youtube_video_url_or_video_id_is_Invalid),
                                    Env.currentActivity);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the device checks from Util, then restores fullscreen and rebuilds the player that
     * onPause released.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When Util reports developer options or an emulator, Util.showPermissionDenied is called;
        // a non-empty name from appInstalledOrNot is shown in a settings dialog.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }
        String app = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(app)) {
            Util.showOKSettingIntentDialog(app);
        }
        if (Util.isEmulatorDetect()) {
            Util.showPermissionDenied();
        }
        // The dialog and icon exist only after a resolver has called initFullscreenDialog and
        // initFullscreenButton, so a recreated activity skips this until then.
        if (mExoPlayerFullscreen && mFullScreenDialog != null && mFullScreenIcon != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(Env.currentActivity, R.drawable.ic_fullscreen_exit));
            mFullScreenDialog.show();
        }
        // A non-empty formatURL means a video was resolved earlier; initPlayer builds a new player
        // from videoURL and audioURL and seeks to the position onPause recorded.
        if (formatURL != null && formatURL.size() > 0) {
            qualityChange = false;
            initPlayer(videoURL, audioURL);
        }
    }

    /**
     * Hands a lesson's material to the pager adapter. Before getStoreList has built the adapter,
     * the call fails inside the try and is only logged.
     */
    public void setDocument(StoreDetailData.CourseBean.LessonsBean.MaterialBean materialBean) {
        try {
            coursePlaylistPagerAdapter.setDocumentData(materialBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands a lesson's test to the pager adapter, with the same dependence on the adapter built by
     * getStoreList.
     */
    public void setTest(StoreDetailData.CourseBean.LessonsBean.TestBean testBean) {
        try {
            coursePlaylistPagerAdapter.setTestData(testBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches playback to a lesson video. An enabled video with a thumbnail URL replaces the
     * current player and is resolved like the intro; otherwise the player is hidden and a default
     * image is shown.
     */
    public void setThumbnail(StoreDetailData.CourseBean.LessonsBean.VideoBean videoBean) {
        try {
            imvPlayIntro.setVisibility(View.GONE);
            mFirebaseAnalytics.setCurrentScreen(CoursePlaylistActivity.this, "Student Course Watch Video", null);
            // Util.getThumbnailUrl on the link is the test for a playable link here; an empty
            // result sends the lesson to the placeholder branch.
            if (videoBean.isEnabled() && !TextUtils.isEmpty(Util.getThumbnailUrl(videoBean.getLink()))) {
                // The old player goes first and the resume window is set to INDEX_UNSET, so the
                // new video starts from its beginning instead of the previous video's position.
                releasePlayer();
                mResumeWindow = C.INDEX_UNSET;
                mResumePosition = 0;
                ImageLoader.getInstance().displayImage(Util.getThumbnailUrl(videoBean.getLink()), imvThumbNail, options);
                videoLink = videoBean.getLink().trim();
                imvPlay.setVisibility(View.GONE);
                rlThumbnail.setVisibility(View.GONE);
                main_media_frame.setVisibility(View.VISIBLE);
                if (getResources().getString(R.string.isVideoExtractServer).equalsIgnoreCase("1")) {
                    if (!TextUtils.isEmpty(videoLink)) {
                        fetchVideoFormatServer2(videoLink);
                    }
                } else {
                    if (!TextUtils.isEmpty(videoLink)) {
                        if (videoLink.length() == 11) {
                            Util.showProDialog(Env.currentActivity);
                            extractFromYoutubeExtractor(videoLink);
                        } else {
                            Util.showProDialog(Env.currentActivity);
                            extractFromYoutubeExtractor(Util.getYouTubeId(videoLink));
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout,
                                getResources().getString(R.string.Youtube_video_url_or_video_id_is_Invalid),
                                Env.currentActivity);
                    }
                }
            } else {
                rlThumbnail.setVisibility(View.VISIBLE);
                main_media_frame.setVisibility(View.GONE);
                // The placeholder image is served from the API's base URL under uploads.
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + "uploads/video-default.png", imvThumbNail, options);
                imvPlay.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests course details with the stored JWT. Retrofit delivers the callbacks on the main
     * thread, so the response handler can touch views directly.
     */
    private void getStoreList(String course_id) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<StoreDetailData> call = apiInterface.getStudentCourseDetail(
                Config.getJwtToken(),
                course_id
        );
        call.enqueue(new Callback<StoreDetailData>() {
            @Override
            public void onResponse(Call<StoreDetailData> call, Response<StoreDetailData> response) {
                Util.dismissProDialog();
                StoreDetailData storeDetailData = response.body();
                if (storeDetailData != null) {
                    // A body whose status is not "success", or one without a course, leaves the
                    // screen empty with no message; only the dialog is dismissed.
                    if (storeDetailData.getStatus().equals("success")) {
                        if (storeDetailData.getCourse() != null) {
                            // The local variable shadows the field, so the field is assigned
                            // through the outer class name.
                            CoursePlaylistActivity.this.storeDetailData = storeDetailData;
                            // The adapter is built from the course object, and setDocument and
                            // setTest work only after this point.
                            coursePlaylistPagerAdapter = new CoursePlaylistPagerAdapter(getSupportFragmentManager(), storeDetailData.getCourse());
                            viewpager.setAdapter(coursePlaylistPagerAdapter);
                            // Up to three pages on each side of the current tab are kept alive
                            // rather than destroyed.
                            viewpager.setOffscreenPageLimit(3);
                            tablayout.setupWithViewPager(viewpager);
                            txtName.setText(storeDetailData.getCourse().getName());
                            txtDescription.setText(storeDetailData.getCourse().getDescription());
                            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + "uploads/video-default.png", imvThumbNail, options);
                        }
                    }
                } else {
                    // A null body, as Retrofit gives for a non-2xx response, shows the server
                    // error snackbar.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<StoreDetailData> call, Throwable t) {
                System.out.println(t.getCause());
                t.printStackTrace();
                Util.dismissProDialog();
            }
        });
    }

    /**
     * Releases the wake lock if its timeout has not done so already, then frees the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lock may already have been released by its timeout
        if (mWakeLock.isHeld()) {
            // Releasing a reference-counted wake lock that is no longer held throws a
            // RuntimeException, which is why isHeld is checked first.
            mWakeLock.release();
        }
        releasePlayer();
    }

    /**
     * Stores what onPause recorded, so a recreated activity can resume at the same window,
     * position and fullscreen state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);
        super.onSaveInstanceState(outState);
    }

    /**
     * Detaches the player from its surface and view before releasing it, and nulls the field so
     * the next initPlayer builds a new instance. With the field already null, the call does
     * nothing, so onPause, onStop and onDestroy can all call it.
     */
    private void releasePlayer() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.clearVideoSurface();
            playerView.setPlayer(null);
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Records where playback stands and frees the player; onResume rebuilds it from these values.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null && simpleExoPlayer != null) {
            mResumeWindow = simpleExoPlayer.getCurrentWindowIndex();
            // getContentPosition is clamped to 0 so a negative value is never stored as a resume
            // position.
            mResumePosition = Math.max(0, simpleExoPlayer.getContentPosition());
            releasePlayer();
        }
        // The dialog is dismissed but mExoPlayerFullscreen is left as it is, so onResume shows the
        // dialog again with playerView inside.
        if (mFullScreenDialog != null) {
            mFullScreenDialog.dismiss();
        }
    }

    /**
     * Releases the player again; when onPause has already released it, this does nothing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
    }

    /**
     * Creates a new fullscreen dialog whose back press first moves playerView back inline while
     * fullscreen, then lets the dialog's default back handling close it. Each resolver calls this,
     * replacing the previous dialog.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the screen to landscape and moves playerView from the inline frame into the fullscreen
     * dialog, swapping the icon to the exit drawable.
     */
    private void openFullscreenDialog() {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(Env.currentActivity, R.drawable.ic_fullscreen_exit));
            mExoPlayerFullscreen = true;
            // The dialog has its own window, separate from the activity's, so it needs FLAG_SECURE
            // set on it as well.
            mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            mFullScreenDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the screen back to portrait, puts playerView back into main_media_frame and dismisses
     * the dialog. addView without layout params gives the player the frame's default params.
     */
    private void closeFullscreenDialog() {
        try {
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

    /**
     * Looks up the fullscreen, settings and speed controls inside PlayerView's controller layout
     * and wires their clicks. Resolvers call it before initPlayer, so the controls respond as soon
     * as playback starts.
     */
    private void initFullscreenButton() {
        try {
            PlayerControlView controlView = playerView.findViewById(R.id.exo_controller);
            mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
            mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
            imvSettings = controlView.findViewById(R.id.imvSettings);
            llSpeed = controlView.findViewById(R.id.llSpeed);
            txtSpeed = controlView.findViewById(R.id.txtSpeed);

            mFullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mExoPlayerFullscreen)
                        openFullscreenDialog();
                    else
                        closeFullscreenDialog();
                }
            });

            imvSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings button closes the popup window when it is showing, and
                    // otherwise opens the quality dialog.
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        showOptionsPopUpWindow();
                    }
                }
            });

            llSpeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupChangeSpeed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-size dialog with one row per entry in formatURL, the chosen one in the primary
     * color. Tapping a row stores that entry's pos as videoURLPosition and restarts playback at
     * that URL from the current position.
     */
    private void showOptionsPopUpWindow() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            View dialogView = getLayoutInflater().inflate(R.layout.video_format_option_menu, null);
            builder.setView(dialogView);
            AlertDialog alertDialog = builder.create();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // The dialog's window attributes are copied and widened to MATCH_PARENT in both
            // directions before show.
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            alertDialog.getWindow().setAttributes(lp);
            alertDialog.show();
            MaterialButton btnCancel = (MaterialButton) dialogView.findViewById(R.id.btnCancel);
            LinearLayout llMain = (LinearLayout) dialogView.findViewById(R.id.llMain);

            for (FormatData item : formatURL) {
                LinearLayout.LayoutParams llTv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tv = new TextView(this);
                tv.setText(item.getFormat());
                // The FormatData is kept as the row's tag so the click handler can recover its URL
                // and pos from the clicked view.
                tv.setTag(item);
                tv.setGravity(Gravity.CENTER);
                // Text size is taken in raw pixels from the _6ssp dimension.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._6ssp));
                // The selected entry is matched by pos, not by list index. pos is kept equal to
                // the list index, also after the muxed list is reversed.
                if (videoURLPosition == item.getPos()) {
                    tv.setTextColor(Env.currentActivity.getResources().getColor(R.color.colorPrimary));
                } else {
                    tv.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_grey800));
                }
                llTv.setMargins(0, 10, 0, 0);
                tv.setLayoutParams(llTv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        FormatData id = (FormatData) v.getTag();
                        videoURLPosition = id.getPos();
                        changeVideoQuality(id.getUrl());
                    }
                });

                // A thin divider, _1sdp tall with a 10-pixel top margin, follows each quality row.
                LinearLayout.LayoutParams viewlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen._1sdp));
                View bullet = new View(this);
                viewlp.setMargins(0, 10, 0, 0);
                bullet.setBackgroundColor(getResources().getColor(R.color.material_grey300));
                bullet.setLayoutParams(viewlp);
                llMain.addView(tv);
                llMain.addView(bullet);
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current window and position, then rebuilds playback with the new video URL and the
     * current audioURL. Example: at 95 s in window 0, choosing 720p stores window 0 and 95000 ms,
     * and initPlayer seeks there before preparing the 720p source.
     */
    private void changeVideoQuality(String url) {
        try {
            if (playerView != null && simpleExoPlayer != null) {
                mResumeWindow = simpleExoPlayer.getCurrentWindowIndex();
                mResumePosition = Math.max(0, simpleExoPlayer.getContentPosition());
            }
            videoURL = url;
            // initPlayer keeps the existing player and prepares without resetting position, so the
            // seek to the saved position carries over to the new source.
            initPlayer(videoURL, audioURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a playback speed and shows it with an "X" suffix; a float of 1.5 is shown as "1.5X"
     * and 1.0 as "1.0X". With no player yet, the call fails inside the try and is only logged.
     */
    private void changeSpeedQuality(float speed) {
        try {
            txtSpeed.setText(speed + "X");
            PlaybackParameters param = new PlaybackParameters(speed);
            simpleExoPlayer.setPlaybackParameters(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows six fixed speeds, 0.75x, 1.0x, 1.25x, 1.5x, 1.75x and 2.0x, which map to
     * videoSpeedPosition 0 to 5; the current one is highlighted.
     */
    private void showPopupChangeSpeed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            View dialogView = getLayoutInflater().inflate(R.layout.pop_up_change_speed, null);
            builder.setView(dialogView);
            AlertDialog alertDialog = builder.create();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            alertDialog.getWindow().setAttributes(lp);
            alertDialog.show();
            MaterialButton btnCancel = (MaterialButton) dialogView.findViewById(R.id.btnCancel);
            TextView txtFirst = (TextView) dialogView.findViewById(R.id.txtFirst);
            TextView txtSecound = (TextView) dialogView.findViewById(R.id.txtSecound);
            TextView txtThird = (TextView) dialogView.findViewById(R.id.txtThird);
            TextView txtFourth = (TextView) dialogView.findViewById(R.id.txtFourth);
            TextView txtFifth = (TextView) dialogView.findViewById(R.id.txtFifth);
            TextView txtSixth = (TextView) dialogView.findViewById(R.id.txtSixth);
            // Only the entry at videoSpeedPosition is recolored; values outside 0 to 5 leave all
            // entries at their layout color.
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
                default:
                    break;
            }
            txtFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    changeSpeedQuality(0.75f);
                    videoSpeedPosition = 0;
                }
            });
            txtSecound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    changeSpeedQuality(1.0f);
                    videoSpeedPosition = 1;
                }
            });
            txtThird.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    changeSpeedQuality(1.25f);
                    videoSpeedPosition = 2;
                }
            });
            txtFourth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    changeSpeedQuality(1.5f);
                    videoSpeedPosition = 3;
                }
            });
            txtFifth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    changeSpeedQuality(1.75f);
                    videoSpeedPosition = 4;
                }
            });
            txtSixth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    changeSpeedQuality(2.0f);
                    videoSpeedPosition = 5;
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the player on first use, seeks to any saved position, prepares a source chosen by the
     * URL's form and attaches a fresh event listener. An existing player is reused, so quality
     * changes and retries re-prepare the same instance.
     */
    private void initPlayer(String videoUrl, String audioUrl) {
        try {
            if (simpleExoPlayer == null) {
                TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
                // Buffer limits in milliseconds: at least 15000 and at most 50000 buffered, 2500
                // needed to start playing and 5000 to resume after a rebuffer.
                DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 50000, 2500, 5000).createDefaultLoadControl();
                simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(adaptiveTrackSelectionFactory), loadControl);
                playerView.setShutterBackgroundColor(Color.TRANSPARENT);
                playerView.setPlayer(simpleExoPlayer);
                // Registering this activity as PlaybackPreparer lets the control view's retry
                // action call preparePlayback.
                playerView.setPlaybackPreparer(this);
                // playWhenReady is set once at creation, so playback begins as soon as each
                // prepared source is ready.
                simpleExoPlayer.setPlayWhenReady(true);
                playerView.requestFocus();
            }

            // With no saved window there is no seek and the source starts at its default position.
            boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                simpleExoPlayer.seekTo(mResumeWindow, mResumePosition);
            }

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // URLs with the DASH manifest prefix play as DASH, URLs ending in ".m3u8" as HLS, and
            // anything else as a progressive file. Example: a URL ending "/index.m3u8" takes the
            // HLS branch.
            if (videoUrl.startsWith("https://manifest.googlevideo.com/api/manifest/dash/expire/") && !videoUrl.endsWith(".m3u8")) {
                DefaultHttpDataSourceFactory dashMediaSource = new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeter);
                DashMediaSource mediaSource = new DashMediaSource.Factory(dashMediaSource).createMediaSource(Uri.parse(videoUrl));
                // Both flags false keep the position set by the seek above and the player's
                // current state.
                simpleExoPlayer.prepare(mediaSource, false, false);
            } else if (videoUrl.endsWith(".m3u8")) {
                mediaDataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeter);
                DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory("My Agent");
                // Chunkless preparation lets HLS tracks be built from the playlist without first
                // loading media segments.
                MediaSource mediaSource = new HlsMediaSource.Factory(factory).setAllowChunklessPreparation(true).createMediaSource(Uri.parse(videoUrl));
                simpleExoPlayer.prepare(mediaSource, false, false);
                hlsMediaSource = mediaSource;
            } else {
                mediaDataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeter);
                // With an audio URL, the separate video and audio streams are merged into one
                // source so they play together; the video side is wrapped in a LoopingMediaSource.
                if (!TextUtils.isEmpty(audioUrl)) {
                    MediaSource audioSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(audioUrl));

                    MediaSource videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(videoUrl));
                    simpleExoPlayer.prepare(new MergingMediaSource(new LoopingMediaSource(videoSource), audioSource), false, false);
                } else {
                    MediaSource videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(videoUrl));
                    simpleExoPlayer.prepare(videoSource, false, false);
                }
            }

            // The progress bar shows until the listener sees STATE_READY.
            progressBar.setVisibility(View.VISIBLE);

            // The listener from an earlier call is removed before a new one is added, so one
            // error is handled by a single listener.
            if (playerEventListener != null) {
                simpleExoPlayer.removeListener(playerEventListener);
            }
            // Only buffering, readiness and errors are handled; the other callbacks are left empty
            // because the interface requires them.
            playerEventListener = new Player.EventListener() {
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
                public void onPlayerStateChanged(boolean playWhenReady, @Player.State int playbackState) {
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
                    if (Util.isBehindLiveWindow(error)) {
                        if (hlsMediaSource != null) {
                            // preparePlayer resets position and state, so playback restarts at the
                            // source's default position rather than at the lost one.
                            preparePlayer(hlsMediaSource);
                        } else if (!TextUtils.isEmpty(hlsVideo) || !TextUtils.isEmpty(dashVideo)) {
                            initPlayer(formatURL.get(0).getUrl(), audioUrl);
                        } else {
                            initPlayer(formatURL.get(videoURLPosition).getUrl(), audioUrl);
                        }
                    } else {
                        // The error count decides the next step. On 4 and 5 with a DASH manifest,
                        // play the manifest. From 6 to 9, step to the next quality if there is
                        // one. Above 10, reset the count and extract again. Otherwise retry the
                        // current format. An error count of exactly 10 falls into the last branch.
                        playerErrorCount = playerErrorCount + 1;
                        if (playerErrorCount > 3 && playerErrorCount < 6 && !TextUtils.isEmpty(dashVideo)) {
                            initPlayer(dashVideo, audioUrl);
                        } else if (playerErrorCount > 5 && playerErrorCount < 10) {
                            // The index only moves while a next entry exists. Example: with three
                            // formats at index 0, errors 6 and 7 move to 1 and then 2, and errors
                            // 8 and 9 stay at 2.
                            if (formatURL.size() > (videoURLPosition + 1)) {
                                videoURLPosition = videoURLPosition + 1;
                            }
                            // changeVideoQuality records the current position first, so the next
                            // quality resumes where the failing one stopped.
                            changeVideoQuality(formatURL.get(videoURLPosition).getUrl());
                        } else if (playerErrorCount > 10) {
                            playerErrorCount = 0;
                            Util.showProDialog(Env.currentActivity);
                            // Re-extraction skips the server and in-app resolvers and goes
                            // straight to AsyncTaskVideo, using the same 11-character id rule.
                            if (videoLink.length() == 11) {
                                getYoutubeDownloadUrl(videoLink);
                            } else {
                                getYoutubeDownloadUrl(Util.getYouTubeId(videoLink));
                            }
                        } else {
                            // On an empty formatURL this branch does nothing more, so no further
                            // retry is scheduled.
                            if (formatURL.size() > 0) {
                                initPlayer(formatURL.get(videoURLPosition).getUrl(), audioUrl);
                            }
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
            };
            simpleExoPlayer.addListener(playerEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the in-app extractor on a video id. Adaptive streams are preferred, muxed streams are
     * the next choice, and an error, an empty result or an exception from starting the extraction
     * each hands the id to getYoutubeDownloadUrl.
     */
    private void extractFromYoutubeExtractor(String videoId) {
        try {
            YoutubeStreamExtractor extractor = new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
                @Override
                public void onExtractionGoesWrong(ExtractorException e) {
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
                public void onExtractionDone(List<YTMedia> adativeStream, List<YTMedia> muxedStream, List<YTSubtitles> subList, YoutubeMeta ytMeta) {
                    Util.dismissProDialog();
                    // formatURL is cleared on every result, so even a result that falls through to
                    // the fallback leaves no stale formats behind.
                    formatURL.clear();
                    if (adativeStream != null && adativeStream.size() > 0) {
                        extractCount = 0;
                        int count = 0;
                        // Each mp4 stream with URL and quality label is added once per label,
                        // compared case-insensitively, and pos counts added entries. Example: mp4
                        // labels 1080p, 720p, 720p, 360p give entries with pos 0, 1 and 2, the
                        // second 720p being skipped.
                        for (YTMedia item : adativeStream) {
                            if (item != null) {
                                if (!TextUtils.isEmpty(item.getMimeType()) && !TextUtils.isEmpty(item.getUrl()) && !TextUtils.isEmpty(item.getQualityLabel())) {
                                    boolean ifAlreadyAdd = false;
                                    for (FormatData format : formatURL) {
                                        if (format.getFormat().equalsIgnoreCase(item.getQualityLabel())) {
                                            ifAlreadyAdd = true;
                                        }
                                    }
                                    if (!ifAlreadyAdd) {
                                        if (item.getMimeType().contains("mp4")) {
                                            FormatData formatData = new FormatData();
                                            formatData.setUrl(item.getUrl());
                                            formatData.setFormat(item.getQualityLabel());
                                            formatData.setPos(count);
                                            formatURL.add(formatData);
                                            count = count + 1;
                                        }
                                    }
                                }
                            }
                            // Any stream with itag 249, 250 or 251 sets audioURL, so the last such
                            // stream in list order wins.
                            switch (item.getItag()) {
                                case 250:
                                    audioURL = item.getUrl();
                                    break;
                                case 251:
                                    audioURL = item.getUrl();
                                    break;
                                case 249:
                                    audioURL = item.getUrl();
                                    break;
                                default:
                                    break;
                            }
                        }

                        // The fullscreen dialog and controller buttons are set up before the
                        // player starts so the controls work from the first frame.
                        initFullscreenDialog();
                        initFullscreenButton();
                        if (formatURL.size() > 0) {
                            int defaultPos = 0;
                            // The default is the last entry whose label contains "360", or index 0
                            // when none does. Example: 720p, 480p, 360p selects index 2.
                            for (int k = 0; k < formatURL.size(); k++) {
                                if (formatURL.get(k).getFormat().toLowerCase().contains("360")) {
                                    defaultPos = k;
                                }
                            }
                            videoURLPosition = defaultPos;
                            videoURL = formatURL.get(defaultPos).getUrl();
                            initPlayer(formatURL.get(defaultPos).getUrl(), audioURL);
                        } else {
                            Util.showProDialog(Env.currentActivity);
                            if (videoId.length() == 11) {
                                getYoutubeDownloadUrl(videoId);
                            } else {
                                getYoutubeDownloadUrl(Util.getYouTubeId(videoId));
                            }
                        }
                    } else if (muxedStream != null && muxedStream.size() > 0) {
                        // Muxed streams carry audio and video together, so their labels are not
                        // deduplicated; mp4 entries are taken in the order given.
                        extractCount = 0;
                        int count = 0;
                        for (YTMedia item : muxedStream) {
                            if (item != null) {
                                if (!TextUtils.isEmpty(item.getMimeType()) && !TextUtils.isEmpty(item.getUrl()) && !TextUtils.isEmpty(item.getQualityLabel())) {
                                    if (item.getMimeType().contains("mp4")) {
                                        FormatData formatData = new FormatData();
                                        formatData.setUrl(item.getUrl());
                                        formatData.setFormat(item.getQualityLabel());
                                        formatData.setPos(count);
                                        formatURL.add(formatData);
                                        count = count + 1;
                                    }
                                }
                            }
                        }
                        initFullscreenDialog();
                        initFullscreenButton();
                        // The muxed list is reversed, so the position for "360" is found in the
                        // reversed order. pos values are renumbered so that pos equals the list
                        // index.
                        Collections.reverse(formatURL);
                        if (formatURL.size() > 0) {
                            int defaultPos = 0;
                            for (int k = 0; k < formatURL.size(); k++) {
                                formatURL.get(k).setPos(k);
                                if (formatURL.get(k).getFormat().toLowerCase().contains("360")) {
                                    defaultPos = k;
                                }
                            }
                            videoURLPosition = defaultPos;
                            videoURL = formatURL.get(defaultPos).getUrl();
                            initPlayer(formatURL.get(defaultPos).getUrl(), audioURL);
                        } else {
                            Util.showProDialog(Env.currentActivity);
                            if (videoId.length() == 11) {
                                getYoutubeDownloadUrl(videoId);
                            } else {
                                getYoutubeDownloadUrl(Util.getYouTubeId(videoId));
                            }
                        }
                    } else {
                        Util.showProDialog(Env.currentActivity);
                        if (videoId.length() == 11) {
                            getYoutubeDownloadUrl(videoId);
                        } else {
                            getYoutubeDownloadUrl(Util.getYouTubeId(videoId));
                        }
                    }
                }
            }).useDefaultLogin();
            // The result arrives later through the listener above; exceptions thrown while
            // starting are handled by the catch below.
            extractor.Extract(videoId);
        } catch (Exception e) {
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

    /**
     * Hands a video id to AsyncTaskVideo; its results are applied in onPostExecute on the main
     * thread.
     */
    private void getYoutubeDownloadUrl(String youtubeLink) {
        try {

            new AsyncTaskVideo().execute(new String[]{youtubeLink});

        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Turns extracted video streams into formatURL entries and starts playback. Without a DASH
     * manifest every mp4 stream with URL and label is kept; with one, only labels containing 144,
     * 240, 360, 720 or 1080 are kept.
     */
    private void getUrlsFromFormats(List<AdaptiveVideoStream> formats) {
        formatURL.clear();
        try {
            if (formats.size() > 0) {
                int count = 0;
                for (AdaptiveVideoStream adaptiveVideoStream : formats) {
                    if (adaptiveVideoStream != null && !TextUtils.isEmpty(adaptiveVideoStream.getUrl()) && !TextUtils.isEmpty(adaptiveVideoStream.getQualityLabel())) {
                        if (adaptiveVideoStream.getExtension().contains("mp4")) {
                            if (TextUtils.isEmpty(dashVideo)) {
                                FormatData formatData = new FormatData();
                                formatData.setUrl(adaptiveVideoStream.getUrl());
                                formatData.setFormat(adaptiveVideoStream.getQualityLabel());
                                formatData.setPos(count);
                                formatURL.add(formatData);
                                count = count + 1;
                            } else {
                                // Labels are matched as substrings, so "1440p" passes through its
                                // "144" and "480p" is dropped.
                                if (adaptiveVideoStream.getQualityLabel().contains("144") || adaptiveVideoStream.getQualityLabel().contains("240") || adaptiveVideoStream.getQualityLabel().contains("360") || adaptiveVideoStream.getQualityLabel().contains("720") || adaptiveVideoStream.getQualityLabel().contains("1080")) {
                                    FormatData formatData = new FormatData();
                                    formatData.setUrl(adaptiveVideoStream.getUrl());
                                    formatData.setFormat(adaptiveVideoStream.getQualityLabel());
                                    formatData.setPos(count);
                                    formatURL.add(formatData);
                                    count = count + 1;
                                }
                            }
                        }
                    }
                }
                // Both fullscreen helpers run whenever the input list is non-empty, even if no
                // stream passed the filters.
                initFullscreenDialog();
                initFullscreenButton();
                if (formatURL.size() > 0) {
                    // The default is the last entry whose label contains "360", or the last entry
                    // when none does. When no stream passed the filters, formatURL stays empty and
                    // no player is built.
                    int defaultPos = formatURL.size() - 1;
                    for (int k = 0; k < formatURL.size(); k++) {
                        if (formatURL.get(k).getFormat().toLowerCase().contains("360")) {
                            defaultPos = k;
                        }
                    }
                    videoURLPosition = defaultPos;
                    videoURL = formatURL.get(defaultPos).getUrl();
                    initPlayer(formatURL.get(defaultPos).getUrl(), audioURL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-prepares a source with position and state reset, which the behind-live-window path uses
     * for the stored HLS source.
     */
    private void preparePlayer(MediaSource mediaSource) {
        try {
            simpleExoPlayer.prepare(mediaSource, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the control view's retry action; retry re-prepares the current source after an
     * error, and with no player there is nothing to do.
     */
    @Override
    public void preparePlayback() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.retry();
        }
    }

    /**
     * Entry to the server resolver: shows the progress dialog and requests formats for the id.
     * Without internet it returns with no message and no fallback.
     */
    private void fetchVideoFormatServer2(String videoId) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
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

    private void fetchVideoFormatServer() {
    }

    /**
     * Asks the server for a video's formats. A 200 code with formats that parse to at least one
     * entry starts playback at the 360 default; an empty list, another code, an error response or
     * a failure all fall back to callVideoExtractor.
     */
    private void getVideoFormatServerTwo(String videoId) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<VideoPlayData> call = apiInterface.getVideoFormat2(
                videoId
        );
        call.enqueue(new Callback<VideoPlayData>() {
            @Override
            public void onResponse(Call<VideoPlayData> call, Response<VideoPlayData> response) {
                Util.dismissProDialog();
                // Both a body and a 2xx status are required; anything else goes to the error
                // branch.
                if (response.body() != null && response.isSuccessful()) {
                    VideoPlayData videoPlay = response.body();
                    if (videoPlay != null) {
                        if (videoPlay.getCode() == 200) {
                            if (videoPlay.getFormats().size() > 0) {
                                List<VideoPlayData.FormatsBean> formats = videoPlay.getFormats();
                                parseVideoURLServer2(formats);
                                if (formatURL.size() > 0) {
                                    // The default is the last entry containing "360", or the last
                                    // entry when none does. Example: 1080p, 720p, 480p selects
                                    // index 2.
                                    int defaultPos = formatURL.size() - 1;
                                    for (int k = 0; k < formatURL.size(); k++) {
                                        if (formatURL.get(k).getFormat().toLowerCase().contains("360")) {
                                            defaultPos = k;
                                        }
                                    }
                                    videoURLPosition = defaultPos;
                                    videoURL = formatURL.get(defaultPos).getUrl();
                                    initFullscreenDialog();
                                    initFullscreenButton();
                                    initPlayer(formatURL.get(defaultPos).getUrl(), audioURL);
                                } else {
                                    Util.showProDialog(Env.currentActivity);
                                    callVideoExtractor();
                                }
                            } else {
                                Util.showProDialog(Env.currentActivity);
                                callVideoExtractor();
                            }
                        } else {
                            Util.showProDialog(Env.currentActivity);
                            callVideoExtractor();
                        }
                    }
                } else {
                    Util.dismissProDialog();
                    // The error body is parsed only as a check. If it is not valid JSON, the
                    // JSONException is caught and the extractor fallback still runs.
                    try {
                        // errorBody().string() reads the whole error body, so it can be consumed
                        // only once.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Util.showProDialog(Env.currentActivity);
                    callVideoExtractor();
                }
            }

            @Override
            public void onFailure(Call<VideoPlayData> call, Throwable t) {
                // A failed request is logged and goes straight to the extractor; the progress
                // dialog is dismissed first and callVideoExtractor shows it again.
                System.out.println(t.getCause());
                Util.dismissProDialog();
                callVideoExtractor();
            }
        });
    }

    /**
     * Restarts resolution with the in-app extractor on videoLink, using the same 11-character id
     * rule. An empty videoLink does nothing.
     */
    private void callVideoExtractor() {
        try {
            if (!TextUtils.isEmpty(videoLink)) {
                if (videoLink.length() == 11) {
                    Util.showProDialog(Env.currentActivity);
                    extractFromYoutubeExtractor(videoLink);
                } else {
                    Util.showProDialog(Env.currentActivity);
                    extractFromYoutubeExtractor(Util.getYouTubeId(videoLink));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds formatURL and audioURL from the server's formats. A webm entry with a quality label
     * is added once per label, pos counting added entries, and audio itags 249, 250 and 251 set
     * audioURL with the last one winning.
     */
    private void parseVideoURLServer2(List<VideoPlayData.FormatsBean> formats) {
        try {
            formatURL.clear();
            audioURL = "";
            int count = 0;
            for (VideoPlayData.FormatsBean item : formats) {
                if (!TextUtils.isEmpty(item.getContainer())) {
                    // Because the first test accepts any non-empty itag, the condition as a whole
                    // admits every webm entry whose itag is non-empty.
                    if (("webm".equals(item.getContainer())) && (!TextUtils.isEmpty(item.getItag())
                            || item.getItag().equals("242") || item.getItag().equals("243") || item.getItag().equals("244") || item.getItag().equals("245")
                            || item.getItag().equals("246") || item.getItag().equals("247") || item.getItag().equals("248") || item.getItag().equals("271")
                            || item.getItag().equals("278") || item.getItag().equals("313"))) {
                        boolean ifAlreadyAdd = false;
                        FormatData formatData = new FormatData();
                        for (FormatData format : formatURL) {
                            // Duplicates are found by case-insensitive label comparison; an entry
                            // without a label is never counted as already added.
                            if (!TextUtils.isEmpty(item.getQualityLabel()) && format.getFormat().equalsIgnoreCase(item.getQualityLabel())) {
                                ifAlreadyAdd = true;
                            }
                        }
                        if (!ifAlreadyAdd) {
                            if (!TextUtils.isEmpty(item.getQualityLabel())) {
                                formatData.setUrl(item.getUrl());
                                formatData.setFormat(item.getQualityLabel());
                                formatData.setPos(count);
                                formatURL.add(formatData);
                                count = count + 1;
                            }
                        }
                    }
                }
                // The audio check runs for every format, webm or not, so an audio itag anywhere in
                // the list can set audioURL.
                switch (item.getItag()) {
                    case "250":
                        audioURL = item.getUrl();
                        break;
                    case "251":
                        audioURL = item.getUrl();
                        break;
                    case "249":
                        audioURL = item.getUrl();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the extractor library off the main thread. onPreExecute clears formatURL,
     * doInBackground gathers video streams and sets dashVideo, hlsVideo and audioURL, and
     * onPostExecute either builds formats or falls back to a manifest.
     */
    private class AsyncTaskVideo extends AsyncTask<String, String, List<AdaptiveVideoStream>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the list is cleared before the background
            // work starts.
            formatURL.clear();
        }

        @Override
        protected List<AdaptiveVideoStream> doInBackground(String... youtubeURL) {
            YoutubeJExtractor youtubeJExtractor;
            final List<AdaptiveVideoStream> videoStreamsList = new ArrayList<>();
            youtubeJExtractor = new YoutubeJExtractor();
            try {
                if (!TextUtils.isEmpty(youtubeURL[0])) {
                    // The list is returned right after extract returns, so only streams that the
                    // callback has added by then reach onPostExecute.
                    youtubeJExtractor.extract(youtubeURL[0], new JExtractorCallback() {
                        List<AdaptiveVideoStream> videoList = null;
                        List<MuxedStream> videoListMux = null;

                        @Override
                        public void onSuccess(YoutubeVideoData videoMeta) {
                            Util.dismissProDialog();
                            if (videoMeta != null) {
                                videoList = videoMeta.getStreamingData().getAdaptiveVideoStreams();
                                videoListMux = videoMeta.getStreamingData().getMuxedStreams();
                                // For live content the adaptive list is emptied so muxed streams,
                                // if any, are used instead.
                                if (videoMeta.getVideoDetails().isLiveContent()) {
                                    videoList.clear();
                                }
                                if (videoList == null || videoList.size() < 1) {
                                    // When there are no adaptive streams, each muxed stream is
                                    // wrapped as an AdaptiveVideoStream so getUrlsFromFormats can
                                    // handle both kinds alike.
                                    for (MuxedStream item : videoListMux) {
                                        AdaptiveVideoStream mItem = new AdaptiveVideoStream(item.getMimeType(), "", item.getBitrate(), item.getItag()
                                                , item.getUrl(), item.getAverageBitrate()
                                                , 0, 0, "", item.getQualityLabel(), item.getProjectionType());
                                        videoList.add(mItem);
                                    }
                                }
                                final List<AdaptiveAudioStream> audioList = videoMeta.getStreamingData().getAdaptiveAudioStreams();
                                // Manifest URLs are stored whether or not streams were found;
                                // onPostExecute and onPlayerError read them.
                                dashVideo = videoMeta.getStreamingData().getDashManifestUrl();
                                hlsVideo = videoMeta.getStreamingData().getHlsManifestUrl();
                                if (audioList.size() > 0) {
                                    for (AdaptiveAudioStream item : audioList) {
                                        switch (item.getiTag()) {
                                            case 250:
                                                audioURL = item.getUrl();
                                                break;
                                            case 251:
                                                audioURL = item.getUrl();
                                                break;
                                            case 249:
                                                audioURL = item.getUrl();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // The local list is final and the callback cannot reassign it, so the
                            // results are copied into it instead.
                            videoStreamsList.clear();
                            videoStreamsList.addAll(videoList);
                        }

                        @Override
                        public void onNetworkException(YoutubeRequestException yre) {
                            yre.printStackTrace();
                            Util.dismissProDialog();
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            Util.dismissProDialog();
                            fetchVideoFormatServer();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return videoStreamsList;
        }

        @Override
        protected void onPostExecute(List<AdaptiveVideoStream> videoList) {
            Util.dismissProDialog();
            super.onPostExecute(videoList);
            if (videoList.size() > 0) {
                getUrlsFromFormats(videoList);
            } else {
                if (TextUtils.isEmpty(hlsVideo) && TextUtils.isEmpty(dashVideo)) {
                    fetchVideoFormatServer();
                } else {
                    FormatData formatData = new FormatData();
                    // HLS is chosen when both manifests exist; initPlayer then picks the HLS
                    // branch from the ".m3u8" ending or the DASH branch from the manifest prefix.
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
                }
            }
        }
    }
}
