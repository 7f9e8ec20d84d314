/*
 * Builds the student home screen: a three-column shortcut grid, a batch picker in a bottom sheet,
 * a course slider, a banner slider and a profile header. init wires the views, then shows batches
 * from the JSON cached in Config. It fetches them again when that cache is empty or when
 * checkRefresh reports a change. When online, it loads courses, profile updates and banners
 * through HomeViewModel LiveData. The chosen batch is written to Config, and the live class, test,
 * material and quiz launchers read it back from there. Two java.util.Timers advance the pagers
 * from background threads and post page changes to the UI thread; onStop cancels them and onResume
 * restarts them from the lists already loaded.
 */
package com.melderio.example.student.view.fragment;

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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.student_home.BannersData;
import com.melderio.example.student.adapter.home.CourseHomeSliderAdapter;
import com.melderio.example.student.adapter.home.HomeGridAdapter;
import com.melderio.example.student.adapter.home.StudentBatchesHomeAdapter;
import com.melderio.example.student.adapter.home.StudentHomeSliderAda;
import com.melderio.example.student.dao.ClassStudentsData;
import com.melderio.example.student.dao.StoreStudentData;
import com.melderio.example.student.model.BatchViewModel;
import com.melderio.example.student.model.HomeViewModel;
import com.melderio.example.student.view.activity.StudentDashboardActivity;
import com.melderio.example.student.view.activity.batch.StudyMaterialStudentActivity;
import com.melderio.example.student.view.activity.liveclass.LiveClassActivity;
import com.melderio.example.student.view.activity.quiz.DailyQuizStudentActivity;
import com.melderio.example.student.view.activity.store.CoursePlaylistActivity;
import com.melderio.example.student.view.activity.store.StoreDetailsStudentActivity;
import com.melderio.example.student.view.activity.test.TestV2StudentActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mlsdev.animatedrv.AnimatedRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment itself is the click listener for the header buttons and is also handed to the grid,
 * batch and course adapters, so onClick handles taps from all of them by view id.
 */
public class HomeFragment extends BaseFragment {
    private CoordinatorLayout coordinatorLayout;
    /**
     * viewPager shows courses; only one of the two banner pagers is visible, picked by the
     * isBannerDown string resource.
     */
    private ViewPager viewPager, viewPagerBanner, viewPagerBanner1;
    /**
     * Tick counters for SliderTimer and BannerSliderTimer. They are written from Timer threads and
     * kept as fields, so a replacement timer starts from whatever value the previous one left.
     */
    private int controllerInt = 0, bannerInt = 0;
    /**
     * title and imageID are parallel lists: entry i of each describes grid cell i, so both must be
     * filled in the same order and to the same length.
     */
    private List<String> title = new ArrayList<>();
    private List<String> imageID = new ArrayList<>();
    private StudentBatchesHomeAdapter batchesHomeAdapter;
    private RecyclerView batch_recycler_view;
    private BottomSheetBehavior mBottomSheetBehaviour;
    private HomeViewModel homeViewModel;
    private TextView txtBatchName, txtRecommended, txtNoLiveClass, txtTicker, txtName;
    /**
     * Mirror of the batch id last written to Config; the launch methods read Config, not this
     * field.
     */
    private String selectedBatchId = "";
    private AnimatedRecyclerView recycler_view;
    private CircleImageView civProfileImage;
    private RelativeLayout rlBatchName, student_batchs_bottom_sheet;
    /**
     * Scroll state of the batch list, taken in onSaveInstanceState and reapplied by setLayout
     * after a new adapter is set.
     */
    private Parcelable state = null;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the same bean objects as the list given to the batch adapter, so setSelected on an
     * entry here changes what the adapter draws.
     */
    private ArrayList<ClassStudentsData.BatchesBean> todayArrayList = new ArrayList<>();
    private ScrollView scrollView;
    private ImageView ic_back;
    /**
     * Both are null while stopped; onResume uses null as the signal to start them again.
     */
    private Timer sliderTimer, bannerSlider;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;
    /**
     * Courses last shown in the slider; onResume rebuilds the slider from it, and SliderTimer
     * wraps on its size.
     */
    private List<StoreStudentData.CoursesBean> courseList = new ArrayList<>();
    /**
     * Banner paths for the visible pager, at most five; BannerSliderTimer wraps on its size.
     */
    private List<String> bannersList = new ArrayList<>();
    private View viewTop;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Activity.runOnUiThread runs init at once when already on the main thread and otherwise
        // posts it, so the views may be wired only after this method returns.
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
            // Kept in a field because adapters and lambdas created later receive it as their click
            // listener.
            onClickListener = this;

