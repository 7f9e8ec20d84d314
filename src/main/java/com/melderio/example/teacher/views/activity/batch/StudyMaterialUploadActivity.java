/*
 * Collects one piece of study material and sends it to the server for the batch, subject and
 * chapter taken from the launching intent: a photo, file or audio clip picked on the device, or a
 * YouTube link. init wires the views and dropdowns and asks for camera and storage permissions.
 * For batches of type "sub" it also loads the batch months from the class-list API. Tapping the
 * upload field starts a picker, and its result arrives in onActivityResult, which stores the
 * chosen path in files and postPath. Tapping done runs uploadButtonClick: after checkAllFields,
 * local files go through FileUploader, while a video link is first checked by fetching a thumbnail
 * in isYouTubeId and then posted by uploadVideoLink, and either success sets RESULT_OK and
 * finishes the screen.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melderio.example.R;
import com.melderio.example.adapters.CustomSpinnerAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.dao.ClassListData;
import com.melderio.example.utils.Constant;
import com.melderio.example.utils.FileUploader;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * State is shared between callbacks through fields. fileType, postPath and files describe the
 * current selection. attemptCount, month and year hold dropdown choices. batchId, subject_id and
 * chapter_id come from the intent and are read again when an upload starts.
 */
public class StudyMaterialUploadActivity extends BaseActivity {


    /**
     * Request code for the permission dialog; onRequestPermissionsResult switches on it.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Request code passed to the library photo picker; onActivityResult matches it to read the
     * SELECTED_PHOTOS extra.
     */
    public static final int RC_PHOTO_PICKER_PERM = 123;
    /**
     * Request code passed to the library document picker; onActivityResult matches it to read the
     * SELECTED_DOCS extra.
     */
    public static final int RC_FILE_PICKER_PERM = 321;
    /**
     * Request code for the system image picker used from Android Q onward; its result is a content
     * Uri that is converted to a path.
     */
    private static final int OPEN_DOCUMENT_CODE = 2;

    /**
     * Horizontal progress dialog for file uploads, created in init and driven by showProgress,
     * updateProgress and hideProgress.
     */
    private ProgressDialog pDialog;
    private TextInputEditText file_upload_edittxt, name_edittext;
    private RelativeLayout rlFreeBatch;
    private SwitchMaterial swtFree;
    private Spinner spnBatchMonth;
    private TextView txtBatchMonth;
    private TextInputLayout txtInput;

    private AutoCompleteTextView autoCompleteFile, autoCompleteAttempt;
    private TextView txtFileTitle;
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout uploadFileTextInputLayout;
    /**
     * Path of the first selected file; empty means nothing has been picked. It is reset when the
     * file type changes or a picker opens, and set at the end of onActivityResult. checkAllFields
     * requires it for photo, file and audio.
     */
    private String postPath = "";
    /**
     * One of the fileTypeList labels, or empty until the user picks a type; uploadButtonClick maps
     * it to a numeric product type.
     */
    private String fileType = "";
    /**
     * Sent to the server as text; it starts at "1" and changes only through the attempt dropdown.
     */
    private String attemptCount = "1";

    /**
     * Selected local paths. Pickers append to it, so it is cleared before each new pick.
     * uploadFiles sends every entry, while the size check and postPath look only at the first one.
     */
    private ArrayList<String> files = new ArrayList<>();

    private List<String> fileTypeList = new ArrayList<>();
    private List<String> attemptList = new ArrayList<>();
    private ArrayAdapter<String> fileAdapter, ateemptAdapter;

