/*
 * Launch screen that picks the first screen from the stored user type and then finishes itself. If
 * the launch extras hold a "type" key, routing runs at once. Otherwise the splash layout is shown
 * and routing runs after SPLASH_TIME_OUT milliseconds. Routing reads the user type from Config and
 * opens the teacher, parent or student screen, or the login screen when the type is empty. For
 * students it also checks the boarding, single-device and request-time values held in Config.
 */
package com.melderio.example;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.melderio.example.config.Config;
import com.melderio.example.parent.view.activity.ParentHomeActivity;
import com.melderio.example.student.view.activity.StudentDashboardActivity;
import com.melderio.example.teacher.views.activity.TeacherDashboardActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.melderio.example.views.activities.LoginActivityV2;
import com.melderio.example.views.activities.NewDeviceAlert;
import com.melderio.example.views.activities.RequestAccess;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;

public class SplashScreenV2 extends BaseActivity {

    private String user_type = "";
    private FirebaseAuth auth;
    private FirebaseUser user;
    /**
     * Static and not final, so one delay value is shared by every instance of this screen.
     */
    private static int SPLASH_TIME_OUT = 3000;
    private Bundle bundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        Bundle serverNotificationBundle = getIntent().getExtras();
        // Kept in a field so the delayed Runnable can still pass the same extras to init when it
        // fires.
        this.bundle = serverNotificationBundle;
        // Extras carrying a "type" key skip both the splash layout and the delay.
        if (serverNotificationBundle == null || !serverNotificationBundle.containsKey("type")) {
            setContentView(R.layout.activity_splash_screen_v2);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // init starts activities and finishes this one, so it is run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            init(bundle);
                        }
                    });
                }
            }, SPLASH_TIME_OUT);
        } else {
            init(bundle);
        }
    }

    /**
     * Routes by user type. "T" opens the teacher dashboard, "P" the parent home, "S" goes through
     * the student checks below, and an empty type opens login. A non-empty type matching none of
     * these starts nothing and leaves this screen open. Any exception is only printed, which also
     * leaves the splash screen showing.
     */
    private void init(Bundle bundle) {
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            user_type = getUserTypeAccess();
            if (!TextUtils.isEmpty(user_type)) {
                if (user_type.equals("T")) {
                    startActivity(new Intent(this, TeacherDashboardActivity.class));
                    Util.startAct(Env.currentActivity);
                    finish();
                } else if (user_type.equals("P")) {
                    startActivity(new Intent(getApplicationContext(), ParentHomeActivity.class));
                    Util.startAct(Env.currentActivity);
                    finish();
                } else if (user_type.equals("S")) {
                    // When Config.getIsBoarding() is false, the dashboard opens without the launch
                    // extras; the later checks run only when it is true.
                    if (!Config.getIsBoarding()) {
                        startActivity(new Intent(getApplication(), StudentDashboardActivity.class));
                        Util.startAct(Env.currentActivity);
                    } else if (Config.getSingleDeviceMode() && Config.getSingleDeviceModeCheck() && Config.getNewDevice()) {
                        startActivity(new Intent(this, NewDeviceAlert.class));
                        Util.startAct(Env.currentActivity);
                    } else if (Config.getSingleDeviceMode() && Config.getSingleDeviceModeCheck()) {
                        Intent intent = new Intent(this, StudentDashboardActivity.class);
                        if (bundle != null) {
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                        Util.startAct(Env.currentActivity);
                    } else if ((System.currentTimeMillis() - Config.getRequestTime()) > (5 * 60 * 1000)) {
                        Intent intent = new Intent(this, StudentDashboardActivity.class);
                        if (bundle != null) {
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                        Util.startAct(Env.currentActivity);
                    } else {
                        startActivity(new Intent(this, RequestAccess.class));
                        Util.startAct(Env.currentActivity);
                    }
                    // Every student branch ends here, so this screen finishes whichever screen was
                    // started.
                    finish();
                }
            } else {
                // Unlike the other branches, the login path does not call Util.startAct.
                startActivity(new Intent(this, LoginActivityV2.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the user type from Config, stores it in the field and returns it; it also fetches the
     * FirebaseAuth instance and current user into fields. Returns an empty string if any of this
     * throws.
     */
    private String getUserTypeAccess() {
        try {
            String user_type = Config.getUserType();
            this.user_type = user_type;
            auth = FirebaseAuth.getInstance();
            user = auth.getCurrentUser();
            return user_type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onClick(View view) {

    }


}
