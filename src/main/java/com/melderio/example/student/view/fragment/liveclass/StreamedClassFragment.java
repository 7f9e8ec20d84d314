/*
 * Shows the streamed live classes for the selected batch, backed by a JSON cache in shared
 * preferences under the batch id plus "_liveclass_stream_student". With no cache, init fetches
 * through LiveClassViewModel in syncWithServer. With a cache, it shows the cached list at once
 * and, when online, checkRefresh asks the server whether the stored timestamp is stale, which can
 * lead back into syncWithServer. A non-empty server list overwrites the cache and timestamp before
 * setupAdapter rebuilds the adapter. Swipe-to-refresh also calls syncWithServer, and a saved
 * layout-manager state restores the scroll position on resume and after each rebuild.
 */
package com.melderio.example.student.view.fragment.liveclass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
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
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.student.adapter.liveclass.StreamLiveClassAdapter;
import com.melderio.example.student.dao.WatchLiveClassData;
import com.melderio.example.student.model.LiveClassViewModel;
import com.melderio.example.student.view.activity.liveclass.LiveClassActivity;
import com.melderio.example.student.view.activity.liveclass.WatchLiveClassDetailActivity;
import com.melderio.example.student.view.activity.liveclass.WatchLiveClassYoutubeDetailActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StreamedClassFragment extends BaseFragment {

    private RecyclerView recycler_view;
    private SwipeRefreshLayout swipeRefresh;
    private CoordinatorLayout coordinatorLayout;
    private TextView txtNoLiveClass;
    private StreamLiveClassAdapter watchLiveClassAdapter;

    private SkeletonScreen skeletonScreen;

    private View.OnClickListener onClickListener;
    /**
     * Scroll state of the list, captured in onSaveInstanceState; while it is still null, setLayout
     * leaves the position alone.
     */
    private Parcelable state = null;
    private LinearLayoutManager layoutManager;
    private LiveClassViewModel liveClassViewModel;
    /**
     * Replaced as a whole by each server response; it is not merged with the cached list.
     */
    private List<WatchLiveClassData.StreamedBean> scheduledBeanList = new ArrayList<>();

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment__streamed_live_class, container, false);
        // onCreateView runs on the main thread, so runOnUiThread runs init at once, before the
        // view is returned.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                init(v);
            }
        });
        return v;
    }

    private void init(View v) {
        try {
            // The fragment itself is passed to the adapter as its click listener, so taps on item
            // buttons arrive in onClick below.
            onClickListener = this;

            swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent,
                    R.color.colorPrimary, R.color.colorAccent);
            coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.coordinatorLayout);
            recycler_view = (RecyclerView) v.findViewById(R.id.recycler_view);
            txtNoLiveClass = v.findViewById(R.id.txtNoLiveClass);

            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    syncWithServer();
                }
            });

            // An empty cache for this batch means nothing can be shown offline, so a full fetch is
            // made; otherwise the cached list is shown first.
            if (TextUtils.isEmpty(Config.preferences.getString(Config.getSelectedBatchId()+"_liveclass_stream_student", ""))) {
                syncWithServer();
            } else {
                try {
                    // checkRefresh is asynchronous, so the cached list below is shown at once; if
                    // the server asks for a refresh, syncWithServer replaces it later.
                    if (Util.hasInternet(Env.currentActivity)) {
                        checkRefresh();
                    }
                    String rcv = Config.preferences.getString(Config.getSelectedBatchId()+"_liveclass_stream_student", "");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<WatchLiveClassData.StreamedBean>>() {
                    }.getType();
                    // A parse failure is caught by the inner handler, which leaves the list as
                    // inflated.
                    List<WatchLiveClassData.StreamedBean> offlineLiveClassData = gson.fromJson(rcv, type);
                    setupAdapter(offlineLiveClassData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        state = layoutManager.onSaveInstanceState();
    }

    private void setLayout() {
        try {
            if(state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter(List<WatchLiveClassData.StreamedBean> watchLiveClassDataList) {
        try {
            // A null or empty list hides the RecyclerView and shows the txtNoLiveClass message
            // instead.
            if (watchLiveClassDataList != null && watchLiveClassDataList.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                watchLiveClassAdapter = new StreamLiveClassAdapter(Env.currentActivity, onClickListener, watchLiveClassDataList);
                recycler_view.setAdapter(watchLiveClassAdapter);
                recycler_view.scheduleLayoutAnimation();
                // A new adapter resets scrolling, so the saved state is applied again after every
                // rebuild.
                setLayout();
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mbWatch) {
            // A non-empty package name from Util.appInstalledOrNot blocks playback and opens a
            // settings dialog for that package instead.
            String packageName = Util.appInstalledOrNot();
            if(!TextUtils.isEmpty(packageName)){
                Util.showOKSettingIntentDialog(packageName);
            }else {
                // Expects the tapped view's tag to be the StreamedBean of its row; rows without a
                // YouTube video id do nothing.
                WatchLiveClassData.StreamedBean watchLiveClassData = (WatchLiveClassData.StreamedBean) view.getTag();
                if (!TextUtils.isEmpty(watchLiveClassData.getYt_videoid())) {
                    // If the isVideoPlay string resource equals "0" in any case,
                    // WatchLiveClassDetailActivity opens; any other value opens the YouTube detail
                    // activity. Both get the bean in the "streamBean" extra.
                    boolean isVideoPlay = getActivity().getResources().getString(R.string.isVideoPlay).equalsIgnoreCase("0") ? true : false;
                    if (isVideoPlay) {
                        Intent intent = new Intent(Env.currentActivity, WatchLiveClassDetailActivity.class);
                        intent.putExtra("streamBean", watchLiveClassData);
                        startActivity(intent);
                        Util.startAct(Env.currentActivity);
                    } else {
                        Intent intent = new Intent(Env.currentActivity, WatchLiveClassYoutubeDetailActivity.class);
                        intent.putExtra("streamBean", watchLiveClassData);
                        startActivity(intent);
                        Util.startAct(Env.currentActivity);
                    }
                }
            }
        } else if(view.getId() == R.id.mbBuyNow){
            // The buy button does something only when the current activity is a LiveClassActivity.
            if(Env.currentActivity instanceof  LiveClassActivity)
                ((LiveClassActivity)Env.currentActivity).openBatchList();
        }
    }

    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {

                // Shows a placeholder over the list while loading; on the first load
                // watchLiveClassAdapter is still null.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(watchLiveClassAdapter)
                        .load(R.layout.item_skeleton)
                        .show();

                liveClassViewModel = ViewModelProviders.of(this).get(LiveClassViewModel.class);
                liveClassViewModel.init(Config.getSelectedBatchId());
                // Both the skeleton and the swipe spinner are cleared on every emission, including
                // a null response.
                liveClassViewModel.getLiveClassFromServer().observe(this, liveClassResponse -> {
                    skeletonScreen.hide();
                    if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                    if (liveClassResponse != null) {

                        scheduledBeanList = liveClassResponse.getStreamed();
                        // An empty list is not cached, so the previous cache and timestamp stay,
                        // while setupAdapter still shows the empty message.
                        if (scheduledBeanList.size() > 0) {
                            Gson gson1 = new Gson();
                            String rcv = gson1.toJson(scheduledBeanList);
                            Config.editor.putString(Config.getSelectedBatchId()+"_liveclass_stream_student", rcv);
                            Config.editor.commit();

                            // This timestamp is what checkRefresh sends later to ask whether the
                            // data changed.
                            Config.editor.putLong(Config.getSelectedBatchId()+"_liveclass_stream_student_ts", liveClassResponse.getTs());
                            Config.editor.commit();
                        }

                        setupAdapter(scheduledBeanList);

                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            } else {
                // Offline, only a toast is shown and neither the list nor the cache changes.
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkRefresh() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // Sends the JWT, the "liveclass_alt/v2" key, the stored timestamp (1 if none was saved)
        // and the batch id.
        apiInterface.checkRefresh(Config.getJwtToken(), "liveclass_alt/v2", Config.preferences.getLong(Config.getSelectedBatchId() + "_liveclass_stream_student_ts",1),  Config.getSelectedBatchId()).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData apiResponseData = response.body();
                // A refresh runs only when the body is present, the HTTP call succeeded, the body
                // code is 200 and isRefresh is true.
                if (apiResponseData != null && response.isSuccessful()) {
                    if (apiResponseData.getCode() == 200) {
                        if(apiResponseData.isRefresh()) {
                            syncWithServer();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                // On failure only the cause is printed, so the cached list stays on screen.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }



}
