/*
 * Lets a teacher edit or delete one streamed live class, which arrives as the serializable intent
 * extra "streamedBean": its name, its batch, its show-later flag and its thumbnail. On start the
 * screen checks camera and storage permissions, then fetches the batch list. That response fills
 * the batch spinner and then prefills the form from the bean, so the form stays empty until the
 * call returns. A new thumbnail comes from the camera or gallery, passes through a uCrop screen,
 * and the cropped file is kept for upload. Save sends a multipart request with or without that
 * file, and save and delete both close with result code 106 after two seconds.
 */
package com.melderio.example.teacher.views.activity.liveclass;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melderio.example.R;
import com.melderio.example.adapters.CustomSpinnerAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.AllBatchesData;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.dao.LiveClassData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Registered as the click listener for the toolbar icons, the add-image and delete buttons and the
 * camera-choice dialog buttons; onClick dispatches on the clicked view's id.
 */
public class StreamedEditLiveClassActivity extends BaseActivity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * carrying it.
     */
    public static final int RequestPermissionCode = 1;
    private AppCompatSpinner spnBatchName;
    private ImageView ic_cross, ic_done;
    private TextView txtTitle;
    private EditText txtName;
    private ImageView imvThumbNail;
    private ImageButton imbAdd,mbDelete;
    private SwitchMaterial swtSave;
    /**
     * Last bitmap decoded from the camera, the gallery or the crop result; the use-original button
     * shows it unchanged in the thumbnail view.
     */
    private Bitmap imageBitmap = null;
    private ImageView imvImage;
    /**
     * jwtPass is read from Config in init and sent with the edit call. selectedImagePath holds the
     * file path of the last picked, captured or cropped image.
     */
    private String selectedImagePath, jwtPass = "";
    private TextView mCamerabtn, mGallerybtn, btnCancel;
    private Dialog dialog;
    /**
     * Uri of the image in hand: first the camera target or gallery pick, then the crop output.
     * Both crop launches read it as their source, so it must be set before they run.
     */
    private Uri outputFileUri;
    /**
     * File uploaded on save. The camera and gallery paths set it, and a successful crop replaces
     * it with the cropped file; while it is null or not on disk, the save goes out without a file.
     */
    private File imageFile;
    private Dialog cropDialog;
    private CoordinatorLayout coordinatorLayout;
    private  MaterialButton btnCrop,btnUseOrignal;
    /**
     * batchId is written only by the spinner listener in initBatchNames and stays an empty string
     * until that listener runs.
     */
    private String teacherName = "",teacher_id = "", batchId = "";
    /**
     * Class being edited. Its id is used by save and delete, and its fields prefill the form once
     * the batches are loaded.
     */
    private LiveClassData.streamedBean streamedBean = null;
    /**
     * Parallel lists filled from the batch response: the spinner item at position i names the
     * batch whose id is subject_id_list.get(i).
     */
    private ArrayList<String> subject_list = new ArrayList<>(), subject_id_list = new ArrayList<>();
    /**
     * Image loader settings for the server thumbnail: cached in memory and on disk, with the EXIF
     * orientation applied.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streamed_edit_live_class);

        // Without the extra the bean stays null; save, delete and setDataOnUI all read it later.
        streamedBean = getIntent().hasExtra("streamedBean") ? (LiveClassData.streamedBean) getIntent().getSerializableExtra("streamedBean") : null;
        // runOnUiThread runs the action at once when called on the main thread, as it is in
        // onCreate, so the views are bound before setOnClickListener and the permission branch
        // below use them.
        runOnUiThread(this::init);
        setOnClickListener();


        // From API 23 permissions are granted at runtime, so the image button and the batch load
        // depend on checkPermission or the permission dialog. Below that they are held from
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                imbAdd.setEnabled(true);
                imbAdd.setClickable(true);
                if (Util.hasInternet(Env.currentActivity)) {
                    Util.showProDialog(Env.currentActivity);
                    // The batch list is loaded here, or once the permission request returns. Its
                    // response is also what fills the form, through setDataOnUI.
                    batchList();
                } else {
                    Util.showToast(getResources().getString(R.string.no_internet));
                }
            } else {
                requestPermission();
            }

        } else {
            // Below API 23 the install-time grant is enough, so the button is enabled and the
            // batch list is requested straight away.
            imbAdd.setEnabled(true);
            imbAdd.setClickable(true);
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                batchList();
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }
        }
    }


    /**
     * Binds the views, builds the image loader options, shows the delete button and reads the JWT.
     * An exception is only printed, so a failure partway leaves the later fields null.
     */
    private void init() {

        try {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            spnBatchName = findViewById(R.id.spnBatchName);
            ic_cross = findViewById(R.id.ic_cross);
            ic_done = findViewById(R.id.ic_done);
            txtTitle = findViewById(R.id.txtTitle);
            txtName = findViewById(R.id.txtName);
            imvThumbNail = findViewById(R.id.imvThumbNail);
            imbAdd = findViewById(R.id.imbAdd);
            swtSave = findViewById(R.id.swtSave);
            mbDelete= findViewById(R.id.mbDelete);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            txtTitle.setText(getResources().getString(R.string.Edit_live_class));

            // The delete button is made visible here and routed to the shared onClick, whose
            // mbDelete case asks for confirmation.
            mbDelete.setVisibility(View.VISIBLE);
            mbDelete.setOnClickListener(this);

            jwtPass = Config.getJwtToken();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this activity for the close, save and add-image icons. It must run after init has
     * bound those views.
     */
    private void setOnClickListener() {
        try {
            ic_cross.setOnClickListener(this);
            ic_done.setOnClickListener(this);
            imbAdd.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefills the name, thumbnail, switch and spinner from the bean. It is called from the batch
     * response, after the adapter and the id list exist. The thumbnail URL is the API base URL
     * followed by the bean's thumbnail path.
     */
    private void setDataOnUI(LiveClassData.streamedBean data) {
        try {
            txtName.setText(data.getName());
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + data.getThumbnail(), imvThumbNail, options);
            swtSave.setChecked(data.isShow_later());
            if (!TextUtils.isEmpty(data.getBatch_id())) {
                // Maps the bean's batch id to a spinner position through the id list; with ids [a,
                // b, c] and a bean batch of c, indexOf gives 2 and the third item is selected.
                int index = subject_id_list.indexOf(data.getBatch_id());
                spnBatchName.setSelection(index, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // One switch covers the screen's own buttons, the image-source dialog and the crop-choice
        // buttons.
        switch (v.getId()) {

            case R.id.ic_cross:
                // finish followed by Util.endAct is the same closing pair used after a successful
                // save or delete.
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.imbAdd:
                showPopmenu();
                break;

            case R.id.cameradialogbtn:
                // The camera writes its full image to a jpg in the external storage root, named
                // with "classroomapp" and the current millis. Request code 0 routes the result to
                // the camera branch of onActivityResult.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                imageFile = new File(Environment.getExternalStorageDirectory(), "classroomapp" + System.currentTimeMillis() + ".jpg");
                outputFileUri = Uri.fromFile(imageFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    outputFileUri = FileProvider
                            .getUriForFile(Env.currentActivity,
                                    Env.currentActivity.getApplicationContext().getPackageName() + ".provider", imageFile);

                } else {
                    outputFileUri = Uri.fromFile(imageFile);
                }

                Log.d("TAG", "outputFileUri intent" + outputFileUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                startActivityForResult(intent, 0);

                // The chooser dialog is cancelled right after launch; the result comes back to
                // onActivityResult.
                dialog.cancel();
                break;

            case R.id.gallerydialogbtn:

                // Gallery pick for any image type, with request code 1; the chosen Uri comes back
                // in the result intent.
                Intent pickphoto = new Intent(Intent.ACTION_PICK);
                pickphoto.setType("image/*");
                startActivityForResult(pickphoto, 1);
                dialog.cancel();

                break;

            case R.id.canceldialogbtn:
                dialog.cancel();
                break;

            case R.id.ic_done:
                // Without connectivity the save only shows a toast and nothing is sent.
                if (Util.hasInternet(Env.currentActivity)) {
                    editNewLiveClass();
                } else {
                    Util.showToast(getResources().getString(R.string.no_internet));
                }
                break;
            // Shows the uncropped bitmap in the thumbnail view and leaves imageFile as the camera
            // or gallery branch set it, so the save uploads that file.
            case R.id.btnUseOrignal:
                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                if (imageBitmap != null) {
                    imvThumbNail.setImageBitmap(imageBitmap);
                }
                break;
            // Launches the same crop as cropPopmenu, except that uCrop's bottom controls stay
            // visible. The output goes to a millis-named jpeg in a classroomapp folder in external
            // storage.
            case R.id.btnCrop:
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/classroomapp");
                myDir.mkdirs();
                String n = System.currentTimeMillis() + "cropped.jpeg";
                Uri destinationUri = Uri.fromFile(new File(myDir, n));

                UCrop.Options options = new UCrop.Options();
                options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                options.setFreeStyleCropEnabled(true);
                options.setShowCropFrame(true);

                // The result is capped at 1080 by 1080 pixels and returns under
                // UCrop.REQUEST_CROP, which onActivityResult handles apart from codes 0 and 1.
                UCrop.of(outputFileUri, destinationUri)
                        .withOptions(options)
                        .withMaxResultSize(1080, 1080)
                        .start(this, UCrop.REQUEST_CROP);

                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                break;

            // Deleting needs confirmation: only the positive button calls deleteLiveClass with the
            // bean's id, and the negative button just closes the dialog.
            case R.id.mbDelete:
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                deleteLiveClass(streamedBean.get_id());
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
                builder.setTitle(getResources().getString(R.string.Delete_Live_Class));
                builder.setMessage(getResources().getString(R.string.Are_you_sure)).setPositiveButton(getResources().getString(R.string.Yes), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.No), dialogClickListener).show();
                break;

        }
    }

    /**
     * Opens uCrop on outputFileUri straight away, with free-style cropping, a visible crop frame
     * and the bottom controls hidden. The camera and gallery results call it once a bitmap has
     * been decoded; the bitmap argument itself is not read.
     */
    private void cropPopmenu(Bitmap bitmap) {
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/classroomapp");
            // mkdirs creates the classroomapp folder when it is missing, and its return value is
            // not checked.
            myDir.mkdirs();
            String n = System.currentTimeMillis() + "cropped.jpeg";
            Uri destinationUri = Uri.fromFile(new File(myDir, n));


            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            options.setFreeStyleCropEnabled(true);
            options.setShowCropFrame(true);
            options.setHideBottomControls(true);

            UCrop.of(outputFileUri, destinationUri)
                    .withOptions(options)
                    .withMaxResultSize(1080, 1080)
                    .start(this, UCrop.REQUEST_CROP);

            // Closes the crop-choice dialog if it is open, so only the uCrop screen is left in
            // front.
            if (cropDialog != null && cropDialog.isShowing()) {
                cropDialog.cancel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles three request codes. Code 0 (camera) and code 1 (gallery) decode a bitmap and chain
     * into the crop screen. The crop result is decoded, passed to Util.rotateImageBitmap with its
     * path, shown as the thumbnail, and becomes imageFile for the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InputStream imageStream = null;
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {

                Log.d("TAG", "outputFileUri RESULT_OK" + outputFileUri);

                if (outputFileUri != null) {

                    // From API 24 the capture Uri is a content Uri, so it is read through the
                    // content resolver and decoded at full size. Older versions decode a sample
                    // sized to the thumbnail view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            imageStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        imageBitmap = BitmapFactory.decodeStream(imageStream);

                    } else {
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imvThumbNail.getWidth(), imvThumbNail.getHeight(), Env.currentActivity);
                    }


                    // The crop starts only when a bitmap was decoded and the capture file is
                    // known.
                    if (imageBitmap != null && imageFile != null) {
                        selectedImagePath = imageFile.getAbsolutePath();

                        cropPopmenu(imageBitmap);

                    }

                }

            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                // The picked image's Uri becomes the crop source for cropPopmenu.
                outputFileUri = data.getData();


                try {
                    // Resolves the content Uri to a file path; if this throws, imageFile keeps
                    // whatever value it had before.
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    imageFile = new File(selectedImagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Log.d("TAG", "datae" + outputFileUri);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        imageStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    imageBitmap = BitmapFactory.decodeStream(imageStream);

                } else {
                    imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imvThumbNail.getWidth(), imvThumbNail.getHeight(), Env.currentActivity);
                }

                if (imageBitmap != null && imageFile != null) {
                    selectedImagePath = imageFile.getAbsolutePath();
                    cropPopmenu(imageBitmap);
                }

            }
        }
        // A separate if, not an else branch, because the crop result arrives under
        // UCrop.REQUEST_CROP rather than 0 or 1.
        if (resultCode == RESULT_OK && (requestCode == UCrop.REQUEST_CROP)) {

            // UCrop.getOutput returns the destination Uri given at launch, which now replaces the
            // source Uri.
            outputFileUri = UCrop.getOutput(data);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    imageStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                imageBitmap = BitmapFactory.decodeStream(imageStream);

            } else {
                // Below API 24 the cropped file is decoded through the Util helper at the
                // thumbnail view's current size.
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imvThumbNail.getWidth(), imvThumbNail.getHeight(), Env.currentActivity);
            }

            if (imageBitmap != null) {
                // The rotation step runs only when the camera or gallery path has already set
                // imageFile. It uses the cropped file's resolved path.
                if (imageFile != null) {
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
                // Util.rotateImageBitmap replaces the bitmap, so it is checked for null again
                // before display.
                if (imageBitmap != null) {
                    imvThumbNail.setImageBitmap(imageBitmap);
                    // imageFile now names the cropped file, so a later save uploads the cropped
                    // image and not the source.
                    imageFile = new File(Util.getRealPathFromURI(Env.currentActivity, outputFileUri));
                }
            }

        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
    }

    /**
     * Asks for the camera and both storage permissions in one request. The order fixes the result
     * indexes read in onRequestPermissionsResult: 0 camera, 1 write, 2 read.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                CAMERA,
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE
        }, RequestPermissionCode);
    }

    /**
     * Enables the image button only when all three permissions are granted, and loads the batches
     * in either case. An empty result array, as when the request is interrupted, skips both
     * branches, so no batch load starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean StoragePermission;
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {

                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    StoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean StoragePermission1 = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (CameraPermission && StoragePermission && StoragePermission1) {
                        imbAdd.setEnabled(true);
                        imbAdd.setClickable(true);
                        if (Util.hasInternet(Env.currentActivity)) {
                            Util.showProDialog(Env.currentActivity);
                            batchList();
                        } else {
                            Util.showToast(getResources().getString(R.string.no_internet));
                        }
                    } else {
                        // On any denial the image button stays disabled, and the batch list is
                        // still loaded so the form can be filled.
                        imbAdd.setEnabled(false);
                        imbAdd.setClickable(false);
                        if (Util.hasInternet(Env.currentActivity)) {
                            Util.showProDialog(Env.currentActivity);
                            batchList();
                        } else {
                            Util.showToast(getResources().getString(R.string.no_internet));
                        }
                    }

                }
                break;
        }
    }

    /**
     * True only when the camera, write-storage and read-storage permissions are all granted; any
     * single denial returns false.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                CAMERA);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(),
                READ_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a full-screen dialog with a transparent background holding camera, gallery and cancel
     * buttons, all routed to onClick. The dialog is kept in a field so those cases can cancel it.
     */
    private void showPopmenu() {

        dialog = new Dialog(Env.currentActivity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameradialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCamerabtn = dialog.findViewById(R.id.cameradialogbtn);
        mGallerybtn = dialog.findViewById(R.id.gallerydialogbtn);
        btnCancel = dialog.findViewById(R.id.canceldialogbtn);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCamerabtn.setOnClickListener(this);
        mGallerybtn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialog.show();
    }

    /**
     * Checks the name, then sends the name, the show-later flag, the class id and batchId as
     * text/plain parts. When imageFile exists on disk, the file variant of the edit call is used
     * with the image part; otherwise the call without a file is used, and the empty part built
     * below is not passed.
     */
    private void editNewLiveClass() {
        try {
            String name = txtName.getText().toString().trim();


            if (TextUtils.isEmpty(name)) {
                // Puts the cursor at the start of the empty field and shows a snackbar; no request
                // is made.
                txtName.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getString(R.string.please_enter_class_name), Env.currentActivity);
            } else {
                Util.showProDialog(Env.currentActivity);
                RequestBody requestBody_name = RequestBody.create(MediaType.parse("text/plain"), name);
                RequestBody requestBody_show_later;
                // The switch state is sent as the literal string "true" or "false".
                if (swtSave.isChecked()) {
                    requestBody_show_later = RequestBody.create(MediaType.parse("text/plain"), "true");
                } else {
                    requestBody_show_later = RequestBody.create(MediaType.parse("text/plain"), "false");
                }
                RequestBody requestBody_streamed_id = RequestBody.create(MediaType.parse("text/plain"), streamedBean.get_id());
                // batchId holds the batch the spinner listener last reported, or an empty string
                // if it never fired.
                RequestBody requestBody_batch_id = RequestBody.create(MediaType.parse("text/plain"), batchId);

                MultipartBody.Part requestBody = null;
                if (imageFile != null && imageFile.exists()) {
                    RequestBody mFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
                    requestBody = MultipartBody.Part.createFormData("file", imageFile.getName(), mFile);
                } else {
                    RequestBody attachmentEmpty = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                    requestBody = MultipartBody.Part.createFormData("file", "", attachmentEmpty);
                }

                APIInterface apiService = APIClient.getClient().create(APIInterface.class);
                Call<GenericData> call = null;
                if (imageFile == null || !imageFile.exists()) {
                    call = apiService.streamedEditLiveClass(jwtPass, requestBody_name, requestBody_show_later, requestBody_streamed_id, requestBody_batch_id);
                } else {

                    call = apiService.streamedEditLiveClassWithFile(jwtPass, requestBody_name, requestBody_show_later, requestBody_streamed_id, requestBody_batch_id, requestBody);
                }
                call.enqueue(new Callback<GenericData>() {
                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                        Util.dismissProDialog();
                        if (response.body() != null) {
                            GenericData login = response.body();

                            // Only an HTTP 200 with a body gives feedback; any other code just
                            // dismisses the progress dialog.
                            switch (response.code()) {

                                case 200:
                                    Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Edit_Successfully), Env.currentActivity);
                                    // The two-second delay leaves the success snackbar visible
                                    // before the screen closes with result code 106, the same code
                                    // the delete path sets.
                                    new Handler().postDelayed(() -> {
                                        setResult(106);
                                        finish();
                                        Util.endAct(Env.currentActivity);
                                    }, 2000);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GenericData> call, Throwable t) {
                        // A network failure is only logged and dismisses the progress dialog; no
                        // message reaches the user.
                        Log.e("fail", t.toString());
                        Util.dismissProDialog();
                    }
                });
            }
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Fetches every batch with the stored JWT and dismisses the progress dialog its callers show.
     * It is called from onCreate or from the permission result, depending on the grant path.
     */
    private void batchList() {
        APIClient.getClient().create(APIInterface.class).allBatchesList(Config.getJwtToken())
                .enqueue(new Callback<AllBatchesData>() {

                    @Override
                    public void onResponse(Call<AllBatchesData> call, Response<AllBatchesData> response) {
                        Util.dismissProDialog();
                        AllBatchesData data = response.body();
                        if (data != null && data.getBatches() != null && data.getBatches().size() > 0) {
                            // Names and ids are appended together in response order, which keeps
                            // the two lists aligned by index.
                            for (AllBatchesData.Batches list : data.getBatches()) {

                                subject_list.add(list.getName());
                                subject_id_list.add(list.getId());

                            }

                            // The adapter and the form prefill are set only after both lists are
                            // filled, because setDataOnUI maps the bean's batch id through
                            // subject_id_list.
                            if (subject_list.size() > 0) {
                                initBatchNames(subject_list);
                            }
                            setDataOnUI(streamedBean);
                        } else {
                            // With no batches the form is not prefilled and the user is asked to
                            // create a batch first.
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_add_a_batch_first), Env.currentActivity);

                        }
                    }

                    @Override
                    public void onFailure(Call<AllBatchesData> call, Throwable t) {
                        // On a network failure the form stays empty and a server-error snackbar is
                        // shown.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        Util.dismissProDialog();
                    }
                });
    }

    /**
     * Binds the batch names to the spinner through CustomSpinnerAdapter and keeps the selected
     * batch's id in batchId for the save.
     */
    private void initBatchNames(ArrayList<String> subject_list) {
        try {
            CustomSpinnerAdapter customAdapter = new CustomSpinnerAdapter(Env.currentActivity, subject_list);
            spnBatchName.setAdapter(customAdapter);
            spnBatchName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Turns the text of the view the spinner currently shows black; getChildAt(0)
                    // may be null before layout, hence the check.
                    TextView version = (TextView) parent.getChildAt(0);
                    if (version != null) {
                        version.setTextColor(Color.BLACK);
                    }
                    // pos indexes subject_id_list because the adapter was built from the parallel
                    // name list; for example, pos 1 yields the second batch's id.
                    batchId = subject_id_list.get(pos);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the class by id once connectivity is confirmed. Success needs a 2xx response and a
     * body code of 200; then the server's status text is shown and the screen closes after two
     * seconds with result 106.
     */
    private void deleteLiveClass(String class_id) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            APIInterface apiService = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> call = apiService.deleteLiveClass(Config.getJwtToken(), class_id);
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    if (response.isSuccessful()) {
                        GenericData data = response.body();
                        if (data.getCode() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                            new Handler().postDelayed(() -> {
                                setResult(106);
                                finish();
                                Util.endAct(Env.currentActivity);
                            }, 2000);
                        }
                        // The progress dialog is dismissed for every 2xx response, whether or not
                        // the body code was 200.
                        Util.dismissProDialog();
                    } else {
                        Util.dismissProDialog();
                        // A non-2xx response shows the retry server-error message and leaves the
                        // screen open.
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    // A network failure is only logged; the progress dialog closes and no message
                    // is shown.
                    Log.e("FILE", "error");
                    Util.dismissProDialog();
                }
            });
        } else {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
        }
    }
}
