/*
 * Shows a teacher's already streamed live classes for the selected batch as a list, using a
 * per-batch JSON cache in shared preferences before going to the network. On creation the views
 * and a websocket connection are set up. The cached list is then drawn, or, when the cache is
 * empty, a fetch through LiveClassViewModel starts. Pull-to-refresh and a result code of 106 from
 * a child screen fetch again. Each fetch rewrites the cache and rebuilds the adapter, and the
 * saved layout manager state is reapplied after each rebuild and on resume to keep the scroll
 * position.
 */
package com.melderio.example.teacher.views.fragment.liveclass;

import android.content.Intent;
import com.melderio.example.api_package.APIClient;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.liveclass.StreamedAdapter;
import com.melderio.example.teacher.dao.LiveClassData;
import com.melderio.example.teacher.model.LiveClassViewModel;
import com.melderio.example.teacher.views.activity.batch.WatchVideoActivity;
import com.melderio.example.teacher.views.activity.liveclass.StreamedEditLiveClassActivity;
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

public class StreamedFragment extends BaseFragment {

    private View.OnClickListener onClickListener;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler_view;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayoutManager layoutManager;
    private StreamedAdapter streamedAdapter;
    private TextView txtNoLiveClass;
    private String jwtPass = "";
    private Socket mSocket;
    private SkeletonScreen skeletonScreen;
    private List<LiveClassData.streamedBean> streamedBeanList = new ArrayList<>();

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_streamed, container, false);
        // runOnUiThread runs the action at once when already on the UI thread, so init has
        // assigned swipeRefresh and the other views before the following lines use them.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncWithServer();
            }
        });

        // The cache key joins the selected batch id with a fixed suffix, so batch "b1" reads
        // "b1_liveclass_stream_teacher" and each batch keeps its own list; an empty or missing
        // entry means nothing was cached and forces a server fetch.
        if (TextUtils.isEmpty(Config.preferences.getString(Config.getSelectedBatchId() + "_liveclass_stream_teacher", ""))) {
            syncWithServer();
        } else {
            try {
                // The cached string is the JSON written by syncWithServer; a parse failure is only
                // printed, which leaves the list views as inflated.
                List<LiveClassData.streamedBean> streamList = new Gson().fromJson(Config.preferences.getString(Config.getSelectedBatchId() + "_liveclass_stream_teacher", ""), new TypeToken<List<LiveClassData.streamedBean>>() {
                }.getType());
                setupAdapter(streamList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // The skeleton placeholder covers the list until the first response arrives, and
                // the observer below hides it.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(streamedAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                LiveClassViewModel liveClassViewModel = ViewModelProviders.of(this).get(LiveClassViewModel.class);
                liveClassViewModel.init(true);
                // The observer is tied to this fragment's lifecycle and runs for each value the
                // LiveData emits, not only the first.
                liveClassViewModel.getStreamedLiveClassFromAPI().observe(this, response -> {
                    skeletonScreen.hide();
                    if (swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);

                    if (response != null && response.getStreamed() != null) {

                        // A non-empty list is stored as JSON while an empty one stores "", so the
                        // next open goes back to the server instead of reusing old entries; commit
                        // writes synchronously before the list is drawn.
                        if (response.getStreamed().size() > 0) {
                            String json = new Gson().toJson(response.getStreamed());
                            Config.editor.putString(Config.getSelectedBatchId()+"_liveclass_stream_teacher", json);
                        } else {
                            Config.editor.putString(Config.getSelectedBatchId()+"_liveclass_stream_teacher", "");
                        }
                        Config.editor.commit();

                        setupAdapter(response.getStreamed());
                    } else {
                        // A null response or null list shows the empty message but leaves the
                        // stored cache as it was.
                        recycler_view.setVisibility(View.GONE);
                        txtNoLiveClass.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter(List<LiveClassData.streamedBean> streamedBeanList) {
        try {
            // The adapter is recreated on each call instead of updated, and the saved scroll state
            // is reapplied once the new adapter is attached.
            if (streamedBeanList.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                streamedAdapter = new StreamedAdapter(Env.currentActivity, onClickListener, streamedBeanList);
                recycler_view.setAdapter(streamedAdapter);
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
     * Filled by onSaveInstanceState and reapplied by setLayout; it stays null until the first
     * save, in which case nothing is restored.
     */
    private Parcelable state = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        state = layoutManager.onSaveInstanceState();
    }

    private void init(View view) {
        try {
            jwtPass = Config.getJwtToken();

            IO.Options options = new IO.Options();
            // The JWT goes to the socket server as a query parameter, and transports are limited
            // to websocket, so no HTTP polling fallback is used.
            options.query = "token=" + jwtPass;
            options.transports = new String[]{"websocket"};
            mSocket = IO.socket(APIClient.getBaseUrl(), options);
            mSocket.on("refresh", onRefreshEvent);
            mSocket.connect();
            // Connecting is asynchronous, so connected() can still be false right after connect(),
            // and then the else branch calls connect() again.
            if (mSocket.connected()) {
                Log.e("Socket", "Connected");
            } else {
                mSocket.connect();
            }

            // The fragment itself is the click listener handed to each adapter, so item button
            // clicks from the adapter route to onClick below.
            onClickListener = this;
            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
            recycler_view = view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Emitter.Listener onRefreshEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mbEdit:
                if (Config.getIsLiveClassCreate() || Config.getIsAdmin()) {

                    // The clicked view's tag is cast to the item bean; editing needs create rights
                    // or admin, otherwise a permission dialog appears, and the edit screen is
                    // launched with request code 106.
                    LiveClassData.streamedBean streamedBean = (LiveClassData.streamedBean) view.getTag();
                    Intent intent = new Intent(Env.currentActivity, StreamedEditLiveClassActivity.class);
                    intent.putExtra("streamedBean", streamedBean);
                    startActivityForResult(intent, 106);
                    Util.startAct(Env.currentActivity);
                } else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }
                break;
            case R.id.mbView:
                LiveClassData.streamedBean streamedBean = (LiveClassData.streamedBean) view.getTag();
                Intent videoIntent = new Intent(Env.currentActivity, WatchVideoActivity.class);
                // The video screen gets the stored video id and the record id as extras; viewing
                // has no permission check.
                videoIntent.putExtra("videoId", streamedBean.getYt_videoid());
                videoIntent.putExtra("id", streamedBean.get_id());
                startActivity(videoIntent);
                Util.startAct(Env.currentActivity);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The socket connection is closed and the listener removed here.
        mSocket.disconnect();
        mSocket.off("refresh", onRefreshEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved scroll state when the fragment comes back to the front.
        setLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is tested, so a child screen that finishes with result code 106
        // triggers a refetch whatever request code was used.
        if (resultCode == 106) {
            syncWithServer();
        }
    }

    private void setLayout() {
        try {
            // The restore is wrapped so an error while applying the saved state is printed rather
            // than thrown.
            if (state != null)
                layoutManager.onRestoreInstanceState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
