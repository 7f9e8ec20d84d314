/*
 * Builds the teacher home screen from data cached in Config, refreshing it from the server where
 * needed. When the view is created, init binds the views, fills the feature grid on a worker
 * thread, shows the stored profile, and then syncWithServer loads courses and batches. Those come
 * from JSON already saved in Config when present, otherwise from HomeViewModel LiveData, and the
 * fetched JSON is written back to Config. The batch chosen in the bottom sheet is kept in Config
 * and gates the shortcut buttons, while a Timer task pages the course slider between onResume and
 * onStop. Each resume also fetches notification actions, whose count sets the grid badge and the
 * launcher badge.
 */
package com.melderio.example.teacher.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.adapter.CourseTeacherHomeSliderAdapter;
import com.melderio.example.teacher.adapter.TeacherHomeGridAdapter;
import com.melderio.example.teacher.adapter.batches.BatchesHomeAdapter;
import com.melderio.example.teacher.dao.ClassListData;
import com.melderio.example.teacher.dao.NotificationActionData;
import com.melderio.example.teacher.dao.StoreData;
import com.melderio.example.teacher.model.HomeViewModel;
import com.melderio.example.teacher.views.activity.TeacherDashboardActivity;
import com.melderio.example.teacher.views.activity.batch.StudyMaterialListActivity;
import com.melderio.example.teacher.views.activity.liveclass.LiveClassTeacherActivity;
import com.melderio.example.teacher.views.activity.quiz.DailyQuizTeacherActivity;
import com.melderio.example.teacher.views.activity.test.TestV2Activity;
import com.melderio.example.teacher.views.fragment.store.StoreTeacherFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The class declares no interface itself, so it can be passed as a View.OnClickListener only
 * through BaseFragment. onClick below handles clicks from this layout and from the item views of
 * every adapter built here.
 */
