/*
 * Lets the student pick a teacher to start a chat with. syncWithServer fetches the teacher list
 * into studentArrayList and copies it into filterArrayList, which the adapter shows. The
 * SearchView listeners rebuild filterArrayList from the full list and notify the adapter. Tapping
 * a row reaches onClick with the row's bean as its tag; startChatServer asks the server to start
 * the conversation, opens ChatStudentActivity with the returned id and teacher name, and finishes
 * this screen. A socket is also opened and registered for chat events, but it has only lifecycle
 * listeners here and is closed in onDestroy.
 */
package com.melderio.example.student.view.activity.chat;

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
import com.melderio.example.student.adapter.chat.UserTeacherChatAdapter;
import com.melderio.example.student.dao.TeacherData;
import com.melderio.example.student.model.ChatViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.engineio.client.transports.WebSocket;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;

public class NewChatStudentActivity extends BaseActivity {

    private Parcelable state = null;

    private Toolbar toolbar;
    private ImageButton imbBack, imbSearch;
    private CoordinatorLayout coordinatorLayout;

    private RecyclerView recycler_view;
    private View.OnClickListener onClickListener;
    private LinearLayoutManager layoutManager;
    private SearchView searchView;
    private TextView txtNoChat;

    /**
     * Full list as received from the server. Searches always filter from this copy, so clearing
     * the query brings every teacher back.
     */
    private ArrayList<TeacherData.TeachersBean> studentArrayList = new ArrayList<>();
    /**
     * The list handed to the adapter. Filtering clears and refills it in place and then notifies
     * the adapter, instead of building a new adapter.
     */
    private ArrayList<TeacherData.TeachersBean> filterArrayList = new ArrayList<>();


    private UserTeacherChatAdapter userTeacherChatAdapter;
    private SkeletonScreen skeletonScreen;
    private ExtendedFloatingActionButton btnAddNew;

    private Socket mSocket;

    //-----------------------------------register for chat events-------------------------------------------------
    private void registerChat() {
        try {
            // As in ChatStudentActivity, the event has no payload; the only identity sent is the
            // token in the connection query.
            mSocket.emit("register_chat");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat_teacher);
        // onCreate is already on the main thread, so init runs immediately, after the layout is
        // set.
        runOnUiThread(new Runnable() {
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            IO.Options options = new IO.Options();
            // forceNew, the token query and the WebSocket-only transport match
            // ChatStudentActivity's socket setup.
            options.forceNew = true;
            options.query = "token=" + Config.getJwtToken();
            options.transports = new String[]{WebSocket.NAME};

            mSocket = IO.socket(APIClient.getBaseUrl(), options);
            // Only connection lifecycle events are handled. No message event is subscribed on this
            // screen.
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "Connected Now");
                    registerChat();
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
            // connect is asynchronous, so this branch runs only when the socket already reports
            // connected; otherwise the connect listener does the registration.
            if (mSocket.connected()) {
                Log.e("Socket", "Connected");

                registerChat();

            }

            onClickListener = this;
            imbBack = findViewById(R.id.imbBack);
            imbSearch = findViewById(R.id.imbSearch);
            txtNoChat = findViewById(R.id.txtNoChat);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            imbBack.setOnClickListener(this::onClick);
            imbSearch.setOnClickListener(this::onClick);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.start_a_new_chat));

