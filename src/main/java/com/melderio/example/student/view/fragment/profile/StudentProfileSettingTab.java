/*
 * Shows the student's three device-setting switches plus logout, rate, share and about buttons,
 * and keeps the switches in step with the server profile. Creating the view runs init, which binds
 * the views, attaches the switch listeners and then, if online, fetches the profile so setUserData
 * can set each switch from the stored settings. A user toggle clears the shared fieldsData map,
 * puts the one changed setting into it, and sends it through callServer to serverCallToUpdateData.
 * Because loading only calls setChecked and the listeners act only on a pressed button, applying
 * the fetched values sends nothing back.
 */
package com.melderio.example.student.view.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.student.dao.userProfile.profile.DeviceSettings;
import com.melderio.example.student.dao.userProfile.profile.StudentProfileResponse;
import com.melderio.example.student.view.activity.AboutUsActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentProfileSettingTab extends BaseFragment {

    private SwitchMaterial sVibrateOnNotification, sDiagnosticReport, sSuggestedNotifications;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Shared by the three switch listeners and serverCallToUpdateData; each toggle clears it
     * before adding its entry, so an update request carries exactly one setting key.
     */
    private HashMap<String, String> fieldsData = new HashMap<>();
    /**
     * Field initialisers run when the fragment is constructed, so Env.currentActivity must already
     * be set by then or these lookups throw; the three strings are the keys the update endpoint
     * receives.
     */
    private final String EnableVibration = Env.currentActivity.getResources().getString(R.string.setting_api_enable_vibration);
    private final String EnableSuggestedNotifications = Env.currentActivity.getResources().getString(R.string.setting_api_enable_notifications);
    private final String EnableDiagnostics = Env.currentActivity.getResources().getString(R.string.setting_api_enable_diagnostics);

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_profile_setting_tab_fragment, container, false);
        // Activity.runOnUiThread runs the action immediately when already on the main thread and
        // posts it otherwise; init works on the view passed in, not on getView().
        getActivity().runOnUiThread(() -> init(view));
        return view;
    }

    private void setSwitchListener() {
        try {
            // Only user-initiated toggles are sent to the server
            sVibrateOnNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // When setUserData applies fetched values through setChecked the button is not
                // pressed, so this guard keeps a profile load from sending the same values back as
                // an update.
                if (buttonView.isPressed()) {
                    fieldsData.clear();
                    // The value is the true or false string resource chosen from the new checked
                    // state, so switching vibration on yields a map with the vibration key mapped
                    // to the true string.
                    fieldsData.put(EnableVibration, isChecked ? getResources().getString(R.string._true) : getResources().getString(R.string._false));
                    callServer();
                }
            });

            sDiagnosticReport.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed()) {
                    fieldsData.clear();
                    fieldsData.put(EnableDiagnostics, isChecked ? getResources().getString(R.string._true) : getResources().getString(R.string._false));
                    callServer();
                }
            });

            sSuggestedNotifications.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed()) {
                    fieldsData.clear();
                    fieldsData.put(EnableSuggestedNotifications, isChecked ? getResources().getString(R.string._true) : getResources().getString(R.string._false));
                    callServer();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callServer() {
        // Without a connection the request is skipped and only a toast is shown; the switch keeps
        // its new position on screen while the server keeps the old value.
        if (Util.hasInternet(Env.currentActivity)) {
            serverCallToUpdateData();
        } else {
            Util.showToast(getResources().getString(R.string.no_internet));
        }
    }

    private void init(View view) {
        try {
            sVibrateOnNotification = view.findViewById(R.id.sVibrateOnNotification);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            sDiagnosticReport = view.findViewById(R.id.sDiagnosticReport);
            sSuggestedNotifications = view.findViewById(R.id.sSuggestedNotifications);
            MaterialButton btnLogout = view.findViewById(R.id.btnLogout);
            MaterialButton btnRateUs = view.findViewById(R.id.btnRateUs);
            MaterialButton btnShareUs = view.findViewById(R.id.btnShareUs);
            MaterialButton btnAbout = view.findViewById(R.id.btnAbout);
            btnLogout.setOnClickListener(this);
            btnRateUs.setOnClickListener(this);
            btnShareUs.setOnClickListener(this);
            btnAbout.setOnClickListener(this);
            // Listeners are attached before the fetch starts, so they are in place by the time
            // setUserData changes the switches.
            setSwitchListener();
            // Offline, no fetch is made and the switches keep whatever state the layout gives
            // them.
            if (Util.hasInternet(Env.currentActivity)) {
                fetchStudentProfileFromServer();
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the four buttons was registered in init with this fragment as its click
        // listener, so this switch dispatches on the clicked view's id.
        switch (v.getId()) {
            case R.id.btnLogout:
                // Logout goes through Util.logoutUser only with a connection; offline the user
                // just gets the no-internet toast.
                if (Util.hasInternet(Env.currentActivity)) {
                    Util.logoutUser(Env.currentActivity,getActivity());
                } else {
                    Util.showNoInternetToast();
                }
                break;

            case R.id.btnRateUs:
                Util.rateApplication();
                break;

            case R.id.btnShareUs:
                Util.shareApplication();
                break;

            case R.id.btnAbout:
                startActivity(new Intent(Env.currentActivity, AboutUsActivity.class));
                Util.startAct(Env.currentActivity);
                break;
        }
    }

    private void fetchStudentProfileFromServer() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<StudentProfileResponse> userResponseCall = apiInterface.userProfileResponseStudent(Config.getJwtToken());
            userResponseCall.enqueue(new Callback<StudentProfileResponse>() {
                @Override
                public void onResponse(Call<StudentProfileResponse> call, Response<StudentProfileResponse> response) {
                    try {
                        Util.dismissProDialog();
                        StudentProfileResponse responceClass = response.body();
                        // The body is null for unsuccessful HTTP responses, and the payload code
                        // must also be 200; user and device settings are checked too, so
                        // setUserData only ever receives a non-null DeviceSettings.
                        if (responceClass != null && responceClass.getCode() == 200 && responceClass.getUser() != null && responceClass.getUser().getDevice_settings() != null) {
                            setUserData(responceClass.getUser().getDevice_settings());
                        } else {
                            // The error snackbar appears only when no user name is stored in
                            // Config; otherwise a failed load is silent and the switches stay
                            // unchanged.
                            if (TextUtils.isEmpty(Config.getUserName()))
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<StudentProfileResponse> call, Throwable t) {
                    Util.dismissProDialog();
                    // A network failure follows the same rule as a bad response: the error is
                    // shown only when Config has no user name.
                    if (TextUtils.isEmpty(Config.getUserName()))
                        Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Applies the three server flags directly to the switches; a null argument changes nothing.
     */
    private void setUserData(DeviceSettings deviceSettings) {
        if (deviceSettings != null) {
            try {
                sVibrateOnNotification.setChecked(deviceSettings.isEnable_vibration());
                sDiagnosticReport.setChecked(deviceSettings.isEnable_diagnostics());
                sSuggestedNotifications.setChecked(deviceSettings.isEnable_suggested_notifications());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void serverCallToUpdateData() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            // Sends the JWT and the single-entry fieldsData map built by the listener that
            // triggered this call.
            Call<ResponceClass> userResponseCall = apiInterface.studentProfileUpdateResponse(Config.getJwtToken(), fieldsData);
            userResponseCall.enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                    Util.dismissProDialog();
                    ResponceClass responceClass = response.body();
                    // Success needs both a parsed body and a payload code of 200; a null body from
                    // an HTTP error or any other code shows the server-error snackbar instead.
                    if (responceClass != null && responceClass.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.Setting_Update_Successfully), Env.currentActivity);
                    } else Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                }

                @Override
                public void onFailure(Call<ResponceClass> call, Throwable t) {
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            // This catch handles exceptions raised while building the client or enqueuing the
            // call, before any callback can run, and reports them with the same server-error
            // snackbar.
            e.printStackTrace();
            Util.dismissProDialog();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }


}
