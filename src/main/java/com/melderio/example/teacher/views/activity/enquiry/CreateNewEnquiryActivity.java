/*
 * Lets a teacher create an enquiry or, when an "enquiryData" extra is passed, edit an existing
 * one. onCreate reads the extra, binds the views and the referral spinner in init, wires the
 * clicks, and then fills the form in edit mode. Tapping done checks the connection, validates the
 * fields in a fixed order, converts the date to an ISO-style UTC string and sends a field map to
 * either the update or the create endpoint. A 200 response with a body shows the server status,
 * then after two seconds returns result 104 and closes. Back returns 504.
 */
package com.melderio.example.teacher.views.activity.enquiry;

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
import android.widget.LinearLayout;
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
import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateNewEnquiryActivity extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;
    private Spinner spnChoice;
    private ImageView ic_cross, ic_done;
    private MaterialTextView txtTitle;
    private EditText txtName, txtAddress, txtCourse;
    private EditText txtPhoneNumber;
    private TextInputEditText txtDate, edtComment;
    private LinearLayout llDate;
    /**
     * Label of the most recently selected spinner item. It is sent as "reference" only when
     * non-empty, so it stays out of the request until the spinner reports a selection.
     */
    private String choice = "";
    /**
     * Non-null only in edit mode. It decides the screen title, the pre-filled fields, whether
     * "enquiry_id" is sent and which endpoint is called.
     */
    private FollowupData.EnquiriesBean enquiriesBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set so edit mode is known before any view is filled. A missing
        // extra leaves the screen in create mode.
        enquiriesBean = getIntent().hasExtra("enquiryData") ? (FollowupData.EnquiriesBean) getIntent().getSerializableExtra("enquiryData") : null;
        setContentView(R.layout.activity_new_enquiry);
        // onCreate runs on the UI thread, where runOnUiThread executes the runnable at once. So
        // init has bound every view before setOnClickListener and setDataOnUI touch them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
        setOnClickListener();
        // Runs after init, so the stored follow-up date replaces the current date that init placed
        // in the date field.
        if (enquiriesBean != null) setDataOnUI(enquiriesBean);

    }

    /**
     * The follow-up date arrives in the ISO-style pattern with a literal Z and is shown as
     * dd/MM/yyyy, the pattern the date pickers write and createNewFollowUps parses. An exception
     * is only printed, so any fields after the failing one stay as init left them.
     */
    private void setDataOnUI(FollowupData.EnquiriesBean enquiriesBean) {
        try {
            txtTitle.setText(getResources().getString(R.string.Edit_Enquiry));
            txtName.setText(enquiriesBean.getName());
            txtAddress.setText(enquiriesBean.getAddress());
            txtCourse.setText(enquiriesBean.getCourse());
            txtPhoneNumber.setText(enquiriesBean.getPhone_number());
            edtComment.setText(enquiriesBean.getComment());
            txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy", enquiriesBean.getFollow_up_date()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds every view the other methods use. If anything here throws, the later fields stay null
     * and the try blocks in the other methods absorb the resulting errors.
     */
    private void init() {
        try {
            ic_cross = findViewById(R.id.ic_cross);
            spnChoice = findViewById(R.id.spnChoice);
            txtTitle = findViewById(R.id.txtTitle);
            txtName = findViewById(R.id.txtName);
            ic_done = findViewById(R.id.ic_done);
            llDate = findViewById(R.id.llDate);
            txtDate = findViewById(R.id.txtDate);
            txtPhoneNumber = findViewById(R.id.txtPhoneNumber);
            txtAddress = findViewById(R.id.txtAddress);
            txtCourse = findViewById(R.id.txtCourse);
            edtComment = findViewById(R.id.edtComment);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            // The default follow-up date is today in dd/MM/yyyy, the format that
            // createNewFollowUps converts before sending.
            txtDate.setText(Util.getCurrentDate("dd/MM/yyyy"));
            initBatchNames();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The activity itself is the listener for all four views, and onClick routes each tap by view
     * id.
     */
    private void setOnClickListener() {
        try {
            txtDate.setOnClickListener(this);
            ic_cross.setOnClickListener(this);
            ic_done.setOnClickListener(this);
            llDate.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_cross:
                // The cross closes without setting a result, unlike back, which returns 504.
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.txtDate:
            case R.id.llDate:
                // Tapping the field opens the local dialog preset to today. Tapping the
                // surrounding layout delegates to Util's picker, which is handed txtDate to write
                // into.
                if (view.getId() == R.id.txtDate)
                    showDatePicker();
                else Util.showDatePicker(txtDate);

                break;
            case R.id.ic_done:
                // When Util reports no connection, a toast is shown instead, so no request is
                // built offline.
                if (Util.hasInternet(Env.currentActivity)) {
                    createNewFollowUps();
                } else {
                    Util.showToast(getResources().getString(R.string.no_internet));
                }
                break;
        }
    }

    /**
     * Opens a dialog preset to today and writes the chosen day back into txtDate as dd/MM/yyyy.
     */
    private void showDatePicker() {

        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        DatePickerDialog datePickerDialog;
        // date picker dialog
        datePickerDialog = new DatePickerDialog(Env.currentActivity,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        // Calendar months are zero-based like monthOfYear, so dayOfMonth 5 with
                        // monthOfYear 2 formats as 05/03/ followed by the year.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        // The Date from calendar.getTime() is formatted as "dd/MM/yyyy".
                        txtDate.setText(format.format(calendar.getTime()));
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Fills the referral spinner with seven fixed source labels. The adapter positions match list
     * indexes, so the listener maps a selected position straight to its label.
     */
    private void initBatchNames() {
        try {
            List<String> list = new ArrayList<>();

            list.add(getResources().getString(R.string.Saw_an_ad_on_social_media));
            list.add(getResources().getString(R.string.Saw_page_on_social_media));
            list.add(getResources().getString(R.string.Saw_an_ad_in_newspaper));
            list.add(getResources().getString(R.string.Heard_from_friend));
            list.add(getResources().getString(R.string.Hard_from_family));
            list.add(getResources().getString(R.string.Searched_us_on_google));
            list.add(getResources().getString(R.string.Other));


            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(Env.currentActivity, list);
            spnChoice.setAdapter(adapter);
            spnChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner's first child is the view showing the current selection, and its
                    // text is turned black whenever an item is selected.
                    TextView tv = (TextView) parent.getChildAt(
                            0);
                    if (tv != null)
                        tv.setTextColor(Color.BLACK);
                    choice = list.get(position);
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
        // Result 504 differs from the 104 sent after a successful save, so the caller can tell the
        // form was left without saving.
        setResult(504);
        super.onBackPressed();
        Util.endAct(Env.currentActivity);

    }

    /**
     * Reads and trims every field, validates them, then sends either a create or an update
     * request.
     */
    private void createNewFollowUps() {
        try {
            String permission_name = txtName.getText().toString().trim();
            String permission_no = txtPhoneNumber.getText().toString().trim();
            String permission_add = txtAddress.getText().toString().trim();
            String permission_course = txtCourse.getText().toString().trim();
            String permission_comment = edtComment.getText().toString().trim();
            String date = txtDate.getText().toString().trim();

            // The checks run in the order name, phone, phone format, course, date. The first
            // failure shows a snack bar and returns before any dialog or request, so each tap
            // shows at most one error.
            if (TextUtils.isEmpty(permission_name)) {
                txtName.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_student_name), Env.currentActivity);
                return;
            } else if (TextUtils.isEmpty(permission_no)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_mobile_number), Env.currentActivity);
                return;
            } else if (permission_no.length() < 10 || !Util.isValidPhoneNumber(permission_no)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_mobile_correct_number), Env.currentActivity);
                return;
            }
            else if (TextUtils.isEmpty(permission_course)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_course_interested_in), Env.currentActivity);
                return;
            } else if (TextUtils.isEmpty(date)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.select_date), Env.currentActivity);
                return;
            }

            // The dd/MM/yyyy text is converted to the ISO-style UTC pattern, the same one
            // setDataOnUI reads back when editing.
            date = Util.changeDateFormatUTC("dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", date);
            // This progress dialog is dismissed on a response, on a failure, or in the catch
            // block.
            Util.showProDialog(Env.currentActivity);

            // Name, phone and date are always sent, and the optional fields are added only when
            // non-empty.
            HashMap<String, String> map = new HashMap<>();

            map.put("name", permission_name);
            map.put("phone_number", permission_no);
            map.put("follow_up_date", date);
            if (!TextUtils.isEmpty(permission_add)) {
                map.put("address", permission_add);
            }
            if (!TextUtils.isEmpty(permission_course)) {
                map.put("course", permission_course);
            }
            if (!TextUtils.isEmpty(choice)) {
                map.put("reference", choice);
            }
            if (!TextUtils.isEmpty(permission_comment)) {
                map.put("comment", permission_comment);
            }
            if (enquiriesBean != null) {
                // The id is added only when the enquiry has a non-empty id, which tells the update
                // endpoint which record to change.
                if (!TextUtils.isEmpty(enquiriesBean.get_id()))
                    map.put("enquiry_id", enquiriesBean.get_id());
            }
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            // The presence of the enquiry picks update over create. Both calls send the same map
            // with the JWT from Config.
            Call<GenericData> call = enquiriesBean != null ?
                    apiInterface.updateEnquiry(Config.getJwtToken(), map) :
                    apiInterface.createNewEnquiry(Config.getJwtToken(), map);
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, final Response<GenericData> response) {
                    Util.dismissProDialog();
                    // Only a non-null body with code 200 counts as success. Any other response
                    // just closes the dialog and leaves the form open for another try.
                    if (response.body() != null) {
                        GenericData genericData = response.body();
                        if (response.code() == 200) {
                            Util.showSuccessSnackBar(
                                    coordinatorLayout,
                                    genericData.getStatus(),
                                    Env.currentActivity
                            );
                            // The 2000 ms delay lets the snack bar be seen before result 104 is
                            // set and the screen closes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(104);
                                    finish();
                                    Util.endAct(Env.currentActivity);
                                }
                            }, 2000);

                        }
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    // A failure is only logged, and the form stays open with its input intact.
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }
}
