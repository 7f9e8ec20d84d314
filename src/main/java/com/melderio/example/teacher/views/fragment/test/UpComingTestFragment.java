/*
 * Shows a teacher's published tests (status 1) in a RecyclerView, with tag chips that narrow the
 * list, pull-to-refresh, and buttons to publish a test or, from a popup menu, unpublish it. Data
 * comes in two ways: from the constructor list, shown when the view is built, or from
 * syncWithServer, which fetches tests through TestViewModel, caches the raw JSON and rebuilds the
 * lists. testAllDataList holds every published test and filterList the subset on screen. Both
 * lists end in setupAdapter, which builds a new adapter on each call. The scroll position is kept
 * in a field and reapplied after each adapter change and in onResume.
 */
package com.melderio.example.teacher.views.fragment.test;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.melderio.example.teacher.adapter.test.UpComingTestAdapter;
import com.melderio.example.teacher.dao.TestAllData;
import com.melderio.example.teacher.model.TestViewModel;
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

public class UpComingTestFragment extends BaseFragment {

    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefresh;
    private SkeletonScreen skeletonScreen;
    private RecyclerView recycler_view;
    private LinearLayoutManager layoutManager;
    private UpComingTestAdapter upComingTestAdapter;
    /**
     * All published tests from the latest data source. Chip filtering always starts from this
     * list, not from filterList, so switching chips can widen the view as well as narrow it.
     */
    private List<TestAllData.TestsBean> testAllDataList = new ArrayList<>();
    /**
     * The list shown on screen. It is cleared and refilled in place before each setupAdapter call.
     */
    private List<TestAllData.TestsBean> filterList = new ArrayList<>();

    private View.OnClickListener onClickListener;
    private TextView txtNoLiveClass;

    /**
     * The initial tests passed to the constructor. With the no-argument constructor it stays
     * empty, so init shows the empty message.
     */
    private List<TestAllData.TestsBean> dataList = new ArrayList<>();

    private ChipGroup chipGroup;
    private TextView txtFilter;
    /**
     * The layout manager's scroll state. It is held only in this field, not written to the Bundle,
     * and stays null until the first save.
     */
    private Parcelable state = null;
    /**
     * Tag name of the selected chip. An empty value means no filter, and syncWithServer then shows
     * every published test.
     */
    private String filterText = "";

    /**
     * Distinct tag names used to build the chips. The comparison is case-sensitive, so "Math" and
     * "math" give two chips.
     */
    private HashSet<String> tags = new HashSet<>();


    public UpComingTestFragment() {
    }

    /**
     * The list reference is stored as given and is read when init runs.
     */
    public UpComingTestFragment(List<TestAllData.TestsBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_up_coming_test, container, false);

        // If this runs on the main thread, runOnUiThread calls init at once, before the view is
        // returned. Otherwise init is queued and may run later.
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

