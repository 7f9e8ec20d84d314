/*
 * Shows a teacher's scheduled live classes for the selected batch in two lists: classes whose time
 * has started or ended, and classes not yet started. When the view is created, init binds the
 * views. The list then comes from a JSON cache in shared preferences, or from the server through
 * LiveClassViewModel when that cache is empty. Each time a response arrives, syncWithServer
 * rewrites the cache and rebuilds both lists. When cached data is shown and the device is online,
 * checkRefresh asks the server whether the cache is stale and, if so, calls syncWithServer. Row
 * buttons route back to onClick, which opens playback, an external meeting link, the go-live
 * screen or the edit screen, depending on the clicked view and the class type.
 */
package com.melderio.example.teacher.views.fragment.liveclass;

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
import com.melderio.example.teacher.adapter.liveclass.ScheduledAdapter;
import com.melderio.example.teacher.adapter.liveclass.UpComingClassAdapter;
import com.melderio.example.teacher.dao.LiveClassData;
import com.melderio.example.teacher.model.LiveClassViewModel;
import com.melderio.example.teacher.views.activity.liveclass.EditLiveClassActivity;
import com.melderio.example.teacher.views.activity.liveclass.GoLiveActivity;
import com.melderio.example.teacher.views.activity.liveclass.LiveStreamActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for its own rows: onClickListener holds this instance, and both
 * adapters receive it.
 */
