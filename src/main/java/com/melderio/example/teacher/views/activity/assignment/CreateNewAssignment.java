/*
 * Screen for creating a new assignment. The teacher fills in name, description, subject and an end
 * date, attaches PDFs or images, and sends it all to the server. Attachments are uploaded one
 * selection at a time as soon as they are picked. Each upload response becomes an Attachment that
 * is appended to attachmentsList, behind a fixed "New" tile at index 0 that opens the type
 * chooser. Saving validates the fields and turns the list into indexed attachment ids for
 * AssignmentViewModel. isAssignmentUpdated decides whether leaving the screen reports RESULT_OK to
 * the caller.
 */
package com.melderio.example.teacher.views.activity.assignment;

import android.Manifest;
import com.melderio.example.api_package.APIClient;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.teacher.adapter.assignment.EditAssignmentAdaptorTeacher;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clicks from the layout, the chooser dialog and the adapter rows go to the single onClick
 * below, so each listener is registered with this activity.
 */
public class CreateNewAssignment extends BaseActivity {

    /**
     * Request code for the combined WRITE/READ external storage permission request, matched in
     * onRequestPermissionsResult.
     */
    private final int RequestPermissionCode = 1;
    /**
     * Target pattern for the end date sent to the server: milliseconds plus a literal 'Z',
     * produced from the dd/MM/yyyy text the user sees.
     */
    private final String SERVER_TIME_FROMATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Despite the "_PERM" suffix, this constant and the next are activity-result request codes for
     * the photo and PDF picker screens, dispatched in onActivityResult.
     */
    public static final int RC_PHOTO_PICKER_PERM = 123;
    public static final int RC_FILE_PICKER_PERM = 321;
    private DisplayImageOptions options;
    private RecyclerView rvAssignment;
    private TextInputEditText edtName, edtDescription, edtSubject, txtStartDate, txtEndDate;
    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog pDialog;
    private EditAssignmentAdaptorTeacher editAssignmentAdaptorTeacher;
    /**
     * 0 when the current selection came from the PDF picker, 1 for images; it is sent with the
     * upload and stored on each resulting Attachment, where openDocument branches on it.
     */
    private int docType;
    private String selectedJoiningDate;
    private TextView mGallerybtn, canceldialogbtn, txtDialogPDF;
    /**
     * Paths from the most recent picker result; cleared in onClick before each new pick, and
     * uploaded as a batch in serverCallToUploadAttachment.
     */
    private ArrayList<String> files = new ArrayList<>();
    /**
     * First path of the current selection, the one checked against the size limit before
     * uploading.
     */
    private String postPath = "";
    /**
     * Index 0 is reserved for the "New" tile, so real attachments start at index 1; both the save
     * code and the upload callback rely on this layout.
     */
    private List<Attachment> attachmentsList = new ArrayList<>();
    private Dialog dialog;
    /**
     * Set whenever attachments or the assignment change; onBackPressed uses it to return RESULT_OK
     * so the caller can refresh.
     */
    private boolean isAssignmentUpdated = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_assignment_actiivty);
        // onCreate already runs on the UI thread, so runOnUiThread executes inIt immediately
        // rather than posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });

    }

    /**
     * Wires views and listeners and seeds the list with the "New" tile; any exception is printed
     * and the remaining setup steps are skipped.
     */
    private void inIt() {
        try
        {
            // The horizontal upload progress dialog is created once here and reused by
            // showProgress, updateProgress and hideProgress.
            pDialog = new ProgressDialog(Env.currentActivity);
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            edtName = findViewById(R.id.edtName);
            txtStartDate = findViewById(R.id.txtStartDate);
            edtDescription = findViewById(R.id.edtDescription);
            edtSubject = findViewById(R.id.edtSubject);
            txtEndDate = findViewById(R.id.txtEndDate);
            MaterialButton mbSave = findViewById(R.id.mbSave);
            rvAssignment = findViewById(R.id.rvAssignment);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
            rvAssignment.setLayoutManager(layoutManager);
            // The first entry is the "add attachment" tile
            attachmentsList.add(new Attachment("New"));
            // The adapter receives this activity, which is how row taps on imgCancel and
            // cvAssignment arrive in onClick with the Attachment stored as the view's tag.
            editAssignmentAdaptorTeacher = new EditAssignmentAdaptorTeacher(Env.currentActivity, attachmentsList, this);
            rvAssignment.setAdapter(editAssignmentAdaptorTeacher);

            AppCompatImageButton imbBack = findViewById(R.id.imbBack);
            imbBack.setOnClickListener(this);
            mbSave.setOnClickListener(this);
            txtEndDate.setOnClickListener(this);

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.new_assignment));

            // The start date is only displayed as today's date; it is not added to the request
            // built in checkUpdatedFields.
            txtStartDate.setText(Util.getCurrentDate("dd/MM/yyyy"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Central dispatcher for the toolbar, the save button, the end-date field, the chooser dialog
     * buttons and the attachment rows, keyed by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgCancel:
                try {
                    // The adapter stores the row's Attachment under the imgCancel id; the first
                    // entry with the same id is removed and the scan stops there.
                    Attachment attachments = (Attachment) view.getTag(R.id.imgCancel);
                    for (int i = 0; i < attachmentsList.size(); i++) {
                        if (attachmentsList.get(i).getId().equals(attachments.getId())) {
                            attachmentsList.remove(i);
                            editAssignmentAdaptorTeacher.notifyDataSetChanged();
                            isAssignmentUpdated = true;
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The end-date field opens a picker instead of the keyboard; checkUpdatedFields later
            // reads the chosen text back as dd/MM/yyyy.
            case R.id.txtEndDate:
                Util.showDatePicker(txtEndDate);
                break;


            case R.id.mbSave:
                checkUpdatedFields();
                break;

            // Util.endAct is called right after finish() on the same activity reference.
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;


            // On Marshmallow and above, storage permission is required before the picker opens.
            // Without it the permission prompt is shown, and a later grant reopens the chooser
            // dialog rather than the PDF picker.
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
                // The picker starts as a separate activity, so clearing here happens before its
                // result arrives; onActivityResult then fills files with only the new selection.
                files.clear();
                dialog.dismiss();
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
                files.clear();
                dialog.dismiss();
                break;
            case R.id.canceldialogbtn:
                dialog.dismiss();
                break;


            // An adapter row tap: the "New" tile (matched case-insensitively) opens the PDF/image
            // chooser once permissions allow, and any other row opens its attachment for viewing.
            case R.id.cvAssignment:
                try {
                    Attachment attachments = (Attachment) view.getTag(R.id.cvAssignment);
                    if (attachments.getId().equalsIgnoreCase("New")) {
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
                        openDocument(attachments);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Opens the library file picker limited to one ".pdf" file; the result comes back under
     * RC_FILE_PICKER_PERM with the paths in the "SELECTED_DOCS" extra.
     */
    private void pickFile() {
        String[] SUOORTEDFILETYPE = {".pdf"};
        try {
            FilePickerBuilder.getInstance().setMaxCount(1)
                    .setSelectedFiles(files)
                    .setActivityTheme(R.style.LibAppTheme)
                    .setActivityTitle(getResources().getString(R.string.please_select_pdf))
                    .enableDocSupport(false)
                    .addFileSupport("PDF", SUOORTEDFILETYPE)
                    .enableSelectAll(false)
                    .sortDocumentsBy(SortingTypes.name)
                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .pickFile(CreateNewAssignment.this, RC_FILE_PICKER_PERM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code for the system image picker used on Android 10 and above.
     */
    private static final int OPEN_DOCUMENT_CODE = 2;


    /**
     * Picks one image. Android 10+ uses the system ACTION_PICK on the MediaStore images URI,
     * returning a content URI. Older versions use the library photo picker with camera support,
     * returning file paths under "SELECTED_PHOTOS".
     */
    private void pickImage() {
        try {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, OPEN_DOCUMENT_CODE);
            } else {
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
                        .pickPhoto(CreateNewAssignment.this, RC_PHOTO_PICKER_PERM);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes on the attachment's type: 0 means a document, shown through viewDocuments; any other
     * value is treated as an image and shown full screen. A null attachment does nothing.
     */
    private void openDocument(Attachment attachments) {
        if (attachments != null) {
            try {
                if (attachments.getType() == 0) {
                    viewDocuments(attachments);
                } else {
                    showFullScreenImage(attachments.getLink(), attachments.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The stored link is relative and gets the API base URL prepended. PDFs on Lollipop+ open in
     * the in-app PDF activity. Anything else is downloaded through the system DownloadManager
     * while a progress dialog waits for completion.
     */
    private void viewDocuments(Attachment attachments) {
        String finalURL = APIClient.getBaseUrl() + attachments.getLink();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && finalURL.toLowerCase().endsWith(".pdf")) {
            Intent intent = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
            intent.putExtra("url", finalURL);
            intent.putExtra("id", attachments.getId());
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } else {
            // The download title is the attachment id, and the file keeps the last path segment of
            // the URL as its name.
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request
                    = new DownloadManager.Request(Uri.parse(finalURL));
            request.setTitle(attachments.getId());
            request.setDescription(getResources().getString(R.string.downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(false);
            String fileName = Uri.parse(finalURL).getLastPathSegment();
            // Above N_MR1, i.e. API 26 and later, the file goes into the app's own external
            // Documents directory; earlier versions write to the public Downloads directory.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, fileName);
            } else
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadManager.enqueue(request);
            // The receiver unregisters itself on the first DOWNLOAD_COMPLETE broadcast it
            // receives, then dismisses the progress dialog shown just below.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    ctx.unregisterReceiver(this);
                    Util.dismissProDialog();
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }
    }

    /**
     * Shows the image in a non-cancelable full-screen dialog with pinch-to-zoom. On close, the
     * whole seconds it was open are reported through Util.updateReport along with the attachment
     * id, but only when the device has internet.
     */
    private void showFullScreenImage(String link, String id) {
        try {
            // Captured before the dialog opens and read by the close listener. For example,
            // closing 12,500 ms later gives (12500) / 1000 = 12 seconds, since integer division
            // drops the remainder.
            long now = System.currentTimeMillis();
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            nagDialog.setContentView(R.layout.preview_image);
            ImageView btnIvClose = nagDialog.findViewById(R.id.btnIvClose);
            ImageView ivPreviewImage = nagDialog.findViewById(R.id.iv_preview_image);
            ivPreviewImage.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + link, ivPreviewImage, options);
            btnIvClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    nagDialog.dismiss();
                    if (Util.hasInternet(getApplicationContext())) {
                        long then = System.currentTimeMillis();
                        long totalViewTimeInSec = (then - now) / 1000;
                        Util.updateReport(Config.getUserType(), 2, totalViewTimeInSec, id);
                    }
                }
            });
            nagDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the chooser dialog each time it is opened and stores it in the dialog field. The
     * gallery, PDF and cancel handlers in onClick dismiss that stored instance, so they depend on
     * this method having run first.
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

        // Stretching the window to full size, combined with the transparent background set above,
        // lets the layout control what is visible.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }


    /**
     * Builds the create request, checking fields in a fixed order: name, description, subject, end
     * date, then attachments. The first empty one shows its own snackbar and stops the save, so at
     * most one error is shown per tap.
     */
    private void checkUpdatedFields() {
        try {
            HashMap<String, Object> hmDataList = new HashMap<>();

            // The batch id comes from Config and is not validated here.
            hmDataList.put("batch_id", Config.getSelectedBatchId());
            if (edtName.getText().toString().trim().equals("")) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_assignment_name), Env.currentActivity);
                return;
            } else {
                hmDataList.put("name", edtName.getText().toString().trim());
            }

            if (edtDescription.getText().toString().trim().equals("")) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_assignment_description), Env.currentActivity);
                return;
            } else {
                hmDataList.put("description", edtDescription.getText().toString().trim());
            }
            if (edtSubject.getText().toString().trim().equals("")) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_assignment_subject), Env.currentActivity);
                return;
            } else {
                hmDataList.put("subject", edtSubject.getText().toString().trim());
            }
            if (txtEndDate.getText().toString().trim().equals("")) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_assignment_end_date), Env.currentActivity);
                return;
            } else {
                selectedJoiningDate = txtEndDate.getText().toString().trim();
                // The displayed dd/MM/yyyy text is converted by Util.changeDateFormatUTC into
                // SERVER_TIME_FROMATE before being sent.
                selectedJoiningDate = Util.changeDateFormatUTC("dd/MM/yyyy", SERVER_TIME_FROMATE, selectedJoiningDate);
                hmDataList.put("end_date", selectedJoiningDate);
            }
            // A size of 1 means only the "New" tile is present, so at least one uploaded
            // attachment is required.
            if (attachmentsList.size() > 1) {

                // Skip the "add attachment" tile at index 0
                for (int i = 1; i < attachmentsList.size(); i++) {
                    String s = attachmentsList.get(i).getId();
                    // Keys are shifted down by one because of the tile. For example, [New, A, B]
                    // yields attachments[0]=A's id and attachments[1]=B's id.
                    hmDataList.put("attachments[" + (i - 1) + "]", s);
                }
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_add_assignment_attachment_files), Env.currentActivity);
                return;
            }

            if (hmDataList.size() > 0) {
                if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    serverCallToUploadAssignment(hmDataList);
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
     * Sends the map through AssignmentViewModel and reacts to the LiveData it returns. A null
     * response means a server error. A code equal to the view model's error code shows the
     * response status text. Any other code counts as success.
     */
    private void serverCallToUploadAssignment(HashMap<String, Object> hmDataList) {

        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                // ViewModelProviders.of(this) scopes the view model to this activity, so repeated
                // saves reuse the same instance and call init on it again.
                AssignmentViewModel classRoomViewModel = ViewModelProviders.of(this).get(AssignmentViewModel.class);
                classRoomViewModel.init();
                classRoomViewModel.addNewAssignmentToServer(hmDataList).observe(this, new Observer<ResponceClass>() {
                    @Override
                    public void onChanged(@Nullable ResponceClass rc) {
                        try {
                            if (rc == null) {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                                return;
                            } else {
                                if (rc.getCode() == classRoomViewModel.getErrorCode()) {
                                    Util.showErrorSnackBar(coordinatorLayout, rc.getStatus(), Env.currentActivity);
                                    return;
                                } else {
                                    Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                                    isAssignmentUpdated = true;
                                    // Because isAssignmentUpdated is now true, onBackPressed sets
                                    // RESULT_OK and finishes instead of taking the default back
                                    // navigation.
                                    onBackPressed();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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
     * Returns true when the file is within Constant.MAX_FILE_SIZE megabytes. Otherwise it shows a
     * snackbar and returns false, and it also returns false if reading the file throws.
     */
    private boolean maxFileSizeLimit(String filePath) {
        try {
            File file = new File(filePath);
            // Bytes are reduced with integer division at each step. For example, 52,953,088 bytes
            // / 1024 = 51,712 KB, / 1024 = 50 MB, so sizes are truncated to whole megabytes before
            // the strict ">" comparison.
            long file_size = file.length() / 1024;
            long file_mb = file_size / 1024;
            if (file_mb > Constant.MAX_FILE_SIZE) {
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

    /**
     * Also called from the save success path, so a created assignment or any attachment change
     * reports RESULT_OK to the caller.
     */
    @Override
    public void onBackPressed() {
        if (isAssignmentUpdated) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }



    /**
     * Each picker fills files and sets docType. After the switch, a non-empty selection is
     * uploaded if its first file passes the size check; results for other request codes fall
     * through to the same check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case OPEN_DOCUMENT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked image comes back as a content URI
                    Uri uri;

                    // The content URI from the system picker is converted to a filesystem path by
                    // Util.getRealPathFromURI, because the uploader works on File objects.
                    uri = data.getData();

                    try {
                        String selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, uri);
                        files.add(selectedImagePath);
                        docType = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RC_PHOTO_PICKER_PERM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The library returns plain paths in a string list extra; they are added to
                    // the list that onClick cleared before the pick.
                    files.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                    docType = 1;

                }
                break;
            case RC_FILE_PICKER_PERM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    files.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
                    docType = 0;

                }
                break;
        }

        // Only the first path is size-checked, and it becomes postPath, but
        // serverCallToUploadAttachment sends every path in files.
        if (files != null && files.size() > 0) {
            postPath = files.get(0);
            if (maxFileSizeLimit(postPath)) {
                serverCallToUploadAttachment();
            }
        }
    }

    /**
     * Uploads every selected path as one batch under the "file" field with the current docType. On
     * finish, each JSON response is turned into an Attachment and shown in the list. Progress is
     * mirrored in the horizontal progress dialog.
     */
    private void serverCallToUploadAttachment() {

        try {
            if (postPath != null) {
                // The local array shadows the files field, which is why the field is reached
                // through this.files inside the loop.
                File[] files = new File[this.files.size()];
                for (int i = 0; i < this.files.size(); i++) {
                    files[i] = new File(this.files.get(i));
                }

                showProgress(getResources().getString(R.string.uploading));
                // The base URL and docType are passed to the uploader. Both callbacks close the
                // progress dialog and Util's dialog before showing a snackbar.
                new FileUploader().uploadAssignment(APIClient.getBaseUrl(), docType, "file", files, new FileUploader.FileUploaderCallback() {
                    @Override
                    public void onError() {
                        hideProgress();
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Uploading_Failed), Env.currentActivity);
                    }

                    @Override
                    public void onFinish(String[] responses) {
                        hideProgress();
                        Util.dismissProDialog();
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Uploading_successful), Env.currentActivity);
                        isAssignmentUpdated = true;
                        // Responses are handled one at a time, so one malformed JSON response is
                        // skipped by its catch without stopping the others.
                        for (int i = 0; i < responses.length; i++) {
                            String responce = responses[i];
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(responses[i]);

                                jsonObject = jsonObject.getJSONObject("upload");
                                // Each response's "upload" object supplies the new attachment's
                                // "_id" and "link". Appending keeps the "New" tile at index 0, and
                                // the id is what checkUpdatedFields later sends.
                                Attachment attachments = new Attachment(jsonObject.getString("_id"), jsonObject.getString("link"), docType);
                                attachmentsList.add(attachments);
                                editAssignmentAdaptorTeacher.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }


                    }

                    @Override
                    public void onProgressUpdate(int currentpercent, int totalpercent, int filenumber) {
                        Log.e("Progress Status", currentpercent + " " + totalpercent + " " + filenumber);
                        // Only totalpercent drives the bar, whose maximum is 100. The title reads
                        // "File" for docType 0 and "Image" otherwise, and the message is set
                        // empty.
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
     * Updates title, message and bar position on the dialog that showProgress configured; pDialog
     * must already exist from inIt.
     */
    public void updateProgress(int totalpercentage, String filetype, String complete_filename) {
        pDialog.setTitle(filetype);
        pDialog.setMessage(complete_filename);
        pDialog.setProgress(totalpercentage);
    }

    /**
     * Configures the shared dialog as a non-cancelable horizontal bar from 0 to 100. Exceptions
     * here are swallowed silently.
     */
    public void showProgress(String message) {
        try {
            pDialog.setCancelable(false);
            pDialog.setTitle(getResources().getString(R.string.Please_wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMax(100);
            pDialog.setMessage(message);
            // A dialog that is already visible is dismissed and shown again, so the new title,
            // style and message appear on a fresh display.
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
     * Handles only the storage request. When both are granted, it opens the chooser dialog
     * whichever button triggered the request. When denied, it asks again only while the system
     * still allows the rationale for either permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == RequestPermissionCode) {
            if (grantResults.length > 0) {
                boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // Results follow the order in requestPermission, so RecordPermission holds the
                // READ_EXTERNAL_STORAGE result and StoragePermission the WRITE_EXTERNAL_STORAGE
                // one.
                boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (StoragePermission && RecordPermission) {
                    showPopmenu();
                } else {
                    // While the system can still show the prompt, the same two permissions are
                    // requested again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermission();
                    }
                }
            }
        }
    }

    /**
     * True only when both WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE are granted; onClick
     * calls it only on Marshmallow and above.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for both storage permissions in one prompt under RequestPermissionCode; their order
     * here fixes the indexes used in onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

}