public class TeacherHomeFragment extends BaseFragment {
    /**
     * Built once in init with memory and disk caching, and used each time setProfileData loads the
     * profile picture.
     */
    private DisplayImageOptions options;
    private RecyclerView recycler_view, recycler_viewGrid;
    private TextView txtName, txtRecommended, txtBatchName, txtNoLiveClass;
    private HomeViewModel homeViewModel;
    private View.OnClickListener onClickListener;
    private CircleImageView civProfileImage;
    private RelativeLayout teacher_batch_bottom_sheet, rlBatchName;
    private BottomSheetBehavior mBottomSheetBehaviour;
    private ImageView ic_back;
    /**
     * Tick counter used only by SliderTimer on the Timer thread. It alternates between 0 and 1, so
     * only every second tick moves the slider.
     */
    private int controllerInt = 0;
    /**
     * Parallel to imageURL: entry i in both lists describes the same grid tile. setValues clears
     * and refills both under the same Attendance condition so their indexes stay aligned.
     */
    private List<String> title = new ArrayList<>();
    private ScrollView scrollView;
    private List<String> imageURL = new ArrayList<>();
    /**
     * Local copy of the id most recently written to Config by setBatchAdapter or the mbSelect
     * click.
     */
    private String selectedBatchId = "";
    private CoordinatorLayout coordinatorLayout;
    /**
     * Scroll state of the batch list, held in this field rather than in the Bundle. It therefore
     * survives only while this fragment instance lives, and setLayout applies it after a new batch
     * adapter is set.
     */
    private Parcelable state = null;
    private ViewPager viewPager;
    /**
     * Holds the same bean objects that setBatchAdapter gives to the adapter, because addAll copies
     * references. Changing a bean's selected flag through this list therefore also changes what
     * the adapter shows after notifyDataSetChanged.
     */
    private ArrayList<ClassListData.BatchesBean> todayArrayList = new ArrayList<>();
    private BatchesHomeAdapter batchesHomeAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Null whenever no slider is running. onResume uses that null to decide whether to restart the
     * slider after onStop cancelled it.
     */
    private Timer sliderTimer;
    /**
     * Courses now shown in the slider. SliderTimer reads its size on every advance to know when to
     * wrap back to the first page.
     */
    private List<StoreData.CoursesBean> courseList = new ArrayList<>();
    private TextView imbEdit;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_teacher, container, false);
        // When this runs on the main thread, runOnUiThread executes init at once. In that case
        // every view is bound before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Depends on init having created layoutManager. If init failed before that line, this call
        // throws.
        state = layoutManager.onSaveInstanceState();
    }

    /**
     * Binds views and listeners, then fills the grid, shows the profile and starts loading data.
     * Those last three calls use the bound views, so they must come after the lookups. Any
     * exception stops the remaining steps and is only printed.
     */
    private void init(View view) {
        try {
            // Stored so adapters created later (grid, slider, batches) route their item clicks
            // back to onClick.
            onClickListener = this;

            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            scrollView = view.findViewById(R.id.scrollView);
            imbEdit = view.findViewById(R.id.imbEdit);
            scrollView.setFillViewport(true);
            ic_back = view.findViewById(R.id.ic_back);
            txtBatchName = view.findViewById(R.id.txtBatchName);
            imbEdit.setOnClickListener(this);
            teacher_batch_bottom_sheet = view.findViewById(R.id.teacher_batch_bottom_sheet);
            // BottomSheetBehavior.from requires the sheet to be a direct child of a
            // CoordinatorLayout, otherwise it throws.
            mBottomSheetBehaviour = BottomSheetBehavior.from(teacher_batch_bottom_sheet);
            // Needed so the back button and a batch selection can move the sheet to STATE_HIDDEN.
            mBottomSheetBehaviour.setHideable(true);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtRecommended = view.findViewById(R.id.txtRecommended);
            civProfileImage = view.findViewById(R.id.civProfileImage);
            rlBatchName = view.findViewById(R.id.rlBatchName);
            recycler_view = view.findViewById(R.id.recycler_view);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            // Kept as a field so onSaveInstanceState and setLayout can save and restore this
            // list's scroll position.
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
            txtName = view.findViewById(R.id.txtName);
            ImageButton imvLive = view.findViewById(R.id.imvLive);
            ImageButton imvQuiz = view.findViewById(R.id.imvQuiz);
            ImageButton imvTest = view.findViewById(R.id.imvTest);
            ImageButton imvMaterial = view.findViewById(R.id.imvMaterial);
            recycler_viewGrid = view.findViewById(R.id.recycler_viewGrid);
            viewPager = view.findViewById(R.id.viewPager);
            imvLive.setOnClickListener(this);
            imvTest.setOnClickListener(this);
            imvMaterial.setOnClickListener(this);
            imvQuiz.setOnClickListener(this);
            rlBatchName.setOnClickListener(this);
            ic_back.setOnClickListener(this);
            civProfileImage.setOnClickListener(this);
            // The grid sits inside the ScrollView. Turning off its own nested scrolling lets the
            // outer ScrollView handle all scrolling, with three tiles per row.
            recycler_viewGrid.setHasFixedSize(false);
            recycler_viewGrid.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(recycler_viewGrid, false);
            recycler_viewGrid.setLayoutManager(new GridLayoutManager(Env.currentActivity, 3));
            // Grid tiles first, then greeting and picture, then the network and cache loads.
            setValues();
            setProfileData();
            syncWithServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the saved scroll position to the batch list. It is called right after
     * setBatchAdapter sets a new adapter, and does nothing while no state has been saved.
     */
    private void setLayout() {
        try {
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selected batch can change in Config while this screen is in the background, so the
        // label is re-read here.
        txtBatchName.setText(Config.getSelectedBatchName());
        // Restarts the slider that onStop cancelled, but only when courses are already loaded.
        // With an empty list the slider stays off until setCourseDataOnUI starts it.
        if (sliderTimer == null && courseList.size() > 0) {
            setupViewPager(courseList);
        }
        // Without a connection, only a toast is shown and the badge counts keep their last values.
        boolean hasInternet = Util.hasInternet(Env.currentActivity);
        if (hasInternet) {
            getNotification();
        } else {
            Util.showToast(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Asks the server for pending notification actions, authenticated with the JWT held in Config.
     * The number of actions becomes the badge count.
     */
    private void getNotification() {
        Call<NotificationActionData> call1 = APIClient.getClient().create(APIInterface.class).getNotificationAction(Config.getJwtToken());
        call1.enqueue(new Callback<NotificationActionData>() {
            @Override
            public void onResponse(Call<NotificationActionData> call, Response<NotificationActionData> response) {
                // The progress dialog is closed on every response, successful or not.
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    NotificationActionData body = response.body();
                    if (body != null && response.isSuccessful()) {
                        // The count is the length of the actions list. For example, 5 actions
                        // store 5 in Config, rebuild the grid with 5 and put 5 on the launcher
                        // icon, while an empty list stores and shows 0.
                        int size = body.getActions().size();
                        if (size > 0) {
                            Config.setNotificationCount(size);
                            setGridViewAdapter(size);
                        } else {
                            Config.setNotificationCount(0);
                            setGridViewAdapter(0);
                        }
                    } else {
                        ShortcutBadger.removeCount(Env.currentActivity);
                    }
                } else {
                    // An unsuccessful status or an empty body leaves the counts unchanged and
                    // shows a server error snackbar.
                    Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error_try), Env.currentActivity);
                }

            }

            @Override
            public void onFailure(Call<NotificationActionData> call, Throwable t) {
                // A network or parsing failure reaches here instead of onResponse.
                Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                Util.dismissProDialog();
            }
        });
    }

    /**
     * Replaces the grid adapter with a new one built over the shared title and imageURL lists. The
     * size is passed to the adapter and also sets the launcher icon badge.
     */
    private void setGridViewAdapter(int size) {
        try {
            // The lists are passed, not copied here, so the adapter shows whatever setValues last
            // put in them.
            TeacherHomeGridAdapter adapter = new TeacherHomeGridAdapter(Env.currentActivity, onClickListener, title, imageURL, getActivity(), size, coordinatorLayout);
            recycler_viewGrid.setAdapter(adapter);
            // A positive count shows that number on the launcher icon. Zero or less removes the
            // badge and then applies 0.
            if (size > 0) {
                ShortcutBadger.applyCount(Env.currentActivity, size);
            } else {
                ShortcutBadger.removeCount(Env.currentActivity);
                ShortcutBadger.applyCount(Env.currentActivity, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Loads courses, profile changes and batches. For courses and batches it reads the cached JSON
     * in Config when present and calls the API only when that cache is empty. The whole method,
     * cache path included, runs only when a connection is available.
     */
    private void syncWithServer() {
        try {
            boolean hasInternet = Util.hasInternet(Env.currentActivity);
            if (hasInternet) {
                // Scoped to this fragment, so repeated calls get the same HomeViewModel instance
                // while the fragment lives.
                homeViewModel = ViewModelProviders.of(TeacherHomeFragment.this).get(HomeViewModel.class);
                homeViewModel.init();
                // Once Config holds course JSON, this method reads only that cache and no longer
                // asks the server for courses.
                if (TextUtils.isEmpty(Config.getStoreTeacher())) {
                    homeViewModel.getHomeDataFromAPI().observe(TeacherHomeFragment.this, storeData -> {
                        if (storeData != null && storeData.getCourses() != null) {
                            Gson gson = new Gson();
                            // Saves the course list as JSON, so later calls take the cache branch
                            // below.
                            Config.setStoreTeacher(gson.toJson(storeData.getCourses()));
                            courseList.clear();
                            // The field now refers to the fetched list itself, and SliderTimer
                            // uses that same list for its wrap check.
                            courseList = storeData.getCourses();
                            setCourseDataOnUI(courseList);
                        } else {
                            setCourseDataOnUI(null);
                        }
                    });

                } else {
                    try {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic element type. Without
                        // it, Gson would build a list of plain maps rather than CoursesBean
                        // objects.
                        Type type = new TypeToken<List<StoreData.CoursesBean>>() {
                        }.getType();
                        // A JSON string that does not parse throws into the catch below, and the
                        // slider is then left as it was.
                        List<StoreData.CoursesBean> teacherStoreList = gson.fromJson(Config.getStoreTeacher(), type);
                        if (teacherStoreList != null && teacherStoreList.size() > 0) {
                            courseList.clear();
                            courseList.addAll(teacherStoreList);
                            setCourseDataOnUI(courseList);
                        } else {
                            setCourseDataOnUI(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Refreshes the greeting and picture from Config whenever the view model reports a
                // profile update.
                homeViewModel.getTeacherProfile().observe(TeacherHomeFragment.this, isProfileUpdated -> {
                    if (isProfileUpdated) {
                        setProfileData();
                    }
                });

                // Same cache-or-fetch rule as the courses above. An empty or missing batch list
                // clears every stored batch selection field and shows the empty state with a
                // Create Batch label.
                if (TextUtils.isEmpty(Config.getAllBatchTeacher())) {
                    homeViewModel.batchForTeacher().observe(TeacherHomeFragment.this, classListData -> {
                        if (classListData != null && classListData.getBatches().size() > 0) {
                            setBatchAdapter(classListData.getBatches());
                            Gson gson = new Gson();
                            // The JSON is saved after the adapter is set. If setBatchAdapter
                            // throws, it catches the error itself, so the cache is still written.
                            Config.setAllBatchTeacher(gson.toJson(classListData.getBatches()));
                        } else {
                            recycler_view.setVisibility(View.GONE);
                            txtNoLiveClass.setVisibility(View.VISIBLE);
                            Config.setSelectedBatchId("");
                            Config.setSelectedBatchName("");
                            Config.setSelectedBatchImage("");
                            Config.setSelectedBatchType("");
                            txtBatchName.setText("Create Batch");
                        }
                    });

                } else {
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<ClassListData.BatchesBean>>() {
                        }.getType();
                        // Decodes the cached batches into BatchesBean objects. Each call builds
                        // new objects, so selected flags set during an earlier session are not
                        // carried over here.
                        List<ClassListData.BatchesBean> teacherStoreList = gson.fromJson(Config.getAllBatchTeacher(), type);
                        if (teacherStoreList != null && teacherStoreList.size() > 0) {
                            setBatchAdapter(teacherStoreList);
                        } else {
                            recycler_view.setVisibility(View.GONE);
                            txtNoLiveClass.setVisibility(View.VISIBLE);
                            Config.setSelectedBatchId("");
                            Config.setSelectedBatchName("");
                            Config.setSelectedBatchImage("");
                            Config.setSelectedBatchType("");
                            txtBatchName.setText("Create Batch");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads batches straight from the view model, skipping the Config cache, and does not write
     * the result back to the cache. It is used after a screen returns result code 110.
     */
    private void syncBatchWithServer() {
        try {
            boolean hasInternet = Util.hasInternet(Env.currentActivity);
            if (hasInternet) {
                homeViewModel = ViewModelProviders.of(TeacherHomeFragment.this).get(HomeViewModel.class);
                // Each call observes again with this fragment as the lifecycle owner.
                homeViewModel.batchForTeacher().observe(TeacherHomeFragment.this, classListData -> {
                    if (classListData != null && classListData.getBatches().size() > 0) {
                        setBatchAdapter(classListData.getBatches());
                    } else {
                        recycler_view.setVisibility(View.GONE);
                        txtNoLiveClass.setVisibility(View.VISIBLE);
                        Config.setSelectedBatchId("");
                        Config.setSelectedBatchName("");
                        Config.setSelectedBatchImage("");
                        txtBatchName.setText("Create Batch");
                    }
                });

            } else {
                // The progress dialog is closed here and in the catch below because no response
                // will arrive to close it.
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sliderTimer != null) {
            sliderTimer.cancel();
            sliderTimer = null;
        }
    }

    private void setupViewPager(List<StoreData.CoursesBean> courseList) {
        try {
            // A new adapter is built on every call over the list passed in, so the pages match the
            // newest course list.
            CourseTeacherHomeSliderAdapter sliderAdapter = new CourseTeacherHomeSliderAdapter(Env.currentActivity, courseList, onClickListener, getActivity());
            viewPager.setAdapter(sliderAdapter);
            // ViewPager takes this margin in pixels, not dp.
            viewPager.setPageMargin(30);
            // Each call stops the Timer an earlier call started, then starts a new one in the field
            // that onStop cancels.
            if (sliderTimer != null)
                sliderTimer.cancel();
            sliderTimer = new Timer();
            // The task runs every 3000 ms after a 2000 ms delay, but advances only on every second
            // tick. The first page change therefore happens at 5 s and each later one 6 s after
            // the previous.
            sliderTimer.scheduleAtFixedRate(new SliderTimer(), 2000, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the tile titles and icon paths on a worker thread, then builds the grid back on the
     * main thread.
     */
    private void setValues() {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both lists are cleared first, so calling this again rebuilds the tiles
                    // instead of adding duplicates.
                    title.clear();
                    imageURL.clear();
                    title.add("Announcement");
                    title.add("Assignment");
                    // The Attendance tile appears when any one of the three flags is true. That
                    // gives 13 tiles with it and 12 without, and the same test below keeps
                    // imageURL the same length.
                    if (Config.getIsAttendanceTake() || Config.getIsAdmin() || Config.getIsAttendanceReTake()) {
                        title.add("Attendance");
                    }
                    title.add("Doubt Sessions");
                    title.add("Fees");
                    title.add("Chats");
                    title.add("Gallery");
                    title.add("Notifications");
                    title.add("Biometrics");
                    title.add("Your students");
                    title.add("Your faculty");
                    title.add("Refer & Earn");
                    title.add("Your enquiries");

                    imageURL.add("uploads/icons/announcement.png");
                    imageURL.add("uploads/icons/assignment.png");
                    if (Config.getIsAttendanceTake() || Config.getIsAdmin() || Config.getIsAttendanceReTake()) {
                        imageURL.add("uploads/icons/attendance.png");
                    }
                    imageURL.add("uploads/icons/doubts.png");
                    imageURL.add("uploads/icons/wallet.png");
                    imageURL.add("/uploads/icons/chat.png");
                    imageURL.add("/uploads/icons/gallery.png");
                    imageURL.add("uploads/icons/notifications.png");
                    imageURL.add("uploads/icons/fp.png");
                    imageURL.add("uploads/icons/students.png");
                    imageURL.add("uploads/icons/faculty.png");
                    imageURL.add("uploads/icons/money.png");
                    imageURL.add("uploads/icons/enquiry.png");
                    // The grid is first built with a count of 0, on the main thread that owns the
                    // views. getNotification later rebuilds it with the real count once the server
                    // answers.
                    recycler_viewGrid.post(() -> setGridViewAdapter(0));
                }
            });
            // init continues at once. The grid appears only when the posted setGridViewAdapter
            // call runs.
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids such as mbSelect, rlMain and mbBuyNow belong to adapter item views, which receive
        // this fragment as their listener.
        switch (v.getId()) {
            case R.id.imbEdit:
            case R.id.mbEdit:
            case R.id.rlBatchName:
                // The toggle is queued on the clicked view's message queue instead of running
                // inside the click callback.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only an expanded sheet collapses. Any other state, including hidden,
                        // expands it.
                        if (mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        } else {
                            mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }
                });
                break;
            case R.id.ic_back:
                // Hiding is possible only because init made the sheet hideable.
                mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.imvLive:
                // Each of these four shortcut buttons opens its screen only when Config holds a
                // selected batch id. Otherwise they show the same snackbar.
                if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                    openLiveClass();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                }
                break;
            case R.id.imvTest:
                if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                    openTest();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                }
                break;
            case R.id.imvMaterial:
                if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                    openStudyMaterial();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                }
                break;
            case R.id.imvQuiz:
                if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                    openDailyQuiz();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                }
                break;
            case R.id.civProfileImage:
                // Opening the profile depends on the dashboard activity, so nothing happens when
                // another activity is current.
                if (Env.currentActivity instanceof TeacherDashboardActivity) {
                    TeacherDashboardActivity dashboardActivity = (TeacherDashboardActivity) Env.currentActivity;
                    dashboardActivity.openProfile();
                }
                break;
            case R.id.mbSelect:
                // The batch bean is stored on the button as a keyed tag under
                // R.id.txt_subject_parent, not as the plain tag.
                ClassListData.BatchesBean tag6 = (ClassListData.BatchesBean) v.getTag(R.id.txt_subject_parent);
                // A selection counts only while the sheet is fully expanded. Taps in any other
                // sheet state change nothing.
                if (mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    // Exactly the beans whose id matches the tapped one, ignoring case, end up
                    // selected, and all others are cleared.
                    for (ClassListData.BatchesBean bean : todayArrayList) {
                        if (tag6.get_id().equalsIgnoreCase(bean.get_id())) {
                            bean.setSelected(true);
                        } else {
                            bean.setSelected(false);
                        }
                    }
                    batchesHomeAdapter.notifyDataSetChanged();
                    mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                    txtBatchName.setText(tag6.getName());
                    selectedBatchId = tag6.get_id();
                    Config.setSelectedBatchId(selectedBatchId);
                    Config.setSelectedBatchName(tag6.getName());
                    // A batch with no payments object is stored as type free. For example, tapping
                    // such a batch saves its id and name, and the type free, to Config.
                    if (tag6.getPayments() != null) {
                        Config.setSelectedBatchType(tag6.getPayments().getType());
                    } else {
                        Config.setSelectedBatchType("free");
                    }
                }
                break;
            case R.id.rlMain:
                // The plain tag is read for rlMain and for mbBuyNow. Both open the store screen in
                // the dashboard, and only when the dashboard activity is current.
                StoreData.CoursesBean tag = (StoreData.CoursesBean) v.getTag();
                if (Env.currentActivity instanceof TeacherDashboardActivity) {
                    TeacherDashboardActivity dashboardActivity = (TeacherDashboardActivity) Env.currentActivity;
                    dashboardActivity.OpenFragment(new StoreTeacherFragment());
                }
                break;
            case R.id.mbBuyNow:
                StoreData.CoursesBean coursesBean = (StoreData.CoursesBean) v.getTag();
                if (Env.currentActivity instanceof TeacherDashboardActivity) {
                    TeacherDashboardActivity dashboardActivity = (TeacherDashboardActivity) Env.currentActivity;
                    dashboardActivity.OpenFragment(new StoreTeacherFragment());
                }
                break;
        }
    }

    /**
     * Opens the study material screen for the batch selected in Config.
     */
    private void openStudyMaterial() {
        try {
            Intent intent = new Intent(Env.currentActivity, StudyMaterialListActivity.class);
            // The batch name comes from the label on screen, trimmed, not from Config.
            intent.putExtra("batchid_view", Config.getSelectedBatchId());
            intent.putExtra("batch_name", txtBatchName.getText().toString().trim());
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openTest() {
        try {
            Intent intent = new Intent(Env.currentActivity, TestV2Activity.class);
            intent.putExtra("batch_id", Config.getSelectedBatchId());
            intent.putExtra("batchName", txtBatchName.getText().toString().trim());
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the live class screen with no extras. The onClick path calls it only after checking
     * that a batch is selected.
     */
    public void openLiveClass() {
        try {
            Intent intent = new Intent(Env.currentActivity, LiveClassTeacherActivity.class);
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the daily quiz screen with no extras. From onClick it is reached only after the same
     * batch check.
     */
    public void openDailyQuiz() {
        try {
            Intent intent = new Intent(Env.currentActivity, DailyQuizTeacherActivity.class);
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the batches and decides which one is selected. With no stored id the first batch is
     * chosen, a stored id that is in the list is kept, and a stored id that is missing falls back
     * to the first batch. For example, with stored id b9 and the list [b1, b2], b1 becomes
     * selected and its id, name and type are saved to Config.
     */
    private void setBatchAdapter(List<ClassListData.BatchesBean> todayList) {
        try {
            // A null or empty list skips the adapter entirely and goes to the reset branch below.
            if (todayList != null && todayList.size() > 0) {
                todayArrayList.clear();
                todayArrayList.addAll(todayList);
                // With nothing stored yet, only the first bean is marked selected. The flags of
                // the other beans are left as they are.
                if (TextUtils.isEmpty(Config.getSelectedBatchId())) {
                    txtBatchName.setText(todayList.get(0).getName());
                    selectedBatchId = todayList.get(0).get_id();
                    Config.setSelectedBatchId(selectedBatchId);
                    Config.setSelectedBatchName(todayList.get(0).getName());
                    if (todayList.get(0).getPayments() != null) {
                        Config.setSelectedBatchType(todayList.get(0).getPayments().getType());
                    } else {
                        Config.setSelectedBatchType("free");
                    }
                    todayList.get(0).setSelected(true);
                } else {
                    boolean isSelect = false;
                    // For example, with stored id b2 and the list [b1, b2], b2 is marked selected,
                    // b1 is cleared and the label shows b2's name.
                    for (ClassListData.BatchesBean bean : todayArrayList) {
                        if (Config.getSelectedBatchId().equalsIgnoreCase(bean.get_id())) {
                            bean.setSelected(true);
                            isSelect = true;
                            txtBatchName.setText(bean.getName());
                        } else {
                            bean.setSelected(false);
                        }
                    }
                    // The stored batch is no longer in the list: fall back to the first one
                    if (!isSelect) {
                        txtBatchName.setText(todayList.get(0).getName());
                        selectedBatchId = todayList.get(0).get_id();
                        Config.setSelectedBatchId(selectedBatchId);
                        Config.setSelectedBatchName(todayList.get(0).getName());
                        if (todayList.get(0).getPayments() != null) {
                            Config.setSelectedBatchType(todayList.get(0).getPayments().getType());
                        } else {
                            Config.setSelectedBatchType("free");
                        }
                        todayList.get(0).setSelected(true);
                    }
                }
                // The empty-state text is hidden again, in case an earlier empty result had shown
                // it.
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                // The adapter gets todayList, which holds the same bean objects as todayArrayList.
                // That way, flags changed on either list show up in the list on screen.
                batchesHomeAdapter = new BatchesHomeAdapter(Env.currentActivity, onClickListener, todayList);
                recycler_view.setAdapter(batchesHomeAdapter);
                // Restoring after setAdapter gives the saved position a list to apply to.
                setLayout();
            } else {
                // Clears the selection like the empty branches in syncWithServer, but shows a
                // different label.
                Config.setSelectedBatchId("");
                Config.setSelectedBatchName("");
                Config.setSelectedBatchImage("");
                Config.setSelectedBatchType("");
                txtBatchName.setText("Please Add into Batch");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the label and slider and starts paging when there are courses. A null or empty list
     * only hides them.
     */
    private void setCourseDataOnUI(List<StoreData.CoursesBean> courseList) {
        try {
            if (courseList != null && courseList.size() > 0) {
                txtRecommended.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                setupViewPager(courseList);
            } else {
                // The Timer is not cancelled here, so a slider started earlier keeps its task
                // until onStop.
                txtRecommended.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Greets the user by the name stored in Config and loads the stored picture.
     */
    private void setProfileData() {
        try {
            txtName.setText("Hello, " + Config.getUserName());
            // The picture's URL is the API base URL followed by the image path stored in Config.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + Config.getUserImage(), civProfileImage, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored, so any screen that returns 110 causes a reload.
        if (resultCode == 110) {
            syncBatchWithServer();
        }
    }

    // Advances the course slider on every second tick
    private class SliderTimer extends TimerTask {
        /**
         * Runs on the Timer's own thread, so all ViewPager changes are sent to the main thread.
         */
        @Override
        public void run() {
            try {
                // For example, ticks go 0→1 with no move, then 1→0 with a move, and so on.
                if (controllerInt == 1) {
                    controllerInt = 0;
                    if (getActivity() != null) {
                        // If the fragment is detached, getActivity() is null, so this tick is
                        // skipped and the counter still resets.
                        getActivity().runOnUiThread(() -> {
                            // With 4 courses, pages 0 to 2 each step forward by one and page 3
                            // wraps back to 0. An empty list sends the slider to page 0.
                            if (viewPager.getCurrentItem() < courseList.size() - 1) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            } else {
                                viewPager.setCurrentItem(0);
                            }
                        });
                    }
                } else {
                    controllerInt++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