public class ScheduledFragment extends BaseFragment {
    /**
     * txtNoLiveClass and txtNoUpComingClass replace their list when it is empty; txtTitle is made
     * visible once the upcoming section is set up.
     */
    private TextView txtTitle, txtNoLiveClass, txtNoUpComingClass;
    private RecyclerView recycler_view, recycler_view_upcoming;
    private UpComingClassAdapter upComingClassAdapter;
    /**
     * layoutManager drives recycler_view (started or ended classes), and layoutManager1 drives
     * recycler_view_upcoming.
     */
    private LinearLayoutManager layoutManager, layoutManager1;
    private View.OnClickListener onClickListener;
    /**
     * Scroll state of layoutManager, captured in onSaveInstanceState; it is null until then, and
     * setLayout does nothing while it is null.
     */
    private Parcelable state = null;
    private CoordinatorLayout coordinatorLayout;
    private ScrollView scrollView;
    /**
     * Socket.io client created in init with the JWT as a query parameter; onDetach and
     * onDestroyView disconnect it if it is still connected.
     */
    private Socket mSocket;
    private String jwtPass = "";
    /**
     * Placeholder shown over recycler_view while a server sync is pending; it is hidden in the
     * observer before the lists are rebuilt.
     */
    private SkeletonScreen skeletonScreen;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Adapter for the started or ended list. A non-empty rebuild replaces it, and it is also
     * handed to the skeleton screen so hide() can put it back.
     */
    private ScheduledAdapter scheduledAdapter;


    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_scheduled, container, false);

        // Activity.runOnUiThread runs the Runnable immediately when called on the main thread,
        // where this method runs, so init has finished and swipeRefresh is assigned before the
        // listener below is set.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });

        // Pull-to-refresh always goes to the server, bypassing both the cache and the staleness
        // check.
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        syncWithServer();
                    }
                }
        );

        // The cache key is the selected batch id plus a suffix; for batch id 42 it reads
        // "42_liveclass_teacher". An empty value forces a server load instead of using the cache.
        // The value is empty when it was never written, or when syncWithServer stored an empty
        // list.
        if (TextUtils.isEmpty(Config.preferences.getString(Config.getSelectedBatchId() + "_liveclass_teacher", ""))) {
            syncWithServer();
        } else {

            try {
                // The staleness check is asynchronous: the cached lists below are shown right away
                // and may be replaced later if checkRefresh triggers a sync.
                if (Util.hasInternet(Env.currentActivity)) {
                    checkRefresh();
                }
                // Turns the JSON array written by syncWithServer back into beans; any parse or
                // null error falls into the catch and leaves both lists unset.
                List<LiveClassData.ScheduledBean> scheduledBeans = new Gson().fromJson(Config.preferences.getString(Config.getSelectedBatchId() + "_liveclass_teacher", ""), new TypeToken<List<LiveClassData.ScheduledBean>>() {
                }.getType());
                List<LiveClassData.ScheduledBean> oldData = new ArrayList<>();
                List<LiveClassData.ScheduledBean> newData = new ArrayList<>();
                // Same split rule as in syncWithServer: started or ended goes to the top list,
                // everything else to upcoming. For three beans where one has started, one has
                // ended and one has neither, oldData gets two and newData gets one.
                for (LiveClassData.ScheduledBean scheduledBean : scheduledBeans) {
                    if (scheduledBean.getTime().isStarted() || scheduledBean.getTime().isEnded()) {
                        oldData.add(scheduledBean);
                    } else {
                        newData.add(scheduledBean);
                    }
                }
                setupAdapter(oldData);
                setupAdapterUpComingClass(newData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Shows the started or ended classes, or the empty-state text when there are none. Each
     * non-empty call builds a fresh ScheduledAdapter rather than updating the existing one, then
     * reapplies the saved scroll state.
     */
    private void setupAdapter(List<LiveClassData.ScheduledBean> oldData) {

        try {
            if (oldData.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                scheduledAdapter = new ScheduledAdapter(Env.currentActivity, onClickListener, oldData);
                recycler_view.setAdapter(scheduledAdapter);
                setLayout();
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of setupAdapter for classes not yet started; the section title is shown in both
     * the empty and the non-empty case.
     */
    private void setupAdapterUpComingClass(List<LiveClassData.ScheduledBean> newData) {
        try {

            txtTitle.setVisibility(View.VISIBLE);
            if (newData.size() > 0) {
                txtNoUpComingClass.setVisibility(View.GONE);
                recycler_view_upcoming.setVisibility(View.VISIBLE);
                upComingClassAdapter = new UpComingClassAdapter(Env.currentActivity, onClickListener, newData);
                recycler_view_upcoming.setAdapter(upComingClassAdapter);
                // Plays the RecyclerView's layout animation for the newly attached rows, if the
                // layout declares one.
                recycler_view_upcoming.scheduleLayoutAnimation();
                setLayout();
            } else {
                recycler_view_upcoming.setVisibility(View.GONE);
                txtNoUpComingClass.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the top list's position is saved; setLayout later applies this same state to both
        // layout managers.
        state = layoutManager.onSaveInstanceState();
    }

    private Emitter.Listener onRefreshEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };

    /**
     * Opens the socket and binds views inside one try block. Any exception is only printed, so
     * views bound after the failing step stay unassigned.
     */
    private void init(View view) {
        try {
            // The JWT is read once here for the socket; checkRefresh reads Config.getJwtToken()
            // again on each call.
            jwtPass = Config.getJwtToken();

            IO.Options options = new IO.Options();

            // The token travels as a URL query parameter on the socket handshake.
            options.query = "token=" + jwtPass;

            // Restricting to the websocket transport skips the long-polling transport that
            // socket.io clients otherwise open first.
            options.transports = new String[]{"websocket"};
            mSocket = IO.socket(APIClient.getBaseUrl(), options);

            mSocket.on("refresh", onRefreshEvent);
            mSocket.connect();

            if (!mSocket.connected()) {
                mSocket.connect();
            } else {
                Log.e("Socket", "Connected");

            }

            if (mSocket.connected()) {
                Log.e("Socket", "Connected");
            } else {
                mSocket.connect();

            }
            //Here we are calling interfact for onclick to handle in fragment
            onClickListener = this;

            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);

            recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            scrollView = (ScrollView) view.findViewById(R.id.scrollView);
            recycler_view_upcoming = (RecyclerView) view.findViewById(R.id.recycler_view_upcoming);
            txtNoLiveClass = (TextView) view.findViewById(R.id.txtNoLiveClass);
            txtNoUpComingClass = (TextView) view.findViewById(R.id.txtNoUpComingClass);
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
            // Nested scrolling is turned off on both lists so they do not scroll on their own
            // inside their parent; the ViewCompat calls set the same flag through the compat
            // layer.
            recycler_view.setHasFixedSize(false);
            recycler_view_upcoming.setHasFixedSize(false);
            recycler_view.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(recycler_view, false);
            recycler_view_upcoming.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(recycler_view_upcoming, false);
            // Each RecyclerView needs its own LayoutManager instance, because one manager cannot
            // be attached to two lists at once.
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager1 = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
            recycler_view_upcoming.setLayoutManager(layoutManager1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches live classes from the server, caches them and rebuilds both lists. When offline, it
     * only shows a toast and leaves the current lists as they are.
     */
    private void syncWithServer() {

        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // The skeleton is bound to recycler_view only, so the upcoming list keeps its
                // current rows until the response arrives.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(scheduledAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                List<LiveClassData.ScheduledBean> liveclass = new ArrayList<LiveClassData.ScheduledBean>();
                List<LiveClassData.ScheduledBean> upcomingClass = new ArrayList<LiveClassData.ScheduledBean>();

                // ViewModelProviders.of(this) scopes the view model to this fragment, so repeated
                // syncs reuse one instance.
                LiveClassViewModel liveClassViewModel = ViewModelProviders.of(this).get(LiveClassViewModel.class);
                liveClassViewModel.init(false);
                // Results arrive on the main thread through LiveData. The two lists above are
                // filled only inside this callback, so they stay empty when the response is null
                // or has no scheduled list, and both sections then show their empty-state texts.
                liveClassViewModel.getLiveClassFromAPI().observe(this, aLiveClass -> {

                    skeletonScreen.hide();

                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    if (aLiveClass != null && aLiveClass.getScheduled() != null) {

                        if (aLiveClass.getScheduled().size() > 0) {
                            // A non-empty list is stored as JSON; an empty one is stored as an
                            // empty string, so the next onCreateViewPost goes to the server rather
                            // than showing an empty cache.
                            String userToJson = new Gson().toJson(aLiveClass.getScheduled());
                            Config.editor.putString(Config.getSelectedBatchId() + "_liveclass_teacher", userToJson);
                        } else {
                            Config.editor.putString(Config.getSelectedBatchId() + "_liveclass_teacher", "");
                        }
                        Config.editor.commit();
                        // The server timestamp is saved beside the list; checkRefresh sends it
                        // back to ask whether anything has changed since.
                        Config.editor.putLong(Config.getSelectedBatchId() + "_liveclass_teacher_ts", aLiveClass.getTs());
                        Config.editor.commit();

                        for (LiveClassData.ScheduledBean scheduledBean : aLiveClass.getScheduled()) {
                            if (scheduledBean.getTime().isStarted() || scheduledBean.getTime().isEnded()) {
                                liveclass.add(scheduledBean);
                            } else {
                                upcomingClass.add(scheduledBean);
                            }
                        }
                    }
                    setupAdapter(liveclass);
                    setupAdapterUpComingClass(upcomingClass);
                });
            } else {
                Util.showNoInternetToast();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dispatches row clicks by view id. Every branch reads the ScheduledBean that the adapter
     * stored as the view's tag; ids not listed fall through and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mbView:
                LiveClassData.ScheduledBean scheduledBean = (LiveClassData.ScheduledBean) view.getTag();
                // Types 0 and 1 open the in-app stream screen. Types 2 to 6 each need one specific
                // external package to be installed and then open the stored link. Any other type
                // does nothing.
                switch (scheduledBean.getType()) {

                    case 0:
                    case 1:
                        Intent playback = new Intent(Env.currentActivity, LiveStreamActivity.class);
                        playback.putExtra("scheduledBean", scheduledBean);
                        // Request code 111. onActivityResult ignores request codes and looks only
                        // at the result code.
                        startActivityForResult(playback, 111);
                        Util.startAct(Env.currentActivity);
                        break;
                    case 2:
                        // For these types getYt_videoid holds the meeting link, which must start
                        // with "http" to be opened with ACTION_VIEW; otherwise an error snackbar
                        // is shown.
                        boolean installed = Util.checkAppExist("us.zoom.videomeetings");
                        if (installed) {
                            if (scheduledBean.getYt_videoid().startsWith("http")) {
                                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(scheduledBean.getYt_videoid()));
                                startActivity(browse);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Meeting URL is wrong.", Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);
                        }
                        break;
                    case 3:
                        boolean installed_meet = Util.checkAppExist("com.google.android.apps.meetings");
                        if (installed_meet) {
                            if (scheduledBean.getYt_videoid().startsWith("http")) {
                                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(scheduledBean.getYt_videoid()));
                                startActivity(browse);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Meeting URL is wrong.", Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);
                        }
                        break;
                    case 4:
                        boolean isTeamInstalled = Util.checkAppExist("com.microsoft.teams");
                        if (isTeamInstalled) {
                            if (scheduledBean.getYt_videoid().startsWith("http")) {
                                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(scheduledBean.getYt_videoid()));
                                startActivity(browse);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Meeting URL is wrong.", Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);
                        }
                        break;
                    case 5:
                        boolean isWebexInstalled = Util.checkAppExist("com.cisco.webex.meetings");
                        if (isWebexInstalled) {
                            if (scheduledBean.getYt_videoid().startsWith("http")) {
                                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(scheduledBean.getYt_videoid()));
                                startActivity(browse);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Meeting URL is wrong.", Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);
                        }
                        break;
                    case 6:
                        boolean isFacebookInstalled = Util.checkAppExist("com.facebook.katana");
                        if (isFacebookInstalled) {
                            if (scheduledBean.getYt_videoid().startsWith("http")) {
                                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(scheduledBean.getYt_videoid()));
                                startActivity(browse);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Meeting URL is wrong.", Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "This Application is not install in our mobile. Please install and Try again", Env.currentActivity);
                        }
                        break;

                }
                break;
            // Going live needs a connection, which is checked before the screen is opened.
            case R.id.mbGoLive:
                if (Util.hasInternet(Env.currentActivity)) {
                    LiveClassData.ScheduledBean scheduledBean1 = (LiveClassData.ScheduledBean) view.getTag();
                    Intent goLive = new Intent(Env.currentActivity, GoLiveActivity.class);
                    goLive.putExtra("scheduledBean", scheduledBean1);
                    startActivityForResult(goLive, 112);
                    Util.startAct(Env.currentActivity);
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);

                }
                break;
            case R.id.mbEdit:
                // Editing is allowed for users with the live-class-create permission or for
                // admins; anyone else gets a dialog instead.
                if (Config.getIsLiveClassCreate() || Config.getIsAdmin()) {
                    LiveClassData.ScheduledBean scheduledBean1 = (LiveClassData.ScheduledBean) view.getTag();
                    Intent editLiveClass = new Intent(Env.currentActivity, EditLiveClassActivity.class);
                    editLiveClass.putExtra("scheduledBean", scheduledBean1);
                    startActivityForResult(editLiveClass, 105);
                    Util.startAct(Env.currentActivity);
                } else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }
                break;

        }
    }

    /**
     * Disconnects the socket only if it exists and is still connected, so running this after
     * onDestroyView has already disconnected does nothing more.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mSocket != null) {
            if (mSocket.connected()) {
                mSocket.disconnect();
            }

        }
    }

    /**
     * Reapplies the saved scroll state whenever the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        setLayout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSocket != null) {
            if (mSocket.connected()) {
                mSocket.disconnect();
            }

        }
    }

    /**
     * Only result code 104 triggers a reload. The request codes 105, 111 and 112 used when
     * launching are not checked, so any of those screens can return 104 to refresh the lists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 104) {
            syncWithServer();
        }
    }

    /**
     * Restores the position captured from layoutManager onto both layout managers; does nothing
     * until onSaveInstanceState has run.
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

    /**
     * Asks the server whether the cached live classes for this batch have changed since the saved
     * timestamp, which defaults to 1 when none is stored. Only a successful HTTP response whose
     * body has code 200 and the refresh flag set leads to syncWithServer.
     */
    private void checkRefresh() {

        final APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<GenericData> call = apiInterface.checkRefresh(Config.getJwtToken(), "liveclass", Config.preferences.getLong(Config.getSelectedBatchId() + "_liveclass_teacher_ts", 1), Config.getSelectedBatchId());
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                // The progress dialog is dismissed on both the response and the failure path.
                Util.dismissProDialog();
                GenericData aDeploymentData = response.body();
                if (aDeploymentData != null && response.isSuccessful()) {
                    if (aDeploymentData.getCode() == 200 && aDeploymentData.isRefresh()) {
                        syncWithServer();
                    }
                }
            }


            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                // Failures are only printed, and the cached lists stay on screen.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });


    }


}
