/*
 * Bridge object that a WebView exposes to page scripts, so the page can close the screen that
 * shows it.
 */
package com.melderio.example.teacher.views.activity.test;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAppResultInterface {
    public Context mContext;
    private Activity activity;


    /**
     * Instantiate the interface and set the context
     */
    WebAppResultInterface(Context c, Activity activity) {
        mContext = c;
        this.activity = activity;
    }

    @JavascriptInterface
    public void submit() {

        if (activity instanceof TestWebResultActivity) {
            TestWebResultActivity testWebResultActivity = (TestWebResultActivity) activity;
            testWebResultActivity.finish();
        } else if (activity instanceof TestV2WebResultActivity) {
            TestV2WebResultActivity testV2WebResultActivity = (TestV2WebResultActivity) activity;
            testV2WebResultActivity.finish();
        }
    }
}
