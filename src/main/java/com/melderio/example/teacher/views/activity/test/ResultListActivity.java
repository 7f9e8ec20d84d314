/*
 * Lists the results of one test and opens a chosen result in TestWebResultActivity. onCreate reads
 * the test id from the "testId" extra and marks the window secure. init binds a vertical list and
 * requests the results with the stored JWT. The response fills the RecyclerView through
 * TestResultAdapter, or shows the no-result text when the list is empty. The adapter gets this
 * activity as its click listener, and onClick reads the result from the tag of a clicked mbView.
 */
package com.melderio.example.teacher.views.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.test.TestResultAdapter;
import com.melderio.example.teacher.dao.TestResultData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResultListActivity extends BaseActivity {
    private ImageView imvBack;
    private TextView txtNoResult;
    private RecyclerView rvResult;
    private View.OnClickListener onClickListener;
    private TestResultAdapter testResultAdapter;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Is an empty string when no "testId" extra was passed; the request is still sent with it.
     */
    private String testId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_list);
        testId=getIntent().hasExtra("testId")?getIntent().getStringExtra("testId"):"";
        // FLAG_SECURE blocks screenshots and screen recording of this window and keeps it off
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        runOnUiThread(ResultListActivity.this::init);
    }

    private void init() {
        try {
            // Held in a field so the anonymous Callback can hand this activity to the adapter,
            // because inside the callback, this means the callback.
            onClickListener=this;
            imvBack=findViewById(R.id.imvBack);
            txtNoResult=findViewById(R.id.txtNoResult);
            rvResult=findViewById(R.id.rvResult);
            coordinatorLayout=findViewById(R.id.coordinatorLayout);
            imvBack.setOnClickListener(this);
            // false means the RecyclerView's own size may change as the adapter's contents change.
            rvResult.setHasFixedSize(false);
            // A LinearLayoutManager built this way lays items out vertically.
            LinearLayoutManager layoutManager = new LinearLayoutManager(Env.currentActivity);
            rvResult.setLayoutManager(layoutManager);
            getResultList(testId);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imvBack:
                finish();
                Util.endAct(Env.currentActivity);
            break;
            case R.id.mbView:
                // Expects the clicked mbView to carry a TestresultsBean as its tag; any other tag
                // type throws ClassCastException here.
                TestResultData.TestresultsBean testData = (TestResultData.TestresultsBean) view.getTag();
                Intent gridIntent = new Intent(Env.currentActivity, TestWebResultActivity.class);
                gridIntent.putExtra("resultId", testData.get_id());
                // The result id alone tells TestWebResultActivity which result to show; 104 is the
                // request code.
                startActivityForResult(gridIntent, 104);
                Util.startAct(Env.currentActivity);
            break;
        }
    }
    private void getResultList(String testId) {
        // Without internet, only a toast appears and no progress dialog is shown.
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<TestResultData> loginCall = apiInterface.getTestResult(Config.getJwtToken(), testId);
            loginCall.enqueue(new Callback<TestResultData>() {
                @Override
                public void onResponse(Call<TestResultData> call, Response<TestResultData> response) {
                    // isSuccessful covers HTTP 2xx only; any other status shows the server error
                    // snackbar.
                    if (response.isSuccessful()) {
                        Util.dismissProDialog();
                        TestResultData testData = response.body();
                        // The body's own code must be 200; any other value leaves the list and the
                        // empty text as they were.
                        if (testData.getCode() == 200) {
                            if (testData.getTestresults().size()>0) {
                                txtNoResult.setVisibility(View.GONE);
                                rvResult.setVisibility(View.VISIBLE);
                                // Each successful response creates a new adapter, with this
                                // activity as the item click listener.
                                testResultAdapter = new TestResultAdapter(Env.currentActivity, onClickListener,testData.getTestresults());
                                rvResult.setAdapter(testResultAdapter);
                            }else {
                                // An empty result list shows txtNoResult in place of the list.
                                txtNoResult.setVisibility(View.VISIBLE);
                                rvResult.setVisibility(View.GONE);
                            }
                        }
                        Util.dismissProDialog();
                    } else {
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout,
                                getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<TestResultData> call, Throwable t) {
                    // A network or parsing failure logs a fixed tag and message and only closes
                    // the progress dialog.
                    Log.e("FILE", "error");
                    Util.dismissProDialog();
                }
            });
        } else {
            Util.showToast(getResources().getString(R.string.no_internet));
        }
    }
}
