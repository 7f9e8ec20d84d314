/*
 * Shows the teacher a list of students to start a new chat with. init opens a Socket.IO websocket
 * to the API base URL with the JWT token as a query, sending "register_chat" once connected, then
 * wires the search bar and list and asks ChatViewModel for the students. studentArrayList holds
 * the full load and filterArrayList is the list handed to the adapter; search rebuilds
 * filterArrayList in place and notifies the adapter. Tapping a row asks the server for a
 * conversation with that student and opens ChatTeacherActivity with its id and the student's name.
 * onDestroy disconnects the socket and removes its listeners.
 */
package com.melderio.example.teacher.views.activity.chat;

import android.content.Intent;
import com.melderio.example.api_package.APIClient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.UserStudentChatAdapter;
import com.melderio.example.teacher.dao.StudentData;
import com.melderio.example.teacher.model.ChatViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;

public class NewChatTeacherActivity extends BaseActivity {

    private SearchView searchView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recycler_view;
    private ImageButton imbBack;
    private ImageButton imbSearch;
    private TextView txtNoChat;
    private Toolbar toolbar;
    private View.OnClickListener onClickListener;
    private SkeletonScreen skeletonScreen;
    private Parcelable state = null;
    /**
     * Every student from the last successful load; search reads from it and never changes it.
     */
    private ArrayList<StudentData.StudentsBean> studentArrayList = new ArrayList<>();
    private UserStudentChatAdapter userStudentChatAdapter;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Rows currently shown; passed to the adapter when it is built, then cleared and refilled by
     * search and by close.
     */
    private ArrayList<StudentData.StudentsBean> filterArrayList = new ArrayList<>();
    private ExtendedFloatingActionButton btnAddNew;
    private Socket mSocket;
    /**
     * Sends the register_chat event with no payload; any exception from emit is printed and
     * otherwise ignored.
     */
    private void registerChat(String userId) {
        try { mSocket.emit("register_chat"); } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat_teacher);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {

        try {
            IO.Options opts = new IO.Options();
            // forceNew asks for a fresh connection instead of a shared one, the token travels as a
            // query parameter, and only the websocket transport is tried.
            opts.forceNew = true;
            opts.query = "token=" + Config.getJwtToken();
            opts.transports = new String[]{"websocket"};
            mSocket = IO.socket(APIClient.getBaseUrl(), opts);
            // These listeners are called from the socket client's own thread, not the UI thread;
            // besides logging, only the connect handler acts, by registering.
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "Connected Now");
                    registerChat(Config.getUserId());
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
            // connect() returns before the handshake finishes, so connected() is usually still
            // false here; the EVENT_CONNECT listener covers the later connect, and this check
            // covers a socket already up.
            mSocket.connect();
            if (mSocket.connected()){
                Log.e("Socket", "Connected");
                registerChat(Config.getUserId());
            }

            // Kept so the adapter can send row clicks back to onClick, where they arrive with the
            // llMain id.
            onClickListener = this;
            imbBack = findViewById(R.id.imbBack);
            imbSearch = findViewById(R.id.imbSearch);
            txtNoChat = findViewById(R.id.txtNoChat);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            imbBack.setOnClickListener(this);
            imbSearch.setOnClickListener(this);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.start_a_new_chat));
            searchView = findViewById(R.id.searchView);

            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();
                    filterArrayList.addAll(studentArrayList);
                    // The adapter is created only after a successful, non-empty load; closing or
                    // typing in search before then only updates the lists.
                    if (userStudentChatAdapter != null) userStudentChatAdapter.notifyDataSetChanged();
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Util.hideKeyboard(NewChatTeacherActivity.this, searchView);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    // Case-insensitive substring match against each trimmed name; for example
                    // typing "Ann" lowercases to "ann" and keeps "Joanna", whose lowercased name
                    // contains it.
                    filterArrayList.clear();
                    for (StudentData.StudentsBean data : studentArrayList) {
                        if (data.getName().toLowerCase().trim().contains(newText.toLowerCase()))
                            filterArrayList.add(data);
                    }
                    if (userStudentChatAdapter != null) userStudentChatAdapter.notifyDataSetChanged();
                    return false;
                }
            });
            // Placeholder rows from item_skeleton cover the list until the load's callback calls
            // hide.
            skeletonScreen = Skeleton.bind(recycler_view)
                    .adapter(userStudentChatAdapter)
                    .load(R.layout.item_skeleton)
                    .show();

            syncWithServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbBack:
                setResult(104);
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imbSearch:
                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                searchView.setIconified(false);
                break;
            case R.id.llMain:
                // The row's tag holds its StudentsBean, and its id is what the server needs to
                // open the conversation.
                StudentData.StudentsBean bean = (StudentData.StudentsBean) v.getTag();
                    startChatServer(bean.get_id());
                break;

        }
    }

    private void syncWithServer() {


        try {
            if (Util.hasInternet(Env.currentActivity)) {
                ChatViewModel mModel = ViewModelProviders.of(this).get(ChatViewModel.class);
                mModel.init();

                mModel.getStudentFromServer().observe(this, data -> {
                    // The placeholder is hidden on every response, success or failure, so it never
                    // stays on screen after the call returns.
                    skeletonScreen.hide();
                    if (data != null && data.getCode() == 200) {

                        // An empty result shows the "no chat" text and leaves the adapter unset,
                        // so search only updates the lists in that state.
                        if (data.getStudents().size() > 0) {
                            txtNoChat.setVisibility(View.GONE);
                            recycler_view.setVisibility(View.VISIBLE);
                            // Both lists are cleared before refilling so a repeated response does
                            // not duplicate rows.
                            studentArrayList.clear();
                            filterArrayList.clear();
                            studentArrayList.addAll(data.getStudents());
                            filterArrayList.addAll(studentArrayList);
                            // A new adapter is built on each successful load and bound to
                            // filterArrayList, the list search later edits.
                            userStudentChatAdapter = new UserStudentChatAdapter(Env.currentActivity, filterArrayList, onClickListener);
                            recycler_view.setAdapter(userStudentChatAdapter);
                        } else {
                            txtNoChat.setVisibility(View.VISIBLE);
                            recycler_view.setVisibility(View.GONE);
                        }
                    } else {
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

    private void startChatServer(String id) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                ChatViewModel mModel = ViewModelProviders.of(this).get(ChatViewModel.class);
                mModel.init();
                // Asks the server to start, or return, a conversation with the chosen student.
                mModel.startChat(id).observe(this, data -> {
                    Util.dismissProDialog();
                    if (data != null && data.getCode() == 200) {
                        Intent intent = new Intent(Env.currentActivity,ChatTeacherActivity.class);
                        intent.putExtra("id",data.getConversation().get_id());
                        // The chat screen gets the conversation id and the student's name from the
                        // conversation object in the response.
                        intent.putExtra("name", data.getConversation().getStudent_id().getName());
                        startActivity(intent);
                        Util.startAct(Env.currentActivity);
                        // Finishing here takes the student list off the back stack, so leaving the
                        // chat does not return to it.
                        finish();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            } else {
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            // The progress dialog may already be showing when the exception is thrown, so it is
            // closed here too.
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Result code 104 is also what the back button sets, so the caller gets it however this
        // screen closes.
        setResult(104);
        // mSocket is null if init() failed before IO.socket returned, so it is checked first.
        // off() removes every listener so none fire after the activity is gone.
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
        Log.e("Socket", "DisConnected");
        super.onDestroy();
    }
}
