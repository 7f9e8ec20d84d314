/*
 * Runs a teacher's live class broadcast on screen, combining a camera stream, a Socket.IO chat
 * channel and several REST calls. onCreate starts the LiveVideoBroadcaster service, and onStart
 * binds to it; mConnection then hands it the GL preview surface and opens a camera. init connects
 * the socket and loads the message history, then checkPermission leads, after a 5 s delay, to
 * startStream, whose success triggers startLiveStream2 10 s later, a visible countdown, and
 * finally startTimer. That timer checks the connection every 5 s and, through TimerHandler on the
 * main thread, either retries broadcasting or stops it with a warning tone. State is shared across
 * callbacks through mLiveVideoBroadcaster (null while unbound), scheduledList (the adapter's
 * backing list) and messageHold (texts queued while the socket is down).
 */
package com.melderio.example.teacher.views.activity.liveclass;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.application.YourApplication;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.receiver.ConnectivityReceiver;
import com.melderio.example.teacher.adapter.liveclass.LiveViewersAdapter;
import com.melderio.example.teacher.adapter.liveclass.QuestionMessageLiveStreamAdapter;
import com.melderio.example.teacher.dao.LiveClassData;
import com.melderio.example.teacher.dao.QuestionMessageData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.engineio.client.transports.WebSocket;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.button.MaterialButton;
import com.mlsdev.animatedrv.AnimatedRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import io.antmedia.android.broadcaster.ILiveVideoBroadcaster;
import io.antmedia.android.broadcaster.LiveVideoBroadcaster;
import io.antmedia.android.broadcaster.utils.Resolution;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity also acts as the click listener for its buttons and adapter rows, and as the
 * connectivity listener that onResume registers with the application, so loss of network reaches
 * onNetworkConnectionChanged.
 */
