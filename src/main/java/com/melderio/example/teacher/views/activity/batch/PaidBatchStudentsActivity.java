/*
 * Lists the students of one paid batch in tabs, with batch_id and batch_name taken from the launch
 * intent (empty when absent). init binds the toolbar, tabs and pager and builds a pager adapter
 * scoped to batch_id. The add button opens ManagePaidStudentActivity for that batch when the user
 * may edit batches or is an admin.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.batches.PaidBatchViewPagerAdapter;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class PaidBatchStudentsActivity extends BaseActivity {
    private ImageButton imbBack;
    private Toolbar toolbar;
    private TabLayout tabLiveClass;
    private ViewPager vpLiveClass;
    private PaidBatchViewPagerAdapter paidBatchViewPagerAdapter;
    private ExtendedFloatingActionButton btnAddNew;
    private String batch_id = "";
    private String batch_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before init, which uses batch_name as the toolbar title and batch_id for
        // the pager and the add-student screen.
        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        batch_name = getIntent().hasExtra("batch_name") ? getIntent().getStringExtra("batch_name") : "";
        setContentView(R.layout.activity_paid_batch_students);
        // From the main thread this runs init immediately rather than posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            tabLiveClass = findViewById(R.id.tabLiveClass);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(batch_name);
            vpLiveClass = (ViewPager) findViewById(R.id.vpLiveClass);
            btnAddNew = findViewById(R.id.btnAddNew);
            imbBack = (ImageButton) findViewById(R.id.imbBack);
            imbBack.setOnClickListener(this::onClick);
            btnAddNew.setOnClickListener(this::onClick);
            setViewPager();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViewPager() {
        try {
            paidBatchViewPagerAdapter = new PaidBatchViewPagerAdapter(getSupportFragmentManager(), batch_id);
            vpLiveClass.setAdapter(paidBatchViewPagerAdapter);
            // ViewPager raises any limit below one to its default of one, so neighbouring pages
            // are still created.
            vpLiveClass.setOffscreenPageLimit(0);
            tabLiveClass.setupWithViewPager(vpLiveClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imbBack) {
            finish();
            Util.endAct(Env.currentActivity);
        } else if (id == R.id.btnAddNew) {
            // Either permission flag allows adding; otherwise a no-permission dialog is shown.
            if (Config.getIsBatchesEditCreate() || Config.getIsAdmin()) {
                Intent intent = new Intent(Env.currentActivity, ManagePaidStudentActivity.class);
                intent.putExtra("batch_id", batch_id);
                intent.putExtra("batch_name", batch_name);
                // Started with request code 111, so the result comes back to this activity.
                startActivityForResult(intent, 111);
                Util.startAct(Env.currentActivity);
            } else {
                Util.showOKDialog(getResources().getString(R.string.no_permission));
            }
        }
    }
}