    private int selectedSubject = -1;
    private int selectedChapter = -1;
    private String name;
    private String batchId = "", subject_id = "", chapter_id = "";
    /**
     * month and year stay empty unless an entry in the batch month spinner is selected; both are
     * passed to FileUploader as they stand.
     */
    private String materialId, link = "", month = "", year = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_studymaterial_uploadfles);
        // onCreate already runs on the UI thread, so runOnUiThread executes init at once rather
        // than posting it for later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Binds views and listeners, fills both dropdowns, reads the intent extras and decides which
     * batch-specific controls are visible. Any exception is only printed, which can leave the
     * screen partly set up.
     */
    private void init() {
        try {
            pDialog = new ProgressDialog(Env.currentActivity);
            file_upload_edittxt = findViewById(R.id.file_upload_edittxt);
            rlFreeBatch = findViewById(R.id.rlFreeBatch);
            spnBatchMonth = findViewById(R.id.spnBatchMonth);
            txtBatchMonth = findViewById(R.id.txtBatchMonth);
            txtInput = findViewById(R.id.txtInput);
            autoCompleteFile = findViewById(R.id.autoCompleteFile);
            autoCompleteAttempt = findViewById(R.id.autoCompleteAttempt);
            txtFileTitle = (TextView) findViewById(R.id.txtFileTitle);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            ImageView done = (ImageView) findViewById(R.id.imvDone);
            ImageView cross = (ImageView) findViewById(R.id.imvCross);
            uploadFileTextInputLayout = (TextInputLayout) findViewById(R.id.fileUploadTIL);
            name_edittext = (TextInputEditText) findViewById(R.id.name_edittext);
            swtFree = (SwitchMaterial) findViewById(R.id.swtFree);

            // The activity itself is the click listener; onClick dispatches on the view id.
            done.setOnClickListener(this);
            cross.setOnClickListener(this);
            file_upload_edittxt.setOnClickListener(this);

            // Order matters: the autoCompleteFile item listener and onClick both map back into
            // this list by position.
            fileTypeList.add("Photo");
            fileTypeList.add("Video");
            fileTypeList.add("File");
            fileTypeList.add("Audio");
            fileAdapter = new ArrayAdapter<>(Env.currentActivity, R.layout.dropdown_menu_popup_item, fileTypeList);
            autoCompleteFile.setAdapter(fileAdapter);

            // Builds 21 entries: positions 0 to 19 hold "1" to "20", and position 20 holds
            // "Unlimited".
            for (int i = 1; i <= 20; i++) {
                attemptList.add(String.valueOf(i));
            }
            attemptList.add("Unlimited");
            ateemptAdapter = new ArrayAdapter<>(Env.currentActivity, R.layout.dropdown_menu_popup_item, attemptList);
            autoCompleteAttempt.setAdapter(ateemptAdapter);

            try {
                // An absent extra makes getStringExtra return null. A null batchId is then caught
                // by the TextUtils.isEmpty check in checkAllFields.
                batchId = getIntent().getStringExtra("batchId");
                chapter_id = getIntent().getStringExtra("chapter_id");
                subject_id = getIntent().getStringExtra("subject_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            name_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus)
                        Util.hideKeyboard(StudyMaterialUploadActivity.this, coordinatorLayout);
                }
            });

            file_upload_edittxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus)
                        Util.hideKeyboard(StudyMaterialUploadActivity.this, coordinatorLayout);
                }
            });


            autoCompleteAttempt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Example: picking position 4 stores "5", and picking position 20 reads
                    // "Unlimited" and stores "0".
                    attemptCount = attemptList.get(position);
                    // "0" means no attempt limit
                    if (attemptCount.equalsIgnoreCase("Unlimited")) {
                        attemptCount = "0";
                    }
                }
            });

            autoCompleteFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Changing the type clears postPath and files, so a path picked for the
                    // previous type is not carried into the new one.
                    fileType = fileTypeList.get(position);
                    postPath = "";
                    files.clear();


                    // Photo, File and Audio turn the field into a non-focusable tap target that
                    // opens a picker; Video turns it into an editable text box for a URL or id.
                    if (fileType.equalsIgnoreCase("Photo")) {
                        txtFileTitle.setText(R.string.Click_here_to_add_a_file);
                        file_upload_edittxt.setFocusable(false);
                        file_upload_edittxt.setClickable(true);
                        uploadFileTextInputLayout.setHint(getResources().getString(R.string.click_here_to_selected_file));
                        file_upload_edittxt.setText("");
                    } else if (fileType.equalsIgnoreCase("Video")) {
                        uploadFileTextInputLayout.setHint(getResources().getString(R.string.enter_YouTube_URL_of_video));
                        txtFileTitle.setText(R.string.Click_here_to_add_video);
                        file_upload_edittxt.setText("");
                        file_upload_edittxt.setFocusable(true);
                        file_upload_edittxt.setClickable(false);
                        file_upload_edittxt.setEnabled(true);
                    } else if (fileType.equalsIgnoreCase("File")) {
                        uploadFileTextInputLayout.setHint(getResources().getString(R.string.click_here_to_selected_file));
                        txtFileTitle.setText(R.string.Click_here_to_add_a_file);
                        file_upload_edittxt.setText("");
                        file_upload_edittxt.setFocusable(false);
                        file_upload_edittxt.setClickable(true);
                    } else if (fileType.equalsIgnoreCase("Audio")) {
                        txtFileTitle.setText(R.string.Click_here_to_add_a_audio);
                        file_upload_edittxt.setFocusable(false);
                        file_upload_edittxt.setClickable(true);
                        uploadFileTextInputLayout.setHint(getResources().getString(R.string.click_here_to_selected_audio));
                        file_upload_edittxt.setText("");
                    }
                }
            });

            // The upload field stays disabled until the storage and camera permission request is
            // answered. onRequestPermissionsResult and cancelled pickers enable it again.
            file_upload_edittxt.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission()) {
                    file_upload_edittxt.setEnabled(true);
                } else {
                    requestPermission();
                }

            } else {
                file_upload_edittxt.setEnabled(true);
            }

            // The month spinner applies only to "sub" batches and is filled from the network, so
            // it stays hidden when offline or for any other batch type.
            if (Util.hasInternet(Env.currentActivity)) {
                if (Config.getSelectedBatchType().equalsIgnoreCase("sub")) {
                    txtBatchMonth.setVisibility(View.VISIBLE);
                    txtInput.setVisibility(View.VISIBLE);
                    batchList();
                } else {
                    txtBatchMonth.setVisibility(View.GONE);
                    txtInput.setVisibility(View.GONE);
                }
            } else {
                txtBatchMonth.setVisibility(View.GONE);
                txtInput.setVisibility(View.GONE);
            }


            // swtFree's checked state is still read and sent at upload time whether or not this
            // block is shown.
            if (Config.getSelectedBatchType().equalsIgnoreCase("free")) {
                rlFreeBatch.setVisibility(View.GONE);
            } else {
                rlFreeBatch.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the class list with the stored JWT. It fills the month spinner from the monthly
     * payments of the batch whose id matches Config.getSelectedBatchId(); if no batch matches, the
     * spinner stays empty.
     */
    private void batchList() {

        Call<ClassListData> call = APIClient.getClient().create(APIInterface.class).getClassList(Config.getJwtToken());
        call.enqueue(new Callback<ClassListData>() {
            @Override
            public void onResponse(Call<ClassListData> call, Response<ClassListData> response) {
                Util.dismissProDialog();
                ClassListData classListData = response.body();
                // A missing or empty batch list is reported as having no batch rather than as a
                // server error.
                if (classListData != null && classListData.getBatches() != null && classListData.getBatches().size() > 0) {

                    for (ClassListData.BatchesBean batch : classListData.getBatches()) {
                        if (batch.get_id().equalsIgnoreCase(Config.getSelectedBatchId())) {
                            initBatchMonthNames(batch.getPayments().getMonthly());
                        }
                    }


                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_add_a_batch_first), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<ClassListData> call, Throwable t) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                Util.dismissProDialog();
            }
        });
    }


    /**
     * Turns each monthly entry into a label made of the month text, a space and the year, then
     * shows the labels in the spinner. Selecting a label parses it back into the month and year
     * fields.
     */
    private void initBatchMonthNames(List<ClassListData.BatchesBean.PaymentsBean.MonthlyBean> monthly) {
        try {

            List<String> names = new ArrayList<>();
            for (ClassListData.BatchesBean.PaymentsBean.MonthlyBean m : monthly) {
                names.add(Util.getMonthYear(m.getMonth()) + " " + m.getYear());
            }

            CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(Env.currentActivity, names);
            spnBatchMonth.setAdapter(spinnerAdapter);
            spnBatchMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    // The spinner's first child is the view showing the selection; it can be null
                    // before layout, hence the check before its text is set to black.
                    TextView tv = (TextView) adapterView.getChildAt(0);

                    if (tv != null) {
                        tv.setTextColor(Color.BLACK);
                    }
                    String details = names.get(position);
                    // The label is split on spaces: index 0 is the month text, which
                    // getMonthNumber turns back into a number, and index 1 is the year, kept as
                    // text.
                    String str[] = details.split(" ");

                    month = String.valueOf(Util.getMonthNumber(str[0]));
                    year = str[1];

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Handler for the done button. A video link goes through the YouTube check before
     * uploadVideoLink; every other type needs a picked file within the size limit and goes to
     * uploadFiles.
     */
    public void uploadButtonClick() {
        try {

            // Product type codes sent to the server: Photo 1, File 0, Video 2, Audio 4. The
            // default of 0 stays only when no type matches, and an empty fileType is rejected
            // first by checkAllFields.
            int tempFileType = 0;

            if (fileType.equalsIgnoreCase("Photo")) {
                tempFileType = 1;
            } else if (fileType.equalsIgnoreCase("File")) {
                tempFileType = 0;
            } else if (fileType.equalsIgnoreCase("Video")) {
                tempFileType = 2;
            } else if (fileType.equalsIgnoreCase("Audio")) {
                tempFileType = 4;
            }

            // name is a field rather than a local because isYouTubeId.onPostExecute reads it
            // later, when the thumbnail check finishes.
            name = name_edittext.getText().toString().trim();
            // For Photo, File and Audio the field holds the picked path; for Video it holds what
            // the user typed.
            link = file_upload_edittxt.getText().toString().trim();
            if (checkAllFields(link, tempFileType)) {
                if (Util.hasInternet(Env.currentActivity)) {
                    if (tempFileType != 2) {
                        Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.uploading_files));
                        // Only the first file is size-checked. If files is empty or that file is
                        // too large, the progress dialog is closed without uploading, and
                        // maxFileSizeLimit shows its own message for the oversize case.
                        if (files.size() > 0 && maxFileSizeLimit(files.get(0))) {
                            uploadFiles(subject_id, chapter_id, tempFileType, batchId, name, attemptCount);
                        } else {
                            Util.dismissProDialog();
                        }
                    } else {
                        // The length of the link decides how it is read: fewer than 11 characters
                        // is rejected, and longer input must yield an id from Util.getYouTubeId.
                        // Example: a full watch URL takes the longer-than-11 path, while an
                        // 11-character string skips both error checks and reaches the upload
                        // branch.
                        if (!TextUtils.isEmpty(link)) {
                            if (fileType.equalsIgnoreCase("Video") && !TextUtils.isEmpty(link)) {
                                if (link.length() < 11) {
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_correct_yutube_url), Env.currentActivity);
                                } else if (link.length() > 11 && TextUtils.isEmpty(Util.getYouTubeId(link))) {
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_correct_yutube_url), Env.currentActivity);
                                } else if (!Util.hasInternet(Env.currentActivity)) {
                                    Util.showToast(getResources().getString(R.string.no_internet));
                                } else {
                                    // This dialog is dismissed in isYouTubeId.onPostExecute once
                                    // the thumbnail check returns.
                                    Util.showProDialog(Env.currentActivity);
                                    String videoID = "";

                                    // an 11-character input is taken as a bare YouTube video id
                                    if (link.length() == 11) {
                                        videoID = link;
                                    } else {
                                        videoID = Util.getYouTubeId(link);
                                    }
                                    Util.hideKeyboard(this, file_upload_edittxt);
                                    isYouTubeVideo(videoID, link);
                                }
                            }
                        } else {
                            Util.dismissProDialog();
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_correct_yutube_url), Env.currentActivity);
                        }

                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure, showing one snackbar: file type,
     * name, batch id, then the rule for the type (a link for video, postPath for the others). Any
     * exception, such as a null field, returns false with a generic error message.
     */
    private boolean checkAllFields(String link, int tempFileType) {

        try {
            if (TextUtils.isEmpty(fileType.trim())) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_select_a_file_type), Env.currentActivity);
                return false;
            } else if (TextUtils.isEmpty(name.trim())) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_select_a_file_name), Env.currentActivity);
                return false;
            } else if (TextUtils.isEmpty(batchId)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.batchID_missing_try_again), Env.currentActivity);
                return false;
            } else if (tempFileType == 2 && TextUtils.isEmpty(link.trim())) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.video_url_is_missing), Env.currentActivity);
                return false;
            } else if (tempFileType == 1) {
                if (TextUtils.isEmpty(postPath.trim())) {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.photo_path_is_missing), Env.currentActivity);
                    return false;
                }
            } else if (tempFileType == 0) {
                if (TextUtils.isEmpty(postPath.trim())) {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.file_path_is_missing), Env.currentActivity);
                    return false;
                }
            } else if (tempFileType == 4) {
                if (TextUtils.isEmpty(postPath.trim())) {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.audio_path_is_missing), Env.currentActivity);
                    return false;
                }
            }
        } catch (Exception e) {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.error_while_checking_data), Env.currentActivity);
            return false;
        }

        return true;
    }

    /**
     * Size is counted in whole megabytes by integer division, which rounds down. Example: a
     * 52,953,088-byte file (50.5 MB) counts as 50 here, and a file passes while that count is not
     * above Constant.MAX_FILE_SIZE. A path with no file has length 0 and passes; an exception
     * returns false.
     */
    private boolean maxFileSizeLimit(String path) {
        try {
            File file = new File(path);
            long fileSizeInMB = file.length() / 1024 / 1024;

            if (fileSizeInMB > Constant.MAX_FILE_SIZE) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(
                        R.string.file_size_50mb_greater), Env.currentActivity);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Posts the link with the stored JWT, the id fields, the free flag and attemptCount. Only a
     * response with a body and HTTP 200 sets RESULT_OK and closes the screen; any other response
     * just closes the progress dialog.
     */
    private void uploadVideoLink(String subject_id, String chapter_id, String video_name, String videoLink, String batchId, String iproduct_type) {
        try {
            Util.showProDialog(Env.currentActivity);

            Call<GenericData> call = APIClient.getClient().create(APIInterface.class).studymaterialuploadForVideo(Config.getJwtToken(),
                    materialId, videoLink, subject_id, chapter_id, video_name,
                    iproduct_type, batchId, swtFree.isChecked(), attemptCount);
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    if (response.body() != null) {
                        GenericData genericData = response.body();
                        if (response.code() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, genericData.getStatus(), Env.currentActivity);
                            Intent returnIntent = new Intent();
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                            Util.endAct(Env.currentActivity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("fail", t.toString());
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imvCross) {
            finish();
            Util.endAct(Env.currentActivity);
        } else if (id == R.id.imvDone) {
            uploadButtonClick();
        } else if (id == R.id.file_upload_edittxt) {
            try {
                // getPosition returns -1 when the dropdown text is not a known type. get(-1) then
                // throws, and the catch asks the user to choose a file type first.
                String type = fileTypeList.get(fileAdapter.getPosition(autoCompleteFile.getText().toString().trim()));
                if (type.equalsIgnoreCase("Photo")) {

                    txtFileTitle.setText(getResources().getString(R.string.click_to_add_a_file));
                    // The field is disabled while a picker is open; a cancelled picker re-enables
                    // it in onActivityResult.
                    file_upload_edittxt.setEnabled(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkPermission()) {
                            pickImage();
                        } else {
                            requestPermission();
                        }
                    } else {
                        pickImage();
                    }
                    // The picker returns asynchronously, so this clearing still happens before
                    // onActivityResult appends the new choice.
                    files.clear();
                    postPath = "";
                } else if (type.equalsIgnoreCase("Video")) {
                    txtFileTitle.setText(getResources().getString(R.string.click_to_add_a_video));
                    files.clear();
                } else if (type.equalsIgnoreCase("File")) {
                    txtFileTitle.setText(getResources().getString(R.string.click_to_add_a_file));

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
                    postPath = "";
                }
                // Audio is tested by a separate if, but type equals at most one label, so only one
                // branch runs per tap.
                if (type.equalsIgnoreCase("Audio")) {
                    txtFileTitle.setText(getResources().getString(R.string.click_to_add_a_audio));
                    file_upload_edittxt.setEnabled(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkPermission()) {
                            pickAudio();
                        } else {
                            requestPermission();
                        }
                    } else {
                        pickAudio();

                    }
                    files.clear();
                    postPath = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_Select_a_file_type_first), Env.currentActivity);
            }
        }
    }


    public static interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Converts every path in files to a File and hands them to FileUploader along with the form
     * fields, the literal field name "file", the spinner month and year, and the free flag. Both
     * progress dialogs close in every callback; on finish each server response is logged,
     * RESULT_OK is set and the screen closes.
     */
    public void uploadFiles(String subject_id, String chapter_id, int iproductType, String batchId, String file_name, String attemptCount) {
        File fileList[] = new File[files.size()];
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            fileList[i] = file;
        }
        showProgress(getResources().getString(R.string.uploading));
        FileUploader fileUploader = new FileUploader();
        fileUploader.uploadFiles(swtFree.isChecked(), APIClient.getBaseUrl(), subject_id, chapter_id, iproductType, batchId, file_name, "file",
                month, year, attemptCount, fileList, new FileUploader.FileUploaderCallback() {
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
                        for (int i = 0; i < responses.length; i++) {
                            Log.e("RESPONSE " + i, responses[i]);
                        }
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                        Util.endAct(Env.currentActivity);
                    }

                    @Override
                    public void onProgressUpdate(int currentpercent, int totalpercent, int filenumber) {
                        // The dialog bar shows the overall percentage, and the title carries the
                        // current file number.
                        updateProgress(totalpercent, getResources().getString(R.string.uploading) + " " + filenumber, "");
                        Log.e("Progress Status", currentpercent + " " + totalpercent + " " + filenumber);
                    }
                });
    }

    /**
     * Changes the dialog already opened by showProgress; it does not show the dialog itself.
     */
    public void updateProgress(int progress, String title, String message) {
        pDialog.setTitle(title);
        pDialog.setMessage(message);
        pDialog.setProgress(progress);
    }

    /**
     * The style and the maximum of 100 are set before show(), which the horizontal bar needs.
     * Dismissing a visible dialog first lets this be called while one is already open.
     */
    public void showProgress(String message) {
        try {
            pDialog.setCancelable(false);
            pDialog.setTitle(getResources().getString(R.string.Please_wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMax(100);
            pDialog.setMessage(message);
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
     * Each picker appends its result to files. After the switch, the first entry becomes postPath
     * and is shown in the field. A cancelled picker re-enables the field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        switch (requestCode) {
            case RC_PHOTO_PICKER_PERM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> imagePaths = new ArrayList<>();
                    // The library returns plain file paths as a string list under SELECTED_PHOTOS;
                    // its document picker uses SELECTED_DOCS.
                    imagePaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                    files.addAll(imagePaths);
                } else {
                    file_upload_edittxt.setEnabled(true);
                }
                break;
            case RC_FILE_PICKER_PERM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    files.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
                } else {
                    file_upload_edittxt.setEnabled(true);
                }
                break;

            case OPEN_DOCUMENT_CODE:
                if (resultCode == Activity.RESULT_OK) {

                    Uri selectedImage = data.getData();
                    try {
                        // The system picker returns a content Uri, which Util.getRealPathFromURI
                        // turns into a file path for the size check and the upload.
                        String path = Util.getRealPathFromURI(Env.currentActivity, selectedImage);
                        files.add(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    file_upload_edittxt.setEnabled(true);
                    // Returning here skips the postPath update at the end, so any earlier value
                    // stays.
                    return;
                }
                break;
            // Request code used by pickAudio; the chosen Uri is resolved to a path by
            // Util.getAudioPath.
            case 109:
                if (resultCode == Activity.RESULT_OK) {

                    Uri selectedFile = data.getData();

                    String filePath = Util.getAudioPath(StudyMaterialUploadActivity.this, selectedFile);
                    files.add(filePath);

                } else {
                    file_upload_edittxt.setEnabled(true);
                    return;
                }
                break;
        }

        // postPath mirrors files.get(0), and the field shows that same path so the user can see
        // what will be sent.
        if (files != null && files.size() > 0) {
            postPath = files.get(0);
            file_upload_edittxt.setText(files.get(0));

        }
    }

    /**
     * Opens the library document picker for a single document, with the current files list passed
     * as the selection; the result comes back under RC_FILE_PICKER_PERM.
     */
    private void pickFile() {

        try {
            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setSelectedFiles(files)
                    .setActivityTheme(R.style.LibAppTheme)
                    .setActivityTitle(getResources().getString(R.string.Please_select_doc))
                    .enableDocSupport(true)
                    .enableSelectAll(true)
                    .sortDocumentsBy(SortingTypes.name)
                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .pickFile(this, RC_FILE_PICKER_PERM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pickImage() {
        try {
            // From Android Q the system gallery picker is used; older versions use the library
            // picker, which also offers the camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), OPEN_DOCUMENT_CODE);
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

    private void pickAudio() {
        try {
            // Lets the user choose an audio item from the shared media store; the result returns
            // under request code 109.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, "Pick Audio"), 109);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order CAMERA, WRITE, READ fixes the grantResults indexes read in
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]
                {
                        CAMERA,
                        WRITE_EXTERNAL_STORAGE,
                        READ_EXTERNAL_STORAGE
                }, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                // Indices 0 to 2 follow the requestPermission order. If any permission is denied,
                // the field is still enabled, and a tap on it asks again.
                if (grantResults.length > 0) {
                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean WriteExternpermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean Readpermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (CameraPermission && WriteExternpermission && Readpermission) {
                        file_upload_edittxt.setEnabled(true);
                    } else {
                        file_upload_edittxt.setEnabled(true);
                    }
                }
                break;
        }
    }


    /**
     * All three permissions must be granted before the pickers are opened.
     */
    private boolean checkPermission() {
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                CAMERA);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);

        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(),
                READ_EXTERNAL_STORAGE);
        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;
    }


    // Validates the video id by fetching its thumbnail
    private void isYouTubeVideo(String videoID, String link) {

        // Thumbnail URL for the id. If it can be read, the video is taken to exist. YouTube is
        // asked through the server of the base-URL setting.
        String url = APIClient.getBaseUrl() + "youtube/" + videoID + "/mqdefault.jpg";
        // The AsyncTask moves the network read off the main thread, where Android does not allow
        // opening a URL connection.
        new isYouTubeId().execute(url, link);
    }

    /**
     * Reads the first line of the thumbnail response in the background, and any non-empty text
     * counts as success. An error returns null, which onPostExecute reports as an invalid link.
     */
    protected class isYouTubeId extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                InputStream inputStream = url.openConnection().getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = bufferedReader.readLine();
                return line;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Util.dismissProDialog();
            if (!TextUtils.isEmpty(s)) {
                Util.showProDialog(Env.currentActivity);
                // Reads the name, link and batchId fields as they stand when the check completes;
                // "2" is the video product type used in uploadButtonClick.
                uploadVideoLink(subject_id, chapter_id, name, link, batchId, String.valueOf(2));
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Youtube_video_url_or_video_id_is_Invalid), Env.currentActivity);
            }
        }
    }


}
