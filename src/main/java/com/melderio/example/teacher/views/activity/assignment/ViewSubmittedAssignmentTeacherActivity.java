/*
 * Shows a teacher one student's submitted assignment as a summary list, opens its attachments, and
 * sends the teacher's review to the server. onCreate reads the Assignment and Submitted extras,
 * then inIt builds the views and setLayout puts the teacher's own assignment at the top of the
 * submission's update list before passing that list to the adapter. Clicks are routed through
 * onClick: attachments open as an in-app PDF, a download or a zoomable image, and the review
 * button opens a remark dialog. The dialog checks its input, builds a request map and hands it to
 * updateAssignmentResult, which closes the screen with RESULT_OK when the server accepts it.
 */
package com.melderio.example.teacher.views.activity.assignment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.config.Config;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.teacher.adapter.assignment.AssignmentSummaryAdaptor;
import com.melderio.example.teacher.dao.assignment.Assignment;
import com.melderio.example.teacher.dao.assignment.Attachment;
import com.melderio.example.teacher.dao.assignment.Submitted;
import com.melderio.example.teacher.dao.assignment.Update;
import com.melderio.example.teacher.model.AssignmentViewModel;
import com.melderio.example.teacher.views.activity.batch.ViewPdfTeacherActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Locale;

public class ViewSubmittedAssignmentTeacherActivity extends BaseActivity {

