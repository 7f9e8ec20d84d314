/*
 * Runs one chat conversation screen. It opens a Socket.IO connection authenticated with the stored
 * JWT, loads the conversation history through ChatViewModel, and shows messages in a RecyclerView
 * backed by the shared chatsBeans list. Outgoing text is emitted as a new_chat event when the
 * socket is connected. Otherwise it is shown locally and queued in messageHold until the connect
 * listener flushes it. Incoming new_chat events are moved to the UI thread and appended only when
 * their conversation_id matches the id extra. A result of 105 from a started activity reloads the
 * history.
 */
package com.melderio.example.teacher.views.activity.chat;

import android.content.Intent;
import com.melderio.example.api_package.APIClient;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.ChatTeacherAdapter;
import com.melderio.example.teacher.dao.ChatTeacherData;
import com.melderio.example.teacher.model.ChatViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.engineio.client.transports.WebSocket;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatTeacherActivity extends BaseActivity {
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recycler_view;
    private LinearLayoutManager layoutManager;
    private Parcelable state = null;
    /**
     * Both come from intent extras; id is the conversation id used for the history request and as
     * conversation_id in every emitted message.
     */
    private String name = "", id = "";
    private ChatTeacherAdapter chatTeacherAdapter;
    /**
     * Backing list handed to every adapter built here. History, sent, queued and received messages
     * are all appended to it, and a reload clears and refills it in place.
     */
    private ArrayList<ChatTeacherData.ChatsBean> chatsBeans = new ArrayList<>();
    private ImageButton imbBack;
    private EditText edtMessage;
    private ImageView imvSend;
    private Toolbar toolbar;
    /**
     * Texts typed while the socket was disconnected, kept in typing order until sendHoldMessage
     * emits them on the next connect.
     */
    private List<String> messageHold = new ArrayList<>();
    /**
     * Last response with code 200; the toolbar click reads it to decide whether the group editor
     * may open.
     */
    private ChatTeacherData chatTeacherData = null;
    /**
     * Holds the activity itself, passed to each adapter as its click listener.
     */
    private View.OnClickListener onClickListener;

    private SkeletonScreen skeletonScreen;
    /**
     * Created in init; onDestroy disconnects it and removes its listeners.
     */
    private Socket mSocket;

    /**
     * Emits register_chat with no payload, from the connect listener and from init when the socket
     * already reports connected; any exception is only printed.
     */
    private void registerChat(){
        try
        {
            mSocket.emit("register_chat");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The Socket.IO client calls listeners on its own event thread, so the payload is posted to
     * the UI thread before addMessage touches views; args[0] is cast to JSONObject.
     */
    private Emitter.Listener new_chat = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try
            {
                ChatTeacherActivity.this.runOnUiThread(new Runnable(){
                    public void run(){
                        addMessage((JSONObject) args[0]);
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Result 105 is set up front, so the activity reports 105 however it finishes.
        setResult(105);
        // With Config's screenshot mode on, FLAG_SECURE blocks screenshots of this window.
        if (Config.getScreenShotMode())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        // Missing extras become empty strings.
        name = getIntent().hasExtra("name") ? getIntent().getStringExtra("name") : "";
        id = getIntent().hasExtra("id") ? getIntent().getStringExtra("id") : "";
        setContentView(R.layout.activity_chat_teacher2);
        // Called from the main thread, runOnUiThread runs init immediately rather than queueing
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            // forceNew gives this screen its own connection, the token travels in the query
            // string, and only the WebSocket transport is allowed.
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.query = "token="+Config.getJwtToken();
            options.transports = new String[]{WebSocket.NAME};
            mSocket = IO.socket(APIClient.getBaseUrl(),options);
            // Listeners are attached before connect so no early event is missed.
            mSocket.on("new_chat",new_chat);
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket","Connected Now");
                    // On every connect, including reconnects, the chat is registered again and any
                    // queued texts are flushed on a separate thread.
                    registerChat();
                    if(messageHold.size()>0)
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendHoldMessage();
                            }
                        }).start();
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket","DisConnected Now");
                }
            }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket","EVENT_CONNECT_ERROR Now");
                }
            }).on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket","EVENT_RECONNECTING Now");
                }
            }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket","EVENT_CONNECT_TIMEOUT Now");
                }
            });
            mSocket.connect();
            // connect starts the connection asynchronously, so this check is usually false here
            // and the connect listener handles registration instead.
            if(mSocket.connected())
            {
                Log.e("Socket","Connected");
                registerChat();
            }

            // The same activity listener serves the back button, send icon, toolbar and each
            // adapter.
            onClickListener = this;
            imbBack = findViewById(R.id.imbBack);
            edtMessage = findViewById(R.id.edtMessage);
            imvSend = findViewById(R.id.imvSend);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);

            // Set click listener
            imbBack.setOnClickListener(this::onClick);
            imvSend.setOnClickListener(this::onClick);

            // setup toolbar
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(name);
            toolbar.setOnClickListener(this);

            // setup RecycleView
            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            // A skeleton placeholder covers the list until the history callback hides it.
            skeletonScreen = Skeleton.bind(recycler_view)
                    .adapter(chatTeacherAdapter)
                    .load(R.layout.item_skeleton)
                    .show();

            /*Call api for list data form server */
             syncWithServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the history for id and rebinds the list; called from init and again after a 105
     * result. Without a connection only a toast is shown and nothing loads.
     */
    private void syncWithServer() {
        try {
            /*Check phone internet connection */
            if (Util.hasInternet(Env.currentActivity)) {
                /*Call api for list data form server */
                ChatViewModel mChatViewModel = ViewModelProviders.of(this).get(ChatViewModel.class);
                mChatViewModel.init();
                mChatViewModel.chatConversationList(id).observe(this, chatTeacherData -> {
                    /*Stop shimmer of loading between api call */
                    skeletonScreen.hide();
                    if (chatTeacherData != null) {
                        if (chatTeacherData.getCode() == 200) {

                            /*Bind Data at recycle view list */
                            this.chatTeacherData = chatTeacherData;
                            if(chatTeacherData.getChats().size()>0)
                            {
                                recycler_view.setVisibility(View.VISIBLE);
                                chatsBeans.clear();
                                chatsBeans.addAll(chatTeacherData.getChats());
                                // Each created_at is parsed with the ISO UTC pattern, reformatted
                                // to dd/MM/yyyy hh:mm aa, converted to milliseconds and passed to
                                // getFormattedDate. A Today or Yesterday result becomes the label;
                                // any other result is replaced by the day number and month name
                                // taken from created_at.
                                for (ChatTeacherData.ChatsBean chatConversationDate : chatsBeans) {
                                    String s = Util.getFormattedDate(Env.currentActivity, Util.convertDateTimeToMilliSeconds(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", chatConversationDate.getCreated_at()), "dd/MM/yyyy hh:mm aa"));
                                    if (s.equalsIgnoreCase("Today")||s.equalsIgnoreCase("Yesterday"))
                                        chatConversationDate.setDate(s);
                                    else
                                        chatConversationDate.setDate(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", chatConversationDate.getCreated_at()));
                                }
                                // A one-to-one chat whose student has a profile image passes that
                                // image with the flag false. A group chat, or a one-to-one chat
                                // without an image, passes the user's own image with the flag true
                                // and titles the toolbar with the group name.
                                if(!chatTeacherData.getConversation().isGroup()&&!TextUtils.isEmpty(chatTeacherData.getConversation().getStudent_id().getProfileimage())) {
                                    chatTeacherAdapter = new ChatTeacherAdapter(Env.currentActivity, chatsBeans, onClickListener, chatTeacherData.getConversation().getStudent_id().getProfileimage(), false);
                                }
                                else
                                {
                                    toolbar.setTitle(chatTeacherData.getConversation().getGroup_name());
                                    chatTeacherAdapter = new ChatTeacherAdapter(Env.currentActivity, chatsBeans, onClickListener, Config.getUserImage(), true);
                                }
                                recycler_view.setAdapter(chatTeacherAdapter);
                                updateRecycleView();
                            }
                            else
                            {
                                // With no messages an adapter over the empty list is still set, so
                                // later sends and received messages have one to notify.
                                chatTeacherAdapter = new ChatTeacherAdapter(Env.currentActivity, chatsBeans, onClickListener, "", false);
                                recycler_view.setAdapter(chatTeacherAdapter);
                            }
                        } else
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    } else
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                });
            } else
                Util.showNoInternetToast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbBack:
            {
                // Back finishes with the same 105 result set in onCreate.
                setResult(105);
                finish();
                Util.endAct(Env.currentActivity);
                break;
            }
            case R.id.imvSend:
            {
                // Connected sends go out at once. Otherwise the text is shown immediately as a
                // Today bubble from "t" and queued for the next connect.
                if(mSocket.connected())
                {
                    sendMessage();
                }
                else
                {
                    String message = edtMessage.getText().toString().trim();
                    if (!TextUtils.isEmpty(message)) {
                        ChatTeacherData.ChatsBean dataBean = new ChatTeacherData.ChatsBean();
                        dataBean.setMessage(message);
                        dataBean.setFrom("t");
                        dataBean.setDate("Today");
                        chatsBeans.add(dataBean);
                        if (chatTeacherAdapter != null) {
                            chatTeacherAdapter.notifyDataSetChanged();
                            updateRecycleView();
                        }
                        edtMessage.setText("");
                        messageHold.add(message);
                    }
                }
                break;
            }
            case R.id.toolbar:
            {
                // Only a loaded group conversation opens EditGroupChat, with the whole response as
                // the data extra; onActivityResult checks only the result code, not the request
                // code 110.
                if(chatTeacherData!=null&&chatTeacherData.getConversation()!=null&&chatTeacherData.getConversation().isGroup())
                {
                    Intent intent = new Intent(Env.currentActivity, EditGroupChat.class);
                    intent.putExtra("data", chatTeacherData);
                    startActivityForResult(intent, 110);
                    Util.startAct(Env.currentActivity);
                }
                break;
            }
        }
    }

    /**
     * Emits new_chat with conversation_id and the trimmed text, clears the input and appends a
     * local copy. That copy carries no _id or created_at, only the Today label. Blank input does
     * nothing.
     */
    private void sendMessage() {
        try
        {
            String message = edtMessage.getText().toString().trim();
            if (!TextUtils.isEmpty(message))
            {
                JSONObject data = new JSONObject();
                data.put("conversation_id",id);
                data.put("message",message);
                mSocket.emit("new_chat",data);
                Log.e("Socket","send message");
                edtMessage.setText("");
                recycler_view.setVisibility(View.VISIBLE);
                ChatTeacherData.ChatsBean dataBean = new ChatTeacherData.ChatsBean();
                dataBean.setMessage(message);
                dataBean.setFrom("t");
                dataBean.setDate("Today");
                chatsBeans.add(dataBean);
                chatTeacherAdapter.notifyDataSetChanged();
                updateRecycleView();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posting defers the scroll until after the next layout pass, so the appended row exists; with
     * three items it scrolls to position 2.
     */
    private void updateRecycleView() {
        try {
            recycler_view.post(new Runnable() {
                @Override
                public void run() {
                    recycler_view.smoothScrollToPosition(chatTeacherAdapter.getItemCount()-1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread started by the connect listener. It emits each queued text in
     * order with the current id, and clear runs only after every emit has returned.
     */
    private void sendHoldMessage()
    {
        try
        {
            if(messageHold.size()>0)
            {
                for(String message:messageHold)
                {
                    JSONObject data = new JSONObject();
                    data.put("conversation_id",id);
                    data.put("message",message);
                    mSocket.emit("new_chat",data);
                    Log.e("Socket","send hold message");
                }
                messageHold.clear();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disconnect closes the connection, and off removes every listener so no further callback
        // reaches this activity.
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
        Log.e("Socket","DisConnected");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume repeats the Util environment checks. Developer options or an emulator lead
        // to showPermissionDenied, and a non-empty package name from appInstalledOrNot opens a
        // settings dialog for that package.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }
        String packageName = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(packageName))
            Util.showOKSettingIntentDialog(packageName);
        if (Util.isEmulatorDetect())
            Util.showPermissionDenied();
    }

    /*
     * receive the new message */
    private void addMessage(JSONObject data)
    {
        try
        {
            recycler_view.setVisibility(View.VISIBLE);
            // optString falls back to id, so a payload without conversation_id counts as this
            // chat's, while a different conversation_id is ignored; the list is made visible
            // either way.
            if(data!=null&&id.equals(data.optString("conversation_id",id)))
            {
                ChatTeacherData.ChatsBean dataBean = new ChatTeacherData.ChatsBean();
                // Each missing field defaults to an empty string, and __v defaults to 0.
                dataBean.set_id(data.has("_id")?data.getString("_id"):"");
                dataBean.setConversation_id(data.has("conversation_id")?data.getString("conversation_id"):"");
                dataBean.setMessage(data.has("message")?data.getString("message"):"");
                dataBean.setFrom(data.has("from")?data.getString("from"):"");
                dataBean.setCreated_at(data.has("created_at")?data.getString("created_at"):"");
                dataBean.set__v(data.has("__v")?data.getInt("__v"):0);
                // Same Today, Yesterday or day-and-month labelling as the history load.
                String s = Util.getFormattedDate(Env.currentActivity, Util.convertDateTimeToMilliSeconds(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", dataBean.getCreated_at()), "dd/MM/yyyy hh:mm aa"));
                if (s.equalsIgnoreCase("Today")||s.equalsIgnoreCase("Yesterday"))
                    dataBean.setDate(s);
                else
                    dataBean.setDate(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", dataBean.getCreated_at()));
                chatsBeans.add(dataBean);
                chatTeacherAdapter.notifyDataSetChanged();
                updateRecycleView();
                // A new message vibrates for 500 ms, using VibrationEffect from API 26 and the
                // older call below it.
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    v.vibrate(500);
                }
                // Each message creates its own MediaPlayer, which the completion listener releases
                // once the tone ends.
                MediaPlayer mp = MediaPlayer.create(this, R.raw.messege_tone);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any 105 result, whatever the request code, shows the skeleton again and reloads the
        // history.
        if(resultCode==105)
        {
            skeletonScreen = Skeleton.bind(recycler_view)
                    .adapter(chatTeacherAdapter)
                    .load(R.layout.item_skeleton)
                    .show();
            syncWithServer();
        }
    }
}
