/*
 * Shows the announcements of one batch to a teacher and lets them search, create and delete
 * announcements. The list comes either from a JSON copy cached in shared preferences or from the
 * server through getAnnouncements. Each fetch replaces chatList, the full list, and
 * filterArrayList, the list the adapter shows, then rewrites the cache and its timestamp. When a
 * cache exists, init shows it at once and checkRefresh asks the server, using the stored
 * timestamp, whether a new fetch is needed. Successful creates and deletes call getAnnouncements
 * again, so the list and the cache stay in step with the server.
 */
package com.melderio.example.teacher.views.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.melderio.example.dao.NewAnnouncementCreateResponseData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is the click listener for the create button, back button and search button, and it
 * is handed to the adapter so item clicks on R.id.llMore reach onClick as well.
 */
public class TeacherAnnouncementListActivity extends BaseActivity {
    private Toolbar toolbar;

    private SwipeRefreshLayout swipeRefresh;
    private ImageButton imbSearch;
    private RecyclerView announcement_list;
    private SearchView searchView;
    /**
     * Token read once in init and sent with list and create requests; delete and the refresh check
     * read Config.getJwtToken() again when they run.
     */
    private String jwtPass;
    /**
     * Batch id from the intent, used for fetching and creating; cache keys and checkRefresh use
     * Config.getSelectedBatchId() instead.
     */
    private String batch_id;
    private String batch_Name;
    /**
     * Set to this in init before any adapter is built, because every adapter receives this
     * listener.
     */
    private View.OnClickListener onClickListener;
    private ImageView imvBack;

    private CoordinatorLayout coordinatorLayout;

    private FloatingActionButton fbCreateNew;
    private MaterialTextView txtNoData;
    /**
     * Stays null until a non-empty list is shown; a new adapter is built on each such load.
     */
    private AnnouncementListAdapter announcementListAdapter = null;

    /**
     * Full list from the cache or the server; search results are always drawn from it.
     */
    private ArrayList<AnnouncementListResponseData.Announcement> chatList = new ArrayList<>();
    /**
     * The list the adapter displays. The same instance is cleared and refilled, so
     * notifyDataSetChanged is enough for the adapter to show new contents.
     */
    private ArrayList<AnnouncementListResponseData.Announcement> filterArrayList = new ArrayList<>();

    private EditText announcement_text;
    private MaterialButton create_announcement;
    private MaterialButton popup_close;

    /**
     * Latest text from the create dialog, updated by its TextWatcher and sent as the announcement
     * body.
     */
    private String msg;