        // onSaveInstanceState captures the current scroll position so that setLayout can put it
        // back later.
        state = layoutManager.onSaveInstanceState();
    }

    private void init(View view) {
        try {
            // The fragment receives the item buttons' clicks; onClick below dispatches them by
            // view id.
            onClickListener = this;

            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent,
                    R.color.colorPrimary, R.color.colorAccent);

            recycler_view = view.findViewById(R.id.recycler_view);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            txtFilter = view.findViewById(R.id.txtFilter);
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

            chipGroup = view.findViewById(R.id.chipGroup);

            // On each selection this restyles every chip, then rebuilds filterList from
            // testAllDataList and replaces the adapter.
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup chipGroup, int i) {
                    Chip chip = chipGroup.findViewById(i);
                    filterText = (String) chip.getTag();
                    for (int k = 0; k < UpComingTestFragment.this.chipGroup.getChildCount(); k++) {
                        Chip view1 = (Chip) UpComingTestFragment.this.chipGroup.getChildAt(k);

                        // The chip's text is compared with filterText, which was read from its
                        // tag. setFilters sets both to the same name, so exactly the tapped chip
                        // matches. That chip is disabled so it cannot be tapped again to uncheck
                        // it.
                        if (!view1.getText().toString().equalsIgnoreCase(filterText)) {
                            view1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                            view1.setTextColor(getResources().getColor(R.color.md_grey800));
                            view1.setChecked(false);
                            view1.setEnabled(true);
                        } else {
                            view1.setChecked(true);
                            view1.setEnabled(false);
                            view1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            view1.setTextColor(getResources().getColor(R.color.white));
                        }
                    }

                    filterList.clear();

                    // Tag names match case-insensitively. For example, test A with tags [Math,
                    // Quiz] and test B with [quiz] are both kept when the "Quiz" chip is chosen.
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
                    // A refresh passes false, so the existing chips are not rebuilt.
                    syncWithServer(false);
                }
            });

            // Shows the constructor's list and builds chips from its tags.
            setAdapter(dataList, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps only the published tests of the given list and shows them.
     **/
    private void setAdapter(List<TestAllData.TestsBean> testList, boolean isSyncTag) {
        try {
            if (testList != null && testList.size() > 0) {
                // When testList is null or empty, both lists are left as they were and only the
                // empty message is shown.
                testAllDataList.clear();

                if (testList != null && testList.size() > 0) {
                    for (TestAllData.TestsBean test : testList) {
                        // Only tests with status 1 are kept. For example, statuses [1, 0, 1] leave
                        // two tests.
                        if (test.getStatus() == 1) {
                            testAllDataList.add(test);
                        }
                    }
                    filterList.clear();
                    // filterList is reset to every published test, so any chip filter is dropped
                    // from what is shown.
                    filterList.addAll(testAllDataList);
                }
                setupAdapter(filterList);

                // Chips are built only when isSyncTag is set and at least one published test
                // exists.
                if (isSyncTag && testAllDataList != null && testAllDataList.size() > 0) {
                    tags.clear();
                    for (TestAllData.TestsBean testsBean : testAllDataList) {
                        for (TestAllData.TestsBean.TagsBean tbean : testsBean.getTags()) {
                            tags.add(tbean.getName());
                        }
                    }

                    setFilters(tags);
                }

            } else {
                setupAdapter(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * {@link HashSet} is used here to filter out all the duplicates.
     *
     * @param tags tags of the listed tests.
     */
    private void setFilters(HashSet<String> tags) {
        try {
            // The filter label becomes visible only when chips are added.
            txtFilter.setVisibility(View.VISIBLE);

            for (String tagsBean : tags) {

                // Each name becomes a chip whose text and tag are both the name. The checked
                // listener reads the tag as filterText. Chip order follows HashSet iteration, not
                // the order of the tests.
                @SuppressLint("InflateParams") Chip chip1 = (Chip) LayoutInflater.from(Env.currentActivity).inflate(R.layout.chip_layout, null);
                chip1.setText(tagsBean);
                chip1.setTag(tagsBean);

                // Chips are appended. Any chips already in the group are not removed here.
                chipGroup.addView(chip1);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Checks connectivity, shows skeleton rows over the list, requests the selected batch's tests,
     * and rebuilds the lists when the result arrives. isFirstSync decides whether chips are
     * rebuilt from the new tags.
     */
    private void syncWithServer(boolean isFirstSync) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // The skeleton placeholder replaces the list's content until the observer fires
                // and hides it.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(upComingTestAdapter)
                        .load(R.layout.item_skeleton)
                        .show();

                // Here the ViewModel is scoped to the fragment, while publish and unpublish use
                // the activity's scope.
                TestViewModel testViewModel = ViewModelProviders.of(this).get(TestViewModel.class);
                testViewModel.init(Config.getSelectedBatchId(), true);
                testViewModel.getTestFromAPI().observe(this, testAllData -> {
                    skeletonScreen.hide();
                    // Stops the pull-to-refresh spinner when this sync came from a swipe.
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    if (testAllData != null) {
                        // testAllDataList is cleared even when the response has no tests, and
                        // filterList is rebuilt from it, so an empty result empties both.
                        testAllDataList.clear();

                        // The raw server list, including unpublished tests, is cached under a key
                        // made from the selected batch id. An empty result keeps the old cache.
                        if (testAllData.getTests() != null && testAllData.getTests().size() > 0) {
                            String strJson = new Gson().toJson(testAllData.getTests());
                            Config.editor.putString(Config.getSelectedBatchId() + "_test_teacher", strJson);
                            Config.editor.commit();

                            for (TestAllData.TestsBean test : testAllData.getTests()) {
                                // The same status filter as setAdapter: only status 1 reaches
                                // testAllDataList, even though the full list was cached.
                                if (test.getStatus() == 1) {
                                    testAllDataList.add(test);
                                }
                            }
                        }

                        filterList.clear();
                        // A chip stays selected across a reload, so its filter is applied again.
                        for (TestAllData.TestsBean testsBean : testAllDataList)
                            if (filterText.isEmpty() || testsBean.hasTag(filterText))
                                filterList.add(testsBean);

                        // With a selected chip "Quiz" and published tests tagged [Quiz] and [Art],
                        // only the first is shown.
                        setupAdapter(filterList);

                        if (isFirstSync && testAllDataList != null && testAllDataList.size() > 0) {
                            tags.clear();
                            for (TestAllData.TestsBean testsBean : testAllDataList) {
                                for (TestAllData.TestsBean.TagsBean tbean : testsBean.getTags()) {
                                    tags.add(tbean.getName());
                                }
                            }

                            setFilters(tags);
                        }
                    } else {
                        // A null result shows the empty message but leaves testAllDataList and
                        // filterList unchanged.
                        setupAdapter(null);
                    }
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception ex) {
            // Hides the placeholder if anything in the setup above throws.
            skeletonScreen.hide();
            ex.printStackTrace();
        }

    }

    /**
     * Setting the adapter and updating the list on fragment UI.
     *
     * @param testList the tests to show.
     */
    private void setupAdapter(List<TestAllData.TestsBean> testList) {
        try {
            // Every non-empty call builds a fresh adapter, so the list is never updated in place.
            if (testList != null && testList.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);

                upComingTestAdapter = new UpComingTestAdapter(Env.currentActivity, onClickListener, testList);
                recycler_view.setAdapter(upComingTestAdapter);

                // Swapping the adapter resets scrolling, so the saved position is reapplied here.
                setLayout();
            } else {
                // Null and empty lists are treated alike: the list is hidden and the empty message
                // is shown.
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the saved scroll position when the fragment comes back into view.
        setLayout();
    }

    //this function help us to restore the our position either in rotation or switching between
    //Fragments and Activity.
    private void setLayout() {
        try {
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Both cases cast the tapped view's tag to TestsBean, so the adapter's buttons must carry
        // their row's test as the tag.
        switch (v.getId()) {
            case R.id.mbButton:
                TestAllData.TestsBean testData = (TestAllData.TestsBean) v.getTag();
                publishTestNow(testData.get_id());
                break;
            case R.id.imbOption:
                openMenuItem(v, (TestAllData.TestsBean) v.getTag());
                break;
        }
    }

    /**
     * Shows a progress dialog and asks the server to publish the test. On a non-null response it
     * resyncs the list and shows the response's status text. A null response shows an error
     * snackbar.
     */
    private void publishTestNow(String testId) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);

                TestViewModel testViewModel = ViewModelProviders.of(getActivity()).get(TestViewModel.class);
                // The batch id passed here is empty, and the request is keyed only by testId.
                testViewModel.init("", true);
                testViewModel.publishTestFromServer(testId).observe(getActivity(), testPublishResponse -> {
                    if (testPublishResponse != null) {
                        syncWithServer(false);

                        Util.showSuccessSnackBar(coordinatorLayout, testPublishResponse.getStatus(),
                                Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, "Something went wrong",
                                Env.currentActivity);
                    }
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Opens a popup anchored to the options button. Its delete button asks the server to unpublish
     * this test.
     */
    private void openMenuItem(View view, TestAllData.TestsBean test) {
        try {
            LayoutInflater mInflater = (LayoutInflater) Env.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View layout = mInflater.inflate(R.layout.custom_test_menu_layout, null);
            PopupWindow mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation is set only from API 21 onwards.
                mPopupWindow.setElevation(5.0f);
            }
            MaterialButton mbDelete = layout.findViewById(R.id.mbDelete);
            mbDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);

                        TestViewModel testViewModel = ViewModelProviders.of(getActivity()).get(TestViewModel.class);
                        testViewModel.init("", true);
                        testViewModel.unPublishTestFromServer(test.get_id()).observe(getActivity(), testPublishResponse -> {
                            if (testPublishResponse != null) {
                                // The popup is dismissed only after a non-null response. On an
                                // error it stays open.
                                mPopupWindow.dismiss();
                                syncWithServer(false);

                                Util.showSuccessSnackBar(coordinatorLayout, testPublishResponse.getStatus(),
                                        Env.currentActivity);
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "Something went wrong",
                                        Env.currentActivity);
                            }
                        });

                    } else {
                        Util.showNoInternetToast();
                    }


                }
            });
            MaterialButton mbUnpublish = layout.findViewById(R.id.mbUnpublish);
            // The unpublish button is hidden, and its listener does nothing.
            mbUnpublish.setVisibility(View.GONE);
            mbUnpublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // A touch outside the popup dismisses it.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.showAsDropDown(view, 0, 0, Gravity.START | Gravity.BOTTOM);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


}
