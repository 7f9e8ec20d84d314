/*
 * Shows the store's course list together with an auto-advancing slider of the same courses, taken
 * from a JSON copy cached in Config or from the server. init shows the cache if there is one and
 * fetches otherwise; a swipe-to-refresh, or a result code of 110 from a launched activity, fetches
 * again. A successful fetch rewrites the cache, rebuilds both the list adapter and the slider, and
 * restores the list's saved scroll position. Tapping a course opens its details screen when it is
 * paid and not purchased, and its playlist otherwise. The slider's timer is replaced on each
 * rebuild and cancelled in onDestroyView.
 */
package com.melderio.example.student.view.fragment.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.student.adapter.store.AllCourseAdapter;
import com.melderio.example.student.adapter.store.StoreSliderAdapter;
import com.melderio.example.student.dao.StoreStudentData;
import com.melderio.example.student.model.StoreViewModel;
import com.melderio.example.student.view.activity.store.CoursePlaylistActivity;
import com.melderio.example.student.view.activity.store.StoreDetailsStudentActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StoreStudentFragment extends BaseFragment {
    private RecyclerView recycler_view;
    private AllCourseAdapter allCourseAdapter;
    private View.OnClickListener onClickListener;
    private SwipeRefreshLayout swipeRefresh;
    private SkeletonScreen skeletonScreen;
    private CoordinatorLayout coordinatorLayout;
    private TextView txtNoLiveClass;
    private LinearLayoutCompat llMain;
    private ViewPager viewPager;
    private StoreViewModel storeViewModel;
    private StoreSliderAdapter storeSliderAdapter;
    /**
     * Timer that moves the slider to the next page; setupViewPager cancels the old timer before
     * creating another, so at most one is kept.
     */
    private Timer swipeTimer = null;
    /**
     * These two fields are static, so the slider position and page count are shared by all
     * instances of this fragment and survive a rebuilt view; currentPage wraps back to 0 once it
     * reaches NUM_PAGES.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    /**
     * Scroll state of the course list, saved in onSaveInstanceState and reapplied by setLayout
     * after a new adapter is set.
     */
    private Parcelable state = null;
    private LinearLayoutManager layoutManager ;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // layoutManager is null until init runs, so nothing is saved before then.
        if (this.layoutManager != null)
            state = layoutManager.onSaveInstanceState();
    }

    /**
     * Hands the saved scroll state back to the layout manager, which applies it on its next layout
     * pass over the newly set items.
     */
    private void setLayout() {
        try {
            if (state != null)
                this.layoutManager.onRestoreInstanceState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_student_store, container, false);
        // Runs at once on the main thread, so init binds the views and loads the data before the
        // view is returned.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                StoreStudentFragment.this.init(view);
            }
        });
        return view;
    }

    private void init(View view) {
        try {
            onClickListener = this;
            recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
            llMain = (LinearLayoutCompat) view.findViewById(R.id.llMain);
            txtNoLiveClass = (TextView) view.findViewById(R.id.txtNoLiveClass);
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
            viewPager = (ViewPager)view.findViewById(R.id.viewPager);
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    syncDataFromServer();
                }
            });

            // An empty cache means nothing was stored or the last fetch had no courses, so the
            // server is asked. Otherwise the cached JSON is parsed back into the course list and
            // shown without a fetch until the user refreshes.
            if (TextUtils.isEmpty(Config.getStoreStudent())) {
                syncDataFromServer();
            } else {
                try {
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic element type, so Gson builds CoursesBean
                    // objects rather than maps.
                    Type type = new TypeToken<List<StoreStudentData.CoursesBean>>() {
                    }.getType();
                    List<StoreStudentData.CoursesBean> arrayList = gson.fromJson(Config.getStoreStudent(), type);
                    setAdapter(arrayList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the course list when the device is online. Without a connection it stops the refresh
     * spinner and shows a toast, leaving the current list in place.
     */
    private void syncDataFromServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // Skeleton placeholder rows cover the list until the response arrives;
                // allCourseAdapter, which is null on the first fetch, is passed as the list's real
                // adapter.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(allCourseAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // ViewModelProviders.of(this) returns the same StoreViewModel for this fragment on
                // every call, and the observer is tied to the fragment's lifecycle.
                storeViewModel = ViewModelProviders.of(this).get(StoreViewModel.class);
                storeViewModel.init();
                storeViewModel.getStoreListData().observe(this, storeResp -> {
                    skeletonScreen.hide();
                    if (swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);
                    // A null response is handled as a server error: the error snack bar and the
                    // no-data text are shown, and the list, slider and container are hidden.
                    if (storeResp != null) {
                        txtNoLiveClass.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                        llMain.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.VISIBLE);
                        // The courses are cached as JSON, or the cache is cleared to an empty
                        // string when there are none, so the next init fetches again instead of
                        // reading an empty cached list.
                        if (storeResp.getCourses().size() > 0) {
                            Config.setStoreStudent(new Gson().toJson(storeResp.getCourses()));
                        } else {
                            Config.setStoreStudent("");
                        }
                        allCourseAdapter = new AllCourseAdapter(Env.currentActivity, onClickListener, storeResp.getCourses());
                        recycler_view.setAdapter(allCourseAdapter);
                        recycler_view.scheduleLayoutAnimation();
                        setLayout();
                        setupViewPager(storeResp.getCourses());
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        txtNoLiveClass.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                        llMain.setVisibility(View.GONE);
                    }
                });
            } else {
                if (swipeRefresh != null && swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cached courses; here, unlike the fetch path, an empty or null list is reported
     * with the server-error snack bar.
     */
    private void setAdapter(List<StoreStudentData.CoursesBean> storeResp) {
        try {
            if(storeResp!=null && storeResp.size()>0){
                txtNoLiveClass.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                llMain.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.VISIBLE);
                allCourseAdapter = new AllCourseAdapter(Env.currentActivity, onClickListener, storeResp);
                recycler_view.setAdapter(allCourseAdapter);
                recycler_view.scheduleLayoutAnimation();
                setLayout();
                setupViewPager(storeResp);
            }else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                txtNoLiveClass.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                llMain.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the slider from the course list and starts a timer that moves to the next page with
     * a smooth scroll, first after 3 seconds and then every 5 seconds.
     */
    private void setupViewPager(List<StoreStudentData.CoursesBean> coursesBeanList){
        try {

            // Cancels the previous timer so repeated fetches do not leave several timers turning
            // the same pager.
            if(swipeTimer!=null){
                swipeTimer.cancel();
                swipeTimer = null;
            }
            NUM_PAGES = coursesBeanList.size();
            viewPager.setAdapter(new StoreSliderAdapter(Env.currentActivity, coursesBeanList,onClickListener));
            // 30-pixel gap between slider pages.
            viewPager.setPageMargin(30);
            /*After setting the adapter use the timer */
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {
                    // Wraps around: with NUM_PAGES 3 the pager shows pages 0, 1 and 2, and
                    // currentPage is reset to 0 before the fourth move; with no pages it stays at
                    // 0.
                    if (currentPage >= NUM_PAGES) {
                        currentPage = 0;
                    }
                    viewPager.setCurrentItem(currentPage++, true);
                }
            };
            swipeTimer = new Timer();
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 3000, 5000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Under both ids the tapped view's tag holds the course it shows.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMain:
                StoreStudentData.CoursesBean course = (StoreStudentData.CoursesBean) view.getTag();
                // A course whose type equals "paid" in any letter case and is not yet purchased
                // opens the details screen with the whole course for request code 111; every other
                // course opens its playlist by id.
                if (course.getType().equalsIgnoreCase("paid") && course.isPurchased() == false) {
                    Intent intent = new Intent(Env.currentActivity, StoreDetailsStudentActivity.class);
                    intent.putExtra("courseData", course);
                    startActivityForResult(intent, 111);
                    Util.startAct(Env.currentActivity);
                } else {
                    Intent intent = new Intent(Env.currentActivity, CoursePlaylistActivity.class);
                    intent.putExtra("courseId", course.get_id());
                    startActivity(intent);
                    Util.startAct(Env.currentActivity);
                }
                break;
            case R.id.rlMain:
                StoreStudentData.CoursesBean course1 = (StoreStudentData.CoursesBean) view.getTag();
                if (course1.getType().equalsIgnoreCase("paid") && course1.isPurchased() == false) {
                    Intent intent = new Intent(Env.currentActivity, StoreDetailsStudentActivity.class);
                    intent.putExtra("courseData", course1);
                    startActivityForResult(intent, 111);
                    Util.startAct(Env.currentActivity);
                } else {
                    // Unlike the llMain case, here the playlist is opened for a result, so
                    // onActivityResult sees whatever result it returns.
                    Intent intent = new Intent(Env.currentActivity, CoursePlaylistActivity.class);
                    intent.putExtra("courseId", course1.get_id());
                    startActivityForResult(intent, 111);
                    Util.startAct(Env.currentActivity);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the slider timer so it no longer posts page changes to a pager whose view is gone.
        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any request that comes back with 110 triggers a
        // fresh fetch.
        if (resultCode == 110) {
            syncDataFromServer();
        }
    }
}
