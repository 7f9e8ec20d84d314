/*
 * Shows a student's quiz tests (entries whose type is 0) in a RecyclerView, with tag chips for
 * filtering and swipe-to-refresh reloading from the server. The list passed to the constructor
 * feeds init, which calls setAdapter; setAdapter keeps the type-0 tests, shows them through
 * setupAdapter and builds chips through setFilters. A refresh goes through syncWithServer, which
 * observes TestViewModel, caches the response in shared preferences and rebuilds the list and
 * chips the same way. The fields testAllDataList, filterList, tags and filterText are shared state
 * between these paths. Tapping a row button opens either the web attempt screen or the report
 * screen, and a result code of 105 triggers a reload.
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
import com.melderio.example.student.adapter.test.QuizeTestAdapter;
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
 * Acts as the click listener for the adapter's row buttons through onClick, so BaseFragment is
 * used here as a View.OnClickListener.
 */
public class QuizTestFragment extends BaseFragment {
    private LinearLayoutManager layoutManager;
    /**
     * Holds the type-0 tests from the most recent load. The chip filter always searches this list,
     * so picking another chip never narrows a list that was already filtered.
     */
    private List<TestAllStudentData.TestsBean> testAllDataList = new ArrayList<>();

    private View.OnClickListener onClickListener;

    private RecyclerView recycler_view;
    private SkeletonScreen skeletonScreen;
    private QuizeTestAdapter quizeTestAdapter;
    private TextView txtNoLiveClass;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Used only for the first load in init. The no-argument constructor leaves it as an empty
     * list, so that first load shows the no-data text.
     */
    private List<TestAllStudentData.TestsBean> dataList=new ArrayList<>();
    /**
     * Holds the list currently handed to the adapter. It is cleared and refilled in place rather
     * than replaced.
     */
    private List<TestAllStudentData.TestsBean> filterList = new ArrayList<>();

    /**
     * Keeps the scroll state in a field, not in the Bundle, so it lasts only while this fragment
     * instance exists. setLayout reapplies it after every new adapter and in onResume.
     */
    private Parcelable state = null;

    private ChipGroup chipGroup;
    private TextView txtFilter;
    /**
     * Holds the tag of the checked chip. A server reload resets it to an empty string, meaning no
     * chip is selected.
     */
    private String filterText = "";

    /**
     * A HashSet, so each tag name gets one chip even when many tests share it. Chip order follows
     * the set's iteration order, not the order of the tests.
     */
    private HashSet<String> tags = new HashSet<>();

    public QuizTestFragment(){
    }

    public QuizTestFragment(List<TestAllStudentData.TestsBean> quizTestList){
        this.dataList=quizTestList;
    }

