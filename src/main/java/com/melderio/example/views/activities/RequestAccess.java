/*
 * Lets the user check whether a pending device-registration request was approved, then opens the
 * student dashboard. When both single-device flags in Config are on, it asks the server through
 * checkNewDevice, using the request id saved by NewDeviceAlert and the device identifier.
 * Otherwise it approves locally once five minutes have passed since the stored request time.
 * Either success clears the pending-request state in Config and opens StudentDashboardActivity
 * after two seconds.
 */
package com.melderio.example.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.student.view.activity.StudentDashboardActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestAccess extends BaseActivity {

    private MaterialButton mbCheck;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_access);
        // The views are looked up straight in onCreate, so the button listener is active as soon
        // as the screen is created.
        mbCheck = findViewById(R.id.mbCheck);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        mbCheck.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mbCheck:
                // The server is asked only when both flags are true; if either is false, the local
                // time-based check below runs instead.
                if (Config.getSingleDeviceMode() && Config.getSingleDeviceModeCheck()) {
                    // An empty identifier sends no request and shows the phone_permission message.
                    String imei = Util.getUniqueIMEIId(Env.currentActivity);
                    if (!TextUtils.isEmpty(imei)) {
                        if (Util.hasInternet(Env.currentActivity)) {
                            Util.showProDialog(Env.currentActivity);
                            checkForNewDevice(Config.getRequestId(), imei);
                        } else
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                    } else
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.phone_permission), Env.currentActivity);
                } else {

                    // 5 * 60 * 1000 is 300000 ms. If the request was saved at time T, a tap at T +
                    // 200000 shows the pending message, and a tap at T + 300001 proceeds. A stored
                    // time of 0 always counts as long past.
                    if ((System.currentTimeMillis() - Config.getRequestTime()) > (5 * 60 * 1000)) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Device_Register_Successfully), Env.currentActivity);
                        // Clears the same Config state as the server-approved branch in
                        // checkNewDevice, so both paths leave the request finished.
                        Config.setRequestTime(0);
                        Config.setNewDeviceRequest(false);
                        Config.setNewDevice(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Env.currentActivity, StudentDashboardActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }, 2000);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Your_Request_is_still_pending), Env.currentActivity);
                    }
                }
                break;
        }
    }


    /**
     * Asks the server whether the request saved by NewDeviceAlert has been approved for this
     * device identifier, sending the stored JWT, and closes the progress dialog on every outcome.
     */
    private void checkForNewDevice(String request_id, String imei) {
        try {
            APIInterface service = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> getQuery = service.checkNewDevice(Config.getJwtToken(), request_id, imei);
            getQuery.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    if (response.body() != null && response.isSuccessful()) {
                        GenericData data = response.body();
                        if (data != null && data.getCode() == 200) {
                            // Code 200 with isPass true counts as approval; code 200 with isPass
                            // false shows nothing, so the user can simply check again.
                            if (data.isPass()) {
                                Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Device_Register_Successfully), Env.currentActivity);
                                Config.setRequestTime(0);
                                Config.setNewDeviceRequest(false);
                                Config.setNewDevice(false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(Env.currentActivity, StudentDashboardActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 2000);
                            }
                        } else if (data != null && (data.getCode() == 231 || data.getCode() == 232)) {
                            if (!data.isPass()) {
                                Util.showErrorSnackBar(coordinatorLayout, data.getReason(), Env.currentActivity);
                            }
                        }
                    } else {
                        Util.dismissProDialog();
                        try {
                            // A non-2xx response has its error body parsed as JSON and the "error"
                            // field shown; if reading or parsing fails, the exception is printed
                            // and no message appears.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Util.showErrorSnackBar(coordinatorLayout, jObjError.getString("error"), Env.currentActivity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    // A network or conversion failure prints the cause and shows the retry
                    // message.
                    System.out.println(t.getCause());
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
