/*
 * Shows a teacher's completed tests (those with status 3) in a RecyclerView, with tag chips for
 * filtering, swipe-to-refresh and a popup menu on each item. Data arrives in one of two ways. The
 * constructor list is passed by init to setAdapter with chip building on. syncWithServer loads
 * through TestViewModel, caches the JSON in Config under the selected batch id and rebuilds the
 * lists. testAllDataList holds every status-3 test, filterList holds the subset shown, and
 * filterText holds the selected chip's tag that chooses that subset. setupAdapter replaces the
 * adapter on each change, and setLayout then restores the scroll position saved in
 * onSaveInstanceState.
 */
package com.melderio.example.teacher.views.fragment.test;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.melderio.example.teacher.adapter.test.CompletedTestAdapter;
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

public class CompletedTestFragment extends BaseFragment {

    /**
     * Set to this fragment in init and handed to each new CompletedTestAdapter, so clicks on an
     * item's buttons arrive in onClick below.
     */
    private View.OnClickListener onClickListener;
    private TextView txtNoLiveClass, txtFilter;
    private RecyclerView recycler_view;
    private SwipeRefreshLayout swipeRefresh;
    private CoordinatorLayout coordinatorLayout;
    private CompletedTestAdapter completedTestAdapter;
    /**
     * Every status-3 test from the latest load; chip filtering and tag collection both read from
     * this list.
     */
    private List<TestAllData.TestsBean> testAllDataList = new ArrayList<>();
    /**
     * The list actually shown: either all of testAllDataList or the part matching filterText.
     */
    private List<TestAllData.TestsBean> filterList = new ArrayList<>();
    /**
     * Tests given through the constructor and read only once, by init. When the system recreates
     * the fragment it calls the no-argument constructor, so this list then stays empty.
     */
    private List<TestAllData.TestsBean> dataList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private SkeletonScreen skeletonScreen;
    /**
     * Scroll position captured in onSaveInstanceState; null until the first save, and while it is
     * null setLayout does nothing.
     */
    private Parcelable state = null;
    private ChipGroup chipGroup;
    /**
     * Tag of the selected chip. An empty string means no chip is chosen, which syncWithServer
     * treats as showing every test.
     */
    private String filterText = "";
    /**
     * Distinct tag names, compared case-sensitively by the set; each one becomes one chip.
     */
    private HashSet<String> tags = new HashSet<>();

    public CompletedTestFragment() {
    }

