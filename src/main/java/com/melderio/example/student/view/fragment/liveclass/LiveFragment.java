/*
 * Shows a batch's scheduled classes as two lists: classes that have started but not ended, and
 * classes that have not started yet. Class data is cached in shared preferences as JSON, under a
 * key built from the selected batch id. When that cache is empty, init fetches from the server
 * through LiveClassViewModel. Otherwise it shows the cached list at once and, when online, calls
 * checkRefresh so the server can ask for a new fetch. A websocket opened in init also triggers
 * syncWithServer when a "refresh" event arrives, and onDestroyView closes that socket. Each fetch
 * rewrites the cache and rebuilds both adapters. onClick routes join taps by the class's type,
 * either to in-app detail screens or to external apps.
 */
package com.melderio.example.student.view.fragment.liveclass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProviders;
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
import com.melderio.example.student.adapter.liveclass.UpcomingLiveClassAdapter;
import com.melderio.example.student.adapter.liveclass.WatchLiveClassAdapter;
import com.melderio.example.student.dao.WatchLiveClassData;
import com.melderio.example.student.model.LiveClassViewModel;
import com.melderio.example.student.view.activity.liveclass.LiveClassActivity;
import com.melderio.example.student.view.activity.liveclass.WatchLiveClassDetailActivity;
import com.melderio.example.student.view.activity.liveclass.WatchLiveClassYoutubeDetailActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Because init sets onClickListener to this, both adapters forward row taps to onClick here, which
 * tells the buttons apart by view id.
 */
public class LiveFragment extends BaseFragment {

