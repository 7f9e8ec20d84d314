/*
 * Shows the signed-in parent's profile: a header with picture and name, a single Profile tab in a
 * ViewPager, a back button and a logout button. onCreate runs init and setupAdapter, then fills
 * the header from values cached in Config when a user name is stored. In both cases it requests a
 * fresh profile whenever internet is available. A successful response redraws the header and
 * writes the user and institute fields back to Config. Error snack bars appear only when no user
 * name is cached, so on failure a cached header is kept without an error message.
 */
package com.melderio.example.parent.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.UserProfileResponseData;
import com.melderio.example.parent.adapter.profile.ParentProfilePagerAda;
import com.melderio.example.parent.view.fragment.Parent_Profile_ProfileTab;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentProfileActivity extends BaseActivity {
    private TabLayout tab_layout;
    private CircleImageView civProfileImage;
    private TextView txtName;
    private ViewPager pager;
    private CoordinatorLayout coordinatorLayout;
    private APIInterface apiInterface;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_profile);
        apiInterface = APIClient.getClient().create(APIInterface.class);
        init();
        setupAdapter();
        // The progress dialog is shown only on a first load with no cached name; otherwise the
        // cached header appears at once and the request runs without a dialog.
        if (TextUtils.isEmpty(Config.getUserName())) {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                parentProfile(Config.getJwtToken());
            } else {
                Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            setDataOnUIOffline();
            if (Util.hasInternet(Env.currentActivity)) {
                parentProfile(Config.getJwtToken());
            } else {
                Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void parentProfile(String jwtToken) {
        try {
            apiInterface.parentsideprofile(jwtToken).enqueue(new Callback<UserProfileResponseData>() {
                @Override
                public void onResponse(Call<UserProfileResponseData> call, Response<UserProfileResponseData> response) {
                    UserProfileResponseData profileModel = response.body();
                    // Success needs both a non-null body and code 200; anything else goes to the
                    // error branch.
                    if (profileModel != null && profileModel.getCode() == 200) {
                        // The dialog is dismissed on every path, whether or not it was shown in
                        // onCreate.
                        Util.dismissProDialog();
                        setDataOnUI(profileModel.getUser());
                        Config.setUserName(profileModel.getUser().getName());
                        Config.setUserId(profileModel.getUser().get_id());
                        Config.setInstituteName(profileModel.getUser().getInstitute_id().getName());
                        Config.setUserImage(profileModel.getUser().getProfileimage());
                        Config.setInstituteAddress(profileModel.getUser().getInstitute_id().getAddress());
                        Config.setInstitudeId(profileModel.getUser().getInstitute_id().get_id());
                        Config.setUserNo(profileModel.getUser().getPhone_number());
                        // The stored email is overwritten only when the server sends one, so a
                        // missing email keeps the old value.
                        if (profileModel.getUser().getEmail() != null)
                            Config.setEmail(profileModel.getUser().getEmail());
                    } else {
                        Util.dismissProDialog();
                        // The error is shown only when nothing is cached, because the cached
                        // header is already on screen.
                        if (TextUtils.isEmpty(Config.getUserName())) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserProfileResponseData> call, Throwable t) {
                    Util.dismissProDialog();
                    if (TextUtils.isEmpty(Config.getUserName())) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDataOnUIOffline() {
        try {

            // An empty stored path skips the image load, so the view keeps its layout default; the
            // URL is the base URL followed by the path.
            if (!TextUtils.isEmpty(Config.getUserImage())) {
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + Config.getUserImage(), civProfileImage, options);
            }
            txtName.setText(Config.getUserName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            // Caches in memory and on disk and honours EXIF orientation for the profile picture.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            tab_layout = findViewById(R.id.tab_layout);
            civProfileImage = findViewById(R.id.civProfileImage);
            MaterialButton btnLogout = findViewById(R.id.btnLogout);
            txtName = findViewById(R.id.txtName);
            pager = findViewById(R.id.pager);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            // Both buttons go to onClick, which tells them apart by view id.
            btnLogout.setOnClickListener(this);
            AppCompatImageButton backPressBtn = findViewById(R.id.backPressBtn);
            backPressBtn.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setupAdapter() {
        try {
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.Profile)));
            tab_layout.setTabGravity(TabLayout.GRAVITY_FILL);
            // The adapter is given the tab count after the single tab is added, so it builds one
            // page.
            ParentProfilePagerAda adapter = new ParentProfilePagerAda
                    (getSupportFragmentManager(), tab_layout.getTabCount());
            pager.setAdapter(adapter);
            // These two listeners keep the tab strip and the pager in step in both directions.
            pager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));
            tab_layout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
            tab_layout.setTabTextColors(getResources().getColor(R.color.tabBarTextColor), getResources().getColor(R.color.colorPrimary));
            pager.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backPressBtn:
                onBackPressed();
                break;
            case R.id.btnLogout:
                // Logout needs internet; the dialog is shown before handing over to
                // Util.logoutUser with both Env.currentActivity and this activity.
                if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    Util.logoutUser(Env.currentActivity, this);
                } else {
                    Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void setDataOnUI(UserProfileResponseData.UserBean user) {
        try {
            // The image is loaded only when the user has one; the name is shown either way.
            if (user.getProfileimage() != null) {
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + user.getProfileimage(), civProfileImage, options);
            }
            txtName.setText(user.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is chosen by the selected tab's index in the fragment manager's list, index
        // 0 with the single tab, so an empty list would throw here.
        Fragment fragment = getSupportFragmentManager().getFragments().get(tab_layout.getSelectedTabPosition());
        // forward the result to the selected tab when it is the profile tab
        if (fragment instanceof Parent_Profile_ProfileTab) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
