/*
 * Lists the tests whose status is 3, fetched through TestViewModel, and lets the user narrow them
 * by tag with chips, delete one, or open its report. onCreateViewPost runs init and then
 * syncWithServer(true) on the UI thread. The fetch observer copies the status-3 tests into
 * testAllDataList, resets filterList to them and, on the first load, builds one chip per distinct
 * tag name. Checking a chip rebuilds filterList from testAllDataList and passes it to
 * setupAdapter, which attaches a new adapter and restores the scroll position. A successful delete
 * fetches again without rebuilding the chips.
 */
package com.melderio.example.teacher.views.fragment.fee;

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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ExpensesFeeFragment extends BaseFragment {

    private RecyclerView recycler_view;
    private LinearLayoutManager layoutManager;
    private CoordinatorLayout coordinatorLayout;
    private CompletedTestAdapter completedTestAdapter;
    /**
     * Status-3 tests from the latest fetch; every chip filter is computed from this list.
     */
    private List<TestAllData.TestsBean> testAllDataList = new ArrayList<>();
    /**
     * The list on screen. It is cleared and refilled in place, and this same list object is passed
     * to each new adapter.
     */
    private List<TestAllData.TestsBean> filterList = new ArrayList<>();
    private View.OnClickListener onClickListener;
    private Parcelable state = null;
    /**
     * The tag of the checked chip. It stays empty until a chip is checked.
     */
    private String filterText = "";
    private TextView txtFilter, txtNoLiveClass;
    /**
     * Distinct tag names from the tests. The HashSet drops duplicates, so each name yields one
     * chip, in no fixed order.
     */
    private HashSet<String> tags = new HashSet<>();
    private ChipGroup chipGroup;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_completed_test, container, false);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                init(view);
                syncWithServer(true);
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        state = layoutManager.onSaveInstanceState();
    }

    private void init(View view) {
        try {
            onClickListener = this;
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
                    // setFilters stores each chip's tag name as its tag, so that name becomes the
                    // filter text.
                    Chip checkedChip = group.findViewById(checkedId);
                    filterText = (String) checkedChip.getTag();

                    // Each chip's text is compared with the filter, ignoring case. The matching
                    // chip is checked and disabled so tapping it again cannot uncheck it; the
                    // others reset to white with grey text and stay enabled.
                    for (int i=0;i<chipGroup.getChildCount();i++){
                        Chip chip = (Chip)chipGroup.getChildAt(i);
                        if (!chip.getText().toString().equalsIgnoreCase(filterText)) {
                            chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                            chip.setTextColor(getResources().getColor(R.color.md_grey800));
                            chip.setChecked(false);
                            chip.setEnabled(true);
                        } else {
                            chip.setChecked(true);
                            chip.setEnabled(false);
                            chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            chip.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                    filterList.clear();

                    // A test is added once for each matching tag. A test tagged both "Math" and
                    // "math" therefore appears twice when "math" is chosen.
                    for (TestAllData.TestsBean testsBean : testAllDataList) {
                        for (TestAllData.TestsBean.TagsBean tag : testsBean.getTags()) {
                            if (tag.getName().equalsIgnoreCase(filterText)) {
                                filterList.add(testsBean);
                            }
                        }
                    }
                    setupAdapter(filterList);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all existing chips before adding new ones, so a second call replaces the chips
     * instead of appending to them.
     */
    private void setFilters(HashSet<String> tags) {
        try {
            txtFilter.setVisibility(View.VISIBLE);
            chipGroup.removeAllViews();
            for (String tag : tags) {
                Chip chip = (Chip) LayoutInflater.from(Env.currentActivity).inflate(R.layout.chip_layout, null);
                chip.setText(tag);
                chip.setTag(tag);
                chipGroup.addView(chip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty list gets a new adapter and the saved scroll position. A null or empty list,
     * such as a chip filter that matches nothing, hides the list and shows txtNoLiveClass.
     */
    private void setupAdapter(List<TestAllData.TestsBean> testAllDataList) {
        try {
            if (testAllDataList != null && testAllDataList.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);

                completedTestAdapter = new CompletedTestAdapter(Env.currentActivity, onClickListener, testAllDataList);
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
        // Only the scroll position is restored here. Data is fetched when the view is created and
        // again after a delete.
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
    public void onClick(View view) {
        switch (view.getId()) {
            // Both cases cast the view's tag to TestsBean: imbOption opens the per-test menu, and
            // mbButton opens TestReportActivity with that test's id.
            case R.id.imbOption:
                openMenuItem(view, (TestAllData.TestsBean) view.getTag());
                break;

            case R.id.mbButton:
                TestAllData.TestsBean tests = (TestAllData.TestsBean) view.getTag();
                Intent intent = new Intent(Env.currentActivity, TestReportActivity.class);
                intent.putExtra("test_id", tests.get_id());
                startActivityForResult(intent, 104);
                Util.startAct(Env.currentActivity);
                break;
        }
    }

    private void openMenuItem(View view, TestAllData.TestsBean testsBean) {
        try {
            // Builds a wrap-content popup with a delete button and a hidden unpublish button,
            // anchored to the clicked option view.
            LayoutInflater inflater = (LayoutInflater) Env.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the custom layout/view
            View customView = inflater.inflate(R.layout.custom_test_menu_layout, null);
            // Initialize a new instance of popup window
            final PopupWindow mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Set an elevation value for popup window
            // Call requires API level 21
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPopupWindow.setElevation(5.0f);
            }

            MaterialButton mbDelete = customView.findViewById(R.id.mbDelete);
            mbDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);

                        // This view model is scoped to the activity, not the fragment, but the
                        // delete observer is tied to the fragment's lifecycle.
                        final TestViewModel testViewModel = ViewModelProviders.of(ExpensesFeeFragment.this.getActivity()).get(TestViewModel.class);
                        testViewModel.init("", true);
                        testViewModel.deleteTestFromServer(testsBean.get_id()).observe(ExpensesFeeFragment.this, new Observer<GenericData>() {
                            @Override
                            public void onChanged(@Nullable GenericData data) {
                                if (data != null) {
                                    Util.showSuccessSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                                    // After a successful delete the list is fetched again with
                                    // shouldShowTags false, so the chips from the first load stay,
                                    // and the full status-3 list is shown even if a chip is still
                                    // checked. The popup closes only on success.
                                    syncWithServer(false);
                                    mPopupWindow.dismiss();
                                } else {
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                                }
                            }
                        });

                    } else {
                        Util.showNoInternetToast();
                    }
                }
            });

            MaterialButton mbUnpublish = customView.findViewById(R.id.mbUnpublish);
            mbUnpublish.setVisibility(View.GONE);
            mbUnpublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Touches outside the popup dismiss it.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.showAsDropDown(view, 0, 0, Gravity.START | Gravity.BOTTOM);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncWithServer(boolean shouldShowTags) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                TestViewModel testViewModel = ViewModelProviders.of(this).get(TestViewModel.class);
                // The tests are requested for the batch returned by Config.getSelectedBatchId().
                testViewModel.init(Config.getSelectedBatchId(), true);
                testViewModel.getTestFromAPI().observe(this, new Observer<TestAllData>() {
                    @Override
                    public void onChanged(@Nullable TestAllData data) {
                        if (data != null) {
                            testAllDataList.clear();

                            if (data.getTests() != null && data.getTests().size() > 0) {
                                for (TestAllData.TestsBean testsBean: data.getTests()){
                                    // Only tests with status 3 are kept; all others are dropped
                                    // before filtering and tag collection.
                                    if (testsBean.getStatus() == 3){
                                        testAllDataList.add(testsBean);
                                    }
                                }
                            }
                            // The filter list is reset to the kept tests, even when none come
                            // back.
                            filterList.clear();
                            filterList.addAll(testAllDataList);
                            setupAdapter(filterList);

                            // Chips are rebuilt only on the first load and only when at least one
                            // test remains. Otherwise the existing chips and tag set stay
                            // unchanged.
                            if (shouldShowTags) {
                                if (testAllDataList != null && testAllDataList.size() > 0) {
                                    tags.clear();
                                    for (TestAllData.TestsBean testsBean : testAllDataList) {
                                        for (TestAllData.TestsBean.TagsBean tag:testsBean.getTags()){
                                            tags.add(tag.getName());
                                        }
                                    }
                                    setFilters(tags);
                                }
                            }
                        } else {
                            // Null data shows the empty state and leaves testAllDataList and
                            // filterList as they were.
                            setupAdapter(null);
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
}
