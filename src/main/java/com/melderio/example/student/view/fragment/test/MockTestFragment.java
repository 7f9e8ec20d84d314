/*
 * Shows a student's tests of type 1 in a RecyclerView, with chips built from the tests' tag names
 * that narrow the list to a single tag. Data comes either from the list passed to the constructor,
 * shown once the view is created, or from TestViewModel on pull-to-refresh or after a child screen
 * returns result code 105. testAllDataList holds every kept test and filterList the subset handed
 * to a fresh MockTestAdapter. Both loading paths cache the received list as Gson JSON in Config.
 * Taps on a row's buttons come back to onClick, which opens either the test-taking screen or the
 * report screen.
 */
package com.melderio.example.student.view.fragment.test;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.student.adapter.test.MockTestAdapter;
import com.melderio.example.student.dao.test.TestAllStudentData;
import com.melderio.example.student.model.TestViewModel;
import com.melderio.example.student.view.activity.test.TestReportStudentActivity;
import com.melderio.example.student.view.activity.test.TestV2WebStudentActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the click listener handed to each MockTestAdapter, so taps on row buttons land in
 * onClick below.
 */
public class MockTestFragment extends BaseFragment {
    /**
     * All tests of type 1 from the latest load; each load rebuilds it, and each chip selection
     * scans it again.
     */
    private List<TestAllStudentData.TestsBean> testAllDataList = new ArrayList<>();
    /**
     * The list currently shown; each setupAdapter call gets it (or null) and builds a new adapter
     * around it.
     */
    private List<TestAllStudentData.TestsBean> filterList = new ArrayList<>();
    private MockTestAdapter mockTestAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private ChipGroup chipGroup;
    private RecyclerView recycler_view;
    private LinearLayoutManager layoutManager;
    /**
     * Scroll position captured in onSaveInstanceState and reapplied by setLayout; it is kept in
     * this field, not in the Bundle, so it lasts only as long as this instance.
     */
    private Parcelable state = null;
    /**
     * Name of the selected chip's tag, compared without case against both chip text and test tag
     * names; empty means no chip is selected.
     */
    private String filterText = "";
    private View.OnClickListener onClickListener;

    private SkeletonScreen skeletonScreen;

    public MockTestFragment() {
    }

    /**
     * Field initializers run before this body, so this assignment replaces the empty list created
     * where dataList is declared below; the no-arg constructor keeps that empty list, and init
     * then shows the empty view.
     */
    public MockTestFragment(List<TestAllStudentData.TestsBean> dataList) {
        this.dataList = dataList;
    }

    private TextView txtNoLiveClass;
    private TextView txtFilter;