public class LiveStreamRTMPActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private CoordinatorLayout coordinatorLayout;

    /**
     * txtViewCount shows the number of students in the latest viewers_list event; txtLiveAnim is
     * the animated label used for the pre-broadcast shake and the 5-to-1 countdown.
     */
    private TextView txtViewCount, txtLiveAnim;
    /**
     * Started in init and restarted after a successful retry; stopBroadcastOnError and onDestroy
     * stop it, so it shows time since the last successful (re)connection.
     */
    private Chronometer chronometer;
    /**
     * Camera preview surface handed to the broadcaster in onServiceConnected; it must exist in the
     * layout before binding completes.
     */
    private GLSurfaceView mGLView;
    private MaterialButton mbSwitchCamera, mbFinish, mbSettings, mbAudioMessageOn, mbAudioMessageOff;
    /**
     * Null until onServiceConnected runs and null again after onStop or onServiceDisconnected, so
     * code running from delayed handlers or the timer can see either state.
     */
    private ILiveVideoBroadcaster mLiveVideoBroadcaster;
    private Intent mLiveVideoBroadcasterServiceIntent;
    private RecyclerView recycler_view;
    /**
     * Comes from the "scheduledBean" intent extra; its id is used for socket registration, every
     * API call and the final report, and its smtp key is the target given to startBroadcasting.
     */
    private LiveClassData.ScheduledBean scheduledBean = null;
    /**
     * Read once in init and reused as the socket query token and the token for the message and
     * end-stream API calls.
     */
    private String jwtPass = "";
    /**
     * Single list shared with questionMessageAdapter: setupAdapter replaces its contents with the
     * server history, while addMessage, sendMessage and the offline send path append to it before
     * notifying the adapter.
     */
    private List<QuestionMessageData.MessagesBean> scheduledList = new ArrayList<>();
    private QuestionMessageLiveStreamAdapter questionMessageAdapter;
    private View.OnClickListener onClickListener;
    private boolean isVideo = true, isAudio = true;
    private int videoQualityPosition = -1;
    /**
     * Set at the start of init; onDestroy subtracts it from the current time to report the session
     * length in whole seconds.
     */
    private long now = -1;
    /**
     * Taken from the "resolution" extra and null when it is absent; startStream passes it to the
     * broadcaster before each first broadcast attempt.
     */
    private Resolution resolution = null;
    /**
     * The default 2 equals Configuration.ORIENTATION_LANDSCAPE; onCreate overwrites it from the
     * intent before anything reads it.
     */
    private int orientation = 2;
    /**
     * Player for auto-played type 4 messages; at most one is kept, the previous one being released
     * before a new one is created, and onDestroy releases the last.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Latest students array from the viewers_list event; tapping the viewer count opens the popup
     * only when this holds at least one entry.
     */
    private JSONArray studentAr = null;
    /**
     * Warning tone created by stopBroadcastOnError; a delayed task releases it after 5 s, and
     * onDestroy releases it if the activity ends first.
     */
    private MediaPlayer mpError = null;
    /**
     * Created lazily by startTimer; stopTimer cancels it and sets it back to null so the next
     * start builds a fresh Timer, because a cancelled Timer cannot take new tasks.
     */
    private Timer mTimer;
    /**
     * Created in onCreate on the main thread, so messages posted from the Timer's background
     * thread are handled on the main thread, where views and the broadcaster can be touched.
     */
    public LiveStreamRTMPActivity.TimerHandler mTimerHandler;
    /**
     * Counts unsuccessful HTTP responses from the start calls and is shared by both of them.
     * Example: with every reply failing, calls go out at counts 0, 1, 2 and 3, each followed by a
     * retry, so up to five requests are made before the count reaches 4 and retries stop.
     */
    private int streamStartCount = 0;
    /**
     * Image options with memory and disk caching and EXIF orientation, used only by the
     * full-screen image preview.
     */
    private DisplayImageOptions options;
    private ImageView ivPreview;
    private RelativeLayout rlMessage;
    private LinearLayout llMessage, llSend;
    private ImageView imvSend;
    private EditText edtMessage;
    /**
     * Texts typed while the socket was disconnected; the EVENT_CONNECT listener sends them, in the
     * order they were typed, and clears the list.
     */
    private List<String> messageHold = new ArrayList<>();
    /**
     * Whether the audio-message toggle is currently expanded; mbSettings flips it and swaps its
     * icon between the grey gear and the cross.
     */
    private boolean isSettingShow = false;
    /**
     * Starts from the stored auto-play preference, and onClick keeps it and Config in step.
     * addMessage reads Config directly rather than this field.
     */
    private boolean isAudioMessage = Config.getIsAutoPlay();

    /**
     * checkPermission needs all three to be granted before streaming; if any is missing, all three
     * are requested together under PERMISSION_REQ_CODE.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Registered in init for CONNECTIVITY_ACTION (API 24 and later only) and unregistered in
     * onDestroy.
     */
    public ConnectivityReceiver myReceiver = new ConnectivityReceiver();

    /**
     * Socket.IO client built in init; it carries teacher registration, incoming student messages,
     * viewer lists, outgoing replies and end_stream.
     */
    private Socket mSocket;
    /**
     * 0x10 is 16; onRequestPermissionsResult uses it to tell this request apart from the
     * broadcaster's own permission flow.
     */
    private static final int PERMISSION_REQ_CODE = 0x10;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole broadcast, so the screen does not time out while
        // the teacher is talking rather than touching it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature must be requested before setContentView, otherwise Android throws, so
        // this call stays ahead of the layout inflation below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The service is started as well as bound, which lets it keep running independently of the
        // binding that onStart and onStop manage.
        mLiveVideoBroadcasterServiceIntent = new Intent(this, LiveVideoBroadcaster.class);
        startService(mLiveVideoBroadcasterServiceIntent);
        // Any value other than landscape leads to the portrait branch below, and a missing extra
        // falls back to landscape.
        orientation = getIntent().hasExtra("orientation") ? getIntent().getIntExtra("orientation", Configuration.ORIENTATION_LANDSCAPE) : Configuration.ORIENTATION_LANDSCAPE;
        resolution = getIntent().hasExtra("resolution") ? (Resolution) getIntent().getSerializableExtra("resolution") : null;
        scheduledBean = getIntent().hasExtra("scheduledBean") ? (LiveClassData.ScheduledBean) getIntent().getSerializableExtra("scheduledBean") : null;
        setContentView(R.layout.activity_live_stream_rtmp);
        // Must exist before startTimer can run, because the timer task posts to it as soon as the
        // countdown finishes.
        mTimerHandler = new LiveStreamRTMPActivity.TimerHandler();

        // Locks the requested orientation so the activity is not recreated on rotation, which
        // would rebuild the socket and the broadcaster binding mid-stream.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mGLView = (GLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);
        if (mGLView != null) {
            // GLSurfaceView accepts the client version only before a renderer is attached, so it
            // is set here, before the view is handed to the broadcaster in onServiceConnected.
            mGLView.setEGLContextClientVersion(2);
        }

        // onCreate already runs on the UI thread, so runOnUiThread executes init immediately,
        // before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // BIND_AUTO_CREATE recreates the service if onStop has stopped it.
        bindService(mLiveVideoBroadcasterServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Wires the views, builds the socket and history list, and finally calls checkPermission,
     * which starts the streaming chain. Everything is inside one try block, so an exception stops
     * all later steps, including permission checks and receiver registration.
     */
    private void init() {
        try {
            // Marks the session start for the duration report in onDestroy.
            now = System.currentTimeMillis();
            txtLiveAnim = findViewById(R.id.txtLiveAnim);
            mbFinish = findViewById(R.id.mbFinish);
            mbSwitchCamera = findViewById(R.id.mbSwitchCamera);
            mbAudioMessageOff = findViewById(R.id.mbAudioMessageOff);
            mbAudioMessageOn = findViewById(R.id.mbAudioMessageOn);
            mbSettings = findViewById(R.id.mbSettings);
            rlMessage = findViewById(R.id.rlMessage);
            llMessage = findViewById(R.id.llMessage);
            llSend = findViewById(R.id.llSend);
            imvSend = findViewById(R.id.imvSend);
            edtMessage = findViewById(R.id.edtMessage);
            // All buttons share onClick, which dispatches on the view id; the same listener is
            // later given to the adapters so that row clicks such as llImage arrive there too.
            mbSwitchCamera.setOnClickListener(this);
            mbSettings.setOnClickListener(this);
            mbFinish.setOnClickListener(this);
            mbAudioMessageOff.setOnClickListener(this);
            mbAudioMessageOn.setOnClickListener(this);
            // Kept as a field because setDataOnUI and showPopupLiveStudent pass it to their
            // adapters.
            onClickListener = this;
            imvSend.setOnClickListener(this);
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            jwtPass = Config.getJwtToken();

            // This local IO.Options shadows the image options field of the same name for the rest
            // of init.
            IO.Options options = new IO.Options();
            // forceNew makes the client build a new Manager rather than reuse one cached for the
            // same URL.
            options.forceNew = true; // Force all connections to create a new Manager
            // The JWT goes to the server as a query parameter of the handshake.
            options.query = "token="+jwtPass;
            // Restricts the transport to WebSocket, so the client does not start with long
            // polling.
            options.transports = new String[]{WebSocket.NAME};
            mSocket = IO.socket(APIClient.getBaseUrl(), options);

            // Event handlers are attached before connect() so that no early viewers_list or
            // new_message event is missed.
            mSocket.on("viewers_list", onNewViewerEvent);
            mSocket.on("new_message", onNewMessageEvent);
            // Runs on the socket's thread at every connect, including automatic reconnects, so the
            // teacher is registered again each time. Queued texts are flushed on a separate
            // thread.
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "Connected Now");
                    sendLiveClassId(scheduledBean.get_id());
                    if(messageHold.size()>0){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendHoldMessage();
                            }
                        }).start();
                    }
                }
            });
            mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "DisConnected Now");
                }
            });
            mSocket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_CONNECT_ERROR Now");
                }
            });
            mSocket.on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_RECONNECTING Now");
                }
            });
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_CONNECT_TIMEOUT Now");
                }
            });
            // connect() returns before the handshake finishes, so this check only covers a socket
            // that is already connected; in the usual case the EVENT_CONNECT listener sends the
            // id.
            mSocket.connect();
            if(mSocket.connected()){
                Log.e("Socket", "Connected");
                sendLiveClassId(scheduledBean.get_id());
            }


            chronometer = findViewById(R.id.chronometer);
            recycler_view = findViewById(R.id.recycler_view);
            txtViewCount = findViewById(R.id.txtViewCount);
            txtViewCount.setOnClickListener(this);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            // Rows grow as messages arrive, so the fixed-size optimisation is turned off.
            recycler_view.setHasFixedSize(false);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            // Without internet no adapter is created; the offline send path creates one on demand
            // by calling setDataOnUI when it finds the adapter null.
            if(Util.hasInternet(Env.currentActivity)) {
                setDataOnUI(scheduledBean);
                getQuestionMessage(jwtPass, scheduledBean.get_id());
            } else {
                Util.showNoInternetToast();
            }
            // The message list is 140sdp tall in landscape and 300sdp tall in portrait, giving the
            // taller portrait screen more room for the chat overlay.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ViewGroup.LayoutParams layoutParams = recycler_view.getLayoutParams();
                layoutParams.height = (int) getResources().getDimension(R.dimen._140sdp);
                recycler_view.setLayoutParams(layoutParams);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ViewGroup.LayoutParams layoutParams = recycler_view.getLayoutParams();
                layoutParams.height = (int) getResources().getDimension(R.dimen._300sdp);
                recycler_view.setLayoutParams(layoutParams);
            }

            chronometer.start();
            // The entry point of the broadcast: with every permission granted it schedules
            // startStream, otherwise the request result continues the flow in
            // onRequestPermissionsResult.
            checkPermission();
            // From API 24, CONNECTIVITY_ACTION is delivered only to receivers registered at
            // runtime, so it is registered here. On older releases nothing is registered and the
            // unregister in onDestroy throws, which is caught there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                registerReceiver(myReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches every click in the screen, including clicks routed from adapter rows, by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The "off" button is visible while auto-play is disabled, so tapping it enables
            // auto-play, saves the preference and shows the "on" button in its place; the next
            // case does the reverse.
            case R.id.mbAudioMessageOff:
                isAudioMessage = true;
                Config.setIsAutoPlay(true);
                mbAudioMessageOff.setVisibility(View.GONE);
                mbAudioMessageOn.setVisibility(View.VISIBLE);
                break;
            case R.id.mbAudioMessageOn:
                isAudioMessage = false;
                Config.setIsAutoPlay(false);
                mbAudioMessageOff.setVisibility(View.VISIBLE);
                mbAudioMessageOn.setVisibility(View.GONE);
                break;
            // Does nothing while the service is unbound, because mLiveVideoBroadcaster is null
            // then.
            case R.id.mbSwitchCamera:
                if (mLiveVideoBroadcaster != null) {
                    mLiveVideoBroadcaster.changeCamera();
                }
                break;
            // Expanding the settings shows only the toggle that matches the current auto-play
            // state, so exactly one of the two audio buttons is visible while expanded and neither
            // is visible while collapsed.
            case R.id.mbSettings:
                if(isSettingShow) {
                    isSettingShow = false;
                    mbAudioMessageOff.setVisibility(View.GONE);
                    mbAudioMessageOn.setVisibility(View.GONE);
                    mbSettings.setIcon(getResources().getDrawable(R.drawable.ic_setting_grey));
                } else {
                    isSettingShow = true;
                    if(isAudioMessage){
                        mbAudioMessageOn.setVisibility(View.VISIBLE);
                    } else {
                        mbAudioMessageOff.setVisibility(View.VISIBLE);
                    }
                    mbSettings.setIcon(getResources().getDrawable(R.drawable.ic_cross));
                }
                break;
            // When connected, sendMessage emits the text and echoes it locally; otherwise the text
            // is echoed the same way and queued in messageHold for the next connect.
            case R.id.imvSend:
                if(mSocket.connected()) {
                    sendMessage();
                } else {
                    // Not connected: show the message locally and keep it for sending on reconnect
                    String txtMessage = edtMessage.getText().toString().trim();
                    if(!TextUtils.isEmpty(txtMessage)) {
                        QuestionMessageData.MessagesBean messagesBean = new QuestionMessageData.MessagesBean();
                        messagesBean.setMessage(txtMessage);
                        // Local entries use type 5 and from "t", the same values sendMessage
                        // writes, so queued and sent texts look the same in the list.
                        messagesBean.setType(5);
                        messagesBean.setFrom("t");
                        scheduledList.add(messagesBean);
                        recycler_view.setVisibility(View.VISIBLE);
                        // Covers the case where init skipped creating the adapter because there
                        // was no internet at start.
                        if (questionMessageAdapter == null) {
                            setDataOnUI(scheduledBean);
                        }
                        questionMessageAdapter.notifyDataSetChanged();
                        updateRecycleView();
                        edtMessage.setText("");
                        // Only the raw text is queued; sendHoldMessage builds the JSON payload
                        // when it sends it.
                        messageHold.add(txtMessage);
                    }
                }
                break;
            // The count label opens the viewer popup only after a viewers_list event has delivered
            // a non-empty students array.
            case R.id.txtViewCount:
                try {
                    if(studentAr!=null&&studentAr.length()>0) {
                        showPopupLiveStudent(studentAr);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // Asks for confirmation first. Yes stops broadcasting at once and then asks the server
            // to end the class; the activity finishes only if that call returns code 200, so
            // without internet it stays open with the stream already stopped.
            case R.id.mbFinish:
                try {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    mLiveVideoBroadcaster.stopBroadcasting();
                                    if(Util.hasInternet(Env.currentActivity)) {
                                        endLiveStream(jwtPass, scheduledBean.get_id());
                                    } else {
                                        Util.showNoInternetToast();
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
                    builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Row clicks from the message adapter carry their MessagesBean as the view tag; the
            // link is resolved against the API base URL in showFullScreenImage.
            case R.id.llImage:
                QuestionMessageData.MessagesBean data = (QuestionMessageData.MessagesBean) view.getTag();
                if(!TextUtils.isEmpty(data.getLink())){
                    showFullScreenImage(data.getLink());
                }
                break;
        }
    }

    /**
     * Trims the input and does nothing if the result is empty. Otherwise it emits new_message with
     * the class id, the text and type 5, clears the field, and appends a local copy marked from
     * "t" so the teacher sees the reply right away.
     */
    private void sendMessage() {
        try {
            String txtMessage = edtMessage.getText().toString().trim();
            if (!TextUtils.isEmpty(txtMessage)) {
                JSONObject data = new JSONObject();
                data.put("liveclass_id", scheduledBean.get_id());
                data.put("message", txtMessage);
                data.put("type", 5);
                mSocket.emit("new_message", data);
                Log.e("Socket", "send message");
                edtMessage.setText("");
                recycler_view.setVisibility(View.VISIBLE);
                QuestionMessageData.MessagesBean messagesBean = new QuestionMessageData.MessagesBean();
                messagesBean.setMessage(txtMessage);
                messagesBean.setType(5);
                messagesBean.setFrom("t");
                scheduledList.add(messagesBean);
                questionMessageAdapter.notifyDataSetChanged();
                updateRecycleView();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by the EVENT_CONNECT listener. It emits one new_message
     * per queued text in the order typed and then clears the queue, so the same texts are not sent
     * again on a later reconnect.
     */
    private void sendHoldMessage() {
        try {
            if(messageHold.size()>0){
                for(String txtMessage:messageHold) {
                    JSONObject data = new JSONObject();
                    data.put("liveclass_id", scheduledBean.get_id());
                    data.put("message", txtMessage);
                    data.put("type", 5);
                    mSocket.emit("new_message", data);
                    Log.e("Socket", "send hold message");
                }
                messageHold.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        if(mLiveVideoBroadcaster != null) {
            // Pauses the broadcaster while the activity is hidden; the null check covers a pause
            // that happens before binding completes.
            mLiveVideoBroadcaster.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // onStop both stops the service and unbinds. Coming back through onStart binds again with
        // BIND_AUTO_CREATE, which recreates the service.
        if(mLiveVideoBroadcasterServiceIntent != null) {
            stopService(mLiveVideoBroadcasterServiceIntent);
        }

        // Pairs with the bindService call in onStart; the reference is dropped right after so no
        // code keeps using an instance whose service has been stopped.
        unbindService(mConnection);
        mLiveVideoBroadcaster = null;


    }

    private void setResolution(Resolution resolution){
        mLiveVideoBroadcaster.setResolution(resolution);
    }

    /**
     * Attempts the first broadcast only when the service is bound and not yet connected. Starting
     * the broadcast is a network operation, so it runs in the AsyncTask's background step and the
     * result comes back on the main thread. Success shows a snackbar and calls startLiveStream2 10
     * s later; each failure path plays the warning tone, stops the broadcast and shows its own
     * message.
     */
    private void startStream() {
        try {
            if (mLiveVideoBroadcaster != null) {
                if (!mLiveVideoBroadcaster.isConnected()) {
                    // Applies the resolution from the intent, which may be null, before
                    // connecting, because it has to be fixed before broadcasting starts.
                    setResolution(resolution);
                    new AsyncTask<String, String, Boolean>() {
                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected Boolean doInBackground(String... url) {
                            // url[0] is the schedule's smtp key, passed in through execute below.
                            return mLiveVideoBroadcaster.startBroadcasting(url[0]);
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            if (result) {
                                Util.showSuccessSnackBar(coordinatorLayout, "Streaming Start...", Env.currentActivity);
                                // Created inside onPostExecute, so the delayed start call runs on
                                // the main thread.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(Util.hasInternet(Env.currentActivity)) {
                                            startLiveStream2(scheduledBean.get_id());
                                        }
                                    }
                                },10000);
                            } else {
                                stopBroadcastOnError();
                                Util.showErrorSnackBar(coordinatorLayout, "Streaming failed", Env.currentActivity);
                            }
                        }
                    }.execute(scheduledBean.getSmtp_key());

                } else {
                    // An already-connected broadcaster is treated as an error here: it is stopped
                    // and "Streaming not finished" is shown.
                    stopBroadcastOnError();
                    Util.showErrorSnackBar(coordinatorLayout, "Streaming not finished", Env.currentActivity);
                }
            } else {
                stopBroadcastOnError();
                Util.showErrorSnackBar(coordinatorLayout, "Oops something went wrong", Env.currentActivity);
            }
        } catch (Exception e) {
            stopBroadcastOnError();
            e.printStackTrace();
        }

    }

    /**
     * Reconnects the broadcaster for TimerHandler's RETRY without the checks and resolution step
     * of startStream. On success it restarts the chronometer that stopBroadcastOnError had
     * stopped; on failure it plays the warning again, and the timer will trigger another retry 5 s
     * later.
     */
    private void startStreamRetry() {
        try {
            new AsyncTask<String, String, Boolean>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Boolean doInBackground(String... url) {
                    return mLiveVideoBroadcaster.startBroadcasting(url[0]);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        chronometer.start();
                        Log.d("RTMP", "Connected Again");
                        Util.showSuccessSnackBar(coordinatorLayout, "Connected", Env.currentActivity);
                    } else {
                        stopBroadcastOnError();
                        Util.showErrorSnackBar(coordinatorLayout, "Streaming failed", Env.currentActivity);
                    }
                }
            }.execute(scheduledBean.getSmtp_key());
        } catch (Exception e) {
            stopBroadcastOnError();
            e.printStackTrace();
        }

    }
    /**
     * Loads the message history for the class. Only a successful response with a body and code 200
     * reaches setupAdapter; any other response changes nothing, and a network failure only
     * dismisses the progress dialog.
     */
    private void getQuestionMessage(final String token, String liveclassId) {
        if (Util.hasInternet(Env.currentActivity)) {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<QuestionMessageData> call = apiInterface.getMessages(token, liveclassId);
            call.enqueue(new Callback<QuestionMessageData>() {
                @Override
                public void onResponse(Call<QuestionMessageData> call, Response<QuestionMessageData> response) {
                    if (response.body() != null) {
                        if (response.isSuccessful()) {
                            QuestionMessageData generic = response.body();
                            if (generic.getCode() == 200) {
                                setupAdapter(generic.getMessages());
                            }
                        }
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
     * Turns one incoming socket message into a MessagesBean, with defaults for missing keys: ""
     * for strings, 1 for type and 0 for __v. Example: {"message":"hi"} becomes type 1 with an
     * empty link and an empty StudentIdBean. A key holding the wrong JSON type, such as a string
     * under student_id, makes a getter throw, and the whole message is dropped by the catch.
     */
    private void addMessage(JSONObject jsonObject){
        try {
           recycler_view.setVisibility(View.VISIBLE);
            if(jsonObject!=null) {
                QuestionMessageData.MessagesBean messagesBean = new QuestionMessageData.MessagesBean();
                messagesBean.set_id(jsonObject.has("_id")?jsonObject.getString("_id"):"");
                messagesBean.setLiveclass_id(jsonObject.has("liveclass_id")?jsonObject.getString("liveclass_id"):"");
                messagesBean.setMessage(jsonObject.has("message")?jsonObject.getString("message"):"");
                messagesBean.setType(jsonObject.has("type")?jsonObject.getInt("type"):1);
                messagesBean.setLink(jsonObject.has("link")?jsonObject.getString("link"):"");
                messagesBean.setFrom(jsonObject.has("from")?jsonObject.getString("from"):"");
                messagesBean.setCreated_at(jsonObject.has("created_at")?jsonObject.getString("created_at"):"");
                messagesBean.set__v(jsonObject.has("__v")?jsonObject.getInt("__v"):0);
                QuestionMessageData.MessagesBean.StudentIdBean studentIdBean = new QuestionMessageData.MessagesBean.StudentIdBean();
                JSONObject student_id = jsonObject.has("student_id")?jsonObject.getJSONObject("student_id"):null;
                if(student_id!=null) {
                    studentIdBean.set_id(student_id.has("_id")?student_id.getString("_id"):"");
                    studentIdBean.setInstitute_id(student_id.has("institute_id")?student_id.getString("institute_id"):"");
                    studentIdBean.setName(student_id.has("name")?student_id.getString("name"):"");
                    studentIdBean.setProfileimage(student_id.has("profileimage")?student_id.getString("profileimage"):"");
                }
                // A StudentIdBean is always attached, empty when the payload has no student_id, so
                // rows can read the student's name without a null check.
                messagesBean.setStudent_id(studentIdBean);
                scheduledList.add(messagesBean);
                questionMessageAdapter.notifyDataSetChanged();
                updateRecycleView();
                if(Config.getIsMessageVibrate()) {
                    // VibrationEffect exists only from API 26; older releases use the deprecated
                    // vibrate(long), which also lasts 500 ms.
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 500 milliseconds
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        v.vibrate(500);
                    }
                }
                if(Config.getIsMessageSound()) {
                    // Each incoming message creates a new tone player that is released once
                    // playback completes.
                    MediaPlayer mpMessage = MediaPlayer.create(this, R.raw.messege_tone);
                    mpMessage.setOnCompletionListener(MediaPlayer::release);
                    mpMessage.start();
                }
                // Type 4 messages are played automatically when the auto-play setting is on. The
                // link is appended to the API base URL; the previous player is released first, and
                // prepareAsync() loads the audio off the main thread and starts it once prepared.
                if(messagesBean.getType()==4) {
                    if(Config.getIsAutoPlay()) {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();
                        try {
                            // The message link is treated as a path relative to the API base URL.
                            mediaPlayer.setDataSource(APIClient.getBaseUrl() + messagesBean.getLink());
                            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                            mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the scroll to the view's queue so it runs after the list has laid out the items just
     * added through notifyDataSetChanged; it then scrolls to the last item.
     */
    private void updateRecycleView(){
        try {
            recycler_view.post(new Runnable() {
                @Override
                public void run() {
                    recycler_view.smoothScrollToPosition(
                            questionMessageAdapter.getItemCount() - 1);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The adapter wraps scheduledList itself rather than a copy, so later changes to the list show
     * up after notifyDataSetChanged; message rows use onClickListener, which sends clicks back to
     * onClick.
     */
    private void setDataOnUI(LiveClassData.ScheduledBean scheduledBean) {
        try {
            questionMessageAdapter = new QuestionMessageLiveStreamAdapter(Env.currentActivity, onClickListener, scheduledList, false);
            recycler_view.setAdapter(questionMessageAdapter);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends register_teacher with the class id, which links this socket to the class; an empty id
     * sends nothing.
     */
    private void sendLiveClassId(String id) {
        try {
            if (!TextUtils.isEmpty(id)) {
                JSONObject data = new JSONObject();
                data.put("liveclass_id", id);
                mSocket.emit("register_teacher", data);
                Log.e("Socket", "Send live class id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emitted from onDestroy before the socket is disconnected, so the end_stream event still
     * leaves over the open connection.
     */
    private void endStream(String id) {
        try {
            if (!TextUtils.isEmpty(id)) {
                JSONObject data = new JSONObject();
                data.put("liveclass_id", id);
                mSocket.emit("end_stream", data);
                Log.e("Destroy", "END Class");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty history replaces the list contents and scrolls to the newest entry. An empty
     * history only hides the list, leaving any messages already added in place.
     */
    private void setupAdapter(List<QuestionMessageData.MessagesBean> messagesBeanList){
        try {
            if (messagesBeanList.size() > 0) {
                recycler_view.setVisibility(View.VISIBLE);
                scheduledList.clear();
                scheduledList.addAll(messagesBeanList);
                questionMessageAdapter.notifyDataSetChanged();
                updateRecycleView();
            } else {
                recycler_view.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Each viewers_list event replaces studentAr with the event's students array, and the label
     * shows how many students it holds.
     */
    private void addViewer(JSONObject jsonObject){
        try {
            studentAr = jsonObject.has("students")?jsonObject.getJSONArray("students"):null;
            if(studentAr!=null&&studentAr.length()>0){
                txtViewCount.setText((studentAr.length()+""));
            } else {
                txtViewCount.setText((studentAr.length()+""));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Bridges the bound service to the activity. onServiceDisconnected runs when the service
     * process is lost unexpectedly, not after unbindService; it clears the reference and raises
     * the error handling.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            LiveVideoBroadcaster.LocalBinder b = (LiveVideoBroadcaster.LocalBinder) binder;
            // Only the first binding initialises the broadcaster. It is given the GL surface,
            // adaptive streaming is enabled and camera 0 opens. onStop clears the reference, so a
            // rebind from onStart initialises the new instance.
            if(mLiveVideoBroadcaster == null) {
                mLiveVideoBroadcaster = b.getService();
                mLiveVideoBroadcaster.init(LiveStreamRTMPActivity.this, mGLView);
                mLiveVideoBroadcaster.setAdaptiveStreaming(true);
                mLiveVideoBroadcaster.openCamera(0);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mLiveVideoBroadcaster = null;
            stopBroadcastOnError();
        }
    };

    /**
     * Socket callbacks arrive on the client's thread, so the message is handed to the UI thread
     * before it touches views; the payload is expected to be a JSONObject, and the empty check
     * looks at its string form.
     */
    private Emitter.Listener onNewMessageEvent = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (!TextUtils.isEmpty(args[0].toString())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addMessage((JSONObject) args[0]);
                    }
                });
            }
        }
    };
    /**
     * Same pattern as the message listener: the viewers_list payload is checked through its string
     * form, then passed on the UI thread to addViewer.
     */
    private Emitter.Listener onNewViewerEvent = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (!TextUtils.isEmpty(args[0].toString())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addViewer((JSONObject) args[0]);
                    }
                });
            }
        }
    };
    /**
     * Back asks for confirmation and, on Yes, finishes with result 104 directly; unlike the finish
     * button, it neither stops the broadcast nor calls the end-stream API, leaving cleanup to
     * onDestroy.
     */
    @Override
    public void onBackPressed() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                    switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        setResult(104);
                        finish();
                        Util.endAct(Env.currentActivity);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
        builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }
    /**
     * Teardown order matters: end_stream is emitted while the socket is still connected, the
     * players are released, and then the socket is disconnected and its listeners removed. Example
     * for the report: an activity destroyed 2,730,500 ms after init reports 2730 seconds, because
     * the integer division drops the remainder.
     */
    @Override
    protected void onDestroy() {
        endStream(scheduledBean.get_id());
        if(questionMessageAdapter!=null){
            // The adapter keeps its own player for audio rows; it is released here so playback
            // does not continue after the screen closes.
            if(questionMessageAdapter.mediaPlayer!=null) {
                questionMessageAdapter.mediaPlayer.release();
                questionMessageAdapter.mediaPlayer = null;
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mSocket.disconnect();
        mSocket.off("new_message", onNewMessageEvent);
        mSocket.off("viewers_list", onNewViewerEvent);
        mSocket.off();
        // The receiver registered in init goes with the activity.
        try {
            unregisterReceiver(myReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stopping the timer here keeps the 5 s check from posting RETRY or CONNECTION_LOST
        // messages after the activity is gone.
        chronometer.stop();
        stopTimer();
        if(mpError!=null){
            mpError.stop();
            mpError.release();
            mpError = null;
        }

        if (Util.hasInternet(getApplicationContext())) {
            long timeDiff = System.currentTimeMillis() - now;
            timeDiff = timeDiff / 1000;
            Util.updateReport(Config.getUserType(), 3, timeDiff, scheduledBean.get_id());
        }
        super.onDestroy();
        setResult(104);
        Log.e("Socket", "DisConnected");
    }

    /**
     * Opens a non-cancelable dialog, so only the close button dismisses it; the image loads from
     * the base URL plus the link, with pinch-to-zoom. The progress dialog shown when loading
     * starts is dismissed on every outcome: completed, failed or cancelled.
     */
    private void showFullScreenImage(String link) {
        try {
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            nagDialog.setContentView(R.layout.preview_image);
            ImageView btnClose = (ImageView) nagDialog.findViewById(R.id.btnIvClose);
            ivPreview = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);
            ivPreview.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + link, ivPreview, options, new ImageLoadingListener() {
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
                public void onClick(View view) {
                    nagDialog.dismiss();
                }
            });
            nagDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Runs the device checks every time the screen returns to the foreground, and registers this
     * activity again as the connectivity listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Util.isDeveloperOption()){
            Util.showPermissionDenied();
        }
        String data = Util.appInstalledOrNot();
        if(!TextUtils.isEmpty(data)) {
            Util.showOKSettingIntentDialog(data);
        }
        if(Util.isEmulatorDetect()){
            Util.showPermissionDenied();
        }
        YourApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * For the request sent by requestPermissions, the loop stops at the first denied result. An
     * empty grantResults array, which Android delivers when the request is interrupted, leaves
     * working true and takes the streaming path.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        if (requestCode == PERMISSION_REQ_CODE) {
            boolean working = true;
            for(int i:grantResults){
                if(i==PackageManager.PERMISSION_GRANTED){
                    working = true;
                } else {
                    working = false;
                }
                if(!working){
                    break;
                }
            }
            // A denial goes back through checkPermission, which requests the permissions again.
            // The user is asked again unless a denied permission can no longer be requested.
            if(!working){
                if (Util.canAskAgain(this, permissions, grantResults)) {
                    checkPermission();
                }
            } else {
                // The granted path repeats checkPermission's start: the shake animation, then
                // startStream after 5 s.
                if (Util.hasInternet(Env.currentActivity)) {
                    txtLiveAnim.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(Env.currentActivity, R.anim.shake_anim);
                    txtLiveAnim.startAnimation(animation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startStream();
                        }
                    }, 5000);
                } else {
                    Util.showNoInternetToast();
                }
            }
        } else

        if(requestCode == 8954) {
            if (mLiveVideoBroadcaster.isPermissionGranted()) {
                mLiveVideoBroadcaster.openCamera(0);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission)
                        .setMessage(getString(R.string.app_doesnot_work_without_permissions))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    //Open the specific App Info page:
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The "package:" URI opens this app's own details page; if no
                                    // activity handles that, the catch falls back to the general
                                    // list of applications.
                                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    //Open the generic Apps page:
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    startActivity(intent);
                                }
                            }
                        })
                        .show();
            } else {
                mLiveVideoBroadcaster.requestPermission();
            }
        }
    }
    private boolean permissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only a successful response with code 200 finishes the activity with result 104. Other
     * responses and failures only dismiss the progress dialog, leaving the screen open.
     */
    private void endLiveStream(String token,String liveclassId) {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> call = apiInterface.endLiveStream(token, liveclassId);
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            GenericData generic = response.body();
                            if (generic.getCode() == 200) {
                                setResult(104);
                                finish();
                                Util.endAct(Env.currentActivity);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Util.dismissProDialog();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Util.dismissProDialog();
        }
    }

    /**
     * On code 200 it calls startLiveStream2 10 s later; unsuccessful HTTP responses retry this
     * same call while streamStartCount is below 4, and a network failure ends the attempt.
     */
    private void startLiveStream(String liveclassId) {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> call = apiInterface.startLiveStream(Config.getJwtToken(), liveclassId);
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            GenericData generic = response.body();
                            if (generic.getCode() == 200) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(Util.hasInternet(Env.currentActivity)) {
                                            startLiveStream2(scheduledBean.get_id());
                                        }
                                    }
                                },10000);
                            }
                        }
                    } else {
                        if(streamStartCount<4){
                            startLiveStream(scheduledBean.get_id());
                        }
                        streamStartCount++;
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Util.dismissProDialog();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Util.dismissProDialog();
        }
    }

    /**
     * Announces that the class has started. On code 200 it waits 5 s and then runs the countdown;
     * unsuccessful HTTP responses retry under the streamStartCount limit shared with
     * startLiveStream.
     */
    private void startLiveStream2(String liveclassId) {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> call = apiInterface.startLiveStream2(Config.getJwtToken(), liveclassId);
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            GenericData generic = response.body();
                            if (generic.getCode() == 200) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Handler handler = new Handler();
                                        // Countdown from 5 before going live
                                        handler.postDelayed(new Runnable() {
                                            // timer is a field of the anonymous Runnable, so its
                                            // value carries over each time the Runnable reposts
                                            // itself. Trace: it shows 5 at 1 s, then 4, 3, 2 and
                                            // 1, one per second; at 6 s it hides the label and
                                            // starts the timer, 11 s after the response arrives.
                                            int timer = 5;
                                            @Override
                                            public void run() {
                                                if(timer==0){
                                                    txtLiveAnim.setVisibility(View.GONE);
                                                    txtLiveAnim.clearAnimation();
                                                    startTimer();
                                                    // The label is set to "0" after it has been hidden,
                                                    // so it keeps that text for any later showing.
                                                    txtLiveAnim.setText(timer+"");
                                                    return;
                                                }
                                                txtLiveAnim.setText(timer+"");
                                                timer--;
                                                handler.postDelayed(this, 1000);
                                            }
                                        }, 1000);
                                    }
                                }, 5000);
                            }
                        }
                    } else {
                        if(streamStartCount<4){
                            startLiveStream2(scheduledBean.get_id());
                        }
                        streamStartCount++;
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Util.dismissProDialog();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Util.dismissProDialog();
        }
    }

    /**
     * Stops at the first missing permission and then requests all three together. When everything
     * is granted it shows the shake animation and schedules startStream after 5 s, which gives the
     * broadcaster time to bind and open the camera.
     */
    private void checkPermission() {
        try{
            boolean working = true;
            for (String permission :PERMISSIONS){
                if(working) {
                    working = permissionGranted(permission);
                }
                if(!working){
                    break;
                }
            }
            if(!working){
                requestPermissions();
            } else {
                if (Util.hasInternet(Env.currentActivity)) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        txtLiveAnim.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(Env.currentActivity, R.anim.shake_anim);
                        txtLiveAnim.startAnimation(animation);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startStream();
                            }
                        }, 5000);
                    } else {
                        Util.showNoInternetToast();
                    }
                } else {
                    Util.showNoInternetToast();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQ_CODE);
    }

    /**
     * Only a lost connection acts here, by stopping the broadcast; restoring it is left to the
     * timer's RETRY path.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        try {
            if(!isConnected){
                stopBroadcastOnError();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Plays the warning tone for up to 5 s, stops broadcasting if the service is bound, and stops
     * the chronometer. The timer keeps running, so once internet and the broadcaster are back,
     * RETRY can restart the broadcast.
     */
    private void stopBroadcastOnError() {
        try {
            mpError = MediaPlayer.create(Env.currentActivity, R.raw.warning_call);
            mpError.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mpError!=null){
                        mpError.stop();
                        mpError.release();
                        mpError = null;
                    }
                }
            },5000);
            if (mLiveVideoBroadcaster != null) {
                mLiveVideoBroadcaster.stopBroadcasting();
            }
            chronometer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the viewer list in a dialog sized to fill the screen; the local recycler_view shadows
     * the field of the same name, and the layout animation runs once the adapter is set.
     */
    private void showPopupLiveStudent(JSONArray arrayData) {
        try {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            dialogBuilder.setTitle("");
            LayoutInflater li = getLayoutInflater();
            final View vi = li.inflate(R.layout.pop_up_live_student, null);
            dialogBuilder.setView(vi);
            final androidx.appcompat.app.AlertDialog helpDialog = dialogBuilder.create();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(helpDialog.getWindow().getAttributes());
            // The width and height are copied onto the dialog's window attributes before show(),
            // so it opens at full width and height.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(lp);
            helpDialog.show();
            MaterialButton btnClose = vi.findViewById(R.id.btnCancel);
            AnimatedRecyclerView recycler_view = vi.findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            recycler_view.setAdapter(new LiveViewersAdapter(Env.currentActivity, onClickListener, arrayData));
            recycler_view.scheduleLayoutAnimation();
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Schedules a check every 5 s, starting at once, on the Timer's background thread. No internet
     * posts CONNECTION_LOST; a null or disconnected broadcaster posts RETRY; a connected one only
     * logs. The messages go to mTimerHandler so the work happens on the main thread.
     */
    public void startTimer() {
        try {
            if (mTimer == null) {
                mTimer = new Timer();
            }
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Log.d("RTMP", "Check Service");
                    if (!Util.hasInternet(Env.currentActivity)) {
                        mTimerHandler.obtainMessage(TimerHandler.CONNECTION_LOST).sendToTarget();
                    } else {
                        if (mLiveVideoBroadcaster != null) {
                            if (!mLiveVideoBroadcaster.isConnected()) {
                                mTimerHandler.obtainMessage(TimerHandler.RETRY).sendToTarget();
                            } else {
                                Log.d("RTMP", "Connected");
                            }
                        } else {
                            mTimerHandler.obtainMessage(TimerHandler.RETRY).sendToTarget();
                        }
                    }
                }
            }, 0L, 5000);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancels any scheduled checks and clears the field; the next startTimer then builds a new
     * Timer, because a cancelled Timer rejects new tasks.
     */
    public void stopTimer() {
        try {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = null;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles the timer's messages on the main thread. RETRY checks internet and the broadcaster
     * state again, since both may have changed since the message was posted, and does nothing
     * while the service is unbound. CONNECTION_LOST arrives every 5 s while offline, so the toast
     * and the warning tone repeat until the network returns.
     */
    private class TimerHandler extends Handler {
        static final int RETRY = 1;
        static final int CONNECTION_LOST = 2;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RETRY:
                    if (Util.hasInternet(Env.currentActivity)) {
                        if(mLiveVideoBroadcaster != null && !mLiveVideoBroadcaster.isConnected()) {
                            Log.d("RTMP", "Connecting");
                            startStreamRetry();
                        }
                    }
                    break;
                case CONNECTION_LOST:
                    Log.d("RTMP", "No Internet");
                    Util.showNoInternetToast();
                    stopBroadcastOnError();
                    break;
            }
        }
    }
}
