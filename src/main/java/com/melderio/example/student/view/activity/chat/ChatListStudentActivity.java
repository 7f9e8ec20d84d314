/*
 * Shows a student's chat conversations, sorted newest first by last message time and filterable by
 * teacher name. The list is loaded from a JSON cache in shared preferences or from the server.
 * onCreate runs init, which opens a socket.io connection and wires the views. init then either
 * fetches the list through chatConversation when no cache exists, or renders the cache through
 * setupAdapter and asks checkRefresh whether the server holds newer data. chatList holds every
 * loaded conversation, while filterArrayList is the list the adapter displays and the search
 * rebuilds from chatList. A "new_chat" socket event, a swipe refresh or result code 105 from a
 * child activity each reload the list.
 */
package com.melderio.example.student.view.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.student.adapter.chat.ChatConversationStudentAdapter;
import com.melderio.example.student.dao.ConversationStudentData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity itself serves as the click listener for the toolbar buttons, the add button and the
 * adapter rows. onClick tells them apart by view id.
 */
public class ChatListStudentActivity extends BaseActivity {

    private View.OnClickListener onClickListener;
    private CoordinatorLayout coordinatorLayout;

    private RecyclerView recycler_view;
    private Parcelable state = null;
    private LinearLayoutManager layoutManager;
    private ImageButton
            imbBack,
            imbSearch;

    private ChatConversationStudentAdapter chatConversationStudentAdapter;

    private TextView txtNoChat;

    private Toolbar toolbar;


    private ExtendedFloatingActionButton btnAddNew;

    private SkeletonScreen skeletonScreen;

