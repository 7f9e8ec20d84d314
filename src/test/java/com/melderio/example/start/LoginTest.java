package com.melderio.example.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melderio.example.R;
import com.melderio.example.SplashScreenV2;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.views.activity.TeacherDashboardActivity;
import com.melderio.example.views.activities.LoginActivityV2;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * From the launcher through the login screen to each role's dashboard.
 */
public class LoginTest extends StartTest {

    /** The launcher with nothing stored: the splash waits, then the login screen. */
    private LoginActivityV2 openLogin() {
        Robolectric.buildActivity(SplashScreenV2.class).setup();
        pass(3000);
        return follow(LoginActivityV2.class);
    }

    /** Types the number and continues: the server tells a known user from a new one. */
    private void enterNumber(LoginActivityV2 login, String phone) {
        ((EditText) login.findViewById(R.id.txtMobileNumber)).setText(phone);
        login.findViewById(R.id.btnContinue).performClick();
    }

    @Test
    public void teacherLogsInToTheDashboard() {
        LoginActivityV2 login = openLogin();
        enterNumber(login, TEACHER);
        await(() -> login.findViewById(R.id.flPassword).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.txtPassword)).setText("123456");
        login.findViewById(R.id.btnContinue).performClick();
        TeacherDashboardActivity dashboard = follow(TeacherDashboardActivity.class);
        assertEquals("T", Config.getUserType());
        assertTrue(Config.getIsAdmin());
        TextView name = dashboard.findViewById(R.id.txtName);
        await(() -> name != null && name.getText().toString().contains("Demo Teacher"));
    }
}