            searchView = findViewById(R.id.searchView);
            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);

            // Closing the search restores the back and search buttons and puts every teacher back
            // into filterArrayList. Returning false keeps SearchView's default close handling.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();
                    filterArrayList.addAll(studentArrayList);
                    if (userTeacherChatAdapter != null) {
                        userTeacherChatAdapter.notifyDataSetChanged();
                    }
                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only hides the keyboard, because filtering has already happened
                    // on each keystroke in onQueryTextChange.
                    Util.hideKeyboard(NewChatStudentActivity.this, searchView);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Case-insensitive substring match on the teacher name; the name is trimmed
                    // but the query is not. An empty query matches every name, since every string
                    // contains "". For example, "an" keeps any name containing "AN", "An" or "an".
                    filterArrayList.clear();
                    for (TeacherData.TeachersBean bean : studentArrayList) {
                        String teacherName = bean.getName().toLowerCase();
                        if (teacherName.toLowerCase().trim().contains(newText.toLowerCase())) {
                            filterArrayList.add(bean);
                        }
                    }
                    // This listener and the close listener are set before any adapter exists. They
                    // check for it, since userTeacherChatAdapter stays null until the teacher list
                    // has loaded.
                    if (userTeacherChatAdapter != null) {
                        userTeacherChatAdapter.notifyDataSetChanged();
                    }
                    return false;
                }
            });
            // Placeholder rows are shown until the teacher-list observer calls hide.
            skeletonScreen = Skeleton.bind(recycler_view)
                    .adapter(userTeacherChatAdapter)
                    .load(R.layout.item_skeleton)
                    .show();
            syncWithServer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // imbBack and imbSearch are toolbar buttons. An llMain click must carry its TeachersBean
        // as the view tag, because the teacher id is read from the cast tag.
        switch (v.getId()) {
            case R.id.imbBack:
                // Closes with result code 104, and Util.endAct runs after finish.
                setResult(104);
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imbSearch:
                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                // The search view takes the place of both hidden buttons, and setIconified(false)
                // expands it so the user can type at once.
                searchView.setVisibility(View.VISIBLE);
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                searchView.setIconified(false);
                break;
            case R.id.llMain:
                startChatServer(((TeacherData.TeachersBean) v.getTag()).get_id());
                break;
        }
    }

    private void syncWithServer() {
        try {
            // Without a connection only a toast is shown, and the skeleton stays up because hide
            // is called only in the observer.
            if (Util.hasInternet(Env.currentActivity)) {
                ChatViewModel model = ViewModelProviders.of(this).get(ChatViewModel.class);
                model.init();
                model.getTeacherFromServer().observe(this, studentRespond -> {
                    skeletonScreen.hide();
                    if (studentRespond != null && studentRespond.getCode() == 200) {
                        // Both lists are refilled from the response and a new adapter is built
                        // over filterArrayList, so any earlier filter is dropped. An empty
                        // response shows txtNoChat and hides the list instead.
                        if (studentRespond.getTeachers().size() > 0) {
                            txtNoChat.setVisibility(View.GONE);
                            recycler_view.setVisibility(View.VISIBLE);
                            studentArrayList.clear();
                            filterArrayList.clear();
                            studentArrayList.addAll(studentRespond.getTeachers());
                            filterArrayList.addAll(studentArrayList);
                            userTeacherChatAdapter = new UserTeacherChatAdapter(Env.currentActivity, filterArrayList, onClickListener);
                            recycler_view.setAdapter(userTeacherChatAdapter);
                            recycler_view.scheduleLayoutAnimation();
                        } else {
                            txtNoChat.setVisibility(View.VISIBLE);
                            recycler_view.setVisibility(View.GONE);

                        }
                    } else {
                        // A null response or a code other than 200 shows the server error snackbar
                        // and leaves the list as it was.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            // An exception here only dismisses the progress dialog.
            Util.dismissProDialog();
        }
    }


    /**
     * Shows a progress dialog and asks the server to start a conversation with the chosen teacher
     * id. On code 200, the returned conversation id and teacher name go into the "id" and "name"
     * extras that ChatStudentActivity reads in onCreate. This screen then finishes, so back does
     * not return to the picker. Any other result shows the server error snackbar and keeps the
     * picker open.
     */
    private void startChatServer(String id) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                ChatViewModel model = ViewModelProviders.of(this).get(ChatViewModel.class);
                model.init();
                model.startChat(id).observe(this, studentRespond -> {
                    Util.dismissProDialog();
                    if (studentRespond != null && studentRespond.getCode() == 200) {
                        Intent intent = new Intent(Env.currentActivity, ChatStudentActivity.class);
                        intent.putExtra("id", studentRespond.getConversation().get_id());
                        intent.putExtra("name", studentRespond.getConversation().getTeacher_id().getName());
                        startActivity(intent);
                        Util.startAct(Env.currentActivity);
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
            // An exception while starting the request also dismisses the dialog before the trace
            // is printed.
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Sets result code 104, then disconnects and drops every socket listener before
        // super.onDestroy runs.
        setResult(104);
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
        Log.e("Socket", "DisConnected");
        super.onDestroy();

    }
}
