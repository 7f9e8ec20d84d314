/*
 * Lists the student's tests of type 3 for the selected batch, fetched through TestViewModel, and
 * lets the user narrow them with tag chips built from the fetched data. init wires the list and
 * chip group and does the first load, and only that first load creates the chips. Later reloads
 * from onResume and from a returning activity refresh the list but keep the chips and reapply the
 * chosen tag. testAllDataList holds every kept test, filterList the shown subset, and filterText
 * the chosen tag, where empty means no filter. The scroll position saved with the instance state
 * is reapplied after each new adapter and on resume.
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

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.student.adapter.test.LiveTestAdapter;
import com.melderio.example.student.dao.test.TestAllStudentData;
import com.melderio.example.student.model.TestViewModel;
import com.melderio.example.student.view.activity.test.TestReportStudentActivity;
import com.melderio.example.student.view.activity.test.TestV2WebStudentActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LiveTestFragment extends BaseFragment {

    private RecyclerView recycler_view;
    private TextView txtNoLiveClass, txtFilter;
    private View.OnClickListener onClickListener;
    private LiveTestAdapter liveTestAdapter;

    private LinearLayoutManager layoutManager;

    /**
     * All type 3 tests from the last response, before tag filtering.
     */
    private List<TestAllStudentData.TestsBean> testAllDataList = new ArrayList<>();
    /**
     * Tests shown now; this same list object is cleared, refilled and given to the adapter.
     */
    private List<TestAllStudentData.TestsBean> filterList = new ArrayList<>();

    /**
     * Scroll state of the layout manager, kept only in this field and not in the saved Bundle, so
     * it lasts only as long as this fragment instance.
     */
    private Parcelable state = null;
    /**
     * Tag of the chosen chip; an empty string means every kept test is shown.
     */
    private String filterText = "";
    private ChipGroup chipGroup;

    /**
     * Distinct tag names, compared case-sensitively, collected on the first load to build the
     * chips.
     */
    private HashSet<String> tags = new HashSet<>();

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_quize_test, container, false);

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
        // Captures the layout manager's state so setLayout can restore the scroll position when
        // the list is rebuilt.
        state = layoutManager.onSaveInstanceState();
    }

    private void init(View view) {
        try {
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            txtFilter = view.findViewById(R.id.txtFilter);


            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

            chipGroup = view.findViewById(R.id.chipGroup);
            // The checked chip's tag is its tag name, set equal to its text in setFilters, which
            // is what lets the loop below match chips by text.
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    Chip chip = group.findViewById(checkedId);
                    filterText = (String) chip.getTag();

                    // Restyles every chip: the chosen one is checked, coloured and disabled so it
                    // can't be tapped again, and the others are reset to white, unchecked and
                    // enabled.
                    for (int i = 0; i < chipGroup.getChildCount(); i++) {
                        Chip chip1 = (Chip) chipGroup.getChildAt(i);
                        if (chip1.getText().toString().equalsIgnoreCase(filterText)) {
                            chip1.setChecked(true);
                            chip1.setEnabled(false);
                            chip1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            chip1.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            chip1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                            chip1.setTextColor(getResources().getColor(R.color.md_grey800));
                            chip1.setChecked(false);
                            chip1.setEnabled(true);
                        }
                    }

                    // A chip is always chosen here, so filtering always applies: a test is kept
                    // when any of its tags matches the chip ignoring case, e.g. tag "physics"
                    // matches chip "Physics".
                    filterList.clear();
                    for (TestAllStudentData.TestsBean bean : testAllDataList) {
                        for (TestAllStudentData.TestsBean.TagsBean name : bean.getTags()) {
                            if (name.getName().equalsIgnoreCase(filterText))
                                filterList.add(bean);
                        }
                    }
                    setupAdapter(filterList);
                }
            });

            // Passing true makes this first load also build the chips.
            syncWithServer(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void syncWithServer(boolean isLoad) {
        try {
            // Without a connection only a toast is shown and the current list stays as it is.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                // The view model is scoped to this fragment and observed with it as lifecycle
                // owner, so the callback runs only while the fragment is at least started.
                TestViewModel viewModel = ViewModelProviders.of(this).get(TestViewModel.class);
                viewModel.init(Config.getSelectedBatchId());
                viewModel.getTestFromAPI().observe(this, response -> {
                    // The progress dialog is closed on every response, a null one included.
                    Util.dismissProDialog();

                    if (response != null) {
                        testAllDataList.clear();

                        if (response != null && response.getTests().size() > 0) {


                            for (TestAllStudentData.TestsBean bean : response.getTests()) {
                                // Only tests of type 3 are kept; all others are dropped before
                                // filtering.
                                if (bean.getType() == 3) {
                                    testAllDataList.add(bean);
                                }

                            }

                            // A fresh load rebuilds the list from the kept tests, keeping any chip
                            // filter currently applied.
                            filterList.clear();

                            for (TestAllStudentData.TestsBean bean : testAllDataList) {
                                // With no chip chosen every kept test is shown; otherwise the same
                                // tag match as in the chip listener applies.
                                if (filterText.isEmpty()) {
                                    filterList.add(bean);
                                    continue;
                                }
                                for (TestAllStudentData.TestsBean.TagsBean name : bean.getTags()) {
                                    if (name.getName().equalsIgnoreCase(filterText))
                                        filterList.add(bean);
                                }
                            }

                            setupAdapter(filterList);

                            // Only the first load builds chips; reloads pass false so no chip is
                            // added to the group a second time.
                            if (isLoad) {
                                if (testAllDataList != null && testAllDataList.size() > 0) {
                                    tags.clear();
                                    for (TestAllStudentData.TestsBean bean : testAllDataList) {
                                        for (TestAllStudentData.TestsBean.TagsBean name : bean.getTags()) {
                                            // The HashSet drops exact duplicate names so each name
                                            // gets one chip, and chip order follows the set's
                                            // iteration rather than the order of the tests.
                                            tags.add(name.getName());
                                        }
                                    }
                                    setFilters(tags);
                                }
                            }
                        } else {
                            // A response with no tests shows the no-tests text.
                            setupAdapter(null);
                        }
                    } else {
                        setupAdapter(null);
                    }
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFilters(HashSet<String> hashSet) {
        try {
            // The filter label is only ever made visible here, when at least one tag exists.
            if (hashSet.size() > 0) {
                txtFilter.setVisibility(View.VISIBLE);
            }
            for (String chipName : hashSet) {
                // Each chip carries its name both as text and as tag, which the checked-change
                // listener relies on.
                Chip chip = (Chip) LayoutInflater.from(Env.currentActivity).inflate(R.layout.chip_layout, null);
                chip.setText(chipName);
                chip.setTag(chipName);
                chipGroup.addView(chip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the given list through a new adapter and then restores the saved scroll position; a
     * null or empty list shows the no-tests text instead.
     */
    private void setupAdapter(List<TestAllStudentData.TestsBean> dataList) {
        try {
            if (dataList != null && dataList.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);

                liveTestAdapter = new LiveTestAdapter(Env.currentActivity, onClickListener, dataList);
                recycler_view.setAdapter(liveTestAdapter);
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

        // Reloads without rebuilding chips, then restores the scroll position at once;
        // setupAdapter restores it again once data arrives.
        syncWithServer(false);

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
            case R.id.mbButton1: {

                // The row's test and its button label are read from tags keyed by these view ids;
                // the first button acts only when its label is View Results.
                TestAllStudentData.TestsBean bean = (TestAllStudentData.TestsBean) view.getTag(R.id.txt_subject);
                String statusToShow = (String) view.getTag(R.id.txt_teacher_name);
                if (statusToShow.equalsIgnoreCase("View Results")) {
                    Intent i = new Intent(Env.currentActivity, TestReportStudentActivity.class);
                    i.putExtra("test_id", bean.get_id());
                    i.putExtra("test_name", bean.getName());
                    i.putExtra("attempts", bean.getPublish_settings().getAttempts());
                    startActivityForResult(i, 104);
                    Util.startAct(Env.currentActivity);
                }
                break;
            }
            case R.id.mbButton2: {
                TestAllStudentData.TestsBean bean = (TestAllStudentData.TestsBean) view.getTag(R.id.txt_subject_parent);
                String statusToShow = (String) view.getTag(R.id.tvTeacherName);

                // The label picks the action: Attempt opens the test player with request code 105,
                // and View Results opens the report with 104; case is ignored.
                if (statusToShow.equalsIgnoreCase("Attempt")) {
                    Intent i = new Intent(Env.currentActivity, TestV2WebStudentActivity.class);
                    i.putExtra("test_id", bean.get_id());
                    startActivityForResult(i, 105);
                    Util.startAct(Env.currentActivity);
                } else if (statusToShow.equalsIgnoreCase("View Results")) {
                    Intent i = new Intent(Env.currentActivity, TestReportStudentActivity.class);
                    i.putExtra("test_id", bean.get_id());
                    i.putExtra("test_name", bean.getName());
                    i.putExtra("attempts", bean.getPublish_settings().getAttempts());
                    startActivityForResult(i, 104);
                    Util.startAct(Env.currentActivity);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload depends on the result code the returning activity sets, not on the request
        // code, so only a result of 105 refreshes the list.
        if (resultCode == 105) {
            syncWithServer(false);
        }
    }
}
