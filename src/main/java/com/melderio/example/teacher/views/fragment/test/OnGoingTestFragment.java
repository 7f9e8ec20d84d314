/*
 * Shows the tests whose status equals 2 for the selected batch, lets the user narrow the list with
 * one tag chip at a time, and offers a report screen plus delete and unpublish actions per test.
 * Data enters through the constructor list, which setAdapter filters into testAllDataList, copies
 * into filterList and hands to setupAdapter, and the chips are built from the tags of that first
 * load. Pull-to-refresh and the popup actions go through syncWithServer, which fetches from
 * TestViewModel, caches the raw list in Config.editor and rebuilds filterList with the current
 * chip filter. The saved scroll position is restored after each adapter rebuild and on resume.
 */
package com.melderio.example.teacher.views.fragment.test;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.test.OnGoingTestAdapter;
import com.melderio.example.teacher.dao.TestAllData;
import com.melderio.example.teacher.model.TestViewModel;
import com.melderio.example.teacher.views.activity.test.TestReportActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The fragment is passed to each adapter as its click listener, so item clicks arrive in onClick.
 */
public class OnGoingTestFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler_view;
    private View.OnClickListener onClickListener;
    private OnGoingTestAdapter onGoingTestAdapter;
    private CoordinatorLayout coordinatorLayout;
    private TextView txtNoLiveClass;
    /**
     * Holds only the status-2 tests from the latest load; filtering always starts from this list,
     * never from the server reply.
     */
    private List<TestAllData.TestsBean> testAllDataList = new ArrayList<>();
    /**
     * The list actually shown; it is cleared and refilled rather than replaced.
     */
    private List<TestAllData.TestsBean> filterList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Set only by the second constructor, so the no-argument constructor starts with an empty list
     * and shows the empty message.
     */
    private List<TestAllData.TestsBean> dataList = new ArrayList<>();
    /**
     * Scroll state kept in this field, not in the Bundle, so it lasts only while this fragment
     * instance lives.
     */
    private Parcelable state = null;
    /**
     * Tag of the selected chip; an empty string means no filter, which syncWithServer checks
     * before matching tags.
     */
    private String filterText = "";
    private SkeletonScreen skeletonScreen;

    private ChipGroup chipGroup;
    private TextView txtFilter;
    /**
     * A set, so a tag name shared by many tests yields one chip; chip order follows the set's
     * iteration order.
     */
    private HashSet<String> tags = new HashSet<>();

    public OnGoingTestFragment() {
    }

    /**
     * The list is kept by reference, so later changes by the caller are seen when init runs.
     */
    public OnGoingTestFragment(List<TestAllData.TestsBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_on_going_test, container, false);
        // Activity.runOnUiThread runs the task at once when already on the UI thread, so the views
        // are bound before the view is returned.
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
        // layoutManager is created in init, so this relies on init having run.
        state = layoutManager.onSaveInstanceState();
    }

    private void init(View view) {
        try {
            onClickListener = this;
            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
            recycler_view = view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            txtFilter = view.findViewById(R.id.txtFilter);
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

            chipGroup = view.findViewById(R.id.chipGroup);
            // The selected chip's tag becomes filterText, every chip is restyled, and filterList
            // is rebuilt from testAllDataList.
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    Chip chip = group.findViewById(checkedId);
                    filterText = (String) chip.getTag();

                    for (int i = 0; i < chipGroup.getChildCount(); i++) {
                        Chip c1 = (Chip) chipGroup.getChildAt(i);

                        // Compares the chip text with the tag, ignoring case; setFilters gives
                        // both the same string.
                        if (!c1.getText().toString().equalsIgnoreCase(filterText)) {

                            c1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                            c1.setTextColor(getResources().getColor(R.color.md_grey800));
                            c1.setChecked(false);
                            c1.setEnabled(true);
                        } else {

                            c1.setChecked(true);
                            // The selected chip is disabled so tapping it again cannot uncheck it
                            // and clear the filter.
                            c1.setEnabled(false);
                            c1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            c1.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                    filterList.clear();
                    for (TestAllData.TestsBean testsBean : testAllDataList) {

                        // A test is added once for each of its tags matching filterText; e.g. tags
                        // "Math" and "Science" with filter "math" add it once.
                        for (TestAllData.TestsBean.TagsBean tagsBean : testsBean.getTags()) {

                            if (tagsBean.getName().equalsIgnoreCase(filterText))
                                filterList.add(testsBean);

                        }
                    }
                    setupAdapter(filterList);

                }
            });

            // Passes false, so a pull refresh reloads the list but leaves the chips as they are.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    syncWithServer(false);
                }
            });
            // The first load is the one that builds the chips.
            setAdapter(dataList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps tests with status 2 only; e.g. statuses 1, 2, 2 leave two tests in testAllDataList and
     * on screen. A null or empty input shows the empty message and leaves testAllDataList as it
     * was.
     */
    private void setAdapter(List<TestAllData.TestsBean> testAllData, boolean isFirstCall) {
        try {
            if (testAllData != null && testAllData.size() > 0) {
                testAllDataList.clear();
                if (testAllData != null && testAllData.size() > 0)
                    for (TestAllData.TestsBean test : testAllData) {
                        if (test.getStatus() == 2) {
                            testAllDataList.add(test);
                        }
                    }
                filterList.clear();
                filterList.addAll(testAllDataList);
                setupAdapter(filterList);

                // Chips are built only on the first call, with tags cleared before the names are
                // collected.
                if (isFirstCall) {
                    if (testAllDataList != null && testAllDataList.size() > 0) {
                        tags.clear();
                        for (TestAllData.TestsBean test : testAllDataList) {

                            for (TestAllData.TestsBean.TagsBean tagsBean : test.getTags()) {
                                tags.add(tagsBean.getName());
                            }
                        }
                        setFilters(tags);
                    }
                }
            } else {
                setupAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncWithServer(boolean isPullRefresh) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // A placeholder layout covers the recycler until the observer below hides it.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(onGoingTestAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // The ViewModel is scoped to this fragment and initialised with the selected batch
                // id before the fetch.
                TestViewModel testViewModel = ViewModelProviders.of(OnGoingTestFragment.this).get(TestViewModel.class);
                testViewModel.init(Config.getSelectedBatchId(), true);
                testViewModel.getTestFromAPI().observe(OnGoingTestFragment.this, (TestAllData testAllData) -> {
                    // Both the placeholder and the refresh spinner end when any reply arrives,
                    // null or not.
                    skeletonScreen.hide();
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    if (testAllData != null) {
                        testAllDataList.clear();
                        if (testAllData.getTests() != null && testAllData.getTests().size() > 0) {
                            // The full reply, not only status-2 tests, is stored as JSON under the
                            // batch id plus "_test_teacher"; commit writes synchronously, and an
                            // empty reply leaves the old cache.
                            String strData = new Gson().toJson(testAllData.getTests());
                            Config.editor.putString(Config.getSelectedBatchId() + "_test_teacher", strData);
                            Config.editor.commit();
                            for (TestAllData.TestsBean test : testAllData.getTests()) {
                                if (test.getStatus() == 2) {
                                    testAllDataList.add(test);
                                }
                            }
                        }
                        // filterList is rebuilt from testAllDataList, so an empty result clears
                        // the previous items.
                        filterList.clear();
                        // A chip stays selected across a reload, so its filter is applied again.
                        for (TestAllData.TestsBean testsBean : testAllDataList)
                            if (filterText.isEmpty() || testsBean.hasTag(filterText))
                                filterList.add(testsBean);
                        // A reply with no status-2 tests leaves filterList empty, so setupAdapter
                        // shows the empty message.
                        setupAdapter(filterList);

                        // Chips are rebuilt only when isPullRefresh is true.
                        if (isPullRefresh) {
                            if (testAllDataList != null && testAllDataList.size() > 0) {
                                tags.clear();
                                for (TestAllData.TestsBean test : testAllDataList) {

                                    for (TestAllData.TestsBean.TagsBean tagsBean : test.getTags()) {
                                        tags.add(tagsBean.getName());
                                    }
                                }
                                setFilters(tags);
                            }
                        }
                    } else {
                        // A null reply shows the empty message and leaves testAllDataList as it
                        // was.
                        setupAdapter(null);
                    }
                });
            } else {
                // Without a connection nothing is fetched and the current list stays.
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            skeletonScreen.hide();
            e.printStackTrace();
        }
    }

    /**
     * Shows the filter label and inflates one chip per tag from chip_layout, setting text and tag
     * to the same name for the chip listener.
     */
    private void setFilters(HashSet<String> tags) {
        try {
            txtFilter.setVisibility(View.VISIBLE);
            for (String tag : tags) {
                Chip c1 = (Chip) LayoutInflater.from(Env.currentActivity).inflate(R.layout.chip_layout, null);
                c1.setText(tag);
                c1.setTag(tag);
                chipGroup.addView(c1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list hides the recycler and shows txtNoLiveClass; otherwise a new adapter is
     * built on each call and the saved scroll state is reapplied.
     */
    private void setupAdapter(List<TestAllData.TestsBean> testAllDataList) {
        try {
            if (testAllDataList != null && testAllDataList.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                onGoingTestAdapter = new OnGoingTestAdapter(Env.currentActivity, onClickListener, testAllDataList);
                recycler_view.setAdapter(onGoingTestAdapter);
                // A new adapter resets the scroll, so the saved position is restored right after
                // it is set.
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
    public void onResume() {
        super.onResume();
        // Reapplies the saved scroll position whenever the fragment comes back to the front.
        setLayout();
    }

    private void setLayout() {
        try {
            // state stays null until onSaveInstanceState has run once.
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item views carry their TestsBean as the view tag; the view id picks the action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbOption:
                openMenuItem(v, (TestAllData.TestsBean) v.getTag());
                break;

            case R.id.mbButton:
                TestAllData.TestsBean selectedTest = (TestAllData.TestsBean) v.getTag();
                Intent intent1 = new Intent(Env.currentActivity, TestReportActivity.class);
                intent1.putExtra("test_id", selectedTest.get_id());
                // Opens the report for this test's id with request code 104.
                startActivityForResult(intent1, 104);
                Util.startAct(Env.currentActivity);
                break;
        }
    }

    /**
     * Builds a popup with delete and unpublish actions for one test; both show a progress dialog,
     * and on a non-null reply show its status and reload the list.
     */
    private void openMenuItem(View clickedView, TestAllData.TestsBean testsBean) {
        try {
            LayoutInflater inflater = (LayoutInflater) Env.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.custom_test_menu_layout, null);
            // WRAP_CONTENT sizes the popup to its layout.
            final PopupWindow mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Set an elevation value for popup window
            // Call requires API level 21
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPopupWindow.setElevation(5.0f);
            }

            MaterialButton mbDelete = popupView.findViewById(R.id.mbDelete);
            mbDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        // This ViewModel is scoped to the activity and initialised with an empty
                        // batch id, unlike the fragment-scoped one used for loading.
                        TestViewModel testViewModel = ViewModelProviders.of(getActivity()).get(TestViewModel.class);
                        testViewModel.init("", true);
                        testViewModel.deleteTestFromServer(testsBean.get_id()).observe(getActivity(), (GenericData genericData) -> {
                            if (genericData != null) {
                                Util.showSuccessSnackBar(coordinatorLayout, genericData.getStatus(), Env.currentActivity);
                                // The reload runs before the popup is dismissed; on a null reply
                                // the popup stays open.
                                syncWithServer(false);
                                mPopupWindow.dismiss();
                            } else {
                                // This branch runs only when genericData is null, so a generic
                                // message is shown.
                                Util.showErrorSnackBar(coordinatorLayout, "Something went wrong", Env.currentActivity);
                            }
                        });
                    } else {
                        Util.showNoInternetToast();
                    }
                }
            });

            MaterialButton mbUnpublish = popupView.findViewById(R.id.mbUnpublish);
            mbUnpublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        TestViewModel testViewModel = ViewModelProviders.of(getActivity()).get(TestViewModel.class);
                        testViewModel.init("", true);
                        testViewModel.unPublishTestFromServer(testsBean.get_id()).observe(getActivity(), (GenericData genericData) -> {
                            if (genericData != null) {
                                // Unpublish dismisses the popup before the snackbar and reload,
                                // unlike delete.
                                mPopupWindow.dismiss();
                                Util.showSuccessSnackBar(coordinatorLayout, genericData.getStatus(), Env.currentActivity);
                                syncWithServer(false);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Something went wrong", Env.currentActivity);
                            }
                        });
                    } else {
                        Util.showNoInternetToast();
                    }

                }
            });

            // Finally, show the popup window on app
            mPopupWindow.setOutsideTouchable(true);
            // Anchors the popup under the tapped option button with no offset, aligned to its
            // start edge.
            mPopupWindow.showAsDropDown(clickedView, 0, 0, Gravity.START | Gravity.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
