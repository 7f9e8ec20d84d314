/*
 * Lets a teacher edit their date of birth, address and PIN code. The screen is filled from a
 * PersonalInfo passed in the launching Intent. On save, only the fields whose trimmed text differs
 * from that object are gathered into fieldsData, and the map is sent in one authenticated update
 * request. On success the same map is written back into personalInfo, so a later save compares
 * against the new values. The view references set in inIt must exist before setData and the click
 * handlers run, and isDataUpdated decides, on back, whether the caller gets RESULT_OK.
 */
package com.melderio.example.teacher.views.activity.editProfile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.student.dao.userProfile.profile.PersonalInfo;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherPersonalInfoEditingActivity extends BaseActivity {
    private APIInterface apiInterface;
    private CoordinatorLayout coordinatorLayout;
    private PersonalInfo personalInfo;

    //Select DOB
    private final String TIMEFORMAT = "d-MMMM-yyyy";
    /**
     * The date of birth is shown to the user in the TIMEFORMAT pattern, for example 5-March-2020,
     * not in the server pattern.
     */
    private TextInputEditText tvDateOfBirth,tvAddress,tvAddressPinCode;
    /**
     * Server-format date from the last pick in the dialog; it stays null until the picker is used,
     * and it is the value sent as dob.
     */
    private String selectedDOb;

    //FIELDS DATA
    private HashMap<String, String> fieldsData = new HashMap<>();
    /**
     * Pattern of dates exchanged with the server; the T and the Z are quoted literals, so they are
     * matched as text and not read as a time zone.
     */
    private final String SERVER_TIME_FROMATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    //VIEW UPDATED OR NOT
    private boolean isDataUpdated = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_personal_info_editing);
        // Since onCreate runs on the main thread, runOnUiThread runs inIt at once instead of
        // queuing it, so the views are found before setData below writes into them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });

        try {
            // A missing extra leaves personalInfo null; the fields then stay empty, and every
            // non-empty field counts as changed on save.
            personalInfo = (PersonalInfo) getIntent().getSerializableExtra("PersonalInfo");
            if (personalInfo != null)
                setData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void inIt() {
        try {
            apiInterface = APIClient.getClient().create(APIInterface.class);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            tvDateOfBirth = findViewById(R.id.tvDateOfBirth);
            tvAddress = findViewById(R.id.tvAddress);
            tvAddressPinCode = findViewById(R.id.tvAddressPinCode);

            MaterialButton saveBtn = findViewById(R.id.saveBtn);
            // Click listeners are set to this activity, so the save button, back button and date
            // field are all routed through onClick.
            saveBtn.setOnClickListener(this);
            ImageButton backBtn = findViewById(R.id.backBtn);
            backBtn.setOnClickListener(this);
            tvDateOfBirth.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setData() {
        try {
            // Each field is filled only when its value is present, so a null value leaves the
            // view's text from the layout in place.
            if (personalInfo.getDob() != null) {
                String dob = Util.changeDateFormatLocal(SERVER_TIME_FROMATE, TIMEFORMAT, personalInfo.getDob());
                tvDateOfBirth.setText(dob);
            }
            if (personalInfo.getAddress() != null) {
                tvAddress.setText(personalInfo.getAddress());
            }
            if (personalInfo.getAddress_pin_code() != null) {
                tvAddressPinCode.setText(personalInfo.getAddress_pin_code());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.tvDateOfBirth:
                showDatePicker();
                break;
            case R.id.saveBtn:
                checkDataFields();
                break;
            default:
        }
    }
    private void showDatePicker() {
        try {
            // The dialog opens on today's date, taken from the device calendar in its default time
            // zone.
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            DatePickerDialog dialog = new DatePickerDialog(Env.currentActivity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker months are zero-based, so month + 1 is used. Picking 5 March 2020
                    // gives month 2 and the string 5-3-2020, which is converted once for the
                    // server and once for display.
                    selectedDOb = Util.changeDateFormatUTC("d-M-yyyy",SERVER_TIME_FROMATE
                            , dayOfMonth + "-" + (month + 1) + "-" + year);
                    tvDateOfBirth.setText(Util.changeDateFormatLocal("d-M-yyyy",
                            TIMEFORMAT, dayOfMonth + "-" + (month + 1) + "-" + year));
                }
            }, year, month, day);
            dialog.setTitle(getResources().getString(R.string.Please_Select_Date));
            // Dates after now cannot be picked, which keeps a birth date at today or earlier.
            dialog.getDatePicker().setMaxDate((System.currentTimeMillis()));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkDataFields() {
        try {
            // Cleared so that values from an earlier save, whether rejected or already sent, are
            // not resent.
            fieldsData.clear();
           // Empty fields are skipped, so a save never sends an empty value for a field.
           if (!tvDateOfBirth.getText().toString().trim().equals("")) {
               if (personalInfo != null && personalInfo.getDob() != null) {
                   String creDOB = tvDateOfBirth.getText().toString().trim();
                   // The stored date is converted into the display pattern so it can be compared
                   // with the text as shown; equal text means the date was not changed, and dob is
                   // left out.
                   String serverDOB = Util.changeDateFormatLocal(SERVER_TIME_FROMATE,
                           TIMEFORMAT, personalInfo.getDob());
                   if (!creDOB.equals(serverDOB)) {
                       fieldsData.put("dob", selectedDOb);
                   }
               } else {
                   fieldsData.put("dob", selectedDOb);
               }
           }

            if (!tvAddress.getText().toString().trim().equals("")) {
                if (personalInfo != null && personalInfo.getAddress() != null) {
                    String creAddress = tvAddress.getText().toString().trim();
                    String serverAddress = personalInfo.getAddress();
                    if (!creAddress.equals(serverAddress)) {
                        fieldsData.put("address", tvAddress.getText().toString().trim());
                    }
                } else {
                    fieldsData.put("address", tvAddress.getText().toString().trim());
                }
            }

            if (tvAddressPinCode.getText().toString().trim().length()>0) {
                // Any non-empty PIN code must be exactly six characters after trimming. 56001 has
                // five, so an error is shown and the method returns before anything is sent, even
                // if other fields changed.
                if (tvAddressPinCode.getText().toString().trim().length() != 6) {
                    Util.showErrorSnackBar(coordinatorLayout,
                            getResources().getString(R.string.Enter_6_digit_PIN_Code), Env.currentActivity);
                    return;
                }
                if (personalInfo != null && personalInfo.getAddress_pin_code() != null) {
                    String creAddressPinCode = tvAddressPinCode.getText().toString().trim();
                    String serverAddressPinCode = personalInfo.getAddress_pin_code();
                    if (!creAddressPinCode.equals(serverAddressPinCode)) {
                        fieldsData.put("address_pin_code", tvAddressPinCode.getText().toString().trim());
                    }
                } else {
                    fieldsData.put("address_pin_code", tvAddressPinCode.getText().toString().trim());
                }
            }
            // An empty map means nothing differs from the loaded values, so no request is made.
            if (fieldsData.size() > 0) {
                if (Util.hasInternet(Env.currentActivity)) {
                    // The progress dialog is shown here and dismissed on every path of
                    // serverCallToUpdateData.
                    Util.showProDialog(Env.currentActivity);
                    serverCallToUpdateData();
                } else {
                    Util.showToast(getResources().getString(R.string.no_internet));
                }
            } else {
                Util.showErrorSnackBar(coordinatorLayout,
                        getResources().getString(R.string.No_changes_detected), Env.currentActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void serverCallToUpdateData() {
        try {
            // The map is sent as it is, keyed by the server's field names, together with the JWT
            // token from Config; the call runs asynchronously and reports back on the callbacks
            // below.
            apiInterface.teacherProfileUpdateResponse(Config.getJwtToken(),fieldsData).enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                    Util.dismissProDialog();
                    // Retrofit gives a null body for non-2xx HTTP replies, so those fall into the
                    // server error branch below, along with a body whose code is not 200.
                    ResponceClass rc = response.body();
                    if (rc != null) {
                        if (rc.getCode() == 200) {
                            // Set before setUpdatedData so that leaving the screen reports the
                            // change, even though no profile data is returned to the caller.
                            isDataUpdated=true;
                            setUpdatedData();
                            Util.showSuccessSnackBar(coordinatorLayout,
                                    getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout,
                                    getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout,
                                getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponceClass> call, Throwable t) {
                    Util.dismissProDialog();
                    t.printStackTrace();
                    Util.showErrorSnackBar(coordinatorLayout,
                            getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            // Reached if the request could not be built or queued, so the dialog opened by
            // checkDataFields is closed here as well.
            e.printStackTrace();
            Util.dismissProDialog();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }

    private void setUpdatedData() {
        try {
            if (personalInfo != null) {
                // Only the keys that were sent are copied. dob is copied in server format, which
                // is the format that setData and checkDataFields expect from getDob.
                if (fieldsData.containsKey("dob"))
                    personalInfo.setDob(fieldsData.get("dob"));
                if (fieldsData.containsKey("address"))
                    personalInfo.setAddress(fieldsData.get("address"));
                if (fieldsData.containsKey("address_pin_code"))
                    personalInfo.setAddress_pin_code(fieldsData.get("address_pin_code"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // Once any save has succeeded, the caller gets RESULT_OK with an empty Intent and has to
        // reload the profile itself; otherwise the default back handling applies.
        if (isDataUpdated) {
            //return updated data
            setResult(Activity.RESULT_OK,new Intent());
            finish();
        } else super.onBackPressed();
    }
}
