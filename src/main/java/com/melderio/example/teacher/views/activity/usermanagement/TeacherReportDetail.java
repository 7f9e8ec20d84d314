/*
 * Shows one teacher's details: a header with profile photo, name, phone number and the text from
 * getFp_data, above tabs backed by a ViewPager. The teacher arrives as the Serializable intent
 * extra "TeacherData". setViewPager passes its id to the pager adapter, and setDataonUI fills the
 * header. If the extra is absent, teacher is null, each of those methods throws inside its try
 * block, and the pager and header stay empty.
 */
package com.melderio.example.teacher.views.activity.usermanagement;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.teacher.adapter.usermanagment.TeacherReportDetailViewPagerAdapter;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TeacherReportDetail extends BaseActivity {
    private TeacherReportDetailViewPagerAdapter teacherReportDetailViewPagerAdapter;
    private ImageView imvBack;
    private TabLayout tab_layout;
    private ViewPager viewPager;
    private Teacher teacher;
    private CircleImageView civProfileImage;
    private TextView txtName,txtMobileNumber,txtCochingName;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_report_detail);
        teacher  = getIntent().hasExtra("TeacherData")?(Teacher) getIntent().getSerializableExtra("TeacherData"):null;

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

            tab_layout = (TabLayout) findViewById(R.id.tab_layout);
            imvBack = (ImageView) findViewById(R.id.imvBack);

            txtName = (TextView) findViewById(R.id.txtName);
            txtMobileNumber = (TextView) findViewById(R.id.txtMobileNumber);
            txtCochingName = (TextView) findViewById(R.id.txtCochingName);
            civProfileImage = (CircleImageView) findViewById(R.id.civProfileImage);
            viewPager = findViewById(R.id.viewPager);
            // Keeps up to two pages on each side of the current one alive instead of recreating
            // them on swipe.
            viewPager.setOffscreenPageLimit(2);
            imvBack.setOnClickListener(this);


            setViewPager();
            setDataonUI(teacher);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDataonUI(Teacher teacher) {
        try{
            // The image URL is the API base URL with the teacher's profileimage path appended; the
            // options cache the image in memory and on disk.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + teacher.getProfileimage(), civProfileImage, options);

            txtName.setText(teacher.getName());
            // The number is shown with a fixed "+91-" prefix placed directly before the stored
            // phone number.
            txtMobileNumber.setText("+91-" + teacher.getPhone_number());
            txtCochingName.setText(teacher.getFp_data());

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * set ViewPager
     **/
    private void setViewPager() {
        try {
            // The adapter gets only the teacher's id; setupWithViewPager then builds the tabs from
            // the adapter's pages.
            teacherReportDetailViewPagerAdapter = new TeacherReportDetailViewPagerAdapter(getSupportFragmentManager(), teacher.getId());
            viewPager.setAdapter(teacherReportDetailViewPagerAdapter);
            tab_layout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes this screen and then calls Util.endAct on the current activity.
        switch (v.getId()) {
            case R.id.imvBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            default:

                break;
        }
    }
}
