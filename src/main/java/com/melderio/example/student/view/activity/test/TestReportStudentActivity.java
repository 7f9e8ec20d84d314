/*
 * Shows a student's report for one test. onCreate reads test_id, test_name and attempts from the
 * Intent, inflates the layout and runs init, which binds the views, titles the toolbar and calls
 * syncWithServer. syncWithServer shows a skeleton placeholder while it observes
 * TestViewModel.getTestReport(test_id). A response with a summary goes to setDataOnUI, which fills
 * in attempts, remaining attempts, best percentage, rank and average, then passes the per-attempt
 * results to setupAttemptAdapter. Scroll state is saved in onSaveInstanceState and reapplied by
 * setLayout; tapping a row's txtView opens that result's web screen.
 */
package com.melderio.example.student.view.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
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
import com.melderio.example.student.adapter.test.ReportTestStudentAdapter;
import com.melderio.example.student.dao.test.TestReportStudentData;
import com.melderio.example.student.model.TestViewModel;
import com.melderio.example.teacher.views.activity.test.TestV2WebResultActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.List;

public class TestReportStudentActivity extends BaseActivity {


    /**
     * Each is an empty string when its Intent extra is missing.
     */
    private String test_id = "", test_name = "";
    /**
     * Allowed attempts from the Intent; 0 is displayed as Unlimited, and it is -1 when the extra
     * is missing.
     */
    private int attempts = -1;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private ImageButton imbBack;
    private ChipGroup chipGroup;
    private Chip chipAttempt, chipNotAttempt;
    private RecyclerView recycler_view;
    private ReportTestStudentAdapter reportTestAdapter;
    /**
     * Set to this activity in init and passed to ReportTestStudentAdapter, so row clicks reach
     * this class's onClick.
     */
    private android.view.View.OnClickListener onClickListener;
    private LinearLayoutManager layoutManager;
    /**
     * Filled in onSaveInstanceState and read by setLayout.
     */
    private Parcelable state = null;
    private TextView txtResult, txtStudentAttempt, txtIsFree, txtAttempts, txtTotalAttempt, txtNoLiveClass;
    private SkeletonScreen skeletonScreen;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Takes the list's current scroll state from layoutManager, which init must already have
        // created.
        state = layoutManager.onSaveInstanceState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        test_id = getIntent().hasExtra("test_id") ? getIntent().getStringExtra("test_id") : "";
        test_name = getIntent().hasExtra("test_name") ? getIntent().getStringExtra("test_name") : "";
        attempts = getIntent().hasExtra("attempts") ? getIntent().getIntExtra("attempts", -1) : -1;
        setContentView(R.layout.activity_test_report_student);
        runOnUiThread(() -> {
            init();
        });
    }

    private void init() {
        try {


            // Must be assigned before setupAttemptAdapter builds the adapter, which receives this
            // listener.
            onClickListener = this;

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

            // The title is the test name followed by " Report"; with no test_name extra it reads
            // just " Report".
            toolbar.setTitle(test_name + " Report");
            // Called last because the response callback writes to the TextViews looked up above.
            syncWithServer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checks run on every resume: if Util.isDeveloperOption or Util.isEmulatorDetect returns
        // true, Util.showPermissionDenied runs, and a non-empty package name from
        // Util.appInstalledOrNot is passed to Util.showOKSettingIntentDialog.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }
        String pkg = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(pkg)) {
            Util.showOKSettingIntentDialog(pkg);
        }
        if (Util.isEmulatorDetect()) {
            Util.showPermissionDenied();
        }

        // Saved scroll state is reapplied after the checks.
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


    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                // On the first load reportTestAdapter is still null; item_skeleton rows cover the
                // list until the observer calls hide.
                skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(reportTestAdapter)
                        .load(R.layout.item_skeleton)
                        .show();
                TestViewModel testViewModel = ViewModelProviders.of(this).get(TestViewModel.class);
                // An empty id is passed to init; the report is picked by test_id in getTestReport
                // instead.
                testViewModel.init("");
                testViewModel.getTestReport(test_id).observe(this, response -> {
                    // The skeleton is hidden on every emission, including null, before the
                    // response is checked.
                    skeletonScreen.hide();
                    if (response != null) {
                        // A response whose summary is null shows no data and no error.
                        if (response.getSummary() != null)
                            setDataOnUI(response);
                    } else {
                        // A null response shows a server-error snackbar on coordinatorLayout.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }

                });
            } else {
                // When offline, only a toast is shown; there is no skeleton, observer or data.
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDataOnUI(TestReportStudentData testData) {
        try {

            // Appending "" turns the int into text; setText with a bare int would treat it as a
            // string resource id.
            txtTotalAttempt.setText(testData.getSummary().getAttempts() + "");
            // 0 means unlimited. Otherwise the remaining count is allowed minus used: attempts 5
            // with a summary count of 2 shows 3.
            if (attempts == 0) {
                txtIsFree.setText("Unlimited");
            } else {
                int remainingAttempt = attempts - testData.getSummary().getAttempts();
                txtIsFree.setText(remainingAttempt + "");
            }
            txtAttempts.setText(testData.getSummary().getMax_percentage() + "%");
            // A max rank of 0 is shown as NIL rather than a number.
            if (testData.getSummary().getMax_rank() != 0) {
                txtStudentAttempt.setText(testData.getSummary().getMax_rank() + "");
            } else {
                txtStudentAttempt.setText("NIL");
            }
            txtResult.setText(testData.getSummary().getAverage());
            // Results are handled last, so an exception in any field above skips the list as well.
            setupAttemptAdapter(testData.getResults());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAttemptAdapter(List<TestReportStudentData.ResultsBean> resultsBeans) {
        try {
            // Null or empty results swap the list for the txtNoLiveClass message; otherwise the
            // reverse happens, with a new adapter each time.
            if (resultsBeans != null && resultsBeans.size() > 0) {
                txtNoLiveClass.setVisibility(android.view.View.GONE);
                recycler_view.setVisibility(android.view.View.VISIBLE);
                reportTestAdapter = new ReportTestStudentAdapter(Env.currentActivity, onClickListener, resultsBeans);
                recycler_view.setAdapter(reportTestAdapter);
                // Restores saved scroll state onto the rows of the new adapter.
                setLayout();
            } else {
                recycler_view.setVisibility(android.view.View.GONE);
                txtNoLiveClass.setVisibility(android.view.View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.txtView:
                // Rows carry their ResultsBean in the view tag, and its _id is sent as result_id.
                TestReportStudentData.ResultsBean resultsBean = (TestReportStudentData.ResultsBean) v.getTag();
                Intent intent = new Intent(Env.currentActivity, TestV2WebResultActivity.class);
                intent.putExtra("result_id", resultsBean.get_id());
                // Request code 104 marks the launch of the web result screen.
                startActivityForResult(intent, 104);
                // Util.startAct follows the launch, just as Util.endAct follows finish on back.
                Util.startAct(Env.currentActivity);
                break;
        }
    }
}
