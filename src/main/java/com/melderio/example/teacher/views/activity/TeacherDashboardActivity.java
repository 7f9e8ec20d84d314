/*
 * Hosts the teacher's main screens in one frame that a bottom navigation bar swaps. The fragment
 * field remembers the last screen opened, so activity results can be passed to it. On creation,
 * init sets up the views and selects the home tab, which runs the navigation listener and opens
 * the home screen. When online, it then sends the stored FCM token to the server and checks for a
 * store update. Connectivity changes arrive through the registered receiver and the application
 * listener set in onResume, and show as snackbars in the coordinator layout. Back must be pressed
 * twice within two seconds to finish.
 */
package com.melderio.example.teacher.views.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.melderio.example.application.YourApplication;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.receiver.ConnectivityReceiver;
import com.melderio.example.teacher.views.fragment.TeacherHomeFragment;
import com.melderio.example.teacher.views.fragment.TeacherProfileFragment;
import com.melderio.example.teacher.views.fragment.batch.ClassListTeacherFragment;
import com.melderio.example.teacher.views.fragment.store.StoreTeacherFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherDashboardActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Image loading options built in init: memory and disk caching on, with EXIF orientation taken
     * into account.
     */
    private DisplayImageOptions options;
    public static final int RequestPermissionCode = 1;
    /**
     * Set by the first back press and cleared by a runnable 2000 ms later; it decides whether the
     * next press finishes the activity.
     */
    boolean doubleBackToExitPressedOnce;
    private BottomNavigationView bottomAppBar;
    private FrameLayout frameLayout;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ConnectivityReceiver myReceiver = new ConnectivityReceiver();
    private CoordinatorLayout coordinatorLayout;
    /**
     * The last screen opened by the navigation listener or openProfile, and the target of
     * onActivityResult forwarding. It stays null until the first selection, and then no result is
     * forwarded.
     */
    private Fragment fragment=null;

    public TeacherDashboardActivity() {
        doubleBackToExitPressedOnce = false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_home);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // onCreate already runs on the UI thread, so runOnUiThread runs init at once rather than
        // queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }


    private void init() {
        try {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            frameLayout = findViewById(R.id.frameLayout);
            bottomAppBar = findViewById(R.id.bottomAppBar);
            coordinatorLayout = findViewById(R.id.coordinator);
            // The listener must be attached before the next line: selecting home is what creates
            // and shows the first fragment, and with the order reversed the frame would start
            // empty.
            bottomAppBar.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            bottomAppBar.setSelectedItemId(R.id.home);
            // Runs after the views are set up, so network work starts only once the first screen
            // is in place.
            serverCallForFetchData();

            // Registration happens only on API 24 and later. On older versions, connectivity
            // changes reach onNetworkConnectionChanged only through the application listener set
            // in onResume.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                registerReceiver(myReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void serverCallForFetchData() {
        try {
            //chk update fcm server
            if (Util.hasInternet(Env.currentActivity)) {
                // The token update is skipped when no FCM token is stored, so an empty value is
                // never sent.
                if (!TextUtils.isEmpty(Config.getFcmToken())) {
                    updateFCMServer();
                }
            }

            if (Util.hasInternet(Env.currentActivity)) {
                // Records the screen name in analytics only when online, together with the store
                // update check.
                mFirebaseAnalytics.setCurrentScreen(this,"Teacher Home", null);
                // chk app new version available in playstore or not
                Util.checkPlayStoreUpdate(Env.currentActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // listen for network connectivity changes
        YourApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in init goes with the activity.
        try {
            // On API levels below 24 the receiver was never registered, so this call throws; the
            // catch keeps onDestroy from failing.
            unregisterReceiver(myReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // A second press while the flag is still set closes the activity; it does not pop the
        // fragment back stack.
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.Please_click_BACK_again_to_exit), Toast.LENGTH_SHORT).show();

        // Example: a press at 0 s shows the toast, a press at 1.5 s finishes, but a second press
        // at 2.5 s only shows the toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Menu positions used below: 0 home, 1 store, 2 batch, 3 profile. Each case swaps icons by
     * position, creates a new fragment on every tap, and returns true so the bar marks the item as
     * selected. An unknown id returns false and leaves the selection unchanged.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {

        switch (item.getItemId()){

            case R.id.home:
                item.setIcon(getResources().getDrawable(R.drawable.ic_nv_home_filled));
                bottomAppBar.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_nv_store_unfill));
                bottomAppBar.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.ic_nv_profile_unfill));
                bottomAppBar.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_nv_batch_unfill));
                fragment = new TeacherHomeFragment();
                OpenFragment(fragment);
                return true;

            case R.id.batch:
                item.setIcon(getResources().getDrawable(R.drawable.ic_nv_batch_unfill));
                bottomAppBar.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.ic_nv_profile_unfill));
                bottomAppBar.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_nv_store_unfill));
                bottomAppBar.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_nv_home_unfill));
                fragment = new ClassListTeacherFragment();
                OpenFragment(fragment);
                return true;

            case R.id.store:
                item.setIcon(getResources().getDrawable(R.drawable.ic_nv_store_filled));
                bottomAppBar.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_nv_home_unfill));
                bottomAppBar.getMenu().getItem(3).setIcon(getResources().getDrawable(R.drawable.ic_nv_profile_unfill));
                bottomAppBar.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_nv_batch_unfill));
                fragment = new StoreTeacherFragment();
                OpenFragment(fragment);
                return true;

            case R.id.profile:
                item.setIcon(getResources().getDrawable(R.drawable.ic_nv_profile_filled));
                bottomAppBar.getMenu().getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_nv_store_unfill));
                bottomAppBar.getMenu().getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_nv_home_unfill));
                bottomAppBar.getMenu().getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_nv_batch_unfill));
                fragment = new TeacherProfileFragment();
                OpenFragment(fragment);
                return true;
        }
        return false;
    };

    @Override
    public void onClick(View v) {

    }

    /**
     * Replaces whatever is in frameLayout, with custom animations above KitKat. Each call adds an
     * unnamed back stack entry, and any exception is printed and swallowed.
     */
    public void OpenFragment(Fragment fragment){
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                transaction.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_close_exit);
            }
            transaction.replace(R.id.frameLayout, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }catch (Exception e){e.printStackTrace();}
    }

    //method to update fcm token
    private void updateFCMServer(){
        try {
            // The token goes as a text/plain body, with the stored JWT passed to profileupdate
            // alongside it.
            RequestBody fcmTokenBody = RequestBody.create(MediaType.parse("text/plain"), Config.getFcmToken());
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            // The call runs asynchronously; both the success and failure paths dismiss the shared
            // progress dialog.
            apiInterface.profileupdate(Config.getJwtToken(), fcmTokenBody).enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    final GenericData body = response.body();
                    if (response.isSuccessful() && body != null) {
                        body.getCode();
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Util.dismissProDialog();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The message goes to the coordinator layout: a success bar on connect and an error bar
        // with the no-internet string otherwise.
        if(isConnected){
            Util.showSuccessSnackBar(coordinatorLayout, "Connected",Env.currentActivity);
        }else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet),Env.currentActivity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on by the type of the current fragment. Exactly one branch matches,
        // and none when fragment is null.
        if (fragment instanceof StoreTeacherFragment) {
            StoreTeacherFragment storeTeacherFragment = (StoreTeacherFragment) fragment;
            storeTeacherFragment.onActivityResult(requestCode, resultCode, data);
        } else if (fragment instanceof TeacherHomeFragment) {
            TeacherHomeFragment teacherHomeFragment = (TeacherHomeFragment) fragment;
            teacherHomeFragment.onActivityResult(requestCode, resultCode, data);
        } else if (fragment instanceof ClassListTeacherFragment) {
            ClassListTeacherFragment classListTeacherFragment = (ClassListTeacherFragment) fragment;
            classListTeacherFragment.onActivityResult(requestCode, resultCode, data);
        }else if (fragment instanceof TeacherProfileFragment) {
            TeacherProfileFragment profileFragment = (TeacherProfileFragment) fragment;
            profileFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Lets other screens switch to the profile tab: the item is selected so the icons update, and
     * fragment is reset so later results reach the profile screen.
     */
    public void openProfile() {
        try{
            bottomAppBar.setSelectedItemId(R.id.profile);
            fragment = new TeacherProfileFragment();
            OpenFragment(fragment);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
