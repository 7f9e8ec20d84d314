/*
 * Lets a teacher edit an assignment passed in the launching intent under "assignment". The form
 * and a flexbox grid of attachment tiles are filled from it, with a placeholder tile first.
 * Tapping the placeholder checks storage permissions and opens a chooser for an image or a PDF.
 * onActivityResult size-checks the picked file and uploads it through FileUploader, and each
 * uploaded item's id and link are appended to the attachment list. Saving builds a map of changed
 * fields plus every attachment id, posts it through AssignmentViewModel and, on success, finishes
 * with RESULT_OK. onClick is the single dispatcher for this screen's views, the chooser dialog's
 * buttons and the adapter's tiles.
 */
package com.melderio.example.teacher.views.activity.assignment;

import android.app.DatePickerDialog;
import com.melderio.example.api_package.APIClient;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.assignment.EditAssignmentAdaptorTeacher;
import com.melderio.example.teacher.dao.assignment.Assignment;
import com.melderio.example.teacher.dao.assignment.Attachment;
import com.melderio.example.teacher.model.AssignmentViewModel;
import com.melderio.example.teacher.views.activity.batch.ViewPdfTeacherActivity;
import com.melderio.example.utils.Constant;
import com.melderio.example.utils.FileUploader;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class EditAssignmentActivity extends BaseActivity {
    /**
     * Request code for the storage permission request; onRequestPermissionsResult acts only on
     * results carrying it.
     */
    private final int RequestPermissionCode = 1;
    /**
     * Request code for the system image picker used from Android Q on; onActivityResult reads a
     * content Uri for it.
     */
    private static final int OPEN_DOCUMENT_CODE = 2;
    /**
     * Server timestamp pattern with literal T and Z. It is the parse format for stored dates shown
     * on screen and the target format when a picked end date is converted in showDatePicker.
     */
    private final String SERVER_TIME_FROMATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Request codes handed to the library photo and file pickers; onActivityResult uses them to
     * tell which picker returned and how to read its extras.
     */
    public static final int RC_PHOTO_PICKER_PERM = 123;
    public static final int RC_FILE_PICKER_PERM = 321;
    private TextInputEditText txtStartDate, txtEndDate, edtName, edtSubject, edtDescription;
    private TextView mGallerybtn, txtDialogPDF, canceldialogbtn;
    private CoordinatorLayout coordinatorLayout;
    private Dialog dialog;
    private RecyclerView rvAssignment;
    private EditAssignmentAdaptorTeacher editAssignmentAdaptorTeacher;
    /**
     * End date from the date picker, already converted to the server format; checkUpdatedFields
     * sends it as end_date. It stays null until a date is picked.
     */
    private String selectedJoiningDate;
    /**
     * Paths from the current pick. onClick clears it right after launching a picker, so the result
     * that arrives later in onActivityResult starts from an empty list.
     */
    private ArrayList<String> files = new ArrayList<>();
    /**
     * First path of the latest pick; serverCallToUploadAssignment only uploads while it is
     * non-null.
     */
    private String postPath = "";
    /**
     * 1 for images and 0 for PDF documents. onActivityResult sets it, and the uploader call, new
     * Attachment objects and the progress title all read it.
     */
    private int docType;
    /**
     * Horizontal upload progress dialog, configured in showProgress, moved by updateProgress and
     * closed by hideProgress.
     */
    private ProgressDialog pDialog;
    private Assignment assignment;
    /**
     * setUpData replaces this empty list with the assignment's own list when that has entries,
     * then inserts the placeholder at index 0.
     */
    private List<Attachment> attachmentsList = new ArrayList<>();
    private DisplayImageOptions options;
    /**
     * Set when an attachment is removed or an upload finishes, so onBackPressed reports RESULT_OK
     * even when the edit is never saved.
     */
    private boolean isAssignmentUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_assignment_actiivty);
        // When the extra is absent, setUpData fills nothing and no adapter is attached to the
        // grid.
        assignment = (Assignment) getIntent().getSerializableExtra("assignment");
        // onCreate already runs on the main thread, so runOnUiThread executes inIt immediately
        // rather than queuing it.
        runOnUiThread(this::inIt);
    }

    private void inIt() {
        try {
            // Built once here and reused for every upload.
            pDialog = new ProgressDialog(Env.currentActivity);
            // Full-screen previews are cached in memory and on disk and rotated by their EXIF
            // orientation.
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            edtName = findViewById(R.id.edtName);
            txtStartDate = findViewById(R.id.txtStartDate);
            edtDescription = findViewById(R.id.edtDescription);
            edtSubject = findViewById(R.id.edtSubject);
            txtEndDate = findViewById(R.id.txtEndDate);
            MaterialButton mbSave = findViewById(R.id.mbSave);
            rvAssignment = findViewById(R.id.rvAssignment);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
            // Flexbox layout wraps attachment tiles onto new rows instead of a single scrolling
            // column.
            rvAssignment.setLayoutManager(layoutManager);

            AppCompatImageButton imbBack = findViewById(R.id.imbBack);
            // The activity is the listener; onClick dispatches by view id. The start date field
            // gets no listener, so it only displays the creation time.
            imbBack.setOnClickListener(this);
            mbSave.setOnClickListener(this);
            txtEndDate.setOnClickListener(this);

            Toolbar tvTitle = findViewById(R.id.toolbar);
            tvTitle.setTitle(getResources().getString(R.string.Edit_Assignment));
            // Must run after the findViewById calls, since it writes into those fields and the
            // RecyclerView.
            setUpData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDatePicker() {
        try {
            // The dialog opens on today's date.
            Calendar now = Calendar.getInstance();
            int day = now.get(Calendar.DATE);
            int month = now.get(Calendar.MONTH);
            int year = now.get(Calendar.YEAR);
            DatePickerDialog datePickerDialog = new DatePickerDialog(Env.currentActivity, (view, year1, monthOfYear, dayOfMonth) -> {
                // DatePicker months are zero-based, so 1 is added: month index 2 becomes 3 in the
                // d-M-yyyy string before Util converts it to the server format.
                this.selectedJoiningDate = Util.
                        changeDateFormatUTC("d-M-yyyy",
                                SERVER_TIME_FROMATE, (dayOfMonth + "-" + (monthOfYear + 1) + "-" + year1));
                // The field shows the converted string passed through getFormatedTime, the same
                // formatting checkUpdatedFields applies to the stored end date when comparing.
                this.txtEndDate.setText(getFormatedTime(this.selectedJoiningDate));
            }, year, month, day);
            // Days before today cannot be picked.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
            datePickerDialog.setTitle(getResources().getString(R.string.Please_Select_Date));
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each non-null field of the assignment into the form and builds the attachment
     * adapter, passing this activity so tile taps reach onClick.
     */
    private void setUpData() {

        try {
            if (assignment != null) {
                if (assignment.getCreatedAt() != null) {
                    // The start field shows the assignment's creation time, formatted like the end
                    // date.
                    this.txtStartDate.setText(getFormatedTime(assignment.getCreatedAt()));
                }
                if (assignment.getEndDate() != null) {
                    this.txtEndDate.setText(getFormatedTime(assignment.getEndDate()));
                }
                if (assignment.getName() != null) {
                    this.edtName.setText(assignment.getName());
                }
                if (assignment.getDescription() != null) {
                    this.edtDescription.setText(assignment.getDescription());
                }
                if (assignment.getSubject() != null) {
                    this.edtSubject.setText(assignment.getSubject());
                }
                // With no existing attachments the empty list is kept, so the "add new" tile and
                // the adapter are still created.
                if (assignment.getAttachments() != null && assignment.getAttachments().size() > 0) {
                    this.attachmentsList = assignment.getAttachments();
                }
                // index 0 holds the "add new" placeholder tile
                attachmentsList.add(0, new Attachment("New"));
                editAssignmentAdaptorTeacher = new EditAssignmentAdaptorTeacher(Env.currentActivity, attachmentsList, this);
                this.rvAssignment.setAdapter(editAssignmentAdaptorTeacher);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a server timestamp to local "dd MMM yyyy" through Util, then swaps the two-digit
     * day for the number plus its suffix. For a day part "05", parseInt gives 5, and the rest of
     * the string from index 2 (space, month, year) is appended after 5 and its suffix. Any parse
     * failure returns the NA string instead.
     */
    private String getFormatedTime(String time) {
        String dateTime;
        try {
            String attandanceStartTime = Util.changeDateFormatLocal(SERVER_TIME_FROMATE, "dd MMM yyyy", time);
            // Relies on the dd pattern always giving two digits; parseInt drops a leading zero.
            int date = Integer.parseInt(attandanceStartTime.substring(0, 2));
            dateTime = String.format(Locale.ENGLISH,
                    "%d%s%s", date, Util.getDayOfMonthSuffix(date), attandanceStartTime.substring(2));
        } catch (Exception e) {
            e.printStackTrace();
            dateTime = getResources().getString(R.string.NA);
        }
        return dateTime;
    }

    /**
     * Adapter tiles carry their Attachment as a view tag keyed by their own id, which is how
     * cvAssignment and imgCancel find the item tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.canceldialogbtn:
                // The dialog field is set in showPopmenu; these button ids only exist inside that
                // dialog.
                dialog.dismiss();
                break;
            case R.id.cvAssignment:
                try {
                    Attachment attachment = (Attachment) v.getTag(R.id.cvAssignment);
                    // The placeholder tile is recognised by the id "New", compared without case.
                    if (attachment.getId().equalsIgnoreCase("New")) {
                        // Runtime permission checks apply from Android M; below it, permissions
                        // come with the install and the chooser opens directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkPermission()) {
                                showPopmenu();
                            } else {
                                // If both permissions are then granted, onRequestPermissionsResult
                                // opens the chooser.
                                requestPermission();
                            }
                        } else {
                            showPopmenu();
                        }
                    } else {
                        // Any other tile opens its existing attachment, as a document or an image
                        // by its type.
                        openDocument(attachment);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.gallerydialogbtn:
                // Same permission gate as the placeholder tile, applied again before the image
                // picker starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission()) {
                        pickImage();
                    } else {
                        requestPermission();
                    }
                } else {
                    pickImage();
                }
                // Runs after the picker is launched; the chosen paths come back later through
                // onActivityResult into this emptied list.
                this.files.clear();
                dialog.dismiss();
                break;
            case R.id.imbBack:
                // Leaves without sending any edited fields to the server.
                this.finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imgCancel:
                try {
                    Attachment attachment = (Attachment) v.getTag(R.id.imgCancel);
                    // Removes only the first attachment whose id matches the tapped one. The
                    // change stays local until Save sends the remaining ids.
                    for (int i = 0; i < attachmentsList.size(); i++) {
                        if (attachmentsList.get(i).getId().equals(attachment.getId())) {
                            attachmentsList.remove(i);
                            editAssignmentAdaptorTeacher.notifyDataSetChanged();
                            // Lets back navigation report a change even if the user never saves.
                            isAssignmentUpdated = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.mbSave:
                checkUpdatedFields();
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
                this.files.clear();
                dialog.dismiss();
                break;
            case R.id.txtEndDate:
                showDatePicker();
                break;
            default:
                break;
        }
    }

    private void pickFile() {
        // Only files ending in .pdf are offered.
        String[] extentions = new String[]{".pdf"};
        try {
            // Library picker limited to one PDF, sorted by name, with select-all off; its result
            // returns under RC_FILE_PICKER_PERM.
            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setSelectedFiles(files)
                    .setActivityTheme(R.style.LibAppTheme)
                    .setActivityTitle(getResources().getString(R.string.please_select_pdf))
                    .enableDocSupport(false)
                    .addFileSupport("PDF", extentions)
                    .enableSelectAll(false)
                    .sortDocumentsBy(SortingTypes.name)
                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .pickFile(this, RC_FILE_PICKER_PERM);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void pickImage() {
        try {
            // From Android Q the system gallery picker is used and its Uri is resolved in
            // onActivityResult. Earlier versions use the library photo picker with camera support,
            // GIFs and folder view, also limited to one item.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, OPEN_DOCUMENT_CODE);
            } else {
                FilePickerBuilder.getInstance()
                        .setMaxCount(1)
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

    /**
     * A type of 0 is treated as a document; any other type is shown as an image. A null attachment
     * does nothing.
     */
    private void openDocument(Attachment attachment) {
        if (attachment != null) {
            try {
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
        // Attachment links are relative and are prefixed with the API base URL before use.
        String url = APIClient.getBaseUrl() + attachment.getLink();
        // PDFs open in the in-app viewer from Lollipop on; everything else is downloaded through
        // DownloadManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && url.toLowerCase().endsWith(".pdf")) {
            Intent startAct = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
            startAct.putExtra("url", url);
            startAct.putExtra("id", attachment.getId());
            startActivity(startAct);
            Util.startAct(Env.currentActivity);
        } else {
            // The attachment id serves as the download's title.
            String fileName = attachment.getId();
            DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(fileName);
            request.setDescription(getResources().getString(R.string.downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(false);
            // From Android O the file goes to the app's own Documents directory, and earlier to
            // the public Downloads directory. In both cases it is named by the URL's last path
            // segment.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, uri.getLastPathSegment());
            } else {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            }
            downloadmanager.enqueue(request);
            // A receiver is registered for each download and unregisters itself when it fires; any
            // completed download dismisses the progress dialog.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    ctxt.unregisterReceiver(this);
                    Util.dismissProDialog();
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            // Shown after enqueueing; the receiver above dismisses it when the download completes.
            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }
    }

    private void showFullScreenImage(String docLing, final String id) {
        try {
            // Opening time, used on close to measure how long the image was viewed.
            final long now = System.currentTimeMillis();
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so only the close button dismisses it, which is where the viewing
            // time gets reported.
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            nagDialog.setContentView(R.layout.preview_image);
            ImageView btnClose = nagDialog.findViewById(R.id.btnIvClose);
            ImageView ivPreview = nagDialog.findViewById(R.id.iv_preview_image);
            // Pinch-to-zoom and panning on the preview image.
            ivPreview.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + docLing, ivPreview, options);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nagDialog.dismiss();
                    if (Util.hasInternet(getApplicationContext())) {
                        // Integer division gives whole seconds, so 4,500 ms reports 4. The report
                        // is sent only when the device is online.
                        long timespent = (System.currentTimeMillis() - now) / 1000;
                        Util.updateReport(Config.getUserType(), 2, timespent, id);
                    }
                }
            });
            nagDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopmenu() {
        // A new dialog is built on every call and replaces the field onClick dismisses; its three
        // buttons route back to onClick.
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
        // Stretched to fill the screen, with a transparent window background behind the layout.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    private void checkUpdatedFields() {
        try {
            HashMap<String, Object> hashMap = new HashMap<>();
            // The assignment id is always in the map, whatever else changed.
            hashMap.put("assignment_id", assignment.getId());
            // Each text field is added only when non-blank and different from the stored value
            // after trimming the input. When the stored value is null, any non-blank input is
            // added. Blank input never clears a field.
            if (!edtName.getText().toString().trim().equals("")) {
                if (assignment != null && assignment.getName() != null) {
                    if (!edtName.getText().toString().trim().equals(assignment.getName())) {
                        hashMap.put("name", edtName.getText().toString().trim());
                    }
                } else {
                    hashMap.put("name", edtName.getText().toString().trim());
                }
            }
            if (!edtDescription.getText().toString().trim().equals("")) {
                if (assignment != null && assignment.getDescription() != null) {
                    if (!edtDescription.getText().toString().trim().equals(assignment.getDescription())) {
                        hashMap.put("description", edtDescription.getText().toString().trim());
                    }
                } else {
                    hashMap.put("description", edtDescription.getText().toString().trim());
                }
            }
            if (!edtSubject.getText().toString().trim().equals("")) {
                if (assignment != null && assignment.getSubject() != null) {
                    if (!edtSubject.getText().toString().trim().equals(assignment.getSubject())) {
                        hashMap.put("subject", edtSubject.getText().toString().trim());
                    }
                } else {
                    hashMap.put("subject", edtSubject.getText().toString().trim());
                }
            }
            // End dates are compared as display strings: the field text against the stored end
            // date run through getFormatedTime. A difference means a new date was picked, so the
            // server-format selectedJoiningDate is sent.
            if (!txtEndDate.getText().toString().trim().equals("")) {
                if (assignment != null && assignment.getEndDate() != null) {
                    if (!txtEndDate.getText().toString().trim().equals(getFormatedTime(assignment.getEndDate()))) {
                        hashMap.put("end_date", selectedJoiningDate);
                    }
                } else {
                    hashMap.put("end_date", selectedJoiningDate);
                }
            }
            // A size of 1 means only the placeholder is left, so saving is refused until at least
            // one real attachment exists.
            if (attachmentsList.size() <= 1) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_add_assignment_attachment_files), Env.currentActivity);
                return;
            }
            // skip the placeholder tile at index 0
            for (int i = 1; i < attachmentsList.size(); i++) {
                String attachmentId = attachmentsList.get(i).getId();
                // Keys are renumbered from zero, so list index 1 becomes "attachments[0]". The
                // full current list is sent on every save, not only the added items.
                hashMap.put("attachments[" + (i - 1) + "]", attachmentId);
            }
            if (hashMap.size() > 0) {
                if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    serverCallToUpdateData(hashMap);
                } else {
                    Util.showNoInternetToast();
                }
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.No_changes_detected), Env.currentActivity);
            }
        } catch (Exception e) {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.error_while_checking_data), Env.currentActivity);
            e.printStackTrace();
        }
    }

    /**
     * Gets an activity-scoped AssignmentViewModel, initialises it and observes the LiveData
     * returned for the update. A null response shows a generic error. A code equal to the view
     * model's error code shows the server's status text. Any other code counts as success:
     * RESULT_OK is set and the activity closes.
     */
    private void serverCallToUpdateData(HashMap<String, Object> hashMap) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                // ViewModelProviders.of(this) returns the same instance for the activity's
                // lifetime, so repeated saves reuse it and call init again.
                AssignmentViewModel assignmentViewModel = ViewModelProviders.of(EditAssignmentActivity.this)
                        .get(AssignmentViewModel.class);
                assignmentViewModel.init();
                assignmentViewModel.updateAssignmentOnServer(hashMap).observe(EditAssignmentActivity.this, teacherResponseFromServer -> {
                    try {
                        if (teacherResponseFromServer == null) {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                            return;
                        }
                        if (teacherResponseFromServer.getCode() == assignmentViewModel.getErrorCode()) {
                            Util.showErrorSnackBar(coordinatorLayout, teacherResponseFromServer.getStatus(), Env.currentActivity);
                        } else {
                            Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                            setResult(RESULT_OK);
                            finish();
                            Util.endAct(Env.currentActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * Converts bytes to whole megabytes by integer division, so 52,428,799 bytes counts as 49.
     * Files above Constant.MAX_FILE_SIZE are refused with a snackbar. Any exception also returns
     * false, which blocks the upload.
     */
    private boolean maxFileSizeLimit(String filePath) {
        try {
            File file = new File(filePath);
            long file_size = file.length() / 1024 / 1024;
            if (file_size > Constant.MAX_FILE_SIZE) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.file_size_50mb_greater), Env.currentActivity);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // After a removal or upload, the caller gets RESULT_OK even when the user leaves without
        // saving.
        if (isAssignmentUpdated) {
            setResult(RESULT_OK);
            finish();
            Util.endAct(Env.currentActivity);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each picker case appends its paths to files and sets docType for the upload that
        // follows.
        switch (requestCode) {
            case OPEN_DOCUMENT_CODE:
                if (resultCode == RESULT_OK) {
                    // The system gallery returns a content Uri, which Util resolves to a file path
                    // before it is added.
                    Uri uri = data.getData();
                    try {
                        String filePathFromURI = Util.getRealPathFromURI(Env.currentActivity, uri);
                        this.files.add(filePathFromURI);
                        docType = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RC_PHOTO_PICKER_PERM:
                if (resultCode == RESULT_OK && data != null) {
                    // The library pickers return plain paths under these extra keys.
                    this.files.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                    docType = 1;
                }
                break;
            case RC_FILE_PICKER_PERM:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> docPaths = new ArrayList<>();
                    docPaths.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
                    this.files.addAll(docPaths);
                    docType = 0;
                }
                break;
        }
        // Runs after every request code, so the upload starts whenever a case above has put paths
        // into files.
        if (files != null && files.size() > 0) {
            postPath = this.files.get(0);
            // Only the first path is size-checked; every picker here is set to at most one item.
            if (maxFileSizeLimit(postPath)) {
                serverCallToUploadAssignment();
            }
        }
    }

    /**
     * Turns every collected path into a File, shows the progress dialog and uploads them to the
     * base URL as form field "file" with the current docType. On finish, each response is parsed
     * as JSON for upload._id and upload.link and appended as a new Attachment after the existing
     * tiles. A response that fails to parse is skipped.
     */
    private void serverCallToUploadAssignment() {
        try {
            if (postPath != null) {
                // The array is sized from files, one File per path in the same order.
                File[] attachments = new File[files.size()];
                for (int i = 0; i < files.size(); i++) {
                    attachments[i] = new File(files.get(i));
                }
                showProgress(getResources().getString(R.string.uploading));
                new FileUploader().uploadAssignment(APIClient.getBaseUrl(), docType, "file", attachments, new FileUploader.FileUploaderCallback() {
                    @Override
                    public void onError() {
                        hideProgress();
                        // Both the upload progress dialog and Util's dialog are dismissed,
                        // whichever of them is showing.
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Uploading_Failed), Env.currentActivity);
                    }

                    @Override
                    public void onFinish(String[] responses) {
                        hideProgress();
                        Util.dismissProDialog();
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Uploading_successful), Env.currentActivity);
                        // Marks the list as changed so back navigation reports RESULT_OK; the new
                        // ids only reach the assignment on the next save.
                        isAssignmentUpdated = true;
                        for (int i = 0; i < responses.length; i++) {
                            String res = responses[i];
                            try {
                                JSONObject jsonObject = new JSONObject(responses[i]);
                                JSONObject upload = jsonObject.getJSONObject("upload");
                                Attachment attachment = new Attachment(upload.getString("_id"), upload.getString("link"), docType);
                                attachmentsList.add(attachment);
                                editAssignmentAdaptorTeacher.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onProgressUpdate(int currentpercent, int totalpercent, int filenumber) {
                        Log.e("Progress Status", currentpercent + " " + totalpercent + " " + filenumber);
                        // The overall percentage moves the bar, whose maximum showProgress sets to
                        // 100; the title says File or Image from docType.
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
     * Updates the title, message and position of the dialog that showProgress set up; called from
     * upload progress callbacks.
     */
    public void updateProgress(int progress, String title, String msg) {
        pDialog.setTitle(title);
        pDialog.setMessage(msg);
        pDialog.setProgress(progress);
    }

    public void showProgress(String msg) {
        try {
            pDialog.setCancelable(false);
            pDialog.setTitle(getResources().getString(R.string.Please_wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMax(100);
            pDialog.setMessage(msg);
            // A dialog already on screen is dismissed first, so show always starts a fresh display
            // with the new settings.
            if (pDialog.isShowing())
                pDialog.dismiss();
            pDialog.show();
        } catch (Exception e) {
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

    /**
     * Both write and read storage must be granted; either missing triggers requestPermission.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestPermissionCode && grantResults.length > 0) {
            // Results come in request order: index 0 is write storage and index 1 is read storage.
            boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean StoragePermission1 = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (StoragePermission && StoragePermission1) {
                // Only the chooser reopens here, so after a grant from the gallery or PDF button
                // the user picks the option again.
                showPopmenu();
            } else {
                // A denial does not ask again here; tapping the tile again requests access anew.
            }
        }
    }
}
