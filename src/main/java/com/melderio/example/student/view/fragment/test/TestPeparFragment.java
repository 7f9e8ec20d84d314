/*
 * Shows a student's tests whose type is 2 in a RecyclerView, with one filter chip per tag name,
 * pull-to-refresh and buttons that open a test's report or attempt screen. The first list comes
 * from the constructor and goes through setAdapter. Later loads come from TestViewModel through
 * syncWithServer, which also caches the JSON and a timestamp in Config. Both paths fill
 * testAllDataList, copy it into filterList and rebuild the adapter through setupAdapter. The chip
 * listener narrows filterList to the selected tag, and setLayout reapplies the scroll state saved
 * in onSaveInstanceState after each rebuild and on resume.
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
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.student.adapter.test.LastYearPeprarTestAdapter;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestPeparFragment extends BaseFragment {

    private RecyclerView recycler_view;
    private View.OnClickListener onClickListener;
    private TextView txtNoLiveClass;
    private LinearLayoutManager layoutManager;
    /**
     * Scroll position of layoutManager captured in onSaveInstanceState; it stays null until the
     * first save, so setLayout does nothing before then.
     */
    private Parcelable state = null;
    /**
     * Tests of type 2 from the latest load, unfiltered; the chip listener always filters from this
     * list.
     */
    private List<TestAllStudentData.TestsBean> testAllDataList;
    /**
     * List handed to the adapter, reused by clearing and refilling it before each setupAdapter
     * call.
     */
    private List<TestAllStudentData.TestsBean> filterList;
    private List<TestAllStudentData.TestsBean> dataList;
    private ChipGroup chipGroup;
    private TextView txtFilter;
    /**
     * Tag name of the selected chip, or empty after a server reload removes the chips.
     */
    private String filterText = "";
    /**
     * Distinct tag names, compared case-sensitively by the HashSet, used to build one chip each.
     */
    private HashSet<String> tags;
    private SwipeRefreshLayout swipeRefresh;
    private LastYearPeprarTestAdapter lastYearPeprarTestAdapter;
    private SkeletonScreen skeletonScreen;

    public TestPeparFragment() {
        // Passes null, so init ends in setupAdapter(null) and the empty-state text shows until a
        // refresh loads data.
        this(null);
    }

    public TestPeparFragment(List<TestAllStudentData.TestsBean> dataList) {
        testAllDataList = new ArrayList<>();
        filterList = new ArrayList<>();
        tags = new HashSet<>();
        this.dataList = new ArrayList<>();
        // The caller's list is kept as given, replacing the empty list created just above, and may
        // be null.
        this.dataList = dataList;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_quize_test, container, false);

        // Activity.runOnUiThread runs init at once when already on the UI thread, so views are
        // wired before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Needs layoutManager, which init creates.
        state = layoutManager.onSaveInstanceState();
    }

    private void init(View view) {
        try {

            // The fragment itself is the click listener passed to every adapter, so item buttons
            // land in onClick.
            onClickListener = this;
            recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            txtFilter = view.findViewById(R.id.txtFilter);
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

            chipGroup = view.findViewById(R.id.chipGroup);

            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary
                    , R.color.colorAccent);

            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup chipGrp, int checkedId) {
                    Chip chip = chipGrp.findViewById(checkedId);
                    // The filter key is the chip's tag, which setFilters sets to the tag name,
                    // equal to its text.
                    filterText = (String) chip.getTag();

                    // Marks only the chip whose text matches filterText as selected. It is
                    // disabled so it can't be unchecked, while the others are reset to unchecked,
                    // enabled and white.
                    for (int i = 0; i < chipGroup.getChildCount(); i++) {
                        Chip chipsCh = (Chip) chipGroup.getChildAt(i);
                        if (!chipsCh.getText().toString().equalsIgnoreCase(filterText)) {
                            chipsCh.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                            chipsCh.setTextColor(getResources().getColor(R.color.md_grey800));
                            chipsCh.setChecked(false);
                            chipsCh.setEnabled(true);
                        } else {
                            chipsCh.setChecked(true);
                            chipsCh.setEnabled(false);
                            chipsCh.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            chipsCh.setTextColor(getResources().getColor(R.color.white));
                        }
                    }

                    filterList.clear();


                    // Keeps tests having any tag whose name matches filterText, ignoring case.
                    // Selecting "Physics" keeps a test tagged "physics" and "Math".
                    for (TestAllStudentData.TestsBean testsBean : testAllDataList) {
                        for (TestAllStudentData.TestsBean.TagsBean tagsBean : testsBean.getTags()) {

                            if (tagsBean.getName().equalsIgnoreCase(filterText)) {
                                filterList.add(testsBean);
                            }
                        }
                    }

                    setupAdapter(filterList);
                }
            });

            // Pull-to-refresh reloads from the server; the spinner is stopped when data arrives or
            // when there is no connection.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    syncWithServer(false);
                }
            });

            // First fill, with chips built from the constructor's list.
            setAdapter(dataList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the whole list, keeps type-2 tests and shows them unfiltered; showFilters also builds
     * the chips. A null or empty list shows the empty-state text.
     */
    private void setAdapter(List<TestAllStudentData.TestsBean> dataList, boolean showFilters) {

        try {
            if (dataList != null && dataList.size() > 0) {

                testAllDataList.clear();
                if (dataList != null && dataList.size() > 0) {
                    Gson gson = new Gson();
                    // The full list is cached, including tests of other types.
                    Config.setTestsStudent(gson.toJson(dataList));


                    for (TestAllStudentData.TestsBean testsBean : dataList) {
                        if (testsBean.getType() == 2) {
                            testAllDataList.add(testsBean);
                        }
                    }

                    filterList.clear();
                    filterList.addAll(testAllDataList);
                    setupAdapter(filterList);

                    // Chips are only added here, without removing old ones, so this path is meant
                    // for the initial fill.
                    if (showFilters) {
                        if (testAllDataList != null && testAllDataList.size() > 0) {

                            tags.clear();
                            for (TestAllStudentData.TestsBean testsBean : testAllDataList) {
                                for (TestAllStudentData.TestsBean.TagsBean tagsBean : testsBean.getTags()) {
                                    tags.add(tagsBean.getName());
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
     * The chips are rebuilt on every load and any selected filter is cleared, so the list and
     * the chips stay in step.
     */
    private void syncWithServer(boolean isActRefresh) {
        try {

            // Without a connection no request is made; the refresh spinner stops and a toast is
            // shown.
            if (Util.hasInternet(Env.currentActivity)) {

                // A skeleton placeholder covers the list until the observer below receives data.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(lastYearPeprarTestAdapter)
                        .load(R.layout.item_skeleton)
                        .show();

                // The ViewModel is scoped to this fragment, so repeated refreshes reuse the same
                // instance and re-init it with the currently selected batch.
                final TestViewModel testViewModel = ViewModelProviders.of(this).get(TestViewModel.class);
                testViewModel.init(Config.getSelectedBatchId());
                // Runs each time the LiveData emits, hiding the skeleton and spinner before
                // handling the result.
                testViewModel.getTestFromAPI().observe(this, testsAllStudentData -> {
                    skeletonScreen.hide();
                    if (swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);

                    if (testsAllStudentData != null) {

                        testAllDataList.clear();
                        if (testsAllStudentData != null && testsAllStudentData.getTests().size() > 0) {
                            Gson gSonString = new Gson();
                            String data = gSonString.toJson(testsAllStudentData.getTests());
                            // Cache keys are prefixed with the batch id, so each batch has its own
                            // stored list and timestamp. The timestamp is what checkRefresh sends
                            // to the server.
                            Config.editor.putString(Config.getSelectedBatchId() + "_test_student", data);
                            Config.editor.commit();
                            Config.editor.putLong(Config.getSelectedBatchId() + "_test_student_ts", testsAllStudentData.getTs());
                            Config.editor.commit();

                            for (TestAllStudentData.TestsBean testsBean : testsAllStudentData.getTests()) {
                                if (testsBean.getType() == 2) {
                                    testAllDataList.add(testsBean);
                                }
                            }

                            filterList.clear();
                            filterList.addAll(testAllDataList);
                            setupAdapter(filterList);

                            // Old chips and the selected filter are dropped before the chips are
                            // rebuilt from the new tags.
                            chipGroup.removeAllViews();
                            filterText = "";
                            if (testAllDataList != null && testAllDataList.size() > 0) {

                                    tags.clear();
                                    for (TestAllStudentData.TestsBean batchesBean : testAllDataList) {
                                        for (TestAllStudentData.TestsBean.TagsBean tagsBean : batchesBean.getTags()) {
                                            tags.add(tagsBean.getName());
                                        }
                                    }

                                    setFilters(tags);
                            }
                        } else {
                            setupAdapter(null);
                        }
                    } else {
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

    private void setFilters(HashSet<String> tags) {
        try {
            // The "filter" label appears only when at least one tag exists; it is never hidden
            // again here.
            if (tags.size() > 0) {
                txtFilter.setVisibility(View.VISIBLE);
            }
            for (String tag : tags) {
                Chip chip = (Chip) LayoutInflater.from(Env.currentActivity).inflate(R.layout.chip_layout, null);
                chip.setText(tag);
                // Text and tag are both the tag name, and the chip listener relies on both: it
                // reads the tag and compares the text.
                chip.setTag(tag);
                chipGroup.addView(chip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh adapter is built on every call, so the RecyclerView's scroll would reset. setLayout
     * then reapplies the saved state.
     */
    private void setupAdapter(List<TestAllStudentData.TestsBean> dataList) {
        try {
            if (dataList != null && dataList.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                lastYearPeprarTestAdapter = new LastYearPeprarTestAdapter(Env.currentActivity, onClickListener, dataList);
                recycler_view.setAdapter(lastYearPeprarTestAdapter);
                setLayout();
            } else {
                // A null or empty list swaps the RecyclerView for the empty-state text.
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

        // Restores the saved scroll position when returning to the fragment.
        setLayout();
    }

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
    public void onClick(View v) {
        // Item buttons carry their test and their label as keyed view tags, and the label decides
        // the action.
        switch (v.getId()) {
            case R.id.mbButton1: {
                TestAllStudentData.TestsBean testsBean = (TestAllStudentData.TestsBean) v.getTag(R.id.txt_subject);
                String tag = (String) v.getTag(R.id.txt_teacher_name);
                // Only "View Results" does anything for the first button, ignoring case; other
                // labels are ignored.
                if (tag.equalsIgnoreCase("View Results")) {
                    Intent intent5 = new Intent(Env.currentActivity, TestReportStudentActivity.class);
                    intent5.putExtra("test_id", testsBean.get_id());
                    intent5.putExtra("test_name", testsBean.getName());
                    intent5.putExtra("attempts",testsBean.getPublish_settings().getAttempts());
                    // Request code 104 is used for the report screen, 105 for the attempt screen.
                    startActivityForResult(intent5, 104);
                    Util.startAct(Env.currentActivity);
                }
                break;
            }
            case R.id.mbButton2: {
                TestAllStudentData.TestsBean testsBean = (TestAllStudentData.TestsBean) v.getTag(R.id.txt_subject_parent);
                String tag = (String) v.getTag(R.id.tvTeacherName);
                // The second button either starts an attempt or opens results, depending on its
                // label.
                if (tag.equalsIgnoreCase("Attempt")) {
                    Intent intentt6 = new Intent(Env.currentActivity, TestV2WebStudentActivity.class);
                    intentt6.putExtra("test_id", testsBean.get_id());
                    startActivityForResult(intentt6, 105);
                    Util.startAct(Env.currentActivity);
                } else if (tag.equalsIgnoreCase("View Results")) {
                    Intent intent5 = new Intent(Env.currentActivity, TestReportStudentActivity.class);
                    intent5.putExtra("test_id", testsBean.get_id());
                    intent5.putExtra("test_name", testsBean.getName());
                    intent5.putExtra("attempts",testsBean.getPublish_settings().getAttempts());
                    startActivityForResult(intent5, 104);
                    Util.startAct(Env.currentActivity);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on the result code, not the request code. A screen that finishes with
        // result 105 triggers a reload whichever request opened it.
        if (resultCode == 105) {
            syncWithServer(false);
        }

    }

    /**
     * Asks the server whether the cached tests are stale and reloads them when they are.
     */
    private void checkRefresh() {

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // Sends the stored timestamp for the selected batch, or 1 when none has been saved yet.
        apiInterface.checkRefresh(Config.getJwtToken(), "tests_alt/listv2"
                , Config.preferences.getLong(Config.getSelectedBatchId() + "_test_student_ts", 1L)
                , Config.getSelectedBatchId()).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {

                // The progress dialog is dismissed on both success and failure.
                Util.dismissProDialog();

                GenericData genericData = response.body();
                if (genericData != null && response.isSuccessful()) {
                    // Reloads only when the body's code is 200 and it reports that a refresh is
                    // needed.
                    if (genericData.getCode() == 200 && genericData.isRefresh()) {
                        syncWithServer(false);
                    }

                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {

                // A failed call only logs its cause; the cached list stays on screen.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });

    }
}
