/*
 * Lets a teacher edit college name, college stream, school name and 12th and 10th marks, with the
 * form prefilled from an EducationalInfo passed in the launching Intent. On save, checkDataFields
 * collects only non-empty values that differ from the prefilled ones into fieldsData and validates
 * the marks. serverCallToUpdateData then sends that map with the JWT token through Retrofit. A 200
 * code sets isDataUpdated, and setUpdatedData copies the sent values back into educationalInfo so
 * the next save compares against them. Leaving after a successful save returns RESULT_OK.
 */
package com.melderio.example.teacher.views.activity.editProfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.student.dao.userProfile.profile.EducationalInfo;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherEducationalDetailEditingActivity extends BaseActivity {
    private CoordinatorLayout coordinatorLayout;
    private TextInputEditText tvCollegeName, tvStreamInCollege, tvSchoolName, tv12Marks, tv10Marks;
    private MaterialButton saveBtn;
    private EducationalInfo educationalInfo;
    /**
     * Holds changed values keyed by the request's field names. checkDataFields fills it,
     * serverCallToUpdateData sends it, and setUpdatedData reads it back after success. It is
     * cleared only at the start of the next save.
     */
    private HashMap<String, String> fieldsData = new HashMap<>();
    /**
     * Becomes true after any save answered with code 200 and never resets, so back navigation
     * reports RESULT_OK even if later saves fail.
     */
    private boolean isDataUpdated = false;
    private ImageButton backBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_educational_detail_editing);
        // This is called on the main thread, so the runnable executes at once, and the views are
        // bound before setData below, which relies on them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });
        try {
            // The extra may be absent, leaving educationalInfo null. The form then starts empty
            // and every non-empty field counts as changed on save.
            educationalInfo = (EducationalInfo) getIntent().getSerializableExtra("EducationalInfo");
            if (educationalInfo != null) {
                setData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inIt() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        tvCollegeName = findViewById(R.id.tvCollegeName);
        tvStreamInCollege = findViewById(R.id.tvStreamInCollege);
        tvSchoolName = findViewById(R.id.tvSchoolName);
        tv12Marks = findViewById(R.id.tv12Marks);
        tv10Marks = findViewById(R.id.tv10Marks);
        saveBtn = findViewById(R.id.saveBtn);
        // Passing this requires the activity to be a View.OnClickListener; clicks on both buttons
        // arrive at onClick.
        saveBtn.setOnClickListener(this);
        backBtn=findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
    }


    private void setData() {
        try {
            if (educationalInfo.getCollege_name() != null) tvCollegeName.setText(educationalInfo.getCollege_name());
            if (educationalInfo.getCollege_stream() != null)
                tvStreamInCollege.setText(educationalInfo.getCollege_stream());

            if (educationalInfo.getSchool_name() != null) tvSchoolName.setText(educationalInfo.getSchool_name());
            // Marks of zero or below are treated as not set and leave the field blank; any
            // positive value is shown in its string form.
            if (educationalInfo.getMarks_12() > 0)
                tv12Marks.setText("" + educationalInfo.getMarks_12());
            if (educationalInfo.getMarks_10() > 0)
                tv10Marks.setText("" + educationalInfo.getMarks_10());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Without a successful save, the default back handling runs and no result is set here.
        if (isDataUpdated) {
            Intent in = new Intent();
            setResult(RESULT_OK, in);
            finish();
        } else super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.saveBtn:
                checkDataFields();
                break;
        }
    }

    private void checkDataFields() {
        // Cleared first so values from an earlier attempt that was rejected or failed do not leak
        // into this request.
        fieldsData.clear();
        // Empty text is skipped, so blanking a field never clears the stored value. Text that
        // still equals the prefilled value after trimming is also skipped.
        if (!tvCollegeName.getText().toString().trim().equals("")) {
            // With no prefilled value to compare against, any non-empty entry is sent.
            if (educationalInfo != null && educationalInfo.getCollege_name() != null) {
                if (!tvCollegeName.getText().toString().trim().equals(educationalInfo.getCollege_name()))
                    fieldsData.put("college_name", tvCollegeName.getText().toString().trim());
            } else fieldsData.put("college_name", tvCollegeName.getText().toString().trim());
        }

        if (!tvStreamInCollege.getText().toString().trim().equals("")) {
            if (educationalInfo != null && educationalInfo.getCollege_stream() != null) {
                if (!tvStreamInCollege.getText().toString().trim().equals(educationalInfo.getCollege_stream()))
                    fieldsData.put("college_stream", tvStreamInCollege.getText().toString().trim());
            } else
                fieldsData.put("college_stream", tvStreamInCollege.getText().toString().trim());
        }
        if (!tvSchoolName.getText().toString().trim().equals("")) {
            if (educationalInfo != null && educationalInfo.getSchool_name() != null) {
                if (!tvSchoolName.getText().toString().trim().equals(educationalInfo.getSchool_name()))
                    fieldsData.put("school_name", tvSchoolName.getText().toString().trim());
            } else
                fieldsData.put("school_name", tvSchoolName.getText().toString().trim());
        }

        if (!tv12Marks.getText().toString().trim().equals("")) {
            if (checkNumber(tv12Marks.getText().toString().trim())) {
                if (educationalInfo != null && (educationalInfo.getMarks_12() > 0)) {
                    // The comparison is on text, so the typed marks are sent unless they match the
                    // string form of the stored value exactly.
                    if (!tv12Marks.getText().toString().trim().equals("" + educationalInfo.getMarks_12()))
                        fieldsData.put("marks_12", tv12Marks.getText().toString().trim());
                } else fieldsData.put("marks_12", tv12Marks.getText().toString().trim());

            } else {
                // Validation stops the whole save here. fieldsData may already hold text fields,
                // but nothing is sent until the marks are corrected.
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_Enter_Proper_12th_Percentage), Env.currentActivity);
                return;
            }
        }
        if (!tv10Marks.getText().toString().trim().equals("")) {
            if (checkNumber(tv10Marks.getText().toString().trim())) {
                if (educationalInfo != null && (educationalInfo.getMarks_10() > 0)) {
                    if (!tv10Marks.getText().toString().trim().equals("" + educationalInfo.getMarks_10()))
                        fieldsData.put("marks_10", tv10Marks.getText().toString().trim());
                } else fieldsData.put("marks_10", tv10Marks.getText().toString().trim());

            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_Enter_Proper_10th_Percentage), Env.currentActivity);
                return;
            }
        }
        // An empty map means nothing new or changed was entered, so no request is made.
        if (fieldsData.size() > 0) {
            if (Util.hasInternet(Env.currentActivity)) {
                // The progress dialog opened here is dismissed by every outcome of
                // serverCallToUpdateData, including the catch for a failure to enqueue.
                Util.showProDialog(Env.currentActivity);
                serverCallToUpdateData();
            } else Util.showToast(getResources().getString(R.string.no_internet));
        } else
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.No_changes_detected_Please_Provide_Proper_Values), Env.currentActivity);
    }

    /**
     * Accepts values in (0, 100]: "85.5" and "100" pass, "0" and "100.1" fail, and unparsable text
     * such as "abc" throws NumberFormatException and returns false.
     */
    private boolean checkNumber(String marks) {
        try {
            float mark = Float.parseFloat(marks);
            if (mark > 0 && mark <= 100) return true;
            else return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void serverCallToUpdateData() {

        try {

            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            // The request carries only the changed fields. enqueue runs it asynchronously, and one
            // of the callbacks below reports the outcome later on the main thread.
            Call<ResponceClass> call = apiInterface.teacherProfileUpdateResponse(Config.getJwtToken(),fieldsData);
            call.enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                    Util.dismissProDialog();
                    ResponceClass rc = response.body();

                    if (rc != null) {
                        // Success is decided by the code inside the body, not the HTTP status. A
                        // null body, which Retrofit gives for non-2xx responses, is reported as a
                        // server error.
                        if (rc.getCode() == 200) {
                            isDataUpdated = true;
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                            // Runs only after a 200 code, so educationalInfo reflects only values
                            // the server accepted.
                            setUpdatedData();
                        } else
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

                    } else
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

                }

                @Override
                public void onFailure(Call<ResponceClass> call, Throwable t) {
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            // Covers failures while building or enqueueing the call, closing the dialog opened in
            // checkDataFields.
            e.printStackTrace();
            Util.dismissProDialog();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

        }


    }

    /**
     * Writes the sent values back into educationalInfo so the next save treats them as unchanged.
     * If no EducationalInfo was passed in, nothing is stored and the same values would be sent
     * again.
     */
    private void setUpdatedData() {
        try {
            if (educationalInfo != null) {
                if (fieldsData.containsKey("college_name"))
                    educationalInfo.setCollege_name(fieldsData.get("college_name"));
                if (fieldsData.containsKey("college_stream"))
                    educationalInfo.setCollege_stream(fieldsData.get("college_stream"));
                if (fieldsData.containsKey("school_name"))
                    educationalInfo.setSchool_name(fieldsData.get("school_name"));
                if (fieldsData.containsKey("marks_12")) {
                    try {
                        // Marks travel as text in fieldsData and are parsed back to float for the
                        // setter. Each mark has its own catch, so a failure on one does not skip
                        // the other.
                        float m = Float.parseFloat(fieldsData.get("marks_12"));
                        educationalInfo.setMarks_12(m);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (fieldsData.containsKey("marks_10")) {
                    try {
                        float m = Float.parseFloat(fieldsData.get("marks_10"));
                        educationalInfo.setMarks_10(m);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
