/*
 * Connects its own socket to the server with the saved token, joins the class on every connect,
 * and then receives students' questions and the viewers list as events. Questions load over REST
 * and share one list with live socket messages and the teacher's own replies, all backing a single
 * adapter. The attachment list loads in the background and is passed to the attachments screen on
 * demand. Finishing the class calls `endLiveStream`, and `onDestroy` always sends end_stream,
 * closes the socket and reports the time spent.
 */
package com.melderio.example.teacher.views.activity.liveclass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.liveclass.LiveViewersAdapter;
import com.melderio.example.teacher.adapter.liveclass.QuestionMessageLiveStreamAdapter;
import com.melderio.example.teacher.dao.LiveClassAttachData;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The teacher's screen of a class streamed on YouTube (types 0 and 1), opened by GoLiveActivity after
 * goLive and by ScheduledFragment's View with the "scheduledBean" extra: the students' questions and the
 * teacher's answers over the socket, the viewers, the class attachments, and finishing the class. Like
 * LiveStreamRTMPActivity it closes with result 104.
 */
public class LiveStreamActivity extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;
    private TextView txtClassName, txtViewCount;
    private RecyclerView recycler_view;
    private EditText edtMessage;
    private LiveClassData.ScheduledBean scheduledBean = null;
    /**
     * Token read once in init and used for the socket query and the message and end calls;
     * getAttachments reads Config again instead.
     */
    private String jwtPass = "";
    /**
     * The adapter's own list: the REST load replaces its contents, while socket messages and sent
     * replies append to it, so it must stay the same object.
     */
    private List<QuestionMessageData.MessagesBean> scheduledList = new ArrayList<>();
    /**
     * Filled by getAttachments and passed as-is to the attachments screen; it stays empty until
     * the first successful load.
     */
    private ArrayList<LiveClassAttachData.MaterialBean> attachments = new ArrayList<>();
    private QuestionMessageLiveStreamAdapter questionMessageAdapter;
    /**
     * Latest viewers array from the socket; null until the first viewers_list event, which keeps
     * the viewers popup closed.
     */
    private JSONArray studentAr = null;
    /**
     * -1 until init sets it; onDestroy measures the reported duration from this.
     */
    private long now = -1;
    private Socket mSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the class screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Read without a null check; if it is missing, init's catch stops setup at the first use.
        scheduledBean = (LiveClassData.ScheduledBean) getIntent().getSerializableExtra("scheduledBean");
        setContentView(R.layout.activity_live_stream);
        init();
    }

    private void init() {
        try {
            now = System.currentTimeMillis();
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            txtClassName = findViewById(R.id.txtClassName);
            txtViewCount = findViewById(R.id.txtViewCount);
            recycler_view = findViewById(R.id.recycler_view);
            edtMessage = findViewById(R.id.edtMessage);
            ImageView imvSend = findViewById(R.id.imvSend);
            MaterialButton mbFinish = findViewById(R.id.mbFinish);
            MaterialButton mbAttachment = findViewById(R.id.mbAttachment);
            imvSend.setOnClickListener(this);
            mbFinish.setOnClickListener(this);
            mbAttachment.setOnClickListener(this);
            txtViewCount.setOnClickListener(this);
            txtClassName.setText(scheduledBean.getName());
            jwtPass = Config.getJwtToken();

            // Its own connection, as on the RTMP screen: every (re)connect registers the teacher in the
            // class's room, which brings the students' questions and the viewers list.
            IO.Options options = new IO.Options();
            // forceNew makes the client open a fresh connection instead of reusing one cached for
            // the same URL.
            options.forceNew = true;
            options.query = "token=" + jwtPass;
            // WebSocket only, so the client never falls back to HTTP polling.
            options.transports = new String[]{WebSocket.NAME};
            mSocket = IO.socket(APIClient.getBaseUrl(), options);
            // Listeners are attached before connect() so no early event is missed.
            mSocket.on("viewers_list", onNewViewerEvent);
            mSocket.on("new_message", onNewMessageEvent);
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    sendLiveClassId(scheduledBean.get_id());
                }
            });
            // The socket connects whether or not the device is online; only the REST loads below
            // check first.
            mSocket.connect();

            recycler_view.setLayoutManager(new LinearLayoutManager(Env.currentActivity));
            // The adapter gets this activity as its click listener and the shared scheduledList.
            questionMessageAdapter = new QuestionMessageLiveStreamAdapter(Env.currentActivity, this, scheduledList, false);
            recycler_view.setAdapter(questionMessageAdapter);
            // The socket may still bring messages while offline, but the stored questions and
            // attachments load only when online.
            if (Util.hasInternet(Env.currentActivity)) {
                getQuestionMessage(jwtPass, scheduledBean.get_id());
                getAttachments(scheduledBean.get_id());
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imvSend:
                // Sending needs a live socket, not just network access, so a dropped connection
                // shows the no-internet snackbar.
                if (mSocket.connected()) {
                    sendMessage();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                }
                break;
            case R.id.txtViewCount:
                // The popup opens only when at least one viewer is known.
                if (studentAr != null && studentAr.length() > 0) {
                    showPopupLiveStudent(studentAr);
                }
                break;
            case R.id.mbAttachment:
                // The attachments screen takes the list as the student's attachment list does, and
                // answers 115 when it closes, which reloads the list here.
                Intent intent = new Intent(Env.currentActivity, AttachmentActivity.class);
                Bundle args = new Bundle();
                args.putSerializable("ARRAYLIST", attachments);
                intent.putExtra("BUNDLE", args);
                intent.putExtra("id", scheduledBean.get_id());
                intent.putExtra("name", scheduledBean.getName());
                // onActivityResult checks only the result code, so any screen answering 115
                // triggers a reload.
                startActivityForResult(intent, 115);
                Util.startAct(Env.currentActivity);
                break;
            case R.id.mbFinish:
                // One listener serves Yes and No; both close the dialog, and only Yes tries to end
                // the class.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (Util.hasInternet(Env.currentActivity)) {
                                endLiveStream(jwtPass, scheduledBean.get_id());
                            } else {
                                Util.showNoInternetToast();
                            }
                        }
                    }
                };
                new AlertDialog.Builder(Env.currentActivity).setMessage("Are you sure?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 115) {
            // Reloads into the same attachments list, so the next open of the attachments screen
            // sees the new contents.
            getAttachments(scheduledBean.get_id());
        }
    }

    /**
     * Runs from the socket's connect callback rather than the UI thread; it touches no views, so
     * it needs no runOnUiThread.
     */
    private void sendLiveClassId(String id) {
        try {
            JSONObject data = new JSONObject();
            data.put("liveclass_id", id);
            mSocket.emit("register_teacher", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMessage() {
        try {
            String txtMessage = edtMessage.getText().toString().trim();
            if (!TextUtils.isEmpty(txtMessage)) {
                JSONObject data = new JSONObject();
                data.put("liveclass_id", scheduledBean.get_id());
                data.put("message", txtMessage);
                // Type 5 marks the teacher's reply both in the emitted payload and in the local
                // copy below.
                data.put("type", 5);
                mSocket.emit("new_message", data);
                edtMessage.setText("");
                // The reply is added to the list here from what was typed, with only message, type
                // and from "t" set; it carries no id or time.
                QuestionMessageData.MessagesBean messagesBean = new QuestionMessageData.MessagesBean();
                messagesBean.setMessage(txtMessage);
                messagesBean.setType(5);
                messagesBean.setFrom("t");
                scheduledList.add(messagesBean);
                questionMessageAdapter.notifyDataSetChanged();
                recycler_view.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A message from the socket, read as LiveStreamRTMPActivity reads it.
     */
    private void addMessage(JSONObject jsonObject) {
        try {
            QuestionMessageData.MessagesBean messagesBean = new QuestionMessageData.MessagesBean();
            messagesBean.set_id(jsonObject.optString("_id"));
            messagesBean.setLiveclass_id(jsonObject.optString("liveclass_id"));
            messagesBean.setMessage(jsonObject.optString("message"));
            messagesBean.setType(jsonObject.optInt("type", 1));
            messagesBean.setLink(jsonObject.optString("link"));
            messagesBean.setFrom(jsonObject.optString("from"));
            messagesBean.setCreated_at(jsonObject.optString("created_at"));
            QuestionMessageData.MessagesBean.StudentIdBean studentIdBean = new QuestionMessageData.MessagesBean.StudentIdBean();
            JSONObject student_id = jsonObject.optJSONObject("student_id");
            if (student_id != null) {
                studentIdBean.set_id(student_id.optString("_id"));
                studentIdBean.setInstitute_id(student_id.optString("institute_id"));
                studentIdBean.setName(student_id.optString("name"));
                studentIdBean.setProfileimage(student_id.optString("profileimage"));
            }
            messagesBean.setStudent_id(studentIdBean);
            scheduledList.add(messagesBean);
            questionMessageAdapter.notifyDataSetChanged();
            recycler_view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addViewer(JSONObject jsonObject) {
        // optJSONArray returns null when "students" is absent or not an array; the count then
        // shows 0 and the popup stays closed.
        studentAr = jsonObject.optJSONArray("students");
        txtViewCount.setText(String.valueOf(studentAr == null ? 0 : studentAr.length()));
    }

    /**
     * Socket events arrive off the UI thread, so the list and adapter are updated only inside
     * runOnUiThread; the first argument is read as a JSONObject.
     */
    private Emitter.Listener onNewMessageEvent = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addMessage((JSONObject) args[0]);
                }
            });
        }
    };

    private Emitter.Listener onNewViewerEvent = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addViewer((JSONObject) args[0]);
                }
            });
        }
    };

    private void getQuestionMessage(String token, String liveclassId) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.getMessages(token, liveclassId).enqueue(new Callback<QuestionMessageData>() {
            @Override
            public void onResponse(Call<QuestionMessageData> call, Response<QuestionMessageData> response) {
                QuestionMessageData data = response.body();
                if (response.isSuccessful() && data != null && data.getCode() == 200) {
                    // clear() then addAll keeps the adapter's list object, but any socket messages
                    // added before this response are dropped from it.
                    scheduledList.clear();
                    scheduledList.addAll(data.getMessages());
                    questionMessageAdapter.notifyDataSetChanged();
                    // An empty history hides the list until a message arrives.
                    recycler_view.setVisibility(scheduledList.size() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<QuestionMessageData> call, Throwable t) {
                // A failed load only logs; the list keeps whatever the socket has added.
                Log.e("FILE", "error");
            }
        });
    }

    private void getAttachments(String liveClassId) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.getLiveClassAttachment(Config.getJwtToken(), liveClassId).enqueue(new Callback<LiveClassAttachData>() {
            @Override
            public void onResponse(Call<LiveClassAttachData> call, Response<LiveClassAttachData> response) {
                LiveClassAttachData data = response.body();
                // On failure or a non-200 code the previous attachments stay, with no message
                // shown.
                if (response.isSuccessful() && data != null && data.getCode() == 200) {
                    attachments.clear();
                    attachments.addAll(data.getMaterial());
                }
            }

            @Override
            public void onFailure(Call<LiveClassAttachData> call, Throwable t) {
                Log.e("fail", t.toString());
            }
        });
    }

    private void endLiveStream(String token, String liveclassId) {
        // The progress dialog is dismissed on both response and failure; a failure shows nothing
        // else.
        Util.showProDialog(Env.currentActivity);
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.endLiveStream(token, liveclassId).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200) {
                    // 104 tells the screen that opened this one that the class has ended, and it
                    // is set before finish so the caller receives it.
                    setResult(104);
                    finish();
                    Util.endAct(Env.currentActivity);
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                Util.dismissProDialog();
            }
        });
    }

    private void showPopupLiveStudent(JSONArray arrayData) {
        View vi = LayoutInflater.from(this).inflate(R.layout.pop_up_live_student, null);
        // Named in full because android.app.AlertDialog is the one imported for the finish dialog.
        final androidx.appcompat.app.AlertDialog helpDialog = new androidx.appcompat.app.AlertDialog.Builder(this).setView(vi).create();
        // The dialog is shown first and the list is filled afterwards on the inflated view, which
        // it already holds.
        helpDialog.show();
        AnimatedRecyclerView viewers = vi.findViewById(R.id.recycler_view);
        viewers.setLayoutManager(new LinearLayoutManager(Env.currentActivity));
        // Takes the array as it was when tapped; later viewers_list events replace studentAr but
        // not this adapter's data.
        viewers.setAdapter(new LiveViewersAdapter(Env.currentActivity, this, arrayData));
        vi.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // As on the RTMP screen, leaving the class ends it for the students: end_stream goes out
        // before the socket closes.
        try {
            JSONObject data = new JSONObject();
            // A missing scheduledBean or socket throws here and is caught, so the disconnect and
            // report below still run.
            data.put("liveclass_id", scheduledBean.get_id());
            mSocket.emit("end_stream", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSocket != null) {
            mSocket.disconnect();
            // off() removes every listener, so no late event reaches this activity after it is
            // destroyed.
            mSocket.off();
        }
        if (Util.hasInternet(getApplicationContext())) {
            // Report code 3 with whole seconds since init; if init never set now, the -1 start
            // counts from the epoch.
            Util.updateReport(Config.getUserType(), 3, (System.currentTimeMillis() - now) / 1000, scheduledBean.get_id());
        }
        super.onDestroy();
    }
}
