/*
 * Shows a teacher's report for one test, named by the "test_id" extra. The report has a summary
 * header (total attempts, whether the test is free, allowed attempts, average result and the share
 * of students who attempted) and a list that switches between students who attempted and students
 * who did not. onCreate runs init, which wires the views and the chip group and then calls
 * syncWithServer. The TestViewModel's LiveData callback hands the summary to setDataOnUI, which
 * fills the header, copies both lists into fields and shows the attempted list. The chip listener
 * later rebuilds the RecyclerView adapter from those same fields, and tapping an attempted row
 * opens TestV2WebResultActivity for that result.
 */
package com.melderio.example.teacher.views.activity.test;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.test.ReportNotAttemptTestAdapter;
import com.melderio.example.teacher.adapter.test.ReportTestAdapter;
import com.melderio.example.teacher.dao.TestReportTeacherData;
import com.melderio.example.teacher.model.TestViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

public class TestReportActivity extends BaseActivity {


    /**
     * Scroll position of the list, captured in onSaveInstanceState and reapplied by setLayout on
     * resume and after each adapter swap; it is kept only in this field, not written to the saved
     * Bundle.
     */
    private Parcelable state = null;
    private ImageButton imbBack;
    private RecyclerView recycler_view;
    private LinearLayoutManager layoutManager;
    /**
     * Set to the activity itself in init and handed to both adapters, so row clicks arrive in
     * onClick together with the back button.
     */
    private View.OnClickListener onClickListener;
    private TextView txtNoLiveClass,txtIsFree,txtAttempts,txtTotalAttempt,txtStudentAttempt,txtResult;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private String test_id = "";

    private ReportTestAdapter reportTestAdapter;
    private ReportNotAttemptTestAdapter reportNotAttemptTestAdapter;

    private ChipGroup chipGroup;
    private Chip chipAttempt,chipNotAttempt;

    /**
     * Backing lists for the two chips; setDataOnUI refills them on each server response, and the
     * chip listener builds a new adapter from whichever list matches the checked chip.
     */
    private List<TestReportTeacherData.SummaryBean.AttemptedTestsBean> attemptedTestsBeans = new ArrayList<>();
    private List<TestReportTeacherData.SummaryBean.NotAttemptedStudentsBean> notAttemptedStudentsBeans = new ArrayList<>();

    private SkeletonScreen skeletonScreen;


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save list state
        state = layoutManager.onSaveInstanceState();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves an empty id, which is still passed to getTestReport.
        test_id = getIntent().hasExtra("test_id") ?
                getIntent().getStringExtra("test_id"):"";

        setContentView(R.layout.activity_test_report);


        // onCreate already runs on the UI thread, so runOnUiThread executes init immediately,
        // before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            onClickListener = this;
            //Init UI Component
            imbBack = findViewById(R.id.imbBack);
            recycler_view = findViewById(R.id.recycler_view);
            txtNoLiveClass = findViewById(R.id.txtNoLiveClass);
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            imbBack.setOnClickListener(this::onClick);
            toolbar = findViewById(R.id.toolbar);
            txtResult = findViewById(R.id.txtResult);
            txtStudentAttempt = findViewById(R.id.txtStudentAttempt);
            txtIsFree = findViewById(R.id.txtIsFree);
            txtAttempts = findViewById(R.id.txtAttempts);
            txtTotalAttempt = findViewById(R.id.txtTotalAttempt);
            chipGroup = findViewById(R.id.chipGroup);
            chipAttempt = findViewById(R.id.chipAttempt);
            chipNotAttempt = findViewById(R.id.chipNotAttempt);