    @Override
    public View
    onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_quize_test, container, false);

        // Activity.runOnUiThread runs init at once when already on the UI thread, before the view
        // is returned; otherwise it posts init to run later.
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
        state = layoutManager.onSaveInstanceState();
    }

    private void init(View view){
        try{
            // The adapter receives this listener, so row button taps come back to onClick below.
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            txtFilter = view.findViewById(R.id.txtFilter);

            layoutManager = new LinearLayoutManager(getContext());

            recycler_view.setLayoutManager(layoutManager);

            chipGroup = view.findViewById(R.id.chipGroup);
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(
                    R.color.colorPrimary,
                    R.color.colorAccent,
                    R.color.colorPrimary,
                    R.color.colorAccent
            );
            // On a chip check, the checked chip is highlighted and disabled, so it cannot be
            // tapped off. Every other chip is reset to white, unchecked and enabled. The list is
            // then rebuilt from the tests that carry the chosen tag.
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    Chip chip = group.findViewById(checkedId);
                    // setFilters stores the tag name both as the chip's tag and as its text, so
                    // comparing the text below matches exactly one chip per name.
                    filterText = (String) chip.getTag();

                    for (int i=0;i<chipGroup.getChildCount();i++){
                        Chip tmpChip = (Chip) chipGroup.getChildAt(i);

                        String tmpText = tmpChip.getText().toString();

                        if (!tmpText.equalsIgnoreCase(filterText)){
                            tmpChip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                            tmpChip.setTextColor(getResources().getColor(R.color.md_grey800));
                            tmpChip.setChecked(false);
                            tmpChip.setEnabled(true);

                        }else {
                            tmpChip.setChecked(true);
                            tmpChip.setEnabled(false);
                            tmpChip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            tmpChip.setTextColor(getResources().getColor(R.color.white));
                        }

                    }

                    // Tags are matched case-insensitively. A test is added once for each of its
                    // tags that matches, so with filter "math" a test tagged ["Math", "Algebra"]
                    // is added once.
                    filterList.clear();
                    for (TestAllStudentData.TestsBean testBean: testAllDataList){
                        for (TestAllStudentData.TestsBean.TagsBean tagsBean:testBean.getTags()){
                            String tmpTag = tagsBean.getName();

                            if (tmpTag.equalsIgnoreCase(filterText)){
                                filterList.add(testBean);
                            }
                        }
                    }
                    setupAdapter(filterList);

                }


            });

            // A swipe calls syncWithServer(true), so the chips are rebuilt from the fresh data as
            // well.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    syncWithServer(true);
                }
            });

            // The first load uses the list passed to the constructor and builds the filter chips
            // from it; a swipe refresh calls syncWithServer(true), which rebuilds the chips.
            setAdapter(dataList,true);


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the tests whose type is 0. For example, input types [0, 1, 0] show two rows. With
     * isSetFilters it also collects every tag name of those tests and adds chips for them. Unlike
     * syncWithServer, it does not clear existing chips first.
     */
    private void setAdapter(List<TestAllStudentData.TestsBean> dataList,boolean isSetFilters){
        try{
            if (dataList!=null && dataList.size()>0){
                testAllDataList.clear();

                //****** extract only normal quiz data from this list
                if (dataList!=null && dataList.size()>0){
                    for (TestAllStudentData.TestsBean testBean : dataList){
                        if (testBean.getType()==0){
                            testAllDataList.add(testBean);
                        }
                    }

                    // Starts with no filter: every type-0 test is shown.
                    filterList.clear();
                    filterList.addAll(testAllDataList);

                    setupAdapter(filterList);

                    if (isSetFilters){
                        //**** GET TAGS LIST AND SHOWING CHIPS
                        if (testAllDataList!=null && testAllDataList.size()>0){
                            tags.clear();

                            for (TestAllStudentData.TestsBean testBean : testAllDataList){
                                for (TestAllStudentData.TestsBean.TagsBean tmpTag : testBean.getTags()){
                                    tags.add(tmpTag.getName());
                                }
                            }
                            setFilters(tags);

                        }

                    }
                }else {
                    setupAdapter(null);
                }
            }else {

                setupAdapter(null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a skeleton over the list while the tests are loaded for the selected batch. Without a
     * connection it stops the refresh spinner and shows a toast.
     */
    private void syncWithServer(boolean isSetFilters){
        try{
            if (Util.hasInternet(Env.currentActivity)){
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(quizeTestAdapter)
                        .load(R.layout.item_skeleton)
                        .show();

                // ViewModelProviders.of(this) ties the model to this fragment. init receives the
                // selected batch id, and the LiveData observer below is bound to the fragment's
                // lifecycle.
                TestViewModel model = ViewModelProviders.of(this).get(TestViewModel.class);
                model.init(Config.getSelectedBatchId());
                model.getTestFromAPI()
                        .observe(this, dataList ->{
                            // The skeleton and the refresh spinner are stopped before the response
                            // is checked, so both go away even when the response holds no data.
                            skeletonScreen.hide();

                            if (swipeRefresh.isRefreshing()){
                                swipeRefresh.setRefreshing(false);
                            }

                            if (dataList!=null){

                                // Cleared before the empty check. After an empty response the chip
                                // filter therefore finds nothing, even though the old chips
                                // remain.
                                testAllDataList.clear();
                                List<TestAllStudentData.TestsBean> allDataList = dataList.getTests();
                                //****** save api response in shared preference
                                if (dataList!=null && dataList.getTests().size()>0){
                                    Gson gson=new Gson();
                                    String json=gson.toJson(dataList.getTests());
                                    // Caches all tests, of every type, as JSON under the batch id
                                    // plus "_test_student", and the response's ts value under
                                    // "_test_student_ts". This happens only when the response is
                                    // non-empty, so an empty response leaves the previous cache
                                    // unchanged.
                                    Config.editor.putString(Config.getSelectedBatchId()+"_test_student",json);
                                    Config.editor.commit();

                                    Config.editor.putLong(Config.getSelectedBatchId()+"_test_student_ts",dataList.getTs());
                                    Config.editor.commit();


                                    //****** extract only normal quiz data from this list
                                    for (TestAllStudentData.TestsBean testBean : allDataList){
                                        if (testBean.getType()==0){
                                            testAllDataList.add(testBean);
                                        }
                                    }

                                    filterList.clear();
                                    filterList.addAll(testAllDataList);

                                    setupAdapter(filterList);

                                    if (isSetFilters){

                                        //**** GET TAGS LIST AND SHOWING CHIPS
                                        if (testAllDataList!=null && testAllDataList.size()>0){
                                            tags.clear();

                                            for (TestAllStudentData.TestsBean testBean : testAllDataList){
                                                for (TestAllStudentData.TestsBean.TagsBean tmpTag : testBean.getTags()){
                                                    tags.add(tmpTag.getName());

                                                }
                                            }
                                            // Old chips are removed and filterText is cleared
                                            // before new chips are added. Without this, repeated
                                            // refreshes would stack duplicate chips, and the list
                                            // shows all type-0 tests again afterwards.
                                            chipGroup.removeAllViews();
                                            filterText = "";
                                            setFilters(tags);

                                        }
                                    }

                                }else {
                                    setupAdapter(null);
                                }

                            }else {
                                setupAdapter(null);
                            }

                        });

            }else {
                if (swipeRefresh!=null && swipeRefresh.isRefreshing()){
                    swipeRefresh.setRefreshing(false);
                }
                Util.showNoInternetToast();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Makes the filter label visible when there is at least one tag; nothing here hides it again.
     * Each chip gets the tag name as both its text and its tag, which the chip listener reads
     * back.
     */
    private void setFilters(HashSet<String> tags){
        try{
            if (tags.size()>0) txtFilter.setVisibility(View.VISIBLE);

            for (String tag : tags){
                // Inflated without a parent; adding the chip to chipGroup afterwards gives it the
                // group's layout params.
                Chip chip = (Chip) LayoutInflater.from(Env.currentActivity).inflate(R.layout.chip_layout, null, false);
                chip.setText(tag);
                chip.setTag(tag);

                chipGroup.addView(chip);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Creates a new adapter on every call instead of updating the old one. A null or empty list
     * hides the RecyclerView and shows the no-data text instead. After a new adapter is set, the
     * saved scroll position is reapplied.
     */
    private void setupAdapter(List<TestAllStudentData.TestsBean> quizList){
        try{
            if (quizList!=null && quizList.size()>0){
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                quizeTestAdapter = new QuizeTestAdapter(Env.currentActivity,onClickListener, quizList);
                recycler_view.setAdapter(quizeTestAdapter);

                setLayout();

            }else {
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setLayout();
    }

    /**
     * Does nothing until onSaveInstanceState has stored a state; after that, every new adapter and
     * every resume restore the same saved position.
     */
    private void setLayout() {
        try{
            if (state!=null) {
                layoutManager.onRestoreInstanceState(state);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public void onClick(View view) {

        // Each button carries its test bean and its label text as view tags stored under view ids.
        // The label text alone decides the action.
        switch (view.getId()){
            // On the first button only "View Results" does anything: it opens the report screen
            // with the test id, name and allowed attempts, using request code 104.
            case R.id.mbButton1:
                TestAllStudentData.TestsBean testBean = (TestAllStudentData.TestsBean) view.getTag(R.id.txt_subject);
                String class_name = (String) view.getTag(R.id.txt_teacher_name);

                if(class_name.equalsIgnoreCase("View Results")){
                    Intent intent = new Intent(Env.currentActivity, TestReportStudentActivity.class);
                    intent.putExtra("test_id",testBean.get_id());
                    intent.putExtra("test_name",testBean.getName());
                    intent.putExtra("attempts",testBean.getPublish_settings().getAttempts());
                    startActivityForResult(intent,104);
                    Util.startAct(Env.currentActivity);
                }


                break;
            case R.id.mbButton2:

                TestAllStudentData.TestsBean testBean2 = (TestAllStudentData.TestsBean) view.getTag(R.id.txt_subject_parent);
                String class_name2 = (String) view.getTag(R.id.tvTeacherName);

                // On the second button, "Attempt" opens the web test screen with request code 105,
                // and "View Results" opens the report screen the same way as the first button.
                if(class_name2.equalsIgnoreCase("Attempt")){
                    Intent intent = new Intent(Env.currentActivity, TestV2WebStudentActivity.class);
                    intent.putExtra("test_id",testBean2.get_id());
                    startActivityForResult(intent,105);
                    Util.startAct(Env.currentActivity);

                }
                else if(class_name2.equalsIgnoreCase("View Results")){
                    Intent intent = new Intent(Env.currentActivity, TestReportStudentActivity.class);
                    intent.putExtra("test_id",testBean2.get_id());
                    intent.putExtra("test_name",testBean2.getName());
                    intent.putExtra("attempts",testBean2.getPublish_settings().getAttempts());
                    startActivityForResult(intent,104);
                    Util.startAct(Env.currentActivity);
                }


                break;
        }
    }


   
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checks resultCode, not requestCode. The list reloads, chips included, only when the
        // started screen returns the result code 105.
        if (resultCode==105){
            syncWithServer(true);

        }
    }
}
