/*
 * Runs a student's first-time onboarding, where the student either joins one of the offered
 * private batches or requests courses of interest. Choosing the first radio option (or starting
 * with the "request" extra) opens the batch panel, and getPrivateBatchList(true) loads batches
 * into batchMap and the spinner. The spinner selection sets batchId, and the finish-batch button
 * sends it through onBoardOldStudent. The interest path goes through getPrivateBatchList(false),
 * which turns the offered courses into chips; the finish button then sends the checked course ids
 * through onBoardNewStudent. Every network call is preceded by Util.showProDialog and its
 * callbacks dismiss the dialog, and every dashboard exit first sets the boarding flag in Config
 * and clears the boarding id.
 */
package com.melderio.example.student.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.adapters.CustomSpinnerAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.student.dao.OnBoardingBatchData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.shuhart.stepview.StepView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnBoardingStudentActivity extends BaseActivity {

    private StepView step_view;
    private ChipGroup categoryChipsView;
    private boolean isNew = false;
    private CoordinatorLayout coordinatorLayout;
    private MaterialButton mbFinish,mbFinishBatch;
    private RadioGroup radioGroup;
    private LinearLayout llFirst;
    private RelativeLayout llBatch,llIntrest;
    /**
     * Overwritten with the step index whenever the user taps a step in the step view.
     */
    private   int stepsCount = 0;
    private Spinner spnBatchName;
    /**
     * Maps batch name to batch id, filled from the server response. Because names are keys, two
     * batches with the same name keep only the last id. The map is never cleared, so repeated
     * loads add to the earlier entries.
     */
    private HashMap<String,String> batchMap = new HashMap<>();
    /**
     * Stays empty until the spinner reports a selection. The finish-batch handler refuses to
     * submit while it is empty.
     */
    private String batchId="";
    private boolean request = false;  //opens the batch selection directly
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding_student);

        // Set to true only when the extra is present and true. When it is true, init jumps
        // straight to the batch panel instead of waiting for the radio choice.
        if (getIntent().hasExtra("request") && getIntent().getBooleanExtra("request",false))
            this.request = true;
        else
            this.request = false;

        // onCreate already runs on the UI thread, so runOnUiThread runs init immediately rather
        // than posting it for later.
        runOnUiThread(new Runnable() {
            public void run() {
                init();
            }
        });
    }

    /**
     * Looks up the views and attaches the listeners. Everything sits in one try block, so a failed
     * lookup leaves the remaining views unwired and only prints a stack trace.
     */
    private void init() {
        try {
            step_view = findViewById(R.id.step_view);
            categoryChipsView = findViewById(R.id.categoryChipsView);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            mbFinish = findViewById(R.id.mbFinish);
            mbFinishBatch = findViewById(R.id.mbFinishBatch);
            radioGroup = findViewById(R.id.radioGroup);
            llFirst = findViewById(R.id.llFirst);
            llBatch = findViewById(R.id.llBatch);
            llIntrest = findViewById(R.id.llIntrest);
            // The choice panel is shown first. The starting visibility of the batch and interest
            // panels comes from the layout.
            llFirst.setVisibility(View.VISIBLE);
            spnBatchName = findViewById(R.id.spnBatchName);
            mbFinish.setOnClickListener(this);
            mbFinishBatch.setOnClickListener(this);

            categoryChipsView.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {

                }
            });

            step_view.setOnStepClickListener(new StepView.OnStepClickListener() {
                @Override
                public void onStepClick(int step) {
                    stepsCount = step;
                }
            });

            // The first option moves the step view to step 1 and loads batches. Any other checked
            // id skips onboarding: it marks boarding as done with an empty boarding id and
            // replaces this screen with the dashboard.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.option1) {
                        isNew = false;
                        step_view.go(1, true);
                        selectBatch();

                    } else {
                        Config.setIsBoarding(true);
                        Config.setBoardingId("");
                        Intent intent = new Intent(Env.currentActivity,
                                StudentDashboardActivity.class);
                        startActivity(intent);
                        // Finishing after startActivity keeps the back button from returning to
                        // onboarding.
                        finish();
                    }
                }
            });

            // This must come after the view lookups, because selectBatch toggles the panels and
            // the response fills spnBatchName.
            if (request)
                selectBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the course-interest panel and requests the same endpoint with addList false, so
     * the response's courses become chips. With no connection it shows only a toast and leaves the
     * panel empty.
     */
    private void selectIntrest() {
        try {
            llFirst.setVisibility(View.GONE);
            llBatch.setVisibility(View.GONE);
            llIntrest.setVisibility(View.VISIBLE);
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                getPrivateBatchList(false);
            } else
                Util.showToast(getResources().getString(R.string.no_internet));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the choice panel, shows the batch panel and loads the batch list. The progress dialog
     * opened here is dismissed inside the getPrivateBatchList callbacks.
     */
    private void selectBatch() {
        try {
            llFirst.setVisibility(View.GONE);
            llBatch.setVisibility(View.VISIBLE);
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                getPrivateBatchList(true);
            } else
                Util.showToast(getResources().getString(R.string.no_internet));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.mbFinish:
                List<String> courseList = new ArrayList<>();
                // Collects the tags of the checked Chip children; each tag is a course id set in
                // addChipView. For example, with three chips where the second and third are
                // checked, courseList holds those two ids in chip order.
                for (int i = 0; i < categoryChipsView.getChildCount(); i++) {
                    View chipView = categoryChipsView.getChildAt(i);
                    if (chipView instanceof Chip) {
                        Chip chip = (Chip) chipView;
                        if (chip.isChecked()) {
                            courseList.add(chip.getTag().toString());
                        }
                    }
                }

                // With nothing checked, no request is sent and the user only sees a message.
                if (courseList.size()==0) {
                    Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Please_select_course_you_are_interested_in), Env.currentActivity);
                    return;
                }

                if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    onBoardNewStudent(courseList);
                } else {
                    Util.showToast(getResources().getString(R.string.no_internet));
                }
                break;

            case R.id.mbFinishBatch:

                // Blocks the submit until the spinner has supplied a batch id.
                if (TextUtils.isEmpty(batchId)) {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.select_your_batch_first), Env.currentActivity);
                    return;
                }

                if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    onBoardOldStudent(batchId);
                } else {
                    Util.showToast(getResources().getString(R.string.no_internet));
                }

                break;
        }

    }

    /*
     *** batch name ***
     * */
    private void initBatchNames(HashMap<String, String> batchMap) {
        try {

            // The spinner lists the map's keys in HashMap iteration order, not server order. The
            // listener captures this same list, so a position resolves to a name and then, through
            // batchMap, to its id.
            List<String> categories = new ArrayList<>(batchMap.keySet());

            // Creating adapter for spinner
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(Env.currentActivity, categories);
            spnBatchName.setAdapter(adapter);
            spnBatchName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Recolours the text of the spinner's first child view to black after each
                    // selection.
                    TextView tv = (TextView) parent.getChildAt(0);
                    if (tv != null) {
                        tv.setTextColor(Color.BLACK);
                    }
                    String selectedBatchName = categories.get(position);
                    // A Spinner also reports its initial selection once the adapter is set, so
                    // batchId normally gets the first listed batch without a tap.
                    batchId = batchMap.get(selectedBatchName);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *** get available batch list api call ***
     * */
    private void getPrivateBatchList(boolean addList) {
        // A single endpoint returns both private batches and offered courses. addList picks which
        // part is used: true for the batch spinner, false for course chips.
        APIInterface mServiceInterface = APIClient.getClient().create(APIInterface.class);

        mServiceInterface.getPrivateBatch(
                Config.getJwtToken()
        ).enqueue(new Callback<OnBoardingBatchData>() {
            @Override
            public void onResponse(Call<OnBoardingBatchData> call, Response<OnBoardingBatchData> response) {
                // The dialog is dismissed before the body is inspected, so it closes on every
                // response.
                Util.dismissProDialog();
                OnBoardingBatchData onBoardingBatchData = response.body();
                // A null body or a non-2xx status ends in the "add a batch first" error, with no
                // navigation.
                if (onBoardingBatchData != null && response.isSuccessful()) {

                    if (addList) {
                        // A missing or empty batch list is treated as nothing to join, so the
                        // student goes straight to the dashboard with boarding marked done.
                        if (onBoardingBatchData.getPrivate_batches()!=null && onBoardingBatchData.getPrivate_batches().size() > 0) {
                            for (OnBoardingBatchData.PrivateBatchesBean privateBatchesBean : onBoardingBatchData.getPrivate_batches()) {
                                batchMap.put(privateBatchesBean.getName(), privateBatchesBean.get_id());
                            }
                            if (batchMap.size() > 0)
                                initBatchNames(batchMap);
                        }else{ //no batches: redirect to student dashboard...
                            Config.setIsBoarding(true);
                            Config.setBoardingId("");
                            Intent intent = new Intent(Env.currentActivity,
                                    StudentDashboardActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        // With at least one course, each one becomes a chip. With none, the
                        // student goes to the dashboard just as in the empty-batch case.
                        if (onBoardingBatchData.getCourses_offered().size() > 0)
                            for (OnBoardingBatchData.CourseOfferedBean courseOfferedBean:onBoardingBatchData.getCourses_offered())
                                addChipView(courseOfferedBean.getName(), courseOfferedBean.get_id());
                       else {   //no courses: redirect to student dashboard...
                            Config.setIsBoarding(true);
                            Config.setBoardingId("");
                            Intent intent = new Intent(Env.currentActivity,
                                    StudentDashboardActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }else {
                    Util.showErrorSnackBar(coordinatorLayout,getResources().getString(R.string.Please_add_a_batch_first),Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<OnBoardingBatchData> call, Throwable t) {
                // A network failure shows the server error and closes the dialog.
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                Util.dismissProDialog();
            }
        });
    }

    private void addChipView(String name, String id) {
        try {
            // The chip is inflated with attachToRoot false and then added explicitly, so addView
            // is the only attachment.
            Chip entryChip = (Chip) getLayoutInflater().inflate(R.layout.row_chip_view, categoryChipsView, false);
            entryChip.setText(name);
            // The course id is kept as the tag, and the finish handler reads it back through
            // getTag().toString().
            entryChip.setTag(id);
            categoryChipsView.addView(entryChip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *** old student ***
     * */
    private void onBoardOldStudent(String batchId) {
        // Sends the token and the chosen batch id. Only body code 200 marks boarding as done and
        // opens the dashboard. Any other code in a successful body does nothing visible beyond
        // dismissing the dialog.
        APIInterface mServiceInterface = APIClient.getClient().create(APIInterface.class);
        mServiceInterface.onBoardOldStudent(
                Config.getJwtToken(),
                batchId
        ).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData genericData = response.body();
                if (genericData != null && response.isSuccessful()) {
                    if (genericData.getCode() == 200) {
                        Config.setIsBoarding(true);
                        Config.setBoardingId("");
                        Intent intent = new Intent(Env.currentActivity,
                                StudentDashboardActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                // On failure the cause is only printed and the dialog closed. The user gets no
                // message and stays on the batch panel.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }

    /*
     *** new student ***
     * */
    private void onBoardNewStudent(List<String> courseList) {
        // Sends the token and the checked course ids. On code 200 it shows a confirmation and
        // finishes 1500 ms later, returning to the previous screen without touching the Config
        // boarding flags.
        APIInterface mServiceInterface = APIClient.getClient().create(APIInterface.class);
        mServiceInterface.onBoardNewStudent(
                Config.getJwtToken(),
                courseList
        ).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData genericData = response.body();
                if (genericData != null && response.isSuccessful()) {
                    if (genericData.getCode() == 200) {
                        // The success message is shown before the delayed finish, so it stays
                        // visible for about 1.5 seconds.
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Request_sent_successfully), Env.currentActivity);
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                // On failure only the cause is printed and the dialog dismissed, and the user
                // stays on the interest panel.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }
}
