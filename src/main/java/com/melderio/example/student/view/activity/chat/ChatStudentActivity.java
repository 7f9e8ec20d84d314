/*
 * Shows one chat conversation and keeps it live over a Socket.IO connection. onCreate reads the
 * conversation id and title from the intent, then init opens the socket, wires up the list and
 * calls syncWithServer, which loads the history through ChatViewModel and rebuilds the adapter.
 * Incoming "new_chat" events pass through the new_chat listener to addMessage on the main thread.
 * Sends go through sendMessage while connected; otherwise they go into messageHold, which the
 * connect listener flushes with sendHoldMessage. chatsBeans is the single list that every path
 * appends to, each time followed by notifyDataSetChanged and a scroll to the last row.
 */
package com.melderio.example.student.view.activity.chat;

import android.content.Context;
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
import com.melderio.example.student.adapter.chat.ChatStudentAdapter;
import com.melderio.example.student.dao.ChatStudentData;
import com.melderio.example.student.model.ChatViewModel;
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

public class ChatStudentActivity extends BaseActivity {

    private Parcelable state = null;

    private Toolbar toolbar;
    private ImageButton imbBack;
    private CoordinatorLayout coordinatorLayout;

    private RecyclerView recycler_view;
    private View.OnClickListener onClickListener;
    private LinearLayoutManager layoutManager;
    private ChatStudentAdapter chatStudentAdapter;
    private SkeletonScreen skeletonScreen;
    /**
     * name is the toolbar title and id is the conversation id. Both come from intent extras and
     * fall back to empty strings when absent.
     */
    private String name = "", id = "";

    private EditText edtMessage;
    private ImageView imvSend;

    private Socket mSocket;
    /**
     * Backing list for every ChatStudentAdapter built here. History, locally sent or queued
     * messages and incoming messages are all appended to this one list, and each adapter rebuild
     * is given this same list.
     */
    private ArrayList<ChatStudentData.ChatsBean> chatsBeans = new ArrayList<>();

