/*
 * Collects a referral for a new teacher through four text fields and submits it to the server.
 * Tapping done runs checkAllFields, then checks connectivity, shows the progress dialog and calls
 * callApiToAddNewRefer, whose callbacks dismiss that dialog on every outcome. On a response code
 * of 200 the activity returns RESULT_OK and closes, which is the reply ReferNewTeacher waits for
 * before it reloads its list. The cross button closes the screen without setting a result.
 */
package com.melderio.example.teacher.views.activity.refer_and_earn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddEntryToReferNewTeacher extends BaseActivity {

    private TextInputEditText etTeacherName,etInstituteName,etAddress,etPhoneNumber;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_entry_to_refer_new_teacher);
        // As in onCreate elsewhere, this already runs on the UI thread, so inIt executes
        // immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });
    }
    private void inIt() {
        try {
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            etTeacherName = findViewById(R.id.etTeacherName);
            etInstituteName =findViewById(R.id.etInstituteName);
            etAddress = findViewById(R.id.etAddress);
            etPhoneNumber = findViewById(R.id.etPhoneNumber);

            AppCompatImageView imvDone = findViewById(R.id.imvDone);
            AppCompatImageView imvCross = findViewById(R.id.imvCross);

            // Both image buttons send their taps to onClick, because the activity acts as the
            // listener.
            imvCross.setOnClickListener(this);
            imvDone.setOnClickListener(this);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks the fields in a fixed order (teacher name, phone empty, phone format, institute,
     * address) and stops at the first failure, so each tap shows one error snackbar. Example: with
     * both the name and the address blank, only the name error appears.
     */
    private boolean checkAllFields() {
        boolean checkStatus = false;
        try {
            if (etTeacherName.getText().toString().trim().equals("")) {
                checkStatus = false;
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_add_a_teacher_name), Env.currentActivity);
            } else if (etPhoneNumber.getText().toString().trim().equals("")) {
                checkStatus = false;
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_add_a_mobile_number), Env.currentActivity);
            }else if (!Util.isValidPhoneNumber(etPhoneNumber.getText().toString().trim())) {
                checkStatus = false;
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_proper_10_digit_mobile_number), Env.currentActivity);
            }else if (etInstituteName.getText().toString().trim().equals("")) {
                checkStatus = false;
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_add_a_institute_name), Env.currentActivity);
            } else if (etAddress.getText().toString().trim().equals("")) {
                checkStatus = false;
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_add_institute_address), Env.currentActivity);
            }  else {
                checkStatus = true;
            }
            return checkStatus;
        } catch (Exception e) {
            checkStatus = false;
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.error_while_checking_data), Env.currentActivity);
            return checkStatus;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imvCross:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imvDone:
                if (checkAllFields()){
                    if (Util.hasInternet(Env.currentActivity)){
                        // The dialog is shown before the request is queued. callApiToAddNewRefer
                        // dismisses it in onResponse, in onFailure and in its catch block.
                        Util.showProDialog(Env.currentActivity);
                        callApiToAddNewRefer();
                    }else{
                        Util.showNoInternetToast();
                    }
                }

                break;
        }
    }

    private void callApiToAddNewRefer() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            // The trimmed values are passed by position as name, institute, phone, address, which
            // differs from the validation order; this order must match the parameter order of
            // teacherNewReferResponse.
            Call<GenericData> call = apiInterface.teacherNewReferResponse(
                    Config.getJwtToken(),
                    etTeacherName.getText().toString().trim(),
                    etInstituteName.getText().toString().trim(),
                    etPhoneNumber.getText().toString().trim(),
                    etAddress.getText().toString().trim());
            // enqueue runs the request in the background, and Retrofit on Android delivers
            // onResponse and onFailure on the main thread, so the callbacks can touch views.
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    try {
                        // Success needs both a parsed body and a code field of 200 inside it. An
                        // HTTP error reply leaves body() null and falls to the error branch.
                        if (response.body() != null && response.body().getCode() == 200){
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.referral_has_been_added), Env.currentActivity);
                            Intent returnIntent = new Intent();
                            // RESULT_OK with an empty intent is the only result
                            // ReferNewTeacher.onActivityResult acts on.
                            setResult(Activity.RESULT_OK,returnIntent);
                            finish();
                            Util.endAct(Env.currentActivity);
                        }else{
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while building or queueing the call, before any
            // callback could run.
            Util.dismissProDialog();
            e.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }
}
