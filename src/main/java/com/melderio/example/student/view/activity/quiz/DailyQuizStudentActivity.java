/*
 * Shows a student's daily-quiz screen. onCreate inflates the layout and runs init, which looks up
 * the toolbar, rank, score, chart and list views, routes the back and attempt buttons to onClick,
 * and gives the RecyclerView a vertical LinearLayoutManager. setupAttemptAdapter fills that list
 * from attempted-test records, or hides it when there are none. setLayout reapplies any scroll
 * state held in the state field, both after a new adapter is set and on every resume.
 */
package com.melderio.example.student.view.activity.quiz;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.custom.SmoothLineChart;
import com.melderio.example.student.adapter.quiz.DailyQuizStudentAdapter;
import com.melderio.example.teacher.dao.TestReportTeacherData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public class DailyQuizStudentActivity extends BaseActivity {

    //ToolBar
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private ImageButton imbBack;
    //QuizAttempt
    private DailyQuizStudentAdapter quizAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recycler_view;
    private MaterialButton mbAttempt;
    private LinearLayoutCompat llQuiz, llBoard, llQuizAttempt, llNoData;
    private TextView txtRank, txtScore;
    /**
     * Starts as an empty list, so it is non-null before any records arrive.
     */
    private List<TestReportTeacherData.SummaryBean.AttemptedTestsBean> attemptedTestsBeans = new ArrayList<>();

    /**
     * Handed to each new DailyQuizStudentAdapter as the listener for its item clicks.
     */
    private android.view.View.OnClickListener onClickListener;

    /**
     * Saved scroll state of layoutManager; setLayout restores it only when this is non-null.
     */
    private Parcelable state = null;
    private SmoothLineChart smoothChartES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_quiz_student);
        // onCreate already runs on the main thread, so runOnUiThread runs init at once instead of
        // queueing it.
        runOnUiThread(() -> {
            init();
        });
    }

    private void init() {
        // A failed lookup or setup call is printed and swallowed, so the rest of the block is
        // skipped and the fields after it stay null.
        try {
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.daily_quiz));
            imbBack = findViewById(R.id.imbBack);
            mbAttempt = findViewById(R.id.mbAttempt);
            txtRank = findViewById(R.id.txtRank);
            txtScore = findViewById(R.id.txtScore);
            llQuizAttempt = findViewById(R.id.llQuizAttempt);
            llQuiz = findViewById(R.id.llQuiz);
            llBoard = findViewById(R.id.llBoard);
            llNoData = findViewById(R.id.llNoData);
            smoothChartES = findViewById(R.id.smoothChartES);

            // Both buttons share onClick through method references, which dispatches on the view
            // id.
            imbBack.setOnClickListener(this::onClick);
            mbAttempt.setOnClickListener(this::onClick);

            recycler_view = findViewById(R.id.recycler_view);
            // The list can change size as items change, and its nested scrolling is turned off
            // both on the view and through ViewCompat.
            recycler_view.setHasFixedSize(false);
            recycler_view.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(recycler_view, false);
            // The layout manager takes its context from Env.currentActivity, the shared activity
            // reference, rather than from this.
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbBack:
                // finish closes this screen first, then Util.endAct runs on Env.currentActivity.
                finish();
                Util.endAct(Env.currentActivity);
                break;
        }
    }

    private void setupAttemptAdapter(List<TestReportTeacherData.SummaryBean.AttemptedTestsBean> attemptedTestsBeans) {
        try {
            // A null or empty list only hides the RecyclerView and leaves any earlier adapter
            // attached; an empty list, for example, sets GONE and creates no adapter.
            if (attemptedTestsBeans != null && attemptedTestsBeans.size() > 0) {
                recycler_view.setVisibility(android.view.View.VISIBLE);
                // A fresh adapter is built on each call instead of updating the old one, and
                // setLayout then reapplies saved scroll state to the new rows.
                quizAdapter = new DailyQuizStudentAdapter(Env.currentActivity, onClickListener, attemptedTestsBeans);
                recycler_view.setAdapter(quizAdapter);
                setLayout();
            } else {
                recycler_view.setVisibility(android.view.View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies saved scroll state each time the screen comes back to the foreground.
        setLayout();
    }

    private void setLayout() {
        try {
            // While state is null, nothing is restored and the list keeps its default position.
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
