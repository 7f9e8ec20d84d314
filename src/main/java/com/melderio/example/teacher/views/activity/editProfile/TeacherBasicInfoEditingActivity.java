/*
 * Lets a teacher edit name, gender, email and joining date, and sends only the changed values to
 * the server. onCreate inflates the layout, runs inIt to bind views and fill the gender list, then
 * fills the fields from the UserBean passed as "basicInfo". On save, checkDataFields collects
 * changed, non-blank values into fieldsData and, if online, serverCallToUpdateData sends them with
 * the JWT token. A success copies fieldsData back into the user object and sets isDataUpdated,
 * which makes back return RESULT_OK.
 */
package com.melderio.example.teacher.views.activity.editProfile;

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
import com.melderio.example.dao.UserProfileResponseData;
import com.melderio.example.dao.batches.ResponceClass;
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

public class TeacherBasicInfoEditingActivity extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;
    private TextInputEditText tvUsername, tvEmail, tvJoiningDate;
    private UserProfileResponseData.UserBean user;
    private AutoCompleteTextView tvGender;
    /**
     * Pattern for showing dates in the field: day without padding, full month name, four-digit
     * year.
     */
    private final String TIMEFORMAT = "d-MMMM-yyyy";
    /**
     * Pattern of dates exchanged with the server: date and time with milliseconds and a literal Z.
     */
    private final String SERVER_TIME_FROMATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Changed values keyed by server field name; filled by checkDataFields and read again by
     * setUpdatedData when the response arrives, so the two share it.
     */
    private HashMap<String, String> fieldsData = new HashMap();
    private ArrayList<String> gender_list = new ArrayList<>();
    private boolean isDataUpdated = false;
    private MaterialButton saveBtn;
    private ImageButton backBtn;
    /**
     * Joining date in server format, set only by the date picker; stays null until a date is
     * picked.
     */
    private String selectedJoiningDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_basic_info_edtitng_actiivty);
        // Runs at once on the main thread, so the views exist before setData writes to them below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });
        //getting data from previous activity
        try {
            // A missing extra leaves user null, which skips setData and makes every non-blank
            // field count as changed on save.
            user = (UserProfileResponseData.UserBean) getIntent().getSerializableExtra("basicInfo");
            if (user != null) {
                setData();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void inIt() {
        //coordinator layout
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        //username edit Text
        tvUsername = (TextInputEditText) findViewById(R.id.tvUsername);
        tvGender = (AutoCompleteTextView) findViewById(R.id.tvGender);
        //email edit Text
        tvEmail = (TextInputEditText) findViewById(R.id.tvEmail);
        tvJoiningDate = (TextInputEditText) findViewById(R.id.tvJoiningDate);

        //save button
        saveBtn = (MaterialButton) findViewById(R.id.saveBtn);
        // The activity is the click listener for save, back and the joining date field, all routed
        // through onClick.
        saveBtn.setOnClickListener(this);
        //back button
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        tvJoiningDate.setOnClickListener(this);
        //adding data into gender_list
        gender_list.add(getResources().getString(R.string.Male));
        gender_list.add(getResources().getString(R.string.Female));
        gender_list.add(getResources().getString(R.string.Others));
        setGenderAdaptor();
    }

    private void setGenderAdaptor() {
        try {
            // Each suggestion row inflates item_batches_for_list and puts its text in the
            // batch_name_info view.
            ArrayAdapter adapter = new ArrayAdapter(getBaseContext(), R.layout.item_batches_for_list, R.id.batch_name_info, gender_list);

            tvGender.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void setData() {
        try {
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
            if (user.getJoining_date() != null) {
                // Converts the stored server timestamp into the display pattern, the same
                // conversion checkDataFields uses to detect a changed date.
                tvJoiningDate.setText(Util.changeDateFormatLocal(SERVER_TIME_FROMATE, TIMEFORMAT, user.getJoining_date()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // onBackPressed is overridden, so this button also returns RESULT_OK after a save.
                onBackPressed();
                break;
            case R.id.saveBtn:
                checkDataFields();
                break;
            case R.id.tvJoiningDate:
                showDatePicker();
                break;
            default:
                break;
        }
    }

    private void showDatePicker() {
        try {
            // The picker opens on today's date.
            Calendar mcurrentDate = Calendar.getInstance();
            int mYear = mcurrentDate.get(Calendar.YEAR);
            int mMonth = mcurrentDate.get(Calendar.MONTH);
            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog mDatePicker = new DatePickerDialog(Env.currentActivity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                    // DatePicker months start at 0, so one is added to build a d-M-yyyy string;
                    // month index 0 becomes month 1. The same string is converted twice: to the
                    // UTC server pattern for sending and to the local display pattern for the
                    // field.
                    selectedJoiningDate = Util.changeDateFormatUTC("d-M-yyyy", SERVER_TIME_FROMATE, (selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear));
                    tvJoiningDate.setText(Util.changeDateFormatLocal("d-M-yyyy", TIMEFORMAT, (selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear)));
                }
            }, mYear, mMonth, mDay);
            mDatePicker.setTitle(getResources().getString(R.string.Please_Select_Date));
            mDatePicker.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void checkDataFields() {
        // Cleared first so values from an earlier save attempt are not sent again.
        fieldsData.clear();
        // A blank email is skipped; a non-blank invalid one shows an error and returns before any
        // other field is checked, so nothing is sent.
        if (!tvEmail.getText().toString().trim().equals("")) {
            if (Util.isValidEmail(tvEmail.getText().toString().trim())) {
                // For each field the value is added when there is no user, the stored value is
                // null, or the trimmed text differs from it.
                if (user != null) {
                    if (user.getEmail() != null) {
                        if (!tvEmail.getText().toString().trim().equals(user.getEmail())) {
                            fieldsData.put("email", tvEmail.getText().toString().trim());
                        }
                    } else {
                        fieldsData.put("email", tvEmail.getText().toString().trim());
                    }
                } else {
                    fieldsData.put("email", tvEmail.getText().toString().trim());
                }
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_Enter_Proper_Email_Address), Env.currentActivity);
                return;
            }

        }
        if (!tvUsername.getText().toString().trim().equals("")) {
            if (user != null) {
                if (user.getName() != null) {
                    if (!tvUsername.getText().toString().trim().equals(user.getName())) {
                        fieldsData.put("name", tvUsername.getText().toString().trim());
                    }
                } else {
                    fieldsData.put("name", tvUsername.getText().toString().trim());
                }
            } else {
                fieldsData.put("name", tvUsername.getText().toString().trim());
            }
        }
        if (!tvJoiningDate.getText().toString().trim().equals("")) {
            if (user != null) {
                if (user.getJoining_date() != null) {
                    if (!tvJoiningDate.getText().toString().trim().equals(Util.changeDateFormatLocal(SERVER_TIME_FROMATE, TIMEFORMAT, user.getJoining_date()))) {
                        // The value sent is the picker's server-format string, not the displayed
                        // text, which is in the display pattern.
                        fieldsData.put("joining_date", selectedJoiningDate);
                    }
                } else {
                    fieldsData.put("joining_date", selectedJoiningDate);
                }
            } else {
                fieldsData.put("joining_date", selectedJoiningDate);
            }

        }

        if (!tvGender.getText().toString().trim().equals("")) {
            if (user != null) {
                if (user.getGender() != null) {
                    if (!tvGender.getText().toString().trim().equals(user.getGender())) {
                        fieldsData.put("gender", tvGender.getText().toString().trim());
                    }
                } else {
                    fieldsData.put("gender", tvGender.getText().toString().trim());
                }
            } else {
                fieldsData.put("gender", tvGender.getText().toString().trim());
            }

        }
        // An empty map means nothing changed, so no request is made.
        if (fieldsData.size() > 0) {
            if (Util.hasInternet(Env.currentActivity)) {
                // The progress dialog shown here is dismissed in every outcome of
                // serverCallToUpdateData.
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
        if (isDataUpdated) {
            Intent intent = new Intent();
            // Tells the caller the profile changed; otherwise the default back handling runs with
            // no result set.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void serverCallToUpdateData() {
        try {
            Call<ResponceClass> call = APIClient.getClient().create(APIInterface.class).teacherProfileUpdateResponse(Config.getJwtToken(), fieldsData);
            // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
            // main thread, so the views can be touched here.
            call.enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                    Util.dismissProDialog();
                    ResponceClass responceClass = response.body();
                    // Success needs both a parsed body and a code of 200 inside it; an HTTP
                    // success with any other body code still shows the server error.
                    if (responceClass != null && responceClass.getCode() == 200) {
                        isDataUpdated = true;
                        // Copies the sent values into user, so a later save compares against them
                        // and reports no change for values already saved.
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
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.dismissProDialog();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }

    private void setUpdatedData() {
        try {
            if (user != null) {
                if (fieldsData.containsKey("name")) {
                    user.setName(fieldsData.get("name"));
                    // The name is also saved to Config, besides the user object.
                    Config.setUserName(fieldsData.get("name"));
                }
                if (fieldsData.containsKey("joining_date")) {
                    // Stored in server format, matching what setData and checkDataFields expect to
                    // reformat.
                    user.setJoining_date(fieldsData.get("joining_date"));
                }
                if (fieldsData.containsKey("gender")) {
                    user.setGender(fieldsData.get("gender"));
                }
                if (fieldsData.containsKey("email")) {
                    user.setEmail(fieldsData.get("email"));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
