/*
 * Shows a batch's announcements, loading from a preferences cache first and then refreshing from
 * the server, with text search and pull-to-refresh. The cache is keyed by Config's selected batch
 * id plus "_announcement_student", holding the JSON list, and a "_ts" suffix, holding the server
 * timestamp. If the cache is empty, init fetches right away. Otherwise it renders the cached list
 * and, when online, checkRefresh asks the server whether that timestamp is stale and calls
 * getAnnouncements again if so. chatList holds the full list, while filterArrayList is the list
 * the adapter displays; search rebuilds it in place from chatList. Initial and pull-to-refresh
 * fetches use the "batchId" intent extra, but the cache keys and checkRefresh's refetch use
 * Config's selected batch id.
 */
package com.melderio.example.student.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.adapters.AnnouncementListAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.AnnouncementListResponseData;
import com.melderio.example.dao.GenericData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentAnnouncementListActivity extends BaseActivity {

    private RecyclerView announcement_list;
    private SkeletonScreen skeletonScreen;
    /**
     * Stays null until a non-empty list arrives, and is replaced with a new instance on each
     * successful load.
     */
    private AnnouncementListAdapter announcementListAdapter = null;
    private TextView txtNoData;
    private View.OnClickListener onClickListener;
    private Toolbar toolbar;
    private ImageButton imbSearch;
    private SearchView searchView;
    /**
     * The full unfiltered list from the latest load. Filtering always starts again from this list.
     */
    private ArrayList<AnnouncementListResponseData.Announcement> chatList= new ArrayList<>();
    /**
     * The adapter is built around this list, so it is cleared and refilled in place and then
     * notifyDataSetChanged is called.
     */
    private ArrayList<AnnouncementListResponseData.Announcement>  filterArrayList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_student_announcement_detail);

        runOnUiThread(new Runnable() {
            public void run() {
                init();
            }
        });
    }

    private void init(){
        try {
            // The activity is kept as the click listener and passed into every adapter, so item
            // clicks reach onClick here.
            onClickListener = this;
            // Null if the extra was not supplied. It is captured by the pull-to-refresh listener
            // below.
            String batch_id = getIntent().getStringExtra("batchId");
            toolbar = findViewById(R.id.toolbar);
            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(        R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);

            imbSearch = findViewById(R.id.imbSearch);
            searchView = findViewById(R.id.searchView);
            imbSearch.setOnClickListener(this::onClick);

            announcement_list = findViewById(R.id.announcement_list);
            toolbar = findViewById(R.id.toolbar);
            // The toolbar title is set only on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setTitle(Config.getSelectedBatchName());
            }

            ImageView imvBack = findViewById(R.id.imvBack);
            txtNoData = findViewById(R.id.txtNoData);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Env.currentActivity);
            announcement_list.setLayoutManager(linearLayoutManager);
            announcement_list.setItemAnimator(new DefaultItemAnimator());

            imvBack.setOnClickListener(this);

            // Closing search restores the full list, hides the search field and brings back the
            // search button. Returning false lets SearchView carry out its default close.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();
                    filterArrayList.addAll(chatList);
                    announcementListAdapter.notifyDataSetChanged();;
                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only hides the keyboard, because filtering already happens on
                    // every text change.
                    Util.hideKeyboard(StudentAnnouncementListActivity.this,searchView);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Case-insensitive substring match against the announcement text or the
                    // teacher's name. The stored text is trimmed but the query is not. For
                    // example, "Exam" matches "Final exam on Monday", and an empty query matches
                    // every item.
                    filterArrayList.clear();
                    for (AnnouncementListResponseData.Announcement announcement:chatList){
                        if (announcement.getAnnouncement().toLowerCase().trim().contains(newText.toLowerCase()) ||
                                announcement.getTeacherId().getName().toLowerCase().trim().contains(newText.toLowerCase())){
                            filterArrayList.add(announcement);
                        }
                    }
                    announcementListAdapter.notifyDataSetChanged();
                    return false;
                }
            });

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // A pull-to-refresh always goes to the server and does not look at the cache.
                    if (Util.hasInternet(Env.currentActivity)) {
                        getAnnouncements(batch_id);
                    } else {
                        Toast.makeText(Env.currentActivity,getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // An empty cached string means there is no cache for the selected batch: either
            // nothing was stored or the last load stored "".
            if (TextUtils.isEmpty(Config.preferences.getString(Config.getSelectedBatchId() + "_announcement_student", ""))) {
            if (Util.hasInternet(Env.currentActivity)) {
                getAnnouncements(batch_id);
            } else {
                Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                if (Util.hasInternet(Env.currentActivity)) {
                    // checkRefresh runs asynchronously, so the cached list below is shown at once
                    // and may be replaced later by a fresh load.
                    checkRefresh();
                }
                // If parsing the cached JSON fails, the exception is caught and no list is shown.
                List<AnnouncementListResponseData.Announcement> list = new Gson().fromJson(Config.preferences.getString(Config.getSelectedBatchId() + "_announcement_student", ""), new TypeToken<List<AnnouncementListResponseData.Announcement>>() {}.getType());
                setAdapter(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A non-empty list is copied into both lists and a new adapter is attached. A null or empty
     * list shows the no-data text and hides the search button.
     */
    private void setAdapter(List<AnnouncementListResponseData.Announcement> announcements) {
        try {
            if (announcements != null && announcements.size() > 0) {
                    announcement_list.setVisibility(View.VISIBLE);
                    txtNoData.setVisibility(View.GONE);
                    imbSearch.setVisibility(View.VISIBLE);
                    chatList.clear();
                    filterArrayList.clear();
                    chatList.addAll(announcements);
                    filterArrayList.addAll(chatList);
                    announcementListAdapter = new AnnouncementListAdapter(Env.currentActivity, filterArrayList, onClickListener, false);
                    announcement_list.setAdapter(announcementListAdapter);

            } else {
                    announcement_list.setVisibility(View.GONE);
                    imbSearch.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches announcements for batchId and, on code 200 with items, caches the list and timestamp
     * and then displays it.
     */
    public void getAnnouncements(String batchId) {
        // The skeleton wraps the current adapter, which is null on a first load. It is hidden
        // on every response and on failure.
        skeletonScreen = Skeleton.bind(announcement_list)
                .adapter(announcementListAdapter)
                .load(R.layout.item_skeleton)
                .show();
        APIInterface mServiceInterface = APIClient.getClient().create(APIInterface.class);
        mServiceInterface.studentannouncementList(
                Config.getJwtToken(),
                batchId
        ).enqueue(new Callback<AnnouncementListResponseData>() {
            @Override
            public void onResponse(Call<AnnouncementListResponseData> call, Response<AnnouncementListResponseData> response) {
                // The skeleton and the refresh spinner are both cleared before the body is read,
                // on every response.
                skeletonScreen.hide();
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                try {
                    AnnouncementListResponseData announcementListResponseData = response.body();
                    // Any result other than code 200 with at least one item stores "" as the
                    // cache, so the next launch fetches again. It also shows the no-data text,
                    // while chatList keeps its previous contents.
                    if (announcementListResponseData != null && announcementListResponseData.getCode() == 200) {
                        if (announcementListResponseData.getAnnouncements() != null && announcementListResponseData.getAnnouncements().size() > 0) {
                            announcement_list.setVisibility(View.VISIBLE);
                            txtNoData.setVisibility(View.GONE);
                            imbSearch.setVisibility(View.VISIBLE);
                            chatList.clear();
                            filterArrayList.clear();
                            chatList.addAll(announcementListResponseData.getAnnouncements());
                            filterArrayList.addAll(chatList);
                            // The whole list is cached as JSON. commit writes synchronously, and
                            // the list is read back in init.
                            String data = new Gson().toJson(chatList);
                            Config.editor.putString(Config.getSelectedBatchId() + "_announcement_student", data);
                            Config.editor.commit();

                            // This timestamp is what checkRefresh sends to decide whether the
                            // cache is stale.
                            Config.editor.putLong(Config.getSelectedBatchId() + "_announcement_student_ts", announcementListResponseData.getTs());
                            Config.editor.commit();

                            announcementListAdapter = new AnnouncementListAdapter(Env.currentActivity, filterArrayList, onClickListener, false);
                            announcement_list.setAdapter(announcementListAdapter);

                        } else {
                            Config.editor.putString(Config.getSelectedBatchId() + "_announcement_student", "");
                            Config.editor.commit();
                            announcement_list.setVisibility(View.GONE);
                            imbSearch.setVisibility(View.GONE);
                            txtNoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Config.editor.putString(Config.getSelectedBatchId() + "_announcement_student", "");
                        Config.editor.commit();
                        announcement_list.setVisibility(View.GONE);
                        imbSearch.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AnnouncementListResponseData> call, Throwable t) {
                skeletonScreen.hide();
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back finishes this screen and then calls Util.endAct with the current activity.
        if (v.getId() == R.id.imvBack){
            finish();
            Util.endAct(Env.currentActivity);
        }

        // Replaces the search button with the SearchView; setIconified(false) expands it so it is
        // ready for typing.
        if (v.getId() == R.id.imbSearch) {
            imbSearch.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.focusSearch(android.view.View.FOCUS_RIGHT);
            searchView.isEnabled();
            searchView.setIconified(false);
        }
    }


    /**
     * Sends the token, the "announcements_alt" section name, the cached timestamp (1 when none is
     * stored) and the selected batch id. It refetches only when the body has code 200 and its
     * refresh flag is true.
     */
    private void checkRefresh() {

        APIInterface mServiceInterface = APIClient.getClient().create(APIInterface.class);
        mServiceInterface.checkRefresh(
                Config.getJwtToken(),
                "announcements_alt",
                Config.preferences.getLong(Config.getSelectedBatchId() + "_announcement_student_ts", 1),
                Config.getSelectedBatchId()
        ).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData genericData = response.body();
                if (genericData != null && response.isSuccessful()) {
                    if (genericData.getCode() == 200 && genericData.isRefresh()) {
                        getAnnouncements(Config.getSelectedBatchId());
                    }
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                // On failure the cause is only printed, and the cached list stays on screen.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }

}
