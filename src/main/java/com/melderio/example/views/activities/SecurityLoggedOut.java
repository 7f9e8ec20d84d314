/*
 * Screen with one button that shows a progress dialog and logs the user out through
 * Util.logoutUser when online, or shows the no-internet toast when offline.
 */
package com.melderio.example.views.activities;

import android.os.Bundle;
import android.view.View;

import com.melderio.example.R;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;

public class SecurityLoggedOut extends BaseActivity {

    private MaterialButton mbOkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_logged_out);
        mbOkey = findViewById(R.id.mbReport);
        mbOkey.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // An offline tap only shows the toast, so the user stays on this screen until a later
            // tap can log out.
            case R.id.mbReport: {
                if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    Util.logoutUser(Env.currentActivity, this);
                } else Util.showNoInternetToast();
                break;
            }
        }
    }
}
