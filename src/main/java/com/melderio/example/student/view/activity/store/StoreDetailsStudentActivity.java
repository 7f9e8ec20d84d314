/*
 * Displays one store course (details, price and an optional intro video) and handles buying it,
 * liking it and sharing it. The course arrives as an intent extra. setDataOnUi fills the screen
 * from it, and onClick dispatches taps to the share, buy, like, back and play paths. Buying either
 * shows an account-details dialog or runs a bill dialog, then a server order, Razorpay Checkout
 * and a server verification that marks the course purchased. Playing the intro walks a chain of
 * sources (two servers, a local extractor and YoutubeJExtractor), each of which fills the shared
 * formatURL, videoURLPosition, videoURL, audioURL, dashVideo and hlsVideo fields. initPlayer reads
 * those fields, and the lifecycle callbacks release the player and rebuild it from them.
 */
package com.melderio.example.student.view.activity.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.CouponData;
import com.melderio.example.dao.FormatData;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.RazorPayCourseOrderData;
import com.melderio.example.dao.RazorPayVerifyOrderRequest;
import com.melderio.example.dao.VideoPlayData;
import com.melderio.example.student.adapter.store.SyllabusCourseAdapter;
import com.melderio.example.student.dao.StoreStudentData;
import com.melderio.example.student.model.StoreViewModel;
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
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements PlaybackPreparer so the PlayerView retry control reaches preparePlayback. Implements
 * PaymentResultWithDataListener so Razorpay Checkout reports back through onPaymentSuccess and
 * onPaymentError. Clicks on the views wired in init with setOnClickListener(this) arrive in
 * onClick.
 */
public class StoreDetailsStudentActivity extends BaseActivity implements PlaybackPreparer, PaymentResultWithDataListener {
    /**
     * Acquired in onCreate with a ten-minute timeout and released in onDestroy only if it is still
     * held, because the timeout may already have released it.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Shared by every ImageLoader call in this class: images are cached in memory and on disk, and
     * EXIF orientation is honoured.
     */
    private DisplayImageOptions options;
    private CoordinatorLayout coordinatorLayout;
    private ImageView ic_back;
    private TextView txtName, txtDescription, txtTeacherName, txtDocument, txtSkillLevel, txtTimeLine, txtTest, txtVideo, txtType;
    private ImageView imvHeart, imvImage, imvPlay, imvThumbNail;
    private MaterialButton mbShare, mbBuyNow;
    private RecyclerView recycler_view;
    private View.OnClickListener onClickListener;
    private SyllabusCourseAdapter syllabusCourseAdapter;
    private FrameLayout main_media_frame;

    private BottomAppBar bottom_app_bar_batches;
    private RelativeLayout rlMainHeader;
    private LinearLayout llContent, llMain;
    private RelativeLayout rlThumbnail;
    private StoreViewModel storeViewModel;
    /////----------------------------------------------------------------------------------------------- video player...
    private PlayerView playerView;
    private SimpleExoPlayer simpleExoPlayer;
    private DataSource.Factory mediaDataSourceFactory;
    private ProgressBar progressBar;
    // Fullscreen
    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;
    private Dialog mFullScreenDialog;
    private ImageView imvSettings;
    private LinearLayout llSpeed;
    private TextView txtSpeed;
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    /**
     * mResumeWindow and mResumePosition are captured in onPause and changeVideoQuality, saved in
     * onSaveInstanceState and restored in onCreate. initPlayer applies them with seekTo every time
     * it prepares a source, so a rebuilt player or a quality switch resumes where playback
     * stopped.
     */
    private int mResumeWindow;
    private long mResumePosition;
    /**
     * The course on screen, deserialized from the "courseData" extra. likeCourse flips its liked
     * flag and verifyRazorPayment sets its purchased flag. The other methods read its id, cost and
     * intro video from it.
     */
    private StoreStudentData.CoursesBean coursesBean = null;
    /**
     * The selectable video qualities. Every extraction path clears this list and refills it. Each
     * entry's pos must equal its index, because showOptionsPopUpWindow highlights the current row
     * by comparing pos with videoURLPosition. onResume rebuilds the player only while this list is
     * non-empty.
     */
    private List<FormatData> formatURL = new ArrayList<>();
    /**
     * A separate audio stream URL. When it is non-empty, initPlayer merges it with a progressive
     * video source. The parsers set it from itags 249, 250 and 251, and each match overwrites the
     * last, so the last matching stream in a list wins.
     */
    private String audioURL = "";
    /**
     * The URL currently playing. onResume passes it to initPlayer again after a pause released the
     * player.
     */
    private String videoURL = "";
    private boolean mExoPlayerFullscreen = false;
    private boolean updating = false;
    private boolean qualityChange = false;
    private PopupWindow mPopupWindow = null;
    private float speed = 1.0f;
    /**
     * Index into formatURL of the quality now playing. The options dialog, the quality switch and
     * the error ladder in initPlayer all read it.
     */
    private int videoURLPosition = 0;
    /**
     * Index 0 to 5 into the speed choices 0.75x, 1.0x, 1.25x, 1.5x, 1.75x and 2.0x. It starts at
     * 1, which matches the initial speed of 1.0f.
     */
    private int videoSpeedPosition = 1;
    /**
     * dashVideo and hlsVideo hold the manifest URLs reported by YoutubeJExtractor, and an empty
     * value means no manifest is known. onPostExecute falls back to them, getUrlsFromFormats
     * filters qualities by whether dashVideo is set, and the error ladder switches to dashVideo.
     */
    private String dashVideo = "";
    private String hlsVideo = "";