    /**
     * Every conversation from the last load, sorted by descending timestamp. It is the source the
     * search filter and the search close listener copy from.
     */
    private ArrayList<ConversationStudentData.ConversationsBean> chatList = new ArrayList<>();
    /**
     * The adapter is built over this exact list object, so filtering clears and refills it in
     * place and then calls notifyDataSetChanged. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private ArrayList<ConversationStudentData.ConversationsBean> filterArrayList = new ArrayList<>();

    private com.github.nkzawa.socketio.client.Socket mSocket;

    private SearchView searchView;


    private SwipeRefreshLayout swipeRefresh;


    /**
     * Socket.io delivers events off the main thread. The reload is therefore posted with
     * runOnUiThread, because chatConversation touches views and the skeleton screen.
     */
    private Emitter.Listener new_chat = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {

            try {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (Util.hasInternet(Env.currentActivity)) {
                            chatConversation();
                        } else {
                            Util.showNoInternetToast();
                        }

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Emits "register_chat" with no payload. It is called from the EVENT_CONNECT handler and after
     * connect() in setupSocket, and any exception from emit is printed and dropped.
     */
    private void registerChat(String Id) {

        try {
            mSocket.emit("register_chat");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_student);

        // onCreate already runs on the main thread, and runOnUiThread then executes the Runnable
        // at once. So init completes before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {

        try {
            // The adapter receives this listener, so a tap on a row (id llMain) comes back into
            // onClick with the row's tag.
            onClickListener = this;

            // The socket is set up before the views are found. A new_chat event arriving early
            // still goes through runOnUiThread, so it runs after init finishes.
            setupSocket();

            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
            imbBack = findViewById(R.id.imbBack);
            imbSearch = findViewById(R.id.imbSearch);
            txtNoChat = findViewById(R.id.txtNoChat);
            imbBack.setOnClickListener(this::onClick);
            imbSearch.setOnClickListener(this::onClick);
            toolbar = findViewById(R.id.toolbar);

            btnAddNew = findViewById(R.id.btnAddNew);
            btnAddNew.setOnClickListener(this::onClick);

            toolbar.setTitle(getResources().getString(R.string.chats));

            searchView = findViewById(R.id.searchView);

            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);

            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);


            // Closing the search restores the back and search buttons and resets the shown list to
            // all of chatList. Returning false keeps SearchView's default close handling.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();
                    filterArrayList.addAll(chatList);
                    if (chatConversationStudentAdapter != null) chatConversationStudentAdapter.notifyDataSetChanged();
                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Util.hideKeyboard(ChatListStudentActivity.this, searchView);
                    // Submitting only hides the keyboard, because filtering already happens on
                    // every text change. Returning false lets SearchView do its default submit
                    // action.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Rebuilds the shown list from chatList on each keystroke. The name is
                    // lowercased and trimmed and the query is only lowercased, so query "An"
                    // matches "Dana" while "an " with a trailing space does not match "Ann". An
                    // empty query matches every conversation that has a teacher. Conversations
                    // whose getTeacher_id() is null never appear while searching.
                    filterArrayList.clear();
                    for (ConversationStudentData.ConversationsBean s : chatList) {
                        if (s.getTeacher_id() != null) {
                            if (s.getTeacher_id().getName().toLowerCase().trim().contains(newText.toLowerCase())) {
                                filterArrayList.add(s);
                            }
                        }
                    }

                    if (chatConversationStudentAdapter != null) chatConversationStudentAdapter.notifyDataSetChanged();
                    return false;
                }
            });

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (Util.hasInternet(Env.currentActivity)) {
                        chatConversation();
                    } else {
                        Util.showNoInternetToast();
                    }
                }
            });

            // With no cached "chat_student" JSON, the list comes from the network, or a toast is
            // shown if offline. With a cache, it is rendered immediately and a background
            // checkRefresh decides whether to reload. An offline start with a cache just shows the
            // cached list.
            if (TextUtils.isEmpty(Config.preferences.getString("chat_student", ""))) {
                if (Util.hasInternet(Env.currentActivity)) {
                    chatConversation();
                } else {
                    Util.showNoInternetToast();
                }
            } else {

                try {

                    if (Util.hasInternet(Env.currentActivity)) {
                        checkRefresh();
                    }


                    // show the cached conversations
                    String json = Config.preferences.getString("chat_student", "");
                    Gson gson = new Gson();
                    // A TypeToken is needed because of generic type erasure. It lets Gson build a
                    // List of ConversationsBean rather than a list of maps.
                    Type type = new TypeToken<List<ConversationStudentData.ConversationsBean>>(){}.getType();
                    List<ConversationStudentData.ConversationsBean> posts = gson.fromJson(json, type);

                    setupAdapter(posts);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Renders a given list: an empty one shows the no-chat text and hides the list and search
     * button. A non-empty one replaces chatList, computes timestamps, sorts, and binds a new
     * adapter over filterArrayList. A null list throws inside the try and is only printed, leaving
     * the views unchanged. The cache stores chatList as written in chatConversation, so timestamps
     * are computed again here.
     */
    private void setupAdapter(List<ConversationStudentData.ConversationsBean> posts) {


        try {
            if (posts.size() > 0) {

                txtNoChat.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                imbSearch.setVisibility(View.VISIBLE);

                chatList.clear();
                filterArrayList.clear();
                chatList.addAll(posts);

                for (ConversationStudentData.ConversationsBean conversations : chatList) {

                    // The timestamp is the last message's created_at, parsed with an ISO-8601 UTC
                    // pattern that includes milliseconds. Conversations without a last message get
                    // 0 and so sort after every dated one.
                    if (conversations.getLast_message() != null) {
                        conversations.setTimestamp(Util.convertDateTimeToMilliSeconds(conversations.getLast_message().getCreated_at(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                    } else {
                        conversations.setTimestamp(0);
                    }
                }

                Collections.sort(chatList, new Comparator<ConversationStudentData.ConversationsBean>() {
                    @Override
                    public int compare(ConversationStudentData.ConversationsBean b1, ConversationStudentData.ConversationsBean b2) {
                        // Arguments are swapped to sort in descending order. For b1=500 and
                        // b2=900, Long.compare(900, 500) returns 1, so b1 sorts after b2 and 900
                        // comes first. Collections.sort is stable, so equal timestamps keep their
                        // incoming order.
                        return Long.compare(b2.timestamp, b1.timestamp);
                    }
                });

                // Search state is reset here: filterArrayList was cleared above and now mirrors
                // the full sorted list, whatever query the SearchView still shows.
                filterArrayList.addAll(chatList);
                chatConversationStudentAdapter = new ChatConversationStudentAdapter(Env.currentActivity, filterArrayList, onClickListener);
                recycler_view.setAdapter(chatConversationStudentAdapter);


            } else {
                txtNoChat.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * forceNew makes socket.io create a fresh Manager instead of reusing a cached one, and the JWT
     * goes in the query string. Transport is limited to websocket.
     */
    private void setupSocket() {
        try {

            com.github.nkzawa.socketio.client.IO.Options options = new com.github.nkzawa.socketio.client.IO.Options();
            options.forceNew = true;
            options.query = "token=" + Config.getJwtToken();
            options.transports = new String[]{"websocket"};

            // Disconnecting and calling off() on the previous socket drops all its listeners.
            // Without this, repeated calls from onActivityResult would leave older sockets whose
            // new_chat listener could also trigger a reload.
            if (mSocket != null) {
                mSocket.disconnect();
                mSocket.off();
            }
            mSocket = com.github.nkzawa.socketio.client.IO.socket(APIClient.getBaseUrl(), options);
            mSocket.on("new_chat", new_chat);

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

            // connect() starts the connection asynchronously, so registration normally happens in
            // the EVENT_CONNECT handler. The check below registers at once only when the socket
            // already reports connected.
            mSocket.connect();

            if (mSocket.connected()) {
                Log.e("Socket", "Connected");
                registerChat(Config.getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {

        // Both the new-chat screen and a conversation are started with request code 111.
        // onActivityResult looks only at the result code.
        switch (view.getId()) {
            case R.id.btnAddNew:
                // Util.startAct is called right after starting the child activity, with the
                // current activity as argument.
                startActivityForResult(new Intent(Env.currentActivity, NewChatStudentActivity.class), 111);
                Util.startAct(Env.currentActivity);

                break;
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);

                break;

            case R.id.imbSearch:

                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                // setIconified(false) expands the SearchView and gives its text field focus,
                // replacing the back and search buttons hidden just above.
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                searchView.setIconified(false);
                break;

            case R.id.llMain:

                // The row's tag must be a ConversationsBean. A group conversation passes its group
                // name as "name", and any other conversation needs a non-null teacher to supply
                // the name.
                ConversationStudentData.ConversationsBean conversationsBean = (ConversationStudentData.ConversationsBean) view.getTag();
                Intent intent = new Intent(Env.currentActivity, ChatStudentActivity.class);
                intent.putExtra("id",conversationsBean.get_id());
                if (conversationsBean.isGroup()) {
                    intent.putExtra("name",conversationsBean.getGroup_name());

                } else {
                    intent.putExtra("name",conversationsBean.getTeacher_id().getName());

                }

                startActivityForResult(intent, 111);
                Util.startAct(Env.currentActivity);


                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects and then removes all listeners, so no new_chat reload reaches a destroyed
        // activity. This is only the socket held in mSocket at this point, if one was created.
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
        Log.e("Socket", "DisConnected");
    }


    /**
     * Fetches the conversation list with the JWT and shows a skeleton placeholder bound to the
     * current adapter until the call completes. On a 200 result it caches the list and the
     * server's ts, then re-renders. It is called from init, swipe refresh, new_chat, checkRefresh
     * and onActivityResult, and each call replaces the adapter.
     */
    private void chatConversation() {

        try {

            // The skeleton placeholder covers the list until the response arrives. It is hidden
            // in onResponse and in onFailure.
            skeletonScreen = Skeleton.bind(recycler_view)
                    .adapter(chatConversationStudentAdapter)
                    .load(R.layout.item_skeleton)
                    .show();
            APIClient.getClient().create(APIInterface.class).chatConversationListStudent(Config.getJwtToken()).enqueue(new Callback<ConversationStudentData>() {
                @Override
                public void onResponse(Call<ConversationStudentData> call, Response<ConversationStudentData> response) {

                    // The pull-to-refresh spinner is stopped only if one is running, since most
                    // callers do not start it.
                    skeletonScreen.hide();
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    // An HTTP failure or missing body shows the error snackbar. A body with a code
                    // other than 200 changes nothing and leaves the current list on screen.
                    if (response.body() != null && response.isSuccessful()) {
                        ConversationStudentData conversationData = response.body();
                        if (conversationData != null && conversationData.getCode() == 200) {

                            // An empty server list shows the no-chat view and clears the cache,
                            // so stale cached conversations do not reappear on the next launch.
                            if (conversationData.getConversations().size() > 0) {

                                txtNoChat.setVisibility(View.GONE);
                                recycler_view.setVisibility(View.VISIBLE);
                                imbSearch.setVisibility(View.VISIBLE);

                                chatList.clear();
                                filterArrayList.clear();
                                chatList.addAll(conversationData.getConversations());

                                // chatList is cached before timestamps are computed below. The
                                // cached JSON therefore carries whatever timestamp values came
                                // from the server, and setupAdapter recomputes them when reading
                                // the cache.
                                String json = new Gson().toJson(chatList);
                                Config.editor.putString("chat_student", json);
                                Config.editor.commit();


                                // The server's ts is stored so that checkRefresh can send it back
                                // and ask whether conversations changed since this load.
                                Config.editor.putLong("chat_student_ts", response.body().getTs());
                                Config.editor.commit();


                                for (ConversationStudentData.ConversationsBean conversations : chatList) {

                                    if (conversations.getLast_message() != null) {
                                        conversations.setTimestamp(Util.convertDateTimeToMilliSeconds(conversations.getLast_message().getCreated_at(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                                    } else {
                                        conversations.setTimestamp(0);
                                    }
                                }

                                // Same descending order as setupAdapter: newest last message first
                                // and conversations without messages at the end.
                                Collections.sort(chatList, new Comparator<ConversationStudentData.ConversationsBean>() {
                                    @Override
                                    public int compare(ConversationStudentData.ConversationsBean b1, ConversationStudentData.ConversationsBean b2) {
                                        return Long.compare(b2.timestamp, b1.timestamp);
                                    }
                                });

                                filterArrayList.addAll(chatList);
                                chatConversationStudentAdapter = new ChatConversationStudentAdapter(Env.currentActivity, filterArrayList, onClickListener);
                                recycler_view.setAdapter(chatConversationStudentAdapter);


                            } else {
                                // Removing the cache means the next launch fetches from the
                                // network rather than showing conversations the server no longer
                                // returns.
                                Config.editor.remove("chat_student");
                                Config.editor.commit();
                                txtNoChat.setVisibility(View.VISIBLE);
                                recycler_view.setVisibility(View.GONE);
                                imbSearch.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ConversationStudentData> call, Throwable t) {
                    // On a network failure the placeholder and spinner are cleared, but the
                    // previous list and cache stay and no message is shown.
                    System.out.println(t.getCause());
                    skeletonScreen.hide();
                    swipeRefresh.setRefreshing(false);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 105 while online reloads the list at once and rebuilds the socket after 2000 ms.
        // Result 105 while offline only shows a toast and leaves the socket as it is. Any other
        // result just rebuilds the socket after 2000 ms.
        if (resultCode == 105) {

            if (Util.hasInternet(Env.currentActivity)) {
                // The no-argument Handler binds to the calling thread's looper, here the main
                // thread, so setupSocket runs on the main thread after the delay.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        //Setting socket
                        setupSocket();
                    }
                }, 2000);
                chatConversation();
            } else {
                Util.showNoInternetToast();
            }

        } else {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    //Setting socket
                    setupSocket();
                }
            }, 2000);
        }


    }


    /**
     * Asks the server whether "chat_alt/conversations" changed since the stored ts for the
     * selected batch, and calls chatConversation when the response says refresh. It runs only from
     * init when a cache exists and the device is online.
     */
    private void checkRefresh() {


        APIInterface apiInterface =
                APIClient.getClient().create(APIInterface.class);

        // When no ts has been saved yet, 1 is sent as the timestamp.
        Call<GenericData> call4 = apiInterface.checkRefresh(Config.getJwtToken(), "chat_alt/conversations", Config.preferences.getLong("chat_student_ts", 1), Config.getSelectedBatchId());
        call4.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {

                Util.dismissProDialog();
                GenericData dataResponse = response.body();

                // A failed call, missing body or non-200 code keeps the cached list on screen
                // without reloading.
                if (dataResponse != null && response.isSuccessful() && dataResponse.getCode() == 200) {
                    if (dataResponse.isRefresh()) {
                        chatConversation();
                    }


                }

            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                System.out.println(t.getCause());
                Util.dismissProDialog();

            }
        });


    }

}
