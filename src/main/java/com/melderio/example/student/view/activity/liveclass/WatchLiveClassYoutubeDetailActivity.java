/*
 * Keeps one screen state in step across the YouTube player, a socket connection and two REST
 * calls. onCreate picks the bean from the extras. init then fills the header, starts the player,
 * builds the question list and opens the socket, and only after that loads questions and
 * attachments. Socket events arrive off the main thread and are moved to runOnUiThread before they
 * touch messageList, attachmentList or the views, which REST callbacks and clicks also change.
 * onDestroy reports the seconds since init, then disconnects the socket and drops its listeners.
 */
package com.melderio.example.student.view.activity.liveclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.student.adapter.liveclass.QuestionMessageAdapter;
import com.melderio.example.student.dao.WatchLiveClassData;
import com.melderio.example.teacher.dao.LiveClassAttachData;
import com.melderio.example.teacher.dao.QuestionMessageData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The student's live class played in the embedded YouTube player: opened by LiveFragment and
 * StreamedClassFragment when isVideoPlay is not "0", and by WatchLiveClassDetailActivity when the
 * video's streams cannot be extracted, with the "scheduledBean" or the "streamBean" extra. Like its
 * sibling it joins the class's room (register_user), shows and sends questions (new_message; a
 * streamed class only shows them), counts the class attachments and opens AttachmentListActivity,
 * reloads them on new_material, shows the end of the class on end_stream and reports the viewing
 * time when it closes.
 */