    private CoordinatorLayout coordinatorLayout;
    private View.OnClickListener onClickListener;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler_view, recycler_view_upcoming;
    private TextView txtTitle;
    private WatchLiveClassAdapter watchLiveClassAdapter;
    private UpcomingLiveClassAdapter upcomingLiveClassAdapter;
    private ScrollView scrollView;
    /**
     * Holds the full schedule from the cache or the server; liveBeanList and upcomingBeanList are
     * filtered subsets cleared and refilled on each setup call, and the adapters keep references
     * to those same list objects.
     */
    private List<WatchLiveClassData.ScheduledBean> scheduledBeanList = new ArrayList<>();
    private List<WatchLiveClassData.ScheduledBean> liveBeanList = new ArrayList<>();
    private List<WatchLiveClassData.ScheduledBean> upcomingBeanList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager layoutManager1;
    /**
     * Scroll state taken from the first layout manager in onSaveInstanceState; it stays null until
     * the first save, so setLayout restores nothing before then.
     */
    private Parcelable state = null;
    private LiveClassViewModel liveClassViewModel;
    private TextView txtNoLiveClass;
    private TextView txtNoUpComingClass;
    private SkeletonScreen skeletonScreen;
    private Socket mSocket;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_live_class, container, false);

        // Activity.runOnUiThread runs init at once when called on the UI thread, before the view
        // is returned; from any other thread it queues init instead.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        return view;
    }

    private void init(final View v) {
        try {
            String jwtToken = Config.getJwtToken();
            IO.Options options = new IO.Options();
            // The JWT goes in the connection query string, and the transports are limited to
            // websocket, so the client does not start with polling.
            options.query = "token=" + jwtToken;
            options.transports = new String[] { "websocket" };
            try {
                // IO.socket only builds the client; nothing connects until connect() is called
                // below.
                mSocket = IO.socket(APIClient.getBaseUrl(), options);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // The refresh handler is registered before each connect call, so events that arrive
            // once the connection opens reach onRefreshEvent.
            if (mSocket.connected()) {
                mSocket.disconnect();
                mSocket.on("refresh", onRefreshEvent);
                mSocket.connect();
            } else {
                mSocket.on("refresh", onRefreshEvent);
                mSocket.connect();
            }

            // connect() returns before the handshake finishes, so this check reports the state at
            // the moment of the call, not the final result.
            if (mSocket.connected()) {
                Log.e("Socket", "Connected");
            } else {
                mSocket.on("refresh", onRefreshEvent);
                mSocket.connect();
            }

            onClickListener = this;
            swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
            coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.coordinatorLayout);
            recycler_view = (RecyclerView) v.findViewById(R.id.recycler_view);
            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            scrollView = (ScrollView) v.findViewById(R.id.scrollView);
            recycler_view_upcoming = (RecyclerView) v.findViewById(R.id.recycler_view_upcoming);
            txtNoLiveClass = (TextView) v.findViewById(R.id.txtNoLiveClass);
            txtNoUpComingClass = (TextView) v.findViewById(R.id.txtNoUpComingClass);
            // Fixed size is off, and nested scrolling is off on both lists, so each list measures
            // its full height and the enclosing ScrollView scrolls them together as one page.
            recycler_view.setHasFixedSize(false);
            recycler_view_upcoming.setHasFixedSize(false);
            recycler_view.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(recycler_view, false);
            recycler_view_upcoming.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(recycler_view_upcoming, false);
            // Each list gets its own manager because a LayoutManager can be attached to only one
            // RecyclerView at a time.
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager1 = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
            recycler_view_upcoming.setLayoutManager(layoutManager1);
            // A pull always fetches from the server; the observer in syncWithServer clears the
            // spinner when data arrives.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    syncWithServer();
                }
            });

            // For example, batch id "42" reads the key "42_liveclass_student". An empty value
            // means no cache; syncWithServer also writes "" when the server returns no classes, so
            // an empty schedule is fetched again on every open.
            if (TextUtils.isEmpty(Config.preferences.getString(Config.getSelectedBatchId() + "_liveclass_student", ""))) {
                syncWithServer();
            } else {
                try {
                    // checkRefresh is asynchronous, so the cached list below is shown first and is
                    // replaced only if the server's answer triggers syncWithServer; offline, only
                    // the cache is shown.
                    if (Util.hasInternet(Env.currentActivity)) {
                        checkRefresh();
                    }
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic type, so Gson builds ScheduledBean objects
                    // instead of generic maps.
                    List<WatchLiveClassData.ScheduledBean> tempList = gson.fromJson(Config.preferences.getString(Config.getSelectedBatchId() + "_liveclass_student", ""), new TypeToken<List<WatchLiveClassData.ScheduledBean>>() {
                    }.getType());
                    // Filled in place rather than reassigned, so the field keeps the same list
                    // object.
                    scheduledBeanList.clear();
                    scheduledBeanList.addAll(tempList);
                    for (WatchLiveClassData.ScheduledBean bean : scheduledBeanList) {
                        // syncWithServer writes the cache before its own loop sets dateDay, so the
                        // display date is derived again here from the stored scheduled time:
                        // parsed with a pattern whose 'Z' is a literal, converted to milliseconds,
                        // then formatted for display.
                        String dateTime = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss", bean.getTime().getScheduled_time());
                        long convertedDate = Util.convertDateTimeToMilliSeconds(dateTime, "yyyy-MM-dd HH:mm:ss");
                        String finalDate = Util.getFormattedDate(Env.currentActivity, convertedDate);
                        bean.setDateDay(finalDate);
                    }
                    setupAdapter(scheduledBeanList);
                    setupAdapterUpcomingClass(scheduledBeanList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any exception in the steps above is printed and the rest of init is skipped, so
            // later views may stay unset.
            e.printStackTrace();
        }
    }

    /**
     * A class counts as live when started is true and ended is false. For example, (started,
     * ended) = (true, false) goes here, (false, false) goes to the upcoming list, and any bean
     * with ended true goes to neither. A null or empty list shows the empty-message text.
     */
    private void setupAdapter(List<WatchLiveClassData.ScheduledBean> scheduledList) {
        try {
            if (scheduledList != null && scheduledList.size() > 0) {
                liveBeanList.clear();
                for (WatchLiveClassData.ScheduledBean bean : scheduledList) {
                    if (bean.getTime().isStarted() && !bean.getTime().isEnded()) {
                        liveBeanList.add(bean);
                    }
                }

                if (liveBeanList.size() > 0) {
                    txtNoLiveClass.setVisibility(View.GONE);
                    recycler_view.setVisibility(View.VISIBLE);
                    // A new adapter is built on every call, which resets scroll position; that is
                    // why setLayout follows.
                    watchLiveClassAdapter = new WatchLiveClassAdapter(Env.currentActivity, onClickListener, liveBeanList);
                    recycler_view.setAdapter(watchLiveClassAdapter);
                    // Runs the layout animation, if one is set on the RecyclerView, on the next
                    // layout pass.
                    recycler_view.scheduleLayoutAnimation();
                    setLayout();
                } else {
                    recycler_view.setVisibility(View.GONE);
                    txtNoLiveClass.setVisibility(View.VISIBLE);
                }
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same filter as setupAdapter but for (started false, ended false). The title is shown
     * whenever the schedule has any entries, even when no upcoming class remains.
     */
    private void setupAdapterUpcomingClass(List<WatchLiveClassData.ScheduledBean> scheduledList) {
        try {
            if (scheduledList != null && scheduledList.size() > 0) {
                upcomingBeanList.clear();
                txtTitle.setVisibility(View.VISIBLE);
                for (WatchLiveClassData.ScheduledBean bean : scheduledList) {
                    if (!bean.getTime().isStarted() && !bean.getTime().isEnded()) {
                        upcomingBeanList.add(bean);
                    }
                }

                if (upcomingBeanList.size() > 0) {
                    txtNoUpComingClass.setVisibility(View.GONE);
                    recycler_view_upcoming.setVisibility(View.VISIBLE);
                    upcomingLiveClassAdapter = new UpcomingLiveClassAdapter(Env.currentActivity, onClickListener, upcomingBeanList);
                    recycler_view_upcoming.setAdapter(upcomingLiveClassAdapter);
                    recycler_view_upcoming.scheduleLayoutAnimation();
                    setLayout();
                } else {
                    recycler_view_upcoming.setVisibility(View.GONE);
                    txtNoUpComingClass.setVisibility(View.VISIBLE);
                }
            } else {
                recycler_view_upcoming.setVisibility(View.GONE);
                txtNoUpComingClass.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the first list's manager is saved; setLayout restores this same state into both
        // managers.
        state = layoutManager.onSaveInstanceState();
    }

    /**
     * Called after each adapter is installed and in onResume, so a saved position is reapplied
     * once new rows exist.
     */
    private void setLayout() {
        try {
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
                layoutManager1.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setLayout();
    }

    @Override
    public void onClick(View view) {
        // A non-empty string from Util.appInstalledOrNot is shown in a settings dialog and stops
        // the join; only an empty result goes on.
        if (view.getId() == R.id.mbJoin) {
            String s = Util.appInstalledOrNot();
            if (!TextUtils.isEmpty(s)) {
                Util.showOKSettingIntentDialog(s);
            } else {
                // The tapped view's tag must hold the ScheduledBean; any other tag makes this cast
                // throw.
                WatchLiveClassData.ScheduledBean scheduledBean = (WatchLiveClassData.ScheduledBean) view.getTag();
                // Types 0 and 1 open an in-app detail screen. Types 2 to 6 each first check that a
                // different app package is installed, then open the class link with ACTION_VIEW so
                // the system picks the app. Other type values do nothing.
                switch (scheduledBean.getType()) {
                    case 0:
                    case 1:
                        if (Util.hasInternet(Env.currentActivity)) {
                            // An empty video id makes the tap do nothing, with no message.
                            if (!TextUtils.isEmpty(scheduledBean.getYt_videoid())) {
                                // The isVideoPlay string resource picks the screen: "0" (any case)
                                // opens WatchLiveClassDetailActivity, and any other value opens
                                // WatchLiveClassYoutubeDetailActivity. Both receive the bean under
                                // the "scheduledBean" extra.
                                if (getActivity().getResources().getString(R.string.isVideoPlay).equalsIgnoreCase("0")) {
                                    Intent i_detail = new Intent(Env.currentActivity, WatchLiveClassDetailActivity.class);
                                    i_detail.putExtra("scheduledBean", scheduledBean);
                                    startActivity(i_detail);
                                    Util.startAct(Env.currentActivity);
                                } else {
                                    Intent i_detail = new Intent(Env.currentActivity, WatchLiveClassYoutubeDetailActivity.class);
                                    i_detail.putExtra("scheduledBean", scheduledBean);
                                    startActivity(i_detail);
                                    Util.startAct(Env.currentActivity);
                                }
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                        }
                        break;
                    case 2:
                        if(Util.checkAppExist("us.zoom.videomeetings")) {
                            // startsWith("http") accepts both http and https links; anything else
                            // shows the wrong-URL snackbar instead of opening.
                            if(scheduledBean.getYt_videoid().startsWith("http")){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(scheduledBean.getYt_videoid()));
                                startActivity(intent);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Meeting URL is wrong.", Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);
                        }
                        break;
                    case 3:
                        if(Util.checkAppExist("com.google.android.apps.meetings")) {
                            if(scheduledBean.getYt_videoid().startsWith("http")){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(scheduledBean.getYt_videoid()));
                                startActivity(intent);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Meeting URL is wrong.", Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);
                        }
                        break;
                    case 4:
                        if(Util.checkAppExist("com.microsoft.teams")) {
                            if(scheduledBean.getYt_videoid().startsWith("http")){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(scheduledBean.getYt_videoid()));
                                startActivity(intent);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Meeting URL is wrong.", Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);
                        }
                        break;
                    case 5:
                        if(Util.checkAppExist("com.cisco.webex.meetings")) {
                            if(scheduledBean.getYt_videoid().startsWith("http")){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(scheduledBean.getYt_videoid()));
                                startActivity(intent);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Meeting URL is wrong.", Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);
                        }
                        break;
                    case 6:
                        if(Util.checkAppExist("com.facebook.katana")) {
                            if(scheduledBean.getYt_videoid().startsWith("http")){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(scheduledBean.getYt_videoid()));
                                startActivity(intent);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Meeting URL is wrong.", Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);
                        }
                        break;
                }
            }
        } else if (view.getId() == R.id.mbBuyNow) {
            // Buy Now is handled only when the current activity is LiveClassActivity, which opens
            // its batch list; otherwise the tap is ignored.
            if (Env.currentActivity instanceof LiveClassActivity) {
                ((LiveClassActivity) Env.currentActivity).openBatchList();
            }
        }
    }

    /**
     * Shows a skeleton placeholder over the live list, bound to the current adapter, which is
     * still null on the first load. ViewModelProviders.of(this) returns the same
     * LiveClassViewModel for this fragment on every call, and each call adds an observer tied to
     * the fragment's lifecycle.
     */
    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                skeletonScreen =
                        Skeleton.bind(recycler_view)
                                .adapter(watchLiveClassAdapter)
                                .load(R.layout.item_skeleton)
                                .show();
                liveClassViewModel = ViewModelProviders.of(this).get(LiveClassViewModel.class);
                liveClassViewModel.init(Config.getSelectedBatchId());
                liveClassViewModel.getLiveClassFromServer().observe(this, data -> {
                    // The placeholder and the pull spinner are cleared whatever the result, before
                    // the data is checked.
                    skeletonScreen.hide();
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    if (data != null) {
                        // The field now refers to the list inside the response instead of being
                        // refilled in place.
                        scheduledBeanList = data.getScheduled();
                        if (scheduledBeanList.size() > 0) {
                            String jsonStr = new Gson().toJson(scheduledBeanList);
                            Config.editor.putString(Config.getSelectedBatchId() + "_liveclass_student", jsonStr);
                        } else {
                            Config.editor.putString(Config.getSelectedBatchId() + "_liveclass_student", "");
                        }
                        // commit() writes synchronously, so the cache is on disk before the
                        // timestamp is stored.
                        Config.editor.commit();

                        // This timestamp is what checkRefresh later sends, so the server can
                        // compare it against its own data.
                        Config.editor.putLong(Config.getSelectedBatchId() + "_liveclass_student_ts", data.getTs());
                        Config.editor.commit();

                        for (WatchLiveClassData.ScheduledBean bean : scheduledBeanList) {
                            String dateTime = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss", bean.getTime().getScheduled_time());
                            long convertedDate = Util.convertDateTimeToMilliSeconds(dateTime, "yyyy-MM-dd HH:mm:ss");
                            String finalDate = Util.getFormattedDate(Env.currentActivity, convertedDate);
                            bean.setDateDay(finalDate);
                        }
                        setupAdapter(scheduledBeanList);
                        setupAdapterUpcomingClass(scheduledBeanList);
                    } else {
                        // A null value from the view model is treated as a server failure, and the
                        // screen keeps whatever it showed before.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            } else {
                // Offline, only a toast is shown; the placeholder is not created and the lists are
                // left unchanged.
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The socket is disconnected and its listeners removed whether it is connected or still
        // connecting, so no refresh reaches a fragment without a view.
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
    }

    /**
     * Socket callbacks arrive on the socket client's own thread, so the fetch is moved to the UI
     * thread, where views and LiveData observers can be used.
     */
    private Emitter.Listener onRefreshEvent = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    syncWithServer();
                }
            });
        }
    };

    /**
     * Sends the JWT, the fixed path "liveclass_alt/v2", the stored timestamp (1 if none was ever
     * stored) and the batch id. A full sync runs only when the response is successful, has a body,
     * carries code 200 and has isRefresh true.
     */
    private void checkRefresh() {
        APIInterface apiService =
                APIClient.getClient().create(APIInterface.class);
        Call<GenericData> call = apiService.checkRefresh(Config.getJwtToken(), "liveclass_alt/v2",
                Config.preferences.getLong(Config.getSelectedBatchId() + "_liveclass_student_ts", 1),
                Config.getSelectedBatchId());
        // Retrofit on Android delivers these callbacks on the main thread, so syncWithServer can
        // touch views directly.
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData data = response.body();
                if (data != null && response.isSuccessful()) {
                    if (data.getCode() == 200) {
                        if (data.isRefresh()) {
                            syncWithServer();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                // A failure is only printed; the cached list already on screen stays as it is.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }
}
