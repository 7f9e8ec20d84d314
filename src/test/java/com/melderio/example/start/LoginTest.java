/*
 * Drives LoginActivityV2 from the launcher through each of its cards. The server's answer to the
 * number decides whether the password field or the sign-up name field appears, and the same
 * Continue button then submits whichever card is visible. The static helpers openLogin,
 * enterNumber, type and signIn are shared with RoleTest, which uses them to reach each role's
 * dashboard. Assertions read the users stored by the backend and the Config values the screen
 * writes on sign-in. Each step must wait for the field the previous answer reveals before typing
 * into it.
 */
package com.melderio.example.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.backend.Store;
import com.melderio.example.R;
import com.melderio.example.SplashScreenV2;
import com.melderio.example.config.Config;
import com.melderio.example.parent.view.activity.ParentHomeActivity;
import com.melderio.example.student.view.activity.OnBoardingStudentActivity;
import com.melderio.example.student.view.activity.StudentDashboardActivity;
import com.melderio.example.views.activities.LoginActivityV2;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The login screen as the launcher opens it: signing in by number and password, signing up,
 * resetting a forgotten password by OTP, and where a student goes after signing in.
 */
public class LoginTest extends StartTest {

    /** The launcher with nothing stored: the splash waits, then opens the login screen. */
    static LoginActivityV2 openLogin() {
        // The splash starts with nothing stored, and the three seconds passed cover its wait
        // before it starts the login screen, which follow then builds and returns.
        Robolectric.buildActivity(SplashScreenV2.class).setup();
        pass(3000);
        return follow(LoginActivityV2.class);
    }

    /** Types the number and continues; the server's answer picks sign-in or sign-up. */
    static void enterNumber(LoginActivityV2 login, String phone, int fieldShown) {
        ((EditText) login.findViewById(R.id.txtMobileNumber)).setText(phone);
        // fieldShown names the view the server's answer must make visible: flPassword for a known
        // number, flName for a new one. The wait ends as soon as that view is visible.
        login.findViewById(R.id.btnContinue).performClick();
        await(() -> login.findViewById(fieldShown).getVisibility() == View.VISIBLE);
    }

    /**
     * Only sets the text; nothing is submitted until a button is clicked.
     */
    static void type(LoginActivityV2 login, int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }

