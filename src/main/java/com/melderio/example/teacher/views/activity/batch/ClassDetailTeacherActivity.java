/*
 * Shows a teacher's view of one batch. onCreate reads a batch id from the launching intent, binds
 * the views, and starts a BatchViewModel request while a skeleton placeholder covers the content.
 * setDataOnUI then fills in the name, description, payment type, counts, start date and teacher
 * rows. The count rows and arrow buttons open per-type student screens for a result with request
 * code 111. onActivityResult either closes this screen too or updates a count from a returned
 * "size" extra. batchBean holds the loaded response and is read by the click handler, so those
 * click paths rely on a finished load.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.ClassDetailsData;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.teacher.views.activity.notification.NotificationTeacherActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ClassDetailTeacherActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageButton imbBack, imbEdit;
    /**
     * Stays empty when the launching intent has no "batch_id" extra, and this value is what gets
     * sent to the server and forwarded to child screens.
     */
    private String batch_id = "";
    private CoordinatorLayout coordinatorLayout;
    private TextView txtDescription, txtStudentCount, txtRequestCount,
            txtPaymentCount, txtDate, txtType, txtBlock, txtBatchName;

    private DisplayImageOptions options;
    private LinearLayout rlMain, llTeachers;
    /**
     * Set only by setDataOnUI after a response with code 200; the edit, student, blocked and
     * purchase click cases all read it.
     */
    private ClassDetailsData batchBean = null;
    private MaterialButton imvRight, imvRightBlock, imvRightPayemnt;
    private LinearLayoutCompat llBlock, llMonthPayment, llRequest, llStudents;

    private SkeletonScreen skeletonScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasExtra is checked first so a missing extra gives the empty string rather than null.
        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        setContentView(R.layout.activity_class_detail_teacher);
        // Activity.runOnUiThread runs the action at once when called on the UI thread, so init
        // completes inside onCreate.
        runOnUiThread(() -> init());
    }

    private void init() {
        try {
            // Image options for the teacher avatars: cache in memory and on disk, and respect the
            // photo's EXIF orientation.
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .build();
            txtBlock = findViewById(R.id.txtBlock);
            imbBack = findViewById(R.id.imbBack);
            imvRightBlock = findViewById(R.id.imvRightBlock);
            imvRightPayemnt = findViewById(R.id.imvRightPayemnt);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            txtDescription = findViewById(R.id.txtDescription);
            imbEdit = findViewById(R.id.imbEdit);
            rlMain = findViewById(R.id.rlMain);
            llBlock = findViewById(R.id.llBlock);
            imvRight = findViewById(R.id.imvRight);
            llTeachers = findViewById(R.id.llTeachers);
            llMonthPayment = findViewById(R.id.llMonthPayment);
            llRequest = findViewById(R.id.llRequest);
            llStudents = findViewById(R.id.llStudents);
            txtBatchName = findViewById(R.id.txtBatchName);
            txtStudentCount = findViewById(R.id.txtStudentCount);
            txtRequestCount = findViewById(R.id.txtRequestCount);
            txtPaymentCount = findViewById(R.id.txtPaymentCount);
            txtDate = findViewById(R.id.txtDate);
            txtType = findViewById(R.id.txtType);

            // All nine clickable views share onClick, which tells them apart by view id.
            imbBack.setOnClickListener(this::onClick);
            imbEdit.setOnClickListener(this::onClick);
            llStudents.setOnClickListener(this::onClick);
            llRequest.setOnClickListener(this::onClick);
            llMonthPayment.setOnClickListener(this::onClick);
            llBlock.setOnClickListener(this::onClick);
            imvRight.setOnClickListener(this::onClick);
            imvRightBlock.setOnClickListener(this::onClick);
            imvRightPayemnt.setOnClickListener(this::onClick);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.classes));

            // The load starts only after every view is bound, because the observer writes straight
            // into these fields.
            syncClassesWithServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbBack:

                // Result code 110 is set on both back paths, this button and onBackPressed.
                setResult(110);
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imbEdit:
                //Edit class
                if (Config.getIsBatchesEditCreate() || Config.getIsAdmin()) {
                    // The whole loaded details object travels as the "data" extra, and the request
                    // code 111 is shared with every child screen.
                    startActivityForResult(new Intent(Env.currentActivity, EditBatchV2Activity.class)
                            .putExtra("data", batchBean), 111);
                    Util.startAct(Env.currentActivity);
                } else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }
                break;
            case R.id.llStudents:
            case R.id.imvRight:
                // The payment type picks the student screen and is compared ignoring case here. A
                // type that matches none of the four strings makes the click do nothing.
                if (batchBean.getBatch().getPayments().getType().equalsIgnoreCase("priv")) {
                    startActivityForResult(new Intent(Env.currentActivity, PrivateBatchStudentsActivity.class)
                            .putExtra("batch_id", batch_id)
                            .putExtra("batch_name", batchBean.getBatch().getName()), 111);
                    Util.startAct(Env.currentActivity);
                } else if (batchBean.getBatch().getPayments().getType().equalsIgnoreCase("ot")) {
                    startActivityForResult(new Intent(Env.currentActivity, PaidBatchStudentsActivity.class)
                            .putExtra("batch_id", batch_id)
                            .putExtra("batch_name", batchBean.getBatch().getName()), 111);
                    Util.startAct(Env.currentActivity);
                } else if (batchBean.getBatch().getPayments().getType().equalsIgnoreCase("sub")) {
                    // Only the subscription screen also receives the payments object, under
                    // "paymentsBean".
                    startActivityForResult(new Intent(Env.currentActivity, PaidSubcriptionBatchStudentsActivity.class)
                            .putExtra("batch_id", batch_id)
                            .putExtra("batch_name", batchBean.getBatch().getName())
                            .putExtra("paymentsBean", batchBean.getBatch().getPayments()), 111);
                    Util.startAct(Env.currentActivity);
                } else if (batchBean.getBatch().getPayments().getType().equalsIgnoreCase("free")) {
                    startActivityForResult(new Intent(Env.currentActivity, FreeBatchStudentsActivity.class)
                            .putExtra("batch_id", batch_id)
                            .putExtra("batch_name", batchBean.getBatch().getName()), 111);
                    Util.startAct(Env.currentActivity);
                }
                break;
            case R.id.imvRightBlock:
            case R.id.llBlock:
                // The blocked list opens only when the loaded blocked count is above zero; with
                // zero the click is ignored.
                if (batchBean.getBlocked() > 0) {
                    startActivityForResult(new Intent(Env.currentActivity, FreeBatchBlockStudentsActivity.class)
                            .putExtra("batch_id", batch_id)
                            .putExtra("batch_name", batchBean.getBatch().getName()), 111);
                    Util.startAct(Env.currentActivity);
                }


                break;

            case R.id.imvRightPayemnt:
            case R.id.llMonthPayment:
                // Likewise, the purchases list opens only when at least one purchase was loaded.
                if (batchBean.getPurchases() > 0) {
                    startActivityForResult(new Intent(Env.currentActivity, PaidPurchaseStudentsActivity.class)
                            .putExtra("batch_id", batch_id)
                            .putExtra("batch_name", batchBean.getBatch().getName()), 111);
                    Util.startAct(Env.currentActivity);
                }

                break;

            case R.id.llRequest:

                // Requests open the notification screen with plain startActivity and this screen
                // finishes, so no result comes back here from that path.
                startActivity(new Intent(Env.currentActivity, NotificationTeacherActivity.class));
                Util.startAct(Env.currentActivity);
                finish();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        setResult(110);
        super.onBackPressed();
    }

    private void syncClassesWithServer() {
        try {
            // When offline there is no skeleton and no request; a shown progress dialog is
            // dismissed and a toast is shown instead.
            if (Util.hasInternet(Env.currentActivity)) {
                // The skeleton replaces rlMain's content with the placeholder layout until hide is
                // called.
                skeletonScreen = Skeleton.bind(rlMain)
                        .load(R.layout.item_class_details_skeleton)
                        .show();
                // ViewModelProviders.of(this) keeps the same BatchViewModel for this activity
                // across configuration changes.
                BatchViewModel batchViewModel = ViewModelProviders.of(this).get(BatchViewModel.class);
                batchViewModel.init();
                batchViewModel.getClassDetail(batch_id

                ).observe(this, response -> {
                    // Hidden before the response is checked, so the placeholder goes away on
                    // errors as well as on success.
                    skeletonScreen.hide();
                    if (response != null) {
                        // Only code 200 fills the screen; a null response or any other code shows
                        // the same retry snackbar.
                        if (response.getCode() == 200) {
                            setDataOnUI(response);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });

            } else {
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            Util.dismissProDialog();

            e.printStackTrace();
        }
    }

    private void setDataOnUI(ClassDetailsData response) {
        try {
            // Stored first so the click handler has the data even if a later step in this method
            // throws.
            batchBean = response;
            txtBatchName.setText(response.getBatch().getName());
            // An empty or null description leaves whatever text the layout already holds.
            if (!TextUtils.isEmpty(response.getBatch().getDescription())) {
                txtDescription.setText(response.getBatch().getDescription());
            }
            if (response.getBatch().getPayments() != null && !TextUtils.isEmpty(response.getBatch().getPayments().getType())) {
                // This switch matches exact lowercase strings, so the labels and row visibility
                // change only for those spellings; any other type leaves the rows as the layout
                // set them.
                switch (response.getBatch().getPayments().getType()) {
                    case "priv":
                        txtType.setText("Private");
                        llMonthPayment.setVisibility(View.GONE);
                        llBlock.setVisibility(View.GONE);
                        llRequest.setVisibility(View.VISIBLE);
                        llStudents.setVisibility(View.VISIBLE);
                        imvRight.setVisibility(View.VISIBLE);
                        // The request count is the number of entries in the pending request list,
                        // not a separate counter.
                        txtRequestCount.setText("" + response.getPending_requests().size());
                        break;

                    case "sub":
                    // Subscription and one-time batches share the "Paid" label and show the
                    // purchase count instead of requests or blocks.
                    case "ot":
                        txtType.setText("Paid");
                        llMonthPayment.setVisibility(View.VISIBLE);
                        llRequest.setVisibility(View.GONE);
                        llBlock.setVisibility(View.GONE);

                        llStudents.setVisibility(View.VISIBLE);
                        imvRight.setVisibility(View.VISIBLE);
                        txtPaymentCount.setText("" + response.getPurchases());
                        break;
                    case "free":
                        txtType.setText("Free");
                        llMonthPayment.setVisibility(View.GONE);
                        llRequest.setVisibility(View.GONE);
                        imvRight.setVisibility(View.VISIBLE);
                        llStudents.setVisibility(View.VISIBLE);
                        llBlock.setVisibility(View.VISIBLE);
                        txtBlock.setText("" + response.getBlocked());
                        break;
                }

            }
            // The enrollment count is shown for every batch type, and a child screen can later
            // overwrite it via result code 103.
            txtStudentCount.setText(response.getEnrollments() + "");

            if (!TextUtils.isEmpty(response.getBatch().getStart_date())) {
                // The start date is parsed with a pattern ending in a literal 'Z' and compared to
                // the current time in milliseconds; a later start reads "Starts from", an earlier
                // or equal one "Started on", both shown as day and short month.
                if (Util.convertDateTimeToMilliSeconds(response.getBatch().getStart_date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") > System.currentTimeMillis()) {
                    txtDate.setText("Starts from: " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM", response.getBatch().getStart_date()));
                } else {
                    txtDate.setText("Started on: " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM", response.getBatch().getStart_date()));
                }
            }
            // One row is inflated per teacher, and the container is made visible only when the
            // list has at least one entry.
            if (response.getBatch().getTeachers() != null && response.getBatch().getTeachers().size() > 0) {
                for (ClassDetailsData.BatchBean.TeachersBean teachersBean : response.getBatch().getTeachers()) {
                    // Inflating with a null parent means the item layout's root layout parameters
                    // are not applied when it is added.
                    View view = getLayoutInflater().inflate(R.layout.item_teacher_list, null);
                    CircleImageView civProfileImage = view.findViewById(R.id.civProfileImage);
                    TextView txtName = view.findViewById(R.id.txtName);
                    txtName.setText(teachersBean.getName());

                    // The profile image path is joined onto the base URL as it is. A missing
                    // path becomes the literal "null" in the URL.
                    ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + teachersBean.getProfileimage(), civProfileImage, options);
                    // Rows are appended to llTeachers without clearing it first.
                    llTeachers.addView(view);
                }
                llTeachers.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 105 is passed on with the same code and this screen closes, so it travels back
        // through each screen that handles it this way.
        if (resultCode == 105) {
            setResult(105);
            finish();
            Util.endAct(Env.currentActivity);
        } else if (resultCode == 103) {
            // student batch
            int size = -1;
            if (data.hasExtra("size")) {
                size = data.getIntExtra("size", -1);
            }
            // Only a size of zero or more is applied, so a missing extra keeps the current count.
            if (size > -1) {
                txtStudentCount.setText(size + "");
            }

        } else if (resultCode == 104) {
            // Block  student batch
            int size = -1;
            if (data.hasExtra("size")) {
                size = data.getIntExtra("size", -1);
            }
            if (size > -1) {
                txtBlock.setText(size + "");
            }

        }
    }

}
