/*
 * Shows an institute's details, logo and five student-home banners, and opens the editors for
 * institute info and student-home banners. onViewCreated binds the views first and then calls
 * callServer. With a connection, fetchTeacherProfileFromServer loads the teacher profile
 * asynchronously, caches the institute's id, name, address, picture and six settings flags in
 * Config, stores the institute bean in instituteInfo and fills the views from it. Without a
 * connection, only the cached name, address and logo are shown. The instituteInfo field is shared
 * state: the response callback writes it, and setUserData and onClick read it.
 */
package com.melderio.example.teacher.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.UserProfileResponseData;
import com.melderio.example.teacher.views.activity.editProfile.TeacherInstituteInfoEditingActivity;
import com.melderio.example.teacher.views.activity.editProfile.TeacherProfileStudentHomeEditingActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherProfileInstituteTab extends BaseFragment {

    private TextInputEditText tvUsername, tvTicker, tvEmail, tvContactNumber, tvAddress, tvAddressPinCode, tvWebsite,  tvyoutube, tvinstagram, tvfacebook;

    private CoordinatorLayout coordinatorLayout;
    /**
     * Shared by the logo and all five banners: images are cached in memory and on disk, and EXIF
     * orientation is applied when decoding.
     */
    private DisplayImageOptions options;
    private ImageView ivBanner1, ivBanner2, ivBanner3, ivBanner4, ivBanner5;
    private CircleImageView ivCoachingLogo;
    private APIInterface apiInterface;
    /**
     * Institute bean from the latest successful response. It stays null until then, and while it
     * is null both edit buttons open their editors with no extra.
     */
    private UserProfileResponseData.UserBean.InstituteIdBean instituteInfo;
    private MaterialButton instituteInfoEditBtn, studentHomeEditBtn;


    /**
     * Only inflates the layout. Views are looked up later in init, once onViewCreated has the
     * inflated tree.
     */
    @Override public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teacher_profile_institute_tab, container, false);
    }


    /**
     * A single try wraps every lookup, so if one throws, the exception is printed and every field
     * after it stays null.
     */
    private void init(View view) {
        try {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            apiInterface = APIClient.getClient().create(APIInterface.class);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);

            tvfacebook = view.findViewById(R.id.tvfacebook);
            tvfacebook = view.findViewById(R.id.tvfacebook);
            tvyoutube = view.findViewById(R.id.tvyoutube);
            tvWebsite = view.findViewById(R.id.tvWebsite);
            tvEmail = view.findViewById(R.id.tvEmail);
            tvinstagram = view.findViewById(R.id.tvinstagram);
            ivCoachingLogo = view.findViewById(R.id.ivCoachingLogo);

            instituteInfoEditBtn = view.findViewById(R.id.instituteInfoEditBtn);
            studentHomeEditBtn = view.findViewById(R.id.studentHomeEditBtn);

            ivBanner1 = view.findViewById(R.id.ivBanner1);
            ivBanner2 = view.findViewById(R.id.ivBanner2);
            ivBanner3 = view.findViewById(R.id.ivBanner3);
            ivBanner4 = view.findViewById(R.id.ivBanner4);
            ivBanner5 = view.findViewById(R.id.ivBanner5);

            tvUsername = view.findViewById(R.id.tvUsername);
            tvTicker = view.findViewById(R.id.tvTicker);
            tvContactNumber = view.findViewById(R.id.tvContactNumber);
            tvAddress = view.findViewById(R.id.tvAddress);
            tvAddressPinCode = view.findViewById(R.id.tvAddressPinCode);

            // The fragment itself receives both clicks in onClick, which dispatches on the view
            // id.
            instituteInfoEditBtn.setOnClickListener(this);
            studentHomeEditBtn.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // onViewCreated runs on the main thread, where runOnUiThread executes the Runnable at
            // once, so init binds the views before callServer can fill them.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init(view);
                }
            });
            callServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks the data source: a network fetch when a connection exists, otherwise a toast followed
     * by the values cached in Config.
     */
    public void callServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                fetchTeacherProfileFromServer();
            } else {
                Util.showNoInternetToast();
                setDataOffline();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchTeacherProfileFromServer() {
        try {

            Call<UserProfileResponseData> call;
            // A new service is created for each call and authorised with the stored JWT. enqueue
            // runs the request in the background, and Retrofit on Android delivers both callbacks
            // on the main thread, so the views can be touched there.
            call = APIClient.getClient().create(APIInterface.class).userProfileResponseTeacher(Config.getJwtToken());
            call.enqueue(new Callback<UserProfileResponseData>() {
                @Override
                public void onResponse(Call<UserProfileResponseData> call, Response<UserProfileResponseData> response) {
                    try {
                        UserProfileResponseData userProfileResponse = response.body();
                        // The progress dialog is dismissed before any check, so it closes on every
                        // response, including error replies where body() is null.
                        Util.dismissProDialog();
                        // Success needs a non-null body whose code is 200. Anything else falls
                        // through to the error branch.
                        if (userProfileResponse != null && userProfileResponse.getCode() == 200) {

                            // A 200 reply with no user or no institute leaves the views untouched
                            // and raises no error.
                            if (userProfileResponse.getUser() != null && userProfileResponse.getUser().getInstitute_id() != null) {

                                // The name, address and picture cached here are what
                                // setDataOffline reads on a later call made without a connection.
                                Config.setInstitudeId(userProfileResponse.getUser().getInstitute_id().get_id());
                                Config.setInstituteName(userProfileResponse.getUser().getInstitute_id().getName());
                                Config.setInstituteAddress(userProfileResponse.getUser().getInstitute_id().getAddress());
                                Config.setInstitudeImage(userProfileResponse.getUser().getInstitute_id().getPicture());

                                // instituteInfo must be assigned before setUserData runs, because
                                // setUserData reads only this field.
                                instituteInfo = userProfileResponse.getUser().getInstitute_id();

                                // The six institute settings flags are copied one by one into
                                // Config.
                                Config.setDeveloperMode(userProfileResponse.getUser().getInstitute_id().getSettings().isDev_mode_protection());
                                Config.setScreenShotMode(userProfileResponse.getUser().getInstitute_id().getSettings().isScreenshot_protection());
                                Config.setSingleDeviceMode(userProfileResponse.getUser().getInstitute_id().getSettings().isStudent_single_device());
                                Config.setEmulatorMode(userProfileResponse.getUser().getInstitute_id().getSettings().isEmulator_protection());
                                Config.setSingleDeviceModeCheck(userProfileResponse.getUser().getInstitute_id().getSettings().isSingle_device_permission());
                                Config.setTestMinimizeMode(userProfileResponse.getUser().getInstitute_id().getSettings().isTest_minimise_protection());

                                setUserData();

                            }

                        } else {
                            // The server error is shown only when no user name is cached, so a
                            // user who already has stored data sees no snackbar.
                            if (TextUtils.isEmpty(Config.getUserName())) {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<UserProfileResponseData> call, Throwable t) {
                    // A network failure follows the same rule: the dialog closes, and the snackbar
                    // appears only when no user name is cached.
                    Util.dismissProDialog();
                    if (TextUtils.isEmpty(Config.getUserName())) {
                        Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }
            });

        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Each view is set only when its value is non-empty, so a missing value leaves the layout's
     * own text. One try wraps every step, so an exception from any getter leaves all later views
     * unfilled.
     */
    private void setUserData() {
        try {

            if (instituteInfo != null) {

                if (!TextUtils.isEmpty(instituteInfo.getName()))
                    tvUsername.setText(instituteInfo.getName());

                if (!TextUtils.isEmpty(instituteInfo.getTicker()))
                    tvTicker.setText(instituteInfo.getTicker());

                if (!TextUtils.isEmpty(instituteInfo.getAddress())) {
                    tvAddress.setText(instituteInfo.getAddress());
                }
                if (!TextUtils.isEmpty(instituteInfo.getAddress_pin_code())) {
                    tvAddressPinCode.setText(instituteInfo.getAddress_pin_code());
                }
                if (!TextUtils.isEmpty(instituteInfo.getContact_info().getEmail())) {
                    tvEmail.setText(instituteInfo.getContact_info().getEmail());
                }
                if (!TextUtils.isEmpty(instituteInfo.getSocial_media().getWebsite())) {
                    tvWebsite.setText(instituteInfo.getSocial_media().getWebsite());
                }
                if (!TextUtils.isEmpty(instituteInfo.getSocial_media().getYoutube())) {
                    tvyoutube.setText(instituteInfo.getSocial_media().getYoutube());
                }
                if (!TextUtils.isEmpty(instituteInfo.getSocial_media().getInstagram())) {
                    tvinstagram.setText(instituteInfo.getSocial_media().getInstagram());
                }
                if (!TextUtils.isEmpty(instituteInfo.getSocial_media().getFacebook())) {
                    tvfacebook.setText(instituteInfo.getSocial_media().getFacebook());
                }
                if (!TextUtils.isEmpty(instituteInfo.getContact_number())) {
                    // The prefix is added to the stored number, so "12345" is shown as "+91
                    // 12345".
                    tvContactNumber.setText("+91 " + instituteInfo.getContact_number());
                }
                if (!TextUtils.isEmpty(instituteInfo.getPicture())) {
                    // Image URLs are the API base URL joined to the stored path, so base "<base>"
                    // and picture "img/logo.png" load from "<base>img/logo.png".
                    ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + instituteInfo.getPicture(), ivCoachingLogo, options);
                }
                // Banners 1 to 5 map one-to-one onto ivBanner1 to ivBanner5. An empty banner path
                // leaves its view unchanged.
                if (!TextUtils.isEmpty(instituteInfo.getStudent_home_banner_1())) {
                    ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + instituteInfo.getStudent_home_banner_1(), ivBanner1, options);
                }
                if (!TextUtils.isEmpty(instituteInfo.getStudent_home_banner_2())) {
                    ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + instituteInfo.getStudent_home_banner_2(), ivBanner2, options);
                }
                if (!TextUtils.isEmpty(instituteInfo.getStudent_home_banner_3())) {
                    ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + instituteInfo.getStudent_home_banner_3(), ivBanner3, options);
                }
                if (!TextUtils.isEmpty(instituteInfo.getStudent_home_banner_4())) {
                    ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + instituteInfo.getStudent_home_banner_4(), ivBanner4, options);
                }
                if (!TextUtils.isEmpty(instituteInfo.getStudent_home_banner_5())) {
                    ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + instituteInfo.getStudent_home_banner_5(), ivBanner5, options);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the cached institute values when there is no connection
    private void setDataOffline() {

        // Offline mode restores only the logo, name and address, because these are the only
        // institute values cached in Config that this view reads.
        if (!TextUtils.isEmpty(Config.getInstitudeImage())) {
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + Config.getInstitudeImage(), ivCoachingLogo, options);
        }
        if (!TextUtils.isEmpty(Config.getInstituteName()))
            tvUsername.setText(Config.getInstituteName());

        if (!TextUtils.isEmpty(Config.getInstituteAddress()))
            tvAddress.setText(Config.getInstituteAddress());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.instituteInfoEditBtn:
                // The institute bean is passed under "instituteInfo" only once it has loaded.
                Intent intent = new Intent(Env.currentActivity, TeacherInstituteInfoEditingActivity.class);
                if (instituteInfo != null) {
                    intent.putExtra("instituteInfo", instituteInfo);
                }
                // The editor is launched through the host activity, so the result for request code
                // 1011 reaches the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, 1011);
                Util.startAct(Env.currentActivity);
                break;
            case R.id.studentHomeEditBtn:
                // The student-home editor gets the same "instituteInfo" extra and reports back to
                // the host activity under request code 1012.
                Intent studentHomeInfoIntent = new Intent(Env.currentActivity, TeacherProfileStudentHomeEditingActivity.class);
                if (instituteInfo != null) {
                    studentHomeInfoIntent.putExtra("instituteInfo", instituteInfo);
                }
                getActivity().startActivityForResult(studentHomeInfoIntent, 1012);
                Util.startAct(Env.currentActivity);
                break;


        }
    }
}