    /** The whole sign-in of a known user. */
    static void signIn(String phone, String password) {
        // Returns right after the final click without waiting. Callers follow the activity that
        // the sign-in starts.
        LoginActivityV2 login = openLogin();
        enterNumber(login, phone, R.id.flPassword);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnContinue).performClick();
    }

    @Test
    public void aWrongOrShortPasswordIsReported() {
        LoginActivityV2 login = openLogin();
        enterNumber(login, STUDENT, R.id.flPassword);
        // Three characters are refused on the screen itself with the length message. The
        // six-character wrong password below is sent to the server and is refused there.
        type(login, R.id.txtPassword, "123");
        login.findViewById(R.id.btnContinue).performClick();
        assertEquals(login.getString(R.string.password_should_be_six_to_t_character_long), snackbar(login));

        type(login, R.id.txtPassword, "999999");
        login.findViewById(R.id.btnContinue).performClick();
        await(() -> "Wrong password".equals(snackbar(login)));
        // A failed sign-in leaves the stored token empty and starts no activity.
        assertEquals("", Config.getJwtToken());
        assertNull(started());
    }

    @Test
    public void aNewStudentSignsUpIntoOnboarding() {
        LoginActivityV2 login = openLogin();
        enterNumber(login, "9555555555", R.id.flName);
        type(login, R.id.txtName, "Meera");
        type(login, R.id.txtEmail, "meera@example.com");
        type(login, R.id.txtPassword, "secret1");
        login.findViewById(R.id.btnFemale).performClick();
        login.findViewById(R.id.checkboxTerms).performClick();
        // Continue on the filled form shows the profile card. Choosing the student picture and
        // then Sign Up stores the user with type S and leads to onboarding.
        login.findViewById(R.id.btnContinue).performClick();
        login.findViewById(R.id.imgStudent).performClick();
        login.findViewById(R.id.btnSignUP).performClick();

        follow(OnBoardingStudentActivity.class);
        assertEquals("S", Json.str(backend.store().findOne("users", "phone_number", "9555555555"), "type"));
    }

    @Test
    public void aNewNumberSignsUpAsAParent() {
        LoginActivityV2 login = openLogin();
        enterNumber(login, "9444444444", R.id.flName);
        // The name is left empty on purpose, so Continue stops at the name prompt. Once a name is
        // typed, Continue shows the greeting card instead.
        type(login, R.id.txtEmail, "ravi@example.com");
        type(login, R.id.txtPassword, "secret1");
        login.findViewById(R.id.btnMale).performClick();
        login.findViewById(R.id.checkboxTerms).performClick();
        login.findViewById(R.id.btnContinue).performClick();
        assertEquals(login.getString(R.string.please_enter_your_name), snackbar(login));

        type(login, R.id.txtName, "Ravi");
        login.findViewById(R.id.btnContinue).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.llProfileCard).getVisibility());
        assertEquals("Hello Ravi!", ((TextView) login.findViewById(R.id.txtUserName)).getText().toString());
        login.findViewById(R.id.imgParent).performClick();
        login.findViewById(R.id.btnSignUP).performClick();

        // Signing up as a parent stores type P, the chosen gender, and a password that checks
        // against the typed one. It also writes the new user's type and id into Config.
        follow(ParentHomeActivity.class);
        JsonObject user = backend.store().findOne("users", "phone_number", "9444444444");
        assertEquals("P", Json.str(user, "type"));
        assertEquals("Male", Json.str(user, "gender"));
        assertTrue(Store.checkPassword(user, "secret1"));
        assertEquals("P", Config.getUserType());
        assertEquals(Json.str(user, "_id"), Config.getUserId());
    }

    @Test
    public void aForgottenPasswordIsResetByOtp() {
        LoginActivityV2 login = openLogin();
        enterNumber(login, STUDENT, R.id.flPassword);
        login.findViewById(R.id.btnGoBack).performClick();   // "forgot password" on the sign-in card
        login.findViewById(R.id.btnContinue).performClick();  // send the OTP
        await(() -> login.findViewById(R.id.otp_pin_view).getVisibility() == View.VISIBLE);
        // Three digits are refused with the correct-OTP message. Six digits are accepted and lead
        // to the new-password prompt.
        type(login, R.id.otp_pin_view, "123");
        login.findViewById(R.id.btnContinue).performClick();
        System.gc();   // the error waits behind "Sending OTP" and must outlive a collection
        assertEquals(login.getString(R.string.enter__correct_otp), snackbar(login));

        type(login, R.id.otp_pin_view, "123456");
        login.findViewById(R.id.btnContinue).performClick();
        TextView guide = login.findViewById(R.id.txtGuide);
        String newPassword = login.getString(R.string.please_enter_your_new_password);
        await(() -> newPassword.equals(guide.getText().toString()));
        // Once this is submitted the stored password is replaced, and the guide shows the success
        // text.
        type(login, R.id.txtPassword, "s3cret9");
        login.findViewById(R.id.btnContinue).performClick();
        String done = login.getString(R.string.your_password_has_been_reset_successfully);
        await(() -> done.equals(guide.getText().toString()));
        assertTrue(Store.checkPassword(backend.store().findOne("users", "phone_number", STUDENT), "s3cret9"));

        // Continue leads back to the sign-in card, where the new password works.
        login.findViewById(R.id.btnContinue).performClick();
        type(login, R.id.txtPassword, "s3cret9");
        login.findViewById(R.id.btnContinue).performClick();
        follow(StudentDashboardActivity.class);
        assertEquals(STUDENT_ID, Config.getUserId());
    }

    @Test
    public void aStudentStillToBeBoardedStartsWithOnboarding() {
        // What onboarding leaves once it has been shown to this student and not finished.
        Config.setIsBoarding(false);
        Config.setBoardingId(STUDENT_ID);
        // The institute's only private batch, which must be the single entry offered in the batch
        // spinner.
        backend.store().insert("batches", Json.obj("name", "Class 10 private", "institute_id", INSTITUTE_ID,
                "payment_type", "private", "created_at", Json.now()));
        signIn(STUDENT, "234567");
        OnBoardingStudentActivity onboarding = follow(OnBoardingStudentActivity.class);
        // Onboarding reached from sign-in carries the login extra as true.
        assertTrue(onboarding.getIntent().getBooleanExtra("login", false));

        // An old student picks the private batch they belong to.
        ((android.widget.RadioButton) onboarding.findViewById(R.id.option1)).setChecked(true);
        Spinner batches = onboarding.findViewById(R.id.spnBatchName);
        await(() -> batches.getAdapter() != null && batches.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.llBatch).getVisibility());
        assertFalse(Config.getIsBoarding());
    }
}
