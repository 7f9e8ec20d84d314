/*
 * Shows one assignment to a student as a timeline of updates and lets the student attach files and
 * then submit or edit a submission. onCreate reads the assignment id and name, inIt sets up the
 * views, and syncWithServer fetches the assignment detail through AssignmentViewModelStudent.
 * setLayout then reshapes the returned updates and hands them to AssignmentStudentSummaryAdaptor.
 * Tapping the "New" placeholder card checks storage permissions and opens a chooser dialog; the
 * picked image or PDF comes back through onActivityResult, is size-checked and uploaded with
 * FileUploader, and each uploaded file becomes an Attachment in attachmentsList, a list shared
 * with the adapter and with the trailing student Update. The review button either switches into
 * edit mode or sends the attachment ids through submitAssignmentResult or updateAssignmentResult,
 * which close the screen with RESULT_OK on success.
 */
package com.melderio.example.student.view.activity.assignment;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import com.melderio.example.api_package.APIClient;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.student.adapter.assignment.AssignmentStudentSummaryAdaptor;
import com.melderio.example.student.dao.assignment.AssignmentUpdateStudentModel;
import com.melderio.example.student.dao.assignment.DetailAssignmentStudentResponse;
import com.melderio.example.student.model.AssignmentViewModelStudent;
import com.melderio.example.teacher.dao.assignment.Attachment;
import com.melderio.example.teacher.dao.assignment.Update;
import com.melderio.example.teacher.views.activity.batch.ViewPdfTeacherActivity;
import com.melderio.example.utils.Constant;
import com.melderio.example.utils.FileUploader;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * inIt and showPopmenu register this activity as the click listener, and the activity is also
 * handed to AssignmentStudentSummaryAdaptor; onClick handles the card and review ids as well as
 * the back and dialog buttons.
 */
