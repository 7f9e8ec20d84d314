/*
 * Plays a class video with ExoPlayer while running a student question chat over a socket.io
 * connection and REST calls. The class arrives as a scheduled or a streamed bean, and only the
 * scheduled one shows the chat input and recording bars. The video id is turned into playable URLs
 * through a fallback chain: an optional server lookup, an in-app stream extractor, a second
 * extractor in an AsyncTask, and finally handing the class to another activity. Whichever path
 * succeeds fills formatURL, which the quality menu, the error recovery and onResume all read.
 * Playback position is kept in fields, the saved-instance bundle and Config.
 */
package com.melderio.example.student.view.activity.liveclass;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.FormatData;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.VideoPlayData;
import com.melderio.example.student.adapter.liveclass.QuestionMessageAdapter;
import com.melderio.example.student.dao.WatchLiveClassData;
import com.melderio.example.teacher.dao.LiveClassAttachData;
import com.melderio.example.teacher.dao.QuestionMessageData;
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
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is the PlaybackPreparer for its PlayerView. It is also the View click listener for
 * its own buttons and for items in the message adapter, which receives it through onClickListener.
 */
public class WatchLiveClassDetailActivity extends BaseActivity implements PlaybackPreparer
{
    /**
     * Request code for the four-permission request in requestPermission;
     * onRequestPermissionsResult acts only on this code.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * outputFileUri and imageFile are set together when the camera starts. onActivityResult reads
     * the URI to decode the photo and the file to compress and upload, so both must keep their
     * values until the capture returns.
     */
    private Uri outputFileUri;
    private File imageFile;
    private RecordView recordView;
    private RecordButton recordButton;
    private RelativeLayout rlAudio, rlMessage;
    private ImageView imvCamera, imvSend;

    private TextView txtLiveIn;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FrameLayout main_media_frame;
    private RelativeLayout rlEndClass;
    private ProgressBar progressBar;
    private DisplayImageOptions options;
    private LinearLayout llSpeed;
    private TextView txtSpeed;
    private ImageView ivPreview;
    private ImageView imvSettings,mFullScreenIcon;
    private FrameLayout mFullScreenButton;
    private Dialog mFullScreenDialog;
    private TextView txtClassName, txtTeacherName, txtDuration;
    private ImageButton imbBack;
    private PlayerView playerView;
    private BottomAppBar bottom_app_bar_batches;
    private View.OnClickListener onClickListener;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recycler_view;
    private QuestionMessageAdapter questionMessageAdapter;
    private TextView txtNoLiveClass;
    /**
     * The same list instance is handed to QuestionMessageAdapter, so writers here mutate it in
     * place and then call notifyDataSetChanged rather than replacing it.
     */
    private List<QuestionMessageData.MessagesBean> messageList = new ArrayList<>();
    /**
     * Filled by getAttachments. The attachment button ignores clicks while it is empty, and
     * otherwise passes it as a Serializable to the attachment list screen.
     */
    private List<LiveClassAttachData.MaterialBean> attachmentList = new ArrayList<>();
    private EditText edtMessage;
    private WatchLiveClassData.ScheduledBean scheduledBean;
    private WatchLiveClassData.StreamedBean streamBean;
    private LinearLayout llQuestion;
    private LinearLayout llSend;
    private LinearLayout llAttach;
    private TextView txtMaterialCount;
    private LinearLayout llMessage;

