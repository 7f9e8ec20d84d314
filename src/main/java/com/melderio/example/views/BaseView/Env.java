/*
 * Static field that lets code without a Context reach an Activity; it is null until first set.
 */
package com.melderio.example.views.BaseView;

import android.app.Activity;

/**
 * Process-wide pointer to the screen in front; BaseActivity sets it in onCreate and onResume.
 */
public class Env {
    public static Activity currentActivity;
}
