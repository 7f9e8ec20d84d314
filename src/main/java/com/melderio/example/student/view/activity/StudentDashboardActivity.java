/*
 * Hosts the student's main screen: a bottom navigation bar swaps home, store, batch-list and
 * profile fragments into one frame, and the activity also routes notification extras, syncs
 * settings from the server and completes card payments. On creation, init wires the bar, selects
 * home, sends the push token, fetches app-package settings and then, if the launching intent
 * carried a "type" extra, opens the screen that notification names. The settings fetch stores
 * protection flags in Config and, when single-device mode is on, checks this device either
 * directly after login or through Util. Payment callbacks ask the server to verify the payment and
 * then show the batch list.
 */
package com.melderio.example.student.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.RazorPayVerifyOrderRequest;
import com.melderio.example.student.dao.ApplicationPackageData;
import com.melderio.example.student.view.activity.batch.StudyMaterialStudentActivity;
import com.melderio.example.student.view.activity.chat.ChatListStudentActivity;
import com.melderio.example.student.view.activity.liveclass.LiveClassActivity;
import com.melderio.example.student.view.activity.test.TestV2StudentActivity;
import com.melderio.example.student.view.fragment.HomeFragment;
import com.melderio.example.student.view.fragment.batch.AllBatchFragment;
import com.melderio.example.student.view.fragment.batch.ClassListStudentFragment;
import com.melderio.example.student.view.fragment.profile.StudentProfileFragment;
import com.melderio.example.student.view.fragment.store.StoreStudentFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.melderio.example.views.activities.NewDeviceAlert;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentDashboardActivity extends BaseActivity implements PaymentResultWithDataListener {

    /**
     * Intent extras captured in onCreate; init checks them for a "type" key and hands them to
     * handleNotification.
     */
    private Bundle bundle;
    private FrameLayout frameLayout;
    private BottomNavigationView bottomAppBar;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later, so only a second
     * press inside that window closes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * The fragment last handed to OpenFragment; onActivityResult uses it to forward results to the
     * store or profile fragment.
     */
    private Fragment fragment = null;
    public static final int RequestPermissionCode = 1;
    private FirebaseAnalytics mFirebaseAnalytics;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Each case fills the tapped item's icon and resets the other three by position, so the menu
     * order must stay 0 home, 1 store, 2 batch, 3 profile or the wrong icons change. Returning
     * true lets the bar mark the tapped item as selected, and returning false for an unknown id
     * leaves the selection as it was.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.home:
                    menuItem.setIcon(getResources().
                            getDrawable(R.drawable.ic_nv_home_filled));
                    bottomAppBar.getMenu()
                            .getItem(1).setIcon(getResources()
                                    .getDrawable(R.drawable.ic_nv_store_unfill));
                    bottomAppBar.getMenu()
                            .getItem(3).setIcon(getResources()
                                    .getDrawable(R.drawable.ic_nv_profile_unfill));
                    bottomAppBar.getMenu()
                            .getItem(2).setIcon(getResources()
                                    .getDrawable(R.drawable.ic_nv_batch_unfill));
                    fragment = new HomeFragment();
                    OpenFragment(fragment);
                    return true;
                case R.id.store:
                    // The store opens only when Util.isDeveloperOption() and
                    // Util.isEmulatorDetect() both return false and Util.appInstalledOrNot()
                    // returns an empty name. A non-empty name shows a settings dialog for that
                    // package instead, and the other two cases show the permission-denied message.
                    // The case still returns true in every branch, so the store item can appear
                    // selected while the previous fragment stays on screen.
                    if (!Util.isDeveloperOption()) {
                        if (!Util.isEmulatorDetect()) {
                            String packageName = Util.appInstalledOrNot();
                            if (!TextUtils.isEmpty(packageName)) {
                                Util.showOKSettingIntentDialog(packageName);
                            } else {
                                menuItem.setIcon(getResources().
                                        getDrawable(R.drawable.ic_nv_store_filled));
                                bottomAppBar.getMenu()
                                        .getItem(0).setIcon(getResources()
                                                .getDrawable(R.drawable.ic_nv_home_unfill));
                                bottomAppBar.getMenu()
                                        .getItem(3).setIcon(getResources()
                                                .getDrawable(R.drawable.ic_nv_profile_unfill));
                                bottomAppBar.getMenu()
                                        .getItem(2).setIcon(getResources()
                                                .getDrawable(R.drawable.ic_nv_batch_unfill));
                                fragment = new StoreStudentFragment();
                                OpenFragment(fragment);
                            }

                        } else {
                            Util.showPermissionDenied();
                        }
                    } else {
                        Util.showPermissionDenied();
                    }

                    return true;
                case R.id.profile:
                    menuItem.setIcon(getResources().
                            getDrawable(R.drawable.ic_nv_profile_filled));
                    bottomAppBar.getMenu()
                            .getItem(1).setIcon(getResources()
                                    .getDrawable(R.drawable.ic_nv_store_unfill));
                    bottomAppBar.getMenu()
                            .getItem(0).setIcon(getResources()
                                    .getDrawable(R.drawable.ic_nv_home_unfill));
                    bottomAppBar.getMenu()
                            .getItem(2).setIcon(getResources()
                                    .getDrawable(R.drawable.ic_nv_batch_unfill));
                    fragment = new StudentProfileFragment();
                    OpenFragment(fragment);
                    return true;
                case R.id.batch:
                    menuItem.setIcon(getResources().
                            getDrawable(R.drawable.ic_nv_batch_unfill));
                    bottomAppBar.getMenu()
                            .getItem(3).setIcon(getResources()
                                    .getDrawable(R.drawable.ic_nv_profile_unfill));
                    bottomAppBar.getMenu()
                            .getItem(1).setIcon(getResources()
                                    .getDrawable(R.drawable.ic_nv_store_unfill));
                    bottomAppBar.getMenu()
                            .getItem(0).setIcon(getResources()
                                    .getDrawable(R.drawable.ic_nv_home_unfill));
                    // An empty batch id is passed here, whereas openBatchList passes a specific
                    // id.
                    fragment = new ClassListStudentFragment("");
                    OpenFragment(fragment);
                    return true;

            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        // A true "login" extra marks this launch as coming straight from login. onResume then
        // skips its device check, and getAppsPackage runs its own check through checkDevice
        // instead.
        if (getIntent().hasExtra("login") && getIntent().getBooleanExtra("login", false)) {
            fromLogin = true;
        }
        setContentView(R.layout.activity_student_dashboard);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // onCreate already runs on the UI thread, so runOnUiThread executes init immediately,
        // after setContentView has inflated the views it looks up.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });


    }

    private void init() {
        try {
            frameLayout = findViewById(R.id.frameLayout);
            bottomAppBar = findViewById(R.id.bottomAppBar);
            coordinatorLayout = findViewById(R.id.coordinator);
            // The listener must be attached before the home item is selected, because that
            // selection is what triggers the listener and opens HomeFragment.
            bottomAppBar.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            bottomAppBar.setSelectedItemId(R.id.home);

            // Server calls start before notification routing. Their callbacks arrive later, so any
            // activity opened by a notification is already started when the settings and device
            // check come back.
            serverCallForFetchData();

            if (bundle != null && bundle.containsKey("type")) {
                handleNotification(bundle);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Copies batch details from the extras into Config, then opens the screen named by "type". A
     * missing batch key becomes an empty string, and a missing or empty batch type becomes "free".
     * The enrolled flag is forced to true, so openChat and openAnnouncement can only fail on an
     * empty batch id. A null "type" value makes the switch throw, which the catch only prints.
     */
    private void handleNotification(Bundle bundle) {
        try {
            String notificationType = bundle.getString("type");
            if (bundle.containsKey("id")) {
                bundle.getString("id");
            }
            String batchId = bundle.containsKey("batch_id") ? bundle.getString("batch_id") : "";
            String batchType = bundle.containsKey("batch_type") ? bundle.getString("batch_type") : "";
            String batchName = bundle.containsKey("batch_name") ? bundle.getString("batch_name") : "";
            Config.setSelectedBatchId(batchId);
            Config.setSelectedBatchName(batchName);
            Config.setIsEnrolledInBatch(true);
            if (!TextUtils.isEmpty(batchType)) {
                Config.setSelectedBatchType(batchType);
            } else {
                Config.setSelectedBatchType("free");
            }

            switch (notificationType) {
                case "liveclass":
                    openLiveClass();
                    break;
                case "material":
                    openStudyMaterial();
                    break;
                case "test":
                    openTest();
                    break;
                // "dailyquiz" and any unrecognised type open nothing; the batch values are still
                // written to Config.
                case "dailyquiz":
                    break;
                case "chat":
                    openChat();
                    break;
                case "announcement":
                    openAnnouncement();
                    break;
                case "fee":
                    // Unlike the other types, the fee screen opens without any batch or device
                    // check.
                    startActivity(new Intent(Env.currentActivity, MoneyStudentActivity.class));
                    Util.startAct(Env.currentActivity);
                    break;
                default:
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Uses the same three device checks as the store tab, then needs a selected batch id in
     * Config. Request code 102 routes the screen's result back to onActivityResult, where result
     * code 150 opens the batch list for the selected batch.
     */
    private void openStudyMaterial() {
        try {

            if (!Util.isDeveloperOption()) {
                if (!Util.isEmulatorDetect()) {
                    String packageName = Util.appInstalledOrNot();
                    if (!TextUtils.isEmpty(packageName)) {
                        Util.showOKSettingIntentDialog(packageName);
                    } else {
                        if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                            Intent intent = new Intent(Env.currentActivity, StudyMaterialStudentActivity.class);
                            intent.putExtra("batchid_view", Config.getSelectedBatchId());
                            intent.putExtra("batch_name", Config.getSelectedBatchName());
                            startActivityForResult(intent, 102);
                            Util.startAct(Env.currentActivity);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                        }
                    }
                } else {
                    Util.showPermissionDenied();
                }
            } else {
                Util.showPermissionDenied();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same checks as openStudyMaterial, but the test screen is started through
     * Env.currentActivity.startActivity without a request code, so no result comes back here.
     */
    private void openTest() {
        try {
            if (!Util.isDeveloperOption()) {
                if (!Util.isEmulatorDetect()) {
                    String packageName = Util.appInstalledOrNot();
                    if (!TextUtils.isEmpty(packageName)) {
                        Util.showOKSettingIntentDialog(packageName);
                    } else {
                        if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                            Intent intent = new Intent(Env.currentActivity, TestV2StudentActivity.class);
                            intent.putExtra("batch_id", Config.getSelectedBatchId());
                            intent.putExtra("batchName", Config.getSelectedBatchName());
                            intent.putExtra("image", Config.getSelectedBatchImage());
                            Env.currentActivity.startActivity(intent);
                            Util.startAct(Env.currentActivity);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                        }
                    }
                } else {
                    Util.showPermissionDenied();
                }
            } else {
                Util.showPermissionDenied();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same checks as openStudyMaterial; request code 110 lets a result code of 150 from the live
     * class screen reopen the batch list.
     */
    public void openLiveClass() {
        try {
            if (!Util.isDeveloperOption()) {
                if (!Util.isEmulatorDetect()) {
                    String packageName = Util.appInstalledOrNot();
                    if (!TextUtils.isEmpty(packageName)) {
                        Util.showOKSettingIntentDialog(packageName);
                    } else {
                        if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                            Intent intent = new Intent(Env.currentActivity, LiveClassActivity.class);
                            intent.putExtra("batch_id", Config.getSelectedBatchId());
                            startActivityForResult(intent, 110);
                            Util.startAct(Env.currentActivity);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, "Please select your batch first", Env.currentActivity);
                        }
                    }
                } else {
                    Util.showPermissionDenied();
                }
            } else {
                Util.showPermissionDenied();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The enrollment flag is checked before the batch id. With an example state of enrolled true
     * and an empty batch id, the user sees "Please select your batch first".
     */
    private void openAnnouncement() {
        try {
            if (Config.getIsEnrolledInBatch()) {
                if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                    Intent intent = new Intent(Env.currentActivity, StudentAnnouncementListActivity.class);
                    intent.putExtra("batchId", Config.getSelectedBatchId());
                    startActivity(intent);
                    Util.startAct(Env.currentActivity);
                } else {
                    Util.showOKDialog("Please select your batch first");
                }
            } else {
                Util.showOKDialog("You are not enrolled in this batch");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The chat list gets no extras, unlike the other screens; only Config's enrollment flag and a
     * non-empty selected batch id gate it.
     */
    private void openChat() {
        try {
            if (Config.getIsEnrolledInBatch()) {
                if (!TextUtils.isEmpty(Config.getSelectedBatchId())) {
                    startActivity(new Intent(Env.currentActivity, ChatListStudentActivity.class));
                    Util.startAct(Env.currentActivity);
                } else {
                    Util.showOKDialog("Please select your batch first");
                }
            } else {
                Util.showOKDialog("You are not enrolled in this batch");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Right after login the device check is left to getAppsPackage, which calls checkDevice
        // and clears fromLogin on a successful response. Later resumes check the device here
        // through Util.checkDevice, using the single-device flag saved by the last settings fetch.
        if (!fromLogin) {
            if (Util.hasInternet(Env.currentActivity)) {
                if (Config.getSingleDeviceMode()) {
                    Util.checkDevice(coordinatorLayout, Util.getUniqueIMEIId(Env.currentActivity));
                }
            } else {
                Util.showNoInternetToast();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back presses do not pop the fragment entries
        // that OpenFragment adds to the back stack; they only arm or trigger the exit.
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.Please_click_BACK_again_to_exit), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }

    /**
     * The transaction is posted to a Handler rather than committed at once, so it runs on a later
     * pass of the main looper. Callers such as openBatchList can trigger two calls in a row, and
     * the later one replaces the earlier one. Every call adds a back-stack entry.
     */
    public void OpenFragment(final Fragment fragment) {
        try {
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frameLayout, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The push token is sent only when Config holds a non-empty one. The settings fetch, the
     * analytics screen name and the Play Store update check all need a connection, and with none
     * the method returns without a message.
     */
    private void serverCallForFetchData() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                if (!TextUtils.isEmpty(Config.getFcmToken())) {
                    updateFCMServer();
                }

            }
            if (Util.hasInternet(Env.currentActivity)) {
                getAppsPackage();

                mFirebaseAnalytics.setCurrentScreen(this, "Student Home", null);
                Util.checkPlayStoreUpdate(Env.currentActivity);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends the stored push token as a text/plain body, authorised by the JWT from Config. The
     * response code is read but not acted on, and both callbacks only dismiss the progress dialog.
     */
    private void updateFCMServer() {
        try {
            RequestBody fcmToken = RequestBody.create(
                    MediaType.parse("text/plain"), Config.getFcmToken());
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> call = apiInterface.updateFCMStudent(Config.getJwtToken(), fcmToken);
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            GenericData genericData = response.body();
                            genericData.getCode();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Util.dismissProDialog();
                }

            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private boolean fromLogin = false;
    private boolean permissionDeny = true;

    //getting package list
    private void getAppsPackage() {
        try {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<ApplicationPackageData> call = apiInterface.getAppsPackage(Config.getJwtToken());
            call.enqueue(new Callback<ApplicationPackageData>() {
                @Override
                public void onResponse(Call<ApplicationPackageData> call, Response<ApplicationPackageData> response) {
                    Util.dismissProDialog();

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            ApplicationPackageData applicationPackageData = response.body();
                            Config.setAppPackageList(new Gson().toJson(applicationPackageData.getData()));
                            Config.setEmulatorMode(applicationPackageData.getSettings().getSettings().isEmulator_protection());
                            Config.setSingleDeviceMode(applicationPackageData.getSettings().getSettings().isStudent_single_device());
                            Config.setScreenShotMode(applicationPackageData.getSettings().getSettings().isScreenshot_protection());
                            Config.setDeveloperMode(applicationPackageData.getSettings().getSettings().isDev_mode_protection());
                            Config.setSingleDeviceModeCheck(applicationPackageData.getSettings().getSettings().isSingle_device_permission());
                            // When single-device mode is on, a launch from login runs checkDevice,
                            // which can redirect to NewDeviceAlert. Any other launch uses
                            // Util.checkDevice with the coordinator layout.
                            if (Config.getSingleDeviceMode()) {

                                if (fromLogin) {
                                    if (Util.hasInternet(Env.currentActivity)) {
                                        checkDevice(Util.getUniqueIMEIId(Env.currentActivity));
                                    } else {
                                        Util.showNoInternetToast();
                                    }

                                } else {
                                    if (Util.hasInternet(Env.currentActivity)) {
                                        if (Config.getSingleDeviceMode()) {
                                            Util.checkDevice(coordinatorLayout, Util.getUniqueIMEIId(Env.currentActivity));
                                        }
                                    } else {
                                        Util.showNoInternetToast();
                                    }
                                }
                            }
                        }
                    } else {
                        // Only an unsuccessful HTTP status shows the error snackbar; a network
                        // failure in onFailure just prints the cause.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ApplicationPackageData> call, Throwable t) {
                    System.out.println(t.getCause());
                    Util.dismissProDialog();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Returns without a request when the device id is empty. Otherwise it asks the server whether
     * this device may be used, sending the JWT, the id and the device name.
     */
    private void checkDevice(String IMEI) {
        if (TextUtils.isEmpty(IMEI)) {
            return;
        }
        try {

            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> call = apiInterface.checkDevice(Config.getJwtToken(), IMEI, Util.getDeviceName());
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    if (response.body() != null && response.isSuccessful()) {
                        // Any successful response clears fromLogin, so later onResume calls run
                        // the device check through Util instead of skipping it.
                        fromLogin = false;
                        GenericData genericData = response.body();
                        if (genericData != null && genericData.getCode() == 200) {
                            // A code of 200 with isPass false marks this as a new device in
                            // Config, opens NewDeviceAlert and closes the dashboard. Any other
                            // code, or pass true, leaves the user here.
                            if (!genericData.isPass()) {
                                Config.setNewDevice(true);
                                Env.currentActivity.startActivity(new Intent(Env.currentActivity, NewDeviceAlert.class));
                                finish();
                            }
                        }
                    } else {
                        Util.dismissProDialog();
                        try {
                            // An error response is parsed as JSON and its "error" field is shown.
                            // A body that is not JSON or has no "error" key throws JSONException,
                            // which is only printed.
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            String msg = jsonObject.getString("error");
                            Util.showErrorSnackBar(coordinatorLayout, msg, Env.currentActivity);

                        } catch (JSONException e) {
                            e.printStackTrace();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    System.out.println(t.getCause());
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);

                }

            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        // The success snackbar appears before server verification. Without a connection, the
        // payment is never sent for verification from here and only a toast is shown.
        Util.showSuccessSnackBar(coordinatorLayout, "Payment has been successfully made.", Env.currentActivity);
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            verifyRazorPayment(paymentData, razorpayPaymentId);
        } else {
            Util.showToast(getResources().getString(R.string.no_internet));
        }

    }

    @Override
    public void onPaymentError(int i, String msg, PaymentData paymentData) {
        try {
            final JSONObject json = new JSONObject(msg);
            JSONObject failureResponse = null;
            if (json.has("error")) {
                failureResponse = json.getJSONObject("error");
            }
            String errorDescription = "";
            if (failureResponse != null && failureResponse.has("description")) {
                errorDescription = failureResponse.getString("description");
            }
            Util.showErrorSnackBar(coordinatorLayout, errorDescription, Env.currentActivity);
            openBatchList("");
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * This sends Razorpay's order id, payment id and signature, together with the purchase id the
     * server created the order with (AllBatchFragment.purchaseId), to the server for checking. The payment is treated as complete only when the server answers
     * with code 200.
     */
    private void verifyRazorPayment(PaymentData paymentData, String purchasseId) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        RazorPayVerifyOrderRequest razorPayVerifyOrderRequest = new RazorPayVerifyOrderRequest();
        // The purchase id comes from the static field in AllBatchFragment, which must already hold
        // the id of the order being paid; the purchasseId parameter is only used again when the
        // call is retried.
        razorPayVerifyOrderRequest.setPurchase_id(AllBatchFragment.purchaseId);
        razorPayVerifyOrderRequest.setRazorpay_order_id(paymentData.getOrderId());
        razorPayVerifyOrderRequest.setRazorpay_payment_id(paymentData.getPaymentId());
        razorPayVerifyOrderRequest.setRazorpay_signature(paymentData.getSignature());

        Call<GenericData> call = apiInterface.verifyOrderBatch(Config.getJwtToken(), razorPayVerifyOrderRequest);
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    GenericData verifyPaymentResponseData = response.body();
                    // Only a body code of 200 counts as success; a successful HTTP response with
                    // another code closes the dialog and shows nothing.
                    if (verifyPaymentResponseData != null && verifyPaymentResponseData.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, "Success", Env.currentActivity);
                        openBatchList("");
                    }
                } else {
                    try {
                        // The "error" field wins, and "message" is used only when "error" is
                        // missing or empty. For example, {"message":"Order expired"} shows "Order
                        // expired".
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String msg = "";
                        if (jsonObject.has("error")) {
                            msg = jsonObject.getString("error");
                        }
                        if (TextUtils.isEmpty(msg)) {
                            if (jsonObject.has("message")) {
                                msg = jsonObject.getString("message");
                            }
                        }
                        Util.showErrorSnackBar(coordinatorLayout, msg, Env.currentActivity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                System.out.println(t.getCause());
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                // After a network failure the same verification is retried 2000 ms later with the
                // same payment data, showing the progress dialog again. Each failure schedules
                // another attempt, and a missing connection at that moment shows a toast and stops
                // the retries.
                if (paymentData != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Util.hasInternet(Env.currentActivity)) {
                                Util.showProDialog(Env.currentActivity);
                                verifyRazorPayment(paymentData, purchasseId);
                            } else {
                                Util.showToast(getResources().getString(R.string.no_internet));
                            }
                        }
                    }, 2000);
                }

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 150 from any started screen opens the batch list for the batch selected in
        // Config, whatever the request code. Other results go to the current fragment only when it
        // is the store or the profile fragment.
        if (resultCode == 150) {
            openBatchList(Config.getSelectedBatchId());
        } else if (fragment instanceof StoreStudentFragment) {
            ((StoreStudentFragment) fragment).onActivityResult(requestCode, resultCode, data);
        } else if (fragment instanceof StudentProfileFragment) {
            ((StudentProfileFragment) fragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog still showing from a pending server call, so it does not stay
        // on screen after the activity leaves the foreground.
        Util.dismissProDialog();
    }

    /**
     * Selecting the batch item fires the navigation listener, which already posts a
     * ClassListStudentFragment with an empty id. The fragment posted here with batchId runs
     * afterwards and replaces it, leaving two back-stack entries.
     */
    private void openBatchList(String batchId) {
        try {
            bottomAppBar.setSelectedItemId(R.id.batch);
            fragment = new ClassListStudentFragment(batchId);
            OpenFragment(fragment);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * As in openBatchList, selecting the profile item already opens a StudentProfileFragment
     * through the listener, and the one posted here replaces it; the field fragment ends up
     * pointing to this second instance.
     */
    public void openProfile() {
        try {
            bottomAppBar.setSelectedItemId(R.id.profile);
            fragment = new StudentProfileFragment();
            OpenFragment(fragment);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


}