    private TextView txtTax;
    private TextView txtAmountTax;
    private RelativeLayout rlTax;
    private TextView txtAmountTotal;
    private TextView txtApply;
    /**
     * The last HLS source prepared by initPlayer. When it is set, a behind-live-window error
     * re-prepares this same source instead of building a new one.
     */
    private MediaSource hlsMediaSource = null;
    private int extractCount = 0;
    /**
     * Counts player errors that are not behind-live-window errors. It drives the retry ladder in
     * onPlayerError and resets to 0 once it passes 10.
     */
    private int playerErrorCount = 0;
    /**
     * Kept so initPlayer can remove the previous listener before adding a new one. Without the
     * removal, each rebuild would add another listener, and one error would be handled once per
     * listener.
     */
    private Player.EventListener playerListener = null;
    /**
     * When true, generateOrder requests an order with couponId instead of a plain order. Removing
     * the coupon and onPaymentError both set it back to false.
     */
    private boolean couponApply = false;
    /**
     * The payable amount shown in the bill dialog, set by showBillBatch, applyCoupon and the
     * coupon Remove action. generateOrder opens checkout only when it is above zero.
     */
    private float total = 0;
    private float couponAmount = 0;
    private String couponId = "";
    /**
     * The order returned by generateOrder. It is held so that verifyRazorPayment, which runs after
     * Checkout calls back, can send the order's purchase id.
     */
    private RazorPayCourseOrderData razorPayCourseOrderData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the window secure when screenshot mode is on, which blocks screenshots and display
        // on non-secure screens.
        if (Config.getScreenShotMode()) getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // A recreated activity restores playback position and fullscreen state. A first launch
        // keeps the field defaults 0, 0 and false.
        if (savedInstanceState != null) {
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
        }
        PowerManager mgr = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        // 10 × 60 × 1000 = 600000 ms. The system releases the lock after this even if the activity
        // is still open.
        mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_store_details_student);
        // The course is read once here, and every later method dereferences this field.
        coursesBean = (StoreStudentData.CoursesBean) (getIntent().hasExtra("courseData") ? getIntent().getSerializableExtra("courseData") : "");
        // onCreate already runs on the UI thread, so runOnUiThread runs init immediately, before
        // onCreate returns and before onResume.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Binds the views, sets up the syllabus list and routes clicks to onClick. setDataOnUi runs
     * only after the views it writes to are bound. The catch only prints, so an exception partway
     * through leaves the remaining views unbound.
     */
    private void init() {
        try {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
            ic_back = (ImageView) findViewById(R.id.ic_back);
            main_media_frame = (FrameLayout) findViewById(R.id.main_media_frame);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            imvPlay = (ImageView) findViewById(R.id.imvPlay);
            rlMainHeader = (RelativeLayout) findViewById(R.id.rlMainHeader);
            llContent = (LinearLayout) findViewById(R.id.llContent);
            bottom_app_bar_batches = (BottomAppBar) findViewById(R.id.bottom_app_bar_batches);
            llMain = (LinearLayout) findViewById(R.id.llMain);
            imvImage = (ImageView) findViewById(R.id.imvImage);
            mbShare = (MaterialButton) findViewById(R.id.mbShare);
            mbBuyNow = (MaterialButton) findViewById(R.id.mbBuyNow);
            txtName = (TextView) findViewById(R.id.txtName);
            imvThumbNail = (ImageView) findViewById(R.id.imvThumbNail);
            txtTeacherName = (TextView) findViewById(R.id.txtTeacherName);
            txtDocument = (TextView) findViewById(R.id.txtDocument);
            txtSkillLevel = (TextView) findViewById(R.id.txtSkillLevel);
            txtTimeLine = (TextView) findViewById(R.id.txtTimeLine);
            txtTest = (TextView) findViewById(R.id.txtTest);
            txtVideo = (TextView) findViewById(R.id.txtVideo);
            txtDescription = (TextView) findViewById(R.id.txtDescription);
            txtType = (TextView) findViewById(R.id.txtType);
            imvHeart = (ImageView) findViewById(R.id.imvHeart);
            recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
            rlThumbnail = (RelativeLayout) findViewById(R.id.rlThumbnail);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            recycler_view.setHasFixedSize(false);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            ic_back.setOnClickListener(this);
            mbShare.setOnClickListener(this);
            mbBuyNow.setOnClickListener(this);
            imvHeart.setOnClickListener(this);
            playerView = (PlayerView) findViewById(R.id.playerView);
            // The play icon is wired after setDataOnUi, so a tap cannot reach the play path before
            // the thumbnail is set up.
            setDataOnUi(coursesBean);
            imvPlay.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header media, the text fields, the lesson counts, the syllabus adapter, the buy
     * button label and the heart icon. It is called from init, after a verified purchase, and from
     * syncDataFromServer with a fresh copy. The parameter shadows the field, so this method never
     * replaces coursesBean.
     */
    private void setDataOnUi(StoreStudentData.CoursesBean coursesBean) {
        try {
            // With an intro video, the thumbnail and play icon are shown. Without one, the course
            // picture is shown. The player frame stays hidden in both cases until play is tapped.
            if (coursesBean.getIntro_video().isEnabled()) {
                rlThumbnail.setVisibility(View.VISIBLE);
                imvImage.setVisibility(View.GONE);
                main_media_frame.setVisibility(View.GONE);
                // The thumbnail URL comes from Util.getThumbnailUrl on the video link. When that
                // returns empty, a default image under the API base URL is used instead.
                if (!TextUtils.isEmpty(Util.getThumbnailUrl(coursesBean.getIntro_video().getLink()))) {
                    ImageLoader.getInstance().displayImage(Util.getThumbnailUrl(coursesBean.getIntro_video().getLink()), imvThumbNail, options);
                } else {
                    ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + "uploads/video-default.png", imvThumbNail, options);
                }
            } else {
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + coursesBean.getPicture(), imvImage, options);
                rlThumbnail.setVisibility(View.GONE);
                imvImage.setVisibility(View.VISIBLE);
                main_media_frame.setVisibility(View.GONE);
            }
            txtName.setText(coursesBean.getName());
            txtDescription.setText(coursesBean.getDescription());
            txtTeacherName.setText(coursesBean.getTeacher_id().getName());
            txtTimeLine.setText(coursesBean.getDuration());
            txtSkillLevel.setText(coursesBean.getSkill_level());
            txtType.setText(coursesBean.getType());
            // Tests and documents are summed over all lessons, and videos count the lessons whose
            // video is enabled. For example, two lessons with 3 and 1 test ids, 2 and 0 material
            // links and one enabled video show 4 tests, 2 documents and 1 video.
            int totalTestCount = 0;
            int totalDocumentCount = 0;
            int totalVideoCount = 0;
            for (StoreStudentData.CoursesBean.LessonsBean lb : coursesBean.getLessons()) {
                int testCount = 0;
                testCount = lb.getTest().getIds().size();
                totalTestCount = totalTestCount + testCount;
                int docCount = 0;
                docCount = lb.getMaterial().getLinks().size();
                totalDocumentCount = totalDocumentCount + docCount;
                if (lb.getVideo().isEnabled()) {
                    totalVideoCount = totalVideoCount + 1;
                }
            }
            txtVideo.setText("" + totalVideoCount);
            txtTest.setText("" + totalTestCount);
            txtDocument.setText("" + totalDocumentCount);
            syllabusCourseAdapter = new SyllabusCourseAdapter(Env.currentActivity, onClickListener, coursesBean.getLessons());
            recycler_view.setAdapter(syllabusCourseAdapter);

            // Label priority: a purchased course shows "continue", a course of type free shows the
            // free label, and otherwise the label is built from the cost.
            if (coursesBean.isPurchased()) {
                mbBuyNow.setText(getResources().getString(R.string.continue_caps));
            } else if (coursesBean.getType().equalsIgnoreCase("free")) {
                mbBuyNow.setText(getResources().getString(R.string.Buy_Now_For_Free));
            } else {
                // A missing cost or a base of zero or less also gets the free label. onClick
                // compares the button text with that label, so such a course opens the playlist
                // directly.
                if (coursesBean.getCost() != null && coursesBean.getCost().getBase() > 0) {
                    if (coursesBean.getCost().getDiscount() > 0) {
                        if (coursesBean.getCost() != null && coursesBean.getCost().getBase() > 0) {
                            // The discount is a percentage of base. For example, base 500 with
                            // discount 20 gives dis = 0.2 × 500 = 100 and tot = 400, and the label
                            // shows the base followed by the rupee symbol and tot.
                            float dis = (coursesBean.getCost().getDiscount() / 100f) * coursesBean.getCost().getBase();
                            float tot = coursesBean.getCost().getBase() - dis;
                            String text = getResources().getString(R.string.BUY_NOW_FOR_Rupee) + " " + coursesBean.getCost().getBase() + " " + getString(R.string.rupee_symbol) +
                                    tot;
                            SpannableString spannableString = new SpannableString(text);
                            String strikeThroughText = coursesBean.getCost().getBase() + "";
                            // The strikethrough starts at character 14 and covers as many
                            // characters as the printed base has. If the base prints as 500, the
                            // span covers characters 14 to 17.
                            int start = 14;
                            int end = start + strikeThroughText.length();
                            spannableString.setSpan(new StrikethroughSpan(), start, end, 0);
                            mbBuyNow.setText(spannableString);
                        }
                    } else {
                        String text = getResources().getString(R.string.BUY_NOW_FOR_Rupee) + coursesBean.getCost().getBase();
                        mbBuyNow.setText(text);
                    }
                } else {
                    mbBuyNow.setText(getResources().getString(R.string.Buy_Now_For_Free));
                }
            }
            // The heart background reflects the liked flag. likeCourse flips both the flag and the
            // icon after the server accepts the request.
            if (coursesBean.isLiked()) {
                imvHeart.setBackground(getResources().getDrawable(R.drawable.ic_heart));
            } else {
                imvHeart.setBackground(getResources().getDrawable(R.drawable.ic_heart_unfill));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the clicks registered in init. Every branch reads coursesBean, so this relies on
        // onCreate having loaded it.
        switch (v.getId()) {
            case R.id.mbShare:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Config.getInstituteName());
                // The shared text holds a greeting with the institute name, the Play Store link
                // and the course name, and the subject is the institute name.
                String shareBody = getResources().getString(R.string.Hey_Check_out_this_amazing_app) + Config.getInstituteName() + " \n";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "https://play.google.com/store/apps/details?id=com.example.app\n\n" +
                        getResources().getString(R.string.Course_name) + " " + coursesBean.getName());
                Env.currentActivity.startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.Choose_one)));
                break;
            case R.id.mbBuyNow:
                // Besides type free and purchased, a button whose text equals the free label also
                // counts as free. That covers courses with no cost or a zero base, as labelled by
                // setDataOnUi.
                String free1 = getResources().getString(R.string.Buy_Now_For_Free);
                String free2 = mbBuyNow.getText().toString().trim();
                // The isPayment resource selects the paid flow. "0" opens the in-app bill dialog
                // and Razorpay. Any other value fetches account details so the user can pay
                // outside the app.
                String paymentFlag = getResources().getString(R.string.isPayment);
                if (coursesBean.getType().equalsIgnoreCase("free") || coursesBean.isPurchased() || free2.equalsIgnoreCase(free1)) {
                    Intent intent = new Intent(Env.currentActivity, CoursePlaylistActivity.class);
                    intent.putExtra("courseId", coursesBean.get_id());
                    startActivity(intent);
                    Util.startAct(Env.currentActivity);
                } else {
                    if (paymentFlag.equalsIgnoreCase("0")) {
                        if (!coursesBean.isPurchased()) {
                            showBillBatch(coursesBean);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.You_already_purchase_this_course), Env.currentActivity);
                        }
                    } else {
                        if (Util.hasInternet(Env.currentActivity)) {
                            Util.showProDialog(Env.currentActivity);
                            getAccountDetails();
                        } else {
                            Util.showToast(getResources().getString(R.string.no_internet));
                        }
                    }
                }
                break;
            case R.id.imvHeart:
                if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    likeCourse(coursesBean);
                } else {
                    Util.showToast(getResources().getString(R.string.no_internet));
                }
                break;
            case R.id.ic_back:
                // Both the back icon and the system back button set result code 110, so the caller
                // sees the same result either way.
                setResult(110);
                finish();
                Util.endAct(Env.currentActivity);
                break;
            // Hides the thumbnail and shows the player frame, then picks the first source. If the
            // isVideoExtractServer resource is "1", the second server is tried first; otherwise
            // the local extractor is. Each source falls back along the chain to the next.
            case R.id.imvPlay:
                rlThumbnail.setVisibility(View.GONE);
                main_media_frame.setVisibility(View.VISIBLE);
                String youtubeId = Util.getYouTubeId(coursesBean.getIntro_video().getLink());
                if (!TextUtils.isEmpty(youtubeId)) {
                    String isVideoExtractServer = getResources().getString(R.string.isVideoExtractServer);
                    if (isVideoExtractServer.equalsIgnoreCase("1")) {
                        fetchVideoFormatServer2(youtubeId);
                    } else {
                        extractFromYoutubeExtractor(youtubeId);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Youtube_video_url_or_video_id_is_Invalid), Env.currentActivity);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(110);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The wake lock is released before the player. Both are released here because an activity
        // can be destroyed without onPause having released the player in time.
        super.onDestroy();
        // the lock may already have been released by its timeout
        if (mWakeLock.isHeld())
            mWakeLock.release();
        releasePlayer();
    }

    /**
     * Shows the full-screen bill dialog. The total, coupon and tax views are stored in fields so
     * that applyCoupon's asynchronous callback can update this dialog. total is computed here and
     * later decides whether checkout opens.
     */
    private void showBillBatch(StoreStudentData.CoursesBean coursesBean) {
        try {
            final androidx.appcompat.app.AlertDialog.Builder helpBuilder = new androidx.appcompat.app.AlertDialog.Builder(Env.currentActivity);
            helpBuilder.setTitle("");
            LayoutInflater inflater = getLayoutInflater();
            View helpView = inflater.inflate(R.layout.pop_up_course_bill, null);
            helpBuilder.setView(helpView);
            final androidx.appcompat.app.AlertDialog helpDialog = helpBuilder.create();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(helpDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(layoutParams);
            helpDialog.show();
            MaterialButton btnCancel = (MaterialButton) helpView.findViewById(R.id.btnCancel);
            MaterialButton btnOk = (MaterialButton) helpView.findViewById(R.id.btnOk);
            TextView txtBatchName = (TextView) helpView.findViewById(R.id.txtBatchName);
            TextView txtAmount = (TextView) helpView.findViewById(R.id.txtAmount);
            txtAmountTotal = (TextView) helpView.findViewById(R.id.txtAmountTotal);
            final TextView txtPromo = (TextView) helpView.findViewById(R.id.txtPromo);
            txtApply = (TextView) helpView.findViewById(R.id.txtApply);
            txtTax = (TextView) helpView.findViewById(R.id.txtTax);
            final RelativeLayout rlPromo = (RelativeLayout) helpView.findViewById(R.id.rlPromo);
            final EditText edtCoupen = (EditText) helpView.findViewById(R.id.edtCoupen);
            edtCoupen.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            rlTax = (RelativeLayout) helpView.findViewById(R.id.rlTax);
            txtAmountTax = (TextView) helpView.findViewById(R.id.txtAmountTax);
            txtBatchName.setText(coursesBean.getName());
            // For example, base 500 and discount 10 give dis = 50 and total = 450, and the
            // discount row shows "- ₹50.0". With no discount the row is hidden and total equals
            // the base.
            float dis = (coursesBean.getCost().getDiscount() / 100f) * coursesBean.getCost().getBase();
            txtAmount.setText("₹ " + coursesBean.getCost().getBase());
            if (coursesBean.getCost().getDiscount() > 0) {
                rlTax.setVisibility(View.VISIBLE);
                txtTax.setText("Discount");
                txtAmountTax.setText("- ₹" + dis);
                total = coursesBean.getCost().getBase() - dis;
                txtAmountTotal.setText("₹" + total);
            } else {
                rlTax.setVisibility(View.GONE);
                total = coursesBean.getCost().getBase();
                txtAmountTotal.setText("₹ " + total);
            }
            txtAmountTotal.setText("₹ " + total);
            // Tapping the promo link reveals the coupon entry row and hides the link itself.
            txtPromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlPromo.setVisibility(View.VISIBLE);
                    txtPromo.setVisibility(View.GONE);
                }
            });

            txtApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.hideKeyboard(StoreDetailsStudentActivity.this, edtCoupen);
                    // The same button toggles on its text. "Apply" sends the code, and any other
                    // text, which applyCoupon sets to "Remove", clears the coupon and restores the
                    // totals without a coupon.
                    if (txtApply.getText().toString().trim().equalsIgnoreCase("Apply")) {
                        String getText = edtCoupen.getText().toString().trim();
                        // An empty code only shows a toast. With a code but no internet, the tap
                        // does nothing.
                        if (TextUtils.isEmpty(getText)) {
                            Util.showToast("Please enter your coupon code");
                        } else {
                            if (Util.hasInternet(Env.currentActivity)) {
                                Util.showProDialog(Env.currentActivity);
                                applyCoupon(getText, coursesBean.get_id());
                            }
                        }
                    } else {
                        rlPromo.setVisibility(View.GONE);
                        txtPromo.setVisibility(View.VISIBLE);
                        txtApply.setText("Apply");
                        edtCoupen.setText("");
                        couponApply = false;
                        // With a percentage discount, total is recomputed from base. Without one,
                        // the coupon is added back. For example, total 400 with coupon 100 becomes
                        // 500, and couponAmount is then zeroed.
                        if (coursesBean.getCost().getDiscount() > 0) {
                            rlTax.setVisibility(View.VISIBLE);
                            txtTax.setText("Discount");
                            float dis = (coursesBean.getCost().getDiscount() / 100f) * coursesBean.getCost().getBase();
                            txtAmountTax.setText("- ₹" + dis);
                            total = coursesBean.getCost().getBase() - dis;
                            txtAmountTotal.setText("₹" + total);
                        } else {
                            rlTax.setVisibility(View.GONE);
                            total = total + couponAmount;
                            txtAmountTotal.setText("₹ " + total);
                            couponAmount = 0;
                            txtAmountTax.setText("-₹ " + couponAmount);
                        }
                    }
                }
            });
            // Dismisses the bill and requests an order. Coupon state reaches generateOrder through
            // the couponApply and couponId fields, not as parameters.
            btnOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    helpDialog.dismiss();
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        generateOrder(coursesBean.get_id());
                    } else {
                        Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    helpDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }
        String appInstallPackage = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(appInstallPackage)) {
            Util.showOKSettingIntentDialog(appInstallPackage);
        }
        if (Util.isEmulatorDetect()) {
            Util.showPermissionDenied();
        }
        // mFullScreenDialog exists only after some extraction result has called
        // initFullscreenDialog, so before playback this block is skipped. The player view is
        // detached first because a view can have only one parent.
        if (mExoPlayerFullscreen && mFullScreenDialog != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(Env.currentActivity, R.drawable.ic_fullscreen_exit));
            mFullScreenDialog.show();
        }
        // onPause and onStop release the player, so it is rebuilt here from videoURL and audioURL,
        // and initPlayer seeks to the position captured in onPause.
        if (formatURL != null && formatURL.size() > 0) {
            qualityChange = false;
            initPlayer(videoURL, audioURL);
        }
    }

    private void getAccountDetails() {
        // The caller has already shown the progress dialog. Both callbacks dismiss it, and on
        // success the server's phone number and details are shown in a dialog that can only be
        // closed with OK.
        APIInterface apii = APIClient.getClient().create(APIInterface.class);
        Call<GenericData> call = apii.getAccountDetils(Config.getJwtToken());
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                try {
                    if (response.body() != null && response.isSuccessful()) {
                        GenericData myServicesModels = response.body();
                        if (myServicesModels != null && response.isSuccessful()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
                            builder.setTitle("Account Details:");
                            builder.setMessage("Phone Number: " + myServicesModels.getPhone_number() + "\n" +
                                    "Details: " + myServicesModels.getDetails())
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                Util.dismissProDialog();
            }
        });
    }

    /**
     * On server code 200 the coupon applies as a flat amount off base, without the percentage
     * discount. For example, base 500 with a coupon of 150 gives total = 350, and the button then
     * reads "Remove". Other codes show the server's error text in a toast.
     */
    private void applyCoupon(String coupon_name, String courseId) {
        APIInterface apii = APIClient.getClient().create(APIInterface.class);
        Call<CouponData> call = apii.applyCoupan(Config.getJwtToken(), coupon_name, courseId);
        call.enqueue(new Callback<CouponData>() {
            @Override
            public void onResponse(Call<CouponData> call, Response<CouponData> response) {
                Util.dismissProDialog();
                try {
                    if (response.body() != null && response.isSuccessful()) {
                        CouponData couponData = response.body();
                        if (couponData != null && response.isSuccessful()) {
                            if (couponData.getCode() == 200) {
                                Toast.makeText(Env.currentActivity, "Coupon Applied", Toast.LENGTH_LONG).show();
                                couponApply = true;
                                couponAmount = couponData.getCoupon().getAmount();
                                couponId = couponData.getCoupon().get_id();
                                float dis = coursesBean.getCost().getBase() - couponAmount;
                                total = dis;
                                rlTax.setVisibility(View.VISIBLE);
                                txtTax.setText("Coupon Discount");
                                txtAmountTax.setText("-₹ " + couponAmount);
                                txtAmountTotal.setText("₹ " + total);
                                txtApply.setText("Remove");
                            } else {
                                Toast.makeText(Env.currentActivity, couponData.getErr(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<CouponData> call, Throwable t) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                Util.dismissProDialog();
            }
        });
    }

    private void likeCourse(StoreStudentData.CoursesBean coursesBean) {
        // The local liked flag and the icon change only after a successful response, and the
        // response body's content is not inspected. On failure the progress dialog is dismissed
        // and no message is shown.
        APIInterface apii = APIClient.getClient().create(APIInterface.class);
        Call<GenericData> call = apii.storeLike(Config.getJwtToken(), coursesBean.get_id());
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    GenericData myServicesModels = response.body();
                    if (myServicesModels != null && response.isSuccessful()) {
                        if (coursesBean.isLiked()) {
                            imvHeart.setBackground(getResources().getDrawable(R.drawable.ic_heart_unfill));
                            coursesBean.setLiked(false);
                        } else {
                            imvHeart.setBackground(getResources().getDrawable(R.drawable.ic_heart));
                            coursesBean.setLiked(true);
                        }
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }

    private void generateOrder(String courseId) {
        // Chooses the coupon or plain order endpoint from couponApply. The order the server
        // returns carries the amount that checkout charges. total only decides whether checkout
        // opens, and at zero the payable-is-zero message is shown.
        APIInterface apii = APIClient.getClient().create(APIInterface.class);
        Call<RazorPayCourseOrderData> call = null;
        if (couponApply) {
            call = apii.paymentWithCoupon(Config.getJwtToken(), couponId, courseId);
        } else {
            call = apii.doPayment(Config.getJwtToken(), courseId);
        }
        call.enqueue(new Callback<RazorPayCourseOrderData>() {
            @Override
            public void onResponse(Call<RazorPayCourseOrderData> call, Response<RazorPayCourseOrderData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    RazorPayCourseOrderData myServicesModels = response.body();
                    if (myServicesModels != null) {
                        if (coursesBean != null) {
                            if (total > 0.0) {
                                paymentWithRazorPay(myServicesModels, total);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getString(R.string.Payable_amount_is_zero), Env.currentActivity);
                            }
                        }
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<RazorPayCourseOrderData> call, Throwable t) {
                System.out.println(t.getCause());
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    private void paymentWithRazorPay(RazorPayCourseOrderData myServicesModels, float payableAmount) {
        // The order is kept in razorPayCourseOrderData before Checkout opens, because
        // onPaymentSuccess needs its purchase id. Currency, amount and order id come from the
        // server order. Email and phone are prefilled from the returned user, and the purchase id
        // goes into notes.
        try {
            final Activity activity = this;
            final Checkout co = new Checkout();
            razorPayCourseOrderData = myServicesModels;
            try {
                co.setImage(R.mipmap.ic_launcher);
                JSONObject options = new JSONObject();
                options.put("name", Env.currentActivity.getResources().getString(R.string.CoachingName));
                options.put("description", "Course Name: " + coursesBean.getName());
                options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
                options.put("currency", myServicesModels.getOrder().getCurrency());
                options.put("amount", myServicesModels.getOrder().getAmount());
                options.put("order_id", myServicesModels.getOrder().getId());
                JSONObject preFill = new JSONObject();
                preFill.put("email", myServicesModels.getUser().getEmail());
                preFill.put("contact", myServicesModels.getUser().getPhone_number());
                options.put("prefill", preFill);
                JSONObject notes = new JSONObject();
                notes.put("purchase_id", myServicesModels.getOrder().getNotes().getPurchase_id());
                options.put("notes", notes);
                JSONObject modal = new JSONObject();
                // backdropclose set to false keeps the checkout open when the area outside it is
                // tapped.
                modal.put("backdropclose", false);
                options.put("modal", modal);
                co.setFullScreenDisable(true);
                co.open(activity, options);
            } catch (Exception e) {
                Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData data) {
        // The success message appears before the server confirms the payment. Without internet
        // only a toast is shown, and the purchase stays unverified in this session.
        Util.showSuccessSnackBar(coordinatorLayout, "Payment has been successfully made.", Env.currentActivity);
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            verifyRazorPayment(data, razorpayPaymentId);
        } else {
            Util.showToast(getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public void onPaymentError(int code, String response, PaymentData data) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonError = null;
            if (jsonObject.has("error")) {
                jsonError = jsonObject.getJSONObject("error");
            }
            String description = "";
            if (jsonError != null && jsonError.has("description")) {
                description = jsonError.getString("description");
            }
            Util.showErrorSnackBar(coordinatorLayout, description, Env.currentActivity);
            couponApply = false;
            Util.showProDialog(Env.currentActivity);
            syncDataFromServer();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void verifyRazorPayment(PaymentData data, String razorpayPaymentId) {
        APIInterface apii = APIClient.getClient().create(APIInterface.class);
        // Sends the stored purchase id together with Checkout's order id, payment id and
        // signature. On code 200 the course is marked purchased and setDataOnUi changes the button
        // to "continue".
        RazorPayVerifyOrderRequest verifyOrderRequest = new RazorPayVerifyOrderRequest();
        // The purchase id sent for verification is the one the server created the order with.
        verifyOrderRequest.setPurchase_id(razorPayCourseOrderData.getOrder().getNotes().getPurchase_id());
        verifyOrderRequest.setRazorpay_order_id(data.getOrderId());
        verifyOrderRequest.setRazorpay_payment_id(data.getPaymentId());
        verifyOrderRequest.setRazorpay_signature(data.getSignature());
        Call<GenericData> call = apii.verifyOrder(Config.getJwtToken(), verifyOrderRequest);
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    GenericData myServicesModels = response.body();
                    if (myServicesModels != null) {
                        if (myServicesModels.getCode() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, "Success", Env.currentActivity);
                            coursesBean.setPurchased(true);
                            setDataOnUi(coursesBean);
                        }
                    }
                } else {
                    try {
                        // The error body's "error" field is preferred, with "message" as the
                        // fallback. If neither is present, the snack bar shows an empty string.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String errorBody = null;
                        if (jsonObject.has("error")) {
                            errorBody = jsonObject.getString("error");
                        }
                        String description = "";
                        if (TextUtils.isEmpty(errorBody)) {
                            if (jsonObject.has("message")) {
                                description = jsonObject.getString("message");
                            }
                        } else {
                            description = errorBody;
                        }
                        Util.showErrorSnackBar(coordinatorLayout, description, Env.currentActivity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                System.out.println(t.getCause());
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                // A network failure schedules the same verification again after 2000 ms. Each
                // failed attempt schedules another, so retries continue until a request reaches
                // the server or a retry finds no internet.
                if (data != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Util.hasInternet(Env.currentActivity)) {
                                Util.showProDialog(Env.currentActivity);
                                verifyRazorPayment(data, razorpayPaymentId);
                            } else {
                                Util.showToast(getResources().getString(R.string.no_internet));
                            }
                        }
                    }, 2000);
                }
            }
        });
    }

    private void syncDataFromServer() {
        // Reloads the store list through StoreViewModel and redraws the screen with the first
        // course whose id matches this one, ignoring case. Without internet only a toast is shown.
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                storeViewModel = ViewModelProviders.of(this).get(StoreViewModel.class);
                storeViewModel.init();
                storeViewModel.getStoreListData().observe(this, storeData -> {
                    Util.dismissProDialog();
                    if (storeData != null) {
                        if (storeData.getCourses() != null && storeData.getCourses().size() > 0) {
                            for (StoreStudentData.CoursesBean courseBean : storeData.getCourses()) {
                                if (coursesBean.get_id().equalsIgnoreCase(courseBean.get_id())) {
                                    setDataOnUi(courseBean);
                                    break;
                                }
                            }
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                });
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    //---------------------------------------- video player..
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the values that onCreate restores. They are captured in onPause, which runs before
        // this callback.
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);
        super.onSaveInstanceState(outState);
    }

    private void releasePlayer() {
        // The null check makes repeated calls from onPause, onStop and onDestroy harmless, and it
        // leaves simpleExoPlayer null so initPlayer creates a new instance.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is read before release, and Math.max clamps a negative content position to
        // 0. The fullscreen dialog is dismissed, but mExoPlayerFullscreen keeps its value so
        // onResume can reopen fullscreen.
        if (playerView != null && simpleExoPlayer != null) {
            mResumeWindow = simpleExoPlayer.getCurrentWindowIndex();
            mResumePosition = Math.max(0, simpleExoPlayer.getContentPosition());
            releasePlayer();
        }
        if (mFullScreenDialog != null)
            mFullScreenDialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
    }

    private void initFullscreenDialog() {
        try {
            // The dialog's back handler first moves the player back into the main frame when
            // fullscreen is active, then lets the dialog close as usual.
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

    private void openFullscreenDialog() {
        try {
            // Locks landscape, moves the player view into the dialog and secures the dialog
            // window. The view is removed from its old parent first, because Android refuses to
            // add a view that already has a parent.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(Env.currentActivity, R.drawable.ic_fullscreen_exit));
            mExoPlayerFullscreen = true;
            mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            mFullScreenDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeFullscreenDialog() {
        try {
            // The reverse of openFullscreenDialog: locks portrait and puts the player view back
            // into main_media_frame.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_media_frame);
            frameLayout.addView(playerView);
            mExoPlayerFullscreen = false;
            mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            mFullScreenDialog.dismiss();
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(Env.currentActivity, R.drawable.ic_fullscreen));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFullscreenButton() {
        // The fullscreen button, settings icon and speed control are looked up inside the
        // PlayerView controller layout, so playerView must already be bound. Every extraction
        // result calls this again and re-registers the listeners.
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

    private void showOptionsPopUpWindow() {
        // Lists every entry of formatURL as a row followed by a divider. Tapping a row stores its
        // pos in videoURLPosition and switches the video URL, while the audio track is kept.
        try {
            androidx.appcompat.app.AlertDialog.Builder helpBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            helpBuilder.setTitle("");
            LayoutInflater inflater = getLayoutInflater();
            View helpView = inflater.inflate(R.layout.video_format_option_menu, null);
            helpBuilder.setView(helpView);
            final androidx.appcompat.app.AlertDialog helpDialog = helpBuilder.create();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(helpDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(layoutParams);
            helpDialog.show();
            MaterialButton btnCancel = (MaterialButton) helpView.findViewById(R.id.btnCancel);
            LinearLayout llMain = (LinearLayout) helpView.findViewById(R.id.llMain);
            for (FormatData formatData : formatURL) {
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(this);
                textView.setText(formatData.getFormat());
                textView.setTag(formatData);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._6ssp));
                // The current format is highlighted by comparing positions. pos is kept equal to
                // the list index, also after the progressive list is reversed.
                if (videoURLPosition == formatData.getPos()) {
                    textView.setTextColor(Env.currentActivity.getResources().getColor(R.color.colorPrimary));
                } else {
                    textView.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_grey800));
                }
                layoutParams1.setMargins(0, 10, 0, 0);
                textView.setLayoutParams(layoutParams1);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpDialog.dismiss();
                        FormatData str = (FormatData) v.getTag();
                        videoURLPosition = str.getPos();
                        changeVideoQuality(str.getUrl());
                    }
                });
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen._1sdp));
                View view = new View(this);
                layoutParams2.setMargins(0, 10, 0, 0);
                view.setBackgroundColor(getResources().getColor(R.color.material_grey300));
                view.setLayoutParams(layoutParams2);
                llMain.addView(textView);
                llMain.addView(view);
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    helpDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeVideoQuality(String url) {
        // The position is captured only while a player exists. initPlayer then reuses the same
        // player and seeks back. videoURL is updated so that onResume rebuilds with the chosen
        // quality.
        try {
            if (playerView != null && simpleExoPlayer != null) {
                mResumeWindow = simpleExoPlayer.getCurrentWindowIndex();
                mResumePosition = Math.max(0, simpleExoPlayer.getContentPosition());
            }
            videoURL = url;
            initPlayer(url, audioURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeSpeedQuality(float speed) {
        try {
            // For example, speed 1.25 shows "1.25X". If the player has been released, the
            // setPlaybackParameters call fails and the catch only prints.
            txtSpeed.setText(speed + "X");
            PlaybackParameters playBackParameter = new PlaybackParameters(speed);
            simpleExoPlayer.setPlaybackParameters(playBackParameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopupChangeSpeed() {
        try {
            androidx.appcompat.app.AlertDialog.Builder helpBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            helpBuilder.setTitle("");
            LayoutInflater inflater = getLayoutInflater();
            View helpView = inflater.inflate(R.layout.pop_up_change_speed, null);
            helpBuilder.setView(helpView);
            final androidx.appcompat.app.AlertDialog helpDialog = helpBuilder.create();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(helpDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(layoutParams);
            helpDialog.show();
            MaterialButton btnCancel = (MaterialButton) helpView.findViewById(R.id.btnCancel);
            TextView txtFirst = (TextView) helpView.findViewById(R.id.txtFirst);
            TextView txtSecound = (TextView) helpView.findViewById(R.id.txtSecound);
            TextView txtThird = (TextView) helpView.findViewById(R.id.txtThird);
            TextView txtFourth = (TextView) helpView.findViewById(R.id.txtFourth);
            TextView txtFifth = (TextView) helpView.findViewById(R.id.txtFifth);
            TextView txtSixth = (TextView) helpView.findViewById(R.id.txtSixth);

            // Highlights the option matching videoSpeedPosition. Each option's click then applies
            // its speed and records its index.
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

            txtFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    changeSpeedQuality(0.75f);
                    videoSpeedPosition = 0;
                }
            });
            txtSecound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    changeSpeedQuality(1.0f);
                    videoSpeedPosition = 1;
                }
            });
            txtThird.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    changeSpeedQuality(1.25f);
                    videoSpeedPosition = 2;
                }
            });
            txtFourth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    changeSpeedQuality(1.5f);
                    videoSpeedPosition = 3;
                }
            });
            txtFifth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    changeSpeedQuality(1.75f);
                    videoSpeedPosition = 4;
                }
            });
            txtSixth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    changeSpeedQuality(2.0f);
                    videoSpeedPosition = 5;
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    helpDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPlayer(String videoURL, String audioUrl) {
        // Creates the player only once, and later calls reuse it. Each call seeks to the saved
        // position, prepares a source chosen from the URL and replaces the event listener.
        try {
            if (null == simpleExoPlayer) {
                // The buffers are a 15000 ms minimum, a 50000 ms maximum, 2500 ms before playback
                // starts and 5000 ms after a rebuffer.
                AdaptiveTrackSelection.Factory trackSelection = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
                DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(15000, 50000, 2500, 5000).createDefaultLoadControl();
                simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(trackSelection), loadControl);
                playerView.setShutterBackgroundColor(Color.TRANSPARENT);
                playerView.setPlayer(simpleExoPlayer);
                playerView.setPlaybackPreparer(this);
                simpleExoPlayer.setPlayWhenReady(true);
                playerView.requestFocus();
            }
            // mResumeWindow starts at 0, so the player seeks on every call unless a saved or
            // captured value equals C.INDEX_UNSET. A fresh start seeks to window 0 at position 0.
            boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                simpleExoPlayer.seekTo(mResumeWindow, mResumePosition);
            }
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Source type is chosen from the URL. A googlevideo DASH manifest prefix without an
            // .m3u8 ending plays as DASH, an .m3u8 ending plays as HLS, and anything else plays as
            // a progressive file.
            if (videoURL.startsWith("https://manifest.googlevideo.com/api/manifest/dash/expire/") && !videoURL.endsWith(".m3u8")) {
                DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeter);
                MediaSource dashSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoURL));
                simpleExoPlayer.prepare(dashSource, false, false);
            } else if (videoURL.endsWith(".m3u8")) {
                mediaDataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeter);
                HlsMediaSource mediaita = new HlsMediaSource.Factory(new DefaultHttpDataSourceFactory("My Agent")).setAllowChunklessPreparation(true)
                        .createMediaSource(Uri.parse(videoURL));
                simpleExoPlayer.prepare(mediaita, false, false);
                hlsMediaSource = mediaita;
            } else {
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeter);
                mediaDataSourceFactory = dataSourceFactory;
                if (!TextUtils.isEmpty(audioUrl)) {
                    MediaSource audioSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(audioUrl));
                    MediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(videoURL));
                    // The video is wrapped in a LoopingMediaSource and merged with the separate
                    // audio source, so the two play in parallel as one stream.
                    simpleExoPlayer.prepare(new MergingMediaSource(new LoopingMediaSource(mediaSource), audioSource), false, false);
                } else {
                    MediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(videoURL));
                    simpleExoPlayer.prepare(mediaSource, false, false);
                }
            }
            // The spinner shows while preparing and hides on STATE_READY or on an error.
            progressBar.setVisibility(View.VISIBLE);
            if (playerListener != null) simpleExoPlayer.removeListener(playerListener);
            simpleExoPlayer.addListener(playerListener = new Player.EventListener() {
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
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            progressBar.setVisibility(View.VISIBLE);
                            break;
                        case Player.STATE_READY:
                            progressBar.setVisibility(View.GONE);
                            break;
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
                    // A behind-live-window error re-prepares the known HLS source with position
                    // and state reset. Otherwise it rebuilds on the current format when no
                    // manifests are known, or on the first format when one is known.
                    if (Util.isBehindLiveWindow(error)) {
                        if (hlsMediaSource != null) {
                            preparePlayer(hlsMediaSource);
                        } else if (TextUtils.isEmpty(hlsVideo) && TextUtils.isEmpty(dashVideo)) {
                            initPlayer(formatURL.get(videoURLPosition).getUrl(), audioUrl);
                        } else {
                            initPlayer(formatURL.get(0).getUrl(), audioUrl);
                        }
                    } else {
                        // Each player error that is not "behind live window" moves along a ladder
                        // keyed on playerErrorCount. Errors 1 to 3 rebuild the player on the
                        // current format. On errors 4 and 5, if a DASH manifest is known, playback
                        // switches to it. Errors 6 to 9 step to the next format in formatURL.
                        // Error 10 matches no range and takes the final else, retrying the current
                        // format. From error 11 the count resets to 0 and the intro video is
                        // extracted again.
                        playerErrorCount = playerErrorCount + 1;
                        if (playerErrorCount > 3 && playerErrorCount < 6 && !TextUtils.isEmpty(dashVideo)) {
                            initPlayer(dashVideo, audioUrl);
                        } else if (playerErrorCount > 5 && playerErrorCount < 10) {
                            int newPos = 0;
                            // When no next format exists, videoURLPosition stays where it is. For
                            // example, with 3 formats at position 2 the same format is retried.
                            if (formatURL.size() > (videoURLPosition + 1)) {
                                newPos = videoURLPosition + 1;
                                videoURLPosition = newPos;
                            }
                            changeVideoQuality(formatURL.get(videoURLPosition).getUrl());
                        } else if (playerErrorCount > 10) {
                            playerErrorCount = 0;
                            // The intro video is extracted again through YoutubeJExtractor. A link
                            // that does not reduce to an 11-character id is passed through
                            // Util.getYouTubeId once more.
                            if (coursesBean.getIntro_video() != null && coursesBean.getIntro_video().isEnabled()) {
                                Util.showProDialog(Env.currentActivity);
                                String url = coursesBean.getIntro_video().getLink();
                                url = Util.getYouTubeId(url);
                                if (url.length() == 11) {
                                    getYoutubeDownloadUrl(url);
                                } else {
                                    url = Util.getYouTubeId(url);
                                    getYoutubeDownloadUrl(url);
                                }
                            }
                        } else {
                            initPlayer(formatURL.get(videoURLPosition).getUrl(), audioUrl);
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

    private void extractFromYoutubeExtractor(final String videoId) {
        // Runs the local YouTube extractor. Adaptive streams are preferred and progressive streams
        // come second. An extraction error, an empty result or an exception falls back to
        // getYoutubeDownloadUrl, with an 11-character value passed through as a video id.
        try {
            YoutubeStreamExtractor ex = new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
                @Override
                public void onExtractionGoesWrong(final ExtractorException e) {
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
                public void onExtractionDone(List<YTMedia> adaptiveStream, List<YTMedia> progressiveStream, List<YTSubtitles> subtitles, final YoutubeMeta meta) {
                    Util.dismissProDialog();
                    formatURL.clear();
                    if (adaptiveStream != null && adaptiveStream.size() > 0) {
                        extractCount = 0;
                        int count = 0;
                        for (YTMedia yt : adaptiveStream) {
                            if (yt != null) {
                                // Only mp4 streams with a URL and a quality label are kept, and
                                // pos is the number accepted so far. For example, if streams 0 and
                                // 2 pass, they get pos 0 and 1, matching their list indexes.
                                if (!TextUtils.isEmpty(yt.getMimeType()) && !TextUtils.isEmpty(yt.getUrl()) &&
                                        !TextUtils.isEmpty(yt.getQualityLabel()) && yt.getMimeType().contains("mp4")) {
                                    FormatData formatData = new FormatData();
                                    formatData.setUrl(yt.getUrl());
                                    formatData.setFormat(yt.getQualityLabel());
                                    formatData.setPos(count);
                                    formatURL.add(formatData);
                                    count++;
                                }
                                // The audio itags are checked on every stream, including streams
                                // the mp4 filter rejected.
                                switch (yt.getItag()) {
                                    case 249:
                                    case 250:
                                        audioURL = yt.getUrl();
                                        break;
                                    case 251:
                                        audioURL = yt.getUrl();
                                        break;
                                }
                            }
                        }
                        // The fullscreen dialog and controller buttons are set up before
                        // initPlayer, because the button lookup reads views inside the player's
                        // controller.
                        initFullscreenDialog();
                        initFullscreenButton();
                        if (formatURL.size() > 0) {
                            int newPos = 0;
                            // The last label containing "360" is chosen. With none, index 0 is
                            // used. For example, [144p, 360p, 720p] selects index 1.
                            for (int i = 0; i < formatURL.size(); i++) {
                                FormatData str = formatURL.get(i);
                                if (str.getFormat().toLowerCase().contains("360")) {
                                    newPos = i;
                                }
                            }
                            videoURLPosition = newPos;
                            videoURL = formatURL.get(newPos).getUrl();
                            initPlayer(formatURL.get(newPos).getUrl(), audioURL);
                        } else {
                            Util.showProDialog(Env.currentActivity);
                            if (videoId.length() == 11) {
                                getYoutubeDownloadUrl(videoId);
                            } else {
                                getYoutubeDownloadUrl(Util.getYouTubeId(videoId));
                            }
                        }
                    } else {
                        if (progressiveStream != null && progressiveStream.size() > 0) {
                            extractCount = 0;
                            int count = 0;
                            for (YTMedia yt : progressiveStream) {
                                if (yt != null) {
                                    if (!TextUtils.isEmpty(yt.getMimeType()) && !TextUtils.isEmpty(yt.getUrl()) &&
                                            !TextUtils.isEmpty(yt.getQualityLabel()) && yt.getMimeType().contains("mp4")) {
                                        FormatData formatData = new FormatData();
                                        formatData.setUrl(yt.getUrl());
                                        formatData.setFormat(yt.getQualityLabel());
                                        formatData.setPos(count);
                                        formatURL.add(formatData);
                                        count++;
                                    }
                                }
                            }
                            initFullscreenDialog();
                            initFullscreenButton();
                            // The progressive list is reversed before choosing, and positions
                            // stored in FormatData.pos are renumbered to match list indexes. The
                            // "360" search and the fallback to index 0 both work on the reversed
                            // order.
                            Collections.reverse(formatURL);
                            if (formatURL.size() > 0) {
                                int newPos = 0;
                                for (int i = 0; i < formatURL.size(); i++) {
                                    FormatData str = formatURL.get(i);
                                    str.setPos(i);
                                    if (str.getFormat().toLowerCase().contains("360")) {
                                        newPos = i;
                                    }
                                }
                                videoURLPosition = newPos;
                                videoURL = formatURL.get(newPos).getUrl();
                                initPlayer(formatURL.get(newPos).getUrl(), audioURL);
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
                }
            }).useDefaultLogin();
            // The listener and default login are configured before Extract is called, and both
            // outcomes arrive through the listener above.
            ex.Extract(videoId);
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

    private void getYoutubeDownloadUrl(String youtubeLink) {
        // Runs YoutubeJExtractor on an AsyncTask. If even starting the task fails, the progress
        // dialog is dismissed and playback is not attempted.
        try {
            AsyncTaskVideo asyncTaskVideo = new AsyncTaskVideo();
            asyncTaskVideo.execute(youtubeLink);
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * doInBackground runs the extractor off the UI thread and returns the streams collected.
     * onPostExecute then builds formatURL on the UI thread or falls back to the first server.
     */
    private class AsyncTaskVideo extends AsyncTask<String, String, List<AdaptiveVideoStream>> {
        List<AdaptiveVideoStream> videoStreamsList = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AdaptiveVideoStream> doInBackground(String... str) {
            YoutubeJExtractor extractor = new YoutubeJExtractor();
            videoStreamsList = new ArrayList<>();
            try {
                if (!TextUtils.isEmpty(str[0])) {
                    extractor.extract(str[0], new JExtractorCallback() {

                        List<AdaptiveVideoStream> videoList = null;
                        List<MuxedStream> videoListMux = null;

                        @Override
                        public void onSuccess(YoutubeVideoData videoData) {
                            Util.dismissProDialog();
                            if (videoData != null) {
                                videoList = videoData.getStreamingData().getAdaptiveVideoStreams();
                                videoListMux = videoData.getStreamingData().getMuxedStreams();
                                // For live content the adaptive list is cleared, which sends
                                // playback to the muxed streams below.
                                if (videoData.getVideoDetails().isLiveContent()) {
                                    videoList.clear();
                                }
                                if (videoList == null || videoList.size() < 1) {
                                    for (MuxedStream muxed : videoListMux) {
                                        // Muxed streams are converted to AdaptiveVideoStream, with
                                        // empty strings and zeros for the fields a muxed stream
                                        // lacks, so getUrlsFromFormats handles both kinds alike.
                                        AdaptiveVideoStream adaptiveVideoStream = new AdaptiveVideoStream(muxed.getMimeType(), "", muxed.getBitrate(),
                                                muxed.getItag(), muxed.getUrl(), muxed.getAverageBitrate(), 0, 0, "",
                                                muxed.getQualityLabel(), muxed.getProjectionType());
                                        videoList.add(adaptiveVideoStream);
                                    }
                                }
                                List<AdaptiveAudioStream> audioStreamList = videoData.getStreamingData().getAdaptiveAudioStreams();
                                dashVideo = videoData.getStreamingData().getDashManifestUrl();
                                hlsVideo = videoData.getStreamingData().getHlsManifestUrl();
                                if (audioStreamList.size() > 0) {
                                    for (AdaptiveAudioStream aS : audioStreamList) {
                                        switch (aS.getiTag()) {
                                            case 249:
                                            case 250:
                                                audioURL = aS.getUrl();
                                                break;
                                            case 251:
                                                audioURL = aS.getUrl();
                                                break;
                                        }
                                    }
                                }
                            }
                            videoStreamsList.clear();
                            videoStreamsList.addAll(videoList);
                        }

                        @Override
                        public void onNetworkException(YoutubeRequestException e) {
                            e.printStackTrace();
                            Util.dismissProDialog();
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            Util.dismissProDialog();
                            // The full link is passed on, and fetchVideoFormatServer reduces it to
                            // an id when it is not 11 characters long.
                            fetchVideoFormatServer(coursesBean.getIntro_video().getLink());
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list as it stands when extract returns. If the extractor reported an error, it
            // stays empty.
            return videoStreamsList;
        }

        @Override
        protected void onPostExecute(List<AdaptiveVideoStream> data) {
            Util.dismissProDialog();
            super.onPostExecute(data);
            // With streams, the quality list is built. With none and no manifests, the first
            // server is tried. With a manifest, a single "Auto" entry plays it, and HLS is
            // preferred over DASH.
            if (data.size() > 0) {
                getUrlsFromFormats(data);
            } else {
                if (TextUtils.isEmpty(hlsVideo) && TextUtils.isEmpty(dashVideo)) {
                    fetchVideoFormatServer(coursesBean.getIntro_video().getLink());
                } else {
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
                }
            }
        }
    }

    private void getUrlsFromFormats(List<AdaptiveVideoStream> data) {
        // When no DASH manifest is known, every mp4 stream with a URL and label is listed.
        // Otherwise only labels containing 144, 240, 360, 720 or 1080 are kept.
        formatURL.clear();
        try {
            if (data.size() > 0) {
                int count = 0;
                for (AdaptiveVideoStream yt : data) {
                    if (yt != null) {
                        if (!TextUtils.isEmpty(yt.getUrl()) && !TextUtils.isEmpty(yt.getQualityLabel()) && yt.getExtension().contains("mp4")) {
                            if (TextUtils.isEmpty(dashVideo)) {
                                FormatData formatData = new FormatData();
                                formatData.setUrl(yt.getUrl());
                                formatData.setFormat(yt.getQualityLabel());
                                formatData.setPos(count);
                                formatURL.add(formatData);
                                count++;
                            } else {
                                if (yt.getQualityLabel().contains("144") || yt.getQualityLabel().contains("240") ||
                                        yt.getQualityLabel().contains("360") || yt.getQualityLabel().contains("720") ||
                                        yt.getQualityLabel().contains("1080")) {
                                    FormatData formatData = new FormatData();
                                    formatData.setUrl(yt.getUrl());
                                    formatData.setFormat(yt.getQualityLabel());
                                    formatData.setPos(count);
                                    formatURL.add(formatData);
                                    count++;
                                }

                            }
                        }
                    }
                }
                initFullscreenDialog();
                initFullscreenButton();
                if (formatURL.size() > 0) {
                    // The default is the last entry rather than the first, and a "360" label
                    // overrides it. For example, [720p, 1080p] plays 1080p.
                    int newPos = formatURL.size() - 1;
                    for (int i = 0; i < formatURL.size(); i++) {
                        FormatData str = formatURL.get(i);
                        if (str.getFormat().toLowerCase().contains("360")) {
                            newPos = i;
                        }
                    }
                    videoURLPosition = newPos;
                    videoURL = formatURL.get(newPos).getUrl();
                    initPlayer(formatURL.get(newPos).getUrl(), audioURL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /////=================================================server file extractor call=========================================/////
    private void fetchVideoFormatServer(String youtubeId) {
        // Without internet nothing happens and no message is shown. With internet, an 11-character
        // value is sent as the id, and otherwise the id is extracted from the link first.
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                if (youtubeId.length() == 11) {
                    getVideoFormatServer(youtubeId);
                } else {
                    youtubeId = Util.getYouTubeId(youtubeId);
                    getVideoFormatServer(youtubeId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getVideoFormatServer(String videoId) {
        APIInterface apii = APIClient.getClient().create(APIInterface.class);
        // On code 200, the formats are parsed and the last "360" entry is picked, falling back to
        // the last entry. No formats gives a "not found" message. A non-success response shows the
        // error body's "error" field.
        Call<VideoPlayData> call = apii.getVideoFormat(videoId);
        call.enqueue(new Callback<VideoPlayData>() {
            @Override
            public void onResponse(Call<VideoPlayData> call, Response<VideoPlayData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    VideoPlayData videoPlayData = response.body();
                    if (videoPlayData != null && videoPlayData.getCode() == 200) {
                        if (videoPlayData.getFormats().size() > 0) {
                            parseVideoURLServer(videoPlayData.getFormats());
                            if (formatURL.size() > 0) {
                                int newPos = formatURL.size() - 1;
                                for (int i = 0; i < formatURL.size(); i++) {
                                    FormatData str = formatURL.get(i);
                                    if (str.getFormat().toLowerCase().contains("360")) {
                                        newPos = i;
                                    }
                                }
                                videoURLPosition = newPos;
                                videoURL = formatURL.get(newPos).getUrl();
                                initFullscreenDialog();
                                initFullscreenButton();
                                initPlayer(formatURL.get(newPos).getUrl(), audioURL);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Video formats not found", Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "Video formats not found", Env.currentActivity);
                        }
                    }
                } else {
                    Util.dismissProDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Util.showErrorSnackBar(coordinatorLayout, jsonObject.getString("error"), Env.currentActivity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoPlayData> call, Throwable t) {
                System.out.println(t.getCause());
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
            }
        });
    }

    private void parseVideoURLServer(List<VideoPlayData.FormatsBean> formats) {
        // Live formats must be in a "ts" container with a URL and a quality label. Other formats
        // must have the webm extension and a format note. Only the first URL per format note is
        // kept, so two "720p" entries list once. Audio is looked up only on non-live formats.
        try {
            formatURL.clear();
            audioURL = "";
            int count = 0;
            for (VideoPlayData.FormatsBean data : formats) {
                if(data.isLive()){
                    if (!TextUtils.isEmpty(data.getContainer()) && "ts".equals(data.getContainer())) {
                        if (!TextUtils.isEmpty(data.getItag()) || data.getItag().equals("91") || data.getItag().equals("92") || data.getItag().equals("93") || data.getItag().equals("94") || data.getItag().equals("95") || data.getItag().equals("160") || data.getItag().equals("133") || data.getItag().equals("134") || data.getItag().equals("135") || data.getItag().equals("136") || data.getItag().equals("22")) {
                            FormatData formatData = new FormatData();
                            if (!TextUtils.isEmpty(data.getQualityLabel()) && !TextUtils.isEmpty(data.getUrl())) {
                                formatData.setUrl(data.getUrl());
                                formatData.setFormat(data.getQualityLabel());
                                formatData.setPos(count);
                                formatURL.add(formatData);
                                count++;
                            }
                        }
                    }
                }else {
                    if (!TextUtils.isEmpty(data.getExt()) && "webm".equals(data.getExt())) {
                        if (!TextUtils.isEmpty(data.getFormat_id()) || data.getFormat_id().equals("242") || data.getFormat_id().equals("243") || data.getFormat_id().equals("244") || data.getFormat_id().equals("245") ||
                                data.getFormat_id().equals("246") || data.getFormat_id().equals("247") || data.getFormat_id().equals("248") || data.getFormat_id().equals("271") || data.getFormat_id().equals("313")) {
                            FormatData formatData = new FormatData();
                            boolean isAdded = false;
                            for (FormatData yt : formatURL) {
                                if (!TextUtils.isEmpty(data.getFormat_note())) {
                                    if (yt.getFormat().equalsIgnoreCase(data.getFormat_note())) {
                                        isAdded = true;
                                    }
                                }
                            }
                            if (!isAdded) {
                                if (!TextUtils.isEmpty(data.getFormat_note())) {
                                    formatData.setUrl(data.getUrl());
                                    formatData.setFormat(data.getFormat_note());
                                    formatData.setPos(count);
                                    formatURL.add(formatData);
                                    count++;
                                }
                            }
                        }
                    }
                    switch (data.getFormat_id()) {
                        case "249":
                        case "250":
                            audioURL = data.getUrl();
                            break;
                        case "251":
                            audioURL = data.getUrl();
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void preparePlayer(MediaSource newSourced) {
        try {
            // Both reset flags are true, so playback restarts at the source's default position
            // with fresh state.
            simpleExoPlayer.prepare(newSourced, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void preparePlayback() {
        // Called by PlayerView's retry control, and it has no effect once the player has been
        // released.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.retry();
        }
    }

    /////=================================================server file second extractor call=========================================/////
    private void fetchVideoFormatServer2(String youtubeId) {
        // Same id handling as fetchVideoFormatServer, but it calls the second server endpoint.
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                if (youtubeId.length() == 11) {
                    getVideoFormatServerTwo(youtubeId);
                } else {
                    youtubeId = Util.getYouTubeId(youtubeId);
                    getVideoFormatServerTwo(youtubeId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getVideoFormatServerTwo(String videoId) {
        APIInterface apii = APIClient.getClient().create(APIInterface.class);
        // Unlike the first server, every outcome other than a usable format list shows no error
        // and falls back to the local extractor through callVideoExtractor.
        Call<VideoPlayData> call = apii.getVideoFormat2(videoId);
        call.enqueue(new Callback<VideoPlayData>() {
            @Override
            public void onResponse(Call<VideoPlayData> call, Response<VideoPlayData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    VideoPlayData videoPlayData = response.body();
                    if (videoPlayData != null && videoPlayData.getCode() == 200) {
                        if (videoPlayData.getFormats().size() > 0) {
                            parseVideoURLServer2(videoPlayData.getFormats());
                            if (formatURL.size() > 0) {
                                int newPos = formatURL.size() - 1;
                                for (int i = 0; i < formatURL.size(); i++) {
                                    FormatData str = formatURL.get(i);
                                    if (str.getFormat().toLowerCase().contains("360")) {
                                        newPos = i;
                                    }
                                }
                                videoURLPosition = newPos;
                                videoURL = formatURL.get(newPos).getUrl();
                                initFullscreenDialog();
                                initFullscreenButton();
                                initPlayer(formatURL.get(newPos).getUrl(), audioURL);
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
                } else {
                    Util.dismissProDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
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
                System.out.println(t.getCause());
                Util.dismissProDialog();
                callVideoExtractor();
            }
        });
    }

    private void callVideoExtractor() {
        // Restarts extraction from the course's intro link. A missing course or an empty link
        // stops the chain here.
        try {
            if (coursesBean != null) {
                if (!TextUtils.isEmpty(coursesBean.getIntro_video().getLink())) {
                    String videoId = Util.getYouTubeId(coursesBean.getIntro_video().getLink());
                    extractFromYoutubeExtractor(videoId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseVideoURLServer2(List<VideoPlayData.FormatsBean> formats) {
        // Keeps webm-container formats that have a quality label, one per label, and checks audio
        // itags on every format. pos counts the accepted entries, so it matches each entry's
        // index.
        try {
            formatURL.clear();
            audioURL = "";
            int count = 0;
            for (VideoPlayData.FormatsBean data : formats) {
                if (!TextUtils.isEmpty(data.getContainer()) && "webm".equals(data.getContainer())) {
                    if (!TextUtils.isEmpty(data.getItag()) || data.getItag().equals("242") || data.getItag().equals("243") || data.getItag().equals("244") || data.getItag().equals("245") ||
                            data.getItag().equals("246") || data.getItag().equals("247") || data.getItag().equals("248") || data.getItag().equals("271") || data.getItag().equals("278") || data.getItag().equals("313")) {
                        FormatData formatData = new FormatData();
                        boolean isAdded = false;
                        for (FormatData yt : formatURL) {
                            if (!TextUtils.isEmpty(data.getQualityLabel())) {
                                if (yt.getFormat().equalsIgnoreCase(data.getQualityLabel())) {
                                    isAdded = true;
                                }
                            }
                        }
                        if (!isAdded) {
                            if (!TextUtils.isEmpty(data.getQualityLabel())) {
                                formatData.setUrl(data.getUrl());
                                formatData.setFormat(data.getQualityLabel());
                                formatData.setPos(count);
                                formatURL.add(formatData);
                                count++;
                            }
                        }
                    }
                }
                switch (data.getItag()) {
                    case "249":
                    case "250":
                        audioURL = data.getUrl();
                        break;
                    case "251":
                        audioURL = data.getUrl();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
