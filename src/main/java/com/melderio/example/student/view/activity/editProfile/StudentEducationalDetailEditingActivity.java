/*
 * Lets the user edit college name, stream, school name, and 12th and 10th marks, and sends only
 * the changed values to the profile-update endpoint. onCreate binds the views through inIt and
 * fills them from the EducationalInfo passed in the intent. On save, checkDataFields validates the
 * marks with checkNumber, collects the differences into fieldsData, and serverCallToUpdateData
 * posts that map. On a 200 code, setUpdatedData writes the values back into EducationalInfo, and
 * isDataUpdated makes back navigation return RESULT_OK.
 */
package com.melderio.example.student.view.activity.editProfile;

import android.app.Activity;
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

public class StudentEducationalDetailEditingActivity extends BaseActivity {
    private EducationalInfo educationalInfo;
    private MaterialButton saveBtn;
    private CoordinatorLayout coordinatorLayout;
    private ImageButton backBtn;
    /**
     * Changed fields keyed by server field names, with every value held as a string, marks
     * included; checkDataFields, serverCallToUpdateData and setUpdatedData all share it.
     */
    private HashMap<String, String> fieldsData = new HashMap<>();
    private TextInputEditText tvCollegeName, tvStreamInCollege, tvSchoolName, tv12Marks, tv10Marks;
    /**
     * Set after a successful save; onBackPressed uses it to return RESULT_OK.
     */
    private boolean isDataUpdated = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_educational_detail_editing);

        // onCreate already runs on the UI thread, so runOnUiThread calls inIt at once and the
        // views exist before setData fills them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });

        try {
            // Read from the key EducationalInfo; if it is absent, the fields start empty and every
            // filled field is sent as new.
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

        saveBtn = (MaterialButton) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);

        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
    }

    private void setData() {
        try {
            if (educationalInfo.getCollege_name() != null) {
                tvCollegeName.setText(educationalInfo.getCollege_name());
            }

            if (educationalInfo.getCollege_stream() != null) {
                tvStreamInCollege.setText(educationalInfo.getCollege_stream());
            }

            if (educationalInfo.getSchool_name() != null) {
                tvSchoolName.setText(educationalInfo.getSchool_name());
            }

            // A mark of zero or less is treated as not set and leaves its field blank; otherwise
            // the float is shown through string concatenation, so 85.5f shows as 85.5 and 90f
            // shows as 90.0.
            if (educationalInfo.getMarks_12()>0) {
                tv12Marks.setText(educationalInfo.getMarks_12()+"");
            }
            if (educationalInfo.getMarks_10()>0) {
                tv10Marks.setText(educationalInfo.getMarks_10()+"");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // After a successful save the caller gets RESULT_OK with an empty intent; otherwise the
        // default back handling applies.
        if (isDataUpdated) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles only the back and save buttons, both registered in inIt.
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
        // Cleared first so that nothing from an earlier attempt is resent.
        fieldsData.clear();

        // Text fields follow one rule: empty input is skipped, and a value is sent only when no
        // stored value exists or the trimmed text differs from it.
        if (!tvCollegeName.getText().toString().trim().equals("")) {
            if (educationalInfo != null && educationalInfo.getCollege_name() != null) {
                if (!tvCollegeName.getText().toString().trim().equals(educationalInfo.getCollege_name())) {
                    fieldsData.put("college_name", tvCollegeName.getText().toString().trim());
                }
            } else {
                fieldsData.put("college_name", tvCollegeName.getText().toString().trim());
            }
        }

        if (!tvStreamInCollege.getText().toString().trim().equals("")) {
            if (educationalInfo != null && educationalInfo.getCollege_stream() != null) {
                if (!tvStreamInCollege.getText().toString().trim().equals(educationalInfo.getCollege_stream())) {
                    fieldsData.put("college_stream", tvStreamInCollege.getText().toString().trim());
                }
            } else {
                fieldsData.put("college_stream", tvStreamInCollege.getText().toString().trim());
            }
        }

        if (!tvSchoolName.getText().toString().trim().equals("")) {
            if (educationalInfo != null && educationalInfo.getSchool_name() != null) {
                if (!tvSchoolName.getText().toString().trim().equals(educationalInfo.getSchool_name())) {
                    fieldsData.put("school_name", tvSchoolName.getText().toString().trim());
                }
            } else {
                fieldsData.put("school_name", tvSchoolName.getText().toString().trim());
            }
        }

        // Marks are validated before they are diffed; an invalid value aborts the whole save and
        // discards the fields already collected above.
        if (!tv12Marks.getText().toString().trim().equals("")) {
            if (!checkNumber(tv12Marks.getText().toString().trim())) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_Enter_Proper_12th_Percentage), Env.currentActivity);
                return;
            }
            if (educationalInfo != null && educationalInfo.getMarks_12()>0) {
                // The comparison is against the stored float turned into text: a stored 85.5
                // matches a typed 85.5, but a stored 90 renders as 90.0, so typing 90 counts as a
                // change.
                if (!tv12Marks.getText().toString().trim().equals(educationalInfo.getMarks_12()+"")) {
                    fieldsData.put("marks_12", tv12Marks.getText().toString().trim());
                }
            } else {
                fieldsData.put("marks_12", tv12Marks.getText().toString().trim());
            }
        }

        if (!tv10Marks.getText().toString().trim().equals("")) {
            if (!checkNumber(tv10Marks.getText().toString().trim())) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_Enter_Proper_10th_Percentage), Env.currentActivity);
                return;
            }
            if (educationalInfo != null && educationalInfo.getMarks_10()>0) {
                if (!tv10Marks.getText().toString().trim().equals(educationalInfo.getMarks_10()+"")) {
                    fieldsData.put("marks_10", tv10Marks.getText().toString().trim());
                }
            } else {
                fieldsData.put("marks_10", tv10Marks.getText().toString().trim());
            }
        }

        // When nothing has changed, no request is made; otherwise the progress dialog shown here
        // is dismissed by every path of serverCallToUpdateData.
        if (fieldsData.size() > 0) {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                serverCallToUpdateData();
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }
        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.No_changes_detected_Please_Provide_Proper_Values), Env.currentActivity);
        }
    }

    /**
     * Accepts text that parses as a float above 0 and up to 100: 100 passes, 0 and 100.5 fail, and
     * text like abc throws inside the try and yields false.
     */
    private boolean checkNumber(String s) {
        boolean result =false;
        try {
            float number = Float.parseFloat(s);
            if (number > 0 && number <=100) {
               result =true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void serverCallToUpdateData() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<ResponceClass> call;
            // User type T selects the teacher endpoint and any other type the student endpoint;
            // both receive the JWT and the whole map.
            if (Config.getUserType().equals("T")) {
                call = apiInterface.teacherProfileUpdateResponse(Config.getJwtToken(), fieldsData);
            } else {
                call = apiInterface.studentProfileUpdateResponse(Config.getJwtToken(), fieldsData);
            }
            call.enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                    Util.dismissProDialog();
                    ResponceClass response1 = response.body();
                    // Success needs a parsed body whose code is 200; a failed HTTP status or any
                    // other code shows a server error.
                    if (response1 != null && response1.getCode() == 200) {
                        isDataUpdated = true;
                        // Keeps educationalInfo in step with what was saved, so repeating a save
                        // with the same values finds no changes.
                        setUpdatedData();
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponceClass> call, Throwable t) {
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Util.dismissProDialog();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }

    /**
     * Applies only the keys that were sent, and only when an EducationalInfo was passed in.
     */
    private void setUpdatedData() {
        try {
            if (educationalInfo != null) {
                if (fieldsData.containsKey("college_name")) {
                    educationalInfo.setCollege_name(fieldsData.get("college_name"));
                }

                if (fieldsData.containsKey("college_stream")) {
                    educationalInfo.setCollege_stream(fieldsData.get("college_stream"));
                }

                if (fieldsData.containsKey("school_name")) {
                    educationalInfo.setSchool_name(fieldsData.get("school_name"));

                }

                // Marks travel as strings and are parsed back to float here; they already passed
                // checkNumber's parse, and a failure here would skip only that one mark.
                if (fieldsData.containsKey("marks_12")) {
                    try {
                        float number = Float.parseFloat(fieldsData.get("marks_12"));
                        educationalInfo.setMarks_12(number);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (fieldsData.containsKey("marks_10")) {
                    try {
                        float number = Float.parseFloat(fieldsData.get("marks_10"));
                        educationalInfo.setMarks_10(number);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
