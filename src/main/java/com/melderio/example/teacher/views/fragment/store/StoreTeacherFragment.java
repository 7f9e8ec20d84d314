/*
 * Lists the teacher's store courses, taken from a JSON cache held through Config or fetched with a
 * Retrofit call that carries the JWT token. init binds the views and wires pull-to-refresh. It
 * then either parses the cache or, with internet, calls getStoreList, whose callback rewrites the
 * cache and rebuilds StoreListAdapter. Tapping a row opens the course performance screen, and a
 * result code of 105 coming back refetches. Scroll position is kept by saving the layout manager
 * state and reapplying it after each adapter rebuild.
 */
package com.melderio.example.teacher.views.fragment.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.store.StoreListAdapter;
import com.melderio.example.teacher.dao.StoreData;
import com.melderio.example.teacher.views.activity.store.CoursePerformanceActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreTeacherFragment extends BaseFragment {

    private View.OnClickListener onClickListener;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler_view;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayoutManager layoutManager;
    private StoreListAdapter storeListAdapter;
    private TextView txtNoLiveClass;
    private SkeletonScreen skeletonScreen;
    private Parcelable state = null;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // layoutManager is only set in init, so the guard avoids a NullPointerException if state
        // is saved before init has run or after it failed.
        if (layoutManager != null) {
            state = layoutManager.onSaveInstanceState();
        }
    }

    private void setLayout() {
        try {
            // state stays null until the first save, so the first drawing keeps the default top
            // position.
            if (state != null)
                layoutManager.onRestoreInstanceState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_store, container, false);
        // runOnUiThread runs the action at once on the UI thread, so all views, the refresh
        // listener and the first load are set up before the view is returned.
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
            recycler_view = view.findViewById(R.id.recycler_view);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);

            // setHasFixedSize(false) tells the RecyclerView that adapter changes may change its
            // own size.
            recycler_view.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (Util.hasInternet(Env.currentActivity)) {
                        getStoreList();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // An empty cached string means no courses were stored, either never fetched or cleared
            // after an empty reply, so a fetch starts.
            if (TextUtils.isEmpty(Config.getStoreTeacher())) {
                if (Util.hasInternet(Env.currentActivity)) {
                    getStoreList();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    // The cached JSON from getStoreList is turned back into a course list; parse
                    // errors are printed and the list stays as inflated.
                    List<StoreData.CoursesBean> liveClassList = new Gson().fromJson(Config.getStoreTeacher(), new TypeToken<List<StoreData.CoursesBean>>() {
                    }.getType());
                    setAdapter(liveClassList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapter(List<StoreData.CoursesBean> coursesBeans) {
        try {
            // Same visibility rule as the network path: a non-empty list shows the recycler and
            // hides the empty message, and an empty one does the reverse.
            if (coursesBeans.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                storeListAdapter = new StoreListAdapter(Env.currentActivity, onClickListener, coursesBeans);
                recycler_view.setAdapter(storeListAdapter);
                setLayout();
            } else {
                txtNoLiveClass.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlMain:
                // The row's tag is cast to the course bean and passed whole as the "courseData"
                // extra, with 103 as the request code.
                StoreData.CoursesBean coursesBean = (StoreData.CoursesBean) view.getTag();
                Intent intent = new Intent(Env.currentActivity, CoursePerformanceActivity.class);
                intent.putExtra("courseData", coursesBean);
                startActivityForResult(intent, 103);
                Util.startAct(Env.currentActivity);
                break;
        }
    }

    private void getStoreList() {
        // The skeleton placeholder covers the list until one of the two callbacks below hides it.
        skeletonScreen = Skeleton.bind(recycler_view)
                .adapter(storeListAdapter)
                .load(R.layout.item_skeleton_circle)
                .show();
        APIInterface apiService =
                APIClient.getClient().create(APIInterface.class);
        Call<StoreData> call = apiService.getStoreList(Config.getJwtToken());
        // enqueue runs the request off the main thread, and on Android Retrofit delivers the
        // callbacks on the main thread, so the views can be changed directly inside them.
        call.enqueue(new Callback<StoreData>() {
            @Override
            public void onResponse(Call<StoreData> call, Response<StoreData> response) {
                skeletonScreen.hide();
                if (swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);

                try {
                    // A null body, as Retrofit gives for a non-2xx response, shows the server
                    // error snackbar; a body whose status is not "success" changes nothing beyond
                    // the hidden loaders, and a null status throws inside the try and is only
                    // printed.
                    StoreData storeData = response.body();
                    if (storeData != null) {
                        if (storeData.getStatus().equals("success")) {
                            // As with the live class list, an empty result clears the cache, so the
                            // next open fetches again instead of showing deleted courses.
                            if (storeData.getCourses().size() > 0) {
                                String json = new Gson().toJson(storeData.getCourses());
                                Config.setStoreTeacher(json);
                                txtNoLiveClass.setVisibility(View.GONE);
                                recycler_view.setVisibility(View.VISIBLE);
                                storeListAdapter = new StoreListAdapter(Env.currentActivity, onClickListener, storeData.getCourses());
                                recycler_view.setAdapter(storeListAdapter);
                                setLayout();
                            } else {
                                Config.setStoreTeacher("");
                                txtNoLiveClass.setVisibility(View.VISIBLE);
                                recycler_view.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<StoreData> call, Throwable t) {
                // On failure the refresh spinner is stopped and an error message is shown.
                System.out.println(t.getCause());
                skeletonScreen.hide();
                if (swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
                try {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child screen finishing with 105 triggers a
        // refetch regardless of request code.
        if (resultCode == 105) {
            getStoreList();
        }
    }
}