            toolbar.setTitle("Report");
            // Each selection highlights the chosen chip, restores the other one and replaces the
            // adapter with a new one over the stored list; a checked id matching neither chip,
            // such as none selected, changes nothing.
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    switch (checkedId){
                        case R.id.chipAttempt:
                            changeChipColour(chipAttempt,chipNotAttempt);
                            setupAttemptAdapter(attemptedTestsBeans);
                            break;
                        case R.id.chipNotAttempt:
                            changeChipColour(chipNotAttempt,chipAttempt);
                            setupNotAttemptAdapter(notAttemptedStudentsBeans);
                            break;
                    }
                }
            });


            // The fetch starts only after every view has been looked up, because its callback
            // writes to those views.
            syncWithServer();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        //Restore RecyclerView state
        setLayout();
    }

    /**
     * Applies the saved scroll state, if there is one, to the current layout manager; it is called
     * on resume and after each new adapter so the list comes back to its earlier position.
     */
    private void setLayout(){
        try{
            if(state!=null){
                layoutManager.onRestoreInstanceState(state);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void syncWithServer() {

        try{
            // Without a connection only a toast is shown and the list stays empty.
            if (Util.hasInternet(Env.currentActivity)) {

                // Placeholder rows from item_skeleton cover the list until the observer below
                // fires.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(reportTestAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                TestViewModel model =
                        ViewModelProviders.of(this).get(TestViewModel.class);
                model.init(Config.getSelectedBatchId(),false);
                // The observer is tied to this activity's lifecycle. The skeleton is hidden first,
                // so it is removed on both the data path and the error path, and a response with a
                // null summary leaves the rest of the screen as it is.
                model.getTestReport(test_id).observe(this, (TestReportTeacherData testReportTeacherData) -> {
                    skeletonScreen.hide();
                    if(testReportTeacherData!=null){
                        if(testReportTeacherData.getSummary()!=null){
                            setDataOnUI(testReportTeacherData.getSummary());
                        }
                    }else {
                        Util.showErrorSnackBar(coordinatorLayout,
                                getResources().getString(R.string.server_error_try),
                                Env.currentActivity);
                    }
                });
            } else {
                Util.showNoInternetToast();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setDataOnUI(TestReportTeacherData.SummaryBean summaryBean) {
        try{
            txtTotalAttempt.setText(""+summaryBean.getAttempts());
            // Only the word Free, in any letter case, shows Yes; any other value shows No.
            if(summaryBean.getFree().equalsIgnoreCase("Free")){
                txtIsFree.setText("Yes");
            }
            else{
                txtIsFree.setText("No");
            }

            // An allowed-attempts value of 0 means no limit, so 0 shows Unlimited while 3 shows 3.
            if(summaryBean.getAllowed_attempts()==0){
                txtAttempts.setText("Unlimited");
            }
            else{
                txtAttempts.setText(""+summaryBean.getAllowed_attempts());
            }
            txtResult.setText(""+summaryBean.getAverage_result());
            // The share of students who attempted is shown as a float fraction, not a percentage;
            // for example, 3 attempted and 1 not attempted gives 3/(1+3), shown as 0.75.
            int nota = summaryBean.getNot_attempted_students().size();
            if(summaryBean.getAttempted_tests()!=null){
                int atmp = summaryBean.getAttempted_tests().size();
                txtStudentAttempt.setText(""+(float)atmp/(nota+atmp));
            }
            else{
                // With no attempted list, integer 0 is divided by the not-attempted count, which
                // gives 0 for any positive count.
                txtStudentAttempt.setText(""+0/(nota));
            }

            // Both lists are cleared before refilling so a repeated response does not duplicate
            // rows; a null attempted list leaves that list empty.
            attemptedTestsBeans.clear();
            if(summaryBean.getAttempted_tests()!=null){
                attemptedTestsBeans.addAll(summaryBean.getAttempted_tests());
            }

            notAttemptedStudentsBeans.clear();
            notAttemptedStudentsBeans.addAll(summaryBean.getNot_attempted_students());

            // The attempted list is shown after each load, whichever chip is checked at the time.
            setupAttemptAdapter(attemptedTestsBeans);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds a fresh adapter on every call rather than updating the old one; a null or empty list
     * hides the RecyclerView and shows the txtNoLiveClass placeholder instead.
     */
    private void setupAttemptAdapter(List<TestReportTeacherData.SummaryBean.AttemptedTestsBean> attemptedTests) {
        try{
            if(attemptedTests!=null && attemptedTests.size()>0){
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                reportTestAdapter = new ReportTestAdapter(Env.currentActivity,
                        onClickListener, attemptedTests);
                recycler_view.setAdapter(reportTestAdapter);
                setLayout();
            }
            else{
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works like setupAttemptAdapter but for students who did not attempt, sharing the same
     * RecyclerView and the same empty placeholder.
     */
    private void setupNotAttemptAdapter(List<TestReportTeacherData.SummaryBean.NotAttemptedStudentsBean> notAttemptedStudents) {
        try{
            if(notAttemptedStudents!=null && notAttemptedStudents.size()>0){
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                reportNotAttemptTestAdapter = new ReportNotAttemptTestAdapter(Env.currentActivity,
                        onClickListener, notAttemptedStudents);
                recycler_view.setAdapter(reportNotAttemptTestAdapter);
                setLayout();
            }
            else{
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The first chip gets the selected look (primary background, white text) and is disabled so it
     * can't be tapped again; the second chip is re-enabled with a white background and grey text.
     */
    private void changeChipColour(Chip chip,Chip chip1){
        try{

            chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            chip.setTextColor(getResources().getColor(R.color.white));
            chip.setEnabled(false);

            chip1.setEnabled(true);
            chip1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chip1.setTextColor(getResources().getColor(R.color.material_grey800));

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // txtView clicks come from rows of the attempted-tests adapter, and the clicked view's tag
        // is expected to hold that row's AttemptedTestsBean.
        switch (v.getId()){
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.txtView:
                TestReportTeacherData.SummaryBean.AttemptedTestsBean testsBean
                        = (TestReportTeacherData.SummaryBean.AttemptedTestsBean) v.getTag();

                Intent intent = new Intent(Env.currentActivity, TestV2WebResultActivity.class);
                intent.putExtra("result_id",testsBean.get_id());
                // Request code 104; the result screen sets result code 105 when the user goes back
                // from it.
                startActivityForResult(intent,104);
                Util.startAct(Env.currentActivity);
        }
    }

}