            // Used by the profile image load in setProfileData; images are cached in memory and on
            // disk, and EXIF orientation is honoured.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtRecommended = view.findViewById(R.id.txtRecommended);
            viewTop = view.findViewById(R.id.viewTop);

            // Scroll View
            scrollView = view.findViewById(R.id.scrollView);
            // Stretches the content to fill the viewport when it is shorter than the screen.
            scrollView.setFillViewport(true);

            txtBatchName = view.findViewById(R.id.txtBatchName);
            txtTicker = view.findViewById(R.id.txtTicker);
            rlBatchName = view.findViewById(R.id.rlBatchName);
            recycler_view = view.findViewById(R.id.recycler_view);
            civProfileImage = view.findViewById(R.id.civProfileImage);
            student_batchs_bottom_sheet = view.findViewById(R.id.student_batchs_bottom_sheet);
            // BottomSheetBehavior.from throws unless the sheet is a child of a CoordinatorLayout
            // with a bottom sheet behavior set; the outer catch would then skip the rest of init.
            mBottomSheetBehaviour = BottomSheetBehavior.from(student_batchs_bottom_sheet);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            batch_recycler_view = view.findViewById(R.id.batch_recycler_view);
            ic_back = view.findViewById(R.id.ic_back);
            layoutManager = new LinearLayoutManager(getContext());
            batch_recycler_view.setLayoutManager(layoutManager);
            // Needed so that ic_back and a batch pick can move the sheet to STATE_HIDDEN.
            mBottomSheetBehaviour.setHideable(true);

            txtName = view.findViewById(R.id.txtName);

            ImageButton imvLive = view.findViewById(R.id.imvLive);
            ImageButton imvTest = view.findViewById(R.id.imvTest);
            ImageButton imvMaterial = view.findViewById(R.id.imvMaterial);
            ImageButton imvQuiz = view.findViewById(R.id.imvQuiz);

            RecyclerView recyclerViewGrid = view.findViewById(R.id.recycler_viewGrid);

            viewPager = view.findViewById(R.id.viewPager);
            viewPagerBanner = view.findViewById(R.id.viewPagerBanner);
            viewPagerBanner1 = view.findViewById(R.id.viewPagerBanner1);

            imvLive.setOnClickListener(this);
            imvTest.setOnClickListener(this);
            imvMaterial.setOnClickListener(this);
            imvQuiz.setOnClickListener(this);
            rlBatchName.setOnClickListener(this);
            ic_back.setOnClickListener(this);
            civProfileImage.setOnClickListener(this);

            // The grid sits inside the ScrollView, so its own nested scrolling is turned off and
            // it scrolls with the page; setHasFixedSize false lets it size itself to its content.
            recyclerViewGrid.setHasFixedSize(false);
            recyclerViewGrid.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(recyclerViewGrid, false);
            recyclerViewGrid.setItemAnimator(new DefaultItemAnimator());
            // Three columns: the eleven entries from setValues fill rows of 3, 3, 3 and 2.
            recyclerViewGrid.setLayoutManager(new GridLayoutManager(Env.currentActivity, 3));

            // When isBannerDown is "1", the second pager shows and the top spacer is hidden; any
            // other value keeps the top pager. setBannerSlider, the banner observer and
            // BannerSliderTimer repeat this test so they act on the visible pager.
            if (getResources().getString(R.string.isBannerDown).equalsIgnoreCase("1")) {
                viewPagerBanner.setVisibility(View.GONE);
                viewTop.setVisibility(View.GONE);
                viewPagerBanner1.setVisibility(View.VISIBLE);
            } else {
                viewPagerBanner1.setVisibility(View.GONE);
                viewTop.setVisibility(View.VISIBLE);
                viewPagerBanner.setVisibility(View.VISIBLE);
            }

            // The lists are filled before the grid adapter is built over them.
            setValues();
            setProfileData();
            recyclerViewGrid.setAdapter(new HomeGridAdapter(Env.currentActivity, onClickListener, title, imageID, getActivity()));

