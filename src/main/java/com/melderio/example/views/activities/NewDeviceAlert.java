/*
 * Shown for a device the account does not yet know: the user can ask to register it or log out. A
 * request reads the device identifier from Util and calls the newDevice endpoint with the stored
 * JWT. When the body code is 200, it records the pending request in Config and, after a two-second
 * pause, opens RequestAccess, which reads that state. Logging out is left to Util.logoutUser.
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

public class NewDeviceAlert extends BaseActivity {

    private MaterialButton mbRequest, mbLogOut;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_device_alert);
        // onCreate is already on the UI thread, so init runs at once, after setContentView has
        // created the buttons it looks up.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            mbLogOut = findViewById(R.id.mbLogOut);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            mbRequest = findViewById(R.id.mbRequest);
            mbLogOut.setOnClickListener(this);
            mbRequest.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mbRequest:
                // An empty identifier sends no request and shows the phone_permission message.
                String imei = Util.getUniqueIMEIId(Env.currentActivity);
                if (!TextUtils.isEmpty(imei)) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        registerDevice(imei);
                    } else
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                } else
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.phone_permission), Env.currentActivity);
                break;
            case R.id.mbLogOut:
                if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    // The progress dialog opens before Util.logoutUser is called with both the
                    // current activity and this activity.
                    Util.logoutUser(Env.currentActivity, this);
                } else
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                break;
        }
    }

    /**
     * Registers the device under the stored JWT and closes the progress dialog opened in onClick,
     * whatever the outcome.
     */
    private void registerDevice(String imeiId) {
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        Call<GenericData> getQuery = service.newDevice(Config.getJwtToken(), imeiId);
        getQuery.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    GenericData data = response.body();
                    if (data != null && data.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Device_Register_Successfully), Env.currentActivity);
                        // RequestAccess reads this state: the request time for its five-minute
                        // check, the request id for checkNewDevice, and the flags that mark a
                        // request as pending and clear the new-device state.
                        Config.setRequestTime(System.currentTimeMillis());
                        Config.setNewDeviceRequest(true);
                        Config.setRequestId(data.getRequest_id());
                        Config.setNewDevice(false);
                        // The 2000 ms delay leaves the success snackbar visible before
                        // RequestAccess opens and this activity finishes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Env.currentActivity, RequestAccess.class);
                                startActivity(intent);
                                Util.startAct(Env.currentActivity);
                                finish();
                            }
                        }, 2000);
                    }

                } else {
                    Util.dismissProDialog();
                    try {
                        // A non-2xx response has its error body parsed as JSON and the "error"
                        // field shown; a 2xx response whose code is not 200 shows no message.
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
                // A network or conversion failure prints the cause and shows the retry message
                // instead of a server reason.
                System.out.println(t.getCause());
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
            }
        });
    }
}
