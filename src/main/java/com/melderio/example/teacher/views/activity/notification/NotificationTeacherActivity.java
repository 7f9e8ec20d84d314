/*
 * Shows how many new students are waiting for an action and opens ActionTeacherActivity so the
 * teacher can handle them. init writes the count stored in Config into the label. Tapping the row
 * opens the action screen only when that count is above zero. When the action screen returns
 * result 110, getNotification reloads the actions, writes the new count back to Config and the
 * label, and hides the main area when none remain.
 */
package com.melderio.example.teacher.views.activity.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.dao.NotificationActionData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationTeacherActivity extends BaseActivity {

    private ImageView imvBack;
    private List<NotificationActionData.ActionsBean> list = new ArrayList<>();
    private LinearLayoutCompat llMain;
    private CoordinatorLayout coordinatorLayout;
    private NotificationActionData notificationActionData = null;
    private TextView txtStudentCount;
    private RelativeLayout rlStudent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_teacher);
        /*
         * Starting all other tasks on UI thread
         * */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /*
     * Initialize the view_package
     * */
    private void init() {
        try {
            imvBack = (ImageView) findViewById(R.id.imvBack);
            txtStudentCount = (TextView) findViewById(R.id.txtStudentCount);
            rlStudent = (RelativeLayout) findViewById(R.id.rlStudent);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            llMain = (LinearLayoutCompat) findViewById(R.id.llMain);

            imvBack.setOnClickListener(this);
            rlStudent.setOnClickListener(this);
            // The label uses the cached Config count; no request is made when the screen opens.
            txtStudentCount.setText(Config.getNotificationCount() + " " + getResources().getString(R.string.New_Students));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Handling View Click Event
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.rlStudent:
                // With a count of zero the tap does nothing.
                if (Config.getNotificationCount() > 0) {
                    // Request code 105 is not checked on return; onActivityResult reacts to result
                    // code 110 alone.
                    startActivityForResult(new Intent(Env.currentActivity, ActionTeacherActivity.class), 105);
                    Util.startAct(Env.currentActivity);
                }
                break;
        }
    }

    /*
     *  Getting user notification's
     * */
    private void getNotification() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.getNotificationAction(Config.getJwtToken()).enqueue(new Callback<NotificationActionData>() {
            @Override
            public void onResponse(Call<NotificationActionData> call, Response<NotificationActionData> response) {
                Util.dismissProDialog();
                if (response.body() != null && response.isSuccessful()) {
                    NotificationActionData mData = response.body();
                    if (mData != null && response.isSuccessful()) {
                        notificationActionData = mData;
                        // Example: three returned actions set the Config count to 3 and the label
                        // to 3 followed by the New_Students text. Zero actions store 0, so later
                        // taps on the row do nothing.
                        if (mData.getActions().size() > 0) {
                            Config.setNotificationCount(mData.getActions().size());
                            txtStudentCount.setText(mData.getActions().size() + " " + getResources().getString(R.string.New_Students));
                            list.clear();
                            list.addAll(mData.getActions());
                        } else {
                            Config.setNotificationCount(0);
                            llMain.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // An error response and a network failure both hide the main area and show a
                    // server error snackbar.
                    llMain.setVisibility(View.GONE);
                    Util.showErrorSnackBar(coordinatorLayout,
                            getResources().getString(R.string.server_error_try),
                            Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<NotificationActionData> call, Throwable t) {
                llMain.setVisibility(View.GONE);
                Util.showErrorSnackBar(coordinatorLayout,
                        getResources().getString(R.string.server_error),
                        Env.currentActivity);
                Util.dismissProDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the count and label unchanged. Without internet only a
        // toast is shown and no reload happens.
        if (resultCode == 110) {
            if (Util.hasInternet(Env.currentActivity)) {
                getNotification();
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }
        }
    }
}
