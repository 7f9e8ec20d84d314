/*
 * Lets a student edit their father's name, mother's name, date of birth, address and PIN code,
 * starting from a PersonalInfo passed in the launching Intent. Views are bound first, then filled
 * from that object. On save, only the non-empty fields whose trimmed text differs from the stored
 * value are collected into fieldsData and sent in one Retrofit request with the JWT token. A reply
 * with code 200 copies those values back into personalInfo and sets isDataUpdated, so the back
 * button then returns RESULT_OK to the caller.
 */
package com.melderio.example.student.view.activity.editProfile;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class StudentPersonalInfoEditingActivity extends BaseActivity {

    private final int RequestPermissionCode = 1;
    /**
     * Pattern used to show dates in the date-of-birth field.
     */
    private final String TIMEFORMAT = "d-MMMM-yyyy";
    /**
     * Pattern of dates as the server stores them; the picked date is converted to this before
     * sending.
     */
    private final String SERVER_TIME_FROMATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private APIInterface apiInterface;

    private CoordinatorLayout coordinatorLayout;
    private TextInputEditText tvFatherName,tvMotherName,tvDateOfBirth,tvAddress,tvAddressPinCode;

    /**
     * Set only by the date picker, already in SERVER_TIME_FROMATE, and sent as "dob".
     */
    private String selectedDOb;

    /**
     * The profile as received and then as last saved; it may be null, in which case every
     * non-empty field counts as changed.
     */
    private PersonalInfo personalInfo;

    /**
     * Keys are the server field names; it holds only the changed values of the current save
     * attempt and is read again by setUpdatedData after a successful reply.
     */
    private HashMap<String, String> fieldsData = new HashMap<>();

    /**
     * Becomes true after any successful save and decides the result returned on back.
     */
    private boolean isDataUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_personal_info_editing);
        // onCreate already runs on the UI thread, so runOnUiThread runs inIt at once, and the
        // views exist before setData below uses them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });
        try {
            // The cast and the lookup sit in the try, so a missing or wrongly typed extra just
            // leaves the form empty.
            personalInfo = (PersonalInfo) getIntent().getSerializableExtra("PersonalInfo");
            if(personalInfo!=null)setData();
        }catch (Exception e){e.printStackTrace();}
    }
    private void inIt(){
        try {
            apiInterface = APIClient.getClient().create(APIInterface.class);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            // Field references are needed both by setData and by checkDataFields.
            tvDateOfBirth = findViewById(R.id.tvDateOfBirth);tvFatherName = findViewById(R.id.tvFatherName);tvMotherName = findViewById(R.id.tvMotherName);
            tvAddress = findViewById(R.id.tvAddress);tvAddressPinCode = findViewById(R.id.tvAddressPinCode);
            MaterialButton saveBtn = findViewById(R.id.saveBtn);  //////////// on click implementation to save btn
            // The activity is the click listener; onClick routes the clicks by view id.
            saveBtn.setOnClickListener(this);
            ImageButton backBtn=(ImageButton)findViewById(R.id.backBtn); //////////////////// on click implementation back
            backBtn.setOnClickListener(this);tvDateOfBirth.setOnClickListener(this);
        }catch (Exception e){e.printStackTrace();}
    }

    private void setData(){
        try {
            if(!TextUtils.isEmpty(personalInfo.getFather_name()))tvFatherName.setText(personalInfo.getFather_name());
            if(!TextUtils.isEmpty(personalInfo.getMother_name()))tvMotherName.setText(personalInfo.getMother_name());
            // The stored date is converted from server format to the display format, the same
            // conversion checkDataFields uses to detect a change.
            if(personalInfo.getDob()!=null)tvDateOfBirth.setText(Util.changeDateFormatLocal(SERVER_TIME_FROMATE,TIMEFORMAT,personalInfo.getDob()));
            if(personalInfo.getAddress()!=null)tvAddress.setText(personalInfo.getAddress());
            if(personalInfo.getAddress_pin_code()!=null)tvAddressPinCode.setText(personalInfo.getAddress_pin_code());
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.saveBtn:
                checkDataFields();
                break;
            case R.id.tvDateOfBirth:
                showDatePicker();
                break;
        }
    }

    private void callIntentToFetchImage() {
        try {
            // Opens a picker for any image type; the result comes back with request code 1.
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            startActivityForResult(i, 1);
        }catch (Exception e){e.printStackTrace();}
    }

    private void showDatePicker() {
        try {
            final Calendar c = Calendar.getInstance();
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            int mMonth = c.get(Calendar.MONTH);
            int mYear = c.get(Calendar.YEAR);
            DatePickerDialog datePickerDialog = new DatePickerDialog(Env.currentActivity,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            // monthOfYear is zero-based, so picking 5 March 2001 gives 2 and
                            // builds "5-3-2001", which is converted to the server pattern for
                            // sending.
                            selectedDOb = Util.changeDateFormatUTC("d-M-yyyy",SERVER_TIME_FROMATE,dayOfMonth+"-"+(monthOfYear + 1)+"-"+year);
                            // The same "5-3-2001" string is converted to TIMEFORMAT for display,
                            // so the field and selectedDOb always come from one pick.
                            tvDateOfBirth.setText(Util.changeDateFormatLocal("d-M-yyyy",TIMEFORMAT,dayOfMonth+"-"+(monthOfYear + 1)+"-"+year));
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.setTitle(getResources().getString(R.string.Please_Select_Date));
            // Dates after the current moment cannot be picked; the dialog opens on today.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        }catch (Exception e){e.printStackTrace();}
    }

    private void checkDataFields(){
        try {
            // Cleared so that keys from an earlier failed or rejected attempt are not sent again.
            fieldsData.clear();
            if(!tvFatherName.getText().toString().trim().equals("")){
                if(personalInfo!=null && personalInfo.getFather_name()!=null){
                    // A value equal to the stored one after trimming is left out, so an unchanged
                    // field adds no key.
                    if(!tvFatherName.getText().toString().trim().equals(personalInfo.getFather_name()))fieldsData.put("father_name",tvFatherName.getText().toString().trim());
                }else fieldsData.put("father_name",tvFatherName.getText().toString().trim());
            }
            if(!tvMotherName.getText().toString().trim().equals("")){
                if(personalInfo!=null && personalInfo.getMother_name()!=null){
                    if(!tvMotherName.getText().toString().trim().equals(personalInfo.getMother_name()))fieldsData.put("mother_name",tvMotherName.getText().toString().trim());
                }else fieldsData.put("mother_name",tvMotherName.getText().toString().trim());
            }
            if(!tvDateOfBirth.getText().toString().trim().equals("")){
                if(personalInfo!=null && personalInfo.getDob()!=null){
                    // The displayed text is compared with the stored date in display format; only
                    // if they differ is selectedDOb sent.
                    if(!tvDateOfBirth.getText().toString().trim().equals(Util.changeDateFormatLocal(SERVER_TIME_FROMATE,TIMEFORMAT,personalInfo.getDob())))fieldsData.put("dob",selectedDOb);
                }else fieldsData.put("dob",selectedDOb);
            }
            if(!tvAddress.getText().toString().trim().equals("")){
                if(personalInfo!=null && personalInfo.getAddress()!=null){
                    if(!tvAddress.getText().toString().trim().equals(personalInfo.getAddress()))fieldsData.put("address",tvAddress.getText().toString().trim());
                }else fieldsData.put("address",tvAddress.getText().toString().trim());
            }
            // Only the trimmed length is checked: "12345" shows the error and returns before any
            // request, while an empty PIN is skipped.
            if(tvAddressPinCode.getText().toString().trim().length()>0){
                if(tvAddressPinCode.getText().toString().trim().length()!=6){
                    Util.showErrorSnackBar(coordinatorLayout,getResources().getString(R.string.Enter_6_digit_PIN_Code),Env.currentActivity);
                    return;
                }else {
                    if(personalInfo!=null && personalInfo.getAddress_pin_code()!=null){
                        if(!tvAddressPinCode.getText().toString().trim().equals(personalInfo.getAddress_pin_code()))fieldsData.put("address_pin_code",tvAddressPinCode.getText().toString().trim());
                    }else fieldsData.put("address_pin_code",tvAddressPinCode.getText().toString().trim());
                }
            }
            // An empty map means nothing changed, so no request is made and a "no changes" message
            // is shown instead.
            if(fieldsData.size()>0){
                if(Util.hasInternet(Env.currentActivity)){
                    // The progress dialog is shown here and dismissed in every outcome of
                    // serverCallToUpdateData.
                    Util.showProDialog(Env.currentActivity); serverCallToUpdateData();
                }else Util.showToast(getResources().getString(R.string.no_internet));
            }else Util.showErrorSnackBar(coordinatorLayout,getResources().getString(R.string.No_changes_detected),Env.currentActivity);
        }catch (Exception e){e.printStackTrace();}
    }

    private void serverCallToUpdateData(){
        try {
            apiInterface.studentProfileUpdateResponse(Config.getJwtToken(),fieldsData).enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                    Util.dismissProDialog();
                    ResponceClass rc = response.body();
                    // Success is decided by the code inside the body; a null body, such as
                    // Retrofit gives for a non-2xx reply, is treated as a server error.
                    if(rc!=null && rc.getCode()==200){
                        isDataUpdated = true;
                        Util.showSuccessSnackBar(coordinatorLayout,getResources().getString(R.string.Updated_Successfully),Env.currentActivity);
                        // Copying the sent values into personalInfo makes a second save without
                        // edits report "no changes".
                        setUpdatedData();
                    }else Util.showErrorSnackBar(coordinatorLayout,getResources().getString(R.string.server_error),Env.currentActivity);
                }
                @Override
                public void onFailure(Call<ResponceClass> call, Throwable t) {
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout,getResources().getString(R.string.server_error),Env.currentActivity);
                }
            });
        }catch (Exception e){e.printStackTrace(); Util.dismissProDialog();Util.showErrorSnackBar(coordinatorLayout,getResources().getString(R.string.server_error),Env.currentActivity);}
    }

    private void setUpdatedData(){
        try {
            if (personalInfo != null) {
                // The dob stored here is in server format, matching what setData and
                // checkDataFields expect to convert.
                if (fieldsData.containsKey("dob")) personalInfo.setDob(fieldsData.get("dob"));
                if(fieldsData.containsKey("father_name"))personalInfo.setFather_name(fieldsData.get("father_name"));
                if(fieldsData.containsKey("mother_name"))personalInfo.setMother_name(fieldsData.get("mother_name"));
                if(fieldsData.containsKey("address"))personalInfo.setAddress(fieldsData.get("address"));
                if(fieldsData.containsKey("address_pin_code"))personalInfo.setAddress_pin_code(fieldsData.get("address_pin_code"));
            }
        }catch (Exception e){e.printStackTrace();}
    }


    @Override
    public void onBackPressed() {
        // After a successful save the caller gets RESULT_OK; otherwise the default back handling
        // finishes without setting a result.
        if (isDataUpdated){
            setResult(RESULT_OK, new Intent());
            finish();
        }else super.onBackPressed();
    }
}
