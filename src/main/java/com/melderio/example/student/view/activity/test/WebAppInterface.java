/*
 * Bridge exposed to page JavaScript as "Android". Its submit closes the activity that created it,
 * and for TestV2WebStudentActivity it first sets result code 105.
 */
package com.melderio.example.student.view.activity.test;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
    public Context mContext;
    private Activity activity;

    /**
     * Instantiate the interface and set the context
     */
    WebAppInterface(Context c, Activity activity) {
        mContext = c;
        this.activity = activity;
    }

    /**
     * The three classes are distinct, and none extends another, so at most one branch runs. Any
     * other activity is left open.
     */
    @JavascriptInterface
    public void submit() {
        if (activity instanceof TestWebStudentActivity) {
            activity.finish();
        } else if (activity instanceof TestV2WebStudentActivity) {
            activity.setResult(105);
            activity.finish();
        }
        if (activity instanceof TestWebStudentResultActivity) {
            activity.finish();
        }
    }
}
