/*
 * Shows a teacher's chat conversations as a list ordered by most recent last message, with a
 * search box that filters by student name. The list is filled either from JSON cached in shared
 * preferences under "chat_teacher" or from the chat conversation API; a successful non-empty fetch
 * overwrites that cache and an empty one removes it. A socket.io connection, authenticated by a
 * token query parameter, emits "register_chat" on connect and reloads the list from the API
 * whenever a "new_chat" event arrives. chatList holds the full sorted set, while filterArrayList
 * is what the adapter shows, so search only rewrites filterArrayList and notifies the adapter.
 * Returning from any child screen rebuilds the socket after two seconds.
 */
package com.melderio.example.teacher.views.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.melderio.example.teacher.adapter.ChatConversationTeacherAdapter;
import com.melderio.example.teacher.dao.ChatConversationData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class ChatListTeacherActivity extends BaseActivity {
    private CoordinatorLayout coordinatorLayout;
    private ImageButton imbBack, imbSearch;
    private RecyclerView recycler_view;
    private android.os.Parcelable state = null;
    private FloatingActionsMenu fabs;
    private FloatingActionButton fabNewEntry, fabGroup;
    /**
     * Set to the activity itself in init and handed to every adapter, so row clicks (view id
     * llMain) arrive in onClick alongside the toolbar and menu buttons.
     */
    private View.OnClickListener onClickListener;
    /**
     * Full set of conversations, sorted newest first; the filtered list is always rebuilt from
     * this one.
     */
    private ArrayList<ChatConversationData.ConversationsBean> chatList = new ArrayList<>();
    /**
     * Both setupAdapter and the API callback build the adapter over this instance; the search
     * listeners clear and refill it in place and then call notifyDataSetChanged.
     */
    private ArrayList<ChatConversationData.ConversationsBean> filterArrayList = new ArrayList<>();
    private ChatConversationTeacherAdapter chatConversationTeacherAdapter;
    private LinearLayoutManager layoutManager;
    private TextView txtNoChat;
    private SwipeRefreshLayout swipeRefresh;
    private Toolbar toolbar;
    private SearchView searchView;
    /**
     * Replaced on every setupSocket call, after the previous socket is disconnected and stripped
     * of its listeners.
     */
    private Socket mSocket;

    /**
     * Emits "register_chat" with no arguments, from the connect listener or from setupSocket when
     * the socket already reports connected; any exception is only printed.
     */
    private void registerChat(String id) {
        try {
            mSocket.emit("register_chat");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaced by each chatConversation call; the request callbacks hide whichever skeleton was
     * created last.
     */
    private SkeletonScreen skeletonScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_teacher);
        // onCreate already runs on the main thread, and runOnUiThread runs the task at once in
        // that case, so init completes before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Binds views and listeners, then fills the list from the cache if one exists and otherwise
     * from the network. Everything is in one try block, so an exception partway through leaves the
     * later views unbound and is only printed.
     */
    private void init() {
        try {
            onClickListener = this;
            // The socket is set up before any view is bound, so its listeners can fire before the
            // views below exist; the new_chat handler posts to the UI thread before touching them.
            setupSocket();
            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary,
                    R.color.colorAccent);
            imbBack = findViewById(R.id.imbBack);
            imbSearch = findViewById(R.id.imbSearch);
            txtNoChat = findViewById(R.id.txtNoChat);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            imbBack.setOnClickListener(this);
            imbSearch.setOnClickListener(this);
            toolbar = findViewById(R.id.toolbar);
            fabs = findViewById(R.id.fabs);
            fabGroup = findViewById(R.id.fabGroup);
            fabNewEntry = findViewById(R.id.fabNewEntry);
            imbBack.setOnClickListener(this);
            fabGroup.setOnClickListener(this);
            fabNewEntry.setOnClickListener(this);
            toolbar.setTitle(getResources().getString(R.string.chats));
            searchView = findViewById(R.id.searchView);
            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            // Swaps the menu icon between a cross while expanded and a plus while collapsed.
            fabs.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuExpanded() {
                    fabs.setIcon(getResources().getDrawable(R.drawable.ic_cross_black));
                }

                @Override
                public void onMenuCollapsed() {
                    fabs.setIcon(getResources().getDrawable(R.drawable.ic_add_black));
                }
            });
            // Closing the search restores the back and search buttons and resets the shown list to
            // every conversation. Returning false lets SearchView carry out its default close
            // handling.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.VISIBLE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();
                    filterArrayList.addAll(chatList);
                    if (chatConversationTeacherAdapter != null) chatConversationTeacherAdapter.notifyDataSetChanged();
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Util.hideKeyboard(ChatListTeacherActivity.this, searchView);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filterArrayList.clear();
                    for (ChatConversationData.ConversationsBean chat : chatList) {
                        if (chat.getStudent_id() != null && chat.getStudent_id().getName().toLowerCase().trim().contains(newText.toLowerCase())) {
                            filterArrayList.add(chat);
                        }
                    }
                    if (chatConversationTeacherAdapter != null) chatConversationTeacherAdapter.notifyDataSetChanged();
                    return false;
                }
            });

            // Pull-to-refresh fetches from the API when online; offline it only shows a toast, and
            // the spinner is not stopped on that path.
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
            // An empty or missing cache entry means a network fetch. When a cache exists, the list
            // is shown from it alone, and fresh data arrives only through pull-to-refresh, a
            // "new_chat" event or a return from a child screen with result 105.
            if (TextUtils.isEmpty(Config.preferences.getString("chat_teacher", ""))) {
                if (Util.hasInternet(Env.currentActivity)) {
                    chatConversation();
                } else {
                    Util.showNoInternetToast();
                }
            } else {
                try {
                    Gson gson = new Gson();
                    // The TypeToken carries the generic List type, so Gson builds
                    // ConversationsBean objects rather than untyped maps.
                    List<ChatConversationData.ConversationsBean> chat_list = gson.fromJson(Config.preferences.getString("chat_teacher", ""), new TypeToken<List<ChatConversationData.ConversationsBean>>() {
                    }.getType());
                    setupAdapter(chat_list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a list of conversations the same way the API callback does, but does not write the
     * cache. An empty list shows the no-chat text and hides both the list and the search button; a
     * null list throws inside the try and is only printed.
     */
    private void setupAdapter(List<ChatConversationData.ConversationsBean> chat_list) {
        try {
            if (chat_list.size() > 0) {
                txtNoChat.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                imbSearch.setVisibility(View.VISIBLE);
                chatList.clear();
                filterArrayList.clear();
                chatList.addAll(chat_list);
                for (ChatConversationData.ConversationsBean chats : chatList) {
                    if (chats.getLast_message() != null) {
                        // The sort key is the last message's created_at parsed as UTC-style ISO
                        // text with milliseconds and a literal Z. Conversations with no last
                        // message get 0, so they sort after every dated one.
                        chats.setTimestamp(Util.convertDateTimeToMilliSeconds(chats.getLast_message().getCreated_at(),
                                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                    } else {
                        chats.setTimestamp(0L);
                    }
                }
                // Comparing o2 to o1 gives descending order. Example: timestamps 1000, 5000 and 0
                // end up as 5000, 1000, 0. Long.compare avoids the overflow that subtracting longs
                // could cause.
                Collections.sort(chatList, new Comparator<ChatConversationData.ConversationsBean>() {
                    @Override
                    public int compare(ChatConversationData.ConversationsBean o1, ChatConversationData.ConversationsBean o2) {
                        return Long.compare(o2.timestamp, o1.timestamp);
                    }
                });
                filterArrayList.addAll(chatList);
                // A new adapter is built on every load rather than notifying the old one.
                chatConversationTeacherAdapter = new ChatConversationTeacherAdapter(Env.currentActivity, filterArrayList, onClickListener);
                recycler_view.setAdapter(chatConversationTeacherAdapter);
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
     * Tears down any earlier socket, then opens a new one. forceNew keeps it from reusing a shared
     * manager, the token travels as a query parameter and only the websocket transport is allowed.
     * All listeners are attached before connect(), so the connect event cannot be missed.
     */
    private void setupSocket() {
        try {
            if (mSocket != null) {
                mSocket.disconnect();
                mSocket.off();
            }
            IO.Options opts = new IO.Options();
            opts.forceNew = true;
            opts.query = "token=" + Config.getJwtToken();
            opts.transports = new String[]{"websocket"};
            mSocket = IO.socket(APIClient.getBaseUrl(), opts);
            mSocket.on("new_chat", new_chat);

            // These listeners run on the socket library's own thread, not the UI thread, so they
            // only log or emit.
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
            mSocket.connect();
            // connect() only starts connecting, so this check usually fails and registration then
            // happens in the connect listener; when it does pass, register_chat can be emitted
            // twice.
            if (mSocket.connected()) {
                Log.e("Socket", "Connected");
                registerChat(Config.getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the toolbar buttons, both menu buttons and the list rows, which are all routed
        // here through onClickListener.
        switch (v.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            // Search replaces the back and search buttons with the SearchView, and
            // setIconified(false) expands it so the query field opens at once.
            case R.id.imbSearch:
                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                searchView.setIconified(false);
                break;
            // The new chat screen uses request code 111 and group creation uses 110;
            // onActivityResult does not read the request code, only the result code.
            case R.id.fabNewEntry:
                fabs.collapse();
                Intent profileIntent = new Intent(Env.currentActivity, NewChatTeacherActivity.class);
                startActivityForResult(profileIntent, 111);
                Util.startAct(Env.currentActivity);
                break;
            case R.id.fabGroup:
                fabs.collapse();
                Intent intent = new Intent(Env.currentActivity, CreateGroupChat.class);
                startActivityForResult(intent, 110);
                Util.startAct(Env.currentActivity);
                break;
            // Each row carries its conversation bean as the view tag. A group passes its group
            // name as the title; otherwise the student's name is used, which requires a non-null
            // student_id.
            case R.id.llMain:
                ChatConversationData.ConversationsBean itemsBeans = (ChatConversationData.ConversationsBean) v.getTag();
                Intent singleChat = new Intent(Env.currentActivity, ChatTeacherActivity.class);
                singleChat.putExtra("id", itemsBeans.get_id());
                if (itemsBeans.isGroup()) {
                    singleChat.putExtra("name", itemsBeans.getGroup_name());
                } else {
                    singleChat.putExtra("name", itemsBeans.getStudent_id().getName());
                }
                startActivityForResult(singleChat, 111);
                Util.startAct(Env.currentActivity);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disconnect() is called before off(), so disconnect events can still reach the listeners
        // while the socket shuts down. mSocket is null here if init failed before setupSocket
        // assigned it, so it is checked first.
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
        Log.e("Socket", "DisConnected");
    }

    private Emitter.Listener new_chat = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // The socket event arrives on the socket thread, so the reload is posted to the UI
            // thread, where the views and the skeleton can be touched.
            try {
                ChatListTeacherActivity.this.runOnUiThread(new Runnable() {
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
     * Shows a loading skeleton, then requests the conversation list with the stored token.
     * Retrofit on Android delivers both callbacks on the main thread, so they update views
     * directly.
     */
    private void chatConversation() {
        try {
            // The skeleton wraps whatever adapter exists now, which can be null on the first load.
            // It is hidden in onResponse and in onFailure.
            skeletonScreen = Skeleton.bind(recycler_view)
                    .adapter(chatConversationTeacherAdapter)
                    .load(R.layout.item_skeleton)
                    .show();
            APIInterface apiService = APIClient.getClient().create(APIInterface.class);
            Call<ChatConversationData> call = apiService.chatConversationList(Config.getJwtToken());
            call.enqueue(new Callback<ChatConversationData>() {
                @Override
                public void onResponse(Call<ChatConversationData> call, Response<ChatConversationData> response) {
                    if (skeletonScreen != null) {
                        skeletonScreen.hide();
                    }
                    // The refresh spinner is stopped on any response, including errors, and in
                    // onFailure.
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    // A null body or an HTTP error shows the error snackbar. A response body whose
                    // code is not 200 changes nothing beyond stopping the loaders.
                    if (response.body() != null && response.isSuccessful()) {
                        ChatConversationData chat = response.body();
                        if (chat != null && chat.getCode() == 200) {
                            if (chat.getConversations().size() > 0) {
                                txtNoChat.setVisibility(View.GONE);
                                recycler_view.setVisibility(View.VISIBLE);
                                imbSearch.setVisibility(View.VISIBLE);
                                chatList.clear();
                                filterArrayList.clear();
                                chatList.addAll(chat.getConversations());
                                Gson gson = new Gson();
                                // The cache is saved in the server's order; setupAdapter computes
                                // timestamps and sorts again when it reads the cache back.
                                String json = gson.toJson(chatList);
                                Config.editor.putString("chat_teacher", json);
                                Config.editor.commit();
                                for (ChatConversationData.ConversationsBean chats : chatList) {
                                    if (chats.getLast_message() != null) {
                                        chats.setTimestamp(Util.convertDateTimeToMilliSeconds(chats.getLast_message().getCreated_at(),
                                                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                                    } else {
                                        chats.setTimestamp(0L);
                                    }
                                }

                                // Same newest-first order as in setupAdapter: descending
                                // timestamps, with undated conversations at 0 last.
                                Collections.sort(chatList, new Comparator<ChatConversationData.ConversationsBean>() {
                                    @Override
                                    public int compare(ChatConversationData.ConversationsBean o1, ChatConversationData.ConversationsBean o2) {
                                        return Long.compare(o2.timestamp, o1.timestamp);
                                    }
                                });
                                filterArrayList.addAll(chatList);
                                chatConversationTeacherAdapter = new ChatConversationTeacherAdapter(Env.currentActivity, filterArrayList, onClickListener);
                                recycler_view.setAdapter(chatConversationTeacherAdapter);
                            } else {
                                // An empty result removes the cache, so the next launch goes back
                                // to the network instead of showing stale chats.
                                Config.editor.remove("chat_teacher");
                                Config.editor.commit();
                                txtNoChat.setVisibility(View.VISIBLE);
                                recycler_view.setVisibility(View.GONE);
                                imbSearch.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout,
                                getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ChatConversationData> call, Throwable t) {
                    // Transport failures such as no connection or timeouts arrive here; the
                    // loaders are stopped as in onResponse and a short toast reports the error.
                    System.out.println(t.getCause());
                    if (skeletonScreen != null) {
                        skeletonScreen.hide();
                    }
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    Toast.makeText(ChatListTeacherActivity.this,
                            getResources().getString(R.string.server_error_try), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 105) {
            if (Util.hasInternet(Env.currentActivity)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupSocket();
                    }
                }, 2000);

                chatConversation();
            } else {
                Util.showNoInternetToast();
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupSocket();
                }
            }, 2000);
        }
    }
}
