/*
 * Settings tab for a teacher: three switches mirror device settings loaded from the server, and
 * each press sends that one setting back, while buttons handle logout, rating and sharing.
 * BaseFragment obtains the view from onCreateViewPost, then onViewCreated finds the views,
 * attaches listeners and, if online, fetches the profile. fieldsData is the shared request body
 * that a switch listener fills and serverCallToUpdateData sends. Network results arrive through
 * Retrofit callbacks, which dismiss any progress dialog and report through snackbars on the
 * coordinator layout.
 */
package com.melderio.example.views.Fargment;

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
import com.melderio.example.dao.UserProfileResponseData;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherProfileSettingTabFragment extends BaseFragment
{
    private SwitchMaterial sVibrateOnNotification;
    private CoordinatorLayout coordinatorLayout;
    private SwitchMaterial sDiagnosticReport, sSuggestedNotifications;
    /**
     * Cleared before each put, so every update request carries exactly one setting.
     */
    private HashMap<String, String> fieldsData = new HashMap<>();
    /**
     * Field initializers run when the fragment is constructed, so Env.currentActivity must already
     * be set, as BaseActivity does in onCreate. These resource strings are the field names the
     * update call sends.
     */
    private final String EnableVibration = Env.currentActivity.getResources().getString(R.string.setting_api_enable_vibration);
    private final String EnableSuggestedNotifications = Env.currentActivity.getResources().getString(R.string.setting_api_enable_notifications);
    private final String EnableDiagnostics = Env.currentActivity.getResources().getString(R.string.setting_api_enable_diagnostics);


    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // BaseFragment.onCreateView returns this inflated view, and onViewCreated then receives
        // it.
        return inflater.inflate(R.layout.fragment_teacher_profile_setting_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // init must run before setSwitchListener, which uses the switches it finds. Offline, the
        // switches keep their layout state and only a toast is shown.
        init(view);
        setSwitchListener();
        if (Util.hasInternet(Env.currentActivity))
        {
            fetchTeacherProfileFromServer();
        }
        else
        {
            Util.showNoInternetToast();
        }
    }

    /**
     * Attaches one listener per switch; the three differ only in the key they put.
     */
    private void setSwitchListener()
    {
        // Only user presses are sent to the server, not programmatic changes
        sVibrateOnNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonView.isPressed())
                {
                    fieldsData.clear();
                    // The value is the _true or _false string resource, not a boolean. Turning the
                    // switch on sends a map with the vibration key mapped to the _true string.
                    fieldsData.put(EnableVibration, isChecked ? Env.currentActivity.getResources().getString(R.string._true) : Env.currentActivity.getResources().getString(R.string._false));
                    callServer();
                }
            }
        });
        sDiagnosticReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonView.isPressed())
                {
                    fieldsData.clear();
                    fieldsData.put(EnableDiagnostics, isChecked ? Env.currentActivity.getResources().getString(R.string._true) : Env.currentActivity.getResources().getString(R.string._false));
                    callServer();

                }
            }
        });
        sSuggestedNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonView.isPressed())
                {
                    fieldsData.clear();
                    fieldsData.put(EnableSuggestedNotifications, isChecked ? Env.currentActivity.getResources().getString(R.string._true) : Env.currentActivity.getResources().getString(R.string._false));
                    callServer();
                }
            }
        });
    }

    /**
     * Connectivity is checked on each press; offline, the switch keeps its new position and
     * nothing is sent.
     */
    private void callServer()
    {
        if (Util.hasInternet(Env.currentActivity))
        {
            serverCallToUpdateData();
        }
        else
        {
            Util.showNoInternetToast();
        }
    }

    /**
     * Each button's clicks go to this fragment's onClick, which dispatches by view id.
     */
    private void init(View view)
    {
        sVibrateOnNotification = view.findViewById(R.id.sVibrateOnNotification);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        sDiagnosticReport = view.findViewById(R.id.sDiagnosticReport);
        sSuggestedNotifications = view.findViewById(R.id.sSuggestedNotifications);
        MaterialButton btnLogout = view.findViewById(R.id.btnLogout);
        MaterialButton btnRateUs = view.findViewById(R.id.btnRateUs);
        MaterialButton btnShareUs = view.findViewById(R.id.btnShareUs);
        btnLogout.setOnClickListener(this);
        btnRateUs.setOnClickListener(this);
        btnShareUs.setOnClickListener(this);
    }

    private void fetchTeacherProfileFromServer()
    {
        try
        {
            // The request carries the stored JWT; the callback runs later, after onViewCreated has
            // returned.
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<UserProfileResponseData> call;
            call = apiInterface.userProfileResponseTeacher(Config.getJwtToken());
            call.enqueue(new Callback<UserProfileResponseData>()
            {
                @Override
                public void onResponse(Call<UserProfileResponseData> call, Response<UserProfileResponseData> response)
                {
                    UserProfileResponseData data = response.body();
                    // The progress dialog is dismissed on every outcome, including the catch
                    // below.
                    Util.dismissProDialog();
                    // Success is judged by the code field in the body, not the HTTP status. A null
                    // body, for example from an error status, falls to the else branch.
                    if (data != null && data.getCode() == 200)
                    {
                        if (data.getUser() != null && data.getUser().getDevice_settings() != null)
                        {
                            // setChecked here is not a user press, so the listeners do not send
                            // these values back.
                            setUserData(data.getUser().getDevice_settings());
                        }
                    }
                    else
                    {
                        // The server error is shown only when no user name is stored in Config.
                        if (TextUtils.isEmpty(Config.getUserName()))
                        {
                            Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    }

                }

                // Transport failures follow the same rule: the dialog is dismissed, and a snackbar
                // appears only when no user name is stored.
                @Override
                public void onFailure(Call<UserProfileResponseData> call, Throwable t)
                {
                    Util.dismissProDialog();
                    if (TextUtils.isEmpty(Config.getUserName()))
                    {
                        Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                    }

                }
            });
        }
        catch (Exception e)
        {
            Util.dismissProDialog();
            e.printStackTrace();
        }

    }

    /**
     * Ids are matched against R.id constants; any other id does nothing.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.btnLogout:
                // Logout needs a connection. The progress dialog is shown first, and
                // Util.logoutUser receives both the static current activity and this fragment's
                // host activity.
                if (Util.hasInternet(Env.currentActivity))
                {
                    Util.showProDialog(Env.currentActivity);
                    Util.logoutUser(Env.currentActivity, getActivity());
                }
                else
                {
                    Util.showNoInternetToast();
                }
                break;
            case R.id.btnRateUs:
                Util.rateApplication();
                break;
            case R.id.btnShareUs:
                Util.shareApplication();
                break;
        }
    }

    /**
     * Copies the three booleans onto the switches; an exception from one is caught, and the
     * switches after it stay unchanged.
     */
    private void setUserData(UserProfileResponseData.UserBean.DeviceSettingsBean device_settings)
    {
        if (device_settings != null)
        {
            try
            {
                sVibrateOnNotification.setChecked(device_settings.isEnable_vibration());
                sDiagnosticReport.setChecked(device_settings.isEnable_diagnostics());
                sSuggestedNotifications.setChecked(device_settings.isEnable_suggested_notifications());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void serverCallToUpdateData()
    {
        try
        {
            APIInterface apiService = APIClient.getClient().create(APIInterface.class);
            // fieldsData holds the single setting put by the listener that called callServer.
            Call<ResponceClass> call = apiService.teacherProfileUpdateResponse(Config.getJwtToken(), fieldsData);
            call.enqueue(new Callback<ResponceClass>()
            {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response)
                {
                    Util.dismissProDialog();
                    ResponceClass responceClass = response.body();

                    // As with the profile fetch, only a body code of 200 counts as success;
                    // anything else shows the server error.
                    if (responceClass != null && responceClass.getCode() == 200)
                    {
                        Util.showSuccessSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.Setting_Update_Successfully), Env.currentActivity);
                    }
                    else
                    {
                        Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponceClass> call, Throwable t)
                {
                    Util.dismissProDialog();
                    t.printStackTrace();
                    Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Util.dismissProDialog();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }
}
