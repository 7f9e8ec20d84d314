/*
 * Lets an admin view and change six institute-wide protection settings, keeping them both in
 * Config and on the server. init first shows the values cached in Config. For admins who are
 * online, fetchTeacherProfileFromServer then loads the current settings, writes them to Config and
 * to the switches, and only after that attaches the change listeners. Any later toggle sends the
 * state of all six switches through serverCallToUpdateData. Config changes only when the server
 * answers with code 200. Non-admins see a separate layout, and no server call is made for them.
 */
package com.melderio.example.teacher.views.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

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
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecurityFragment extends BaseFragment {
    private CoordinatorLayout coordinatorLayout;
    /**
     * Each switch maps to one server field: swtDevelope to dev_mode_protection, swtScreenshot to
     * screenshot_protection, swtEmulator to emulator_protection, swtDevice to
     * student_single_device, swtDeviceCheck to single_device_permission, and swtTest to
     * test_minimise_protection.
     */
    private SwitchMaterial swtDevice, swtEmulator, swtScreenshot, swtDevelope, swtDeviceCheck, swtTest;
    /**
     * Only one of these two layouts is visible at a time, chosen in init by Config.getIsAdmin.
     */
    private LinearLayout llAdminAccess, llnormal;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_security, container, false);
        // This is called from onCreateView on the main thread, so init runs at once, before the
        // view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        return view;
    }

    //init all layout elements and call method to fetch data
    private void init(View view) {
        try {
            swtDevice = (SwitchMaterial) view.findViewById(R.id.swtDevice);
            llnormal = (LinearLayout) view.findViewById(R.id.llnormal);
            llAdminAccess = (LinearLayout) view.findViewById(R.id.llAdminAccess);
            swtTest = (SwitchMaterial) view.findViewById(R.id.swtTest);
            swtEmulator = (SwitchMaterial) view.findViewById(R.id.swtEmulator);
            swtScreenshot = (SwitchMaterial) view.findViewById(R.id.swtScreenshot);
            swtDevelope = (SwitchMaterial) view.findViewById(R.id.swtDevelope);
            swtDeviceCheck = (SwitchMaterial) view.findViewById(R.id.swtDeviceCheck);
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);

            //set the previous values
            swtDevelope.setChecked(Config.getDeveloperMode());
            swtDevice.setChecked(Config.getSingleDeviceMode());
            swtEmulator.setChecked(Config.getEmulatorMode());
            swtScreenshot.setChecked(Config.getScreenShotMode());
            swtTest.setChecked(Config.getTestMinimizeMode());
            swtDeviceCheck.setChecked(Config.getSingleDeviceModeCheck());
            if (Config.getIsAdmin()) {
                llAdminAccess.setVisibility(View.VISIBLE);
                llnormal.setVisibility(View.GONE);
                if (Util.hasInternet(Env.currentActivity)) {
                    fetchTeacherProfileFromServer();
                } else {
                    Util.showNoInternetToast();
                }
            } else {
                llAdminAccess.setVisibility(View.GONE);
                llnormal.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //set change listeners on the security switches
    private void setListnerOnCheckButton() {
        try {
            swtDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        serverCallToUpdateData();
                    } else {
                        // While offline the switch stays as the user left it, but nothing is sent
                        // and Config keeps its old value.
                        Util.showToast(getResources().getString(R.string.no_internet));
                    }
                }
            });
            swtEmulator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        serverCallToUpdateData();
                    } else {
                        Util.showToast(getResources().getString(R.string.no_internet));
                    }
                }
            });
            swtScreenshot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        serverCallToUpdateData();
                    } else {
                        Util.showToast(getResources().getString(R.string.no_internet));
                    }
                }
            });
            swtDevelope.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        serverCallToUpdateData();
                    } else {
                        Util.showToast(getResources().getString(R.string.no_internet));
                    }
                }
            });

            swtDeviceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        serverCallToUpdateData();
                    } else {
                        Util.showToast(getResources().getString(R.string.no_internet));
                    }
                }
            });

            swtTest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        serverCallToUpdateData();
                    } else {
                        Util.showToast(getResources().getString(R.string.no_internet));
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //server call to update information
    private void serverCallToUpdateData() {
        // The request body is built from the current switch states rather than from Config, so one
        // call carries all six settings. Each boolean becomes "true" or "false". For example, with
        // only screenshot protection on, screenshot_protection is "true" and the other five are
        // "false".
        try {
            HashMap<String, String> jsonParams = new HashMap<>();
            jsonParams.put("dev_mode_protection", String.valueOf(swtDevelope.isChecked()));
            jsonParams.put("screenshot_protection", String.valueOf(swtScreenshot.isChecked()));
            jsonParams.put("emulator_protection", String.valueOf(swtEmulator.isChecked()));
            jsonParams.put("student_single_device", String.valueOf(swtDevice.isChecked()));
            jsonParams.put("single_device_permission", String.valueOf(swtDeviceCheck.isChecked()));
            jsonParams.put("test_minimise_protection", String.valueOf(swtTest.isChecked()));

            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            // The JWT token held in Config is sent with the request for authentication.
            Call<ResponceClass> call = apiInterface.teacherProfileInstituteUpdateResponse(Config.getJwtToken(), jsonParams);
            call.enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                    Util.dismissProDialog();
                    ResponceClass loginResponceData = response.body();
                    // Success means a non-null body whose code is 200. Any other body, or a null
                    // body, falls to the error snackbar.
                    if (loginResponceData != null && loginResponceData.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.Updated_Successfully), Env.currentActivity);

                        // Config is copied from the switches only after success. After a failure
                        // the switches keep the user's change while Config still holds the earlier
                        // values.
                        Config.setSingleDeviceMode(swtDevice.isChecked());
                        Config.setEmulatorMode(swtEmulator.isChecked());
                        Config.setScreenShotMode(swtScreenshot.isChecked());
                        Config.setDeveloperMode(swtDevelope.isChecked());
                        Config.setSingleDeviceModeCheck(swtDeviceCheck.isChecked());
                        Config.setTestMinimizeMode(swtTest.isChecked());

                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponceClass> call, Throwable t) {
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Util.dismissProDialog();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }


    /**
     * Loads the institute settings for an admin and attaches the switch listeners afterwards.
     * Failure, a non-200 body and exceptions each still attach them.
     */
    private void fetchTeacherProfileFromServer() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<UserProfileResponseData> call = apiInterface.userProfileResponseTeacher(Config.getJwtToken());
            call.enqueue(new Callback<UserProfileResponseData>() {
                @Override
                public void onResponse(Call<UserProfileResponseData> call, Response<UserProfileResponseData> response) {
                    try {
                        UserProfileResponseData profileResponseData = response.body();
                        Util.dismissProDialog();
                        if (profileResponseData != null && profileResponseData.getCode() == 200) {
                            // If the response has no user or no institute, neither Config nor the
                            // switches change, and no listeners are attached.
                            if (profileResponseData.getUser() != null) {
                                if (profileResponseData.getUser().getInstitute_id() != null) {
                                    Config.setInstitudeId(profileResponseData.getUser().getInstitute_id().get_id());
                                    Config.setInstituteName(profileResponseData.getUser().getInstitute_id().getName());
                                    Config.setInstituteAddress(profileResponseData.getUser().getInstitute_id().getAddress());
                                    Config.setInstitudeImage(profileResponseData.getUser().getInstitute_id().getPicture());
                                    // If any getter in these steps throws, the catch below still
                                    // attaches the listeners with whatever values were already
                                    // set.
                                    Config.setDeveloperMode(profileResponseData.getUser().getInstitute_id().getSettings().isDev_mode_protection());
                                    Config.setScreenShotMode(profileResponseData.getUser().getInstitute_id().getSettings().isScreenshot_protection());
                                    Config.setSingleDeviceMode(profileResponseData.getUser().getInstitute_id().getSettings().isStudent_single_device());
                                    Config.setEmulatorMode(profileResponseData.getUser().getInstitute_id().getSettings().isEmulator_protection());
                                    Config.setSingleDeviceModeCheck(profileResponseData.getUser().getInstitute_id().getSettings().isSingle_device_permission());
                                    Config.setTestMinimizeMode(profileResponseData.getUser().getInstitute_id().getSettings().isTest_minimise_protection());
                                    // The switches are read back from Config right after it is
                                    // written, so both hold the same server values.
                                    swtDevelope.setChecked(Config.getDeveloperMode());
                                    swtDevice.setChecked(Config.getSingleDeviceMode());
                                    swtEmulator.setChecked(Config.getEmulatorMode());
                                    swtScreenshot.setChecked(Config.getScreenShotMode());
                                    swtDeviceCheck.setChecked(Config.getSingleDeviceModeCheck());
                                    swtTest.setChecked(Config.getTestMinimizeMode());
                                    // The listeners are attached last, so the setChecked calls
                                    // above do not each send an update.
                                    setListnerOnCheckButton();
                                }
                            }
                        } else {
                            // The error snackbar appears only when Config holds no user name.
                            // Otherwise the cached values stay on screen without a message.
                            if (TextUtils.isEmpty(Config.getUserName()))
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

                            setListnerOnCheckButton();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        setListnerOnCheckButton();
                    }
                }

                @Override
                public void onFailure(Call<UserProfileResponseData> call, Throwable t) {
                    Util.dismissProDialog();
                    setListnerOnCheckButton();
                    if (TextUtils.isEmpty(Config.getUserName()))
                        Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);

                }
            });
        } catch (Exception e) {
            // If building or queueing the call throws, the listeners are still attached, so
            // toggles keep working from the cached values.
            Util.dismissProDialog();
            setListnerOnCheckButton();
            e.printStackTrace();
        }
    }

    /**
     * This does nothing here, because the switches report through change listeners instead of
     * clicks.
     */
    @Override
    public void onClick(View v) {

    }
}
