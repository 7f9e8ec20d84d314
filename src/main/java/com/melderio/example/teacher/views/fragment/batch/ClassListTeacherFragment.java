/*
 * Lists the teacher's batches, titled as classes, with search, pull-to-refresh, a create button
 * and a tap-through to batch detail. If Config holds a cached JSON list, it is shown at once. When
 * online, checkRefresh then asks the server whether the list changed since the stored timestamp,
 * and only a positive answer calls syncClassesWithServer. That method refetches through
 * BatchViewModel, rewrites the cache and timestamp, and rebuilds the lists. classList keeps the
 * full set and filterArrayList is the adapter's backing list, narrowed by the search text and
 * restored when search closes. Activities are started with request code 111, and any result code
 * of 105 triggers a refetch.
 */
package com.melderio.example.teacher.views.fragment.batch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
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
import com.melderio.example.teacher.adapter.batches.ClassesTeacherAdapter;
import com.melderio.example.teacher.dao.ClassListData;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.teacher.views.activity.batch.ClassDetailTeacherActivity;
import com.melderio.example.teacher.views.activity.batch.CreateBatchV2Activity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassListTeacherFragment extends BaseFragment {
    private RecyclerView recycler_view;
    private ClassesTeacherAdapter classesTeacherAdapter;
    private ImageButton imbBack;
    private ImageButton imbSearch;
    private SearchView searchView;
    private Toolbar toolbar;
    private ExtendedFloatingActionButton btnAddNew;
    private View.OnClickListener onClickListener;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private CoordinatorLayout coordinatorLayout;
    private Parcelable state = null;
    private SkeletonScreen skeletonScreen;
    /**
     * Full batch list from the cache or the last successful fetch; search filters from this list
     * and never changes it.
     */
    private ArrayList<ClassListData.BatchesBean> classList = new ArrayList<>();
    /**
     * Backing list of the adapter; it is cleared and refilled in place so notifyDataSetChanged
     * reflects filtering without a new adapter.
     */
    private ArrayList<ClassListData.BatchesBean> filterArrayList = new ArrayList<>();
    private TextView txtNoChat;

    @Override
    public View onCreateViewPost(LayoutInflater infInflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = infInflater.inflate(R.layout.activity_class_list_teacher, container, false);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        return view;
    }

    private void init(View view) {
        try {
            onClickListener = this;
            imbBack = (ImageButton) view.findViewById(R.id.imbBack);
            imbSearch = (ImageButton) view.findViewById(R.id.imbSearch);
            txtNoChat = (TextView) view.findViewById(R.id.txtNoChat);
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
            // Back, search and add all route into the single onClick switch.
            imbBack.setOnClickListener(this::onClick);
            imbSearch.setOnClickListener(this::onClick);
            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            btnAddNew = (ExtendedFloatingActionButton) view.findViewById(R.id.btnAddNew);
            btnAddNew.setOnClickListener(this::onClick);
            toolbar.setTitle(getResources().getString(R.string.classes));
            searchView = (SearchView) view.findViewById(R.id.searchView);
            recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            recycler_view.setLayoutManager(layoutManager = new LinearLayoutManager(Env.currentActivity));
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                    R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
            // Closing search restores the back button's hidden state and the full list; returning
            // false keeps SearchView's default behaviour of clearing and collapsing itself.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbBack.setVisibility(View.GONE);
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();
                    filterArrayList.addAll(classList);
                    classesTeacherAdapter.notifyDataSetChanged();
                    recycler_view.scheduleLayoutAnimation();
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Filtering already happens on every text change, so submitting only hides the
                    // keyboard.
                    Util.hideKeyboard(getActivity(), searchView);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    filterArrayList.clear();
                    for (ClassListData.BatchesBean bean : classList) {
                        // The name is lowercased and trimmed but the query is only lowercased; for
                        // example "math" matches " Maths 101 " while "math " does not match
                        // "maths", and an empty query matches every batch because contains("") is
                        // true.
                        if (bean.getName().toLowerCase().trim().contains(query.toLowerCase())) {
                            filterArrayList.add(bean);
                        }
                    }
                    classesTeacherAdapter.notifyDataSetChanged();
                    return false;
                }
            });
            // Pull-to-refresh always refetches in full and does not ask checkRefresh first.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (Util.hasInternet(Env.currentActivity)) {
                        syncClassesWithServer();
                    } else {
                        Util.showNoInternetToast();
                    }
                }
            });
            // With no cached list, nothing is shown until the server replies; with a cache, the
            // stored list is shown first and may be replaced later.
            if (TextUtils.isEmpty(Config.getAllBatchTeacher())) {
                if (Util.hasInternet(Env.currentActivity)) {
                    syncClassesWithServer();
                } else {
                    Util.showNoInternetToast();
                }
            } else {
                try {
                    if (Util.hasInternet(Env.currentActivity)) {
                        // The check runs asynchronously, so the cached list below is shown first;
                        // if the server reports a change, syncClassesWithServer later swaps in
                        // fresh data.
                        checkRefresh();
                    }
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List element type, which
                    // Gson needs to build BatchesBean objects and not untyped maps.
                    List<ClassListData.BatchesBean> feedDataResponse = gson.fromJson(Config.getAllBatchTeacher(), new TypeToken<List<ClassListData.BatchesBean>>() {
                    }.getType());
                    setupAdapter(feedDataResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter(List<ClassListData.BatchesBean> feedDataResponse) {
        try {
            if (feedDataResponse.size() > 0) {
                imbSearch.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.VISIBLE);
                txtNoChat.setVisibility(View.GONE);
                filterArrayList.clear();
                classList.clear();
                classList.addAll(feedDataResponse);
                filterArrayList.addAll(classList);
                // Marks at most the batches whose id equals the selected batch id, ignoring case;
                // with a selected id of "b2" and batches b1, B2, b3, only B2 is selected. Every
                // other batch is set false explicitly, because cached beans may carry an old flag.
                for (ClassListData.BatchesBean bb : filterArrayList) {
                    if (bb.get_id().equalsIgnoreCase(Config.getSelectedBatchId())) {
                        bb.setSelected(true);
                    } else {
                        bb.setSelected(false);
                    }
                }
                classesTeacherAdapter = new ClassesTeacherAdapter(Env.currentActivity, onClickListener, filterArrayList);
                recycler_view.setAdapter(classesTeacherAdapter);
            } else {
                imbSearch.setVisibility(View.GONE);
                recycler_view.setVisibility(View.GONE);
                txtNoChat.setVisibility(View.VISIBLE);
                // An empty cached list hides the search button, since there is nothing to filter.
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.No_Batch_Available_Right_Now), Env.currentActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.imbSearch:
                imbBack.setVisibility(View.GONE);
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                // setIconified(false) expands the search field and requests focus so typing can
                // start at once.
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                searchView.setIconified(false);
                break;
            case R.id.btnAddNew:
                // Creating a batch needs either the create/edit permission or admin rights;
                // otherwise a dialog explains the lack of permission.
                if (Config.getIsBatchesEditCreate() || Config.getIsAdmin()) {
                    intent = new Intent(Env.currentActivity, CreateBatchV2Activity.class);
                    startActivityForResult(intent, 111);
                    Util.startAct(Env.currentActivity);
                } else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }
                break;
            case R.id.mbView:
                //view class
                ClassListData.BatchesBean batchesBean = (ClassListData.BatchesBean) v.getTag();
                Intent intent1 = new Intent(Env.currentActivity, ClassDetailTeacherActivity.class);
                intent1.putExtra("batch_id", batchesBean.get_id());
                startActivityForResult(intent1, 111);
                Util.startAct(Env.currentActivity);
                break;
        }
    }

    private void syncClassesWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // The skeleton wraps the current adapter, which may still be null on the first
                // load, and covers the list until the response arrives.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(classesTeacherAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                BatchViewModel batchViewModel;
                batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                batchViewModel.getClasses().observe(this, response -> {
                    // Both loading indicators are cleared first, whatever the outcome, so a failed
                    // response does not leave the spinner running.
                    skeletonScreen.hide();
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    // Only a non-null response with code 200 updates anything; any other code
                    // keeps the current list and shows a server-error snackbar.
                    if (response != null && response.getCode() == 200) {
                        if (response.getBatches().size() > 0) {
                            // The cache and its timestamp are written only when the list is
                            // non-empty, so an empty reply leaves the previous cache in place for
                            // the next launch.
                            Config.setAllBatchTeacher(new Gson().toJson(response.getBatches()));
                            // This timestamp is what checkRefresh sends on later launches to ask
                            // whether the list changed.
                            Config.setAllBatchTeacherTs(response.getTs());
                            imbSearch.setVisibility(View.VISIBLE);
                            recycler_view.setVisibility(View.VISIBLE);
                            txtNoChat.setVisibility(View.GONE);
                            filterArrayList.clear();
                            classList.clear();
                            classList.addAll(response.getBatches());
                            filterArrayList.addAll(classList);
                            for (ClassListData.BatchesBean bb : filterArrayList) {
                                if (bb.get_id().equalsIgnoreCase(Config.getSelectedBatchId())) {
                                    bb.setSelected(true);
                                } else {
                                    bb.setSelected(false);
                                }
                            }
                            classesTeacherAdapter = new ClassesTeacherAdapter(Env.currentActivity, onClickListener, filterArrayList);
                            recycler_view.setAdapter(classesTeacherAdapter);
                        } else {
                            imbSearch.setVisibility(View.GONE);
                            recycler_view.setVisibility(View.GONE);
                            txtNoChat.setVisibility(View.VISIBLE);
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.No_Batch_Available_Right_Now), Env.currentActivity);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any started activity that finishes with 105 causes a
        // refetch.
        if (resultCode == 105) {
            if (Util.hasInternet(Env.currentActivity)) {
                syncClassesWithServer();
            } else {
                Util.showNoInternetToast();
            }
        }
    }

    private void checkRefresh() {
        // Sends the JWT, the list key and the stored timestamp; the server answers with a refresh
        // flag and no list data.
        retrofit2.Call<GenericData> genericDataCall = APIClient.getClient().create(APIInterface.class).checkRefresh(Config.getJwtToken(), "batches/list2", Config.getAllBatchTeacherTs(), "");
        genericDataCall.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(retrofit2.Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData validityPlanData = response.body();
                if (validityPlanData != null && response.isSuccessful()) {
                    if (validityPlanData.getCode() == 200) {
                        // When the flag is false, the cached list already on screen stays as it
                        // is.
                        if (validityPlanData.isRefresh()) {
                            syncClassesWithServer();
                        }
                    } else {
                        // For a non-200 code, the server's status text is shown as the message.
                        Util.showErrorSnackBar(coordinatorLayout, validityPlanData.getStatus(), Env.currentActivity);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GenericData> call, Throwable t) {
                // On a network failure, only the cause is printed and the cached list stays shown.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }
}
