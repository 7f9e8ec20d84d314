/*
 * Lets a teacher edit the institute profile fields and replace the institute logo, sending each
 * change to the server through the Retrofit APIInterface. onCreate binds the views in inIt and
 * then fills them in setData from the institute object passed in the launching intent. Pressing
 * save runs checkDataFields, which builds fieldsData from the changed values, and
 * serverCallToUpdateData then posts that map. A logo goes through several steps in order: a
 * permission check, a gallery pick, a square UCrop crop, decoding of the cropped image, writing it
 * to a file and a multipart upload. The isDataUpdated flag is shared by both upload paths and
 * decides whether back navigation returns RESULT_OK to the caller.
 */
package com.melderio.example.teacher.views.activity.editProfile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.UserProfileResponseData;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.student.dao.ImageUploadResponse;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All button clicks arrive in onClick, because inIt registers this activity as the listener for
 * the back, upload-logo and save buttons.
 */
public class TeacherInstituteInfoEditingActivity extends BaseActivity {
    /**
     * Has the same value as the gallery pick request code in callIntentToFetchImage. The two do
     * not clash because permission results come to onRequestPermissionsResult and pick results
     * come to onActivityResult.
     */
    private final int RequestPermissionCode = 1;
    private CoordinatorLayout coordinatorLayout;
    private Dialog cropDialog;
    private ImageButton backBtn;
    private TextInputEditText tvTicker
            , tvUsername
            , tvAddress
            , tvAddressPinCode
            , tvContactNumber
            , tvEmail
            , tvWebsite
            , tvfacebook
            , tvinstagram
            , tvyoutube;
    private MaterialButton uploadLogoBtn, saveBtn;
    /**
     * Holds the file resolved from the picked image. After a crop it is replaced by the file
     * written from the cropped bitmap, and serverCallToUpdateLogoPic uploads that file.
     */
    private File imageFile;
    /**
     * Holds the picked image's Uri first and the crop output Uri after the crop returns.
     */
    private Uri outputFileUri;
    private String selectedImagePath;
    private Bitmap imageBitmap = null;
    private DisplayImageOptions options;
    private CircleImageView ivCoachingLogo;
    /**
     * The institute as received at launch, used as the baseline for change detection. When the
     * extra is missing it stays null, and every non-blank field then counts as changed.
     */
    private UserProfileResponseData.UserBean.InstituteIdBean institute;
    /**
     * Cleared at the start of each save and filled with only the keys to send. After a successful
     * response setUpdatedData reads it again.
     */
    private HashMap<String, String> fieldsData = new HashMap<>();
    private APIInterface apiInterface;
    /**
     * Set to true by a successful field update or logo upload and never reset, so after any
     * success back navigation reports RESULT_OK.
     */
    private boolean isDataUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_instittute_info_editing_actiivty);
        // onCreate runs on the main thread, and runOnUiThread runs the Runnable at once on that
        // thread, so the views are bound before setData below uses them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });
        try {
            // getSerializableExtra returns null when the extra is absent. A failed cast is caught
            // below and leaves institute null, so setData is skipped and the fields stay empty.
            institute = (UserProfileResponseData.UserBean.InstituteIdBean) getIntent().getSerializableExtra("instituteInfo");
            if (institute != null) {
                setData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inIt() {
        try {
            // Caches the logo in memory and on disk and applies EXIF orientation. These options
            // are used when setData loads the stored picture.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            // Must be created here, before any save or upload, because both server calls go
            // through this interface.
            apiInterface = APIClient.getClient().create(APIInterface.class);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            tvUsername = findViewById(R.id.tvUsername);
            tvWebsite = findViewById(R.id.tvWebsite);
            tvfacebook = findViewById(R.id.tvfacebook);
            tvAddress = findViewById(R.id.tvAddress);
            tvyoutube = findViewById(R.id.tvyoutube);
            tvinstagram = findViewById(R.id.tvinstagram);
            tvEmail = findViewById(R.id.tvEmail);
            tvAddressPinCode = findViewById(R.id.tvAddressPinCode);
            tvContactNumber = findViewById(R.id.tvContactNumber);
            tvTicker = findViewById(R.id.tvTicker);
            ivCoachingLogo = findViewById(R.id.ivCoachingLogo);
            uploadLogoBtn = findViewById(R.id.uploadLogoBtn);
            saveBtn = findViewById(R.id.saveBtn);
            backBtn = findViewById(R.id.backBtn);
            backBtn.setOnClickListener(this);
            uploadLogoBtn.setOnClickListener(this);
            saveBtn.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        try {
            // A field is set only when its value is non-null, so layout defaults stay in place.
            // contact_info and social_media are null-checked before their getters are called.
            if (institute.getTicker() != null) {
                tvTicker.setText(institute.getTicker());
            }
            if (institute.getName() != null) {
                tvUsername.setText(institute.getName());
            }
            if (institute.getAddress() != null) {
                tvAddress.setText(institute.getAddress());
            }
            if (institute.getAddress_pin_code() != null) {
                tvAddressPinCode.setText(institute.getAddress_pin_code());
            }
            if (institute.getContact_number() != null) {
                tvContactNumber.setText(institute.getContact_number());
            }
            if (institute.getContact_info()!=null && institute.getContact_info().getEmail() != null) {
                tvEmail.setText(institute.getContact_info().getEmail());
            }
            if (institute.getSocial_media()!=null && institute.getSocial_media().getWebsite() != null) {
                tvWebsite.setText(institute.getSocial_media().getWebsite());
            }
            if (institute.getSocial_media()!=null && institute.getSocial_media().getYoutube() != null) {
                tvyoutube.setText(institute.getSocial_media().getYoutube());
            }
            if (institute.getSocial_media()!=null && institute.getSocial_media().getFacebook() != null) {
                tvfacebook.setText(institute.getSocial_media().getFacebook());
            }
            if (institute.getSocial_media()!=null && institute.getSocial_media().getInstagram() != null) {
                tvinstagram.setText(institute.getSocial_media().getInstagram());
            }
            if (institute.getPicture() != null) {
                // The stored picture is appended directly to APIClient.getBaseUrl(), so it must be
                // a path relative to that base.
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + institute.getPicture(), ivCoachingLogo, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // After any successful update the activity returns RESULT_OK with an empty intent so the
        // caller can reload. Otherwise the default back behaviour leaves the result as
        // RESULT_CANCELED.
        if (isDataUpdated) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the update map by comparing trimmed input against the launch values. Example: with a
     * stored name "Alpha", the input " Alpha " trims to an equal value and is skipped, while
     * "Beta" adds name=Beta. Blank ticker, name, address, pin, phone and email fields are never
     * sent.
     */
    private void checkDataFields() {
        fieldsData.clear();
        if (!tvTicker.getText().toString().trim().equals("")) {
            if (institute == null || institute.getTicker() == null) {
                fieldsData.put("ticker", tvTicker.getText().toString().trim());
            } else if (!tvTicker.getText().toString().trim().equals(institute.getTicker())) {
                fieldsData.put("ticker", tvTicker.getText().toString().trim());
            }
        }
        if (!tvUsername.getText().toString().trim().equals("")) {
            if (institute == null || institute.getName() == null) {
                fieldsData.put("name", tvUsername.getText().toString().trim());
            } else if (!tvUsername.getText().toString().trim().equals(institute.getName())) {
                fieldsData.put("name", tvUsername.getText().toString().trim());
            }
        }
        if (!tvAddress.getText().toString().trim().equals("")) {
            if (institute == null || institute.getAddress() == null) {
                fieldsData.put("address", tvAddress.getText().toString().trim());
            } else if (!tvAddress.getText().toString().trim().equals(institute.getAddress())) {
                fieldsData.put("address", tvAddress.getText().toString().trim());
            }
        }
        if (!tvAddressPinCode.getText().toString().trim().equals("")) {
            if (institute == null || institute.getAddress_pin_code() == null) {
                fieldsData.put("address_pin_code", tvAddressPinCode.getText().toString().trim());
            } else if (!tvAddressPinCode.getText().toString().trim().equals(institute.getAddress_pin_code())) {
                fieldsData.put("address_pin_code", tvAddressPinCode.getText().toString().trim());
            }
        }

        // Only the length is checked: the trimmed value must be exactly 10 characters. A 9 or 11
        // character entry shows the error and returns, and nothing collected so far is sent.
        if (!tvContactNumber.getText().toString().trim().equals("")) {
            if (tvContactNumber.getText().toString().trim().length() != 10) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Please_Enter_Proper_10_Digit_Mobile_Number), Env.currentActivity);
                return;
            }

            if (institute == null || institute.getContact_number() == null) {
                fieldsData.put("contact_number", tvContactNumber.getText().toString().trim());
            } else if (!tvContactNumber.getText().toString().trim().equals(institute.getContact_number())) {
                fieldsData.put("contact_number", tvContactNumber.getText().toString().trim());
            }
        }

        // An invalid email also aborts the whole save, and no request is made.
        if (!tvEmail.getText().toString().trim().equals("")) {
            if (!Util.isValidEmail(tvEmail.getText().toString().trim())) {
                Util.showErrorSnackBar(coordinatorLayout, "Please enter correct Email id", Env.currentActivity);
                return;
            }
            if (institute == null || institute.getContact_info() == null || institute.getContact_info().getEmail() == null) {
                fieldsData.put("email", tvEmail.getText().toString().trim());
            } else if (institute.getContact_info() != null && !tvEmail.getText().toString().trim().equals(institute.getContact_info().getEmail())) {
                fieldsData.put("email", tvEmail.getText().toString().trim());
            }
        }
        // The four link fields have no blank check. A blank input is sent as "" when it differs
        // from the stored value, and all four keys are put whenever the institute or its
        // social_media is null.
        if (institute == null || institute.getSocial_media() == null || institute.getSocial_media().getWebsite() == null) {
            fieldsData.put("website", tvWebsite.getText().toString().trim());
        } else if (institute.getSocial_media() != null && !tvWebsite.getText().toString().trim().equals(institute.getSocial_media().getWebsite())) {
            fieldsData.put("website", tvWebsite.getText().toString().trim());
        }

        if (institute == null || institute.getSocial_media() == null || institute.getSocial_media().getFacebook() == null) {
            fieldsData.put("facebook", tvfacebook.getText().toString().trim());
        } else if (institute.getSocial_media() != null && !tvfacebook.getText().toString().trim().equals(institute.getSocial_media().getFacebook())) {
            fieldsData.put("facebook", tvfacebook.getText().toString().trim());
        }

        if (institute == null || institute.getSocial_media() == null || institute.getSocial_media().getInstagram() == null) {
            fieldsData.put("instagram", tvinstagram.getText().toString().trim());
        } else if (institute.getSocial_media() != null && !tvinstagram.getText().toString().trim().equals(institute.getSocial_media().getInstagram())) {
            fieldsData.put("instagram", tvinstagram.getText().toString().trim());
        }

        if (institute == null || institute.getSocial_media() == null || institute.getSocial_media().getYoutube() == null) {
            fieldsData.put("youtube", tvyoutube.getText().toString().trim());
        } else if (institute.getSocial_media() != null && !tvyoutube.getText().toString().trim().equals(institute.getSocial_media().getYoutube())) {
            fieldsData.put("youtube", tvyoutube.getText().toString().trim());
        }


        // An empty map means nothing differed from the launch values, so an error is shown and no
        // request is made.
        if (!(fieldsData.size() > 0)) {
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.No_changes_detected_Please_Provide_Proper_Values), Env.currentActivity);
            return;
        }
        // The progress dialog shown here is dismissed in the response callbacks of
        // serverCallToUpdateData or in its catch block.
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            serverCallToUpdateData();
        } else {
            Util.showToast(getResources().getString(R.string.no_internet));
        }

    }

    private void serverCallToUpdateData() {
        try {
            // Sends the JWT from Config with fieldsData as the body. The call is asynchronous, and
            // Retrofit on Android delivers the callbacks on the main thread, so views can be
            // touched there.
            apiInterface.teacherProfileInstituteUpdateResponse(Config.getJwtToken(), fieldsData).enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                    Util.dismissProDialog();
                    ResponceClass rc = response.body();
                    // Counts as success only when a body was parsed and its code field is 200. An
                    // unparsed body is null and takes the server_error branch.
                    if (rc != null && rc.getCode() == 200) {
                        isDataUpdated = true;
                        setUpdatedData();
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponceClass> call, Throwable t) {
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Util.dismissProDialog();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }

    /**
     * Writes back only name, address and pin code, so the next save compares those against the
     * saved values. The other keys are still compared against the values received at launch.
     * Nothing is written when institute is null.
     */
    private void setUpdatedData() {
        try {
            if (institute != null) {
                if (fieldsData.containsKey("name")) {
                    institute.setName(fieldsData.get("name"));
                }
                if (fieldsData.containsKey("address")) {
                    institute.setAddress(fieldsData.get("address"));
                }
                if (fieldsData.containsKey("address_pin_code")) {
                    institute.setAddress_pin_code(fieldsData.get("address_pin_code"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        // Ids other than the three buttons are ignored.
        switch (view.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.uploadLogoBtn:
                fetchImage();
                break;
            case R.id.saveBtn:
                checkDataFields();
                break;
        }
    }

    /**
     * Leads either straight to the picker or to a permission request, and after the grant
     * onRequestPermissionsResult opens the picker.
     */
    private void fetchImage() {
        // Permissions are checked only on API 23 and above. Below that the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                callIntentToFetchImage();
            } else {
                requestPermission();
            }
        } else {
            callIntentToFetchImage();
        }
    }


    /**
     * Opens a gallery picker filtered to images. The result returns to onActivityResult with
     * request code 1.
     */
    private void callIntentToFetchImage() {
        try {
            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
            pickPhotoIntent.setType("image/*");
            startActivityForResult(pickPhotoIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when the camera, write-storage and read-storage permissions are all
     * granted. A single missing one makes fetchImage request all three.
     */
    private boolean checkPermission() {
        int GrantCameraPermission = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(),
                Manifest.permission.CAMERA);
        int GrantSDCardWritePermission = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int GrantSDCardReadPermission = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return GrantCameraPermission == PackageManager.PERMISSION_GRANTED &&
                GrantSDCardWritePermission == PackageManager.PERMISSION_GRANTED &&
                GrantSDCardReadPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    /**
     * Handles two stages. Request code 1 resolves and decodes the picked image, then starts the
     * crop. UCrop.REQUEST_CROP decodes the cropped image, shows it, saves it to a file and uploads
     * it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InputStream inputStream = null;
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // data is read without a null check, so this relies on the picker always returning an
            // intent with RESULT_OK.
            outputFileUri = data.getData();
            try {
                // If the path cannot be resolved, imageFile keeps its earlier value, which is null
                // on a first pick, and the crop below is then not started.
                selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                imageFile = new File(selectedImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("TAG", "datae" + outputFileUri);
            // On API 24 and above the full stream is decoded. Below that the bitmap is sampled
            // down to the logo view's current width and height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    inputStream = Env.currentActivity.getContentResolver().openInputStream(
                            outputFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                imageBitmap = BitmapFactory.decodeStream(inputStream);
            } else {
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, ivCoachingLogo.getWidth(), ivCoachingLogo.getHeight(), Env.currentActivity);
            }
            if (imageBitmap != null) {
                // The crop starts only when the image decoded and a file was resolved. cropPopmenu
                // only launches the crop screen; the cropped result returns later through the
                // REQUEST_CROP branch, which decodes its own bitmap from the crop output.
                if (imageFile != null) {
                    selectedImagePath = imageFile.getAbsolutePath();
                    cropPopmenu();
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }

            }

        }

        // This is a separate if, not an else of the pick branch. The else-if attached to it checks
        // UCrop.RESULT_ERROR for any request code.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            outputFileUri = UCrop.getOutput(data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    inputStream = Env.currentActivity.getContentResolver().openInputStream(
                            outputFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                imageBitmap = BitmapFactory.decodeStream(inputStream);

            } else {
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, ivCoachingLogo.getWidth(), ivCoachingLogo.getHeight(), Env.currentActivity);
            }
            if (imageBitmap != null) {
                // imageFile comes from the pick stage, so rotation is applied only when that stage
                // resolved a file.
                if (imageFile != null) {
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
                if (imageBitmap != null) {
                    ivCoachingLogo.setImageBitmap(imageBitmap);
                    // The displayed bitmap is written to a new image Uri and resolved to a file
                    // path, so the upload sends the cropped and rotated image and not the original
                    // pick.
                    Uri uri = Util.getImageUri(Env.currentActivity.getApplicationContext(), imageBitmap);
                    imageFile = new File(Util.getRealPathFromURI(Env.currentActivity, uri));
                    serverCallToUpdateLogoPic();
                }
            }

        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
    }

    /**
     * The crop output goes to a "classhub" folder under the app's files directory. mkdirs does
     * nothing if the folder already exists, and the millisecond timestamp prefix keeps each crop's
     * file name distinct.
     */
    private void cropPopmenu() {
        try {
            String path = Env.currentActivity.getFilesDir().toString();
            File f = new File(path + "/classhub");
            f.mkdirs();
            Uri uri = Uri.fromFile(new File(f, System.currentTimeMillis() + "cropped.jpeg"));

            UCrop.Options ucropOption = new UCrop.Options();
            ucropOption.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            ucropOption.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            ucropOption.setHideBottomControls(true);
            ucropOption.setShowCropFrame(true);
            ucropOption.setShowCropGrid(true);

            // Forces a 1:1 square crop capped at 1080 by 1080 pixels. The result arrives in
            // onActivityResult with UCrop.REQUEST_CROP.
            UCrop.of(outputFileUri, uri)
                    .withOptions(ucropOption)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(1080, 1080)
                    .start(this, UCrop.REQUEST_CROP);
            if (cropDialog != null && cropDialog.isShowing()) {
                cropDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Results follow the order used in requestPermission: camera, write storage, read storage.
        // Any denial shows a message and does not ask again.
        if (requestCode == RequestPermissionCode && grantResults.length > 0) {
            boolean result1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean result2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean result3 = grantResults[2] == PackageManager.PERMISSION_GRANTED;

            if (result1 && result2 && result3) {
                callIntentToFetchImage();
            } else {
                Util.showErrorSnackBar(coordinatorLayout, "Permission denied", Env.currentActivity);
            }

        }
    }

    /**
     * Shows its own progress dialog, then sends a multipart request with the image under the part
     * name "file" and a plain-text body "photo" as the second argument.
     */
    private void serverCallToUpdateLogoPic() {
        try {
            Util.showProDialog(Env.currentActivity);
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), "photo");
            MultipartBody.Part fileToUpload;
            // When no file is available, an empty part with an empty file name is sent instead, so
            // the call is still made.
            if (imageFile != null) {
                RequestBody filename = RequestBody.create(MediaType.parse("image/*"), imageFile);
                fileToUpload = MultipartBody.Part.createFormData("file", imageFile.getName(), filename);
            } else {
                fileToUpload = MultipartBody.Part.createFormData("file", "", RequestBody.create(MediaType.parse("multipart/form-data"), ""));
            }
            apiInterface.teacherInstituteDocumentUpdateResponse(Config.getJwtToken(), fileToUpload, requestBody).enqueue(new Callback<ImageUploadResponse>() {
                @Override
                public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                    Util.dismissProDialog();
                    ImageUploadResponse data = response.body();
                    // On success only the flag and message change. The institute's stored picture
                    // is not updated, because the view already shows the new bitmap.
                    if (data != null && data.getCode() == 200) {
                        isDataUpdated = true;
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                    // A transport failure shows Request_Failed, which differs from the
                    // server_error message used when the response is not a 200.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Request_Failed), Env.currentActivity);
                    Util.dismissProDialog();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Util.dismissProDialog();
        }
    }
}