public class ViewAssignmentStudentActivity extends BaseActivity {
    /**
     * Request code for the system image picker used on Android 10 and later; its result is read in
     * onActivityResult and marked as an image.
     */
    private static final int OPEN_DOCUMENT_CODE = 2;
    /**
     * Request code for the library photo picker used below Android 10; onActivityResult marks its
     * result as an image (docType 1).
     */
    public static final int RC_PHOTO_PICKER_PERM = 123;
    /**
     * Request code for the library PDF picker; onActivityResult marks its result as a document
     * (docType 0).
     */
    public static final int RC_FILE_PICKER_PERM = 321;
    private DisplayImageOptions options;
    private RecyclerView rvSummary;
    private ProgressDialog pDialog;
    private AssignmentStudentSummaryAdaptor assignmentStudentSummaryAdaptor;
    private String assignmentID, assignmentName;
    /**
     * Request code for the paired storage permission request; onRequestPermissionsResult handles
     * only this code.
     */
    private final int RequestPermissionCode = 1;
    private TextView mGallerybtn, txtDialogPDF, canceldialogbtn;
    private Dialog dialog;
    /**
     * Paths picked in the current round; onClick clears it when the gallery or PDF button is
     * pressed, so onActivityResult sees only the new pick.
     */
    private ArrayList<String> files = new ArrayList<>();
    private CoordinatorLayout coordinatorLayout;
    /**
     * First path of the latest pick, checked against the size limit before the upload starts.
     */
    private String postPath = "";
    /**
     * Attachments of the student's draft: setLayout may put a "New" placeholder at index 0, and
     * each upload appends after it. The same list object is given to the adapter and to the
     * trailing student Update, so additions show there once updateAttachmentList is called.
     */
    private ArrayList<Attachment> attachmentsList = new ArrayList<>();
    /**
     * Last successful detail response; setLayout and performSubmitOperation edit its update list
     * in place.
     */
    private DetailAssignmentStudentResponse assignmentStudentResponse;
    /**
     * Set once performSubmitOperation enters edit mode; decides whether checkAndUploadData updates
     * an existing submission or submits a new one.
     */
    private boolean isEdited = false;
    /**
     * Captured in edit mode and sent as update_id and submission_id; both stay empty for a first
     * submission.
     */
    private String updateId = "";
    private String submissionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_submitted_assignment_teacher);

        // Either extra may be absent; inIt falls back to a string resource for a null name, and a
        // successful fetch replaces the title anyway.
        assignmentID = getIntent().getStringExtra("assignmentID");
        assignmentName = getIntent().getStringExtra("assignmentName");

        // onCreate runs on the main thread, so runOnUiThread runs inIt at once instead of posting
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });
    }

    private void inIt() {
        try {
            // The upload progress dialog is built once here; showProgress, updateProgress and
            // hideProgress reuse this instance.
            pDialog = new ProgressDialog(Env.currentActivity);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            // Image options for the full-screen preview: cached in memory and on disk, and rotated
            // according to EXIF data.
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
            rvSummary = findViewById(R.id.rvSummary);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            rvSummary.setLayoutManager(mLayoutManager);
            AppCompatImageButton imb_back = findViewById(R.id.imbBack);
            imb_back.setOnClickListener(this);
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (assignmentName != null)
                toolbar.setTitle(assignmentName + "");
            else
                toolbar.setTitle(getResources().getString(R.string.assignment));
            // The list stays empty until the fetch in syncWithServer succeeds.
            syncWithServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncWithServer() {
        try {
            // Without a connection nothing is fetched and only a snackbar is shown.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                final AssignmentViewModelStudent mAssignmentViewModel = ViewModelProviders.of(this).get(AssignmentViewModelStudent.class);
                mAssignmentViewModel.init();
                // The observer treats a null response as a server failure, and a response whose
                // code equals the view model's error code as a failure carrying the server's
                // status text; anything else is stored, laid out, and its assignment name becomes
                // the toolbar title.
                mAssignmentViewModel.callApiToFetchAssignmentDetail(assignmentID).observe(this, assignmentStudentResponse -> {
                    try {
                        if (assignmentStudentResponse == null) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                        } else if (assignmentStudentResponse.getCode() == mAssignmentViewModel.getErrorCode()) {
                            Util.showErrorSnackBar(coordinatorLayout, assignmentStudentResponse.getStatus(), Env.currentActivity);
                        } else {
                            // Kept on the activity because setLayout, performSubmitOperation and
                            // checkAndUploadData all read this response later.
                            this.assignmentStudentResponse = assignmentStudentResponse;
                            setLayout();
                            Toolbar toolbar = findViewById(R.id.toolbar);
                            toolbar.setTitle(assignmentStudentResponse.getAssignment().getName());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }

    /**
     * Turns the server's update list into the timeline the adapter shows. A missing student update
     * becomes an empty one with zero marks, and the assignment itself is put in front as a
     * "teacher" Update. Unless the status is 3, a "New" placeholder is added when the last entry
     * is a teacher entry, and a trailing "student" Update holding attachmentsList is appended.
     * Example: server updates [] become [teacher], then attachmentsList becomes [New] and the
     * updates become [teacher, student(New)].
     */
    private void setLayout() {
        try {
            if (assignmentStudentResponse != null) {
                if (assignmentStudentResponse.getStudentUpdate() == null) {
                    assignmentStudentResponse.setStudentUpdate(new AssignmentUpdateStudentModel());
                    assignmentStudentResponse.getStudentUpdate().setUpdates(new ArrayList<>());
                    assignmentStudentResponse.getStudentUpdate().setMarksTotal(0);
                    assignmentStudentResponse.getStudentUpdate().setMarksScored(0);
                }
                // Prepending changes the list held by the response, so a second call would add
                // another teacher entry; performSubmitOperation removes index 0 before calling
                // this again.
                assignmentStudentResponse.getStudentUpdate().getUpdates().add(0, new Update(assignmentStudentResponse.getAssignment().getAttachments(), assignmentStudentResponse.getAssignment().getId(),
                        "teacher", assignmentStudentResponse.getAssignment().getTeacherId(), "", assignmentStudentResponse.getAssignment().getCreatedAt()));
                String assignedTime = getFormatedTime(assignmentStudentResponse.getAssignment().getCreatedAt());
                // Cleared rather than replaced, so the same list object stays shared with the new
                // trailing Update and the adapter.
                attachmentsList.clear();
                // A status of 3 leaves the draft out: no placeholder and no trailing student
                // Update, so only the existing timeline is shown.
                if (assignmentStudentResponse.getStudentUpdate().getStatus() == null || assignmentStudentResponse.getStudentUpdate().getStatus() != 3) {
                    // After the prepend the list has at least one entry, so size() - 1 is valid;
                    // the last entry is the last server update, or the teacher entry when the
                    // server sent none.
                    Update lastUpdateUser = assignmentStudentResponse.getStudentUpdate().getUpdates().get(assignmentStudentResponse.getStudentUpdate().getUpdates().size() - 1);
                    if (lastUpdateUser.getType().equalsIgnoreCase("teacher")) {
                        attachmentsList.add(new Attachment("New"));
                    }
                }
                if (assignmentStudentResponse.getStudentUpdate().getStatus() == null || assignmentStudentResponse.getStudentUpdate().getStatus() != 3) {
                    assignmentStudentResponse.getStudentUpdate().getUpdates().add(new Update(attachmentsList, assignmentStudentResponse.getAssignment().getId(), "student", assignmentStudentResponse.getAssignment().getTeacherId(), "", assignmentStudentResponse.getAssignment().getCreatedAt()));
                }
                // The adapter also gets the formatted assignment time and the total and scored
                // marks.
                assignmentStudentSummaryAdaptor = new AssignmentStudentSummaryAdaptor(Env.currentActivity, this,
                        assignmentStudentResponse.getStudentUpdate().getUpdates(), attachmentsList, assignedTime,
                        assignmentStudentResponse.getStudentUpdate().getMarksTotal(), assignmentStudentResponse.getStudentUpdate().getMarksScored());
                rvSummary.setAdapter(assignmentStudentSummaryAdaptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the timestamp (ending in a literal Z) to "dd MMMM hh:mm aa" through Util and adds
     * an ordinal suffix to the day. The day is read from the first two characters and printed
     * without a leading zero: "05 March 10:30 AM" becomes 5, then the suffix from
     * Util.getDayOfMonthSuffix(5), then " March 10:30 AM". Null gives an empty string, and any
     * parse failure gives the NA string.
     */
    private String getFormatedTime(String time) {
        String formatedtime = "";
        try {
            if (time == null) {
                return "";
            } else
                formatedtime = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM hh:mm aa", time);
            int day = Integer.parseInt(formatedtime.substring(0, 2));
            return String.format(Locale.ENGLISH, "%d%s%s", day, Util.getDayOfMonthSuffix(day), formatedtime.substring(2));
        } catch (Exception e) {
            e.printStackTrace();
            return getResources().getString(R.string.NA);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.mbReview:
                performSubmitOperation();
                break;
            case R.id.cvAssignment:
                // Each card carries its Attachment as a tag under this id; an id of "New" marks
                // the placeholder that starts adding a file, and any other attachment is opened.
                Attachment attachment = (Attachment) v.getTag(R.id.cvAssignment);
                if (attachment.getId().equalsIgnoreCase("New")) {
                    // Runtime permissions exist only from Marshmallow on, so older versions open
                    // the chooser directly. When a permission is missing, a later grant in
                    // onRequestPermissionsResult opens the chooser.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkPermission()) {
                            showPopmenu();
                        } else {
                            requestPermission();
                        }
                    } else {
                        showPopmenu();
                    }
                } else {
                    openDocument(attachment);
                }
                break;
            case R.id.gallerydialogbtn:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission()) {
                        pickImage();
                    } else {
                        requestPermission();
                    }
                } else {
                    pickImage();
                }
                // Cleared after the picker is launched but before its result arrives in
                // onActivityResult, so the next upload holds only the new selection; the dialog
                // closes whether or not permission had to be requested.
                files.clear();
                dialog.dismiss();
                break;
            case R.id.txtDialogPDF:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission()) {
                        pickFile();
                    } else {
                        requestPermission();
                    }
                } else {
                    pickFile();
                }
                files.clear();
                dialog.dismiss();
                break;
            case R.id.canceldialogbtn:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Runs on the review button. With an existing submission the first press only switches to edit
     * mode and redraws. Example: setLayout turned server updates [S] into [teacher, S,
     * student(draft)]; that is size 3 with two trailing student entries, so submissionId comes
     * from S and setLayout rebuilds [teacher, student(New)]. The next press sees size 2, skips
     * this branch and submits. Otherwise at least one uploaded attachment beyond index 0 is
     * needed.
     */
    private void performSubmitOperation() {
        try {
            // Two trailing student updates mean an existing submission: switch to edit mode
            if (assignmentStudentResponse.getStudentUpdate().getUpdates().size() > 2 && assignmentStudentResponse.getStudentUpdate().getUpdates().get(assignmentStudentResponse.getStudentUpdate().getUpdates().size() - 1).getType().equalsIgnoreCase("student")
                    && assignmentStudentResponse.getStudentUpdate().getUpdates().get(assignmentStudentResponse.getStudentUpdate().getUpdates().size() - 2).getType().equalsIgnoreCase("student")) {
                submissionId = assignmentStudentResponse.getStudentUpdate().getUpdates().get(assignmentStudentResponse.getStudentUpdate().getUpdates().size() - 2).getId();
                updateId = assignmentStudentResponse.getStudentUpdate().getId();
                // The two trailing removals drop the draft entry and the earlier submission, and
                // removing index 0 drops the teacher entry that setLayout is about to prepend
                // again.
                assignmentStudentResponse.getStudentUpdate().getUpdates().remove(assignmentStudentResponse.getStudentUpdate().getUpdates().size() - 1);
                assignmentStudentResponse.getStudentUpdate().getUpdates().remove(assignmentStudentResponse.getStudentUpdate().getUpdates().size() - 1);
                assignmentStudentResponse.getStudentUpdate().getUpdates().remove(0);
                isEdited = true;
                setLayout();
            } else if (attachmentsList.size() > 1) {
                checkAndUploadData();
            } else
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_add_assignment_attachment_files), Env.currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds form fields from attachmentsList, skipping index 0, the slot setLayout fills with the
     * "New" placeholder, so [New, A, B] gives attachments[0]=A's id and attachments[1]=B's id. In
     * edit mode the fields go with update_id and submission_id to updateAssignmentResult;
     * otherwise they go with assignment_id to submitAssignmentResult.
     */
    private void checkAndUploadData() {
        try {
            if (attachmentsList.size() > 0) {
                HashMap<String, Object> bodyParams = new HashMap<>();
                if (isEdited) {
                    bodyParams.put("update_id", updateId);
                    bodyParams.put("submission_id", submissionId);
                    for (int i = 1; i < attachmentsList.size(); i++) {
                        String link = attachmentsList.get(i).getId();
                        bodyParams.put("attachments[" + (i - 1) + "]", link);
                    }
                    // Without a connection only a toast is shown and the collected fields are
                    // dropped.
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        updateAssignmentResult(bodyParams);
                    } else Util.showNoInternetToast();
                } else {
                    bodyParams.put("assignment_id", assignmentStudentResponse.getAssignment().getId());
                    for (int i = 1; i < attachmentsList.size(); i++) {
                        String link = attachmentsList.get(i).getId();
                        bodyParams.put("attachments[" + (i - 1) + "]", link);
                    }
                    if (Util.hasInternet(Env.currentActivity)) {
                        Util.showProDialog(Env.currentActivity);
                        submitAssignmentResult(bodyParams);
                    } else Util.showNoInternetToast();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openDocument(Attachment attachment) {
        if (attachment != null) {
            try {
                // Type 0 marks a document, matching the docType that PDF uploads set; any other
                // type is shown as an image.
                if (attachment.getType() == 0) {
                    viewDocuments(attachment);
                } else {
                    showFullScreenImage(attachment.getLink(), attachment.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void viewDocuments(Attachment attachment) {

        // Attachment links are relative and are joined to the API base URL.
        String url = APIClient.getBaseUrl() + attachment.getLink();
        // Links ending in .pdf open in ViewPdfTeacherActivity from Lollipop on, with the
        // attachment id passed along; other files, and PDFs on older versions, are downloaded with
        // DownloadManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                url.toLowerCase().endsWith(".pdf")) {
            Intent intent = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("id", attachment.getId());
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } else {
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            request.setTitle(attachment.getId());
            request.setDescription(getResources().getString(R.string.downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(false);
            // Above Android 7.1 the file goes to the app's own external Documents folder, and on
            // older versions to the public Downloads folder; in both cases it is named after the
            // URL's last path segment.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, Uri.parse(url).getLastPathSegment());
            } else
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
            downloadManager.enqueue(request);
            // The receiver unregisters itself on the first download-complete broadcast it gets and
            // closes the progress message shown just below.
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                public void onReceive(Context ctxt, Intent intent) {
                    ctxt.unregisterReceiver(this);
                    Util.dismissProDialog();
                }
            };
            registerReceiver(onComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }
    }

    /**
     * Opens a full-screen preview with pinch-to-zoom. When it is closed while a connection is
     * available, the viewing time for idString is reported through Util.updateReport with the user
     * type and the value 2.
     */
    private void showFullScreenImage(String link, String idString) {
        try {
            final long start_time = System.currentTimeMillis();
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the back key does not close it and closing always goes through
            // the close button's listener below.
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            nagDialog.setContentView(R.layout.preview_image);
            ImageView btnClose = nagDialog.findViewById(R.id.btnIvClose);
            ImageView ivPreview = nagDialog.findViewById(R.id.iv_preview_image);
            ivPreview.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + link, ivPreview, options);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nagDialog.dismiss();
                    if (Util.hasInternet(getApplicationContext())) {
                        long currentTime = System.currentTimeMillis();
                        // The division is done on longs before the cast, so the time is truncated
                        // to whole seconds: 2,900 ms gives 2.
                        double spentTime = (double) ((currentTime - start_time) / 1000);
                        Util.updateReport(Config.getUserType(), 2, (long) spentTime, idString);
                    }
                }
            });
            nagDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // PICK FILE DEFINED
    private void pickFile() {
        // The picker is limited to one file, with a PDF filter built from the ".pdf" entry, and
        // the current files list is passed as the preselection; the result returns to
        // onActivityResult under RC_FILE_PICKER_PERM.
        String[] mimeType = new String[1];
        mimeType[0] = ".pdf";
        try {
            FilePickerBuilder.getInstance().setMaxCount(1)
                    .setSelectedFiles(files)
                    .setActivityTheme(R.style.LibAppTheme)
                    .setActivityTitle(getResources().getString(R.string.please_select_pdf))
                    .enableDocSupport(false)
                    .addFileSupport("PDF", mimeType)
                    .enableSelectAll(false)
                    .sortDocumentsBy(SortingTypes.name)
                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .pickFile(this, RC_FILE_PICKER_PERM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // DEFINE PICK IMAGE
    private void pickImage() {
        try {
            // From Android 10 on, the system gallery picker is used and returns a content URI;
            // older versions use the library picker with camera support, which returns file paths.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Start the Intent
                startActivityForResult(intent, OPEN_DOCUMENT_CODE);
            } else {
                // Limited to one image; GIFs and the folder view are shown and video is off.
                FilePickerBuilder.getInstance().setMaxCount(1)
                        .setSelectedFiles(files)
                        .setActivityTheme(R.style.LibAppTheme)
                        .setActivityTitle(getResources().getString(R.string.Please_select_media))
                        .enableVideoPicker(false)
                        .enableCameraSupport(true)
                        .showGifs(true)
                        .showFolderView(true)
                        .enableSelectAll(false)
                        .enableImagePicker(true)
                        .setCameraPlaceholder(R.drawable.ic_camera)
                        .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .pickPhoto(this, RC_PHOTO_PICKER_PERM);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ASSIGNMENT SUBMIT WITH LINKS
    private void submitAssignmentResult(HashMap<String, Object> bodyParams) {
        // Posts a new submission. On success the caller receives RESULT_OK and the screen closes,
        // while a null or error response keeps the screen open with a snackbar.
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                final AssignmentViewModelStudent mAssignmentViewModel = ViewModelProviders.of(this).get(AssignmentViewModelStudent.class);
                mAssignmentViewModel.init();
                mAssignmentViewModel.submitAssignmentOnServer(bodyParams).observe(this, assignmentTeacherByIdResponse -> {
                    try {
                        if (assignmentTeacherByIdResponse == null) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                        } else if (assignmentTeacherByIdResponse.getCode() == mAssignmentViewModel.getErrorCode()) {
                            Util.showErrorSnackBar(coordinatorLayout, assignmentTeacherByIdResponse.getStatus(), Env.currentActivity);
                        } else {
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                            setResult(RESULT_OK);
                            finish();
                            Util.endAct(Env.currentActivity);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }

    // ASSIGNMENT UPDATE WITH LINKS
    private void updateAssignmentResult(HashMap<String, Object> bodyParams) {
        // Same flow as submitAssignmentResult, but it sends the edit fields to
        // updateAssignmentListToServer.
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                final AssignmentViewModelStudent mAssignmentViewModel = ViewModelProviders.of(this).get(AssignmentViewModelStudent.class);
                mAssignmentViewModel.init();
                mAssignmentViewModel.updateAssignmentListToServer(bodyParams).observe(this, assignmentStudentResponse -> {
                    try {
                        if (assignmentStudentResponse == null) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                        } else if (assignmentStudentResponse.getCode() == mAssignmentViewModel.getErrorCode()) {
                            Util.showErrorSnackBar(coordinatorLayout, assignmentStudentResponse.getStatus(), Env.currentActivity);
                        } else {
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                            setResult(RESULT_OK);
                            finish();
                            Util.endAct(Env.currentActivity);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }

    private boolean checkPermission() {
        // Both write and read storage permission must be granted; if either is missing, the caller
        // requests both together.
        int result = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    // PEMRMISSION REQUEST
    private void requestPermission() {
        // The pair is requested in this order, and onRequestPermissionsResult reads index 0 as
        // write and index 1 as read.
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int RC, @NonNull String[] per, @NonNull int[] PResult) {
        switch (RC) {
            case RequestPermissionCode:
                // Only a non-empty result is examined; an empty one, as from a cancelled request,
                // does nothing.
                if (PResult.length > 0) {
                    boolean StoragePermission = PResult[0] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadPermission = PResult[1] == PackageManager.PERMISSION_GRANTED;
                    // A denial that the system still allows asking about requests the permissions
                    // again. A grant always opens the source chooser, whichever click triggered
                    // the request.
                    if (!StoragePermission || !ReadPermission) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE))
                            requestPermission();
                    } else
                        showPopmenu();
                }
                break;
        }

    }

    /**
     * Builds a new full-screen chooser dialog on each call and keeps it in the dialog field, which
     * onClick dismisses after a gallery, PDF or cancel tap; all three buttons route to onClick.
     */
    private void showPopmenu() {
        dialog = new Dialog(Env.currentActivity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.document_type_select_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mGallerybtn = dialog.findViewById(R.id.gallerydialogbtn);
        txtDialogPDF = dialog.findViewById(R.id.txtDialogPDF);
        canceldialogbtn = dialog.findViewById(R.id.canceldialogbtn);
        mGallerybtn.setOnClickListener(this);
        txtDialogPDF.setOnClickListener(this);
        canceldialogbtn.setOnClickListener(this);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Kind of the current pick: 1 for images from either image picker, 0 for PDFs. It is sent with
     * the upload and stamped on each returned Attachment.
     */
    private int docType;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case OPEN_DOCUMENT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The system gallery returns a content URI, which Util.getRealPathFromURI
                    // turns into a file path for the uploader.
                    Uri selectedMediaUri = intent.getData();
                    try {
                        String path = Util.getRealPathFromURI(Env.currentActivity, selectedMediaUri);
                        files.add(path);
                        docType = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RC_PHOTO_PICKER_PERM:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    files.addAll(intent.getStringArrayListExtra("SELECTED_PHOTOS"));
                    docType = 1;
                }
                break;
            case RC_FILE_PICKER_PERM:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        files.addAll(intent.getStringArrayListExtra("SELECTED_DOCS"));
                        docType = 0;

                    }
                }
                break;
        }
        // Runs after any request code. Only the first path is size-checked, while the uploader
        // receives every path in files.
        if (files != null && files.size() > 0) {
            postPath = files.get(0);
            if (maxFileSizeLimit(postPath))
                serverCallToUploadAssignment();
        }

    }

    /**
     * Integer division truncates to whole megabytes, so a 3,500,000-byte file counts as 3 and is
     * rejected only when that count exceeds Constant.MAX_FILE_SIZE. A missing file has length 0
     * and passes, while a null path throws inside new File, is caught, and fails.
     */
    private boolean maxFileSizeLimit(String postPath) {
        boolean flag = true;
        try {
            File file = new File(postPath);
            long file_size = file.length() / 1024 / 1024;
            if (file_size > Constant.MAX_FILE_SIZE) {
                flag = false;
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.file_size_50mb_greater), Env.currentActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }


    /**
     * Uploads every picked path in one call, with the current docType and the form name "file". On
     * finish, each response string is parsed as JSON whose "upload" object supplies _id and link;
     * these become an Attachment appended to attachmentsList, and the adapter is told to refresh.
     * Each response has its own try block, so one unparsable response does not stop the rest.
     */
    private void serverCallToUploadAssignment() {
        try {
            if (postPath != null) {
                File fileArray[] = new File[files.size()];
                for (int i = 0; i < files.size(); i++) {
                    fileArray[i] = new File(files.get(i));
                }
                // The horizontal dialog runs from 0 to 100 and is moved by onProgressUpdate.
                showProgress(getResources().getString(R.string.uploading));
                FileUploader fileUploader = new FileUploader();
                fileUploader.uploadAssignmentStudent(APIClient.getBaseUrl(), docType, "file", fileArray, new FileUploader.FileUploaderCallback() {
                    @Override
                    public void onError() {
                        // Both this activity's progress dialog and Util's dialog are closed before
                        // the error is shown.
                        hideProgress();
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Uploading_Failed), Env.currentActivity);
                    }

                    @Override
                    public void onFinish(String[] response) {
                        hideProgress();
                        Util.dismissProDialog();
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Uploading_successful), Env.currentActivity);
                        for (int i = 0; i < response.length; i++) {
                            try {

                                JSONObject dObject = new JSONObject(response[i]).getJSONObject("upload");
                                Attachment attachment = new Attachment(dObject.getString("_id"), dObject.getString("link"), docType);
                                attachmentsList.add(attachment);
                                assignmentStudentSummaryAdaptor.updateAttachmentList();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onProgressUpdate(int currentpercent, int totalpercent, int filenumber) {
                        Log.e("Progress Status", currentpercent + " " + totalpercent + " " + filenumber);
                        // Only the overall percentage moves the bar; the label says File for PDFs
                        // and Image otherwise.
                        updateProgress(totalpercent, getResources().getString(R.string.uploading) + (docType == 0 ? " File" : " Image"), "");
                    }
                });

            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_select_a_file), Env.currentActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relies on showProgress having set the maximum to 100, so i is a percentage.
     */
    public void updateProgress(int i, String title, String msg) {
        pDialog.setTitle(title);
        pDialog.setMessage(msg);
        pDialog.setProgress(i);
    }

    public void showProgress(String msg) {
        try {
            pDialog.setCancelable(false);
            pDialog.setTitle(getResources().getString(R.string.Please_wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMax(100);
            pDialog.setMessage(msg);
            // Dismissing before showing restarts a dialog that is already open; any exception here
            // is ignored.
            if (pDialog.isShowing())
                pDialog.dismiss();
            pDialog.show();
        } catch (Exception ex) {
        }
    }

    public void hideProgress() {
        try {
            if (pDialog.isShowing())
                pDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
