/*
 * Presents the students of a subscription batch. onCreate reads the batch id, name and payment
 * settings from the Intent. init sets the title, hooks up the back and add buttons and fills the
 * tabs from PaidSubscriptionBatchViewPagerAdapter. The add button opens the management screen only
 * for users allowed to edit batches or for admins, and otherwise shows a no-permission dialog.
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
import com.melderio.example.teacher.adapter.batches.PaidSubscriptionBatchViewPagerAdapter;
import com.melderio.example.teacher.dao.ClassDetailsData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/**
 * The students of a subscription batch in two tabs, active and expired; adding opens
 * ManageSubcriptionStudentActivity with the batch's months.
 */
public class PaidSubcriptionBatchStudentsActivity extends BaseActivity {
    private ImageButton imbBack;
    private Toolbar toolbar;
    private TabLayout tabLiveClass;
    private ViewPager vpLiveClass;
    private ExtendedFloatingActionButton btnAddNew;
    private String batch_id = "";
    private String batch_name = "";
    private ClassDetailsData.BatchBean.PaymentsBean paymentsBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        batch_name = getIntent().hasExtra("batch_name") ? getIntent().getStringExtra("batch_name") : "";
        // getSerializableExtra returns null when no extra was sent, and that null is passed on
        // unchanged to the next screen.
        paymentsBean = (ClassDetailsData.BatchBean.PaymentsBean) getIntent().getSerializableExtra("paymentsBean");
        setContentView(R.layout.activity_paid_batch_students);
        runOnUiThread(this::init);
    }

    private void init() {
        try {
            tabLiveClass = findViewById(R.id.tabLiveClass);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(batch_name);
            vpLiveClass = findViewById(R.id.vpLiveClass);
            btnAddNew = findViewById(R.id.btnAddNew);
            imbBack = findViewById(R.id.imbBack);
            imbBack.setOnClickListener(this::onClick);
            btnAddNew.setOnClickListener(this::onClick);
            // The adapter gets the batch id and name, and it must be set before
            // setupWithViewPager, which creates one tab per page from the adapter's page titles.
            vpLiveClass.setAdapter(new PaidSubscriptionBatchViewPagerAdapter(getSupportFragmentManager(), batch_id, batch_name));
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
            // Both checks read app-wide Config flags at click time, so a change in permissions
            // applies from the next tap.
            if (Config.getIsBatchesEditCreate() || Config.getIsAdmin()) {
                // onActivityResult receives request code 111 when that screen returns; the extras
                // repeat this screen's own, so the next screen works on the same batch and the
                // same payments data.
                startActivityForResult(new Intent(Env.currentActivity, ManageSubcriptionStudentActivity.class)
                        .putExtra("batch_id", batch_id)
                        .putExtra("batch_name", batch_name)
                        .putExtra("paymentsBean", paymentsBean), 111);
                Util.startAct(Env.currentActivity);
            } else {
                Util.showOKDialog(getResources().getString(R.string.no_permission));
            }
        }
    }
}