    public CompletedTestFragment(List<TestAllData.TestsBean> data) {
        this.dataList = data;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_completed_test, container, false);
        // runOnUiThread runs the Runnable at once when called on the main thread, as onCreateView
        // normally is, so the views are set up before the view is returned.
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
        // The layout manager's state goes into a field rather than into outState, so it lasts only
        // as long as this fragment instance; setLayout reads it back.
        state = layoutManager.onSaveInstanceState();
    }

    private void init(final View view) {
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
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    // checkedId is the id of the chip just checked. Its tag holds the same string
                    // as its text, as set in setFilters.
                    Chip chip = group.findViewById(checkedId);
                    filterText = (String) chip.getTag();

                    // Highlight the selected chip and reset the others
                    for (int count = 0; count < chipGroup.getChildCount(); count++) {
                        Chip chip1 = (Chip) chipGroup.getChildAt(count);
                        // Chips are matched on text, ignoring case. The matching chip turns
                        // primary-coloured and is disabled so it cannot be tapped off, while every
                        // other chip is reset to white and unchecked.
                        if (!chip1.getText().toString().equalsIgnoreCase(filterText)) {
                            chip1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                            chip1.setTextColor(getResources().getColor(R.color.md_grey800));
                            chip1.setChecked(false);
                            chip1.setEnabled(true);
                        } else {
                            chip1.setChecked(true);
                            chip1.setEnabled(false);
                            chip1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            chip1.setTextColor(getResources().getColor(R.color.white));
                        }
                    }

                    // Rebuilt from testAllDataList, not from the current filterList, so switching
                    // chips never narrows an earlier filter. A test is added once for each of its
                    // tags that matches.
                    filterList.clear();
                    for (TestAllData.TestsBean testsBean : testAllDataList) {
                        for (TestAllData.TestsBean.TagsBean tagsBean : testsBean.getTags()) {
                            if (tagsBean.getName().equalsIgnoreCase(filterText)) {
                                filterList.add(testsBean);
                            }
                        }
                    }
                    setupAdapter(filterList);
                }
            });

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull reloads from the server without rebuilding the chips, so the current
                    // chips and selection stay.
                    syncWithServer(false);
                }
            });
            // The first display uses the constructor data, with chip building turned on.
            setAdapter(dataList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Old chips are removed first so a rebuild does not duplicate them. New chips follow the
     * HashSet's iteration order, not a sorted order.
     */
    private void setFilters(HashSet<String> data) {
        try {
            txtFilter.setVisibility(View.VISIBLE);
            chipGroup.removeAllViews();
            for (String id : data) {
                Chip chip = (Chip) LayoutInflater.from(Env.currentActivity).inflate(R.layout.chip_layout, null);
                chip.setText(id);
                // The tag equals the text so the checked-change listener can read the filter
                // string back from the chip.
                chip.setTag(id);
                chipGroup.addView(chip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a fresh adapter instead of updating the old one, which drops the
     * RecyclerView's scroll position, so setLayout then reapplies the saved one. A null or empty
     * list hides the RecyclerView and shows the empty-state text instead.
     */
    private void setupAdapter(List<TestAllData.TestsBean> data) {
        try {
            if (data != null && data.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                completedTestAdapter = new CompletedTestAdapter(Env.currentActivity, onClickListener, data);
                recycler_view.setAdapter(completedTestAdapter);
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
        // Reapplies the saved scroll state when the user returns to the fragment.
        setLayout();
    }

    private void setLayout() {
        try {
            if (state != null) {
                // The same saved state is restored every time. The field is never reset to null,
                // so later adapter swaps also jump back to this position.
                layoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case casts the clicked view's tag to the TestsBean of its row.
        switch (v.getId()) {
            case R.id.mbButton:
                TestAllData.TestsBean testsBean1 = (TestAllData.TestsBean) v.getTag();
                Intent intent = new Intent(Env.currentActivity, TestReportActivity.class);
                intent.putExtra("test_id", testsBean1.get_id());
                // Request code 104 identifies this launch when a result comes back to the
                // fragment; the report screen receives only the test id.
                startActivityForResult(intent, 104);
                Util.startAct(Env.currentActivity);
                break;
            case R.id.imbOption:
                TestAllData.TestsBean testsBean = (TestAllData.TestsBean) v.getTag();
                openMenuItem(v, testsBean);
                break;
        }
    }

    /**
     * Builds a dropdown popup under the tapped option button that offers delete. The unpublish
     * button is hidden and its handler is empty.
     */
    private void openMenuItem(View v, final TestAllData.TestsBean dataBean) {
        try {
            LayoutInflater inflater = (LayoutInflater) Env.currentActivity.getSystemService(Env.currentActivity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.custom_test_menu_layout, null);
            final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPopupWindow.setElevation(5.0f);
            }
            MaterialButton mbDelete = popupView.findViewById(R.id.mbDelete);
            mbDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        // The ViewModel is scoped to the activity here, unlike the fragment-scoped
                        // one in syncWithServer, and init is given an empty batch id; the delete
                        // observer is tied to the fragment's lifecycle.
                        TestViewModel testViewModel = ViewModelProviders.of(getActivity()).get(TestViewModel.class);
                        testViewModel.init("", true);
                        // On success the server's status message is shown, the list reloads and
                        // the popup closes. On a null result an error snackbar appears and the
                        // popup stays open for another try.
                        testViewModel.deleteTestFromServer(dataBean.get_id()).observe(CompletedTestFragment.this, data -> {
                            if (data != null) {
                                Util.showSuccessSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                                syncWithServer(false);
                                mPopupWindow.dismiss();
                            } else
                                Util.showErrorSnackBar(coordinatorLayout, "Unable to delete test", Env.currentActivity);
                        });
                    } else {
                        Util.showNoInternetToast();
                    }
                }
            });
            MaterialButton mbUnpublish = popupView.findViewById(R.id.mbUnpublish);
            mbUnpublish.setVisibility(View.GONE);
            mbUnpublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            mPopupWindow.setOutsideTouchable(true);
            // Gravity START|BOTTOM lines up the popup's start edge with the anchor's and places it
            // below the anchor.
            mPopupWindow.showAsDropDown(v, 0, 0, Gravity.START | Gravity.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only status-3 tests and shows all of them with no chip filter applied. For example,
     * tests with statuses 1, 3 and 3 give a two-row list. A null or empty input shows the empty
     * state but leaves testAllDataList as it was.
     */
    private void setAdapter(List<TestAllData.TestsBean> data, boolean flag) {
        try {
            if (data != null && data.size() > 0) {
                testAllDataList.clear();

                if (data != null && data.size() > 0) {
                    for (TestAllData.TestsBean testsBean : data) {
                        if (testsBean.getStatus() == 3) {
                            testAllDataList.add(testsBean);
                        }
                    }
                    filterList.clear();
                    filterList.addAll(testAllDataList);
                }

                setupAdapter(filterList);

                // When flag is true, chips are collected from the tags of every kept test. If no
                // test has status 3, the chip group is left untouched.
                if (flag) {
                    if (testAllDataList != null && testAllDataList.size() > 0) {
                        tags.clear();
                        for (TestAllData.TestsBean data1 : testAllDataList) {
                            for (TestAllData.TestsBean.TagsBean res : data1.getTags()) {
                                tags.add(res.getName());
                            }
                        }
                        setFilters(tags);
                    }
                }
            } else
                setupAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncWithServer(boolean checkValidation) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // The skeleton covers the list, bound to the current adapter, until the response
                // arrives.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(completedTestAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // Scoped to the fragment, so repeated calls get the same TestViewModel instance
                // for this fragment.
                TestViewModel testViewModel = ViewModelProviders.of(this).get(TestViewModel.class);
                testViewModel.init(Config.getSelectedBatchId(), true);
                testViewModel.getTestFromAPI().observe(this, values -> {
                    skeletonScreen.hide();
                    if (swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);
                    if (values != null) {
                        // The list is cleared before the empty check, and filterList is rebuilt from
                        // it, so an empty response empties both.
                        this.testAllDataList.clear();
                        if (values.getTests() != null && values.getTests().size() > 0) {
                            String data = new Gson().toJson(values.getTests());
                            // The raw tests of every status are cached under the selected batch id
                            // plus "_test_teacher". Nothing is written when the response list is
                            // empty.
                            Config.editor.putString(Config.getSelectedBatchId() + "_test_teacher", data);
                            Config.editor.commit();
                            for (TestAllData.TestsBean testsBean : values.getTests()) {
                                if (testsBean.getStatus() == 3) {
                                    testAllDataList.add(testsBean);
                                }
                            }
                        }
                        filterList.clear();
                        // A chip stays selected across a reload, so its filter is applied again.
                        for (TestAllData.TestsBean testsBean : testAllDataList)
                            if (filterText.isEmpty() || testsBean.hasTag(filterText))
                                filterList.add(testsBean);
                        setupAdapter(filterList);
                        // A reload rebuilds the chips only when checkValidation is true; the
                        // refresh and delete callers in this file pass false.
                        if (checkValidation) {
                            if (testAllDataList != null && testAllDataList.size() > 0) {
                                tags.clear();
                                for (TestAllData.TestsBean data1 : testAllDataList) {
                                    for (TestAllData.TestsBean.TagsBean res : data1.getTags()) {
                                        tags.add(res.getName());
                                    }
                                }
                                setFilters(tags);
                            }
                        }
                    } else {
                        // A null response shows the empty state but leaves the old lists in place.
                        setupAdapter(null);
                    }
                });
            } else {
                // Without a connection the skeleton is hidden and the refresh spinner stopped.
                if (skeletonScreen != null)
                    skeletonScreen.hide();
                if (swipeRefresh != null && swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            // The skeleton is hidden on any exception so it does not stay over the list.
            if (skeletonScreen != null)
                skeletonScreen.hide();
            e.printStackTrace();
        }
    }
}