public class WatchLiveClassYoutubeDetailActivity extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;
    private FrameLayout main_media_frame;
    private RelativeLayout rlEndClass;
    private YouTubePlayerView youtube_player_view;
    private TextView txtClassName, txtTeacherName, txtDuration, txtMaterialCount, txtNoLiveClass;
    private LinearLayout llSend;
    private EditText edtMessage;
    private RecyclerView recycler_view;
    private QuestionMessageAdapter questionMessageAdapter;
    /**
     * QuestionMessageAdapter is built on this very list, so the list is only cleared or added to
     * and then followed by notifyDataSetChanged; it is never replaced by another list.
     */
    private List<QuestionMessageData.MessagesBean> messageList = new ArrayList<>();
    /**
     * Declared as ArrayList because it goes into a Bundle through putSerializable, which needs a
     * Serializable list. getAttachments refills it in place.
     */
    private ArrayList<LiveClassAttachData.MaterialBean> attachmentList = new ArrayList<>();
    private WatchLiveClassData.ScheduledBean scheduledBean;
    private WatchLiveClassData.StreamedBean streamBean;
    /**
     * These start as empty strings and are set from the chosen bean in init. liveClassId then keys
     * the socket room, both REST calls and the report in onDestroy.
     */
    private String liveClassId = "", liveClassName = "", videoId = "";
    private Socket mSocket;
    /**
     * Wall-clock milliseconds at the moment init ran; onDestroy turns the difference into whole
     * seconds.
     */
    private long now = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When screenshot mode is on, FLAG_SECURE keeps the window out of screenshots and screen
        // recordings.
        if (Config.getScreenShotMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Exactly one of the two beans is expected: a scheduled class lets the student ask, a
        // streamed one only shows the questions.
        scheduledBean = getIntent().hasExtra("scheduledBean") ? (WatchLiveClassData.ScheduledBean) getIntent().getSerializableExtra("scheduledBean") : null;
        // A missing extra leaves its bean null. init tests only scheduledBean and otherwise reads
        // streamBean.
        streamBean = getIntent().hasExtra("streamBean") ? (WatchLiveClassData.StreamedBean) getIntent().getSerializableExtra("streamBean") : null;
        // Keeps the display awake while this window is visible, so the screen timeout does not
        // interrupt a long class.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_watch_live_class_youtube_detail);
        // onCreate already runs on the main thread, so runOnUiThread runs init at once, after
        // setContentView has made the views findable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            // Taken before anything else, so the reported time covers the whole time spent on this
            // screen.
            now = System.currentTimeMillis();
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            main_media_frame = findViewById(R.id.main_media_frame);
            rlEndClass = findViewById(R.id.rlEndClass);
            txtClassName = findViewById(R.id.txtClassName);
            txtTeacherName = findViewById(R.id.txtTeacherName);
            txtDuration = findViewById(R.id.txtDuration);
            txtMaterialCount = findViewById(R.id.txtMaterialCount);
            txtNoLiveClass = findViewById(R.id.txtNoLiveClass);
            llSend = findViewById(R.id.llSend);
            edtMessage = findViewById(R.id.edtMessage);
            ImageButton imbBack = findViewById(R.id.imbBack);
            ImageView imvSend = findViewById(R.id.imvSend);
            LinearLayout llAttach = findViewById(R.id.llAttach);
            // All three clicks go to this activity's onClick, which tells them apart by view id.
            imbBack.setOnClickListener(this);
            imvSend.setOnClickListener(this);
            llAttach.setOnClickListener(this);

            String time;
            // Both branches read the id, name, video id, teacher name and scheduled time the same
            // way. They differ only in which bean they read and in llSend's visibility.
            if (scheduledBean != null) {
                liveClassId = scheduledBean.get_id();
                liveClassName = scheduledBean.getName();
                videoId = scheduledBean.getYt_videoid();
                txtTeacherName.setText(scheduledBean.getTeacher_id().getName());
                time = scheduledBean.getTime().getScheduled_time();
                llSend.setVisibility(View.VISIBLE);
            } else {
                liveClassId = streamBean.get_id();
                liveClassName = streamBean.getName();
                videoId = streamBean.getYt_videoid();
                txtTeacherName.setText(streamBean.getTeacher_id().getName());
                time = streamBean.getTime().getScheduled_time();
                llSend.setVisibility(View.GONE);
            }
            txtClassName.setText(liveClassName);
            // The scheduled time arrives in the ISO form given as the first pattern and is shown
            // in the second, day/month/year with a 12-hour clock.
            txtDuration.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", time));

            // The class's video id, or the id within its link, as WatchYouTubeVideoActivity takes it.
            if (videoId.length() != 11) {
                // Reached only when the value is not 11 characters long, the length of a bare
                // YouTube id, for example when it is a full watch link.
                videoId = Util.getYouTubeId(videoId);
            }
            youtube_player_view = findViewById(R.id.youtube_player_view);
            // Registering the view as a lifecycle observer lets the player react to the activity's
            // lifecycle events.
            getLifecycle().addObserver(youtube_player_view);
            youtube_player_view.getPlayerUiController().showYouTubeButton(false);
            youtube_player_view.getPlayerUiController().showVideoTitle(false);
            // A video can only be loaded once the player reports ready, and videoId is read at
            // that point, after the normalisation above.
            youtube_player_view.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer player) {
                    player.loadVideo(videoId, 0);
                    player.play();
                }
            });

            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setLayoutManager(new LinearLayoutManager(Env.currentActivity));
            questionMessageAdapter = new QuestionMessageAdapter(Env.currentActivity, this, messageList);
            recycler_view.setAdapter(questionMessageAdapter);

            // Its own connection, as on the sibling screen: every (re)connect joins the class's room.
            IO.Options options = new IO.Options();
            // forceNew makes the client open a fresh manager instead of reusing one cached for the
            // same URL, so this screen's socket and its listeners stay separate.
            options.forceNew = true;
            // The JWT travels as the token query parameter of the handshake, and only websocket
            // transport is allowed.
            options.query = "token=" + Config.getJwtToken();
            options.transports = new String[]{"websocket"};
            mSocket = IO.socket(APIClient.getBaseUrl(), options);
            // The listeners are attached before connect, so no event from the first connection is
            // missed.
            mSocket.on("new_material", onNewListEvent);
            mSocket.on("end_stream", endClassEvent);
            mSocket.on("new_message", onNewMessageEvent);
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    sendLiveClassId(liveClassId);
                }
            });
            // Connecting is asynchronous; the room join happens later, in the EVENT_CONNECT
            // listener.
            mSocket.connect();

            // The question list and the attachment count load over REST only when a connection
            // exists. Otherwise a snackbar shows, and both stay empty until a new_material event
            // reloads the attachments.
            if (Util.hasInternet(Env.currentActivity)) {
                getQuestionMessage(liveClassId);
                getAttachments(liveClassId);
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
            }
        } catch (Exception e) {
            // Any exception stops setup at that step and is only printed; views set up before it
            // stay in place.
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
            case R.id.imvSend:
                // Sending needs a live socket. While it is down, the no-internet snackbar shows
                // and the typed text is kept.
                if (mSocket.connected()) {
                    sendMessage();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                }
                break;
            case R.id.llAttach:
                if (attachmentList.size() > 0) {
                    Intent intent = new Intent(Env.currentActivity, AttachmentListActivity.class);
                    Bundle args = new Bundle();
                    // The list goes inside a nested Bundle under ARRAYLIST, which is put into the
                    // Intent as BUNDLE, with the class id and name as their own extras. With no
                    // attachments loaded, the tap does nothing.
                    args.putSerializable("ARRAYLIST", attachmentList);
                    intent.putExtra("BUNDLE", args);
                    intent.putExtra("id", liveClassId);
                    intent.putExtra("name", liveClassName);
                    startActivityForResult(intent, 111);
                    Util.startAct(Env.currentActivity);
                }
                break;
        }
    }

    /**
     * Emits register_user with a one-key JSON payload. org.json's put can throw JSONException, so
     * the body sits in a try.
     */
    private void sendLiveClassId(String id) {
        try {
            JSONObject params = new JSONObject();
            params.put("liveclass_id", id);
            mSocket.emit("register_user", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMessage() {
        try {
            String data = edtMessage.getText().toString().trim();
            // Blank input, e.g. "   ", trims to empty and sends nothing.
            if (!TextUtils.isEmpty(data)) {
                JSONObject params = new JSONObject();
                params.put("liveclass_id", liveClassId);
                params.put("message", data);
                params.put("type", 5);
                mSocket.emit("new_message", params);
                // The box is cleared only after the emit. The local copy carries the same type 5
                // as the emitted message, with from "s" and no _id or created_at, and it is shown
                // at once without waiting for the server.
                edtMessage.setText("");
                QuestionMessageData.MessagesBean messagesBean = new QuestionMessageData.MessagesBean();
                messagesBean.setMessage(data);
                messagesBean.setType(5);
                messagesBean.setFrom("s");
                messageList.add(messagesBean);
                showMessages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A message from the socket, read as the sibling screen reads it. */
    private void addMessage(JSONObject object) {
        try {
            QuestionMessageData.MessagesBean messagesBean = new QuestionMessageData.MessagesBean();
            // optString gives an empty string for a missing key, so a missing key leaves that text
            // field empty rather than null.
            messagesBean.set_id(object.optString("_id"));
            messagesBean.setLiveclass_id(object.optString("liveclass_id"));
            messagesBean.setMessage(object.optString("message"));
            // A message without a type is treated as type 1.
            messagesBean.setType(object.optInt("type", 1));
            messagesBean.setLink(object.optString("link"));
            messagesBean.setFrom(object.optString("from"));
            messagesBean.setCreated_at(object.optString("created_at"));
            messageList.add(messagesBean);
            showMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws from messageList. An empty list shows txtNoLiveClass in place of the list, and a
     * non-empty one scrolls to its last item, e.g. position 4 for five messages.
     */
    private void showMessages() {
        txtNoLiveClass.setVisibility(messageList.size() > 0 ? View.GONE : View.VISIBLE);
        recycler_view.setVisibility(messageList.size() > 0 ? View.VISIBLE : View.GONE);
        questionMessageAdapter.notifyDataSetChanged();
        if (messageList.size() > 0) {
            recycler_view.scrollToPosition(messageList.size() - 1);
        }
    }

    private Emitter.Listener onNewMessageEvent = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket callbacks run on the client's own thread, so list and view changes are moved
            // to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first argument is cast to JSONObject, so the event must carry one
                    // message object.
                    addMessage((JSONObject) args[0]);
                }
            });
        }
    };

    private Emitter.Listener onNewListEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No payload is read; the whole attachment list is fetched again and the count
                    // redrawn.
                    getAttachments(liveClassId);
                }
            });
        }
    };

    /** When the class ends, the player stops and the end-of-class view replaces it. */
    private Emitter.Listener endClassEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The pause is queued until the player is ready, so it also applies if the
                    // class ends before the video has loaded.
                    youtube_player_view.getYouTubePlayerWhenReady(youTubePlayer -> youTubePlayer.pause());
                    main_media_frame.setVisibility(View.GONE);
                    rlEndClass.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    private void getQuestionMessage(String liveClassId) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.getStudentMessages(Config.getJwtToken(), liveClassId).enqueue(new Callback<QuestionMessageData>() {
            @Override
            public void onResponse(Call<QuestionMessageData> call, Response<QuestionMessageData> response) {
                QuestionMessageData data = response.body();
                // All three checks must pass: HTTP success, a parsed body and the body's own code
                // 200.
                if (response.isSuccessful() && data != null && data.getCode() == 200) {
                    // The server's list replaces what is held, including any messages that socket
                    // events added before this reply arrived.
                    messageList.clear();
                    messageList.addAll(data.getMessages());
                    showMessages();
                } else {
                    // A failed check shows the server-error snackbar, while a network failure
                    // below only logs and leaves the list as it was.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<QuestionMessageData> call, Throwable t) {
                Log.e("FILE", "error");
            }
        });
    }

    private void getAttachments(String liveClassId) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.getLiveClassAttachmentList(Config.getJwtToken(), liveClassId).enqueue(new Callback<LiveClassAttachData>() {
            @Override
            public void onResponse(Call<LiveClassAttachData> call, Response<LiveClassAttachData> response) {
                LiveClassAttachData data = response.body();
                // A failed reply leaves the previous list and count unchanged and shows the
                // student nothing.
                if (response.isSuccessful() && data != null && data.getCode() == 200) {
                    attachmentList.clear();
                    attachmentList.addAll(data.getMaterial());
                    // The count goes in brackets, e.g. three attachments give "Attach study
                    // material (3)".
                    txtMaterialCount.setText("Attach study material " + "(" + attachmentList.size() + ")");
                }
            }

            @Override
            public void onFailure(Call<LiveClassAttachData> call, Throwable t) {
                Log.e("fail", t.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The report is sent only while a connection exists; offline, the viewing time is dropped.
        if (Util.hasInternet(getApplicationContext())) {
            // Elapsed seconds since init by integer division, e.g. 125,400 ms gives 125, sent with
            // the user type and the class id.
            Util.updateReport(Config.getUserType(), 3, (System.currentTimeMillis() - now) / 1000, liveClassId);
        }
        super.onDestroy();
        if (mSocket != null) {
            // mSocket is null if init failed before creating it. disconnect closes the connection,
            // and off removes every listener so no event reaches the destroyed activity.
            mSocket.disconnect();
            mSocket.off();
        }
    }
}
