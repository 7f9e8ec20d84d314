/*
 * Runs the parent dashboard, where a bottom navigation bar swaps fragments into
 * home_frame_container and a bottom sheet holds the profile header and shortcut buttons. onCreate
 * builds the API interface and reads the current student id before inIt wires the views and
 * selects the home tab, so the navigation listener can already read studentID; setClickListener
 * then attaches the button handlers. The navigation listener, setLayout, setDirectLayout and
 * onClick all work on the same shared state: studentID, the bottom sheet state, and whether the
 * empty-state panel and the floating button are visible. When internet is available and an FCM
 * token is stored, a progress dialog opens and updateFCMServer sends the token, closing the dialog
 * in both callbacks.
 */
package com.melderio.example.parent.view.activity;

import static android.Manifest.permission.READ_PHONE_STATE;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melderio.example.EnumLabel;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.GenericData;
import com.melderio.example.parent.view.fragment.FeeManagementParent;
import com.melderio.example.parent.view.fragment.ParentHomeFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentHomeActivity extends BaseActivity {
    BottomNavigationView bottomAppBar;
    private MaterialButton mbUserManagement;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout home_frame_container;
    private LinearLayout noStudentAvailableManageChildren;
    private MaterialButton addChildrenByParentBtn;
    /**
     * Receives the year, month and day picked through the date listener built in inIt.
     */
    private Calendar calendar = Calendar.getInstance();
    private MaterialButton manageMyChildren;
    private TextView user_name;
    private FloatingActionButton fab;
    private BottomSheetBehavior mBottomSheetBehaviour;
    private DisplayImageOptions options;
    private CircleImageView imageProfile;
    private ImageButton settingImageIcon;
    private MaterialButton notificationMaterialButton;
    private APIInterface apiInterface;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later, so only a second
     * press inside that window closes the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * An empty string means no child is selected yet; setLayout then shows the empty-state panel
     * instead of a fragment.
     */
    private String studentID;
    private boolean permissionDeny = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_dashboard);
        // Built before any request, because updateFCMServer, called at the end of onCreate,
        // enqueues through it.
        apiInterface = APIClient.getClient().create(APIInterface.class);
        // Must be read before inIt, because selecting the home tab there runs the navigation
        // listener, which calls studentID.equals.
        studentID = Config.getCurrentStudentId();
        inIt();
        setClickListener();
        if (Util.hasInternet(Env.currentActivity)) {
            String fcmToken = Config.getFcmToken();
            if (!TextUtils.isEmpty(fcmToken)) {
                // The dialog stays open until one of the updateFCMServer callbacks dismisses it.
                Util.showProDialog(Env.currentActivity);
                String authentication = Config.getJwtToken();
                updateFCMServer(authentication);
            }
        }
    }

    private void setClickListener() {
        try {
            // Request code 104 is checked in onActivityResult, which reselects the home tab once a
            // current student id has been stored.
            addChildrenByParentBtn.setOnClickListener(view -> {
                Intent intent = new Intent(getApplicationContext(), ParentBasicActivity.class);
                intent.putExtra("frag", EnumLabel.manage_children_parent);
                startActivityForResult(intent, 104);
                Util.startAct(Env.currentActivity);
            });

            fab.setOnClickListener(v -> {
                fetchNewDateForBatch();
            });


            // These three buttons go to onClick, which tells them apart by view id.
            notificationMaterialButton.setOnClickListener(this);
            mbUserManagement.setOnClickListener(this);
            manageMyChildren.setOnClickListener(this);
            // Before opening the profile screen this hides the empty-state panel, collapses the
            // sheet and hides the floating button, so the dashboard is in its plain state when the
            // user returns.
            settingImageIcon.setOnClickListener(v -> {
                if (noStudentAvailableManageChildren.getVisibility() == View.VISIBLE) {
                    noStudentAvailableManageChildren.setVisibility(View.GONE);
                    home_frame_container.setVisibility(View.VISIBLE);
                }

                Intent intent = new Intent(this, ParentProfileActivity.class);
                startActivity(intent);

                mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                fab.setVisibility(View.GONE);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inIt() {
        try {
            // Caches in memory and on disk and honours EXIF orientation; the same options serve
            // both profile image loads in this class.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            fab = findViewById(R.id.fabs);

            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            View bottomSheet = findViewById(R.id.nestedScrollView);
            bottomAppBar = findViewById(R.id.bottom_app_bar);
            notificationMaterialButton = findViewById(R.id.notifications);
            mbUserManagement = findViewById(R.id.mbUserManagement);
            manageMyChildren = findViewById(R.id.manageMyChildren);
            home_frame_container = findViewById(R.id.home_frame_container);
            noStudentAvailableManageChildren = findViewById(R.id.noDataAvailable);
            settingImageIcon = findViewById(R.id.settingImageIcon);
            imageProfile = findViewById(R.id.imageProfile);
            // The image URL is the API base URL followed by the stored image path.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + Config.getUserImage(), imageProfile, options);
            user_name = findViewById(R.id.user_name);
            user_name.setText(Config.getUserName());
            addChildrenByParentBtn = findViewById(R.id.addChildrenByParentBtn);
            DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // Writes the picked date into the shared calendar field; monthOfYear is
                    // zero-based, matching Calendar.MONTH.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                }
            };
            // Must run before the home tab is selected, because the listener reads the sheet state
            // on every tab.
            mBottomSheetBehaviour = BottomSheetBehavior.from(bottomSheet);
            bottomAppBar.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            // Runs the navigation listener for the home tab, which loads ParentHomeFragment as the
            // first screen.
            bottomAppBar.setSelectedItemId(R.id.home);

            Util.checkPlayStoreUpdate(Env.currentActivity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tab first collapses the sheet if it is expanded. Returning true marks the item as
     * selected; an unknown id returns false and the selection does not change.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // A child added after this screen opened would leave studentID empty, so it is read
            // again from Config before any tab uses it.
            if (studentID.equals("")) {
                studentID = Config.getCurrentStudentId();
            }
            switch (item.getItemId()) {
                case R.id.batch:
                    if (mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    return true;
                case R.id.home:
                    if (mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    fab.setVisibility(View.GONE);

                    ParentHomeFragment parentHomeFragment = new ParentHomeFragment();

                    // Home loads through setDirectLayout, which does not need a student, while fee
                    // management goes through setLayout, which does.
                    setDirectLayout(parentHomeFragment, "ParentHomeFragment");
                    return true;
                case R.id.fee_management:
                    if (mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    fab.setVisibility(View.GONE);

                    FeeManagementParent feeManagementParent = new FeeManagementParent();
                    setLayout(feeManagementParent, "FeeManagementParent");
                    return true;
                // Acts as a toggle: an expanded sheet collapses, otherwise it expands and the
                // floating button hides.
                case R.id.navigation:
                    if (mBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);

                        if (fab.getVisibility() == View.GONE && isBatchCurrentFragment())
                            fab.setVisibility(View.VISIBLE);


                    } else {
                        mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                        if (fab.getVisibility() == View.VISIBLE)
                            fab.setVisibility(View.GONE);

                        // Refills the header when the name shown is blank but a name is now
                        // stored, for example after the profile screen saved one once inIt had
                        // already run.
                        if (user_name.getText().toString().trim().equals("") && !Config.getUserName().equals("")) {
                            user_name.setText(Config.getUserName());
                            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + Config.getUserImage(), imageProfile, options);
                        }
                    }
                    return true;
            }
            return false;
        }
    };


    private boolean isBatchCurrentFragment() {
        return false;
    }

    public void showFabBar() {
        if (fab != null)
            fab.setVisibility(View.VISIBLE);
    }

    private void fetchNewDateForBatch() {
    }


    /**
     * Loads the fragment whatever studentID holds, after hiding the empty-state panel and the
     * floating button.
     */
    public void setDirectLayout(Fragment fragment, String currentFag) {
        if (noStudentAvailableManageChildren.getVisibility() == View.VISIBLE) {
            noStudentAvailableManageChildren.setVisibility(View.GONE);
            home_frame_container.setVisibility(View.VISIBLE);
        }
        fab.setVisibility(View.GONE);
        loadFragment(fragment, currentFag);
    }


    /**
     * With studentID "" the fragment is not loaded; the panel is shown, the container hidden and
     * the button hidden, so selecting fee management with no child shows only the no-data panel.
     */
    public void setLayout(Fragment fragment, String currentFag) {

        if (studentID.equals("")) {
            if (noStudentAvailableManageChildren.getVisibility() == View.GONE) {
                noStudentAvailableManageChildren.setVisibility(View.VISIBLE);
                home_frame_container.setVisibility(View.GONE);
            }
            if (fab.getVisibility() == View.VISIBLE) {
                fab.setVisibility(View.GONE);
            }
        } else {

            if (noStudentAvailableManageChildren.getVisibility() == View.VISIBLE) {
                noStudentAvailableManageChildren.setVisibility(View.GONE);
                home_frame_container.setVisibility(View.VISIBLE);
            }
            loadFragment(fragment, currentFag);

        }
    }

    private void loadFragment(Fragment fragment, String currentFag) {
        try {
            FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
            // Replace removes whatever fragment the container holds; the tag lets the new one be
            // found by name later.
            manager.replace(R.id.home_frame_container, fragment, currentFag);
            manager.addToBackStack(null);
            // Errors such as committing after the state has been saved are caught and only logged.
            manager.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A sheet that is open or partly open is collapsed first. Example with it collapsed: a press
     * at 0 s shows the toast, a press at 1.5 s finishes, but a press at 2.5 s shows the toast
     * again because the flag was cleared at 2 s.
     */
    @Override
    public void onBackPressed() {
        if (mBottomSheetBehaviour.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.Please_click_BACK_again_to_exit), Toast.LENGTH_SHORT).show();

            // The no-argument Handler posts to the current thread's looper, here the main thread,
            // so the flag is reset on the UI thread.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


    private void updateFCMServer(String authentication) {
        // Sends the stored token as a text/plain body, with the JWT passed as the authentication
        // argument.
        RequestBody rFrom = RequestBody.create(MediaType.parse("text/plain"), Config.getFcmToken());
        apiInterface.updateFCMStudent(authentication, rFrom).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();

                try {
                    GenericData modelResponse = response.body();
                    // A missing body or any code other than 200 counts as a failure and shows the
                    // same snack bar as a network failure.
                    if (modelResponse == null || modelResponse.getCode() != 200) {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.FCM_Token_not_updated), Env.currentActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.FCM_Token_not_updated), Env.currentActivity);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Notifications only collapse the sheet; no screen is opened.
            case R.id.notifications:
                mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);

                break;
            case R.id.mbUserManagement:
                mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);

                Intent intentManageReportCard = new Intent(this, StudentReportDetailsFromParent.class);
                startActivity(intentManageReportCard);
                Util.startAct(Env.currentActivity);
                break;
            // Does the same as the add-children button, including request code 104, and also
            // collapses the sheet.
            case R.id.manageMyChildren:
                Intent intent = new Intent(getApplicationContext(), ParentBasicActivity.class);
                intent.putExtra("frag", EnumLabel.manage_children_parent);
                startActivityForResult(intent, 104);
                Util.startAct(Env.currentActivity);
                mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
        }
    }


    private boolean checkPermission() {
        // Checks READ_PHONE_STATE against the application context of Env.currentActivity, not this
        // activity.
        int result = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), READ_PHONE_STATE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Request code 100 identifies this request in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{READ_PHONE_STATE}, 100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The id is read from Config rather than the field; reselecting home runs the listener,
        // which then also refreshes the empty studentID field.
        if (requestCode == 104 && !TextUtils.isEmpty(Config.getCurrentStudentId())) {
            bottomAppBar.setSelectedItemId(R.id.home);
        }

    }

}
