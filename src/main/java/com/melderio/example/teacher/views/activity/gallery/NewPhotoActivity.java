/*
 * Lets a user add a gallery item, either a photo from the camera or device gallery that is then
 * cropped, or a video given as a YouTube URL, and uploads it with a title and description through
 * the API client. init sets up the screen, running either straight from onCreate or from
 * onRequestPermissionsResult. Tapping the upload field opens a dialog whose camera and gallery
 * buttons start other activities. onActivityResult then fills imageFile and outputFileUri and
 * launches the uCrop screen, whose result replaces imageFile with a compressed copy. The done
 * button runs uploadPhoto, which validates the fields, sends a multipart request and closes the
 * screen with result 105 on success.
 */
package com.melderio.example.teacher.views.activity.gallery;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewPhotoActivity extends BaseActivity {
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private ImageButton imbBack, imbDone;
    private TextInputEditText edtDescription, file_upload_edittxt,
            name_edittext;
    private TextInputLayout uploadFileTextInputLayout;
    private AutoCompleteTextView autoCompleteFile;
    private TextView txtFileTitle;
    private ArrayAdapter<String> fileAdapter;
    /**
     * Shared between the camera launch, the activity results and openCropOption: it holds the
     * capture target, then the picked gallery URI, and finally the crop output, and openCropOption
     * uses its current value as the crop source.
     */
    private Uri outputFileUri;

    public static final int RequestPermissionCode = 1;
    /**
     * Decoded only to confirm that the chosen image can be read and, after cropping, to be passed
     * through the rotation helper; the upload sends imageFile, not this bitmap.
     */
    private Bitmap imageBitmap = null;
    /**
     * The file uploadPhoto sends for a photo. It is set before the camera starts, from the gallery
     * path on return, and from the compressed crop output when that stays within 10 MB; null means
     * no image has been chosen yet.
     */
    private File imageFile;
    private Dialog dialog, cropDialog;
    private MaterialButton btnCrop, btnUseOrignal;
    private TextView mCamerabtn, mGallerybtn, btnCancel;
    private String selectedImagePath;
    private List<String> fileTypeList = new ArrayList<>();
    /**
     * fileType stays empty until an item is picked from the dropdown, and uploadPhoto then treats
     * the entry as a photo.
     */
    private String postPath = "", fileType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo);
        // Before Android 6.0 permissions are granted at install, so the screen is set up straight
        // away; from 6.0 on, a missing permission defers init until onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                // Called from the main thread here, runOnUiThread runs the Runnable at once, so
                // init completes before onCreate returns.
                runOnUiThread(new Runnable() {
                    public void run() {
                        init();
                    }
                });
            } else {
                requestPermission();
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    init();
                }
            });
        }
    }

    private void init() {
        try {
            coordinatorLayout =  findViewById(R.id.coordinatorLayout);
            toolbar =  findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.gallery));
            imbBack =  findViewById(R.id.imbBack);
            file_upload_edittxt =  findViewById(R.id.file_upload_edittxt);
            uploadFileTextInputLayout =  findViewById(R.id.fileUploadTIL);
            name_edittext =  findViewById(R.id.name_edittext);
            autoCompleteFile =  findViewById(R.id.autoCompleteFile);
            edtDescription =  findViewById(R.id.edtDescription);
            // In photo mode the field is not focusable, so a tap reaches onClick and opens the
            // camera or gallery dialog instead of the keyboard.
            file_upload_edittxt.setOnClickListener(this);
            //define fileTypes
            fileTypeList.add("Photo");
            // The order of this list matters: onItemClick maps the clicked position back to these
            // strings, and uploadPhoto turns Photo into file type 0 and Video into 1.
            fileTypeList.add("Video");
            fileAdapter = new ArrayAdapter<>(Env.currentActivity,
                    R.layout.dropdown_menu_popup_item, fileTypeList);
            autoCompleteFile.setAdapter(fileAdapter);
            //define views
            imbDone =  findViewById(R.id.imbDone);
            txtFileTitle =  findViewById(R.id.txtFileTitle);
            //define listen events
            imbBack.setOnClickListener(this);
            imbDone.setOnClickListener(this);
            autoCompleteFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Switching type clears the field so that a file path is never sent as a video
                    // URL, or a typed URL shown as a file.
                    fileType = fileTypeList.get(position);
                    //adjust the upload field to the chosen fileType
                    if (fileType.equalsIgnoreCase("Photo")) {
                        // Photo mode: the field only displays the chosen file path and acts as a
                        // button.
                        txtFileTitle.setText(R.string.Click_here_to_add_a_file);
                        file_upload_edittxt.setFocusable(false);
                        file_upload_edittxt.setClickable(true);
                        uploadFileTextInputLayout.setHint(getResources().getString(R.string.click_here_to_selected_file));
                        file_upload_edittxt.setText("");
                    } else if (fileType.equalsIgnoreCase("Video")) {
                        // Video mode: the field becomes editable so the user can type the YouTube
                        // URL that uploadPhoto validates.
                        uploadFileTextInputLayout.setHint(getResources().getString(R.string.enter_YouTube_URL_of_video));
                        txtFileTitle.setText(R.string.Click_here_to_add_video);
                        file_upload_edittxt.setText("");
                        file_upload_edittxt.setFocusable(true);
                        file_upload_edittxt.setClickable(false);
                        file_upload_edittxt.setEnabled(true);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // One handler serves both the activity's own views and the buttons in the picker dialog,
        // since all of them register this activity as their listener; it dispatches on the view
        // id.
        switch (view.getId()) {
            case R.id.canceldialogbtn:
                dialog.dismiss();
                break;
            case R.id.file_upload_edittxt:
                showPopmenu();
                break;
            case R.id.cameradialogbtn:
                // The screen also runs without the camera permission, and the capture intent
                // cannot start without it.
                if (ContextCompat.checkSelfPermission(Env.currentActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    dialog.dismiss();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Permissiondenied), Env.currentActivity);
                    break;
                }
                // The capture intent writes the photo to imageFile through EXTRA_OUTPUT, so the
                // result returns no image data and onActivityResult reads the file through
                // outputFileUri instead.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imageFile = new File(Util.cameraCaptureDir(Env.currentActivity), "sampleapp" + System.currentTimeMillis() + ".jpg");
                // From Android 7.0 a file URI passed to another app raises
                // FileUriExposedException, so a content URI is built with FileProvider; its
                // authority, the package name plus .provider, must match a declared provider or
                // getUriForFile throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(Env.currentActivity, Env.currentActivity.getApplicationContext().getPackageName() + ".provider", imageFile);
                } else {
                    outputFileUri = Uri.fromFile(imageFile);
                }
                Log.d("TAG", "outputFileUri intent" + outputFileUri);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // Request code 0 marks a camera result in onActivityResult; the gallery uses 1.
                startActivityForResult(cameraIntent, 0);
                dialog.dismiss();
                break;
            case R.id.gallerydialogbtn:
                // ACTION_PICK with an image type returns a content URI in the result data, handled
                // under request code 1.
                Intent gallerysintet = new Intent(Intent.ACTION_PICK);
                gallerysintet.setType("image/*");
                startActivityForResult(gallerysintet, 1);
                dialog.dismiss();
                break;
            case R.id.btnUseOrignal:
                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                break;
            case R.id.imbDone:
                // The connectivity check runs first so no progress dialog is shown when there is
                // no network.
                if (Util.hasInternet(Env.currentActivity)) {
                    uploadPhoto();
                } else {
                    Util.showToast(getResources().getString(R.string.no_internet));
                }
                break;
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
        }
    }

    /**
     * Validates the form in a fixed order and shows only the first failing message, then builds
     * the multipart request and sends it asynchronously; the progress dialog opened before sending
     * is closed in every callback path and in the catch block.
     */
    private void uploadPhoto() {
        try {
            // Any fileType other than Video, including the empty value before a choice, counts as
            // a photo (0).
            int fileType_int = 0;
            if (fileType.equalsIgnoreCase("Photo")) {
                fileType_int = 0;
            } else if (fileType.equalsIgnoreCase("Video")) {
                fileType_int = 1;
            }

            final String name = name_edittext.getText().toString().trim();
            String description = edtDescription.getText().toString().trim();
            final String url = file_upload_edittxt.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                name_edittext.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_title), Env.currentActivity);

            } else if (TextUtils.isEmpty(description)) {
                edtDescription.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_desc), Env.currentActivity);

            } else if (fileType_int == 0 && imageFile == null) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.pick_image), Env.currentActivity);

            } else if (fileType_int == 1 && TextUtils.isEmpty(url)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_utube_id), Env.currentActivity);

            } else if (fileType_int == 1 && url.length() < 11) {
                // URL checks for video: under 11 characters is rejected outright; exactly 11
                // characters skips the id check below; longer input must yield a non-empty id from
                // Util.getYouTubeId. For example a 10-character entry fails here, while a
                // 40-character link passes only if an id is extracted.
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_correct_yutube_url), Env.currentActivity);

            } else if (fileType_int == 1 && url.length() > 11 && TextUtils.isEmpty(Util.getYouTubeId(url))) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_correct_yutube_url), Env.currentActivity);

            } else {
                // Text fields go as plain-text parts; only the photo path adds a file part named
                // file, sent with the image type and the file's own name.
                Util.showProDialog(Env.currentActivity);
                RequestBody body_name = RequestBody.create(MediaType.parse("text/plain"), name);
                RequestBody body_description = RequestBody.create(MediaType.parse("text/plain"), description);
                MultipartBody.Part fileToUpload = null;
                if (fileType_int == 0) {
                    if (imageFile != null) {

                        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
                        fileToUpload = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);
                    } else {
                        RequestBody attachmentEmpty = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                        fileToUpload = MultipartBody.Part.createFormData("file", "", attachmentEmpty);
                    }
                }

                // Both endpoints take the JWT token from Config plus name, type and description;
                // the photo call adds the file part and the video call the URL part, and the type
                // part carries 0 or 1 as text.
                APIInterface apiService = APIClient.getClient().create(APIInterface.class);
                Call<GenericData> uploadfile = null;
                if (fileType_int == 0) {
                    RequestBody body_filetype = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(0));
                    uploadfile = apiService.uploadFileInGallery(Config.getJwtToken(), fileToUpload, body_name, body_filetype, body_description);
                } else {
                    RequestBody body_filetype = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(1));
                    RequestBody body_videoURL = RequestBody.create(MediaType.parse("text/plain"), url);
                    uploadfile = apiService.uploadVideoInGallery(Config.getJwtToken(), body_videoURL, body_name, body_filetype, body_description);

                }
                uploadfile.enqueue(new Callback<GenericData>() {
                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                        // Only a non-null body with status 200 closes the screen; any other
                        // response just removes the progress dialog. With Retrofit, non-2xx
                        // responses have a null body.
                        Util.dismissProDialog();
                        if (response.body() != null) {
                            GenericData genericData = response.body();
                            if (response.code() == 200) {
                                Util.showSuccessSnackBar(coordinatorLayout, genericData.getStatus(), Env.currentActivity);
                                // The one-second delay lets the success snackbar show before the
                                // screen finishes with result code 105 for the calling activity.
                                new Handler().postDelayed(() -> {
                                    setResult(105);
                                    finish();
                                    Util.endAct(Env.currentActivity);
                                }, 1000);
                                Util.showSuccessSnackBar(coordinatorLayout, genericData.getStatus(), Env.currentActivity);
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<GenericData> call, Throwable t) {
                        // Network or conversion failures end here and show a generic server error.
                        Log.e("fail", t.toString());
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });

            }
        } catch (Exception e) {
            // Any exception while reading fields or building the request also ends the flow here,
            // so the progress dialog is dismissed in case it was already opened.
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);

            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    private void showPopmenu() {
        // A new full-screen dialog with a transparent background is built on every tap and stored
        // in dialog, which onClick later dismisses after the camera, gallery or cancel choice.
        dialog = new Dialog(Env.currentActivity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameradialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        mCamerabtn = (TextView) dialog.findViewById(R.id.cameradialogbtn);
        mGallerybtn = (TextView) dialog.findViewById(R.id.gallerydialogbtn);
        btnCancel = (TextView) dialog.findViewById(R.id.canceldialogbtn);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mCamerabtn.setOnClickListener(this);
        mGallerybtn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialog.show();
    }

    /**
     * Setup without asking is allowed only when camera, write-storage and read-storage permissions
     * are all granted; any single denial triggers requestPermission.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(),
                Manifest.permission.CAMERA);
        int result1 = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED;
    }

    // Requesting permission
    private void requestPermission() {
        // The order of this array defines the indexes read in onRequestPermissionsResult: 0
        // camera, 1 write storage, 2 read storage.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        }, RequestPermissionCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case RequestPermissionCode:
                // An empty grant array, which Android delivers when the request is interrupted,
                // skips init entirely.
                if (grantResults.length > 0) {
                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean write = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean read = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (CameraPermission && write && read) {

                        init();
                    } else {
                        // A denial does not ask again. The screen is still set up so it stays
                        // usable without all three permissions.
                        init();
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the gallery and 0 the camera; the crop result is handled after this
        // switch.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The picked content URI becomes the crop source, and Util.getRealPathFromURI
                    // turns it into a filesystem path for imageFile; if that throws, imageFile
                    // keeps its earlier value.
                    outputFileUri = data.getData();
                    try {
                        selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                        imageFile = new File(selectedImagePath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("TAG", "datae" + outputFileUri);
                    // On Android 7.0 and later the image is decoded straight from the content
                    // resolver; earlier versions use the sampled decode helper with 480 by 480.
                    // Either way the bitmap only proves the image is readable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        InputStream imageStream = null;
                        try {
                            imageStream = Env.currentActivity.getContentResolver().openInputStream(
                                    outputFileUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        imageBitmap = BitmapFactory.decodeStream(imageStream);
                    } else {
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, 480, 480, Env.currentActivity);
                    }

                    // Crop opens only when both the bitmap and the file exist; the path is put in
                    // the field so the user sees what was chosen.
                    if (imageBitmap != null && imageFile != null) {
                        selectedImagePath = imageFile.getAbsolutePath();
                        file_upload_edittxt.setText(selectedImagePath);
                        openCropOption();
                    }

                }
                break;
            case 0:
                if (resultCode == RESULT_OK) {
                    Log.d("TAG", "outputFileUri RESULT_OK" + outputFileUri);
                    // outputFileUri was set before the camera started, so a null here means no
                    // capture target exists and the result is ignored.
                    if (outputFileUri != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            InputStream imageStream = null;
                            try {
                                imageStream = Env.currentActivity.getContentResolver().openInputStream(
                                        outputFileUri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            imageBitmap = BitmapFactory.decodeStream(imageStream);
                        } else {
                            imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, 480, 480, Env.currentActivity);
                        }
                        if (imageBitmap != null && imageFile != null) {
                            selectedImagePath = imageFile.getAbsolutePath();
                            file_upload_edittxt.setText(selectedImagePath);
                            openCropOption();
                        }
                    }
                }
                break;

        }
        // The crop output URI replaces outputFileUri. If the user cancels cropping, this branch is
        // skipped and imageFile keeps the uncropped camera or gallery file.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            InputStream imageStream = null;
            outputFileUri = resultUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    imageStream = Env.currentActivity.getContentResolver().openInputStream(
                            outputFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                imageBitmap = BitmapFactory.decodeStream(imageStream);
            } else {
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, 480, 480, Env.currentActivity);
            }
            if (imageBitmap != null) {
                if (imageFile != null) {
                    // The rotation helper is given the path of the cropped file.
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
                if (imageBitmap != null) {
                    String realPath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    File file = new File(realPath);
                    // The cropped file is compressed and accepted only if its size in whole
                    // megabytes, after integer division, is at most 10. For example 11,534,335
                    // bytes gives 11263 KB and 10 MB and is accepted, while 11,534,336 bytes gives
                    // 11264 KB and 11 MB and is rejected, leaving imageFile on the earlier file.
                    File compressedFile = Util.compressImage(Env.currentActivity, file);
                    if (compressedFile != null) {
                        long KB = ((compressedFile.length()) / 1024);
                        long MB = (KB / 1024);
                        if (MB <= 10) {
                            imageFile = compressedFile;
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Image_size_not_grater_10MB), Env.currentActivity);
                        }
                    }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);

        }
    }

    /**
     * Launches uCrop on the current outputFileUri, writing the result to a new timestamped JPEG
     * under a sampleapp folder in the app's internal files directory; the result comes back to
     * onActivityResult, which recognizes it by UCrop.REQUEST_CROP.
     */
    private void openCropOption() {
        try {
            String path = Env.currentActivity.getFilesDir().toString();
            File sourceFile = new File(path + "/sampleapp");
            // mkdirs returns false without error when the folder already exists, so repeated crops
            // reuse it.
            sourceFile.mkdirs();
            Uri croppedFileUri = Uri.fromFile(new File(sourceFile, System.currentTimeMillis() + "cropped.jpeg"));

            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            options.setHideBottomControls(false);
            options.setShowCropFrame(true);
            options.setShowCropGrid(true);
            // Free-style cropping lets the frame take any aspect ratio, with the grid and frame
            // shown while adjusting.
            options.setFreeStyleCropEnabled(true);
            UCrop.of(outputFileUri, croppedFileUri).withOptions(options).start(this, 69);

            if (cropDialog != null && cropDialog.isShowing()) {
                cropDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