    @Override
    public View onCreateViewPost(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_quize_test, container, false);
        // Activity.runOnUiThread runs the task at once when already on the UI thread, so in that
        // case the views are wired before root is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                init(root);
            }
        });
        return root;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved position is applied again by setLayout on the next onResume or the next
        // non-empty setupAdapter call.
        state = layoutManager.onSaveInstanceState();
    }

    private HashSet<String> tags = new HashSet<>();
    private List<TestAllStudentData.TestsBean> dataList = new ArrayList<>();

    /**
     * Finds the views, attaches the chip and refresh listeners, then shows the constructor list
     * through setAdapter, which also builds the first chips. An exception is only printed, which
     * can leave the screen partly set up.
     */
    private void init(View view) {
        try {
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            txtFilter = view.findViewById(R.id.txtFilter);
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
            chipGroup = view.findViewById(R.id.chipGroup);
            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup chipGroup, int i) {
                    // The chip's tag holds its tag name, set in setFilters, so it becomes the new
                    // filter.
                    Chip chip = (Chip) chipGroup.findViewById(i);
                    filterText = (String) chip.getTag();

                    // Example: with chips Physics and Maths, tapping Maths checks and disables it
                    // in colorPrimary with white text, while Physics is unchecked, enabled and
                    // drawn white with grey text. Disabling the selected chip means tapping it
                    // again cannot clear the filter.
                    for (int j = 0; j < MockTestFragment.this.chipGroup.getChildCount(); j++) {
                        Chip chip1 = (Chip) MockTestFragment.this.chipGroup.getChildAt(j);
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
                    // Rebuilds the subset from testAllDataList: a test is added once for each of
                    // its tags whose name equals filterText ignoring case, so with filter "maths"
                    // a test tagged Maths is kept and one tagged only Physics is dropped.
                    filterList.clear();
                    for (TestAllStudentData.TestsBean dataBean : testAllDataList) {
                        for (TestAllStudentData.TestsBean.TagsBean tag : dataBean.getTags()) {
                            if (tag.getName().equalsIgnoreCase(filterText))
                                filterList.add(dataBean);

                        }
                    }
                    // If no test matches, setupAdapter shows the empty text instead of the list.
                    setupAdapter(filterList);

                }
            });
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull-to-refresh reloads from the server and passes true, so the chips are
                    // rebuilt and any selected filter is cleared.
                    syncWithServer(true);
                }
            });
            setAdapter(dataList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows tests passed in rather than fetched; type true also rebuilds the chip names from the
     * tags of the kept tests. A null or empty list only shows the empty view and leaves
     * testAllDataList and the chips as they were.
     */
    private void setAdapter(List<TestAllStudentData.TestsBean> tests, boolean type) {
        try {
            if (tests != null && tests.size() > 0) {
                testAllDataList.clear();
                if (tests != null && tests.size() > 0) {
                    // The whole list, including tests of other types, is cached as JSON before
                    // filtering.
                    String testStr = new Gson().toJson(tests);
                    Config.setTestsStudent(testStr);

                    // Only tests whose type is 1 are kept; the chip filter later works on this
                    // subset.
                    for (TestAllStudentData.TestsBean bean : tests) {
                        if (bean.getType() == 1)
                            testAllDataList.add(bean);
                    }
                    // A new load shows every kept test again, whatever tag was chosen before.
                    filterList.clear();
                    filterList.addAll(testAllDataList);
                    setupAdapter(filterList);

                    if (type) {
                        if (testAllDataList != null && testAllDataList.size() > 0) {
                            // The HashSet drops repeated names, so a tag used by many tests gives
                            // one chip; names that differ only in case stay separate.
                            tags.clear();
                            for (TestAllStudentData.TestsBean dataBean : testAllDataList) {
                                for (TestAllStudentData.TestsBean.TagsBean tag : dataBean.getTags()) {
                                    tags.add(tag.getName());
                                }
                            }
                            setFilters(tags);
                        }
                    }

                } else {
                    setupAdapter(null);
                }
            } else {
                setupAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without internet, the refresh spinner is stopped and a toast is shown; the list is left as
     * it is. type has the same meaning as in setAdapter.
     */
    private void syncWithServer(boolean type) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // While loading, the skeleton covers recycler_view with item_skeleton rows and is
                // given the current adapter to bring back on hide.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(mockTestAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                // ViewModelProviders.of(this) returns the TestViewModel kept for this fragment,
                // which is initialised with the selected batch id before its API data is observed.
                TestViewModel model = ViewModelProviders.of(this).get(TestViewModel.class);
                model.init(Config.getSelectedBatchId());
                // Each emitted result first hides the skeleton and stops the refresh spinner, then
                // updates the list.
                model.getTestFromAPI().observe(this, data -> {
                    skeletonScreen.hide();

                    if (swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);
                    // A null result or an empty test list shows the empty view; testAllDataList is
                    // cleared only for a non-null result.
                    if (data != null) {
                        testAllDataList.clear();
                        if (data != null && data.getTests().size() > 0) {
                            String dataStr = new Gson().toJson(data.getTests());
                            // The JSON is stored under the selected batch id plus "_test_student",
                            // and the result's ts under the same prefix plus "_test_student_ts",
                            // with a commit after each put.
                            Config.editor.putString(Config.getSelectedBatchId() + "_test_student", dataStr);
                            Config.editor.commit();
                            Config.editor.putLong(Config.getSelectedBatchId() + "_test_student_ts", data.getTs());
                            Config.editor.commit();
                            for (TestAllStudentData.TestsBean bean : data.getTests()) {
                                if (bean.getType() == 1)
                                    testAllDataList.add(bean);
                            }

                            filterList.clear();
                            filterList.addAll(testAllDataList);
                            setupAdapter(filterList);

                            if (type) {
                                if (testAllDataList != null && testAllDataList.size() > 0) {
                                    tags.clear();
                                    for (TestAllStudentData.TestsBean dataBean : testAllDataList) {
                                        for (TestAllStudentData.TestsBean.TagsBean tag : dataBean.getTags()) {
                                            tags.add(tag.getName());
                                        }
                                    }
                                    chipGroup.removeAllViews();
                                    // filterText is reset so it agrees with the full list just
                                    // shown, since no chip is selected once the new chips are
                                    // added.
                                    filterText = "";
                                    setFilters(tags);
                                }
                            }

                        } else {
                            //show empty view
                            setupAdapter(null);
                        }
                    } else {
                        //show empty view
                        setupAdapter(null);
                    }
                });

            } else {
                if (swipeRefresh != null && swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chips are only added, never removed; syncWithServer clears chipGroup before calling this,
     * so its chips are not duplicated.
     */
    private void setFilters(HashSet<String> tags) {
        try {
            // txtFilter is only ever made visible here; an empty set leaves its visibility as it
            // was.
            if (tags.size() > 0) {
                txtFilter.setVisibility(View.VISIBLE);
            }
            for (String tag : tags) {
                // Inflated with no parent, so the ChipGroup becomes its parent through addView.
                Chip chip = (Chip) LayoutInflater.from(Env.currentActivity).inflate(R.layout.chip_layout, null);
                chip.setText(tag);
                // The tag carries the name back to the checked-change listener, which reads it as
                // filterText.
                chip.setTag(tag);
                chipGroup.addView(chip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each non-empty call builds a new MockTestAdapter around the given list, with this fragment
     * as click listener, and reapplies the saved scroll position; null or empty hides the list and
     * shows txtNoLiveClass.
     */
    private void setupAdapter(List<TestAllStudentData.TestsBean> dataList) {
        try {
            if (dataList != null && dataList.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                mockTestAdapter = new MockTestAdapter(Env.currentActivity, onClickListener, dataList);
                recycler_view.setAdapter(mockTestAdapter);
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
        // Restores the saved scroll position each time the fragment returns to the foreground.
        setLayout();
    }

    /**
     * Does nothing until onSaveInstanceState has stored a state.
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

    /**
     * Each row button carries its test and a status label as view tags, keyed by the ids read
     * below; the label text, compared without case, picks which screen opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first button only acts on "View Results"; any other label does nothing.
            case R.id.mbButton1:
                TestAllStudentData.TestsBean data = (TestAllStudentData.TestsBean) v.getTag(R.id.txt_subject);
                String testStatus = (String) v.getTag(R.id.txt_teacher_name);

                if (testStatus.equalsIgnoreCase("View Results")) {
                    Intent intent = new Intent(Env.currentActivity, TestReportStudentActivity.class);
                    intent.putExtra("test_id", data.get_id());
                    intent.putExtra("test_name", data.getName());
                    intent.putExtra("attempts", data.getPublish_settings().getAttempts());
                    // Request code 104 is sent, but onActivityResult checks only the result code.
                    startActivityForResult(intent, 104);
                    Util.startAct(Env.currentActivity);
                }
                break;
            // The second button opens the web test screen with just the test id for "Attempt", and
            // the report screen with id, name and attempts for "View Results".
            case R.id.mbButton2:
                TestAllStudentData.TestsBean data1 = (TestAllStudentData.TestsBean) v.getTag(R.id.txt_subject_parent);
                String testStatus1 = (String) v.getTag(R.id.tvTeacherName);

                if (testStatus1.equalsIgnoreCase("Attempt")) {
                    Intent intent = new Intent(Env.currentActivity, TestV2WebStudentActivity.class);
                    intent.putExtra("test_id", data1.get_id());
                    startActivityForResult(intent, 104);
                    Util.startAct(Env.currentActivity);
                } else if (testStatus1.equalsIgnoreCase("View Results")) {
                    Intent intent = new Intent(Env.currentActivity, TestReportStudentActivity.class);
                    intent.putExtra("test_id", data1.get_id());
                    intent.putExtra("test_name", data1.getName());
                    intent.putExtra("attempts", data1.getPublish_settings().getAttempts());
                    startActivityForResult(intent, 104);
                    Util.startAct(Env.currentActivity);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 105 from the opened screen triggers a reload that rebuilds the chips.
        if (resultCode == 105) {
            syncWithServer(true);
        }
    }
}
