/*
 * Shows one published assignment to a teacher, loaded from the server by the ID in the launching
 * intent: its dates, description, submission count, attachment tiles, and a list of students who
 * have or have not submitted, switched by chips. onCreate reads the intent extras and calls inIt,
 * which binds views and listeners and then calls syncWithServer. The response observer fills the
 * `assignment` and `summary` fields, which the chip listener, the edit button and the submission
 * view read later. The edit and submission screens are started for a result with one request code,
 * and an OK result triggers a fresh sync. Attachments open in a PDF screen, through a
 * DownloadManager download, or in a zoomable image dialog.
 */
package com.melderio.example.teacher.views.activity.assignment;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.assignment.AssignmentAdaptorTeacher;
import com.melderio.example.teacher.adapter.assignment.AssignmentNotSubmittedStudentListAdaptor;
import com.melderio.example.teacher.adapter.assignment.AssignmentSubmittedStudentListAdaptor;
import com.melderio.example.teacher.dao.assignment.Assignment;
import com.melderio.example.teacher.dao.assignment.Attachment;
import com.melderio.example.teacher.dao.assignment.DetailedAssignmentResponse;
import com.melderio.example.teacher.dao.assignment.Submitted;
import com.melderio.example.teacher.dao.assignment.Summary;
import com.melderio.example.teacher.model.AssignmentViewModel;
import com.melderio.example.teacher.views.activity.batch.ViewPdfTeacherActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class ViewPublishedAssignmentTeacherActivity extends BaseActivity {
    private
    CoordinatorLayout coordinatorLayout;
    private
    AppCompatTextView txtStartDate, txtEndDate, txtStudentSubmitted, txtNoAssignment, txtDescription;
    private
    RecyclerView rvAssignment, rvStudent;
    private
    AssignmentAdaptorTeacher assignmentAdaptorTeacher;
    /**
     * Image loading options built in inIt and used by showFullScreenImage. They cache in memory
     * and on disk and honour EXIF orientation.
     */
    private DisplayImageOptions options;
    /**
     * Both stay null until the first successful response. A null summary makes setUpStudentList
     * show the empty-state text, and a null assignment is what the edit and view intents carry if
     * they are clicked before loading ends.
     */
    private Assignment assignment;
    private Summary summary;
    private
    ChipGroup chipGroup;
    private
    LinearLayoutManager studentLayoutManager;
    private
    String assignmentID, assignmentName;
    /**
     * One request code serves both the edit screen and the submitted-assignment screen, so
     * onActivityResult cannot tell which one returned.
     */
    private final int ASSIGNMENT_UPDATION_CODE = 1022;
    /**
     * Scroll state of the student list, captured in onSaveInstanceState and reapplied by
     * setLayout. It lives only in this field and is not written into the outState bundle, so it
     * lasts only as long as this activity instance.
     */
    private Parcelable state = null;
    /**
     * The receiver waiting for the download in progress, or null; it goes with the activity.
     */
    private BroadcastReceiver downloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_assignment_teacher);
        // Either extra may be null. A null name falls back to a string resource in inIt, but a
        // null ID is passed to the API unchanged.
        assignmentID = getIntent().getStringExtra("assignmentID");
        assignmentName = getIntent().getStringExtra("assignmentName");
        // onCreate already runs on the UI thread, so runOnUiThread runs inIt at once rather than
        // posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });
    }

    private void inIt() {
        // One catch covers the whole setup. If any view lookup or cast throws, every step after
        // it, including syncWithServer, is skipped and only a stack trace is printed.
        try {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            txtStartDate = (AppCompatTextView) findViewById(R.id.txtStartDate);
            txtEndDate = (AppCompatTextView) findViewById(R.id.txtEndDate);
            txtStudentSubmitted = (AppCompatTextView) findViewById(R.id.txtStudentSubmitted);
            txtNoAssignment = (AppCompatTextView) findViewById(R.id.txtNoAssignment);
            txtDescription = (AppCompatTextView) findViewById(R.id.txtDescription);
            MaterialButton mbDelete = (MaterialButton) findViewById(R.id.mbDelete);
            MaterialButton mbEdit = (MaterialButton) findViewById(R.id.mbEdit);
            rvAssignment = (RecyclerView) findViewById(R.id.rvAssignment);
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(ViewPublishedAssignmentTeacherActivity.this);
            rvAssignment.setLayoutManager(flexboxLayoutManager);
            rvStudent = (RecyclerView) findViewById(R.id.rvStudent);
            // Vertical scrolling is disabled, so the student RecyclerView does not scroll on its
            // own.
            studentLayoutManager = new LinearLayoutManager(ViewPublishedAssignmentTeacherActivity.this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            rvStudent.setLayoutManager(studentLayoutManager);
            ((AppCompatImageButton) findViewById(R.id.imbBack)).setOnClickListener(this);
            mbEdit.setOnClickListener(this);
            mbDelete.setOnClickListener(this);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (assignmentName != null) {
                toolbar.setTitle("" + assignmentName);
            } else {
                toolbar.setTitle(getResources().getString(R.string.assignment));
            }
            chipGroup = (ChipGroup) findViewById(R.id.chipGroup);
            // The chips act as a single choice. The tapped chip gets the primary colour and is
            // disabled so it cannot be tapped again, and every other chip is reset to white,
            // unchecked and enabled. Chips are matched by their text, not by their ID.
            chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    Chip chip = group.findViewById(checkedId);
                    int type = 0;
                    for (int i = 0; i < chipGroup.getChildCount(); i++) {
                        Chip view = (Chip) chipGroup.getChildAt(i);
                        if (!view.getText().toString().equalsIgnoreCase(chip.getText().toString())) {
                            view.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                            view.setTextColor(getResources().getColor(R.color.md_grey800));
                            view.setChecked(false);
                            view.setEnabled(true);
                        } else {
                            view.setChecked(true);
                            view.setEnabled(false);
                            view.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            view.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                    // Only a chip whose text equals "Submissions", ignoring case, selects type 0
                    // (submitted students). Any other chip selects type 1, so tapping a chip
                    // labelled differently shows the not-submitted list and the "all submitted"
                    // empty text.
                    if (chip.getText().toString().equalsIgnoreCase("Submissions")) {
                        type = 0;
                        txtNoAssignment.setText(getResources().getString(R.string.no_student_has_attempted_this_assignment_yet));
                    } else {
                        type = 1;
                        txtNoAssignment.setText(getResources().getString(R.string.all_assignment_submitted));
                    }
                    // This uses the summary field. Before the first response it is null, so
                    // setUpStudentList hides the list and shows the empty text.
                    setUpStudentList(summary, type);
                }
            });


            syncWithServer();

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void syncWithServer() {
        try {
            // With no connection, only a snackbar is shown and the screen keeps whatever it last
            // displayed.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                // ViewModelProviders scopes the ViewModel to this activity, so a sync that runs
                // again after an edit reuses the same instance and calls init and the fetch on it
                // again.
                AssignmentViewModel assignmentViewModel = ViewModelProviders.of(ViewPublishedAssignmentTeacherActivity.this).get(AssignmentViewModel.class);
                assignmentViewModel.init();
                assignmentViewModel.callApiToFetchAssignmentDetail(assignmentID);
                assignmentViewModel.fetchAssignmentDetailFromApi().observe(ViewPublishedAssignmentTeacherActivity.this, new Observer<DetailedAssignmentResponse>() {
                    @Override
                    public void onChanged(@Nullable DetailedAssignmentResponse response) {
                        try {
                            if (response == null) {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            } else if (response.getCode().intValue() == assignmentViewModel.getErrorCode()) {
                                Util.showErrorSnackBar(coordinatorLayout, response.getStatus(), Env.currentActivity);
                            } else {
                                txtStartDate.setText(getFormatedTime(response.getAssignment().getCreatedAt()));
                                txtEndDate.setText(getFormatedTime(response.getAssignment().getEndDate()));
                                txtDescription.setText(response.getAssignment().getDescription());
                                // The denominator is submitted plus not submitted. For example, 3
                                // submitted and 5 not submitted gives "3/8".
                                txtStudentSubmitted.setText(String.format("%d/%d", response.getSummary().getSubmitted().size(), response.getSummary().getSubmitted().size() + response.getSummary().getNotSubmitted().size()));
                                assignment = response.getAssignment();
                                summary = response.getSummary();
                                setUpAssignmentAdopter(response.getAssignment().getAttachments());
                                // After every load the list shows submitted students (type 0),
                                // whatever chip is checked at that moment.
                                setUpStudentList(response.getSummary(), 0);
                                ((Toolbar) findViewById(R.id.toolbar)).setTitle(response.getAssignment().getName());
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);

                        }
                    }
                });
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }

    }

    /**
     * Returns the NA string resource whenever parsing or formatting throws, for example on a null
     * or malformed date.
     */
    private String getFormatedTime(String createdAt) {
        String formattedDate = getResources().getString(R.string.NA);
        try {
            String inputFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";// e.g. 2018-11-13T03:49:04.787Z
            String outputFormat = "dd MMM yyyy";
            String orignalFormatedData = Util.changeDateFormatLocal(inputFormat, outputFormat, createdAt);
            // parseInt drops a leading zero. If the utility returns "05 Nov 2018", day is 5 and
            // the result is "5", its suffix, then " Nov 2018". The substring from index 2 keeps
            // the leading space.
            int day = Integer.parseInt(orignalFormatedData.substring(0, 2));
            formattedDate = String.format(Locale.ENGLISH, "%d%s%s", day, Util.getDayOfMonthSuffix(day), orignalFormatedData.substring(2, orignalFormatedData.length()));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return formattedDate;
    }


    private void setUpAssignmentAdopter(List<Attachment> attachments) {
        try {
            // A null or empty list leaves the RecyclerView with whatever adapter it already had,
            // which is none on the first load.
            if (attachments != null && attachments.size() > 0) {
                assignmentAdaptorTeacher = new AssignmentAdaptorTeacher(Env.currentActivity, attachments, ViewPublishedAssignmentTeacherActivity.this);
                rvAssignment.setAdapter(assignmentAdaptorTeacher);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * type 0 selects submitted students and any other value selects not-submitted students. Only a
     * non-empty chosen list sets an adapter, restores the saved scroll state and returns early. A
     * null summary or an empty list falls through to hide the list and show the empty-state text.
     */
    private void setUpStudentList(Summary summary, int type) {
        try {
            if (summary != null) {
                txtNoAssignment.setVisibility(View.GONE);
                rvStudent.setVisibility(View.VISIBLE);
                if (type == 0) {
                    if (summary.getSubmitted().size() > 0) {
                        AssignmentSubmittedStudentListAdaptor assignmentSubmittedStudentListAdaptor = new AssignmentSubmittedStudentListAdaptor(Env.currentActivity, summary.getSubmitted(), ViewPublishedAssignmentTeacherActivity.this);
                        rvStudent.setAdapter(assignmentSubmittedStudentListAdaptor);
                        setLayout();
                        return;
                    }
                } else {
                    if (summary.getNotSubmitted().size() > 0) {
                        AssignmentNotSubmittedStudentListAdaptor assignmentNotSubmittedStudentListAdaptor = new AssignmentNotSubmittedStudentListAdaptor(Env.currentActivity, summary.getNotSubmitted(), ViewPublishedAssignmentTeacherActivity.this);
                        rvStudent.setAdapter(assignmentNotSubmittedStudentListAdaptor);
                        setLayout();
                        return;

                    }

                }
            }
            // Reached when summary is null or the chosen list is empty. The text set on
            // txtNoAssignment by the chip listener decides which message is shown.
            rvStudent.setVisibility(View.GONE);
            txtNoAssignment.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Deletes without asking for confirmation. Any non-null response counts as success, and its
     * content is not checked.
     */
    private void deleteAssignment() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                AssignmentViewModel assignmentViewModel = ViewModelProviders.of(ViewPublishedAssignmentTeacherActivity.this).get(AssignmentViewModel.class);
                assignmentViewModel.callAPIToDeleteAssignment(assignmentID).observe(ViewPublishedAssignmentTeacherActivity.this, new Observer<GenericData>() {
                    @Override
                    public void onChanged(@Nullable GenericData data) {
                        if (data != null) {
                            // RESULT_OK tells the screen that started this one that the assignment
                            // is gone.
                            setResult(RESULT_OK, new Intent());
                            finish();
                            Util.endAct(Env.currentActivity);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                        }
                    }
                });
            } else {
                Util.showNoInternetToast();

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved scroll position when returning to this screen, for example after the
        // edit or submission screen closes.
        setLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save list state
        state = studentLayoutManager.onSaveInstanceState();
    }

    /**
     * Does nothing when no state has been saved. The position is restored only if an adapter has
     * been set, which is why setUpStudentList also calls this method.
     */
    private void setLayout() {
        try {
            if (state != null) {
                studentLayoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // IDs cvAssignment and mbView belong to item views in the adaptors, which are given this
        // activity. Their tags carry the Attachment or Submitted object for the tapped row.
        switch (v.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.cvAssignment:
                Attachment attachment = (Attachment) v.getTag(R.id.cvAssignment);
                openDocument(attachment);
                break;
            case R.id.mbEdit:
                Intent editAssignment = new Intent(this, EditAssignmentActivity.class);
                // The assignment may still be null if the detail has not loaded yet.
                editAssignment.putExtra("assignment", assignment);
                startActivityForResult(editAssignment, ASSIGNMENT_UPDATION_CODE);
                break;
            case R.id.mbDelete:
                deleteAssignment();
                break;
            case R.id.mbView:
                Submitted submitted = (Submitted) v.getTag(R.id.mbView);
                Intent intent = new Intent(this, ViewSubmittedAssignmentTeacherActivity.class);
                intent.putExtra("submitted", submitted);
                intent.putExtra("assignment", assignment);
                startActivityForResult(intent, ASSIGNMENT_UPDATION_CODE);
                break;
        }
    }

    private void openDocument(Attachment attachment) {
        if (attachment != null) {
            try {
                // Type 0 is treated as a document. Every other type value opens as an image.
                if (attachment.getType() == 0) {
                    viewDocuments(attachment);
                } else {
                    showFullScreenImage(attachment.getLink(), attachment.getId());
                }


            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private void viewDocuments(Attachment attachment) {
        // The attachment link is relative and is appended to the API base URL.
        String url = APIClient.getBaseUrl() + attachment.getLink();
        // The extension check is case-insensitive, so a link ending in ".PDF" also opens in the
        // in-app PDF screen. Below Lollipop, or for any other extension, the file is downloaded
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && url.toLowerCase().endsWith(".pdf")) {
            Intent intent = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("id", attachment.getId());
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } else {
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(attachment.getId());
            request.setDescription(this.getResources().getString(R.string.downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(false);
            // Above API 25 the file goes to the app's own Documents directory. On older versions
            // it goes to the public Downloads directory. In both cases the file name is the URL's
            // last path segment.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, Uri.parse(url).getLastPathSegment());
            } else
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
            downloadManager.enqueue(request);
            // A new receiver is registered on each download in place of a waiting one, and
            // unregisters itself when it fires. Any download-complete broadcast closes the progress
            // dialog, not only this download's.
            if (downloadReceiver != null)
                unregisterReceiver(downloadReceiver);
            registerReceiver(downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    context.unregisterReceiver(this);
                    downloadReceiver = null;
                    Util.dismissProDialog();
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // The progress dialog is shown only after the receiver is registered, so a completion
            // broadcast can always close it.
            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }

    }

    /**
     * now records when the image was opened. The dialog cannot be cancelled, so only the close
     * button dismisses it, and only that path reports the viewing time.
     */
    private void showFullScreenImage(String link, final String id) {
        try {
            final long now = System.currentTimeMillis();
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            nagDialog.setContentView(R.layout.preview_image);
            ImageView btnClose = (ImageView) nagDialog.findViewById(R.id.btnIvClose);
            ImageView ivPreview = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);
            ivPreview.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + link, ivPreview, options);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    nagDialog.dismiss();
                    if (Util.hasInternet(getApplicationContext())) {
                        // Integer division drops the remainder. For example, 12,500 ms viewed is
                        // reported as 12 seconds. Nothing is reported when the device is offline
                        // at close.
                        long difference = System.currentTimeMillis() - now;
                        long diffSeconds = difference / 1000;
                        Util.updateReport(Config.getUserType(), 2, diffSeconds, id);
                    }
                }
            });
            nagDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a receiver still waiting is unregistered here. One that has already fired set the
        // field to null, so it is not unregistered twice.
        if (downloadReceiver != null)
            unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the edit screen and the submitted-assignment screen use this code, and only an OK
        // result reloads the assignment from the server.
        if (requestCode == ASSIGNMENT_UPDATION_CODE) {
            if (resultCode == RESULT_OK) {
                syncWithServer();
            }
        }
    }
}
