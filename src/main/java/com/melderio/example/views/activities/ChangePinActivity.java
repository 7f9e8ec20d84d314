/*
 * Lets a user set a new six-character PIN after proving they own the phone number through Firebase
 * phone verification, then sends the new PIN to the backend. onCreate reads login_type,
 * mobile_number and branchCode from the launching intent, and init wires the views and at once
 * asks for an SMS code. The verification callbacks return either a ready credential, which hides
 * the OTP field, or a verification id for the code the user types. On submit, onClick checks the
 * input, signInWithPhoneAuthCredential signs in and fetches a fresh ID token, and resetPin posts
 * it, then returns a result code chosen from login_type before finishing.
 */
package com.melderio.example.views.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.dao.GenericData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePinActivity extends BaseActivity {

    private MaterialButton mbSubmit;
    private TextView txtOtp, txtResendOtp;
    private OtpView otp_view, pin_view, confirm_pin_view;
    /**
     * Built in init before the first sendOTP call, and sendOTP passes it to every verification
     * request, resends included, so it must exist before any code is requested.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallback;
    /**
     * otp, pin and confirmPin start empty and are filled by the OtpView completion listeners;
     * mVerificationId stays null until onCodeSent runs, and the typed-code path in onClick depends
     * on it.
     */
    private String mVerificationId, login_type, mobile_number, branchCode, otp = "", confirmPin = "", pin = "";
    private CoordinatorLayout coordinatorLayout;
    private ImageView imvBack;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Non-null only after onVerificationCompleted, and onClick uses it to choose between the
     * auto-verified path and the typed-OTP path.
     */
    private PhoneAuthCredential mCredential = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent extra becomes an empty string instead of being left unset, so the later "+91"
        // concatenation and the branch_for comparisons in resetPin get a value.
        login_type = getIntent().hasExtra("login_type") ? getIntent().getStringExtra("login_type") : "";
        mobile_number = getIntent().hasExtra("mobile_number") ? getIntent().getStringExtra("mobile_number") : "";
        branchCode = getIntent().hasExtra("branchCode") ? getIntent().getStringExtra("branchCode") : "";
        // The layout must be set before init looks up any view by id.
        setContentView(R.layout.activity_change_pin);
        // onCreate already runs on the UI thread, so runOnUiThread runs init immediately, after
        // the layout is in place.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            mbSubmit = findViewById(R.id.mbSubmit);
            txtOtp = findViewById(R.id.txtOtp);
            txtResendOtp = findViewById(R.id.txtResendOtp);
            mbSubmit = findViewById(R.id.mbSubmit);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            imvBack = findViewById(R.id.imvBack);
            otp_view = findViewById(R.id.otp_view);
            pin_view = findViewById(R.id.pin_view);
            confirm_pin_view = findViewById(R.id.confirm_pin_view);
            mbSubmit.setOnClickListener(this);
            imvBack.setOnClickListener(this);
            txtResendOtp.setOnClickListener(this);
            // These listeners store a value only when an entry is completed, so the fields hold
            // the last completed entry, and the auto-verified submit path reads only these fields.
            otp_view.setOtpCompletionListener(new OnOtpCompletionListener() {
                @Override
                public void onOtpCompleted(String otp) {
                    ChangePinActivity.this.otp = otp.trim();
                }
            });
            confirm_pin_view.setOtpCompletionListener(new OnOtpCompletionListener() {
                @Override
                public void onOtpCompleted(String otp) {
                    confirmPin = otp.trim();
                }
            });
            pin_view.setOtpCompletionListener(new OnOtpCompletionListener() {
                @Override
                public void onOtpCompleted(String otp) {
                    pin = otp.trim();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Results of every verifyPhoneNumber call arrive here, and each branch closes the progress
        // dialog that the caller opened before requesting the code.
        mCallback = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                Util.dismissProDialog();
                txtOtp.setVisibility(View.GONE);
                otp_view.setVisibility(View.GONE);
                mCredential = phoneAuthCredential;
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, e.getMessage(), Env.currentActivity);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                mVerificationId = verificationId;
                mResendToken = token;
                Util.dismissProDialog();
                Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.sending_otp), Env.currentActivity);
                txtOtp.setVisibility(View.VISIBLE);
                otp_view.setVisibility(View.VISIBLE);
            }
        };
        // The first code request is sent as soon as the screen opens; when offline, only the
        // resend link can start verification later.
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            // The stored number gets a fixed "+91" prefix, so mobile_number is expected without
            // any country prefix.
            sendOTP("+91" + mobile_number);
        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), this);
        }
    }

    /**
     * Signs in with the credential, then asks for an ID token with getIdToken(true), which forces
     * a refresh, and resetPin sends that token. A sign-in failure closes the dialog but shows the
     * invalid-OTP message only for FirebaseAuthInvalidCredentialsException; a token failure always
     * shows it.
     */
    private void signInWithPhoneAuthCredential(final PhoneAuthCredential credential, final String confirmPin) {
        try {
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        task.getResult().getUser().getIdToken(true)
                                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                    public void onComplete(Task<GetTokenResult> task) {
                                        if (task.isSuccessful()) {
                                            String idToken = task.getResult().getToken();
                                            if (Util.hasInternet(Env.currentActivity)) {
                                                Util.showProDialog(Env.currentActivity);
                                                // login_type goes in as resetPin's branch_for
                                                // argument, which later picks the result code; the
                                                // action argument is always "check".
                                                resetPin(mobile_number, login_type, "check", confirmPin, idToken, branchCode);
                                            } else {
                                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                                            }
                                        } else {
                                            Util.dismissProDialog();
                                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.otp_invalid), Env.currentActivity);
                                        }
                                    }
                                });
                    } else {
                        Util.dismissProDialog();
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.otp_invalid), Env.currentActivity);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mbSubmit:
                if (Util.hasInternet(Env.currentActivity)) {
                    // On the auto-verified path the OTP field is hidden, so only the two PINs are
                    // checked, and they come from the completion listeners rather than from the
                    // views.
                    if (mCredential != null) {
                        if (TextUtils.isEmpty(pin))
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_pin), this);
                        else if (TextUtils.isEmpty(confirmPin))
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_confirm_pin), this);
                        else if (pin.length() < 6)
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_correct_pin), this);
                        else if (confirmPin.length() < 6)
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter__correct_confirm_pin), this);
                        else if (!pin.equalsIgnoreCase(confirmPin))
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.pin_not_match), this);
                        else {
                            if (Util.hasInternet(Env.currentActivity)) {
                                Util.showProDialog(Env.currentActivity);
                                signInWithPhoneAuthCredential(mCredential, pin);
                            } else
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                        }
                    } else {
                        // Without a credential the values are read again from the views, replacing
                        // what the listeners stored, so entries that were never completed still go
                        // through the length checks below.
                        otp = otp_view.getText().toString().trim();
                        confirmPin = confirm_pin_view.getText().toString().trim();
                        pin = pin_view.getText().toString().trim();
                        if (TextUtils.isEmpty(otp))
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_otp), this);
                        else if (otp.length() < 6)
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter__correct_otp), this);
                        else if (TextUtils.isEmpty(pin))
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_pin), this);
                        else if (TextUtils.isEmpty(confirmPin))
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_confirm_pin), this);
                        else if (pin.length() < 6)
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_correct_pin), this);
                        else if (confirmPin.length() < 6)
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter__correct_confirm_pin), this);
                        else if (!pin.equalsIgnoreCase(confirmPin))
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.pin_not_match), this);
                        else {
                            Util.showProDialog(Env.currentActivity);
                            // Pairs the id saved in onCodeSent with the typed code, which has
                            // already passed the six-character minimum.
                            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, otp);
                            signInWithPhoneAuthCredential(credential, pin);
                        }
                    }
                } else
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), this);
                break;
            case R.id.imvBack:
                // finish is called before Util.endAct, which receives Env.currentActivity.
                finish();
                Util.endAct(Env.currentActivity);
                break;
            // Sends a new verification request through the same mCallback, and onCodeSent then
            // replaces mVerificationId with the id for the new code.
            case R.id.txtResendOtp:
                if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    sendOTP("+91" + mobile_number);
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), this);
                }
                break;
        }
    }

    private void sendOTP(String mobNo) {
        try {
            // The 60-second value is the timeout passed to verifyPhoneNumber, and all outcomes
            // come back through mCallback, not through a return value.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(mobNo, 60, TimeUnit.SECONDS, this, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the reset through APIInterface.resetPin and closes the progress dialog opened before
     * sign-in when the call returns or fails.
     */
    public void resetPin(String mobile, String branch_for, String action, String pin, String idToken, String branchCode) {
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        Call<GenericData> getQuery = service.resetPin(mobile, branch_for, action, pin, idToken, branchCode);
        getQuery.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                // Success needs both a 2xx HTTP status and a body whose code is 200, and any other
                // case shows the generic server error and keeps the screen open.
                if (response.isSuccessful() && response.body() != null) {
                    GenericData data = response.body();
                    if (data.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Your_Password_has_been_change_successfully), Env.currentActivity);
                        // Waits 2000 ms so the success snackbar can be seen before the activity
                        // closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The case-insensitive comparison maps "t" to result 110 and "s"
                                // to 111, and anything else, including the empty default, to 112;
                                // for example, "T" gives 110 and "" gives 112.
                                if (branch_for.equalsIgnoreCase("t"))
                                    setResult(110);
                                else if (branch_for.equalsIgnoreCase("s"))
                                    setResult(111);
                                else
                                    setResult(112);
                                finish();
                            }
                        }, 2000);
                    } else
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                } else
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                Util.dismissProDialog();
            }
        });
    }
}
