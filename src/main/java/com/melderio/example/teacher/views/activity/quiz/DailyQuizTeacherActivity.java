/*
 * Shows a teacher's daily-quiz report in one RecyclerView, with two chips switching it between
 * attempted tests and students who did not attempt. init wires the views once from onCreate. Each
 * chip change recolours the pair of chips, then rebuilds the list from the matching field list,
 * and hides the list when that list is null or empty. setLayout reapplies a saved
 * LinearLayoutManager state after each adapter swap and on resume, so a scroll position carries
 * over only when state holds something.
 */
package com.melderio.example.teacher.views.activity.quiz;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.custom.SmoothLineChart;
import com.melderio.example.teacher.adapter.quiz.DailyQuizAdapter;
import com.melderio.example.teacher.adapter.quiz.DailyQuizNotAttemptAdapter;
import com.melderio.example.teacher.adapter.test.ReportNotAttemptTestAdapter;
import com.melderio.example.teacher.dao.TestReportTeacherData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

public class DailyQuizTeacherActivity extends BaseActivity {
    /**
     * Saved scroll state for layoutManager; while it is null, setLayout leaves the current
     * position as it is.
     */
    private Parcelable state=null;
    private LinearLayoutManager layoutManager;
    private DailyQuizAdapter quizAdapter;
    private DailyQuizNotAttemptAdapter dailyQuizNotAttemptAdapter;
    private View.OnClickListener onClickListener;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private LinearLayoutCompat llOverView,llBoard,llNoData;
    private SmoothLineChart smoothChartES;
    private RecyclerView recycler_view;
    private ImageButton imbBack;
    private ChipGroup chipGroup;
    private Chip chipAttempt,chipNotAttempt;

    /**
     * Backing lists for the two chips. They start empty rather than null, so selecting a chip
     * before any data is put here just hides the list.
     */
    private List<TestReportTeacherData.SummaryBean.AttemptedTestsBean> attemptedTestsBeans = new ArrayList<>();
    private List<TestReportTeacherData.SummaryBean.NotAttemptedStudentsBean> notAttemptedStudentsBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_quiz_teacher);
        // onCreate already runs on the UI thread, so runOnUiThread executes init at once, before
        // onCreate returns, rather than posting it for later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init(){
        try {
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            toolbar= findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.daily_quiz));
            imbBack = findViewById(R.id.imbBack);
            llOverView = findViewById(R.id.llOverView);
            llBoard = findViewById(R.id.llBoard);
            llNoData = findViewById(R.id.llNoData);
            smoothChartES = findViewById(R.id.smoothChartES);
            // Passing this works because the activity acts as a View.OnClickListener, so the tap
            // arrives in onClick below.
            imbBack.setOnClickListener(this);
            recycler_view = findViewById(R.id.recycler_view);
            recycler_view.setHasFixedSize(false);
            // Nested scrolling is turned off both on the view and through ViewCompat, so the list
            // does not take part in nested scrolling with a parent.
            recycler_view.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(recycler_view,false);
            // layoutManager is kept in a field because setLayout later restores saved state into
            // this same instance.
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);

            chipGroup = findViewById(R.id.chipGroup);
            chipAttempt = findViewById(R.id.chipAttempt);
            chipNotAttempt = findViewById(R.id.chipNotAttempt);
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    // checkedId is the id of the newly checked chip. Any other value, such as the
                    // id for no selection, matches no case and changes nothing.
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only the back button is routed here; any other id falls through the switch without
        // effect.
        switch (v.getId()){
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;

        }
    }
    
    /**
     * Each run attaches a new DailyQuizAdapter over the given list, so the rows are redrawn from
     * scratch and the scroll position comes back only through setLayout.
     */
    private void setupAttemptAdapter(List<TestReportTeacherData.SummaryBean.AttemptedTestsBean> attemptedTestsBeans) {
        try {
            // A null list and an empty list are treated alike: the RecyclerView is set to GONE,
            // and the previous adapter stays attached but unseen.
            if (attemptedTestsBeans!=null&&attemptedTestsBeans.size()>0){
                recycler_view.setVisibility(View.VISIBLE);
                quizAdapter = new DailyQuizAdapter(Env.currentActivity, onClickListener, attemptedTestsBeans);
                recycler_view.setAdapter(quizAdapter);
                setLayout();
            }else{
                recycler_view.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so any saved state is reapplied after the first
        // init as well.
        setLayout();
    }

    private void setLayout() {
        // The try keeps any exception thrown while restoring the state from reaching the caller.
        try {
            if (state!=null)
                layoutManager.onRestoreInstanceState(state);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On a non-empty list this builds a fresh not-attempted adapter, shows the RecyclerView and
     * restores scroll.
     */
    private void setupNotAttemptAdapter(List<TestReportTeacherData.SummaryBean.NotAttemptedStudentsBean> notAttemptedStudentsBeans) {
        try {
            if (notAttemptedStudentsBeans!=null&&notAttemptedStudentsBeans.size()>0) {
                recycler_view.setVisibility(View.VISIBLE);
                // Unlike the attempted branch, this adapter is created inline and is not kept in a
                // field.
                recycler_view.setAdapter(new ReportNotAttemptTestAdapter(Env.currentActivity, onClickListener, notAttemptedStudentsBeans));
                setLayout();
            }else{
                recycler_view.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Styles chipEnabled as the selected chip (primary background, white text) and chipDisabled as
     * the unselected one (white background, grey text).
     */
    private void changeChipColour(Chip chipEnabled, Chip chipDisabled){
        try {
            chipEnabled.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            chipEnabled.setTextColor(getResources().getColor(R.color.white));
            // The selected chip is disabled so it cannot be tapped again, and the other chip is
            // re-enabled so the user can switch back.
            chipEnabled.setEnabled(false);
            chipDisabled.setEnabled(true);
            chipDisabled.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chipDisabled.setTextColor(getResources().getColor(R.color.material_grey800));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