    /**
     * Placeholder rows shown while a list request runs; both callbacks of getAnnouncements hide
     * it.
     */
    private SkeletonScreen skeletonScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_announcement_list_);
        // onCreate runs on the UI thread, so runOnUiThread runs init straight away, after the
        // layout is set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            // Must be set before setAdapter or getAnnouncements build an adapter, or item clicks
            // would get a null listener.
            onClickListener = this;
            jwtPass = Config.getJwtToken();

            toolbar = findViewById(R.id.toolbar);

            imbSearch = findViewById(R.id.imbSearch);

            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);

            searchView = findViewById(R.id.searchView);
            imbSearch.setOnClickListener(this::onClick);

            // Both extras are null when absent; a null name leaves the toolbar with no title.
            batch_id = getIntent().getStringExtra("batch_id_announcement");
            batch_Name = getIntent().getStringExtra("batch_subject_name");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setTitle(batch_Name);
            }

            announcement_list = findViewById(R.id.announcement_list);
            txtNoData = findViewById(R.id.txtNoData);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            fbCreateNew = findViewById(R.id.fbCreateNew);

            imvBack = findViewById(R.id.imvBack);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(Env.currentActivity);
            announcement_list.setLayoutManager(mLayoutManager);
            announcement_list.setItemAnimator(new DefaultItemAnimator());

            imvBack.setOnClickListener(this);

            fbCreateNew.setVisibility(View.VISIBLE);
            fbCreateNew.setOnClickListener(this);

            // Closing the search brings back the search button and restores the full list.
            // Returning false lets SearchView also do its own close handling.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    imbSearch.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterArrayList.clear();
                    filterArrayList.addAll(chatList);
                    announcementListAdapter.notifyDataSetChanged();
                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Util.hideKeyboard(TeacherAnnouncementListActivity.this, searchView);
                    // Filtering already happens on each text change, so submit only hides the
                    // keyboard; false keeps SearchView's default submit handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // A match is a case-insensitive substring of the announcement text or of the
                    // teacher's name. For example, query "Exam" becomes "exam" and matches
                    // "Mid-term EXAM". Only the item text is trimmed, not the query.
                    filterArrayList.clear();
                    for (AnnouncementListResponseData.Announcement i : chatList) {

                        if (i.getAnnouncement().toLowerCase().trim().contains(query.toLowerCase())) {
                            filterArrayList.add(i);
                        }else if(i.getTeacherId().getName().toLowerCase().trim().contains(query.toLowerCase())){
                            filterArrayList.add(i);
                        }
                    }
                    announcementListAdapter.notifyDataSetChanged();

                    return false;

                }
            });

            // Pull-to-refresh always fetches the whole list; the spinner is stopped in either
            // callback of getAnnouncements.
            swipeRefresh.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            if (Util.hasInternet(Env.currentActivity)) {

                                if (Util.hasInternet(Env.currentActivity))
                                    getAnnouncements(jwtPass, batch_id);
                                else
                                    Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();


                            } else {
                                Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );

            // The cache key is the selected batch id plus "_announcement_teacher". The empty
            // default means no cache, so the list must come from the server.
            String announcement_data_teacher = Config.preferences.getString(Config.getSelectedBatchId() + "_announcement_teacher", "");
            if (TextUtils.isEmpty(announcement_data_teacher)) {
                if (Util.hasInternet(Env.currentActivity)) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        getAnnouncements(jwtPass, batch_id);
                    } else {
                        Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

            } else {
                // With a cache, the cached list is shown at once. When online, checkRefresh
                // decides in the background whether to replace it.
                try {
                    if (Util.hasInternet(Env.currentActivity))
                        checkRefresh();
                    // The TypeToken subclass keeps the generic type List<Announcement>, which Gson
                    // needs to build Announcement objects rather than maps.
                    setAdapter(new Gson().fromJson(announcement_data_teacher, new TypeToken<List<AnnouncementListResponseData.Announcement>>() {
                    }.getType()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a list that was already fetched, here the cached one. It changes the same views and
     * lists as the success branch of getAnnouncements but writes no cache.
     */
    private void setAdapter(List<AnnouncementListResponseData.Announcement> announcementList) {
        try {
            // An empty list shows the no-data text and hides search, since there is nothing to
            // filter.
            if (announcementList.size() > 0) {
                txtNoData.setVisibility(View.GONE);
                announcement_list.setVisibility(View.VISIBLE);
                imbSearch.setVisibility(View.VISIBLE);
                chatList.clear();
                filterArrayList.clear();
                chatList.addAll(announcementList);
                filterArrayList.addAll(chatList);

                announcementListAdapter = new AnnouncementListAdapter(Env.currentActivity, filterArrayList, onClickListener, true);
                announcement_list.setAdapter(announcementListAdapter);
            } else {
                announcement_list.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
                imbSearch.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the batch's announcements, shows them, and writes them with the server timestamp to
     * the cache. It is the single reload path used after create, delete, pull-to-refresh and a
     * positive refresh check.
     */
    private void getAnnouncements(String jwtPass, String batchId) {

        try {
            // Placeholder rows from item_skeleton fill the list until a callback calls hide().
            skeletonScreen = Skeleton.bind(announcement_list)
                    .adapter(announcementListAdapter)
                    .load(R.layout.item_skeleton)
                    .show();

            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            apiInterface.announcementList(jwtPass, batchId).enqueue(new Callback<AnnouncementListResponseData>() {
                @Override
                public void onResponse(Call<AnnouncementListResponseData> call, Response<AnnouncementListResponseData> response) {
                    // Loaders are cleared first so they stop even when the body is unusable.
                    skeletonScreen.hide();
                    if (swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);
                    AnnouncementListResponseData response1 = response.body();
                    // A null body or any status other than "success" leaves the current list and
                    // cache untouched.
                    if (response1 != null && response1.getStatus().equals("success")) {
                        List<AnnouncementListResponseData.Announcement> announcements = response1.getAnnouncements();

                        if (announcements.size() > 0) {
                            txtNoData.setVisibility(View.GONE);
                            announcement_list.setVisibility(View.VISIBLE);
                            imbSearch.setVisibility(View.VISIBLE);
                            chatList.clear();
                            filterArrayList.clear();
                            chatList.addAll(announcements);
                            filterArrayList.addAll(chatList);

                            Gson gson1 = new Gson();
                            String jsonAnnouncement = gson1.toJson(chatList);
                            // Stored under the same key that init reads, so the next launch shows
                            // this list without a request.
                            Config.editor.putString(Config.getSelectedBatchId() + "_announcement_teacher", jsonAnnouncement);
                            Config.editor.commit();

                            // This timestamp is what checkRefresh later sends to ask whether the
                            // server has newer data.
                            Config.editor.putLong(Config.getSelectedBatchId() + "_announcement_teacher_ts", response1.getTs());
                            Config.editor.commit();

                            announcementListAdapter = new AnnouncementListAdapter(Env.currentActivity, filterArrayList, onClickListener, true);
                            announcement_list.setAdapter(announcementListAdapter);
                        } else {
                            // An empty result clears the cached list, so the next launch fetches
                            // from the server instead of showing old items; the stored timestamp
                            // is left as it is.
                            Config.editor.putString(Config.getSelectedBatchId() + "_announcement_teacher", "");
                            Config.editor.commit();
                            announcement_list.setVisibility(View.GONE);
                            txtNoData.setVisibility(View.VISIBLE);
                            imbSearch.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<AnnouncementListResponseData> call, Throwable t) {
                    // On a network failure, whatever list was shown before stays visible.
                    skeletonScreen.hide();
                    if (swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);
                }
            });

        } catch (Exception e) {
            // If building the request throws, the placeholder is removed so the list is not
            // covered.
            skeletonScreen.hide();
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // One handler serves every clickable view that uses this activity as its listener, told
        // apart by view id.
        switch (view.getId()) {
            case R.id.fbCreateNew:
                // Only users allowed to create announcements, or admins, get the create dialog;
                // everyone else gets a no-permission dialog.
                if (Config.getIsAnnouncementCreate() || Config.getIsAdmin()) {
                    showPopup();
                } else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }
                break;

            case R.id.imvBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.imbSearch:
                // Swaps the search button for the SearchView; setIconified(false) expands it so
                // the user can type at once.
                imbSearch.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.focusSearch(View.FOCUS_RIGHT);
                searchView.isEnabled();
                searchView.setIconified(false);
                break;

            case R.id.llMore:
                // The clicked view carries two tags: the Announcement under key R.id.txtDate and
                // its view holder under key R.id.txtAmount. The holder gives the anchor for the
                // popup.
                final AnnouncementListResponseData.Announcement announcement = (AnnouncementListResponseData.Announcement) view.getTag(R.id.txtDate);
                AnnouncementListAdapter.MyViewHolder holder = (AnnouncementListAdapter.MyViewHolder) view.getTag(R.id.txtAmount);
                showDeletePopUp(holder.llMore, announcement.getId());
                break;
        }
    }

    /**
     * Shows a small delete popup below the item's more button; the delete request runs only from
     * its button.
     */
    private void showDeletePopUp(View anchorView, String pkId) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) Env.currentActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View customView = layoutInflater.inflate(R.layout.custom_delete_layout, null);

            final PopupWindow mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mPopupWindow.setElevation(5.0f);

            MaterialButton mbDelete = customView.findViewById(R.id.mbDelete);
            mbDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Permission is checked again when Delete is pressed, not only when the popup
                    // opens.
                    if (Config.getIsAnnouncementCreate() || Config.getIsAdmin()) {

                        if (Util.hasInternet(Env.currentActivity)) {
                            Util.showProDialog(Env.currentActivity);
                            // The popup is handed on so it is dismissed only when the delete
                            // succeeds.
                            deleteAnnouncement(pkId, mPopupWindow);
                        } else {
                            Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Util.showOKDialog(getResources().getString(R.string.no_permission));
                    }
                }
            });

            mPopupWindow.setOutsideTouchable(true);
            // Drops the popup below the anchor, moved 50 pixels to the left.
            mPopupWindow.showAsDropDown(anchorView, -50, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens a full-screen dialog for writing a new announcement and wires its close and create
     * buttons.
     */
    private void showPopup() {
        try {
            AlertDialog.Builder helpBuilder = new AlertDialog.Builder(Env.currentActivity);
            helpBuilder.setTitle("");
            LayoutInflater inflater = getLayoutInflater();
            View helpView = inflater.inflate(R.layout.popoup_announcement_msg, null);
            helpBuilder.setView(helpView);
            final AlertDialog helpDialog = helpBuilder.create();

            // Window attributes are copied and widened to MATCH_PARENT so the dialog fills the
            // screen, not the default dialog width.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(helpDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setAttributes(layoutParams);

            helpDialog.show();

            // Views are looked up in helpView after show(). The local coordinatorLayout hides the
            // field, so snackbars from this dialog appear inside it.
            announcement_text = (EditText) helpView.findViewById(R.id.announcement_text);
            final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) helpView.findViewById(R.id.coordinatorLayout);
            popup_close = (MaterialButton) helpView.findViewById(R.id.popup_close);
            create_announcement = (MaterialButton) helpView.findViewById(R.id.create_announcement);

            announcement_text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Keeps msg equal to the whole field text after every edit; this is the value
                    // that gets sent.
                    msg = editable.toString();
                }
            });

            popup_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpDialog.dismiss();
                    Util.hideKeyboard(TeacherAnnouncementListActivity.this, announcement_text);
                }
            });

            create_announcement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.hideKeyboard(TeacherAnnouncementListActivity.this, announcement_text);
                    // A blank entry such as "   " fails this trimmed check and shows an error, but
                    // the text sent in msg is not trimmed.
                    if (announcement_text.getText().toString().trim().isEmpty()) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Announcement_filed_is_empty), Env.currentActivity);
                    } else {
                        if (Util.hasInternet(Env.currentActivity)) {
                            Util.showProDialog(Env.currentActivity);
                            newAnnouncementCreate(jwtPass, batch_id, msg);
                            // The dialog closes only once the request is sent. With no
                            // connection it stays open and keeps the typed text.
                            helpDialog.dismiss();
                        } else
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a new announcement for the batch and reloads the list on success.
     */
    private void newAnnouncementCreate(String jwtPass, String batchId, String msg) {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);

            apiInterface.newannouncementcreate(jwtPass, batchId, msg).enqueue(new Callback<NewAnnouncementCreateResponseData>() {
                @Override
                public void onResponse(Call<NewAnnouncementCreateResponseData> call, Response<NewAnnouncementCreateResponseData> response) {
                    Util.dismissProDialog();
                    // A null body or a status other than "success" counts as failure, the same as
                    // a network error.
                    if (response.body() != null && response.body().getStatus().equals("success")) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Announcement_Created), Env.currentActivity);
                        // The field is named through the outer class because the parameter jwtPass
                        // hides it; the reload uses the token read in init.
                        getAnnouncements(TeacherAnnouncementListActivity.this.jwtPass, batch_id);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Announcement_Create_Failed), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<NewAnnouncementCreateResponseData> call, Throwable t) {
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Announcement_Create_Failed), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void deleteAnnouncement(String pkId, PopupWindow mPopupWindow) {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            // The token is read from Config when the request is made, not from the jwtPass field.
            apiInterface.deleteAnnouncement(Config.getJwtToken(), pkId).enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    if (response.body() != null && response.body().getStatus().equals("success")) {
                        // The popup stays open on failure, so the user can press Delete again.
                        mPopupWindow.dismiss();
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Announcement_Deleted), Env.currentActivity);
                        // Reloading also rewrites the cache, so the deleted item does not come
                        // back on the next launch.
                        getAnnouncements(jwtPass, batch_id);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Announcement_delete_Failed), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Announcement_delete_Failed), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the server whether announcements changed since the cached timestamp and fetches them
     * only if so. It is called only when a cached list is already shown.
     */
    private void checkRefresh() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // When no timestamp was ever stored, 1 is sent in its place.
        apiInterface.checkRefresh(Config.getJwtToken(), "announcements", Config.preferences.getLong(Config.getSelectedBatchId() + "_announcement_teacher_ts", 1), Config.getSelectedBatchId())
                .enqueue(new Callback<GenericData>() {
                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {

                        Util.dismissProDialog();
                        GenericData genericData = response.body();
                        if (genericData != null && response.isSuccessful()) {
                            // A full fetch needs a successful HTTP response, code 200 in the body
                            // and the refresh flag set; otherwise the cached list stays.
                            if (genericData.getCode() == 200 && genericData.isRefresh())
                                getAnnouncements(Config.getJwtToken(), Config.getSelectedBatchId());
                        }

                    }

                    @Override
                    public void onFailure(Call<GenericData> call, Throwable t) {
                        // On failure only the cause is printed, and the cached list stays on
                        // screen.
                        System.out.println(t.getCause());
                        Util.dismissProDialog();
                    }
                });
    }


}
