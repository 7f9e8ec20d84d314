/*
 * Shows one test result as an HTML page in a WebView; the result's id arrives in the result_id
 * extra. onCreate sets up the WebView through init and then calls getTestFromServer, which
 * downloads the page as raw HTML using the JWT token and passes it to showDataOnWebview to load as
 * base64 data. The page-load callbacks show and hide a loading dialog, and the lifecycle methods
 * forward pause, resume and destroy to the WebView. Going back returns result code 105 to the
 * caller.
 */
package com.melderio.example.teacher.views.activity.test;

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

public class TestV2WebResultActivity extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    private WebView webview;
    private TestListStudentData.TestsBean testsBean = null;
    private String result_id="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result_id = getIntent().hasExtra("result_id") ?
                getIntent().getStringExtra("result_id") : "";

        setContentView(R.layout.activity_test_web_student);
        // FLAG_SECURE keeps the window's content out of screenshots, screen recordings and the
        // recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Because onCreate runs on the UI thread, init runs right here, so the WebView and
        // coordinatorLayout exist before the request below can answer.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

        // Without a result id no request is made and the WebView stays blank.
        if(!TextUtils.isEmpty(result_id)) {
            getTestFromServer(result_id);
        }
    }


    private void init(){
        try{
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            webview = findViewById(R.id.webview);
            webview.setWebChromeClient(new WebChromeClient());
            WebSettings settings = webview.getSettings();
            // JavaScript must be enabled for the page to reach the object registered below through
            // addJavascriptInterface.
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            WebAppResultInterface appInterface = new WebAppResultInterface(Env.currentActivity,
                    TestV2WebResultActivity.this);
            // Exposes WebAppResultInterface to the page's JavaScript under the name Android.
            webview.addJavascriptInterface(appInterface, "Android");
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A link leads out of the page: it opens in the browser, where the page's
                    // Android bridge cannot be reached.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    Log.e("URL",url);
                    return true;

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Newer Android versions call this request-based overload; it forwards to the
                    // string version so both kinds of call take the same path.
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Log.e("URL",url);
                    // A dialog covers each page load. After a successful download, the
                    // dismissProDialog call in onPageFinished is what ends the loading state,
                    // because the success path in getTestFromServer does not dismiss it.
                    Util.showProMessageDialog(Env.currentActivity,"Loading Result...");
                }

                @Override
                public void onPageFinished(WebView view, final String url) {
                    Log.e("URL",url);
                    Util.dismissProDialog();
                }
            });

            // Reports the current screen to analytics
            mFirebaseAnalytics.setCurrentScreen(this,"Teacher Test Result",null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 105 is returned to the screen that started this one for a result.
        setResult(105);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // destroy is called after super.onDestroy, and the WebView can't be used after that.
        webview.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the page's extra processing, such as animations, while the activity is hidden;
        // onResume starts it again.
        webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
    }

    private void getTestFromServer(String _id) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            // The response is read as a raw ResponseBody because its content is HTML that goes
            // straight into the WebView.
            Call<ResponseBody> call = apiInterface.testResultV2(Config.getJwtToken(),_id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // On success the dialog stays up until onPageFinished; on an error status or a
                    // network failure it is dismissed here and an error snackbar is shown.
                    if (response.isSuccessful()) {
                        try {
                            String html = response.body().string();
                            showDataOnWebview(html);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout,
                                getResources().getString(R.string.server_error_try),
                                Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("FILE", "error");
                    Util.showErrorSnackBar(coordinatorLayout,
                            getResources().getString(R.string.server_error_try),
                            Env.currentActivity);
                    Util.dismissProDialog();
                }
            });
        } else {
            Util.showToast(getResources().getString(R.string.no_internet));
        }
    }

    private void showDataOnWebview(String html) {
        try{
            // Base64 content avoids the escaping that loadData otherwise needs for characters such
            // as # and %.
            String encodedData = Base64.encodeToString(html.getBytes(),
                    Base64.NO_PADDING);

            webview.loadData(encodedData,"text/html; charset=UTF-8","base64");

        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