    // messages typed while the socket was disconnected, sent on reconnect
    private List<String> messageHold = new ArrayList<>();
    /**
     * Socket.IO calls this listener off the main thread, so the payload is handed to addMessage
     * through runOnUiThread, where the list and adapter may be touched. The first argument is
     * taken to be the message JSON.
     */
    private Emitter.Listener new_chat = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addMessage((JSONObject) args[0]);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //-----------------------------------register for chat events-------------------------------------------------
    private void registerChat() {
        try {
            // The event carries no payload; the only identity the server receives is the token
            // that init puts in the connection query. It is emitted both from the connect listener
            // and from init's connected check.
            mSocket.emit("register_chat");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When screenshot mode is on, FLAG_SECURE blocks screenshots and keeps the window out of
        // screen recordings and the recent-apps preview.
        if (Config.getScreenShotMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        name = getIntent().hasExtra("name") ? getIntent().getStringExtra("name") : "";
        id = getIntent().hasExtra("id") ? getIntent().getStringExtra("id") : "";
        setContentView(R.layout.activity_chat_teacher2);
        // Setting result code 105 up front means the caller gets it however the activity ends,
        // including a system back press. onClick and onDestroy set the same code again.
        setResult(105);
        // onCreate already runs on the main thread, so runOnUiThread runs init at once, after
        // setContentView has made the views findable.
        runOnUiThread(new Runnable() {
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            IO.Options options = new IO.Options();
            // forceNew gives this screen its own connection instead of a shared cached one. The
            // JWT goes in the handshake query, and limiting transports to WebSocket skips the
            // long-polling fallback.
            options.forceNew = true;
            options.query = "token=" + Config.getJwtToken();
            options.transports = new String[]{WebSocket.NAME};
            mSocket = IO.socket(APIClient.getBaseUrl(), options);
            // The handler is attached before connect, so a message that arrives right after the
            // handshake is not missed.
            mSocket.on("new_chat", new_chat);
            // Runs on every connect, reconnects included, so the chat registration is renewed each
            // time. The flush of queued texts is started on its own thread.
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "Connected Now");
                    registerChat();

                    if (messageHold.size() > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendHoldMessage();
                            }
                        }).start();
                    }
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "DisConnected Now");
                }
            }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_CONNECT_ERROR Now");
                }
            }).on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_RECONNECTING Now");
                }
            }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_CONNECT_TIMEOUT Now");
                }
            });


            mSocket.connect();
            // connect starts the handshake asynchronously, so this branch runs only if the socket
            // already reports connected; otherwise the connect listener does the registration.
            if (mSocket.connected()) {
                Log.e("Socket", "Connected");

                registerChat();
            }
            onClickListener = this;
            imbBack = findViewById(R.id.imbBack);
            edtMessage = findViewById(R.id.edtMessage);
            imvSend = findViewById(R.id.imvSend);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);

            imbBack.setOnClickListener(this::onClick);
            imvSend.setOnClickListener(this::onClick);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(name);

            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(Env.currentActivity);

            recycler_view.setLayoutManager(layoutManager);
            // A placeholder adapter with no avatar and no group flag, so the skeleton has an
            // adapter to restore. syncWithServer replaces it once the history arrives.
            chatStudentAdapter = new ChatStudentAdapter(Env.currentActivity, chatsBeans, onClickListener, "", false);
            recycler_view.setAdapter(chatStudentAdapter);

            // Skeleton rows cover the list until the history observer calls hide.
            skeletonScreen = Skeleton.bind(recycler_view)
                    .adapter(chatStudentAdapter)
                    .load(R.layout.item_skeleton)
                    .show();
            syncWithServer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void syncWithServer() {
        try {
            // Without a connection only a toast is shown, and the skeleton stays up because hide
            // is called only inside the observer.
            if (Util.hasInternet(Env.currentActivity)) {
                ChatViewModel model = ViewModelProviders.of(this).get(ChatViewModel.class);
                model.init();
                // The observer is bound to this activity's lifecycle. Each delivery replaces the
                // contents of chatsBeans with the server's list.
                model.chatConversationList(id).observe(this, chatStudentRespond -> {
                    skeletonScreen.hide();
                    if (chatStudentRespond != null && chatStudentRespond.getCode() == 200) {
                        if (chatStudentRespond.getChats().size() > 0) {
                            recycler_view.setVisibility(View.VISIBLE);
                            chatsBeans.clear();
                            chatsBeans.addAll(chatStudentRespond.getChats());
                            // Each created_at is parsed with the ISO UTC pattern, reformatted to
                            // "dd/MM/yyyy hh:mm aa", turned into milliseconds and passed to
                            // getFormattedDate. A result of "Today" or "Yesterday" becomes the
                            // label. Any other result is dropped, and the label is built from the
                            // "dd MMMM" pattern instead: day of month plus full month name.
                            // addMessage applies the same rule.
                            for (ChatStudentData.ChatsBean bean : chatsBeans) {
                                String date = Util.getFormattedDate(Env.currentActivity,
                                        Util.convertDateTimeToMilliSeconds(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", bean.getCreated_at()), "dd/MM/yyyy hh:mm aa")
                                );
                                if (date.equalsIgnoreCase("Today") || date.equalsIgnoreCase("Yesterday")) {
                                    bean.setDate(date);
                                } else {
                                    bean.setDate(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", bean.getCreated_at()));
                                }
                            }

                            // The avatar and group flag are constructor arguments, so a new
                            // adapter is built rather than notifying the old one. Group chats get
                            // the user's own image from Config with the flag true; one-to-one
                            // chats get the teacher's profile image with the flag false.
                            if (chatStudentRespond.getConversation().isGroup()) {
                                chatStudentAdapter = new ChatStudentAdapter(Env.currentActivity, chatsBeans, onClickListener, Config.getUserImage(), true);
                            } else {
                                chatStudentAdapter = new ChatStudentAdapter(Env.currentActivity, chatsBeans, onClickListener, chatStudentRespond.getConversation().getTeacher_id().getProfileimage(), false);
                            }
                            recycler_view.setAdapter(chatStudentAdapter);
                            recycler_view.scheduleLayoutAnimation();
                            updateRecycleView();

                        } else {
                            // An empty history leaves chatsBeans untouched, so messages already
                            // added locally stay on screen. The adapter is rebuilt with no avatar
                            // and no group flag.
                            chatStudentAdapter = new ChatStudentAdapter(Env.currentActivity, chatsBeans, onClickListener, "", false);
                            recycler_view.setAdapter(chatStudentAdapter);
                        }
                    } else {
                        // A null response or any code other than 200 shows the server error
                        // snackbar and leaves the list as it was.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back and send ids are handled. The adapters also receive this listener, but
        // clicks on any other id do nothing here.
        switch (v.getId()) {
            case R.id.imbBack:
                // Closes with result code 105, and Util.endAct runs after finish.
                setResult(105);
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imvSend:

                // While connected, the text is sent at once. Offline, the trimmed text is shown
                // right away as an own bubble and queued in messageHold; sendHoldMessage later
                // emits it without adding it to the list a second time.
                if (mSocket.connected()) {
                    sendMessage();
                } else {
                    String text = edtMessage.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        ChatStudentData.ChatsBean bean = new ChatStudentData.ChatsBean();
                        bean.setMessage(text);
                        // Uses the same from value and "Today" label as sendMessage, so queued and
                        // sent messages render alike.
                        bean.setFrom("s");
                        bean.setDate("Today");
                        chatsBeans.add(bean);
                        chatStudentAdapter.notifyDataSetChanged();
                        updateRecycleView();
                        edtMessage.setText("");
                        messageHold.add(text);
                    }
                }

                break;
        }
    }

    //-----------------------------------------send msg------------------------------------------------------------------------------------------------------------------
    private void sendMessage() {
        // Blank or whitespace-only input is ignored. The message is emitted with the conversation
        // id and then appended locally straight away, without waiting for any reply from the
        // server.
        try {
            String message = edtMessage.getText().toString().trim();
            if (!TextUtils.isEmpty(message)) {
                JSONObject object = new JSONObject();
                object.put("conversation_id", id);
                object.put("message", message);
                mSocket.emit("new_chat", object);
                Log.e("Socket", "send message");
                edtMessage.setText("");
                recycler_view.setVisibility(View.VISIBLE);

                ChatStudentData.ChatsBean bean = new ChatStudentData.ChatsBean();
                bean.setMessage(message);
                bean.setFrom("s");
                bean.setDate("Today");
                chatsBeans.add(bean);
                chatStudentAdapter.notifyDataSetChanged();
                updateRecycleView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRecycleView() {
        try {
            // Posting the scroll delays it until the pending adapter change is laid out, so the
            // new last row exists when the position getItemCount() minus one is targeted. With 12
            // items, for example, it scrolls to index 11.
            recycler_view.post(new Runnable() {
                @Override
                public void run() {
                    recycler_view.smoothScrollToPosition(chatStudentAdapter.getItemCount() - 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on a background thread by the connect listener. onClick has already displayed the
     * queued texts, so this only emits them, in the order they were typed, each with the current
     * conversation id, and then empties the queue.
     */
    private void sendHoldMessage() {
        try {
            if (messageHold.size() > 0) {
                for (String message : messageHold) {
                    JSONObject object = new JSONObject();
                    object.put("conversation_id", id);
                    object.put("message", message);
                    mSocket.emit("new_chat", object);
                    Log.e("Socket", "send hold message");
                }
                messageHold.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        setResult(105);
        super.onDestroy();
        // The socket is created in init. If init threw before IO.socket returned, mSocket is null
        // here and there is nothing to close.
        if (mSocket != null) {
            mSocket.disconnect();
            // off with no arguments drops every listener added in init, so a late event cannot
            // reach addMessage after the activity is gone.
            mSocket.off();
        }
        Log.e("Socket", "DisConnected");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These checks run on every resume, not only the first. Developer options or an emulator
        // leads to showPermissionDenied, and a non-empty string from appInstalledOrNot is passed
        // to showOKSettingIntentDialog.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }

        String haveApps = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(haveApps)) {
            Util.showOKSettingIntentDialog(haveApps);
        }

        if (Util.isEmulatorDetect()) {
            Util.showPermissionDenied();
        }
    }

    private void addMessage(JSONObject data) {
        try {
            recycler_view.setVisibility(View.VISIBLE);
            // optString falls back to this screen's id, so a payload without conversation_id is
            // accepted, while one naming another conversation is dropped silently. Any missing
            // field below defaults to an empty string, or 0 for __v.
            if (data != null && id.equals(data.optString("conversation_id", id))) {
                ChatStudentData.ChatsBean bean = new ChatStudentData.ChatsBean();
                bean.set_id(data.has("_id") ? data.getString("_id") : "");
                bean.setConversation_id(data.has("conversation_id") ? data.getString("conversation_id") : "");
                bean.setMessage(data.has("message") ? data.getString("message") : "");
                bean.setFrom(data.has("from") ? data.getString("from") : "");
                bean.setCreated_at(data.has("created_at") ? data.getString("created_at") : "");
                bean.set__v(data.has("__v") ? data.getInt("__v") : 0);
                // Same label rule as syncWithServer: "Today" or "Yesterday" when getFormattedDate
                // returns it, otherwise the "dd MMMM" form.
                String date = Util.getFormattedDate(Env.currentActivity,
                        Util.convertDateTimeToMilliSeconds(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", bean.getCreated_at()), "dd/MM/yyyy hh:mm aa")
                );
                if (date.equalsIgnoreCase("Today") || date.equalsIgnoreCase("Yesterday")) {
                    bean.setDate(date);
                } else {
                    bean.setDate(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", bean.getCreated_at()));
                }

                chatsBeans.add(bean);
                chatStudentAdapter.notifyDataSetChanged();
                updateRecycleView();

                // Each accepted message vibrates for 500 ms. From API 26 this uses a one-shot
                // VibrationEffect at default amplitude; below that it uses the older
                // vibrate(long).
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(500);
                }

                // A new MediaPlayer is created for every incoming message and is released once
                // playback completes.
                MediaPlayer mp = MediaPlayer.create(this, R.raw.messege_tone);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
