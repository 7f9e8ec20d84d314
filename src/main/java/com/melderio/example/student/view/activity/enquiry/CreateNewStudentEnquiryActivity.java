/*
 * Collects a student enquiry from a form and sends it to the server, either as a new enquiry or as
 * an update of one passed in through the "enquiryData" extra. onCreate reads that extra, inflates
 * the layout, binds the views and fills the source spinner in init, then attaches click handling.
 * Tapping done checks connectivity and runs createNewFollowUps. That method validates the fields
 * in order, builds a string map and enqueues a Retrofit call, whose callback reports the result
 * and closes the screen. The date field holds dd/MM/yyyy text and is converted only when the
 * request is built.
 */
package com.melderio.example.student.view.activity.enquiry;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.adapters.CustomSpinnerAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.dao.FollowupData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateNewStudentEnquiryActivity extends BaseActivity {

    private ImageView ic_cross, ic_done;
    private Spinner spnChoice;
    private EditText txtName, txtPhoneNumber, txtAddress;
    private EditText txtCourse;
    private TextInputEditText edtComment, txtDate;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Holds the text of the last spinner item reported as selected; while it is empty, no
     * "reference" entry is sent.
     */
    private String choice = "";
    /**
     * Null means create mode; a non-null bean switches the save to the update endpoint and may add
     * its id as "enquiry_id".
     */
    private FollowupData.EnquiriesBean enquiriesBean = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view work, so init and createNewFollowUps already see which mode the
        // screen is in.
        enquiriesBean = getIntent().hasExtra("enquiryData") ? (FollowupData.EnquiriesBean) getIntent().getSerializableExtra("enquiryData") : null;
        setContentView(R.layout.activity_new_student_enquiry);

        // onCreate runs on the main thread, so runOnUiThread executes init at once rather than
        // queueing it; the views are therefore bound before setOnClickListener below uses them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
        setOnClickListener();
    }

    private void init() {
        try {
            ic_cross = findViewById(R.id.ic_cross);
            spnChoice = findViewById(R.id.spnChoice);
            txtName = findViewById(R.id.txtName);
            ic_done = findViewById(R.id.ic_done);
            txtDate = findViewById(R.id.txtDate);
            txtPhoneNumber = findViewById(R.id.txtPhoneNumber);
            txtAddress = findViewById(R.id.txtAddress);
            txtCourse = findViewById(R.id.txtCourse);
            edtComment = findViewById(R.id.edtComment);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            // Prefills today's date, so the date check in createNewFollowUps passes unless the
            // user clears the field.
            txtDate.setText(Util.getCurrentDate("dd/MM/yyyy"));
            initBatchNames();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the activity itself as listener, so every tap on these three views lands in
     * onClick; an exception here, such as a view not found, is only printed.
     */
    private void setOnClickListener() {
        try {
            txtDate.setOnClickListener(this);
            ic_cross.setOnClickListener(this);
            ic_done.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_cross:
                // Closes without calling setResult, unlike onBackPressed, which reports 504.
                this.finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.ic_done:
                // Connectivity is checked before validation, so with no network the user gets a
                // toast and no field errors.
                if (Util.hasInternet(Env.currentActivity))
                    createNewFollowUps();
                else
                    Util.showToast(getResources().getString(R.string.no_internet));
                break;
            case R.id.txtDate:
                showDatePicker();
                break;
            default:
                break;
        }
    }

    /**
     * Opens at today's date whatever the field currently holds, and the chosen day replaces the
     * field text.
     */
    private void showDatePicker() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(Env.currentActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // Calendar and DatePicker both count months from zero, so month passes straight
                // through, and the MM pattern prints it as month plus one.
                calendar.set(year, month, dayOfMonth);
                SimpleDateFormat smp = new SimpleDateFormat("dd/MM/yyyy");
                // The Calendar's Date is formatted directly.
                txtDate.setText(smp.format(calendar.getTime()));
            }
        }, year, month, day);
        dialog.show();
    }

    /**
     * Fills the spinner with seven fixed string resources; the list is final so the listener can
     * map a selected position back to its text.
     */
    private void initBatchNames() {
        try {
            final List<String> type_of_notes = new ArrayList<>();
            type_of_notes.add(getResources().getString(R.string.Saw_an_ad_on_social_media));
            type_of_notes.add(getResources().getString(R.string.Saw_page_on_social_media));
            type_of_notes.add(getResources().getString(R.string.Saw_an_ad_in_newspaper));
            type_of_notes.add(getResources().getString(R.string.Heard_from_friend));
            type_of_notes.add(getResources().getString(R.string.Hard_from_family));
            type_of_notes.add(getResources().getString(R.string.Searched_us_on_google));
            type_of_notes.add(getResources().getString(R.string.Other));

            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(Env.currentActivity, type_of_notes);
            spnChoice.setAdapter(customSpinnerAdapter);
            spnChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Recolours the closed spinner's visible item, child 0, to black on every
                    // selection; the null check covers a spinner with no child laid out yet.
                    TextView myText = (TextView) parent.getChildAt(0);
                    if (myText != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                    }
                    // Stores the label rather than the index, so the server receives the displayed
                    // text from the current resources.
                    choice = type_of_notes.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Result 504 lets the caller tell a back press apart from a successful save, which reports
        // 104.
        setResult(504);
        super.onBackPressed();
        Util.endAct(Env.currentActivity);
    }

    /**
     * Each check below shows one snackbar and returns at the first failure, so only the first
     * problem is reported; address, comment and the spinner choice are optional.
     */
    private void createNewFollowUps() {
        try {
            String name = txtName.getText().toString().trim();
            String phonenumber = txtPhoneNumber.getText().toString().trim();
            String address = txtAddress.getText().toString().trim();
            String course = txtCourse.getText().toString().trim();
            String comment = edtComment.getText().toString().trim();
            String dateOld = txtDate.getText().toString().trim();

            if (TextUtils.isEmpty(name)) {
                // Moves the cursor to the start of the empty name field.
                txtName.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_student_name), Env.currentActivity);
                return;
            }
            if (TextUtils.isEmpty(phonenumber)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_mobile_number), Env.currentActivity);
                return;
            } else if (phonenumber.length() < 10 || !Util.isValidPhoneNumber(phonenumber)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_mobile_correct_number), Env.currentActivity);
                return;
            }

            if (TextUtils.isEmpty(course)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_course_interested_in), Env.currentActivity);
                return;
            }
            if (TextUtils.isEmpty(dateOld)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.select_date), Env.currentActivity);
                return;
            }
            // Reparses the dd/MM/yyyy text from the field and reformats it with the second
            // pattern, giving the timestamp form sent as follow_up_date.
            String date = Util.changeDateFormatUTC("dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", dateOld);


            // The progress dialog appears only after every check passes; from here the response,
            // failure and exception paths each dismiss it.
            Util.showProDialog(Env.currentActivity);

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("name", name);
            hashMap.put("phone_number", phonenumber);
            hashMap.put("follow_up_date", date);

            // Optional fields are left out of the map rather than sent as empty strings.
            if (!TextUtils.isEmpty(address)) {
                hashMap.put("address", address);
            }
            if (!TextUtils.isEmpty(course)) {
                hashMap.put("course", course);
            }
            if (!TextUtils.isEmpty(choice)) {
                hashMap.put("reference", choice);
            }
            if (!TextUtils.isEmpty(comment)) {
                hashMap.put("comment", comment);
            }


            // Editing an enquiry whose id is empty still goes to updateEnquiry, just without
            // "enquiry_id".
            if (enquiriesBean != null && !TextUtils.isEmpty(enquiriesBean.get_id())) {
                hashMap.put("enquiry_id", enquiriesBean.get_id());
            }
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);

            Call<GenericData> genericDataCall;

            if (enquiriesBean != null) {
                genericDataCall = apiInterface.updateEnquiry(Config.getJwtToken(), hashMap);
            } else {
                genericDataCall = apiInterface.createNewStudentEnquiry(Config.getJwtToken(), hashMap);
            }


            genericDataCall.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    // Only a 200 reply with a body counts as success; any other response just
                    // closes the progress dialog and leaves the form open for another try.
                    if (response.body() != null) {
                        GenericData genericData = response.body();
                        if (response.code() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, genericData.getStatus(), Env.currentActivity);
                            // The two-second delay keeps the success snackbar visible before the
                            // screen closes with result 104.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(104);
                                    CreateNewStudentEnquiryActivity.this.finish();
                                    Util.endAct(Env.currentActivity);
                                }
                            }, 2000);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown after showProDialog, such as while building the call, so
            // the progress dialog does not stay up.
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }
}
