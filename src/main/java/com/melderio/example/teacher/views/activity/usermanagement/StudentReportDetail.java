/*
 * Shows the header from the Student extra at once, then fetches the full report with the saved
 * token. Only a 200 reply builds the pager, from the extra plus the server's student, purchases
 * and report data. Until then the tabs stay empty. When the device is offline or the load fails,
 * only a toast or snackbar appears, with no retry.
 */
package com.melderio.example.teacher.views.activity.usermanagement;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.teacher.adapter.usermanagment.StudentReportDetailViewPagerAdapter;
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one student's profile header and, once the report has loaded, the batches, purchases and
 * profile tabs, for the Student passed as the "StudentData" extra.
 */
public class StudentReportDetail extends BaseActivity {
    private ImageView imvBack;
    private TabLayout tab_layout;
    private ViewPager viewPager;
    private Student student;
    private CircleImageView civProfileImage;
    private TextView txtName, txtMobileNumber;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Cached in memory and on disk, honouring EXIF orientation; built in init before the first
     * image load uses it.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_report_detail);
        // Null when the extra is absent; setDataonUI's catch hides the header failure, and the
        // report request then throws inside init's try, so nothing loads.
        student = getIntent().hasExtra("StudentData") ? (Student) getIntent().getSerializableExtra("StudentData") : null;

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
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .build();

            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            tab_layout = (TabLayout) findViewById(R.id.tab_layout);
            imvBack = (ImageView) findViewById(R.id.imvBack);
            txtName = (TextView) findViewById(R.id.txtName);
            txtMobileNumber = (TextView) findViewById(R.id.txtMobileNumber);
            civProfileImage = (CircleImageView) findViewById(R.id.civProfileImage);
            viewPager = findViewById(R.id.viewPager);
            // Keeps two pages on each side of the current one alive, so with three tabs none is
            // rebuilt while swiping.
            viewPager.setOffscreenPageLimit(2);
            imvBack.setOnClickListener(this);

            // The header needs no network; the pager waits for the request below.
            setDataonUI(student);
            getStudentReport();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDataonUI(Student student) {
        try {
            // The profile image path is appended directly to the base URL, and the loader fetches
            // it asynchronously into the circle view.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + student.getProfileimage(), civProfileImage, options);
            txtName.setText(student.getName());
            // The "+91-" prefix is always added, whatever the stored number holds.
            txtMobileNumber.setText("+91-" + student.getPhone_number());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getStudentReport() {
        // Offline shows a toast only; the pager is never set up and nothing retries.
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            apiInterface.getStudentReport(Config.getJwtToken(), student.getId()).enqueue(new Callback<StudentReportData>() {
                @Override
                public void onResponse(Call<StudentReportData> call, Response<StudentReportData> response) {
                    Util.dismissProDialog();
                    StudentReportData res = response.body();
                    // Only the body is checked: an error response has no parsed body, so it falls
                    // to the error snackbar, and so does a code other than 200.
                    if (res != null && res.getCode() == 200) {
                        setViewPager(res);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<StudentReportData> call, Throwable t) {
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            });
        } else {
            Util.showNoInternetToast();
        }
    }

    private void setViewPager(StudentReportData res) {
        try {
            // The adapter gets both the Student from the intent and the server's student record,
            // along with the purchases and report lists.
            viewPager.setAdapter(new StudentReportDetailViewPagerAdapter(getSupportFragmentManager(), student,
                    res.getStudent(), res.getData().getPurchases(), res.getData().getReport()));
            // Runs after setAdapter so the tabs can take their titles from the new adapter.
            tab_layout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imvBack) {
            finish();
            Util.endAct(Env.currentActivity);
        }
    }
}
