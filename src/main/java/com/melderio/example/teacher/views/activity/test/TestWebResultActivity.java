/*
 * Shows one test result as an HTML page fetched from the server. onCreate reads the resultId extra
 * and sets up the WebView in init. When the id is non-empty, getTestFromServer downloads the page
 * body using the stored JWT and passes it to showDataOnWebview, which loads it into the WebView as
 * base64 data. The page can call back through the Android bridge object, whose submit() closes
 * this screen; the back key closes it instead, with result code 105. The WebView is paused,
 * resumed and destroyed along with the activity.
 */
package com.melderio.example.teacher.views.activity.test;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

public class TestWebResultActivity extends BaseActivity {

    private TestListStudentData.TestsBean testsBean = null;
    private CoordinatorLayout coordinatorLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    private WebView webview;
    /**
     * Stays empty when the intent has no resultId extra, and then no request is made.
     */
    private String resultId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultId = getIntent().hasExtra("resultId") ? getIntent().getStringExtra("resultId") : "";
        setContentView(R.layout.activity_test_web_student);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings, and shows it
        // blank in the recent-apps list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // onCreate already runs on the UI thread, so runOnUiThread calls init at once instead of
        // queuing it. The WebView is therefore set up before getTestFromServer starts the request
        // whose reply fills it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

        if (!TextUtils.isEmpty(resultId))
            getTestFromServer(resultId);
    }

    private void init() {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);

            webview = (WebView) findViewById(R.id.webview);
            webview.setWebChromeClient(new WebChromeClient());
            WebSettings settings = webview.getSettings();
            // JavaScript must be on for the page to reach the Android bridge added below. DOM
            // storage and the web database are also enabled so page scripts can use them.
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // Passes both the current activity from Env and this activity; submit() checks the
            // second to decide which screen to finish.
            WebAppResultInterface wari = new WebAppResultInterface(Env.currentActivity, TestWebResultActivity.this);
            // Page scripts reach the bridge's @JavascriptInterface methods as window.Android, for
            // example Android.submit().
            webview.addJavascriptInterface(wari, "Android");

            webview.setWebViewClient(new WebViewClient() {
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A link leads out of the page: it opens in the browser, where the page's
                    // Android bridge cannot be reached.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    Log.e("URL", url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Log.e("URL", url);
                    // Each navigation, including the loadData call in showDataOnWebview, opens a
                    // loading dialog that onPageFinished closes.
                    Util.showProMessageDialog(Env.currentActivity, "Loading Result...");
                }

                public void onPageFinished(WebView view, String url) {
                    Log.e("URL", url);
                    Util.dismissProDialog();
                }

                // On API 24 and above this overload is called instead of the one above, and hands
                // the link to it.
                @TargetApi(android.os.Build.VERSION_CODES.M)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }

            });
            // Logs this screen to Firebase Analytics under a fixed name; the null argument keeps
            // the activity's own class name.
            mFirebaseAnalytics.setCurrentScreen(TestWebResultActivity.this, "Teacher Test Result", null /* class override */);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Code 105 lets the calling screen recognise a back-key exit. A close through the page's
        // submit() finishes without setting a result, which the caller receives as
        // RESULT_CANCELED.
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
        webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
    }


    @Override
    public void onClick(View v) {

    }


    /**
     * Without internet, only a toast is shown and nothing is requested. Otherwise the call runs
     * asynchronously, and Retrofit delivers its callbacks on the main thread, so they can touch
     * views directly.
     */
    private void getTestFromServer(String resultId) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);

            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);

            // The JWT from Config authorises the request, and resultId selects which result page
            // the server returns.
            Call<ResponseBody> call = apiInterface.testResult(Config.getJwtToken(), resultId);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            // The body is read fully as one string. An IOException while reading
                            // is only logged, and no page is loaded.
                            String data = response.body().string();
                            showDataOnWebview(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-2xx reply closes the progress dialog and shows the retry message
                        // in the coordinator layout; on success no dismiss call is made here,
                        // since onPageFinished makes it.
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("FILE", "error");
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    Util.dismissProDialog();
                }
            });
        } else {
            Util.showToast(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Encodes the HTML as base64 so loadData treats it as raw bytes, rather than reading '#' or
     * '%' in it as URL syntax. The charset in the MIME type tells the WebView to decode those
     * bytes as UTF-8, which matches data.getBytes(), because Android's default charset is UTF-8.
     */
    private void showDataOnWebview(String data) {
        try {
            String encodedHtml = Base64.encodeToString(data.getBytes(), Base64.NO_PADDING);
            webview.loadData(encodedHtml, "text/html; charset=UTF-8", "base64");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