    /**
     * Built in setLayout only when the submission has an update list, so it stays null otherwise.
     */
    private AssignmentSummaryAdaptor assignmentSummaryAdaptor;
    private RecyclerView rvSummary;
    /**
     * Image-loader options with memory and disk caching, built once in inIt and reused each time a
     * full-screen image preview is opened.
     */
    private DisplayImageOptions options;
    /**
     * Read from the intent extras in onCreate; setLayout and the toolbar title both read it.
     */
    private Assignment assignment;
    /**
     * The student's submission from the intent; setLayout changes its update list in place, and
     * the review dialog reads its id.
     */
    private Submitted submitted;
    /**
     * Anchor for every success and error snackbar this screen shows, so it must be found in inIt
     * before any of them can appear.
     */
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_submitted_assignment_teacher);
        // Both extras are cast straight to their types, so a caller has to put them under exactly
        // these keys, and either one may come back null.
        submitted = (Submitted) getIntent().getSerializableExtra("submitted");
        assignment = (Assignment) getIntent().getSerializableExtra("assignment");
        // onCreate already runs on the UI thread, so runOnUiThread calls inIt at once rather than
        // later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });
    }

    private void inIt() {
        try {
            coordinatorLayout = findViewById(R.id.coordinatorLayout);

            // Exif parameters are taken into account so photos are shown the right way up in the
            // full-screen preview.
            options = (new DisplayImageOptions.Builder())
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            rvSummary = findViewById(R.id.rvSummary);
            LinearLayoutManager linearLayoutManagerNotice = new LinearLayoutManager(this);
            rvSummary.setLayoutManager(linearLayoutManagerNotice);

            // setLayout needs rvSummary to already have its layout manager, so it has to come
            // after the lines above.
            setLayout();
            AppCompatImageButton imbBack = findViewById(R.id.imbBack);
            // The activity itself is the listener, so the back button reaches the shared onClick
            // switch.
            imbBack.setOnClickListener(this);
            Toolbar toolbar = findViewById(R.id.toolbar);
            // Falls back to the generic assignment string when there is no assignment or it has no
            // name.
            if (assignment != null && assignment.getName() != null) {
                toolbar.setTitle("" + assignment.getName());
            } else {
                toolbar.setTitle(this.getResources().getString(R.string.assignment));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLayout() {
        try {
            // With no submission or no update list, the adapter is never set and the list stays
            // empty.
            if (submitted != null && submitted.getUpdates() != null) {
                String createdAt = getFormatedTime(submitted.getCreatedAt());
                // The teacher's original assignment is shown as the first entry of the summary
                submitted.getUpdates().add(0, new Update(assignment.getAttachments(),
                        assignment.getId(), "teacher",
                        assignment.getTeacherId(),
                        "",
                        assignment.getCreatedAt()));
                // The adapter gets the combined list together with the formatted submission time
                // and the student's name.
                assignmentSummaryAdaptor = new AssignmentSummaryAdaptor(Env.currentActivity, this,
                        submitted.getUpdates(), createdAt, submitted.getStudentId().getName());
                rvSummary.setAdapter(assignmentSummaryAdaptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string for a null time, and the NA resource string if reformatting or
     * parsing throws.
     */
    private String getFormatedTime(String time) {
        String formatedTime = "";
        try {
            if (time == null) return formatedTime;
            // The timestamp is reformatted to "dd MMMM hh:mm aa", so its first two characters are
            // always a zero-padded day. For example, "05 March 02:30 PM" gives day 5 and becomes
            // 5, then the suffix Util.getDayOfMonthSuffix returns for 5, then " March 02:30 PM".
            String TimeStr = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss" +
                    ".SSS'Z'", "dd MMMM hh:mm aa", time);
            int date = Integer.parseInt(TimeStr.substring(0, 2));
            // Locale.ENGLISH makes %d print ASCII digits whatever the device locale is.
            formatedTime = String.format(Locale.ENGLISH, "%d%s%s", date
                    , Util.getDayOfMonthSuffix(date), TimeStr.substring(2));
        } catch (Exception e) {
            e.printStackTrace();
            formatedTime = getResources().getString(R.string.NA);
        }
        return formatedTime;
    }

    @Override
    public void onClick(View v) {
        // Covers the back button, attachment cards and the review button; any other view id is
        // ignored.
        switch (v.getId()) {
            case R.id.imbBack:
                finish();
                // finish is called first, then Util.endAct is given the current activity.
                Util.endAct(Env.currentActivity);
                break;
            case R.id.cvAssignment:
                // The card is expected to carry its Attachment as a tag under the key
                // R.id.cvAssignment; if the tag is missing, openDocument gets null and does
                // nothing.
                this.openDocument((Attachment) v.getTag(R.id.cvAssignment));
                break;
            case R.id.mbReview:
                showSubjectEditAlertDialog();
                break;
            default:
                break;
        }
    }

    private void openDocument(Attachment attachment) {
        try {
            if (attachment != null) {
                // Type 0 means a document to view or download; any other type is treated as an
                // image and shown full screen.
                if (attachment.getType() == 0)
                    viewDocuments(attachment);
                else
                    showFullScreenImage(attachment.getLink(), attachment.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void viewDocuments(Attachment attachment) {
        // Attachment links are relative and are joined to the API base URL, the same way as for
        // image previews.
        String link = APIClient.getBaseUrl() + attachment.getLink();
        // Only links ending in .pdf, checked without regard to case, open in the in-app PDF
        // viewer, and only on Lollipop or later; everything else goes to the system download
        // manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                link.toLowerCase().endsWith(".pdf")) {
            Intent intent = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
            intent.putExtra("url", link);
            intent.putExtra("id", attachment.getId());
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } else {
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            DownloadManager.Request request;
            request = new DownloadManager.Request(Uri.parse(link));

            // The attachment id is used as the notification title, and the notification stays
            // visible after the download completes.
            request.setTitle(attachment.getId());
            request.setDescription(getResources().getString(R.string.downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(false);
            // Above API 25 the file goes to the app's own external Documents directory. Below that
            // it goes to the public Downloads directory. Both use the last path segment of the link as the file name.
            String fileName = Uri.parse(link).getLastPathSegment();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, fileName);
            else
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadManager.enqueue(request);

            // Removes itself on the first download-complete broadcast it gets and closes the
            // progress dialog. It does not check the download id, so a different download
            // finishing first would also trigger it.
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    ctxt.unregisterReceiver(this);
                    Util.dismissProDialog();
                }
            };

            // The receiver is registered after enqueue and before the progress dialog is shown, so
            // the dialog can only be closed by that broadcast.
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.
                    downloading));
        }
    }

    private void showFullScreenImage(String link, final String id) {
        try {
            // The time the preview opens; it is captured by the close handler to work out how long
            // the image was viewed.
            final long now = System.currentTimeMillis();
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be cancelled, so the close button is the only way out and the
            // viewing time is always reported from there.
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            nagDialog.setContentView(R.layout.preview_image);

            ImageView btnClose = (ImageView) nagDialog.findViewById(R.id.btnIvClose);
            ImageView ivPreview = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);
            // Pinch-to-zoom and panning come from a matrix touch handler on the preview image.
            ivPreview.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() +
                    link, ivPreview, options);

            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    nagDialog.dismiss();
                    // The viewing time is only reported when the device is online; otherwise it is
                    // dropped.
                    if (Util.hasInternet(ViewSubmittedAssignmentTeacherActivity
                            .this.getApplicationContext())) {
                        // Integer division gives whole seconds, so 12,500 ms counts as 12.
                        long diff = (System.currentTimeMillis() - now) / 1000;
                        Util.updateReport(Config.getUserType(), 2, diff, id);
                    }
                }
            });
            nagDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the review dialog. It is only dismissed by the cancel button or when a successful
     * update finishes the activity, so a validation error leaves it open for the teacher to
     * correct.
     */
    private void showSubjectEditAlertDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater layoutInflater = getLayoutInflater();
            final View customLayout = layoutInflater.inflate(R.layout.assignment_remark_pop_up_screen, null);
            builder.setView(customLayout);
            final AlertDialog dialog = builder.create();
            // Touching outside does not close the dialog, which keeps typed remarks and marks from
            // being lost.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            final RadioButton rbComplete = customLayout.findViewById(R.id.rbComplete);
            final RadioButton rbInComplete = customLayout.findViewById(R.id.rbInComplete);
            final LinearLayoutCompat llMarks = customLayout.findViewById(R.id.llMarks);

            // The two radio buttons are kept mutually exclusive by hand: checking one unchecks the
            // other. The marks section is shown only while Complete is checked.
            rbComplete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (rbInComplete.isChecked())
                            rbInComplete.setChecked(false);
                        llMarks.setVisibility(View.VISIBLE);
                    } else
                        llMarks.setVisibility(View.GONE);

                }
            });

            rbInComplete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (rbComplete.isChecked())
                            rbComplete.setChecked(false);
                        // Choosing Incomplete hides the marks fields, and any marks already typed
                        // there are not sent.
                        llMarks.setVisibility(View.GONE);
                    }
                }
            });

            // The buttons live in the custom layout and are wired up once the dialog is shown, so
            // clicking OK does not close the dialog by itself.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    MaterialButton btnOk = customLayout.findViewById(R.id.mbOk);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.hideKeyboard(ViewSubmittedAssignmentTeacherActivity.this, customLayout);
                            HashMap<String, Object> map = new HashMap<>();
                            int pos = submitted.getUpdates().size() - 1;
                            String updateId = submitted.getUpdates().get(pos).getId();
                            map.put("update_id", submitted.getId());
                            AppCompatEditText txtTitle = customLayout.findViewById(R.id.txtRemark);
                            // Checks run in a fixed order: remark, then a completion choice, then
                            // total marks, then the student's marks. The first one that fails
                            // shows a snackbar and stops the submit.
                            if (txtTitle.getText().toString().trim().isEmpty()) {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString
                                        (R.string.you_didnt_add_any_remark), Env.currentActivity);
                                return;
                            } else
                                map.put("remarks", txtTitle.getText().toString().trim());
                            if (!rbInComplete.isChecked() && !rbComplete.isChecked()) {
                                Util.showErrorSnackBar(coordinatorLayout,
                                        getResources()
                                                .getString(R.string.
                                                        You_didnt_select_if_assignment_is_complete_or_not),
                                        Env.currentActivity);
                                return;
                            } else if (rbComplete.isChecked()) {
                                AppCompatEditText txtTotalMark = customLayout.findViewById(R.id.txtTotalMark);
                                if (txtTotalMark.getText().toString().trim().isEmpty()) {
                                    Util.showErrorSnackBar(coordinatorLayout,
                                            getResources()
                                                    .getString(R.string.
                                                            total_mark_filed_is_empty),
                                            Env.currentActivity);
                                    return;
                                }
                                AppCompatEditText txtStudentMark = customLayout.findViewById(R.id.txtStudentMark);
                                if (txtStudentMark.getText().toString().trim().isEmpty()) {
                                    Util.showErrorSnackBar(coordinatorLayout,
                                            getResources()
                                                    .getString(R.string.
                                                            mark_filed_is_empty),
                                            Env.currentActivity);
                                    return;
                                } else {
                                    // Marks are sent as trimmed strings without any numeric check.
                                    // Status 3 means complete with marks, and status 0 is sent for
                                    // Incomplete.
                                    map.put("marks_scored", txtStudentMark.getText().toString().trim());
                                    map.put("marks_total", txtTotalMark.getText().toString().trim());
                                    map.put("status", 3);
                                }
                            } else
                                map.put("status", 0);
                            // Without internet only a toast is shown, and the dialog stays open
                            // with its input.
                            if (Util.hasInternet(Env.currentActivity)) {
                                Util.showProDialog(Env.currentActivity);
                                updateAssignmentResult(map);
                            } else
                                Util.showNoInternetToast();
                        }
                    });

                    MaterialButton btnCancel = customLayout.findViewById(R.id.mbCancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.hideKeyboard(ViewSubmittedAssignmentTeacherActivity.this, customLayout);
                            dialog.dismiss();
                        }
                    });
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the review map to the server through the AssignmentViewModel and reacts to the single
     * LiveData result it observes.
     */
    private void updateAssignmentResult(HashMap<String, Object> map) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                // The ViewModel is scoped to this activity, so repeated submits reuse the same
                // instance, and each submit calls init again before a new request.
                AssignmentViewModel viewModel = ViewModelProviders.of
                        (ViewSubmittedAssignmentTeacherActivity
                                .this).get(AssignmentViewModel.class);
                viewModel.init();
                viewModel.updateAssignmentResultOnServer(map).observe
                        (ViewSubmittedAssignmentTeacherActivity.this, (ResponceClass rc) -> {
                            try {
                                // A null response is treated as a server failure, and the screen
                                // stays open so the teacher can try again.
                                if (rc == null) {
                                    Util.showErrorSnackBar(coordinatorLayout,
                                            getResources().getString(R.
                                                    string.server_error_try),
                                            Env.currentActivity);
                                    return;
                                }
                                // A response code equal to the ViewModel's error code shows the
                                // server's own status text instead of a fixed message.
                                if (rc.getCode() == viewModel.getErrorCode()) {
                                    Util.showErrorSnackBar(coordinatorLayout,
                                            rc.getStatus(),
                                            Env.currentActivity);
                                    return;
                                }
                                Util.showSuccessSnackBar(coordinatorLayout,
                                        getResources().getString
                                                (R.string.Updated_Successfully),
                                        Env.currentActivity);
                                // RESULT_OK tells the calling screen the review was saved, and the
                                // activity then closes itself.
                                setResult(Activity.RESULT_OK);
                                finish();
                                Util.endAct(Env.currentActivity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
            } else {
                Util.showErrorSnackBar(coordinatorLayout
                        , getResources().getString(R.
                                string.no_internet), Env.currentActivity);
            }
        } catch (Exception e) {
            // Any exception while starting the request is turned into a generic server-error
            // snackbar.
            e.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.
                    string.server_error), Env.currentActivity);
        }
    }
}
