/*
 * Shows one student's results for each test in a report handed over by the previous screen, and
 * opens the web result page for a chosen test. onCreate reads the report from the "testData" extra
 * and then runs init. init builds the list with this activity as the single click listener, both
 * for the back button and for every row's view-result button. onClick tells the two apart by view
 * id.
 */
package com.melderio.example.teacher.views.activity.usermanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.usermanagment.TestReportStudentAdapter;
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.teacher.views.activity.test.TestWebResultActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

public class TestDetailStudentActivity extends BaseActivity {

    private ImageView imvBack;
    private StudentReportData.DataBean.ReportBean reportBean = null;
    private View.OnClickListener onClickListener;
    private TestReportStudentAdapter testReportStudentAdapter;
    private LinearLayout llNoData;
    private RecyclerView recycler_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read before the layout is set. If the extra is absent, reportBean stays
        // null, the adapter call in init throws, and the catch there swallows it, so the list gets
        // no adapter.
        reportBean = getIntent().hasExtra("testData") ? (StudentReportData.DataBean.ReportBean) getIntent().getSerializableExtra("testData") : null;
        setContentView(R.layout.activity_test_detail_student);
        // onCreate already runs on the main thread, so runOnUiThread runs init at once, after
        // setContentView has supplied the views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }


    //Init all layout elements and set the adapter
    private void init() {
        try {
            onClickListener = this;
            imvBack = (ImageView) findViewById(R.id.imvBack);
            llNoData = (LinearLayout) findViewById(R.id.llNoData);

            recycler_view = (RecyclerView) findViewById(R.id.recycler_view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(Env.currentActivity);

            recycler_view.setLayoutManager(layoutManager);
            recycler_view.setItemAnimator(new DefaultItemAnimator());

            imvBack.setOnClickListener(this);

            // The adapter gets the same listener as the back button, so taps on the view-result
            // buttons arrive in onClick below.
            recycler_view.setAdapter(new TestReportStudentAdapter(Env.currentActivity, reportBean.getTest_results(), onClickListener));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imvBack) {
            finish();
            Util.endAct(Env.currentActivity);
        } else if (id == R.id.mbViewResult) {
            // The adapter is expected to tag each view-result button with its TestResultsBean.
            // That bean's id travels as "resultId", and request code 104 marks the launch.
            StudentReportData.DataBean.ReportBean.TestResultsBean testResultsBean = (StudentReportData.DataBean.ReportBean.TestResultsBean) view.getTag();
            Intent testIntent = new Intent(Env.currentActivity, TestWebResultActivity.class);
            testIntent.putExtra("resultId", testResultsBean.get_id());
            startActivityForResult(testIntent, 104);
            Util.startAct(Env.currentActivity);
        }
    }
}
