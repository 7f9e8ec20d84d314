/*
 * Shows a student's test result, fetched as HTML by result id, in a WebView. onCreate reads
 * "resultId", may block screenshots, and calls init before getTestFromServer requests testResult.
 * showDataOnWebview then loads the response as base64 data. Unlike the two test screens, it keeps
 * no warning counter: onResume runs only the developer-option, package and emulator checks. The
 * bridge's submit simply finishes this screen.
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

public class TestWebStudentResultActivity extends BaseActivity {
    private WebView webview;
    private FirebaseAnalytics mFirebaseAnalytics;
    private CoordinatorLayout coordinatorLayout;
    private TestListStudentData.TestsBean testsBean = null;
    /**
     * Defaults to "" when the extra is absent, and an empty id skips the request.
     */
    private String resultId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With screenshot mode on, FLAG_SECURE keeps the result out of screenshots.
        if (Config.getScreenShotMode())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        resultId = getIntent().hasExtra("resultId") ? getIntent().getStringExtra("resultId") : "";
        setContentView(R.layout.activity_test_web_student);

        // onCreate is on the UI thread, so init runs at once, before the request's callbacks need
        // webview and coordinatorLayout.
        runOnUiThread(this::init);
        if (!TextUtils.isEmpty(resultId))
            getTestFromServer(resultId);
    }

    /**
     * Exceptions are printed, and setup stops at the failing step.
     */
    private void init() {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            webview = findViewById(R.id.webview);

            webview.setWebChromeClient(new WebChromeClient());
            WebSettings webSettings = webview.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // submit in WebAppInterface finishes this activity when the page calls it.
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
                    // This overload handles API 21 and up by sending the URL to the String
                    // overload.
                    return shouldOverrideUrlLoading(webView, request.getUrl().toString());
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    Log.e("URL", url);
                    // Shows a dialog while the page renders; onPageFinished closes it.
                    Util.showProMessageDialog(Env.currentActivity, "Loading Result...");
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    Log.e("URL", url);
                    Util.dismissProDialog();
                }
            });

            // Consumes long presses. With long-click and haptic feedback off, a press on the
            // result page shows no selection.
            webview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            webview.setLongClickable(false);
            webSettings.setLightTouchEnabled(true);
            webview.setHapticFeedbackEnabled(false);

            mFirebaseAnalytics.setCurrentScreen(this, "Student Result", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // The caller receives 105 because it is set before super finishes.
        setResult(105);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webview.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses the WebView; leaving this screen counts no warnings.
        webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();

        // Developer options or an emulator lead to showPermissionDenied. A non-empty string from
        // appInstalledOrNot opens the settings dialog.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }

        String packagePresence = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(packagePresence))
            Util.showOKSettingIntentDialog(packagePresence);
        if (Util.isEmulatorDetect()) {
            Util.showPermissionDenied();
        }
    }

    /**
     * Without a connection, only a toast appears. Otherwise testResult is sent with the JWT token
     * and id.
     */
    private void getTestFromServer(String id) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            Call<ResponseBody> call = APIClient.getClient().create(APIInterface.class).testResult(Config.getJwtToken(), id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // On success the progress dialog is not closed here. It stays open until
                    // onPageFinished calls dismissProDialog after the page loads.
                    if (response.isSuccessful()) {
                        String data = null;
                        try {
                            data = response.body().string();
                            showDataOnWebview(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Util.dismissProDialog();
                        // An HTTP error closes the dialog and shows the server_error_try snackbar.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("FILE", "error");
                    // A network failure shows the same snackbar as an HTTP error, then closes the
                    // dialog.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    Util.dismissProDialog();
                }
            });
        } else {
            Util.showToast(getResources().getString(R.string.no_internet));
        }
    }

    private void showDataOnWebview(String html) {
        try {
            // Base64 keeps '#' and '%' in the HTML from being read as URL syntax by loadData; the
            // '=' padding is dropped.
            String formatedHtml = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);
            webview.loadData(formatedHtml, "text/html; charset=UTF-8", "base64");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
