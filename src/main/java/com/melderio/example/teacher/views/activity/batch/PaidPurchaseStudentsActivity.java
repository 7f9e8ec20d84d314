/*
 * Shows the purchases of one batch. onCreate reads the batch id and name from the Intent, and init
 * wires the toolbar and the back button. It then asks BatchViewModel for the purchases and, on a
 * 200 answer, places a PurchaseFragment holding them in the container. Any other answer, or none,
 * ends in an error snackbar.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;

import com.melderio.example.R;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.teacher.views.fragment.usermanagment.PurchaseFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

/**
 * The purchases made for a paid batch, listed by PurchaseFragment with its status filters.
 */
public class PaidPurchaseStudentsActivity extends BaseActivity {
    private CoordinatorLayout coordinatorLayout;
    private String batch_id = "";
    private String batch_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent extra becomes an empty string, so the request is still sent, with an empty
        // batch id.
        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        batch_name = getIntent().hasExtra("batch_name") ? getIntent().getStringExtra("batch_name") : "";
        setContentView(R.layout.activity_paid_purchase_students);
        // Called on the main thread, runOnUiThread runs init at once, so the views are set up by
        // the time onCreate returns.
        runOnUiThread(this::init);
    }

    private void init() {
        try {
            // Found first, because the error snackbar in the sync callback needs it.
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(batch_name);
            ImageButton imbBack = findViewById(R.id.imbBack);
            imbBack.setOnClickListener(this::onClick);
            syncPurchasesWithServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncPurchasesWithServer() {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            // Scoped to this activity, so the same view model instance is returned again after a
            // configuration change.
            BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
            batchViewModel.init();
            // LiveData delivers only while the activity is at least started, so the fragment
            // transaction is not committed while the screen is in the background.
            batchViewModel.getPurchaseStudents(batch_id).observe(this, response -> {
                if (response != null && response.getCode() == 200) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.flContainer, PurchaseFragment.newInstance(response.getPurchases())).commit();
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                }
            });
        } else {
            Util.showNoInternetToast();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imbBack) {
            finish();
            Util.endAct(Env.currentActivity);
        }
    }
}
