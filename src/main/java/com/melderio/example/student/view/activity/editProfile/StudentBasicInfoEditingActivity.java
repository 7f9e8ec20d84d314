/*
 * Lets the user edit their name, email, gender and joining date, and sends only the changed fields
 * to the profile-update endpoint. onCreate binds the views through inIt and then fills them from
 * the User passed in the intent. On save, checkDataFields compares each field with that User and
 * collects the differences in fieldsData. serverCallToUpdateData posts that map, and on a 200 code
 * setUpdatedData copies it back into the User. The isDataUpdated flag set at that point makes back
 * navigation return RESULT_OK to the caller.
 */
package com.melderio.example.student.view.activity.editProfile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.student.dao.userProfile.profile.User;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentBasicInfoEditingActivity extends BaseActivity {
    /**
     * Pattern used to show the joining date to the user, with the month name written out in full.
     */
    private final String TIMEFORMAT = "d-MMMM-yyyy";
    /**
     * Pattern of joining dates as stored on the User and sent to the server; it is used both to
     * parse the stored value and to build selectedJoiningDate.
     */
    private final String SERVER_TIME_FROMATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private User user;
    private MaterialButton saveBtn;
    private CoordinatorLayout coordinatorLayout;
    private ImageButton backBtn;
    private TextInputEditText tvUsername, tvEmail, tvJoiningDate;
    private AutoCompleteTextView tvGender;
    /**
     * Changed fields keyed by the server's field names; checkDataFields fills it,
     * serverCallToUpdateData sends it, and setUpdatedData reads it again once the response
     * arrives.
     */
    private HashMap<String, String> fieldsData = new HashMap<>();
    /**
     * Joining date picked in the dialog, held in server format; it stays null until the user picks
     * a date.
     */
    private String selectedJoiningDate;
    private ArrayList<String> gender_list = new ArrayList<>();
    /**
     * Set after the first successful save; it decides whether back navigation reports RESULT_OK.
     */
    private boolean isDataUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_basic_info_edtitng_actiivty);

        // onCreate already runs on the UI thread, so runOnUiThread executes inIt immediately and
        // the views are bound before setData writes to them below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });

        try {
            // The caller passes the current profile under the key basicInfo; without it the fields
            // start empty and every non-empty field counts as changed on save.
            user = (User) getIntent().getSerializableExtra("basicInfo");
            if (user != null) {
                setData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inIt() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        tvUsername = findViewById(R.id.tvUsername);
        tvGender = findViewById(R.id.tvGender);
        tvEmail = findViewById(R.id.tvEmail);
        tvJoiningDate = findViewById(R.id.tvJoiningDate);

        saveBtn = (MaterialButton) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);

        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        tvJoiningDate.setOnClickListener(this);

        // The gender drop-down offers three localized choices, and the text of the chosen one is
        // what gets sent as gender.
        gender_list.add(getResources().getString(R.string.Male));
        gender_list.add(getResources().getString(R.string.Female));
        gender_list.add(getResources().getString(R.string.Others));

        setGenderAdaptor();
    }

    private void setGenderAdaptor() {
        try {
            // Each option is shown in a list-row layout, using its batch_name_info text view.
            ArrayAdapter<String> Adapter = new ArrayAdapter<String>(
                    getBaseContext(),
                    R.layout.item_batches_for_list,
                    R.id.batch_name_info,
                    gender_list);
            tvGender.setAdapter(Adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        try {
            // Each field is written only when its value is present, so a null in the User leaves
            // the field blank.
            if (user.getName() != null) {
                tvUsername.setText(user.getName());
            }

            if (user.getGender() != null) {
                tvGender.setText(user.getGender());
                setGenderAdaptor();
            }

            if (user.getEmail() != null) {
                tvEmail.setText(user.getEmail());
            }

            // The stored date is in server format and is reformatted to TIMEFORMAT for display;
            // checkDataFields renders it the same way to detect a change.
            if (user.getJoining_date() != null) {
                tvJoiningDate.setText(Util.changeDateFormatLocal(SERVER_TIME_FROMATE, TIMEFORMAT, user.getJoining_date()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The activity is the click listener that inIt registers for the back button, the save
        // button and the joining-date field.
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.saveBtn:
                checkDataFields();
                break;
            case R.id.tvJoiningDate:
                showDatePicker();
                break;
        }
    }

    private void showDatePicker() {
        try {
            // The dialog opens on today's date.
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(Env.currentActivity,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, hence the +1: day 5 with
                            // monthOfYear 2 becomes 5-3 followed by the year. The same text is
                            // converted once into server format for sending and once into
                            // TIMEFORMAT for display, so the two stay in step.
                            selectedJoiningDate = Util.changeDateFormatLocal("d-M-yyyy", SERVER_TIME_FROMATE, dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            tvJoiningDate.setText(Util.changeDateFormatLocal("d-M-yyyy", TIMEFORMAT, dayOfMonth + "-" + (monthOfYear + 1) + "-" + year));
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.setTitle(getResources().getString(R.string.Please_Select_Date));
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkDataFields() {
        // Starts from an empty map so that fields from an earlier save attempt are not resent.
        fieldsData.clear();
        // An empty email is skipped rather than sent; a non-empty one must pass isValidEmail, or
        // the whole save stops with an error.
        if (!tvEmail.getText().toString().trim().equals("")) {
            if (!Util.isValidEmail(tvEmail.getText().toString().trim())) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_Enter_Proper_Email_Address), Env.currentActivity);
                return;
            }
            // With no stored email, any entered value counts as new; otherwise the value is sent
            // only when its trimmed text differs from the stored one.
            if (user != null && user.getEmail() != null) {
                if (!tvEmail.getText().toString().trim().equals(user.getEmail())) {
                    fieldsData.put("email", tvEmail.getText().toString().trim());
                }
            } else {
                fieldsData.put("email", tvEmail.getText().toString().trim());
            }
        }

        if (!tvUsername.getText().toString().trim().equals("")) {
            if (user != null && user.getName() != null) {
                if (!tvUsername.getText().toString().trim().equals(user.getName())) {
                    fieldsData.put("name", tvUsername.getText().toString().trim());
                }
            } else {
                fieldsData.put("name", tvUsername.getText().toString().trim());
            }
        }

        if (!tvJoiningDate.getText().toString().trim().equals("")) {
            if (user != null && user.getJoining_date() != null) {
                // The visible text is compared with the stored date rendered in the same display
                // pattern, but the value sent is selectedJoiningDate, the server-format date from
                // the picker.
                if (!tvJoiningDate.getText().toString().trim().equals(Util.changeDateFormatLocal(SERVER_TIME_FROMATE, TIMEFORMAT, user.getJoining_date()))) {
                    fieldsData.put("joining_date", selectedJoiningDate);
                }
            } else {
                fieldsData.put("joining_date", selectedJoiningDate);
            }
        }

        if (!tvGender.getText().toString().trim().equals("")) {
            if (user != null && user.getGender() != null) {
                if (!tvGender.getText().toString().trim().equals(user.getGender())) {
                    fieldsData.put("gender", tvGender.getText().toString().trim());
                }
            } else {
                fieldsData.put("gender", tvGender.getText().toString().trim());
            }
        }

        // When nothing has changed, no request is made and the user is told so; otherwise a
        // progress dialog is shown, and every outcome of serverCallToUpdateData dismisses it.
        if (fieldsData.size() > 0) {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                serverCallToUpdateData();
            } else {
                Util.showNoInternetToast();
            }
        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.No_changes_detected_Pleas_provide_proper_data), Env.currentActivity);
        }
    }

    @Override
    public void onBackPressed() {
        // After a successful save the caller receives RESULT_OK with an empty intent; otherwise
        // the default back handling applies.
        if (isDataUpdated) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void serverCallToUpdateData() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<ResponceClass> call;
            // User type T selects the teacher update endpoint and any other type uses the student
            // one; both receive the JWT and the same fieldsData map.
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
                    // Success needs both a parsed body and a code of 200 inside it; any other
                    // response is shown as a server error.
                    if (response1 != null && response1.getCode() == 200) {
                        isDataUpdated = true;
                        // Copies the sent values into user, so later saves compare against what
                        // was just saved and an immediate second save reports no changes.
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
     * Applies only the keys that were sent, and only when a User was passed in; the name also goes
     * to Config.
     */
    private void setUpdatedData() {
        try {
            if (user != null) {
                if (fieldsData.containsKey("name")) {
                    user.setName(fieldsData.get("name"));
                    Config.setUserName(fieldsData.get("name"));
                }

                if (fieldsData.containsKey("joining_date")) {
                    // joining_date holds server-format text, which matches the format that setData
                    // and checkDataFields expect from the User.
                    user.setJoining_date(fieldsData.get("joining_date"));
                }

                if (fieldsData.containsKey("gender")) {
                    user.setGender(fieldsData.get("gender"));
                }

                if (fieldsData.containsKey("email")) {
                    user.setEmail(fieldsData.get("email"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