    private Socket mSocket;
    private LinearLayout llMain;
    /**
     * JWT read from Config in init. It is used as the socket query token and for loading messages,
     * while uploads and attachments read Config again.
     */
    private String jwtPass = "";
    /**
     * Dim-screen wake lock taken in onCreate with a timeout; onDestroy releases it only if it is
     * still held.
     */
    protected PowerManager.WakeLock mWakeLock;
    private MediaRecorder myAudioRecorder = null;
    private String outputAudio;
    private File root = null;
    /**
     * Texts typed while the socket was down, kept in order. They are already shown in the chat,
     * and sendHoldMessage emits and clears them on the next connect.
     */
    private List<String> messageHold = new ArrayList<>();
    /**
     * Playable formats for the current video, each with a label, URL and pos. Whichever extraction
     * path succeeds fills it, and the quality menu, player error handling and onResume read it.
     */
    private List<FormatData> formatURL = new ArrayList<>();
    /**
     * Separate audio track URL, taken from streams with one of the listed itags. When it is
     * non-empty, initPlayer merges the progressive video with it.
     */
    private String audioURL = "";
    /**
     * URL of the format now playing; onResume prepares it again after the player was released.
     */
    private String videoURL = "";
    /**
     * Window and position captured in onPause or before a quality change, written to the saved
     * state and sought to by initPlayer. mResumeWindow starts at 0, not C.INDEX_UNSET, so the
     * first start also seeks, to window 0 at 0 ms.
     */
    private long mResumePosition;
    private int mResumeWindow;
    private SimpleExoPlayer simpleExoPlayer;
    private boolean mExoPlayerFullscreen = false;
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    private boolean updating = false;
    private boolean qualityChange = false;
    private DataSource.Factory mediaDataSourceFactory;
    private PopupWindow mPopupWindow = null;
    private float speed = 1.0f;
    /**
     * Index into formatURL of the chosen quality. The quality menu also compares it with each
     * entry's pos to highlight the current choice.
     */
    private int videoURLPosition = 0;
    /**
     * Row index of the chosen speed in the speed dialog. Rows 0 to 5 map to 0.75x through 2.0x, so
     * the default 1 marks 1.0x.
     */
    private int videoSpeedPosition = 1;
    /**
     * Manifest URLs reported by the background extractor. When set, they change which formats
     * getUrlsFromFormats keeps, and they serve as fallbacks when no stream list comes back or
     * playback keeps failing.
     */
    private String dashVideo = "";
    private String hlsVideo = "";
    /**
     * Last HLS source prepared. It is kept so a behind-live-window error can re-prepare it instead
     * of rebuilding from a URL.
     */
    private MediaSource hlsMediaSource = null;
    private int extractCount = 0;
    /**
     * Counts player errors other than behind-live-window. Successful playback never resets it;
     * onPlayerError resets it only once it passes 6.
     */
    private int playerErrorCount = 0;
    /**
     * Time init started; onDestroy reports the whole seconds elapsed since then.
     */
    private long now = 0;
    /**
     * Listener currently attached to the player, kept so initPlayer can remove it before adding
     * the next one.
     */
    private Player.EventListener playerEventListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With screenshot mode on in Config, FLAG_SECURE keeps the window out of screenshots and
        // screen recordings.
        if (Config.getScreenShotMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Either extra can start the screen. The code below uses scheduledBean when it is present
        // and streamBean otherwise.
        scheduledBean = getIntent().hasExtra("scheduledBean") ? (WatchLiveClassData.ScheduledBean) getIntent().getSerializableExtra("scheduledBean") : null;
        streamBean = getIntent().hasExtra("streamBean") ? (WatchLiveClassData.StreamedBean) getIntent().getSerializableExtra("streamBean") : null;
        // After a recreation, the player position and fullscreen flag come back from the bundle
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
        }
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        // The timeout is 10 × 60 × 1000 = 600000 ms. The FLAG_KEEP_SCREEN_ON added next keeps the
        // screen on while this window is visible.
        this.mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_watch_live_class_detail);
        // The message, attachment or extraction callbacks dismiss this progress dialog.
        Util.showProDialog(Env.currentActivity);
        // onCreate runs on the UI thread, and runOnUiThread runs its action at once when called
        // from that thread, so init completes before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            // Start time for the watch-time report sent in onDestroy.
            now = System.currentTimeMillis();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            // The activity itself is passed on as the click listener, both here and to the message
            // adapter below.
            onClickListener = this;
            recordView = (RecordView) findViewById(R.id.recordView);
            txtLiveIn = (TextView) findViewById(R.id.txtLiveIn);
            main_media_frame = findViewById(R.id.main_media_frame);
            rlEndClass = findViewById(R.id.rlEndClass);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            recordButton = (RecordButton) findViewById(R.id.recordButton);
            recordButton.setRecordView(recordView);
            rlAudio = (RelativeLayout) findViewById(R.id.rlAudio);
            rlMessage = (RelativeLayout) findViewById(R.id.rlMessage);
            imvCamera = (ImageView) findViewById(R.id.imvCamera);
            llAttach = (LinearLayout) findViewById(R.id.llAttach);
            llMessage = (LinearLayout) findViewById(R.id.llMessage);
            llQuestion = (LinearLayout) findViewById(R.id.llQuestion);
            llSend = (LinearLayout) findViewById(R.id.llSend);
            txtMaterialCount = (TextView) findViewById(R.id.txtMaterialCount);
            bottom_app_bar_batches = (BottomAppBar) findViewById(R.id.bottom_app_bar_batches);
            llMain = (LinearLayout) findViewById(R.id.llMain);
            txtClassName = (TextView) findViewById(R.id.txtClassName);
            txtTeacherName = (TextView) findViewById(R.id.txtTeacherName);
            txtDuration = (TextView) findViewById(R.id.txtDuration);
            imbBack = (ImageButton) findViewById(R.id.imbBack);
            imvSend = (ImageView) findViewById(R.id.imvSend);
            edtMessage = (EditText) findViewById(R.id.edtMessage);
            playerView = findViewById(R.id.playerView);
            progressBar = findViewById(R.id.progressBar);

            // Choosing the bean also chooses the layout: setDataOnUI shows the send and audio
            // bars, and setData hides them. Both start resolving the video URL.
            if (scheduledBean != null) {
                setDataOnUI(scheduledBean);
            } else {
                setData(streamBean);
            }

            jwtPass = Config.getJwtToken();

            // forceNew gives this screen its own connection, the JWT travels in the query string,
            // and only the websocket transport is tried.
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.query = "token=" + jwtPass;
            options.transports = new String[] { "websocket" };
            mSocket = IO.socket(APIClient.getBaseUrl(), options);
            // Handlers are attached before connect(), so no event from the first connection is
            // missed.
            mSocket.on("new_material", onNewListEvent);
            mSocket.on("end_stream", endClassEvent);
            mSocket.on("new_message", onNewMessageEvent);
            // On each connect, including reconnects, the client registers for this class. Any
            // queued messages are then emitted on a new worker thread instead of inside the socket
            // callback.
            mSocket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "Connected Now");
                    sendLiveClassId(scheduledBean != null ? scheduledBean.get_id() : streamBean.get_id());
                    if (messageHold.size() > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendHoldMessage();
                            }
                        }).start();
                    }
                }
            }).on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "DisConnected Now");
                }
            }).on("connect_error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_CONNECT_ERROR Now");
                }
            }).on("reconnecting", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_RECONNECTING Now");
                }
            }).on("connect_timeout", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_CONNECT_TIMEOUT Now");
                }
            });
            // connect() returns before the connection is made. If the socket already reports
            // connected, registration is also sent from here.
            mSocket.connect();
            if (mSocket.connected()) {
                sendLiveClassId(scheduledBean != null ? scheduledBean.get_id() : streamBean.get_id());
                Log.e("Socket", "Connected");
            }

            recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
            txtNoLiveClass = (TextView) findViewById(R.id.txtNoLiveClass);
            // The adapter reads messageList directly, so later code only mutates that list and
            // notifies the adapter.
            recycler_view.setHasFixedSize(false);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            questionMessageAdapter = new QuestionMessageAdapter(Env.currentActivity, onClickListener, messageList);
            recycler_view.setAdapter(questionMessageAdapter);

            imbBack.setOnClickListener(this);
            imvSend.setOnClickListener(this);
            imvCamera.setOnClickListener(this);
            llAttach.setOnClickListener(this);
            // Swaps the microphone button for the send bar once the field holds non-blank text.
            // Text made only of spaces counts as empty and brings the microphone back.
            edtMessage.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s.toString().trim())) {
                        recordButton.setVisibility(View.VISIBLE);
                        llMessage.setVisibility(View.GONE);
                    } else {
                        recordButton.setVisibility(View.GONE);
                        llMessage.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Recording flow: onStart creates and starts a MediaRecorder, onCancel and
            // onLessThanSecond discard it, and onFinish stops it and uploads the file.
            recordView.setOnRecordListener(new OnRecordListener() {
                @Override
                public void onStart() {
                    // Playback is paused while recording. onFinish and onLessThanSecond resume it;
                    // onCancel leaves it paused.
                    if (simpleExoPlayer != null)
                        simpleExoPlayer.setPlayWhenReady(false);

                    // Runtime permissions exist from Android M on. Without all four, askPermission
                    // shows the settings dialog and nothing is recorded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkPermission()) {
                            // From Android R the recording goes under an app-private directory
                            // from getDir; below R it goes under external storage.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                                root = cw.getDir(getFilesDir().getName(), Context.MODE_PRIVATE);
                            } else {
                                root = Environment.getExternalStorageDirectory();
                            }
                            File file = new File(root.getAbsolutePath() + "/studyhub/Sound");
                            if (!file.exists()) {
                                file.mkdirs();
                            }

                            // Source, output format, encoder and output file are set in this order
                            // before prepare(), which is the sequence MediaRecorder requires.
                            myAudioRecorder = new MediaRecorder();

                            myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                            myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            outputAudio = root.getAbsolutePath() + "/studyhub/Sound" + System.currentTimeMillis() + ".aac";
                            myAudioRecorder.setOutputFile(outputAudio);
                            // The question and send bars stay hidden until the record view reports
                            // cancel, finish or a press that was too short.
                            llQuestion.setVisibility(View.GONE);
                            llSend.setVisibility(View.GONE);
                            // If prepare or start fails, an error snackbar appears but
                            // myAudioRecorder stays non-null. The next record callback therefore
                            // still stops, resets and releases it.
                            try {
                                myAudioRecorder.prepare();
                                myAudioRecorder.start();
                            } catch (IllegalStateException ise) {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Error_in_Recording), Env.currentActivity);
                            } catch (IOException ioe) {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Error_in_Recording), Env.currentActivity);
                            }
                        } else {
                            askPermission();
                        }
                    } else {
                        // Before M, permissions are granted at install, so recording starts
                        // without a runtime check and uses external storage.
                        root = Environment.getExternalStorageDirectory();
                        File file = new File(root.getAbsolutePath() + "/studyhub/Sound");
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        myAudioRecorder = new MediaRecorder();
                        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        outputAudio = root.getAbsolutePath() + "/studyhub/Sound" + System.currentTimeMillis() + ".aac";
                        myAudioRecorder.setOutputFile(outputAudio);
                        llQuestion.setVisibility(View.GONE);
                        llSend.setVisibility(View.GONE);
                        try {
                            myAudioRecorder.prepare();
                            myAudioRecorder.start();
                        } catch (IllegalStateException ise) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Error_in_Recording), Env.currentActivity);
                        } catch (IOException ioe) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Error_in_Recording), Env.currentActivity);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("RecordView", "onCancel");
                    // stop() throws if recording never started. That is caught, so cancel does
                    // not crash and the recorder is still reset and released.
                    try {
                        if (simpleExoPlayer != null)
                            simpleExoPlayer.setPlayWhenReady(false);
                        llQuestion.setVisibility(View.VISIBLE);
                        llSend.setVisibility(View.VISIBLE);
                        // The field is nulled after release, which shows that no recorder is
                        // active for the next onStart or for onDestroy.
                        if (myAudioRecorder != null) {
                            try {
                                myAudioRecorder.stop();
                            } catch (RuntimeException stopEx) {
                                stopEx.printStackTrace();
                            }
                            myAudioRecorder.reset();
                            myAudioRecorder.release();
                            myAudioRecorder = null;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFinish(long recordTime) {
                    Log.d("RecordView", "onFinish");
                    try {
                        // Finishing resumes the playback that onStart paused and shows the bars
                        // again.
                        if (simpleExoPlayer != null)
                            simpleExoPlayer.setPlayWhenReady(true);
                        llQuestion.setVisibility(View.VISIBLE);
                        llSend.setVisibility(View.VISIBLE);
                        if (myAudioRecorder != null) {
                            // If stop() throws, the recorder is still reset and released, and the
                            // broken recording is not uploaded.
                            try {
                                myAudioRecorder.stop();
                            } finally {
                                myAudioRecorder.reset();
                                myAudioRecorder.release();
                                myAudioRecorder = null;
                            }
                            // Only an output file that exists is uploaded, with type "4". sendFile
                            // then emits the link the server returns over the socket.
                            File file = new File(outputAudio);
                            if (file.exists()) {
                                uploadFile(file, "4");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // A press too short to count discards the recording: the recorder is stopped if
                // possible and released, nothing is uploaded, and playback resumes.
                @Override
                public void onLessThanSecond() {
                    Log.d("RecordView", "onLessThanSecond");
                    try {
                        if (simpleExoPlayer != null)
                            simpleExoPlayer.setPlayWhenReady(true);
                        llQuestion.setVisibility(View.VISIBLE);
                        llSend.setVisibility(View.VISIBLE);
                        if (myAudioRecorder != null) {
                            try {
                                myAudioRecorder.stop();
                            } catch (RuntimeException stopEx) {
                                stopEx.printStackTrace();
                            }
                            myAudioRecorder.reset();
                            myAudioRecorder.release();
                            myAudioRecorder = null;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
                @Override
                public void onAnimationEnd() {
                    Log.d("RecordView", "Basket Animation Finished");
                }
            });

            // Messages and attachments are loaded only when the device is online; offline, neither
            // request is made here.
            if (Util.hasInternet(Env.currentActivity)) {
                getQuestionMessage(jwtPass, (scheduledBean != null ? scheduledBean.get_id() : streamBean.get_id()));
                getAttachments((scheduledBean != null ? scheduledBean.get_id() : streamBean.get_id()));
                mFirebaseAnalytics.setCurrentScreen(WatchLiveClassDetailActivity.this, "Student Live class", null /* class override */);
            }
        } catch (Exception ex) {
            // Any failure during setup dismisses the progress dialog so the screen is not left
            // blocked.
            Util.dismissProDialog();
            ex.printStackTrace();
        }
    }

    /**
     * Fills the header for a streamed class and starts URL resolution. When the
     * isVideoExtractServer resource is "1" the server lookup comes first; otherwise the in-app
     * extractor runs. An 11-character value is used as the id as it is, and a longer one is
     * reduced with Util.getYouTubeId. The send and audio bars are hidden for this kind of class.
     */
    private void setData(WatchLiveClassData.StreamedBean streamedBean) {
        try {
            if(!TextUtils.isEmpty(streamedBean.getYt_videoid())) {
                if (streamedBean != null) {
                    if (getResources().getString(R.string.isVideoExtractServer).equalsIgnoreCase("1")) {
                        fetchVideoFormatServer2(streamedBean.getYt_videoid());
                    } else {
                        if (streamedBean.getYt_videoid().length() == 11) {
                            extractFromYoutubeExtractor(streamedBean.getYt_videoid());
                        } else {

                            extractFromYoutubeExtractor(Util.getYouTubeId(streamedBean.getYt_videoid()));
                        }
                    }
                }
            }
            llSend.setVisibility(View.GONE);
            rlAudio.setVisibility(View.GONE);
            txtClassName.setText(streamedBean.getName());
            txtTeacherName.setText(streamedBean.getTeacher_id().getName());
            // Util converts the server's ISO UTC timestamp into a local string in dd/MM/yyyy hh:mm
            // aa form.
            txtDuration.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", streamedBean.getTime().getScheduled_time()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the class's chat history over REST and replaces the contents of messageList with it;
     * an empty history shows the no-message text instead. After a successful response it checks
     * permissions and either requests them or enables the camera and audio controls. Those
     * controls are therefore enabled only once history has loaded.
     */
    private void getQuestionMessage(String jwtPass, String apiID) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<QuestionMessageData> call = apiInterface.getStudentMessages(jwtPass, apiID);
            call.enqueue(new Callback<QuestionMessageData>() {
                @Override
                public void onResponse(Call<QuestionMessageData> call, Response<QuestionMessageData> response) {
                    if (response.isSuccessful()) {
                        QuestionMessageData questionMessageData = response.body();
                        if (questionMessageData.getCode() == 200) {
                            if (questionMessageData.getMessages().size() > 0) {
                                txtNoLiveClass.setVisibility(View.GONE);
                                recycler_view.setVisibility(View.VISIBLE);
                                // Clearing and then calling addAll keeps the adapter's list
                                // instance while replacing its contents.
                                messageList.clear();
                                messageList.addAll(questionMessageData.getMessages());
                                questionMessageAdapter.notifyDataSetChanged();
                                updateRecycleView();
                            } else {
                                recycler_view.setVisibility(View.GONE);
                                txtNoLiveClass.setVisibility(View.VISIBLE);
                            }
                        }
                        Util.dismissProDialog();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Requesting here means onRequestPermissionsResult calls this method
                            // again on success, and that second pass enables the controls.
                            if (!checkPermission()) {
                                requestPermission();
                            } else {
                                imvCamera.setEnabled(true);
                                rlAudio.setEnabled(true);
                            }
                        } else {
                            imvCamera.setEnabled(true);
                            rlAudio.setEnabled(true);
                        }
                    } else {
                        Util.dismissProDialog();
                    }
                }

                @Override
                public void onFailure(Call<QuestionMessageData> call, Throwable t) {
                    Log.e("FILE", "error");
                    Util.dismissProDialog();
                }
            });
        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }

    /**
     * Does the same URL resolution as setData, for a scheduled class. It also shows the send and
     * audio bars used for asking questions.
     */
    private void setDataOnUI(WatchLiveClassData.ScheduledBean scheduledBean) {
        try {

            if(!TextUtils.isEmpty(scheduledBean.getYt_videoid())) {
                if (scheduledBean != null) {
                    if (getResources().getString(R.string.isVideoExtractServer).equalsIgnoreCase("1")) {
                        fetchVideoFormatServer2(scheduledBean.getYt_videoid());
                    } else {
                        if (scheduledBean.getYt_videoid().length() == 11) {
                            extractFromYoutubeExtractor(scheduledBean.getYt_videoid());
                        } else {

                            extractFromYoutubeExtractor(Util.getYouTubeId(scheduledBean.getYt_videoid()));
                        }
                    }
                }
            }
            txtClassName.setText(scheduledBean.getName());
            llSend.setVisibility(View.VISIBLE);
            rlAudio.setVisibility(View.VISIBLE);
            txtTeacherName.setText(scheduledBean.getTeacher_id().getName());
            txtDuration.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", scheduledBean.getTime().getScheduled_time()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends clicks from the back button, camera, send icon, attachment bar and image messages in
     * the list to the matching action, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imvCamera:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission()) {
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Captures go to the capture directory and are shared as a FileProvider
                        // URI on N and above. Older versions share a file URI.
                        imageFile = new File(Util.cameraCaptureDir(Env.currentActivity), "studyhub"+System.currentTimeMillis() + ".jpg");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            outputFileUri = FileProvider.getUriForFile(Env.currentActivity, Env.currentActivity.getApplicationContext().getPackageName() + ".provider", imageFile);
                        } else {
                            outputFileUri = Uri.fromFile(imageFile);
                        }
                        Log.d("TAG", "outputFileUri intent" + outputFileUri);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        // onActivityResult checks for request code 0 before it handles the
                        // capture.
                        startActivityForResult(captureIntent, 0);
                    } else {
                        requestPermission();
                    }
                } else {
                    // Below M no runtime permission check is made, and the photo file goes in the
                    // external storage root.
                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    imageFile = new File(Environment.getExternalStorageDirectory(), "studyhub"+System.currentTimeMillis() + ".jpg");
                    outputFileUri = Uri.fromFile(imageFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        outputFileUri = FileProvider.getUriForFile(Env.currentActivity, Env.currentActivity.getApplicationContext().getPackageName() + ".provider", imageFile);
                    } else {
                        outputFileUri = Uri.fromFile(imageFile);
                    }
                    Log.d("TAG", "outputFileUri intent" + outputFileUri);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(captureIntent, 0);
                }
                break;
            case R.id.imvSend:
                // When connected, the text is emitted and echoed at once. When disconnected, it is
                // echoed locally and queued in messageHold, to be emitted on the next connect.
                if (mSocket.connected()) {
                    sendMessage();
                } else {
                    String data = edtMessage.getText().toString().trim();
                    if (!TextUtils.isEmpty(data)) {
                        QuestionMessageData.MessagesBean messagesBean = new QuestionMessageData.MessagesBean();
                        messagesBean.setMessage(data);
                        // Type 5 and sender "s" match what sendMessage produces, so queued and
                        // sent messages look the same in the list.
                        messagesBean.setType(5);
                        messagesBean.setFrom("s");
                        messageList.add(messagesBean);
                        recycler_view.setVisibility(View.VISIBLE);
                        txtNoLiveClass.setVisibility(View.GONE);
                        questionMessageAdapter.notifyDataSetChanged();
                        updateRecycleView();
                        edtMessage.setText("");
                        messageHold.add(data);
                    }
                }
                break;
            case R.id.llAttach:
                // With no attachments the click is ignored. Otherwise the list, class id and class
                // name go to the attachment screen under request code 111.
                if (attachmentList.size() > 0) {
                    Intent intent = new Intent(Env.currentActivity, AttachmentListActivity.class);
                    Bundle args = new Bundle();
                    args.putSerializable("ARRAYLIST", (Serializable) attachmentList);
                    intent.putExtra("BUNDLE", args);
                    intent.putExtra("id", scheduledBean != null ? scheduledBean.get_id() : streamBean.get_id());
                    intent.putExtra("name", scheduledBean != null ? scheduledBean.getName() : streamBean.getName());
                    startActivityForResult(intent, 111);
                    Util.startAct(Env.currentActivity);
                }
                break;
            case R.id.llImage:
                // Image messages carry their MessagesBean as the view tag. Only a non-empty link
                // opens the zoomable preview.
                QuestionMessageData.MessagesBean messagesBean = (QuestionMessageData.MessagesBean) v.getTag();
                if (!TextUtils.isEmpty(messagesBean.getLink())) {
                    showFullScreenImage(messagesBean.getLink());
                }
                break;
        }
    }

    /**
     * Runs the environment checks on every resume, and each check that triggers shows a dialog
     * through Util. It then restores the player: the fullscreen dialog is shown again if it was
     * open, and the player is rebuilt from videoURL because onPause released it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }
        String packages = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(packages)) {
            Util.showOKSettingIntentDialog(packages);
        }
        if (Util.isEmulatorDetect()) {
            Util.showPermissionDenied();
        }

        // playerView must be removed from its current parent before the dialog can take it,
        // because a view can have only one parent.
        if (mExoPlayerFullscreen && mFullScreenDialog != null && mFullScreenIcon != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(Env.currentActivity, R.drawable.ic_fullscreen_exit));
            mFullScreenDialog.show();
        }
        // formatURL stays empty until an extraction path fills it. The first resume after onCreate
        // therefore does not start the player; the extraction callback does.
        if (formatURL != null) {
            if (formatURL.size() > 0) {
                qualityChange = false;
                initPlayer(videoURL, audioURL);
            }
        }
    }

    /**
     * Socket notice that new material was added. Any non-empty payload triggers a full reload of
     * the attachment list on the UI thread.
     */
    private Emitter.Listener onNewListEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                if (args != null && args.length > 0) {
                    if (!TextUtils.isEmpty(args[0].toString())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getAttachments(scheduledBean != null ? scheduledBean.get_id() : streamBean.get_id());
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Incoming chat message. The first argument is cast to a JSONObject and handed to addMessage
     * on the UI thread, because it changes views.
     */
    private Emitter.Listener onNewMessageEvent = args -> {
        if (!TextUtils.isEmpty(args[0].toString())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addMessage((JSONObject) args[0]);
                }
            });
        }

    };

    /**
     * Emits the trimmed text as a type-5 new_message for this class, then clears the field and
     * appends a local copy from "s" without waiting for the server. Blank text does nothing. The
     * payload takes its id from scheduledBean.
     */
    private void sendMessage() {
        try {
            String data = edtMessage.getText().toString().trim();
            if (!TextUtils.isEmpty(data)) {
                JSONObject params = new JSONObject();
                params.put("liveclass_id", scheduledBean.get_id());
                params.put("message", data);
                params.put("type", 5);
                mSocket.emit("new_message", params);
                Log.e("Socket", "send message");
                edtMessage.setText("");
                recycler_view.setVisibility(View.VISIBLE);
                txtNoLiveClass.setVisibility(View.GONE);
                QuestionMessageData.MessagesBean messagesBean = new QuestionMessageData.MessagesBean();
                messagesBean.setMessage(data);
                messagesBean.setType(5);
                messagesBean.setFrom("s");
                messageList.add(messagesBean);
                questionMessageAdapter.notifyDataSetChanged();
                updateRecycleView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by the connect handler. It emits each held text in order,
     * in the same payload shape as sendMessage, then empties the queue. The texts are not echoed
     * again, since onClick already showed them.
     */
    private void sendHoldMessage() {
        try {
            if (messageHold.size() > 0) {
                for (String data : messageHold) {
                    JSONObject params = new JSONObject();
                    params.put("liveclass_id", scheduledBean.get_id());
                    params.put("message", data);
                    params.put("type", 5);
                    mSocket.emit("new_message", params);
                    Log.e("Socket", "send hold message");
                }
                messageHold.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Announces an uploaded file over the socket by its server link and type, with from set to
     * "s", and appends a matching local entry. The type string is parsed as an int for the local
     * bean, so callers pass numeric strings such as "1" and "4". It also clears the text field.
     */
    private void sendFile(String type, String link) {
        try {
            if (!TextUtils.isEmpty(link)) {
                JSONObject params = new JSONObject();
                params.put("liveclass_id", scheduledBean.get_id());
                params.put("type", type);
                params.put("link", link);
                params.put("from", "s");
                mSocket.emit("new_message", params);
                Log.e("Socket", "Send File");
                edtMessage.setText("");
                recycler_view.setVisibility(View.VISIBLE);
                txtNoLiveClass.setVisibility(View.GONE);
                QuestionMessageData.MessagesBean messagesBean = new QuestionMessageData.MessagesBean();
                messagesBean.setLink(link);
                messagesBean.setFrom("s");
                messagesBean.setType(Integer.parseInt(type));
                messageList.add(messagesBean);
                questionMessageAdapter.notifyDataSetChanged();
                updateRecycleView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posting the scroll makes it run after the RecyclerView has handled the data change. It
     * scrolls smoothly to the last item, for example index 9 when the adapter holds 10 items.
     */
    private void updateRecycleView() {
        try {
            recycler_view.post(new Runnable() {
                public void run() {
                    recycler_view.smoothScrollToPosition(questionMessageAdapter.getItemCount() - 1);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Emits register_user with the class id and is called on each connect. An empty id sends
     * nothing.
     */
    private void sendLiveClassId(String id) {
        try {
            if (!TextUtils.isEmpty(id)) {
                JSONObject params = new JSONObject();
                params.put("liveclass_id", id);
                mSocket.emit("register_user", params);
                Log.e("Socket", "Send live class id");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Teardown order: the adapter's media player, the recorder reference, the ExoPlayer, the wake
     * lock, then the watch-time report. The socket is disconnected after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (questionMessageAdapter != null) {
            // The adapter exposes its MediaPlayer as a field, so it is released and cleared from
            // here.
            if (questionMessageAdapter.mediaPlayer != null) {
                questionMessageAdapter.mediaPlayer.release();
                questionMessageAdapter.mediaPlayer = null;
            }
        }
        if (myAudioRecorder != null) {
            myAudioRecorder = null;
        }
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
        }
        releasePlayer();
        // The timed acquire may already have run out, and releasing a wake lock that is not held
        // throws, hence the isHeld check.
        if (this.mWakeLock.isHeld())
            this.mWakeLock.release();
        if (Util.hasInternet(getApplicationContext())) {
            // Elapsed milliseconds are divided by 1000 with integer division; for example, 125900
            // ms since init gives 125. The result goes to Util.updateReport with the user type and
            // class id.
            long since = (System.currentTimeMillis() - now) / 1000;
            if (scheduledBean != null) {
                Util.updateReport(Config.getUserType(), 3, since, scheduledBean.get_id());
            } else {
                Util.updateReport(Config.getUserType(), 3, since, streamBean.get_id());
            }
        }
        super.onDestroy();
        mSocket.disconnect();
        Log.e("Socket", "DisConnected");
    }

    /**
     * Requests camera, both storage permissions and microphone in one call.
     * onRequestPermissionsResult reads the results by these positions, 0 to 3.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]
                {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                }, RequestPermissionCode);
    }

    /**
     * All four permissions must be granted to enable the camera and audio controls and reload
     * messages. Any denial shows the settings dialog. Results are read by index in the order used
     * by requestPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    boolean CameraPermission = grantResults[0]
                            == PackageManager.PERMISSION_GRANTED;
                    boolean WriteExternal = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadExternal = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean RECORD_AUDIO = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                    if (CameraPermission && WriteExternal && ReadExternal && RECORD_AUDIO) {
                        rlAudio.setEnabled(true);
                        imvCamera.setEnabled(true);
                        rlAudio.setEnabled(true);
                        getQuestionMessage(jwtPass, scheduledBean != null ? scheduledBean.get_id() : streamBean.get_id());
                    } else {
                        // If any permission is denied, a dialog points the user to the app settings.
                        askPermission();
                    }
                }


                break;
        }
    }

    /**
     * Returns true only when all four permissions are granted. Recording and camera capture both
     * rely on this single check.
     */
    private boolean checkPermission() {
        int CameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        int WriteExternal = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ReadExternal = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int RecordPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO);

        return CameraPermission == PackageManager.PERMISSION_GRANTED &&
                WriteExternal == PackageManager.PERMISSION_GRANTED &&
                ReadExternal == PackageManager.PERMISSION_GRANTED &&
                RecordPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Handles the camera result for request code 0. The bitmap is decoded only so a null check can
     * confirm a readable image; then imageFile is compressed and the compressed file is uploaded
     * with type "1".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Log.d("TAG", "outputFileUri RESULT_OK" + outputFileUri);
            if (outputFileUri != null) {
                Bitmap processedImage = null;
                // From N the URI is a content URI opened through the content resolver. Older
                // versions decode a bitmap sampled for 480×720 from the file URI through Util.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    InputStream input = null;
                    try {
                        input = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    processedImage = BitmapFactory.decodeStream(input);
                } else {
                    processedImage = Util.decodeSampledBitmapFromUri(outputFileUri, 480, 720, Env.currentActivity);
                }

                if (processedImage != null) {
                    // imageFile is replaced by the compressed file, and a null result skips the
                    // upload.
                    File resize = Util.compressImage(Env.currentActivity, imageFile);
                    imageFile = resize;
                    if (resize != null) {
                        uploadFile(resize, "1");
                    }
                }
            }
        }
    }

    /**
     * Uploads a file as multipart field "file" with a plain-text type part, using the JWT from
     * Config. On a 200 code, sendFile sends the returned link and the same type over the socket;
     * failures are only logged.
     */
    private void uploadFile(File file, String type) {
        try {
            RequestBody typeBody = RequestBody.create(MediaType.parse("text/plain"), type);
            MultipartBody.Part fileBzip = null;
            if (file != null) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                fileBzip = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            } else {
                // With no file, an empty part named "file" is sent in its place.
                fileBzip = MultipartBody.Part.createFormData("file", "", RequestBody.create(MediaType.parse("multipart/form-data"), ""));
            }
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> call = apiInterface.uploadFile(Config.getJwtToken(), fileBzip, typeBody);
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    if (response.body() != null) {
                        GenericData data = response.body();
                        if (data != null) {
                            if (data.getCode() == 200) {
                                // sendFile emits and shows the server link, not the local file
                                // path.
                                sendFile(type, data.getLink());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("fail", t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, with a pinch-zoomable image loaded from the base
     * URL plus the message's relative link; only the close button dismisses it. The progress
     * dialog is shown when loading starts and dismissed on completion, failure or cancellation.
     */
    private void showFullScreenImage(String imgPath) {
        try {
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            nagDialog.setContentView(R.layout.preview_image);
            ImageView btnClose = (ImageView) nagDialog.findViewById(R.id.btnIvClose);
            ivPreview = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);
            ivPreview.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + imgPath, ivPreview, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    Util.showProDialog(Env.currentActivity);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    Util.dismissProDialog();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Util.dismissProDialog();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    Util.dismissProDialog();
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String s, View view, int i, int i1) {

                }
            });
            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    nagDialog.dismiss();
                }
            });

            nagDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Explains the denial and offers to open this app's system settings page, where the user can
     * grant the permissions by hand. The negative button only closes the dialog.
     */
    private void askPermission() {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            Env.currentActivity.startActivity(intent);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
            builder.setTitle(getResources().getString(R.string.Permissiondenied));
            builder.setMessage(R.string.To_record_a_Voice_Message_allow_access_to_your_microphone_Tap_Settings_Permissions_and_turn_Microphone_on).setPositiveButton(getResources().getString(R.string.setting), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.not_now), dialogClickListener).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes the values onCreate reads back. mResumeWindow and mResumePosition hold whatever
     * onPause or a quality change last captured.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);

        super.onSaveInstanceState(outState);
    }

    /**
     * Releases and nulls the player. The null check makes repeated calls from onPause, onStop,
     * onDestroy and class end harmless, and initPlayer builds a new player when the field is null.
     */
    private void releasePlayer() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stores the playback spot in fields and in Config along with the normalized video id, so a
     * later initPlayer for the same video seeks back to it, then releases the player. The
     * fullscreen dialog is dismissed, but mExoPlayerFullscreen stays set so onResume can show it
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            if (simpleExoPlayer != null) {
                mResumeWindow = simpleExoPlayer.getCurrentWindowIndex();
                // The position is clamped at 0, so a negative value is never stored.
                mResumePosition = Math.max(0, simpleExoPlayer.getContentPosition());
                if (scheduledBean != null) {
                    if (scheduledBean.getYt_videoid().length() == 11) {
                        Config.setCurrentVideoId(scheduledBean.getYt_videoid());
                    } else {
                        Config.setCurrentVideoId(Util.getYouTubeId(scheduledBean.getYt_videoid()));
                    }
                } else {
                    if (streamBean.getYt_videoid().length() == 11) {
                        Config.setCurrentVideoId(streamBean.getYt_videoid());
                    } else {
                        Config.setCurrentVideoId(Util.getYouTubeId(streamBean.getYt_videoid()));
                    }
                }

                Config.setmResumeWindow(mResumeWindow);
                Config.setmResumePosition(mResumePosition);

                releasePlayer();
            }
        }
        if (mFullScreenDialog != null)
            mFullScreenDialog.dismiss();
    }

    /**
     * Releases again for the case where onPause found no player; releasePlayer does nothing when
     * the player is already null.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
    }

    /**
     * Creates the dialog the player view moves into for fullscreen. Back while fullscreen first
     * moves the player back to the page, then lets the dialog close. Every extraction success
     * calls this, replacing any earlier dialog.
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forces landscape, moves playerView from its frame into the dialog, sets the exit icon and
     * shows the dialog with FLAG_SECURE. mExoPlayerFullscreen becomes true so the button, onResume
     * and the saved state see fullscreen.
     */
    private void openFullscreenDialog() {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(Env.currentActivity, R.drawable.ic_fullscreen_exit));
            mExoPlayerFullscreen = true;
            mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            mFullScreenDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reverses openFullscreenDialog: portrait orientation, playerView moved from the dialog back
     * into main_media_frame, the dialog dismissed and the enter icon restored.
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the custom controls inside the PlayerView's controller layout and wires fullscreen
     * toggling, the quality menu and the speed dialog. changeSpeedQuality writes to txtSpeed,
     * which is looked up only here.
     */
    private void initFullscreenButton() {
        try {
            PlayerControlView controlView = playerView.findViewById(R.id.exo_controller);
            mFullScreenIcon = (ImageView) controlView.findViewById(R.id.exo_fullscreen_icon);
            mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
            imvSettings = controlView.findViewById(R.id.imvSettings);
            llSpeed = controlView.findViewById(R.id.llSpeed);
            txtSpeed = controlView.findViewById(R.id.txtSpeed);
            mFullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mExoPlayerFullscreen) {
                        openFullscreenDialog();
                    } else {
                        closeFullscreenDialog();
                    }
                }
            });
            imvSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon dismisses mPopupWindow when it is showing; otherwise it opens the
                    // quality menu, which is an AlertDialog.
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        showOptionsPopUpWindow();
                    }
                }
            });
            llSpeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupChangeSpeed();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a full-size dialog of six speed rows with the current one highlighted. Tapping a row
     * dismisses the dialog, applies the speed and stores the row index for the next highlight.
     */
    private void showPopupChangeSpeed() {
        try {
            AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(WatchLiveClassDetailActivity.this);
            alertDialog2.setTitle("");
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.pop_up_change_speed, null);
            alertDialog2.setView(convertView);
            final AlertDialog helpDialog = alertDialog2.create();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(helpDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(params);
            helpDialog.show();
            MaterialButton btnCancel = convertView.findViewById(R.id.btnCancel);
            TextView txtFirst, txtSecound, txtThird, txtFourth, txtFifth, txtSixth;
            txtFirst = convertView.findViewById(R.id.txtFirst);
            txtSecound = convertView.findViewById(R.id.txtSecound);
            txtThird = convertView.findViewById(R.id.txtThird);
            txtFourth = convertView.findViewById(R.id.txtFourth);
            txtFifth = convertView.findViewById(R.id.txtFifth);
            txtSixth = convertView.findViewById(R.id.txtSixth);
            // videoSpeedPosition chooses the highlighted row; for example, after 1.5x is picked it
            // is 3, so the fourth row is colored the next time.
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
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the quality menu from formatURL each time it opens, adding a label and a divider per
     * entry, with each label tagged with its FormatData. Tapping a label records its pos as
     * videoURLPosition and switches playback to its URL.
     */
    private void showOptionsPopUpWindow() {
        try {
            AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(WatchLiveClassDetailActivity.this);
            alertDialog2.setTitle("");
            LinearLayout.LayoutParams layoutParams = null;
            LayoutInflater inflater = getLayoutInflater();
            final View convertView = inflater.inflate(R.layout.video_format_option_menu, null);
            alertDialog2.setView(convertView);
            final AlertDialog helpDialog = alertDialog2.create();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(helpDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(params);
            helpDialog.show();
            MaterialButton btnCancel = convertView.findViewById(R.id.btnCancel);
            LinearLayout llMainPopUp = convertView.findViewById(R.id.llMain);

            for (FormatData formatData : formatURL) {
                LinearLayout.LayoutParams layoutParamsDivider;
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tv = new TextView(WatchLiveClassDetailActivity.this);
                tv.setText(formatData.getFormat());
                tv.setTag(formatData);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._6ssp));
                // The highlighted choice is matched by pos, not by list index. pos is kept equal
                // to the list index, also for a reversed muxed list.
                if (videoURLPosition == formatData.getPos()) {
                    tv.setTextColor(Env.currentActivity.getResources().getColor(R.color.colorPrimary));
                } else {
                    tv.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_grey800));
                }
                layoutParams.setMargins(0, 10, 0, 0);
                tv.setLayoutParams(layoutParams);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helpDialog.dismiss();
                        FormatData formatData = (FormatData) view.getTag();
                        videoURLPosition = formatData.getPos();
                        changeVideoQuality(formatData.getUrl());
                    }
                });
                layoutParamsDivider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen._1sdp));
                View v = new View(WatchLiveClassDetailActivity.this);
                layoutParamsDivider.setMargins(0, 10, 0, 0);
                v.setBackgroundColor(getResources().getColor(R.color.material_grey300));
                v.setLayoutParams(layoutParamsDivider);
                llMainPopUp.addView(tv);
                llMainPopUp.addView(v);
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Captures the current window and position, then re-prepares with the new video URL and the
     * same audio URL. Because the player still exists, initPlayer only seeks and loads the new
     * source instead of building a new player.
     */
    private void changeVideoQuality(String urlVideo) {
        try {
            if (playerView != null) {
                if (simpleExoPlayer != null) {
                    mResumeWindow = simpleExoPlayer.getCurrentWindowIndex();
                    mResumePosition = Math.max(0, simpleExoPlayer.getContentPosition());
                }
            }
            videoURL = urlVideo;
            initPlayer(urlVideo, audioURL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the speed as text, so 1.25f becomes "1.25X", and applies it as the player's playback
     * speed.
     */
    private void changeSpeedQuality(float value) {
        try {
            txtSpeed.setText(value + "X");
            PlaybackParameters param = new PlaybackParameters(value);
            simpleExoPlayer.setPlaybackParameters(param);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the player only when none exists, seeks to the saved spot, then prepares a source
     * chosen from the URL's shape. A googlevideo DASH manifest gets a DASH source, an .m3u8
     * playlist gets HLS, and anything else plays as progressive streams, merged with audioURL when
     * it is set. Last, it installs one event listener that drives the spinner and error recovery.
     */
    private void initPlayer(String videoURL, String audioURL) {
        try {
            if (simpleExoPlayer == null) {

                TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
                // Buffers at least 15000 ms and at most 50000 ms ahead, and keeps the library
                // defaults for the start and rebuffer thresholds.
                LoadControl loadControl = new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(15000, 50000, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                        .createDefaultLoadControl();
                simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(adaptiveTrackSelectionFactory), loadControl);
                playerView.setShutterBackgroundColor(Color.TRANSPARENT);
                playerView.setPlayer(simpleExoPlayer);
                playerView.setPlaybackPreparer(this);
                simpleExoPlayer.setPlayWhenReady(true);
                playerView.requestFocus();
            }
            // In ExoPlayer C.INDEX_UNSET is -1, and the field starts at 0, so this seek normally
            // happens.
            boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                simpleExoPlayer.seekTo(mResumeWindow, mResumePosition);
            }
            // A position saved in Config overrides the field when the stored video id equals this
            // class's id after the same 11-character normalization used in onPause.
            if (scheduledBean != null) {
                if (scheduledBean.getYt_videoid().length() == 11) {
                    if (Config.getCurrentVideoId().equalsIgnoreCase(scheduledBean.getYt_videoid())) {
                        simpleExoPlayer.seekTo(Config.getmResumeWindow(), Config.getmResumePosition());
                    }
                } else {
                    if (Config.getCurrentVideoId().equalsIgnoreCase(Util.getYouTubeId(scheduledBean.getYt_videoid()))) {
                        simpleExoPlayer.seekTo(Config.getmResumeWindow(), Config.getmResumePosition());
                    }
                }
            } else {
                if (streamBean.getYt_videoid().length() == 11) {
                    if (Config.getCurrentVideoId().equalsIgnoreCase(streamBean.getYt_videoid())) {
                        simpleExoPlayer.seekTo(Config.getmResumeWindow(), Config.getmResumePosition());
                    }
                } else {
                    if (Config.getCurrentVideoId().equalsIgnoreCase(Util.getYouTubeId(streamBean.getYt_videoid()))) {
                        simpleExoPlayer.seekTo(Config.getmResumeWindow(), Config.getmResumePosition());
                    }
                }
            }
            DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
            // DASH is recognized by URL prefix. prepare keeps the seek set above because
            // resetPosition is false.
            if (videoURL.startsWith("https://manifest.googlevideo.com/api/manifest/dash/expire/") && !videoURL.endsWith(".m3u8")) {
                DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeterA);
                DashMediaSource mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoURL));
                simpleExoPlayer.prepare(mediaSource, false, false);
            } else if (videoURL.endsWith(".m3u8")) {
                mediaDataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeterA);
                DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("My Agent");
                Uri uri = Uri.parse(videoURL);
                HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .setAllowChunklessPreparation(true)
                        .createMediaSource(uri);
                // HLS is prepared with position and state reset, so the earlier seek does not
                // apply here. The source is kept for behind-live-window recovery.
                simpleExoPlayer.prepare(mediaSource, true, true);
                hlsMediaSource = mediaSource;
            } else {
                MediaSource videoSource, audioSource;
                mediaDataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeterA);
                // With a separate audio track, video and audio load from two progressive URLs and
                // play together through MergingMediaSource.
                if (!TextUtils.isEmpty(audioURL)) {
                    audioSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(audioURL));
                    videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(videoURL));
                    // Loop the video indefinitely.
                    LoopingMediaSource loopingVideoSource = new LoopingMediaSource(videoSource);
                    // Merge the video and audio into one media source.
                    MergingMediaSource mergingMediaSource = new MergingMediaSource(loopingVideoSource, audioSource);
                    simpleExoPlayer.prepare(mergingMediaSource, false, false);
                } else {
                    MediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(videoURL));
                    simpleExoPlayer.prepare(mediaSource, false, false);
                }

            }
            progressBar.setVisibility(View.VISIBLE);
            // A new listener replaces the previous one on every call to initPlayer, so the player
            // holds only one listener.
            if (playerEventListener != null)
                simpleExoPlayer.removeListener(playerEventListener);
            simpleExoPlayer.addListener(playerEventListener = new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // The spinner shows while buffering and hides once ready; other states leave
                    // it as it is.
                    if (playbackState == SimpleExoPlayer.STATE_BUFFERING) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (playbackState == SimpleExoPlayer.STATE_READY) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                // Behind-live-window means playback fell behind the part of the stream still
                // available. HLS is re-prepared from the stored source; other formats restart from
                // a URL in formatURL.
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    progressBar.setVisibility(View.GONE);
                    if (Util.isBehindLiveWindow(error)) {
                        if (hlsMediaSource != null) {
                            preparePlayer(hlsMediaSource);
                        } else {
                            // With no manifest URLs, the chosen format is reloaded; with one, the
                            // first entry in formatURL is used.
                            if (TextUtils.isEmpty(hlsVideo) && TextUtils.isEmpty(dashVideo)) {
                                initPlayer(formatURL.get(videoURLPosition).getUrl(), audioURL);
                            } else {
                                initPlayer(formatURL.get(0).getUrl(), audioURL);
                            }
                        }
                    } else {
                        // The error counter escalates in steps. Up to 3 errors retry the same URL.
                        // On 4 and 5, the DASH manifest is used if one exists; otherwise they step
                        // to the next format. Above 6 the counter resets and extraction
                        // starts again from the id. When the count is exactly 6, the final else
                        // branch retries the current URL.
                        playerErrorCount++;
                        if (playerErrorCount > 3 && playerErrorCount < 6 && !TextUtils.isEmpty(dashVideo)) {
                            initPlayer(dashVideo, audioURL);
                        } else if (playerErrorCount > 3 && playerErrorCount < 6) {
                            // The step stops at the last entry. With three formats and
                            // videoURLPosition 2, the check is 3 > 3, which is false, so the last
                            // URL is loaded again.
                            if (formatURL.size() > videoURLPosition + 1) {
                                videoURLPosition++;
                            }
                            changeVideoQuality(formatURL.get(videoURLPosition).getUrl());
                        } else if (playerErrorCount > 6) {
                            playerErrorCount = 0;
                            Util.showProDialog(Env.currentActivity);
                            String id = "";
                            if (scheduledBean != null) {
                                id = scheduledBean.getYt_videoid();
                            } else {
                                id = streamBean.getYt_videoid();
                            }
                            if (id.length() == 11) {
                                getYoutubeDownloadUrl(id);
                            } else {
                                getYoutubeDownloadUrl(Util.getYouTubeId(id));
                            }
                        } else {
                            initPlayer(formatURL.get(videoURLPosition).getUrl(), audioURL);
                        }
                    }
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onSeekProcessed() {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * In-app extraction path. Adaptive streams are used when present, muxed streams otherwise.
     * From either list, mp4 entries with a URL and quality label are kept, and the last one whose
     * label contains "360" plays. An extraction error, an empty result or an exception passes the
     * id to getYoutubeDownloadUrl.
     */
    private void extractFromYoutubeExtractor(String youtubeUrl) {
        try {
            YoutubeStreamExtractor youtubeExtractor = new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
                @Override
                public void onExtractionGoesWrong(ExtractorException e) {
                    Util.dismissProDialog();
                    e.printStackTrace();
                    Util.showProDialog(Env.currentActivity);
                    if (youtubeUrl.length() == 11) {
                        getYoutubeDownloadUrl(youtubeUrl);
                    } else {
                        getYoutubeDownloadUrl(Util.getYouTubeId(youtubeUrl));
                    }

                }

                @Override
                public void onExtractionDone(List<YTMedia> adativeStream, List<YTMedia> muxedStream, List<YTSubtitles> subtitles, YoutubeMeta ytMeta) {
                    Util.dismissProDialog();
                    if (adativeStream != null && adativeStream.size() > 0) {
                        extractCount = 0;
                        int i = 0;
                        // pos comes from the counter of kept entries, not the stream index, so it
                        // equals the entry's index in formatURL.
                        for (YTMedia ytmedia : adativeStream) {
                            if (ytmedia != null) {
                                if (!TextUtils.isEmpty(ytmedia.getMimeType()) && !TextUtils.isEmpty(ytmedia.getUrl()) && !TextUtils.isEmpty(ytmedia.getQualityLabel()) && ytmedia.getMimeType().contains("mp4")) {
                                    FormatData formatData = new FormatData();
                                    formatData.setUrl(ytmedia.getUrl());
                                    formatData.setFormat(ytmedia.getQualityLabel());
                                    formatData.setPos(i);
                                    formatURL.add(formatData);
                                    i++;
                                }
                            }
                            // Any stream with one of these three itags becomes audioURL, so the
                            // last match in list order wins.
                            switch (ytmedia.getItag()) {
                                case 250:
                                    audioURL = ytmedia.getUrl();
                                    break;
                                case 251:
                                    audioURL = ytmedia.getUrl();
                                    break;
                                case 249:
                                    audioURL = ytmedia.getUrl();
                                    break;
                            }
                        }

                        // The dialog and control wiring are set up before playback, so fullscreen,
                        // quality and speed work once the player starts.
                        initFullscreenDialog();
                        initFullscreenButton();
                        if (formatURL.size() > 0) {
                            i = 0;
                            // The default here is index 0. With labels 144p, 360p and 720p the
                            // loop ends with i = 1 and plays 360p; when several labels contain
                            // 360, the last one wins.
                            for (int j = 0; j < formatURL.size(); j++) {
                                if (formatURL.get(j).getFormat().toLowerCase().contains("360")) {
                                    i = j;
                                }
                            }
                            videoURLPosition = i;
                            videoURL = (formatURL.get(i).getUrl());
                            initPlayer(formatURL.get(i).getUrl(), audioURL);
                        } else {
                            Util.showProDialog(Env.currentActivity);
                            if (youtubeUrl.length() == 11) {
                                getYoutubeDownloadUrl(youtubeUrl);
                            } else {
                                getYoutubeDownloadUrl(Util.getYouTubeId(youtubeUrl));
                            }
                        }
                    } else {
                        if (muxedStream != null && muxedStream.size() > 0) {
                            extractCount = 0;
                            int i = 0;
                            for (YTMedia ytmedia : muxedStream) {
                                if (ytmedia != null) {
                                    if (!TextUtils.isEmpty(ytmedia.getMimeType()) && !TextUtils.isEmpty(ytmedia.getUrl()) && !TextUtils.isEmpty(ytmedia.getQualityLabel()) && ytmedia.getMimeType().contains("mp4")) {
                                        FormatData formatData = new FormatData();
                                        formatData.setUrl(ytmedia.getUrl());
                                        formatData.setFormat(ytmedia.getQualityLabel());
                                        formatData.setPos(i);
                                        formatURL.add(formatData);
                                        i++;
                                    }
                                }
                            }

                            initFullscreenDialog();
                            initFullscreenButton();
                            // The muxed list is reversed before the "360" search. Pos values are
                            // renumbered so that pos equals the list index.
                            Collections.reverse(formatURL);
                            if (formatURL.size() > 0) {
                                i = 0;
                                for (int j = 0; j < formatURL.size(); j++) {
                                    formatURL.get(j).setPos(j);
                                    if (formatURL.get(j).getFormat().toLowerCase().contains("360")) {
                                        i = j;
                                    }
                                }
                                videoURLPosition = i;
                                videoURL = (formatURL.get(i).getUrl());
                                initPlayer(formatURL.get(i).getUrl(), audioURL);
                            } else {
                                Util.showProDialog(Env.currentActivity);
                                if (youtubeUrl.length() == 11) {
                                    getYoutubeDownloadUrl(youtubeUrl);
                                } else {
                                    getYoutubeDownloadUrl(Util.getYouTubeId(youtubeUrl));
                                }
                            }
                        } else {
                            Util.showProDialog(Env.currentActivity);
                            if (youtubeUrl.length() == 11) {
                                getYoutubeDownloadUrl(youtubeUrl);
                            } else {
                                getYoutubeDownloadUrl(Util.getYouTubeId(youtubeUrl));
                            }
                        }
                    }
                }
            }).useDefaultLogin();
            // The listener above receives the result of Extract, both on success and on error.
            youtubeExtractor.Extract(youtubeUrl);
        } catch (Exception ex) {
            Util.dismissProDialog();
            Util.showProDialog(Env.currentActivity);
            if (youtubeUrl.length() == 11) {
                getYoutubeDownloadUrl(youtubeUrl);
            } else {
                getYoutubeDownloadUrl(Util.getYouTubeId(youtubeUrl));
            }
            ex.printStackTrace();
        }
    }

    /**
     * Second extraction path, run as an AsyncTask. If the task cannot even start, only the
     * progress dialog is dismissed.
     */
    private void getYoutubeDownloadUrl(String youtubeVideoUrl) {
        try {
            new AsyncTaskVideo().execute(youtubeVideoUrl);
        } catch (Exception ex) {
            Util.dismissProDialog();
            ex.printStackTrace();
        }
    }

    /**
     * Runs YoutubeJExtractor on a background thread and returns video streams to onPostExecute.
     * audioURL, dashVideo and hlsVideo are written straight into the activity's fields as side
     * results.
     */
    private class AsyncTaskVideo extends AsyncTask<String, String, List<AdaptiveVideoStream>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AdaptiveVideoStream> doInBackground(String... strings) {
            YoutubeJExtractor youtubeJExtractor = new YoutubeJExtractor();
            List<AdaptiveVideoStream> ListAudioVideo = new ArrayList<>();
            try {

                if (!TextUtils.isEmpty(strings[0])) {
                    youtubeJExtractor.extract(strings[0], new JExtractorCallback() {
                        List<AdaptiveVideoStream> listAdaptive = null;
                        List<MuxedStream> listMux = null;

                        @Override
                        public void onSuccess(YoutubeVideoData youtubeVideoData) {
                            Util.dismissProDialog();
                            if (youtubeVideoData != null) {
                                listAdaptive = youtubeVideoData.getStreamingData().getAdaptiveVideoStreams();
                                listMux = youtubeVideoData.getStreamingData().getMuxedStreams();
                                // For live content the adaptive list is emptied, so the muxed
                                // streams below take its place.
                                if (youtubeVideoData.getVideoDetails().isLiveContent()) {
                                    listAdaptive.clear();
                                }
                                if (listAdaptive == null || listAdaptive.size() < 1) {
                                    // Muxed streams are wrapped as AdaptiveVideoStream objects so
                                    // a single list type reaches getUrlsFromFormats.
                                    for (MuxedStream muxedStream : listMux) {
                                        AdaptiveVideoStream ad = new AdaptiveVideoStream(muxedStream.getMimeType(), "",
                                                muxedStream.getBitrate(),
                                                muxedStream.getItag(),
                                                muxedStream.getUrl(),
                                                muxedStream.getAverageBitrate(),
                                                0,
                                                0,
                                                "",
                                                muxedStream.getQualityLabel(),
                                                muxedStream.getProjectionType());
                                        listAdaptive.add(ad);
                                    }
                                }
                                List<AdaptiveAudioStream> listAudio = youtubeVideoData.getStreamingData().getAdaptiveAudioStreams();
                                dashVideo = youtubeVideoData.getStreamingData().getDashManifestUrl();
                                hlsVideo = youtubeVideoData.getStreamingData().getHlsManifestUrl();
                                if (listAudio.size() > 0) {
                                    for (AdaptiveAudioStream audio : listAudio) {
                                        switch (audio.getiTag()) {
                                            case 250:
                                                audioURL = audio.getUrl();
                                                break;
                                            case 251:
                                                audioURL = audio.getUrl();
                                                break;
                                            case 249:
                                                audioURL = audio.getUrl();
                                                break;
                                        }
                                    }
                                }
                            }
                            // The result list is refilled from listAdaptive, and doInBackground
                            // returns this same list to onPostExecute.
                            ListAudioVideo.clear();
                            ListAudioVideo.addAll(listAdaptive);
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
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ListAudioVideo;
        }

        /**
         * When streams were found they go to getUrlsFromFormats. With none, a manifest URL plays
         * as a single "Auto" format, HLS preferred over DASH. With no manifest either, the class
         * is handed to WatchLiveClassYoutubeDetailActivity.
         */
        @Override
        protected void onPostExecute(List<AdaptiveVideoStream> s) {
            Util.dismissProDialog();
            super.onPostExecute(s);
            if (s.size() > 0) {
                getUrlsFromFormats(s);
            } else {
                if (TextUtils.isEmpty(hlsVideo) && TextUtils.isEmpty(dashVideo)) {
                    fetchVideoFormatServer();
                } else {
                    FormatData formatData = new FormatData();
                    if (!TextUtils.isEmpty(hlsVideo))
                        formatData.setUrl(hlsVideo);
                    else
                        formatData.setUrl(dashVideo);
                    formatData.setFormat("Auto");
                    formatData.setPos(0);
                    formatURL.add(formatData);
                    // The lone Auto entry has pos 0, so videoURLPosition 0 both plays it and
                    // highlights it in the menu.
                    videoURLPosition = 0;
                    videoURL = formatURL.get(0).getUrl();
                    initFullscreenDialog();
                    initFullscreenButton();
                    initPlayer(formatURL.get(0).getUrl(), audioURL);
                }
            }
        }
    }

    /**
     * Rebuilds formatURL from the extractor's streams. Without a DASH manifest, every mp4 stream
     * with a URL and quality label is kept; with one, only labels containing 144, 240, 360, 480,
     * 720 or 1080 are kept. The default choice is the last entry, replaced by the last one whose
     * label contains "360".
     */
    private void getUrlsFromFormats(List<AdaptiveVideoStream> listUrl) {
        formatURL.clear();
        try {
            if (listUrl.size() > 0) {
                int i = 0;
                for (AdaptiveVideoStream formats : listUrl) {
                    if (formats != null) {
                        if (!TextUtils.isEmpty(formats.getUrl()) && !TextUtils.isEmpty(formats.getQualityLabel()) && formats.getExtension().contains("mp4")) {
                            if (TextUtils.isEmpty(dashVideo)) {
                                FormatData formatData = new FormatData();
                                formatData.setUrl(formats.getUrl());
                                formatData.setFormat(formats.getQualityLabel());
                                formatData.setPos(i);
                                formatURL.add(formatData);
                                i++;
                            } else {
                                if (formats.getQualityLabel().contains("144") ||
                                        formats.getQualityLabel().contains("240") ||
                                        formats.getQualityLabel().contains("360") ||
                                        formats.getQualityLabel().contains("480") ||
                                        formats.getQualityLabel().contains("720") ||
                                        formats.getQualityLabel().contains("1080")) {
                                    FormatData formatData = new FormatData();
                                    formatData.setUrl(formats.getUrl());
                                    formatData.setFormat(formats.getQualityLabel());
                                    formatData.setPos(i);
                                    formatURL.add(formatData);
                                    i++;
                                }
                            }
                        }
                    }
                }
                initFullscreenDialog();
                initFullscreenButton();
                if (formatURL.size() > 0) {
                    // For example, labels 240p, 480p and 720p contain no 360, so i stays 2 and
                    // 720p plays.
                    i = formatURL.size() - 1;
                    for (int j = 0; j < formatURL.size(); j++) {
                        if (formatURL.get(j).getFormat().toLowerCase().contains("360")) {
                            i = j;
                        }
                    }
                    videoURLPosition = i;
                    videoURL = (formatURL.get(i).getUrl());
                    initPlayer(formatURL.get(i).getUrl(), audioURL);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Final fallback: starts WatchLiveClassYoutubeDetailActivity with the same bean extra this
     * screen received, then finishes this one.
     */
    private void fetchVideoFormatServer() {
        try {
            Intent intent = new Intent(Env.currentActivity, WatchLiveClassYoutubeDetailActivity.class);
            if (scheduledBean != null) {
                intent.putExtra("scheduledBean", scheduledBean);
            } else {
                intent.putExtra("streamBean", streamBean);
            }
            startActivity(intent);
            Util.startAct(Env.currentActivity);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the study material for the class and updates the count label, for example "Attach
     * study material (3)" for three items. An empty material list shows (0) but leaves
     * attachmentList as it was. An unsuccessful response, an unreadable body or a network failure
     * shows a server error.
     */
    private void getAttachments(String liveClassId) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<LiveClassAttachData> call = apiInterface.getLiveClassAttachmentList(Config.getJwtToken(), liveClassId);
        call.enqueue(new Callback<LiveClassAttachData>() {
            @Override
            public void onResponse(Call<LiveClassAttachData> call, Response<LiveClassAttachData> response) {
                Util.dismissProDialog();
                try {
                    if (response.body() != null && response.isSuccessful()) {
                        LiveClassAttachData liveClassAttachData = response.body();
                        if (liveClassAttachData.getCode() == 200) {
                            if (liveClassAttachData.getMaterial().size() > 0) {
                                attachmentList.clear();
                                attachmentList.addAll(liveClassAttachData.getMaterial());
                                txtMaterialCount.setText("Attach study material " + "(" + attachmentList.size() + ")");
                            } else {
                                txtMaterialCount.setText("Attach study material " + "(" + 0 + ")");
                            }
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<LiveClassAttachData> call, Throwable t) {
                Log.e("fail", t.toString());
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    /**
     * Prepares the given source again with position and state reset; used for the stored HLS
     * source after a behind-live-window error.
     */
    private void preparePlayer(MediaSource mediaSource) {
        try {
            simpleExoPlayer.prepare(mediaSource, true, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * PlaybackPreparer hook registered on the PlayerView in initPlayer; it retries the current
     * source on the existing player.
     */
    @Override
    public void preparePlayback() {
        if (simpleExoPlayer != null)
            simpleExoPlayer.retry();
    }

    /**
     * Server-first path used when isVideoExtractServer is "1". The id is normalized as elsewhere,
     * and nothing happens while offline.
     */
    private void fetchVideoFormatServer2(String yt_videoid) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                if (yt_videoid.length() == 11) {
                    getVideoFormatServerTwo(yt_videoid);
                } else {
                    getVideoFormatServerTwo(Util.getYouTubeId(yt_videoid));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the server for formats. A 200 response that yields entries fills formatURL through
     * parseVideoURLServer2 and plays the last "360" match, or the last entry if there is none.
     * Every other outcome falls back to the in-app extractor through callVideoExtractor.
     */
    private void getVideoFormatServerTwo(String videoId) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<VideoPlayData> call = apiInterface.getVideoFormat2(videoId);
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
                                int i = formatURL.size() - 1;
                                for (int j = 0; j < formatURL.size(); j++) {
                                    if (formatURL.get(j).getFormat().toLowerCase().contains("360")) {
                                        i = j;
                                    }
                                }
                                videoURLPosition = i;
                                videoURL = (formatURL.get(i).getUrl());
                                initFullscreenDialog();
                                initFullscreenButton();
                                initPlayer(formatURL.get(i).getUrl(), audioURL);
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
                        // The error body is parsed only to check whether it is JSON. The extractor
                        // fallback runs in either case.
                        new JSONObject(response.errorBody().string());
                        Util.showProDialog(Env.currentActivity);
                        callVideoExtractor();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Util.showProDialog(Env.currentActivity);
                        callVideoExtractor();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Util.showProDialog(Env.currentActivity);
                        callVideoExtractor();
                    }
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

    /**
     * Falls back from the server path to extractFromYoutubeExtractor for whichever bean is set. It
     * normalizes the id as elsewhere and shows the progress dialog again first.
     */
    private void callVideoExtractor() {
        try {
            if (scheduledBean != null) {
                if (!TextUtils.isEmpty(scheduledBean.getYt_videoid()) && scheduledBean.getYt_videoid().length() == 11) {
                    Util.showProDialog(Env.currentActivity);
                    extractFromYoutubeExtractor(scheduledBean.getYt_videoid());
                } else {
                    Util.showProDialog(Env.currentActivity);
                    extractFromYoutubeExtractor(Util.getYouTubeId(scheduledBean.getYt_videoid()));
                }
            } else {
                if (!TextUtils.isEmpty(streamBean.getYt_videoid()) && streamBean.getYt_videoid().length() == 11) {
                    Util.showProDialog(Env.currentActivity);
                    extractFromYoutubeExtractor(streamBean.getYt_videoid());
                } else {
                    Util.showProDialog(Env.currentActivity);
                    extractFromYoutubeExtractor(Util.getYouTubeId(streamBean.getYt_videoid()));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds formatURL and audioURL from the server list. Only webm entries with a quality label
     * are kept, one per label compared ignoring case, and pos counts the kept entries.
     */
    private void parseVideoURLServer2(List<VideoPlayData.FormatsBean> list) {
        try {
            formatURL.clear();
            audioURL = "";
            int counter = 0;
            for (VideoPlayData.FormatsBean formats : list) {
                if (!TextUtils.isEmpty(formats.getContainer())) {
                    if ("webm".equals(formats.getContainer())) {
                        if (!TextUtils.isEmpty(formats.getItag()) || formats.getItag().equals("242") || formats.getItag().equals("243")
                                || formats.getItag().equals("244") || formats.getItag().equals("245") || formats.getItag().equals("246")
                                || formats.getItag().equals("247") || formats.getItag().equals("248") || formats.getItag().equals("271")
                                || formats.getItag().equals("278") || formats.getItag().equals("313")) {
                            FormatData formatData = new FormatData();
                            boolean exist = false;
                            // Duplicate check: two webm entries both labelled 720p give one 720p
                            // format, taken from the first entry seen.
                            for (FormatData d : formatURL) {
                                if (!TextUtils.isEmpty(formats.getQualityLabel())) {
                                    if (d.getFormat().equalsIgnoreCase(formats.getQualityLabel()))
                                        exist = true;
                                }
                            }
                            if (!exist && !TextUtils.isEmpty(formats.getQualityLabel())) {
                                formatData.setUrl(formats.getUrl());
                                formatData.setFormat(formats.getQualityLabel());
                                formatData.setPos(counter);
                                formatURL.add(formatData);
                                counter++;
                            }
                        }
                    }
                }
                // The audio check runs on every entry regardless of container, so audioURL ends up
                // with the URL of the last entry whose itag is 249, 250 or 251.
                switch (formats.getItag()) {
                    case "251":
                        audioURL = formats.getUrl();
                        break;
                    case "250":
                        audioURL = (formats.getUrl());
                        break;
                    case "249":
                        audioURL = (formats.getUrl());
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns a socket payload into a MessagesBean, filling missing keys with defaults (empty
     * strings, type 1, __v 0) and using an empty student bean when student_id is absent. It then
     * appends the message and scrolls. Vibration and the message tone follow the user's settings
     * in Config.
     */
    private void addMessage(JSONObject object) {
        try {
            txtNoLiveClass.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);
            QuestionMessageData.MessagesBean messagesBean = null;
            if (object != null) {
                messagesBean = new QuestionMessageData.MessagesBean();
                messagesBean.set_id(object.has("_id") ? object.getString("_id") : "");
                messagesBean.setLiveclass_id(object.has("liveclass_id") ? object.getString("liveclass_id") : "");
                messagesBean.setMessage(object.has("message") ? object.getString("message") : "");
                messagesBean.setType(object.has("type") ? object.getInt("type") : 1);
                messagesBean.setLink(object.has("link") ? object.getString("link") : "");
                messagesBean.setFrom(object.has("from") ? object.getString("from") : "");
                messagesBean.setCreated_at(object.has("created_at") ? object.getString("created_at") : "");
                messagesBean.set__v(object.has("__v") ? object.getInt("__v") : 0);

                QuestionMessageData.MessagesBean.StudentIdBean studentID = new QuestionMessageData.MessagesBean.StudentIdBean();
                JSONObject studentJSON = object.has("student_id") ? object.getJSONObject("student_id") : null;
                if (studentJSON != null) {
                    studentID.set_id(studentJSON.has("_id") ? studentJSON.getString("_id") : "");
                    studentID.setInstitute_id(studentJSON.has("institute_id") ? studentJSON.getString("institute_id") : "");
                    studentID.setName(studentJSON.has("name") ? studentJSON.getString("name") : "");
                    studentID.setProfileimage(studentJSON.has("profileimage") ? studentJSON.getString("profileimage") : "");
                }
                messagesBean.setStudent_id(studentID);
                messageList.add(messagesBean);
                questionMessageAdapter.notifyDataSetChanged();
                updateRecycleView();
                if (Config.getIsMessageVibrate()) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // 500 ms one-shot vibration at default amplitude; devices below O use the
                        // older duration-only call.
                        v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        //deprecated in API 26
                        v.vibrate(500);
                    }
                }
                if (Config.getIsMessageSound()) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.messege_tone);
                    // Each tone gets its own MediaPlayer, which releases itself when playback
                    // completes.
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayer.start(); // no need to call prepare(); create() does that for you
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Server signal that the class has ended. On the UI thread, the player is released and the
     * video frame is replaced by the end-of-class panel.
     */
    private Emitter.Listener endClassEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        releasePlayer();
                        main_media_frame.setVisibility(View.GONE);
                        rlEndClass.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };
}