            // An empty cache means no batches were stored yet or the last fetch returned none, so
            // the server is asked. Otherwise the cache is shown at once.
            if (TextUtils.isEmpty(Config.getAllBatchStudent())) {
                syncBatchWithServer();
            } else {
                try {
                    // checkRefresh is enqueued before parsing, but its Retrofit callback arrives
                    // later on the main thread, so the cached list shows first and is replaced
                    // only if the server reports a change.
                    if (Util.hasInternet(Env.currentActivity))
                        checkRefresh();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ClassStudentsData.BatchesBean>>() {
                    }.getType();
                    // Gson needs the TypeToken to keep the element type. A malformed cache throws
                    // here, the exception is only printed, and the batch list stays empty.
                    List<ClassStudentsData.BatchesBean> batchesBeans = gson.fromJson(Config.getAllBatchStudent(), type);
                    setBatchAdapter(batchesBeans);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs whatever the outcome of the batch step, loading courses, profile and banners.
            syncWithServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches batches through BatchViewModel. On each delivery it rewrites the cache and the
     * timestamp, then rebuilds the batch adapter.
     */
    private void syncBatchWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // Stays empty when the response has no batches, so setBatchAdapter then clears the
                // stored selection.
                List<ClassStudentsData.BatchesBean> batchesBeans = new ArrayList<>();
                // ViewModelProviders.of(this) is scoped to this fragment, so repeated calls, such
                // as the one from checkRefresh, get the same BatchViewModel instance back.
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                batchViewModel.getClassList().observe(this, classStudentsData -> {
                    // Dismisses the shared progress dialog as soon as a result arrives, whether or
                    // not it has batches.
                    Util.dismissProDialog();
                    if (classStudentsData != null && classStudentsData.getBatches() != null) {
                        // Both values are saved: init parses the JSON on the next start, and
                        // checkRefresh sends the ts to learn whether that JSON is stale.
                        Config.setAllBatchStudent(new Gson().toJson(classStudentsData.getBatches()));
                        Config.setAllBatchStudentTs(classStudentsData.getTs());
                        batchesBeans.addAll(classStudentsData.getBatches());
                    } else {
                        // Clearing the cache makes the next init ask the server instead of
                        // parsing.
                        Config.setAllBatchStudent("");
                    }
                    setBatchAdapter(batchesBeans);
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does its work only when online. Offline, a toast is the only result: neither the cached
     * courses nor banners nor profile updates are loaded.
     */
    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
                homeViewModel.init();
                // The course API is called only while the cache is empty; once courses are cached,
                // later starts read them from Config.
                if (TextUtils.isEmpty(Config.getStoreStudent())) {
                    homeViewModel.getHomeDataFromAPI().observe(this, homeData -> {
                        if (homeData != null && homeData.getCourses() != null) {
                            courseList.clear();
                            // courseList now refers to the response's list, which the slider and
                            // onResume share.
                            courseList = homeData.getCourses();
                            Config.setStoreStudent(new Gson().toJson(courseList));
                            setCourseDataOnUI(courseList);
                        } else {
                            Config.setStoreStudent("");
                            // A null list hides the heading and the pager.
                            setCourseDataOnUI(null);
                        }
                    });
                } else {
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<StoreStudentData.CoursesBean>>() {
                        }.getType();
                        List<StoreStudentData.CoursesBean> storeStudentCoursesList = gson.fromJson(Config.getStoreStudent(), type);
                        // A cached empty array gives size 0 and hides the slider, the same as a
                        // failed fetch.
                        if (storeStudentCoursesList.size() > 0) {
                            courseList.clear();
                            courseList.addAll(storeStudentCoursesList);
                            setCourseDataOnUI(courseList);
                        }else {
                            setCourseDataOnUI(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Re-reads name, picture and ticker from Config when the view model reports a
                // profile change; a false value is ignored.
                homeViewModel.getStudentProfile().observe(this, isProfileUpdate -> {
                    if (isProfileUpdate) {
                        setProfileData();
                    }
                });

                homeViewModel.getBannerListFromServer().observe(this, bannersData -> {
                    if (bannersData != null && bannersData.getBannersData() != null) {
                        // LiveData observers already run on the main thread, so runOnUiThread
                        // executes this block at once.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupBanner(bannersData.getBannersData());
                            }
                        });
                    } else {
                        // With no banners, only the pager that init made visible is hidden; the
                        // top spacer keeps its state.
                        if (getResources().getString(R.string.isBannerDown).equalsIgnoreCase("1")) {
                            viewPagerBanner1.setVisibility(View.GONE);
                        } else {
                            viewPagerBanner.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the non-null banner paths in order 1 to 5, closing gaps: with only banners 2 and 4
     * set, the list is [2, 4] and the pager has two pages. A null argument leaves the list and the
     * slider as they were.
     */
    final void setupBanner(BannersData bannersData) {
        if (bannersData != null) {
            try {
                // Cleared first, so a repeated delivery replaces the banners instead of appending
                // to them.
                bannersList.clear();
                if (bannersData.getStudentHomeBanner1() != null)
                    bannersList.add(bannersData.getStudentHomeBanner1());
                if (bannersData.getStudentHomeBanner2() != null)
                    bannersList.add(bannersData.getStudentHomeBanner2());
                if (bannersData.getStudentHomeBanner3() != null)
                    bannersList.add(bannersData.getStudentHomeBanner3());
                if (bannersData.getStudentHomeBanner4() != null)
                    bannersList.add(bannersData.getStudentHomeBanner4());
                if (bannersData.getStudentHomeBanner5() != null)
                    bannersList.add(bannersData.getStudentHomeBanner5());

                setBannerSlider();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh adapter over bannersList for the visible pager and restarts the timer.
     * onResume also calls it after onStop has dropped the timer.
     */
    private void setBannerSlider() {
        try {
            StudentHomeSliderAda adapter = new StudentHomeSliderAda(Env.currentActivity, bannersList);
            if (getResources().getString(R.string.isBannerDown).equalsIgnoreCase("1")) {
                // Gap of 30 px between pages; setPageMargin takes pixels.
                viewPagerBanner1.setPageMargin(30);
                viewPagerBanner1.setAdapter(adapter);
            } else {
                viewPagerBanner.setPageMargin(30);
                viewPagerBanner.setAdapter(adapter);
            }

            // A timer still running from an earlier delivery is stopped before the new one starts.
            if (bannerSlider != null)
                bannerSlider.cancel();
            bannerSlider = new Timer();
            // First tick after 4 s, then every 6 s. With bannerInt at 0, BannerSliderTimer moves
            // only on every second tick, so pages change at 10 s, 22 s, 34 s and so on, every 12
            // s.
            bannerSlider.scheduleAtFixedRate(new HomeFragment.BannerSliderTimer(), 4000, 6000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the batch list and settles which batch is selected. It keeps the id stored in Config
     * while that batch is still present, else takes the first batch and writes its id, name,
     * enrollment and payment type to Config. A null or empty list instead clears every stored
     * selection value, so the launchers ask the user to pick a batch.
     */
    private void setBatchAdapter(List<ClassStudentsData.BatchesBean> batchesAllList) {
        try {
            if (batchesAllList != null && batchesAllList.size() > 0) {
                todayArrayList.clear();
                todayArrayList.addAll(batchesAllList);

                // No stored selection, so the first batch becomes the default.
                if (TextUtils.isEmpty(Config.getSelectedBatchId()) && batchesAllList.size() > 0) {
                    txtBatchName.setText(batchesAllList.get(0).getName());
                    selectedBatchId = batchesAllList.get(0).get_id();
                    Config.setSelectedBatchId(selectedBatchId);
                    Config.setSelectedBatchName(batchesAllList.get(0).getName());
                    Config.setSelectedBatchImage(batchesAllList.get(0).getPicture());
                    Config.setIsEnrolledInBatch(batchesAllList.get(0).isEnrolled());
                    // A batch without payments is stored with type "free".
                    if (batchesAllList.get(0).getPayments() != null) {
                        Config.setSelectedBatchType(batchesAllList.get(0).getPayments().getType());
                    } else {
                        Config.setSelectedBatchType("free");
                    }
                    // Marks the bean for the adapter; the same object also sits in todayArrayList.
                    batchesAllList.get(0).setSelected(true);
                } else {
                    boolean isFound = false;
                    // Ids match case-insensitively. Each non-matching bean is cleared, so flags
                    // left from an earlier pass do not survive.
                    for (ClassStudentsData.BatchesBean bean : todayArrayList) {
                        if (Config.getSelectedBatchId().equalsIgnoreCase(bean.get_id())) {
                            bean.setSelected(true);
                            isFound = true;
                            txtBatchName.setText(bean.getName());
                        } else {
                            bean.setSelected(false);
                        }
                    }

                    // The stored id is not in the new list, so the selection falls back to the
                    // first batch.
                    if (!isFound) {
                        txtBatchName.setText(batchesAllList.get(0).getName());
                        selectedBatchId = batchesAllList.get(0).get_id();
                        Config.setSelectedBatchId(selectedBatchId);
                        Config.setSelectedBatchName(batchesAllList.get(0).getName());
                        Config.setIsEnrolledInBatch(batchesAllList.get(0).isEnrolled());
                        if (batchesAllList.get(0).getPayments() != null) {
                            Config.setSelectedBatchType(batchesAllList.get(0).getPayments().getType());
                        } else {
                            Config.setSelectedBatchType("free");
                        }
                        batchesAllList.get(0).setSelected(true);
                    }
                }

                txtNoLiveClass.setVisibility(View.GONE);
                batch_recycler_view.setVisibility(View.VISIBLE);
                // A new adapter is made on every call, so setLayout must run afterwards to put
                // back the saved scroll position.
                batchesHomeAdapter = new StudentBatchesHomeAdapter(Env.currentActivity, onClickListener, batchesAllList);
                batch_recycler_view.setAdapter(batchesHomeAdapter);

                setLayout();
            } else {
                // Empty values make the open methods show the "select your batch" snackbar.
                Config.setSelectedBatchId("");
                Config.setSelectedBatchName("");
                Config.setSelectedBatchImage("");
                Config.setSelectedBatchType("");
                Config.setIsEnrolledInBatch(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        state = layoutManager.onSaveInstanceState();
    }

    /**
     * Reapplies the saved scroll position, if one exists, to the batch list's layout manager.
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

        // Rebuilding the course adapter also restarts SliderTimer.
        if (sliderTimer == null && courseList.size() > 0)
            setupViewPager(courseList);

        // onStop cancels and nulls the banner timer too, so it is started again here when some
        // banners are already loaded.
        if (bannerSlider == null && bannersList.size() > 0) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    setBannerSlider();
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sliderTimer != null) {
            sliderTimer.cancel();
            sliderTimer = null;
        }
        if (bannerSlider != null) {
            bannerSlider.cancel();
            bannerSlider = null;
        }
    }

    /**
     * Creates a new course adapter and starts a course timer, stopping the one an earlier call
     * started.
     */
    private void setupViewPager(List<StoreStudentData.CoursesBean> storeStudentDataList) {
        try {
            // A fresh adapter on each call. The tag casts in onClick's rlMain and mbBuyNow cases
            // expect a CoursesBean from it.
            CourseHomeSliderAdapter adapter = new CourseHomeSliderAdapter(Env.currentActivity, storeStudentDataList, onClickListener, getActivity());
            viewPager.setAdapter(adapter);
            // Gap of 10 px between course pages.
            viewPager.setPageMargin(10);

            if (sliderTimer != null)
                sliderTimer.cancel();
            sliderTimer = new Timer();
            // Ticks every 2 s, starting after 2 s. With controllerInt at 0, the first tick only
            // counts, so the page moves at 4 s, 8 s, 12 s, every 4 s.
            sliderTimer.scheduleAtFixedRate(new HomeFragment.SliderTimer(), 2000, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed grid entries: a label and an icon path for each of the eleven cells, both handed to
     * the grid adapter.
     */
    private void setValues() {
        try {
            title.clear();
            imageID.clear();

            title.add("Announcement");
            title.add("Downloaded");
            title.add("Assignment");
            title.add("Attendance");
            title.add("Doubt Sessions");
            title.add("Fees");
            title.add("Chats");
            title.add("Gallery");
            title.add("Notifications");
            title.add("Admission enquiry");
            title.add("Share App");

            // Same order as title: for example, index 5, "Fees", uses the wallet icon.
            imageID.add("uploads/icons/announcement.png");
            imageID.add("uploads/icons/downloads.png");
            imageID.add("uploads/icons/assignment.png");
            imageID.add("uploads/icons/attendance.png");
            imageID.add("uploads/icons/doubts.png");
            imageID.add("uploads/icons/wallet.png");
            imageID.add("/uploads/icons/chat.png");
            imageID.add("/uploads/icons/gallery.png");
            imageID.add("uploads/icons/notifications.png");
            imageID.add("uploads/icons/enquiry.png");
            imageID.add("uploads/icons/faculty.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civProfileImage:
                // The profile opens only when the host is the dashboard activity; otherwise the
                // tap does nothing.
                if (Env.currentActivity instanceof StudentDashboardActivity) {
                    ((StudentDashboardActivity) Env.currentActivity).openProfile();
                }
                break;
            case R.id.rlMain:
                StoreStudentData.CoursesBean storeStudentData = (StoreStudentData.CoursesBean) v.getTag();

                // Guard order, shared with mbBuyNow and the open methods: developer-option check,
                // then emulator check, then Util.appInstalledOrNot, whose non-empty text is shown
                // in a dialog and stops the action.
                if (!Util.isDeveloperOption()) {
                    if (!Util.isEmulatorDetect()) {
                        String result = Util.appInstalledOrNot();
                        if (!TextUtils.isEmpty(result)) { // custom dialog
                            Util.showOKSettingIntentDialog(result);
                        } else {
                            // Free courses, in any letter case, and already bought courses open
                            // the playlist by id. Other courses open the store page with the whole
                            // bean, using request code 111.
                            if (storeStudentData.getType().equalsIgnoreCase("free") || storeStudentData.isPurchased()) {
                                Intent intent = new Intent(Env.currentActivity, CoursePlaylistActivity.class);
                                intent.putExtra("courseId", storeStudentData.get_id());
                                startActivity(intent);
                                Util.startAct(Env.currentActivity);
                            } else {
                                Intent intent = new Intent(Env.currentActivity, StoreDetailsStudentActivity.class);
                                intent.putExtra("courseData", storeStudentData);
                                startActivityForResult(intent, 111);
                                Util.startAct(Env.currentActivity);
                            }
                        }
                    } else {
                        Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
                    }
                } else {
                    Util.showPermissionDenied();
                }
                break;
            case R.id.imvLive:
                // In emulator mode the emulator test runs here first; openLiveClass then runs its
                // own developer-option and emulator checks as well.
                if (Config.getEmulatorMode()) {
                    if (Util.isEmulatorDetect()) {
                        Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
                    } else {
                        openLiveClass();
                    }
                } else {
                    openLiveClass();
                }
                break;

            case R.id.imvTest:
                if (Config.getEmulatorMode()) {
                    if (Util.isEmulatorDetect()) {
                        Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
                    } else {
                        openTest();
                    }
                } else {
                    openTest();
                }
                break;

            case R.id.imvMaterial:
                if (Config.getEmulatorMode()) {
                    if (Util.isEmulatorDetect()) {
                        Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
                    } else {
                        openStudyMaterial();
                    }
                } else {
                    openStudyMaterial();
                }
                break;
            case R.id.imvQuiz:
                if (Config.getEmulatorMode()) {
                    if (Util.isEmulatorDetect()) {
                        Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
                    } else {
                        openDailyQuiz();
                    }
                } else {
                    openDailyQuiz();
                }
                break;
            case R.id.rlBatchName:
                // Tapping the batch name toggles between expanded and collapsed; any other state,
                // including hidden, expands the sheet.
                if (mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;
            case R.id.ic_back:
                mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.llMain:
                // Batch rows carry their bean under the txt_subject_parent key, not under the
                // default tag.
                ClassStudentsData.BatchesBean batchesBean = (ClassStudentsData.BatchesBean) v.getTag(R.id.txt_subject_parent);
                // A row tap is ignored unless the sheet is fully expanded.
                if (mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    for (ClassStudentsData.BatchesBean bean : todayArrayList) {
                        if (batchesBean.get_id().equalsIgnoreCase(bean.get_id())) {
                            bean.setSelected(true);
                        } else {
                            bean.setSelected(false);
                        }
                    }

                    // The adapter holds these same bean objects, so redrawing it shows the new
                    // flags.
                    batchesHomeAdapter.notifyDataSetChanged();

                    mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                    txtBatchName.setText(batchesBean.getName());
                    selectedBatchId = batchesBean.get_id();
                    // The launch methods read the batch from Config.
                    Config.setSelectedBatchId(selectedBatchId);
                    Config.setSelectedBatchName(batchesBean.getName());
                    Config.setSelectedBatchImage(batchesBean.getPicture());
                    Config.setIsEnrolledInBatch(batchesBean.isEnrolled());
                    if (batchesBean.getPayments() != null) {
                        Config.setSelectedBatchType(batchesBean.getPayments().getType());
                    } else {
                        Config.setSelectedBatchType("free");
                    }
                }
                break;
            case R.id.mbBuyNow:
                // Same guard chain as rlMain, written with an early return after the dialog.
                StoreStudentData.CoursesBean buyStoreStudentData = (StoreStudentData.CoursesBean) v.getTag();
                if (!Util.isDeveloperOption()) {
                    if (!Util.isEmulatorDetect()) {
                        String result = Util.appInstalledOrNot();
                        if (!TextUtils.isEmpty(result)) { // custom dialog
                            Util.showOKSettingIntentDialog(result);
                            return;
                        }
                        if (buyStoreStudentData.getType().equalsIgnoreCase("free") || buyStoreStudentData.isPurchased()) {
                            Intent intent = new Intent(Env.currentActivity, CoursePlaylistActivity.class);
                            intent.putExtra("courseId", buyStoreStudentData.get_id());
                            startActivity(intent);
                            Util.startAct(Env.currentActivity);
                        } else {
                            Intent intent = new Intent(Env.currentActivity, StoreDetailsStudentActivity.class);
                            intent.putExtra("courseData", buyStoreStudentData);
                            startActivityForResult(intent, 111);
                            Util.startAct(Env.currentActivity);
                        }
                    } else {
                        Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
                    }
                } else {
                    Util.showPermissionDenied();
                }
                break;
        }
    }

    /**
     * Runs on the Timer's background thread: it counts ticks there and posts only the page change
     * to the UI thread. The getActivity check skips ticks once the fragment is detached.
     */
    private class SliderTimer extends TimerTask { // home course data slider
        @Override
        public void run() {
            try {
                // Acts on every second tick: 0 becomes 1, then 1 resets to 0 and the pager
                // advances.
                if (controllerInt == 1) {
                    controllerInt = 0;

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // Wraps around: with 3 courses, pages 0 and 1 advance and page 2 goes
                            // back to 0.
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

    /**
     * Opens the daily quiz once every guard passes and a batch id is stored. The intent carries no
     * extras.
     */
    public void openDailyQuiz() {
        try {
            if (!Util.isDeveloperOption()) {
                if (!Util.isEmulatorDetect()) {
                    String result = Util.appInstalledOrNot();
                    if (!TextUtils.isEmpty(result)) { // custom dialog
                        Util.showOKSettingIntentDialog(result);
                    } else if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                        Intent intent1 = new Intent(Env.currentActivity, DailyQuizStudentActivity.class);
                        startActivity(intent1);
                        Util.startAct(Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                    }
                } else {
                    Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
                }
            } else {
                Util.showPermissionDenied();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the stored batch id and name as extras and starts with request code 106.
     */
    private void openStudyMaterial() {
        try {
            if (!Util.isDeveloperOption()) {
                if (!Util.isEmulatorDetect()) {
                    String result = Util.appInstalledOrNot();
                    if (!TextUtils.isEmpty(result)) { // custom dialog
                        Util.showOKSettingIntentDialog(result);
                    } else if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                        Intent intent1 = new Intent(Env.currentActivity, StudyMaterialStudentActivity.class);
                        intent1.putExtra("batchid_view", Config.getSelectedBatchId());
                        intent1.putExtra("batch_name", Config.getSelectedBatchName());
                        startActivityForResult(intent1, 106);
                        Util.startAct(Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                    }
                } else {
                    Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
                }
            } else {
                Util.showPermissionDenied();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the stored batch id, name and image. It is started through Env.currentActivity rather
     * than this fragment, so no result comes back here.
     */
    private void openTest() {
        try {
            if (!Util.isDeveloperOption()) {
                if (!Util.isEmulatorDetect()) {
                    String result = Util.appInstalledOrNot();

                    if (!TextUtils.isEmpty(result)) { // custom dialog
                        Util.showOKSettingIntentDialog(result);
                    } else if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                        Intent homeIntent = new Intent(Env.currentActivity, TestV2StudentActivity.class);
                        homeIntent.putExtra("batch_id", Config.getSelectedBatchId());
                        homeIntent.putExtra("batchName", Config.getSelectedBatchName());
                        homeIntent.putExtra("image", Config.getSelectedBatchImage());
                        Env.currentActivity.startActivity(homeIntent);
                        Util.startAct(Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                    }
                } else {
                    Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
                }
            } else {
                Util.showPermissionDenied();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the stored batch id and starts with request code 103.
     */
    public void openLiveClass() {
        try {
            if (!Util.isDeveloperOption()) {
                if (!Util.isEmulatorDetect()) {
                    String result = Util.appInstalledOrNot();
                    if (!TextUtils.isEmpty(result)) { // custom dialog
                        Util.showOKSettingIntentDialog(result);
                    } else if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                        Intent homeIntent = new Intent(Env.currentActivity, LiveClassActivity.class);
                        homeIntent.putExtra("batch_id", Config.getSelectedBatchId());
                        startActivityForResult(homeIntent, 103);
                        Util.startAct(Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                    }
                } else {
                    Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
                }
            } else {
                Util.showPermissionDenied();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the heading and course slider for a non-empty list, else hides both. A non-empty list
     * also restarts the course timer through setupViewPager.
     */
    private void setCourseDataOnUI(List<StoreStudentData.CoursesBean> coursesBeanList) {
        try {
            if (coursesBeanList != null && coursesBeanList.size() > 0) {
                txtRecommended.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                setupViewPager(coursesBeanList);
            } else {
                txtRecommended.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The greeting uses the stored user name; the picture URL is APIClient's base URL followed by
     * the stored image path.
     */
    private void setProfileData() {
        try {
            txtName.setText("Hello, " + Config.getUserName());
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + Config.getUserImage(), civProfileImage, options);
            // Falls back to a fixed welcome line when no ticker text is stored.
            if (!TextUtils.isEmpty(Config.getTicker()))
                txtTicker.setText(Config.getTicker());
            else
                txtTicker.setText("Hello and welcome to our app. You can visit store");
            txtTicker.setVisibility(View.VISIBLE);
            // A TextView with marquee ellipsizing scrolls only while selected.
            txtTicker.setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-tick pattern as SliderTimer, using bannerInt and the visible banner pager.
     */
    private class BannerSliderTimer extends TimerTask {
        @Override
        public void run() {
            try {
                if (bannerInt == 1) {
                    bannerInt = 0;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // Re-reads the resource so the tick moves the pager that init made
                            // visible.
                            if (getResources().getString(R.string.isBannerDown).equalsIgnoreCase("1")) {
                                // With 2 banners, page 0 advances to 1 and page 1 goes back to 0.
                                if (viewPagerBanner1.getCurrentItem() < bannersList.size() - 1) {
                                    viewPagerBanner1.setCurrentItem(viewPagerBanner1.getCurrentItem() + 1);
                                } else {
                                    viewPagerBanner1.setCurrentItem(0);
                                }
                            } else {
                                if (viewPagerBanner.getCurrentItem() < bannersList.size() - 1) {
                                    viewPagerBanner.setCurrentItem(viewPagerBanner.getCurrentItem() + 1);
                                } else {
                                    viewPagerBanner.setCurrentItem(0);
                                }
                            }
                        });
                    }
                } else {
                    bannerInt++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server whether the batch list cached under the stored ts is stale. Retrofit
     * delivers the callback on the main thread, and a refresh flag on code 200 calls
     * syncBatchWithServer to replace the cache.
     */
    private void checkRefresh() {
        APIClient.getClient()
                .create(APIInterface.class)
                .checkRefresh(Config.getJwtToken() , "batches_alt/list2" , Config.getAllBatchStudentTs() , "")
                .enqueue(new Callback<GenericData>() {

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                // Only the cause is printed; the cached batches stay on screen.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }

            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData generalResponse = response.body();

                // A null body or an unsuccessful HTTP status shows the generic server error text.
                if (generalResponse != null && response.isSuccessful()) {
                    if (generalResponse.getCode() == 200) {
                        if (generalResponse.isRefresh()) {
                            syncBatchWithServer();
                        }
                    } else {
                        // Codes other than 200 show the server's own status text.
                        Util.showErrorSnackBar(coordinatorLayout, generalResponse.getStatus(), Env.currentActivity);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }
        });
    }
}
