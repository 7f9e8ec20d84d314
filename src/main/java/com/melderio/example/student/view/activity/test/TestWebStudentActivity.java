/*
 * Shows a student test inside a WebView, using the first start endpoint. onCreate takes a
 * TestsBean extra and passes its id to getTestFromServer, which fetches the page as HTML.
 * showDataOnWebview then loads the page as base64 data. The page's "Android" bridge submit only
 * finishes this screen, without setting a result code. A warning counter in Config is raised by
 * each pause in minimize mode and read on each resume. It decides between a warning and an error
 * dialog, and onDestroy resets it.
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
import com.melderio.example.student.dao.TestListStudentData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestWebStudentActivity extends BaseActivity {
    private WebView webview;
    private FirebaseAnalytics mFirebaseAnalytics;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Stays null when the "testData" extra is absent; onCreate then makes no request.
     */
    private TestListStudentData.TestsBean testsBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value under "testData" that is not a TestsBean throws ClassCastException on this cast.
        testsBean = getIntent().hasExtra("testData") ? (TestListStudentData.TestsBean) getIntent().getSerializableExtra("testData") : null;
        // When screenshot mode is on, FLAG_SECURE blocks screenshots of this window.
        if (Config.getScreenShotMode())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_test_web_student);
        // init runs at once because onCreate is on the UI thread. The views are set before the
        // request's callbacks use them.
        runOnUiThread(this::init);
        // Both a null bean and an empty id skip the fetch, leaving a blank WebView.
        if (testsBean != null && !TextUtils.isEmpty(testsBean.get_id()))
            getTestFromServer(testsBean.get_id());
    }

    /**
     * The WebView settings here are fewer than in the version-two screen: no cache, renderer,
     * mixed-content or layer settings. Any exception is only printed.
     */
    private void init() {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            webview = findViewById(R.id.webview);

            webview.setWebChromeClient(new WebChromeClient());
            WebSettings webSettings = webview.getSettings();

            // JavaScript is needed for the page to call window.Android.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // WebAppInterface checks this activity's class in submit; for this class it only calls
            // finish.
            WebAppInterface webAppInterface = new WebAppInterface(Env.currentActivity, this);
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

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                    // The API 21 overload sends the URL to the String overload so links open the
                    // same way on all versions.
                    return shouldOverrideUrlLoading(webView, request.getUrl().toString());
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    Log.e("URL", url);
                    // This dialog covers rendering after the fetch and is closed in
                    // onPageFinished.
                    Util.showProMessageDialog(Env.currentActivity, "Loading Test...");
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    Log.e("URL", url);
                    Util.dismissProDialog();
                }
            });

            // Returning true consumes the long press. Together with the lines below, this stops
            // selection and context menus on the test page.
            webview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            webview.setLongClickable(false);
            webview.setHapticFeedbackEnabled(false);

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
        // Result 105 is set before the activity finishes on back.
        setResult(105);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the counter so a later test starts from zero.
        Config.setTestWarnCount(0);
        super.onDestroy();
        webview.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webview.onPause();
        // In minimize mode, each pause adds one to the shared count; for example, 2 becomes 3.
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

        // Runs on every resume, including the first. Developer options or an emulator lead to
        // showPermissionDenied. A non-empty string from appInstalledOrNot opens the settings
        // dialog.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }

        String packagePresence = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(packagePresence))
            Util.showOKSettingIntentDialog(packagePresence);

        if (Util.isEmulatorDetect()) {
            Util.showPermissionDenied();
        }


        // After pauses, a count of 1 or 2 shows the warning with false and a count of 3 or more
        // shows the security error with true. A count of 0 shows nothing.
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
     * Needs a connection, or only a toast appears. Otherwise startTest is sent with the JWT token
     * and id. The dialog is closed on the main-thread callback before the body is used.
     */
    private void getTestFromServer(String id) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            Call<ResponseBody> call = APIClient.getClient().create(APIInterface.class).startTest(Config.getJwtToken(), id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful()) {
                        String data = null;
                        try {
                            // Reads the full body. An IOException is printed and nothing is
                            // loaded.
                            data = response.body().string();
                            showDataOnWebview(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Util.dismissProDialog();
                        // An HTTP error status shows the server_error snackbar on
                        // coordinatorLayout.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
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
            // Base64-encoding the HTML keeps '#' and '%' from being treated as URL syntax in
            // loadData. The '=' padding is left off.
            String formatedHtml = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);
            webview.loadData(formatedHtml, "text/html; charset=UTF-8", "base64");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
