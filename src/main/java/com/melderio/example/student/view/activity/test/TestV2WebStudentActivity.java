/*
 * Shows a student test, downloaded as HTML from the version-two start endpoint, inside a WebView.
 * onCreate reads the test id, may block screenshots, and builds the WebView through init before
 * getTestFromServer fetches the page. showDataOnWebview then loads that page as base64 data. The
 * page calls back through the "Android" bridge (WebAppInterface), whose submit sets result 105 and
 * finishes this screen. onPause and onResume share a warning counter stored in Config: each pause
 * in minimize mode adds one, and the next resume shows a warning or an error based on the new
 * count.
 */
package com.melderio.example.student.view.activity.test;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestV2WebStudentActivity extends BaseActivity {
    private WebView webview;
    private FirebaseAnalytics mFirebaseAnalytics;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Replaced in onCreate by the extra or by null. TextUtils.isEmpty treats both null and "" as
     * empty, so either one skips the request.
     */
    private String test_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSerializableExtra is cast to String, so a non-String value stored under "test_id"
        // throws ClassCastException here.
        test_id = getIntent().hasExtra("test_id") ? (String) getIntent().getSerializableExtra("test_id") : null;

        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays, but only
        // while screenshot mode is on in Config.
        if (Config.getScreenShotMode())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_test_web_student);
        // onCreate already runs on the UI thread, so runOnUiThread runs init at once. init
        // therefore finishes before the request below, and the request's callbacks use webview and
        // coordinatorLayout.
        runOnUiThread(this::init);

        if (!TextUtils.isEmpty(test_id))
            getTestFromServer(test_id);
    }

    /**
     * Any exception is caught and printed, so setup stops at the failing step and the activity
     * stays open.
     */
    private void init() {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            webview = findViewById(R.id.webview);

            webview.setWebChromeClient(new WebChromeClient());
            WebSettings webSettings = webview.getSettings();

            // JavaScript must be on for the page to call the "Android" bridge added below.
            webSettings.setJavaScriptEnabled(true);
            // With app cache off and LOAD_NO_CACHE set, the page's resources are fetched from the
            // network each time, not from an earlier copy.
            webSettings.setAppCacheEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // setRendererPriorityPolicy exists only from API 26. IMPORTANT with
            // waivedWhenNotVisible set to false keeps the renderer's priority even while the view
            // is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                webview.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
            }
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // This method exists from API 21. ALWAYS_ALLOW lets the page load http resources
            // whatever the page's own origin is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            // Uses a hardware layer on API 19 and up, and a software layer on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // Env.currentActivity is passed as the context and this as the activity; submit picks
            // its action from this activity's class.
            WebAppInterface webAppInterface = new WebAppInterface(Env.currentActivity, this);
            // Page scripts reach the bridge as window.Android.
            webview.addJavascriptInterface(webAppInterface, "Android");
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // A link leads out of the page: it opens in the browser, where the page's
                    // Android bridge cannot be reached.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    Log.e("URL", url);
                    return true;
                }

                // On API 21 and up, this overload passes the request URL to the String overload,
                // so both paths open links the same way.
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                    return shouldOverrideUrlLoading(webView, request.getUrl().toString());
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    Log.e("URL", url);
                    // Covers the page load after the fetch. getTestFromServer's own progress
                    // dialog is already dismissed by then, and onPageFinished closes this one.
                    Util.showProMessageDialog(Env.currentActivity, "Loading Test...");
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    Log.e("URL", url);
                    Util.dismissProDialog();
                }
            });

            // Consumes each long press, and the two lines below disable long-click and haptic
            // feedback, so holding a finger on the page starts no selection or context menu.
            webview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            webview.setLongClickable(false);
            webview.setHapticFeedbackEnabled(false);

            // Reports the screen to Firebase Analytics as "Student Test".
            mFirebaseAnalytics.setCurrentScreen(this, "Student Test", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives 105.
        setResult(105);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Resets the shared counter so the next test starts with no carried-over warnings.
        Config.setTestWarnCount(0);
        super.onDestroy();
        setResult(105);
        // Releases the WebView's resources.
        webview.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webview.onPause();
        // Each time the screen leaves the foreground in minimize mode, the count goes up by one.
        // For example, three pauses take it from 0 to 3.
        if (Config.getTestMinimizeMode()) {
            int warningCount = Config.getTestWarnCount() + 1;
            Config.setTestWarnCount(warningCount);
            Log.e("Test", warningCount + "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();

        // A check of developer options, installed packages and emulators runs on every resume.
        // appInstalledOrNot returns a non-empty string when it finds a match, and that string is
        // passed to the settings dialog.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }

        String packagePresence = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(packagePresence))
            Util.showOKSettingIntentDialog(packagePresence);

        if (Util.isEmulatorDetect()) {
            Util.showPermissionDenied();
        }


        // A count of 0 shows nothing, as on the first resume after onCreate. A count of 1 or 2
        // shows the warning dialog with false. A count of 3 or more shows the security error
        // dialog with true.
        if (Config.getTestMinimizeMode()) {
            if (Config.getTestWarnCount() != 0) {
                if (Config.getTestWarnCount() < 3) {
                    Util.showOKDialogWithFinish(getResources().getString(R.string.warning), getResources().getString(R.string.permission_warning), this, false, getResources().getString(R.string.understood));
                } else {
                    Util.showOKDialogWithFinish(getResources().getString(R.string.sec_error), getResources().getString(R.string.sec_error_message), this, true, getResources().getString(R.string.close));
                }
            }
        }
    }

    /**
     * Without a connection, only a toast is shown and nothing loads. Otherwise a progress dialog
     * opens and startTestV2 is sent with the JWT token and id. enqueue runs the call
     * asynchronously, and Retrofit on Android delivers the callbacks on the main thread.
     */
    private void getTestFromServer(String id) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            Call<ResponseBody> call = APIClient.getClient().create(APIInterface.class).startTestV2(Config.getJwtToken(), id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful()) {
                        String data = null;
                        try {
                            // string() reads the whole body into memory. If it throws IOException,
                            // the error is only printed and the WebView stays empty.
                            data = response.body().string();
                            showDataOnWebview(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure only logs and closes the dialog; the user sees no message.
                    Log.e("FILE", "error");
                    Util.dismissProDialog();
                }
            });
        } else {
            Util.showToast(getResources().getString(R.string.no_internet));
        }
    }

    private void showDataOnWebview(String html) {
        try {
            // Base64 keeps characters such as '#' and '%' in the HTML from being read as URL
            // syntax by loadData. The encoding drops the '=' padding.
            String formatedHtml = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);
            webview.loadData(formatedHtml, "text/html; charset=UTF-8", "base64");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
