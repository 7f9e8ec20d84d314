/*
 * Runs a phone-number login screen as a state machine over LoginState, where one Continue button,
 * one Go Back button and the system back key each act according to currentState. A ten-digit
 * number is first checked with the server through LoginViewModel, and the answer leads to sign-up,
 * password sign-in, or a password reset that proves the number with a Firebase phone OTP. Each
 * step swaps field visibility and texts, and moves the two top views with shared animation
 * helpers. On a successful login or registration the returned JWT and profile fields are written
 * into Config, the matching home screen is started, and this activity finishes.
 */
package com.melderio.example.views.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.login.model.LoginViewModel;
import com.melderio.example.parent.view.activity.ParentHomeActivity;
import com.melderio.example.student.view.activity.OnBoardingStudentActivity;
import com.melderio.example.student.view.activity.StudentDashboardActivity;
import com.melderio.example.teacher.views.activity.TeacherDashboardActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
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

/**
 * Every clickable view registers this activity as its listener in inIt, and onClick dispatches on
 * the view id.
 */
public class LoginActivityV2 extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;
    private OtpView otp_pin_view;
    private AppCompatTextView txtCoachingName,txtTimer,txtGuide,txtTerms , txtUserName;
    private AppCompatEditText txtEmail, txtMobileNumber, txtName, txtPassword;
    private FrameLayout flEmail, flName, flMobileNumber, flPassword;
    private LinearLayout llSignInCard, llProfileCard, llTerms;
    private CardView cardLoginRoot;
    private FlexboxLayout fblGender;
    private AppCompatImageView imgStudent, imgParent, imgPasswordChanged;
    private MaterialCheckBox checkboxTerms;
    private MaterialButton btnGoBack, btnMale, btnFemale, btnOther, btnContinue;
    /**
     * Holds a lowercase "t", "s" or "p", set either from the server's user type or by tapping the
     * student or parent image; it is sent to the login, registration and reset calls and
     * upper-cased when stored in Config.
     */
    private String loginType;
    private CircleImageView civCoachingProfileImage;
    /**
     * True only after the number check reports a new user; the student routing after registration
     * tests it so that a freshly created account goes to onboarding.
     */
    private Boolean newUser = false;
    private View viewTopAccent, viewTopPrimary;

    /**
     * mVerificationId comes from onCodeSent and is paired with the typed OTP in checkOtp;
     * selectedGender stays null until a gender button is tapped, and the sign-up checks reject it
     * while empty.
     */
    private String selectedGender, mVerificationId;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallback;
    /**
     * Set only when Firebase completes verification on its own; once non-null, checkOtp signs in
     * with it instead of reading the OTP view.
     */
    private PhoneAuthCredential mCredential=null;
    // status for the login
    private LoginState currentState = LoginState.numberCheck;
    // global status for the screen
    enum LoginState {
        /**
         * numberCheck is the starting state and the only one in which the back key leaves the
         * activity.
         */
        numberCheck,
        signIn,
        signUp,
        forgotPassword,
        otpVerify,
        resetPassword,
        passwordChanged,
        userProfile
    }
    /**
     * The two card heights are captured in setUpSignUpScreen so that going back can slide the card
     * from the sign-up height to the original one; counter holds the seconds left before an OTP
     * resend is allowed and is 0 when no countdown runs.
     */
    private int checkNumberCardSize, signUpCardSize , counter;
    private LoginViewModel loginViewModel;
    private APIInterface apiInterface;
    /**
     * Non-null only while a resend countdown runs; cancelCounter stops it and clears the field.
     */
    private CountDownTimer countDownTimer;
    /**
     * firebase_uid receives the Firebase ID token string from signInWithPhoneAuthCredential, and
     * the reset step refuses to run while it is empty.
     */
    private String otpPin = "", firebase_uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_student_v2);
        // runOnUiThread runs the action at once when called on the main thread, as onCreate is, so
        // inIt has finished before onCreate returns.
        runOnUiThread(this::inIt);
    }

    /**
     * Binds the views, registers click listeners and builds mCallback; the callback must exist
     * before sendOTP hands it to Firebase, and setListener must run after the views are found. An
     * exception is only printed, which would leave later fields unset.
     */
    private void inIt() {
        try {
            apiInterface = APIClient.getClient().create(APIInterface.class);
            loginViewModel = ViewModelProviders.of(LoginActivityV2.this).get(LoginViewModel.class);
            loginViewModel.init(Env.currentActivity);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            civCoachingProfileImage = findViewById(R.id.civCoachingProfileImage);
            cardLoginRoot = findViewById(R.id.cardLoginRoot);
            viewTopAccent = findViewById(R.id.viewTopAccent);
            viewTopPrimary = findViewById(R.id.viewTopPrimary);
            imgParent = findViewById(R.id.imgParent);
            imgStudent = findViewById(R.id.imgStudent);
            imgPasswordChanged= findViewById(R.id.imgPasswordChanged);
            // The sign-up button is kept local because only its click, routed to
            // checkAndCallSignUpApi, is ever needed.
            MaterialButton btnSignUP = findViewById(R.id.btnSignUP);
            fblGender = findViewById(R.id.fblGender);
            llTerms = findViewById(R.id.llTerms);
            llSignInCard = findViewById(R.id.llSignInCard);
            llProfileCard = findViewById(R.id.llProfileCard);
            flMobileNumber = findViewById(R.id.flMobileNumber);
            flPassword = findViewById(R.id.flPassword);
            flName = findViewById(R.id.flName);
            txtPassword = findViewById(R.id.txtPassword);
            otp_pin_view = findViewById(R.id.otp_pin_view);
            txtTimer = findViewById(R.id.txtTimer);
            txtTerms = findViewById(R.id.txtTerms);
            txtEmail = findViewById(R.id.txtEmail);
            txtUserName = findViewById(R.id.txtUserName);
            txtMobileNumber = findViewById(R.id.txtMobileNumber);
            txtCoachingName = findViewById(R.id.txtCoachingName);
            txtName = findViewById(R.id.txtName);
            txtGuide = findViewById(R.id.txtGuide);
            txtPassword = findViewById(R.id.txtPassword);
            flEmail = findViewById(R.id.flEmail);
            checkboxTerms = findViewById(R.id.checkboxTerms);
            btnMale = findViewById(R.id.btnMale);
            btnFemale = findViewById(R.id.btnFemale);
            btnOther = findViewById(R.id.btnOther);
            btnContinue = findViewById(R.id.btnContinue);
            btnGoBack = findViewById(R.id.btnGoBack);
            txtTerms.setOnClickListener(this);
            btnGoBack.setOnClickListener(this);
            txtTimer.setOnClickListener(this);
            btnContinue.setOnClickListener(this);
            btnOther.setOnClickListener(this);
            btnMale.setOnClickListener(this);
            btnFemale.setOnClickListener(this);
            btnSignUP.setOnClickListener(this);
            imgStudent.setOnClickListener(this);
            imgParent.setOnClickListener(this);
            // The greeting joins three string resources with single spaces; setWelcomeCoachingName
            // rebuilds the same text when a later step restores the welcome title.
            txtCoachingName.setText(String.format("%s %s %s", getResources().getString(R.string.Welcome), getResources().getString(R.string.to), getResources().getString(R.string.CoachingName)));
            txtGuide.setText(getResources().getString(R.string.please_enter_your_phone_number_to_continue));
            setListener();
            // Firebase reports phone verification through these three callbacks; each first
            // dismisses the progress dialog that checkNoAndSendOtp opened before sending.
            mCallback = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    Util.dismissProDialog();
                    if (credential != null) {
                        mCredential = credential;
                        otp_pin_view.setVisibility(View.GONE);
                        checkOtp();
                    }
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, e.getMessage(), Env.currentActivity);
                }


                @Override
                public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                    Util.dismissProDialog();
                    mVerificationId = verificationId;
                    set1stFrowardAnimation();
                    Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.sending_otp), Env.currentActivity);
                    otp_pin_view.setVisibility(View.VISIBLE);
                    txtTimer.setVisibility(View.VISIBLE);
                    txtGuide.setText(getResources().getString(R.string.Please_Enter_Otp));
                    currentState = LoginState.otpVerify;
                    setOtpTimer();
                    btnContinue.setText(getResources().getString(R.string.verify));
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entered when the number check finds an existing user whose isV2 flag is false, so such a
     * user sets a password through the OTP flow; Continue then sends an OTP.
     */
    private void setUpForgetPasswordScreen() {
        try {
            currentState = LoginState.forgotPassword;
            if (flPassword.getVisibility() == View.VISIBLE) {
                flPassword.setVisibility(View.GONE);
            }
            txtCoachingName.setText(getResources().getString(R.string.forgot_password));
            txtGuide.setText(getResources().getString(R.string.please_enter_your_phone_number_to_receive_an_otp));
            btnContinue.setText(getResources().getString(R.string.send_otp));
            btnGoBack.setVisibility(View.VISIBLE);
            setGoBackButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grows the card to fill the screen below its top edge and reveals the sign-up fields.
     * Example: with a coordinator height of 2000 px, the card top at y 600 and _10sdp equal to 30
     * px, the target height is 2000 - (600 + 30) = 1370 px. The heights are read here, after
     * layout, since getHeight returns 0 before the first layout pass.
     */
    private void setUpSignUpScreen() {
        try {
            currentState = LoginState.signUp;
            int height1 = coordinatorLayout.getHeight(); // total visible height
            int height2 = llSignInCard.getHeight(); // check number card

            float y = llSignInCard.getY(); // y  - position on coordinatorLayout
            int newHeight1 = (int) (height1 - (y + getResources().getDimensionPixelSize(R.dimen._10sdp)));
            checkNumberCardSize = height2;
            signUpCardSize = newHeight1;

            slideView(llSignInCard, checkNumberCardSize, signUpCardSize);
            txtGuide.setText(getResources().getString(R.string.hello_please_set_up_your_profile));
            flName.setVisibility(View.VISIBLE);
            flEmail.setVisibility(View.VISIBLE);
            fblGender.setVisibility(View.VISIBLE);
            llTerms.setVisibility(View.VISIBLE);
            btnGoBack.setVisibility(View.VISIBLE);
            flPassword.setVisibility(View.VISIBLE);
            setGoBackButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns both top views to zero translation and scale 1, the resting pose used when sign-in
     * switches to the forgot-password step.
     */
    private void set0thFrowardAnimation() {
        try {
            float width_coordinatorLayout = coordinatorLayout.getWidth();
            float width_viewTopAccent = viewTopAccent.getWidth();
            float width_viewTopPrimary = viewTopPrimary.getWidth();
            setAnimation(viewTopAccent, 0, 0, 1, 1); //view animate
            setAnimation(viewTopPrimary, 0, 0, 1, 1); // state animate
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pose for number entry and the OTP step. Example: with a coordinator width of 1080, accent
     * width 680 and primary width 960, the accent moves to x = 1080 - 680/3.4 = 880 at scale 0.9
     * and the primary to x = 960/1.6 - 1080 = -480 at scale 1.6, both lifted by their sdp offsets.
     */
    private void set1stFrowardAnimation() {
        try {
            float width_coordinatorLayout = coordinatorLayout.getWidth();
            float width_viewTopAccent = viewTopAccent.getWidth();
            float width_viewTopPrimary = viewTopPrimary.getWidth();
            float difference = ((width_coordinatorLayout) - (width_viewTopAccent / 3.4f));
            float difference2 = (width_viewTopPrimary / 1.6f) - width_coordinatorLayout;
            float accentY = -getResources().getDimensionPixelSize(R.dimen._160sdp);
            float primaryY = -getResources().getDimensionPixelSize(R.dimen._110sdp);
            setAnimation(viewTopAccent, difference, accentY, 0.9f, 0.9f); //view animate
            setAnimation(viewTopPrimary, difference2, primaryY, 1.6f, 1.6f); // state animate
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pose for the sign-in, sign-up and forgot-password screens. With the same widths as above,
     * the accent goes to x = 1080 - 680/3.8, about 901, with no vertical shift at scale 1, and the
     * primary to x = 960/1.2 - 1080 = -280, raised by _235sdp at scale 0.65.
     */
    private void set2ndFrowardAnimation() {
        try {
            float width_coordinatorLayout = coordinatorLayout.getWidth();
            float width_viewTopAccent = viewTopAccent.getWidth();
            float width_viewTopPrimary = viewTopPrimary.getWidth();
            float difference = ((width_coordinatorLayout) - (width_viewTopAccent / 3.8f));
            float difference2 = (width_viewTopPrimary / 1.2f) - width_coordinatorLayout;
            float primaryY = -getResources().getDimensionPixelSize(R.dimen._235sdp);
            setAnimation(viewTopAccent, difference, 0, 1, 1); //view animate
            setAnimation(viewTopPrimary, difference2, primaryY, 0.65f, 0.65f); // state animate
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pose for the profile card and the password-changed screen. With an accent width of 680, the
     * accent goes to x = -680/6.4 = -106.25 at scale 0.3, while the primary returns to x 0 and
     * rises by _280sdp.
     */
    private void set3rdFrowardAnimation() {
        try {
            float width_viewTopAccent = viewTopAccent.getWidth();
            float difference = -(width_viewTopAccent / 6.4f);
            float primaryY = -getResources().getDimensionPixelSize(R.dimen._280sdp);
            float accentY = -getResources().getDimensionPixelSize(R.dimen._20sdp);
            setAnimation(viewTopAccent, difference, accentY, 0.3f, 0.3f); //view animate
            setAnimation(viewTopPrimary, 0, primaryY, 0.65f, 0.65f);// state animate
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each ObjectAnimator is given one target value, so it starts from the property's current
     * value; the arguments are therefore absolute targets, and repeating the current pose leaves
     * the views still. All four properties run together for 500 ms, easing in and out.
     */
    private void setAnimation(View view, float x, float y, float scaleX, float scaleY) {
        try {
            final ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "translationY", y);
            final ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "translationX", x);
            final ObjectAnimator oa3 = ObjectAnimator.ofFloat(view, "scaleX", scaleX);
            final ObjectAnimator oa4 = ObjectAnimator.ofFloat(view, "scaleY", scaleY);
            final AnimatorSet set = new AnimatorSet();
            set.playTogether(oa1, oa2, oa4, oa3);
            set.setDuration(500);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales both axes to the same factor over 500 ms; 0.5 halves the profile image for the
     * profile card and 1.0 restores it.
     */
    private void resizeView(View view, float multiplyFactor) {
        try {
            view.animate()
                    .setDuration(500)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleY(multiplyFactor)
                    .scaleX(multiplyFactor)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the layout height from currentHeight to newHeight over 450 ms, requesting a layout
     * on each frame; afterwards the view keeps a fixed pixel height until setUpSignInScreen
     * replaces its layout params.
     */
    private void slideView(View view, int currentHeight, int newHeight) {
        try {
            ValueAnimator slideAnimator = ValueAnimator.ofFloat(currentHeight, newHeight).setDuration(450);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        Float value = (Float) animation.getAnimatedValue();
                        view.getLayoutParams().height = value.intValue();
                        view.requestLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSet.play(slideAnimator);
            animationSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates only translationY to an absolute target over 550 ms; a negative value lifts the
     * view and 0 puts it back.
     */
    private void moveView(View view, float y) {
        try {
            ObjectAnimator animationY = ObjectAnimator.ofFloat(view, "translationY", y);
            animationY.setDuration(550);
            animationY.setInterpolator(new AccelerateDecelerateInterpolator());
            animationY.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        // The OTP view reports the code once every box is filled; checkOtp reads the view again
        // and overwrites this copy before using it.
        otp_pin_view.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                otpPin = otp.trim();
            }
        });
        txtMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (s.toString().length() == 10) {
                        Util.hideKeyboard(LoginActivityV2.this, txtMobileNumber);
                        btnContinue.setVisibility(View.VISIBLE);
                        set1stFrowardAnimation();
                    } else {
                        btnContinue.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.imgStudent:
                    loginType = "s";
                    setProfileCardColor(imgStudent, imgParent);
                    break;
                case R.id.imgParent:
                    loginType = "p";
                    setProfileCardColor(imgParent, imgStudent);
                    break;
                case R.id.btnSignUP:
                    checkAndCallSignUpApi();
                    break;
                case R.id.btnMale:
                    this.selectedGender = "Male";
                    selectGender(btnMale, btnFemale, btnOther);
                    break;
                case R.id.btnFemale:
                    this.selectedGender = "Female";
                    selectGender(btnFemale, btnMale, btnOther);
                    break;
                case R.id.btnOther:
                    this.selectedGender = "Other";
                    selectGender(btnOther, btnFemale, btnMale);
                    break;
                case R.id.btnContinue:
                    doAppropriateContinueBtnTask();
                    break;
                case R.id.btnGoBack:
                    setGoBackAppropriateFunction();
                    break;
                case R.id.txtTimer:
                    // counter is 0 before any countdown and after onFinish, so only then is a new
                    // OTP requested; otherwise the remaining seconds are shown, for example "42"
                    // between the two wait strings.
                    if (this.counter == 0) {
                        checkNoAndSendOtp();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_wait_for) + " " + counter + " " + getResources().getString(R.string.second), Env.currentActivity);
                    }
                    break;
                case R.id.txtTerms:
                    // Tapping the terms text toggles the checkbox, so the whole text works as a
                    // tap target.
                    checkboxTerms.setChecked(!checkboxTerms.isChecked());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (currentState == LoginState.numberCheck) {
                super.onBackPressed();
            } else if (currentState == LoginState.signIn) {
                currentState = LoginState.numberCheck;
                set1stFrowardAnimation();
                txtGuide.setText(getResources().getString(R.string.please_enter_your_phone_number_to_continue));
                btnGoBack.setVisibility(View.GONE);
                btnContinue.setText(getResources().getString(R.string.continue_caps));
                txtMobileNumber.setEnabled(true);
                flPassword.setVisibility(View.GONE);
            } else if (currentState == LoginState.userProfile) {
                currentState = LoginState.signUp;
                resizeView(civCoachingProfileImage, 1.0f);
                moveView(cardLoginRoot, 0.0f);
                set2ndFrowardAnimation();
                llSignInCard.setVisibility(View.VISIBLE);
                llProfileCard.setVisibility(View.GONE);
            } else {
                setGoBackAppropriateFunction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }

    }

    /**
     * Steps one screen back from the current state. numberCheck, userProfile and passwordChanged
     * have no branch, so for them nothing changes. The signIn branch serves the Go Back button's
     * forgot-password role rather than a step back.
     */
    private void setGoBackAppropriateFunction() {
        try {
            switch (currentState) {
                case signIn:
                    flPassword.setVisibility(View.GONE);
                    currentState = LoginState.forgotPassword;
                    set0thFrowardAnimation();
                    txtCoachingName.setText(getResources().getString(R.string.forgot_password));
                    txtGuide.setText(getResources().getString(R.string.please_enter_your_phone_number_to_receive_an_otp));
                    btnContinue.setText(getResources().getString(R.string.send_otp));
                    setGoBackButton();
                    break;
                case signUp:
                    // Reverses the earlier slide using the heights saved by setUpSignUpScreen,
                    // hides every sign-up field and unlocks the number field for editing.
                    currentState = LoginState.numberCheck;
                    set1stFrowardAnimation();
                    slideView(llSignInCard, signUpCardSize, checkNumberCardSize);
                    setWelcomeCoachingName();
                    txtGuide.setText(getResources().getString(R.string.please_enter_your_phone_number_to_continue));
                    txtMobileNumber.setEnabled(true);
                    llTerms.setVisibility(View.GONE);
                    fblGender.setVisibility(View.GONE);
                    btnGoBack.setVisibility(View.GONE);
                    flPassword.setVisibility(View.GONE);
                    flName.setVisibility(View.GONE);
                    flEmail.setVisibility(View.GONE);
                    txtGuide.setText(getResources().getString(R.string.please_enter_your_phone_number_to_continue));
                    break;
                case forgotPassword:
                    // Returns to password sign-in; setUpSignInScreen sets currentState to signIn
                    // and rewrites the guide text set just before it.
                    setWelcomeCoachingName();
                    set2ndFrowardAnimation();
                    txtGuide.setText(getResources().getString(R.string.hello_please_enter_your_password));
                    setUpSignInScreen();
                    break;
                case otpVerify:
                    // Leaves the OTP step: the countdown is cancelled, the pin view and timer are
                    // hidden, and the next Continue sends a fresh OTP.
                    txtCoachingName.setText(getResources().getString(R.string.forgot_password));
                    txtGuide.setText(getResources().getString(R.string.please_enter_your_phone_number_to_receive_an_otp));
                    currentState = LoginState.forgotPassword;
                    otp_pin_view.setVisibility(View.GONE);
                    txtTimer.setVisibility(View.GONE);
                    cancelCounter();
                    btnContinue.setText(this.getResources().getString(R.string.send_otp));
                    break;
                case resetPassword:
                    // Returns to the OTP step with the pin view editable again and the new
                    // password field hidden; Continue runs checkOtp because currentState is
                    // otpVerify, whatever its label says.
                    currentState = LoginState.otpVerify;
                    txtCoachingName.setText(getResources().getString(R.string.forgot_password));
                    txtGuide.setText(getResources().getString(R.string.Please_Enter_Otp));
                    otp_pin_view.setEnabled(true);
                    flPassword.setVisibility(View.GONE);
                    btnContinue.setText(R.string.send_otp);
                    txtTimer.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the back-arrow label and icon, because setUpSignInScreen reuses the same button as
     * a forgot-password link with another icon and size.
     */
    private void setGoBackButton() {
        try {
            btnGoBack.setText(getResources().getString(R.string.go_back));
            btnGoBack.setIconSize(getResources().getDimensionPixelSize(R.dimen._15sdp));
            btnGoBack.setIcon(getResources().getDrawable(R.drawable.ic_backarrow));
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Null-checked, so repeated calls do nothing; clearing the field leaves setOtpTimer free to
     * create a new timer.
     */
    private void cancelCounter(){
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer =null;
        }
    }

    private void setWelcomeCoachingName(){
        try{
            txtCoachingName.setText(String.format("%s %s %s", getResources().getString(R.string.Welcome), getResources().getString(R.string.to), getResources().getString(R.string.CoachingName)));
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Runs the Continue action for currentState. Checks return on the first failing field, so one
     * error shows at a time, and every network call first checks connectivity and opens a progress
     * dialog.
     */
    private void doAppropriateContinueBtnTask() {
        try {
            switch (currentState) {
                case signIn:
                    String password = txtPassword.getText().toString().trim();
                    String phone_no = txtMobileNumber.getText().toString().trim();
                    if (!Util.isValidPhoneNumber(phone_no)) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_proper_10_digit_mobile_number), Env.currentActivity);
                        return;
                    } else if (TextUtils.isEmpty(password) || password.length() < 6) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.password_should_be_six_to_t_character_long), Env.currentActivity);
                        return;
                    }
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        // loginType is lowercase at this point, so the case-insensitive match
                        // sends "t" to the teacher call and any other value to the shared student
                        // and parent call.
                        if (loginType.equalsIgnoreCase("T")) {
                            callTeacherLoginApi(phone_no, loginType, password);
                        } else {
                            callStuAndParentLoginApi(phone_no, loginType, password);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                    }
                    break;
                case numberCheck:
                    String phone = txtMobileNumber.getText().toString().trim();
                    if (!Util.isValidPhoneNumber(phone)) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_proper_10_digit_mobile_number), Env.currentActivity);
                    } else {
                        if (Util.hasInternet(Env.currentActivity)) {
                            Util.showProDialog(Env.currentActivity);
                            callServerToCheckUserType(phone);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                        }
                    }
                    break;
                // Passing these checks sends no request; it only moves to the profile card, where
                // btnSignUP submits the data through checkAndCallSignUpApi.
                case signUp:
                    String email = txtEmail.getText().toString().trim();
                    if (!Util.isValidEmail(email)) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_Enter_Proper_Email_Address), Env.currentActivity);
                        return;
                    }
                    String name = txtName.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_your_name), Env.currentActivity);
                        return;
                    }
                    String password2 = txtPassword.getText().toString().trim();
                    if (TextUtils.isEmpty(password2) || password2.length() < 6) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.password_should_be_six_to_t_character_long), Env.currentActivity);
                        return;
                    }
                    if (TextUtils.isEmpty(selectedGender)) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_select_gender), Env.currentActivity);
                        return;
                    }
                    if (!checkboxTerms.isChecked()) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_tick_the_terms_and_condition_checkbox), Env.currentActivity);
                        return;
                    }
                    currentState = LoginState.userProfile;
                    set3rdFrowardAnimation();
                    moveView(cardLoginRoot, -getResources().getDimensionPixelSize(R.dimen._30sdp));
                    resizeView(civCoachingProfileImage, 0.5f);
                    txtUserName.setText(String.format("%s %s!", getResources().getString(R.string.hello), txtName.getText().toString().trim()));
                    llSignInCard.setVisibility(View.GONE);
                    llProfileCard.setVisibility(View.VISIBLE);
                    break;
                case forgotPassword:
                    checkNoAndSendOtp();
                    break;
                case otpVerify:
                    checkOtp();
                    break;
                case resetPassword:
                    String new_password = txtPassword.getText().toString().trim();
                    String mobileNO = txtMobileNumber.getText().toString().trim();
                    if (TextUtils.isEmpty(new_password) || new_password.length() < 6) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.password_should_be_six_to_t_character_long), Env.currentActivity);
                    } else if (!Util.isValidPhoneNumber(mobileNO)) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_proper_10_digit_mobile_number), Env.currentActivity);
                    } else {
                        // firebase_uid is filled only after a successful OTP sign-in and token
                        // fetch, so an empty value means the OTP step has not yet succeeded.
                        if (TextUtils.isEmpty(firebase_uid)) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.firebase_uid_not_present_please_go_back_and_try_again), Env.currentActivity);
                            return;
                        }
                        if (Util.hasInternet(Env.currentActivity)) {
                            Util.showProDialog(Env.currentActivity);
                            callServerToResetPin(mobileNO, loginType, new_password, firebase_uid);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                        }
                    }
                    break;
                case passwordChanged:
                    // Turns the success screen back into password sign-in, showing the number
                    // field again and clearing the password for the new login.
                    flMobileNumber.setVisibility(View.VISIBLE);
                    imgPasswordChanged.setVisibility(View.GONE);
                    txtCoachingName.setText(String.format("%s %s %s", getResources().getString(R.string.Welcome), getResources().getString(R.string.to), getResources().getString(R.string.CoachingName)));
                    txtGuide.setText(getResources().getString(R.string.hello_please_enter_your_password));
                    setUpSignInScreen();
                    txtPassword.setText("");
                    set2ndFrowardAnimation();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the auto-verified credential when Firebase supplied one, otherwise builds a credential
     * from mVerificationId and the typed code, which must have at least six characters. Either way
     * sign-in continues in signInWithPhoneAuthCredential.
     */
    private void checkOtp() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                if (mCredential != null) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        signInWithPhoneAuthCredential(mCredential);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                    }
                } else {
                    otpPin = otp_pin_view.getText().toString().trim();
                    if (TextUtils.isEmpty(otpPin)) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_otp), LoginActivityV2.this);
                    } else if (otpPin.length() < 6) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter__correct_otp), LoginActivityV2.this);
                    } else {
                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, otpPin);
                        Util.showProDialog(Env.currentActivity);
                        signInWithPhoneAuthCredential(credential);
                    }
                }
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), LoginActivityV2.this);
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Sends the trimmed number with "+91" prepended; the same path serves the first send from
     * forgotPassword and the resend from the timer text.
     */
    private void checkNoAndSendOtp() {
        try {
            final String no = txtMobileNumber.getText().toString().trim();
            if (Util.isValidPhoneNumber(no)) {
                if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    sendOTP("+91" + no);
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), LoginActivityV2.this);
                }
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_Enter_Proper_10_Digit_Mobile_Number), LoginActivityV2.this);
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * The first view gets the primary background with a white icon, the second the grey pair;
     * below API 21 no tint is applied and both keep their current look.
     */
    private void setProfileCardColor(AppCompatImageView imageViewGreen, AppCompatImageView imageViewGray) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageViewGreen.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorPrimary));
                imageViewGreen.setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.white));
                imageViewGray.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.lightest_grey));
                imageViewGray.setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.login_parent_icon_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replacing the layout params with match-parent width and wrap-content height drops any fixed
     * height left by slideView. The Go Back button becomes the forgot-password link here, which
     * the signIn branch of setGoBackAppropriateFunction handles.
     */
    private void setUpSignInScreen() {
        try {
            currentState = LoginState.signIn;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            llSignInCard.setLayoutParams(layoutParams);
            txtMobileNumber.setEnabled(true);
            txtGuide.setText(getResources().getString(R.string.hello_please_enter_your_password));
            flPassword.setVisibility(View.VISIBLE);
            btnGoBack.setVisibility(View.VISIBLE);
            btnGoBack.setText(getResources().getString(R.string.forgot_password));
            btnGoBack.setIcon(getResources().getDrawable(R.drawable.ic_lock_question_login));
            btnContinue.setText(getResources().getString(R.string.login));
            btnContinue.setVisibility(View.VISIBLE);
            btnGoBack.setIconSize(getResources().getDimensionPixelSize(R.dimen._7sdp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * btn1 is the chosen button. On API 21 and above the choice shows through background tints;
     * below it the chosen button is enabled and the other two disabled. Text colours change on
     * every version.
     */
    private void selectGender(MaterialButton btn1, MaterialButton btn2, MaterialButton btn3) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btn1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            } else {
                btn1.setEnabled(true);
            }
            btn1.setTextColor(getResources().getColor(R.color.white));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btn2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGray)));
                btn3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGray)));
            } else {
                btn2.setEnabled(false);
                btn3.setEnabled(false);
            }
            btn2.setTextColor(getResources().getColor(R.color.black));
            btn3.setTextColor(getResources().getColor(R.color.black));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final registration check on the profile card. It repeats the sign-up checks and also
     * requires a profile type, because the number check does not set loginType for a new user, so
     * the student or parent image must have been tapped.
     */
    private void checkAndCallSignUpApi() {
        try {
            String name = txtName.getText().toString().trim();
            String email = txtEmail.getText().toString().trim();
            String gender = this.selectedGender;
            String password = txtPassword.getText().toString().trim();
            String phone = txtMobileNumber.getText().toString().trim();
            if (!Util.isValidPhoneNumber(phone)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_proper_10_digit_mobile_number), Env.currentActivity);
            } else if (TextUtils.isEmpty(name)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_your_name), Env.currentActivity);
            } else if (TextUtils.isEmpty(email) || !Util.isValidEmail(email)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_enter_correct_email_add), Env.currentActivity);
            } else if (TextUtils.isEmpty(gender)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_select_gender), Env.currentActivity);
            } else if (TextUtils.isEmpty(password) || password.length() < 6) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.password_should_be_six_to_t_character_long), Env.currentActivity);
            } else if (TextUtils.isEmpty(loginType)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_select_appropriate_profile), Env.currentActivity);
            } else {
                if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    callServerToSignUpUser(phone, loginType, password, email, gender, name);
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs in to Firebase, then fetches a fresh ID token with forced refresh; only when both
     * succeed does the screen move to resetPassword. A sign-in failure other than invalid
     * credentials closes the dialog without a message.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        try {
            final FirebaseAuth mAuth = FirebaseAuth.getInstance();
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            try {
                                if (task.isSuccessful()) {
                                    cancelCounter();
                                    // The countdown stops as soon as sign-in succeeds, before the
                                    // token request is made.
                                    task.getResult().getUser().getIdToken(true)
                                            .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                                    try {
                                                        if (task.isSuccessful()) {
                                                            Util.dismissProDialog();
                                                            firebase_uid = task.getResult().getToken();
                                                            currentState = LoginState.resetPassword;
                                                            txtGuide.setText(getResources().getString(R.string.please_enter_your_new_password));
                                                            // The pin view is disabled so the verified code
                                                            // stays fixed while the new password is entered.
                                                            otp_pin_view.setEnabled(false);
                                                            flPassword.setVisibility(View.VISIBLE);
                                                            btnContinue.setText(getResources().getString(R.string.reset));
                                                        } else {
                                                            Util.dismissProDialog();
                                                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.otp_invalid), Env.currentActivity);
                                                        }
                                                    }catch (Exception exception){
                                                        exception.printStackTrace();
                                                    }
                                                }
                                            });
                                } else {
                                    Util.dismissProDialog();
                                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.otp_invalid), Env.currentActivity);
                                    }
                                }
                            }catch (Exception exception){
                                exception.printStackTrace();
                            }
                        }
                    });
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Asks Firebase to send a code to this number with a 60-second timeout tied to this activity;
     * every result arrives in mCallback.
     */
    private void sendOTP(String no) {
        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    no, 60, TimeUnit.SECONDS, this, mCallback);
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * The view model makes the request and exposes the answer as LiveData, observed with this
     * activity as lifecycle owner. A code other than the view model's error code marks success;
     * the number field is then locked so the checked number is the one used later.
     */
    private void callServerToCheckUserType(String mobileNo) {
        try {
            loginViewModel.serverCallToCheckUserTypeByNumber(mobileNo);
            loginViewModel.getUserTypeFromServer().observe(this, data -> {
                if (data != null) {
                    if (data.getCode() != loginViewModel.getErrorCode()) {
                        txtMobileNumber.setEnabled(false);
                        set2ndFrowardAnimation();
                        if (data.isNew_user()) {
                            newUser = true;
                            setUpSignUpScreen();
                        } else {
                            newUser = false;
                            // Maps the server's type letter, in either case, to lowercase; for any
                            // other letter loginType keeps its previous value.
                            if (data.getType().equalsIgnoreCase("T")) {
                                loginType = "t";
                            } else if (data.getType().equalsIgnoreCase("S")) {
                                loginType = "s";
                            } else if (data.getType().equalsIgnoreCase("P")) {
                                loginType = "p";
                            }
                            // Users with isV2 set go to password sign-in; the others are taken
                            // into the reset flow to set a password first.
                            if (data.isV2()) {
                                setUpSignInScreen();
                            } else {
                                setUpForgetPasswordScreen();
                            }
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
        }
    }

    /**
     * On success stores the token, user type "T", the profile fields and each permission flag from
     * the response in Config, then opens the teacher dashboard and finishes, so back does not
     * return to this screen.
     */
    private void callTeacherLoginApi(String phone_no, String type, String new_password) {
        loginViewModel.serverCallToLoginTeacher(phone_no, type, new_password);
        loginViewModel.getTeacherLoginStatus().observe(LoginActivityV2.this, data -> {
            try {
                if (data != null) {
                    if (data.getCode() != loginViewModel.getErrorCode()) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Successfully_Registered), Env.currentActivity);
                        Config.setJwtToken(data.getData().getJwttoken());
                        Config.setUserType("T");
                        Config.setUserName(data.getData().getUser().getName());
                        Config.setUserImage(data.getData().getUser().getProfileimage());
                        Config.setUserId(data.getData().getUser().getId());
                        Config.setIsAdmin(data.getData().getUser().getAllow().isAdmin());
                        Config.setIsCreateEnquiry(data.getData().getUser().getAllow().isEnquiry_management());
                        Config.setIsAnnouncementCreate(data.getData().getUser().getAllow().isAnnouncement_create());
                        Config.setIsAttendanceTake(data.getData().getUser().getAllow().isAttendance_take());
                        Config.setIsAttendanceReTake(data.getData().getUser().getAllow().isAttendance_retake());
                        Config.setIsBatchesEditCreate(data.getData().getUser().getAllow().isBatches_edit_create());
                        Config.setIsBiometricMode(data.getData().getUser().getAllow().isBiometric_mode());
                        Config.setIsLiveClassCreate(data.getData().getUser().getAllow().isLiveclass_create());
                        Config.setIsMaterialUpload(data.getData().getUser().getAllow().isMaterial_upload());
                        Config.setIsStoreManage(data.getData().getUser().getAllow().isStore_manage());
                        Config.setIsTestsCreate(data.getData().getUser().getAllow().isTests_create());
                        Config.setIsUserManagement(data.getData().getUser().getAllow().isUser_management());
                        Config.setIsMoney(data.getData().getUser().getAllow().isMoney());
                        Util.dismissProDialog();
                        startActivity(new Intent(getApplication(), TeacherDashboardActivity.class));
                        Util.startAct(Env.currentActivity);
                        finish();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
            }
        });
    }

    private void callStuAndParentLoginApi(String phone_no, String type, String new_password) {
        loginViewModel.serverCallToLoginStuAndParent(phone_no, type, new_password);
        loginViewModel.getStuOrParentLoginStatus().observe(LoginActivityV2.this, data -> {
            try {
                if (data != null) {
                    if (data.getCode() != loginViewModel.getErrorCode()) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Successfully_Registered), Env.currentActivity);
                        Config.setJwtToken(data.getData().getJwttoken());
                        // The type is stored upper-cased, "S" or "P", matching the "T" stored for
                        // teachers.
                        Config.setUserType(type.toUpperCase());
                        Config.setUserName(data.getData().getUser().getName());
                        Config.setUserImage(data.getData().getUser().getProfileimage());
                        Config.setUserId(data.getData().getUser().get_id());
                        Config.setInstitudeImage(data.getData().getUser().getInstitute_id().getPicture());
                        Config.setMobile(phone_no);
                        Util.dismissProDialog();
                        // Example: an existing student whose id equals the stored boarding id
                        // while getIsBoarding is false makes every part of the test false and goes
                        // to onboarding; an empty boarding id sends the same student to the
                        // dashboard.
                        if (type.equalsIgnoreCase("s")) {
                            // A student still to be boarded starts with onboarding.
                            if (!newUser && (Config.getIsBoarding() || TextUtils.isEmpty(Config.getBoardingId()) || !data.getData().getUser().get_id().equalsIgnoreCase(Config.getBoardingId())))
                                startActivity(new Intent(getApplication(), StudentDashboardActivity.class)
                                        .putExtra("login", true));
                            else
                                startActivity(new Intent(getApplication(), OnBoardingStudentActivity.class)
                                        .putExtra("login", true));
                        } else {
                            // Every type other than "s" reaches the parent home screen.
                            startActivity(new Intent(getApplication(), ParentHomeActivity.class)
                                    .putExtra("login", true));
                        }
                        Util.startAct(Env.currentActivity);
                        finish();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
            }
        });
    }

    /**
     * Same success handling as the student and parent login, except that the mobile number is not
     * stored in Config.
     */
    private void callServerToSignUpUser(String phone, String loginType, String new_password, String email, String gender, String name) {
        loginViewModel.serverCallForRegistration(phone, loginType, new_password, email, gender, name);
        loginViewModel.getRegistrationStatus().observe(LoginActivityV2.this, data -> {
            try {
                if (data != null) {
                    if (data.getCode() != loginViewModel.getErrorCode()) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Successfully_Registered), Env.currentActivity);
                        Config.setJwtToken(data.getData().getJwttoken());
                        Config.setUserType(loginType.toUpperCase());
                        Config.setUserName(data.getData().getUser().getName());
                        Config.setUserImage(data.getData().getUser().getProfileimage());
                        Config.setUserId(data.getData().getUser().get_id());
                        Config.setInstitudeImage(data.getData().getUser().getInstitute_id().getPicture());
                        Util.dismissProDialog();
                        // On this path newUser is true when sign-up began from the number check,
                        // so !newUser is false and a new student always lands on onboarding.
                        if (loginType.equalsIgnoreCase("s")) {
                            if (!newUser && (Config.getIsBoarding() || TextUtils.isEmpty(Config.getBoardingId()) || !data.getData().getUser().get_id().equalsIgnoreCase(Config.getBoardingId())))
                                startActivity(new Intent(getApplication(), StudentDashboardActivity.class)
                                        .putExtra("login", true));
                            else
                                startActivity(new Intent(getApplication(), OnBoardingStudentActivity.class)
                                        .putExtra("login", true));
                        } else {
                            startActivity(new Intent(getApplication(), ParentHomeActivity.class)
                                    .putExtra("login", true));
                        }
                        Util.startAct(Env.currentActivity);
                        finish();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
            }
        });
    }

    /**
     * On success switches to passwordChanged, hides the number, OTP, password and timer, and shows
     * the done image; Continue then leads back to sign-in.
     */
    private void callServerToResetPin(String phone, String loginType, String new_password, String firebase_uid) {
        loginViewModel.serverCallToResetPassword(phone, loginType, new_password, firebase_uid);
        loginViewModel.getResetPinStatus().observe(LoginActivityV2.this, data -> {
            try {
                if (data != null) {
                    if (data.getCode() != loginViewModel.getErrorCode()) {
                        Util.dismissProDialog();
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Your_Password_has_been_change_successfully), Env.currentActivity);
                        currentState = LoginState.passwordChanged;
                        imgPasswordChanged.setVisibility(View.VISIBLE);
                        otp_pin_view.setVisibility(View.GONE);
                        flPassword.setVisibility(View.GONE);
                        flMobileNumber.setVisibility(View.GONE);
                        txtTimer.setVisibility(View.GONE);
                        btnGoBack.setVisibility(View.GONE);
                        btnContinue.setText(getResources().getString(R.string.login));
                        txtCoachingName.setText(getResources().getString(R.string.you_re_done));
                        txtGuide.setText(getResources().getString(R.string.your_password_has_been_reset_successfully));
                        set3rdFrowardAnimation();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
            }
        });
    }

    private void setOtpTimer(){
        try{
            this.counter = 60;
            // The timer runs 60 seconds and ticks once per second. Each tick decrements counter,
            // and onFinish sets it to 0, so a resend is then allowed from the txtTimer click
            // handler. With 60 seconds and a 1000 ms interval, the first tick shows 59 and the
            // last one shows about 1.
            countDownTimer = new CountDownTimer((long) this.counter * 1000, 1000L) {
                @SuppressLint("SetTextI18n")
                public void onTick(long millis) {
                    // counter is decremented here rather than derived from millis, so it drifts
                    // if a tick is skipped; onFinish still opens the resend gate.
                    counter--;
                    // Example: with counter at 9 the text reads "(0:9) Resend OTP"; single digits
                    // are not zero-padded.
                    txtTimer.setText(String.format("(0:%d) Resend OTP", counter));
                }

                public void onFinish() {
                    // cancelCounter here only clears the field, since the timer has already
                    // finished.
                    counter = 0;
                    cancelCounter();
                }

            }.start();
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

}
