/*
 * Lets the user replace any of five banner images and uploads each replacement to the server.
 * onCreate wires the views and, when the intent carries an institute bean under "instituteInfo",
 * loads that institute's existing banners from the API base URL. Tapping a banner records which
 * one in imageFetchType, checks permissions on API 23 and up, and opens the gallery; the picked
 * image goes through a 16:9 uCrop step, and the cropped result is shown in the chosen view and
 * posted as a multipart upload. imageFetchType ties these asynchronous steps together, so it is
 * saved and restored when the activity is recreated.
 */
package com.melderio.example.teacher.views.activity.editProfile;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.UserProfileResponseData;
import com.melderio.example.student.dao.ImageUploadResponse;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherProfileStudentHomeEditingActivity extends BaseActivity {
    private CoordinatorLayout coordinatorLayout;
    /**
     * Request code for the permission dialog, matched in onRequestPermissionsResult; it is
     * separate from the gallery request code 1 used in onActivityResult.
     */
    private final int RequestPermissionCode = 1;//for permission
    private APIInterface apiInterface;
    private ImageButton backBtn;///back Button
    private AppCompatImageView ivBanner1;
    private AppCompatImageView ivBanner2;
    private AppCompatImageView ivBanner3;
    private AppCompatImageView ivBanner4;
    private AppCompatImageView ivBanner5;
    /**
     * Local file behind the current image: set from the picked image's resolved path, then
     * replaced by the cropped file's path just before upload.
     */
    private File imageFile;
    /**
     * Holds the picked gallery URI first, then the uCrop output URI once the crop returns.
     */
    private Uri outputFileUri;
    private String selectedImagePath;
    private String imageFetchType;//which banner is being replaced, one of BANNER1..BANNER5
    /**
     * These banner keys pick the target ImageView for the crop result and are also sent to the
     * server as the text part of the upload.
     */
    private final String BANNER1 = "banner1";
    private final String BANNER2 = "banner2";
    private final String BANNER3 = "banner3";
    private final String BANNER4 = "banner4";
    private final String BANNER5 = "banner5";
    private Dialog cropDialog;
    /**
     * Last decoded bitmap; it is decoded again from the crop output before it is shown.
     */
    private Bitmap imageBitmap = null;
    private DisplayImageOptions options;//Options
    private UserProfileResponseData.UserBean.InstituteIdBean institute;//  INSTITUTE  BEAN
    /**
     * Set to true only after the server reports code 200 for an upload.
     */
    private boolean isDataUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_profile_student_home_editing);
        // Restores the pending banner key when the activity is recreated while the picker or
        // cropper is in front, so the crop result still reaches the right view.
        if (savedInstanceState != null) {
            imageFetchType = savedInstanceState.getString("imageFetchType");
        }
        // onCreate already runs on the UI thread, so this runs inIt at once, before setData below
        // uses the views and the image options it creates.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inIt();
            }
        });
        try {
            // The cast fails into the catch if the extra holds another type; a missing extra gives
            // null, and the banners are then left as the layout defines them.
            institute = (UserProfileResponseData.UserBean.InstituteIdBean)
                    getIntent().getSerializableExtra("instituteInfo");
            if(TeacherProfileStudentHomeEditingActivity.this.institute!=null){
                setData();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * init view , button,Api interface
     */
    private void inIt() {
        try {
            // Cached in memory and on disk, and rotated by EXIF data, so reopening this screen
            // does not download the banners again.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            apiInterface = APIClient.getClient().create(APIInterface.class);//api client initialize
            coordinatorLayout = findViewById(R.id.coordinatorLayout);//Find Coordinator Layout By Id
            ivBanner1 = findViewById(R.id.ivBanner1);//bannerimage
            ivBanner2 = findViewById(R.id.ivBanner2);
            ivBanner3 = findViewById(R.id.ivBanner3);
            ivBanner4 = findViewById(R.id.ivBanner4);
            ivBanner5 = findViewById(R.id.ivBanner5);
            backBtn = findViewById(R.id.backBtn);//Close Button
            // The activity itself is the listener; onClick tells the six views apart by id.
            backBtn.setOnClickListener(this);
            ivBanner1.setOnClickListener(this);
            ivBanner2.setOnClickListener(this);
            ivBanner3.setOnClickListener(this);
            ivBanner4.setOnClickListener(this);
            ivBanner5.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each banner path from the bean is appended to APIClient.getBaseUrl() to form the download
     * URL; a null path leaves that view untouched, so any subset of the five can be shown.
     */
    private void setData() {
        try {
            if (institute.getStudent_home_banner_1() != null) {
                ImageLoader.getInstance().displayImage((APIClient.getBaseUrl() + institute.getStudent_home_banner_1()), ivBanner1, options);
            }
            if (institute.getStudent_home_banner_2() != null) {
                ImageLoader.getInstance().displayImage((APIClient.getBaseUrl() + institute.getStudent_home_banner_2()), ivBanner2, options);
            }
            if (institute.getStudent_home_banner_3() != null) {
                ImageLoader.getInstance().displayImage((APIClient.getBaseUrl() + institute.getStudent_home_banner_3()), ivBanner3, options);
            }
            if (institute.getStudent_home_banner_4() != null) {
                ImageLoader.getInstance().displayImage((APIClient.getBaseUrl() + institute.getStudent_home_banner_4()), ivBanner4, options);
            }
            if (institute.getStudent_home_banner_5() != null) {
                ImageLoader.getInstance().displayImage((APIClient.getBaseUrl() + institute.getStudent_home_banner_5()), ivBanner5, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Both back paths return RESULT_OK, which the caller waits for.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after the super call so the key travels with the rest of the saved state and is
        // read back in onCreate.
        outState.putString("imageFetchType", imageFetchType);
    }

    /**
     * Handles the back button and the banner image clicks
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        // A banner click stores its key before fetchImage, because the key is only read later,
        // when the crop result arrives.
        switch (v.getId()) {
            case R.id.backBtn:
                setResult(RESULT_OK);
                finish();
                // finish() is called first so the result set above is delivered; Util.endAct then
                // runs on the activity held in Env.currentActivity.
                Util.endAct(Env.currentActivity);
                break;
            case R.id.ivBanner1:
                imageFetchType = BANNER1;
                fetchImage();
                break;
            case R.id.ivBanner2:
                imageFetchType = BANNER2;
                fetchImage();
                break;
            case R.id.ivBanner3:
                imageFetchType = BANNER3;
                fetchImage();
                break;
            case R.id.ivBanner4:
                imageFetchType = BANNER4;
                fetchImage();
                break;
            case R.id.ivBanner5:
                imageFetchType = BANNER5;
                fetchImage();
                break;
        }
    }

    /**
     * call to get image from gallery
     */
    private void fetchImage() {
        // Getting Permission for camera and read and write on external storage on { >=v23 }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When permissions are missing, the gallery is opened later from
            // onRequestPermissionsResult instead of here.
            if (!checkPermission()) {
                requestPermission();
            } else {
                callIntentToFetchImage();
            }
        } else {
            callIntentToFetchImage();
        }
    }

    /**
     * call Intent to fetch banner image
     */
    private void callIntentToFetchImage() {//for call gallery
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Request code 1 is what onActivityResult matches for the gallery result.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Method to check permission
     */
    private boolean checkPermission() {//for check permission
        int camPerm = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(),
                CAMERA);
        int WExPerm = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int RExPerm = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(),
                READ_EXTERNAL_STORAGE);
        // All three must be granted; a single denial makes fetchImage request them again.
        return camPerm == PackageManager.PERMISSION_GRANTED &&
                WExPerm == PackageManager.PERMISSION_GRANTED &&
                RExPerm == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Method to request permission as per required
     */
    private void requestPermission() {//for request permission
        // The order of this array fixes the indices read in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{
                        CAMERA,
                        WRITE_EXTERNAL_STORAGE,
                        READ_EXTERNAL_STORAGE
                },
                RequestPermissionCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // First step of the round trip: the gallery returned an image, which is decoded and then
        // sent to the cropper.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            outputFileUri = data.getData();
            try {
                // If the URI cannot be resolved to a path, the exception is caught and imageFile
                // keeps its earlier value, which may be null; then no crop is started below.
                selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                imageFile = new File(selectedImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("TAG", "datae" + outputFileUri);
            // On API 24 and up the bitmap is read straight from the content resolver; older
            // versions decode a sample sized to ivBanner1's current width and height, whichever
            // banner was tapped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream input = null;
                try {
                    input = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                imageBitmap = BitmapFactory.decodeStream(input);
            } else {
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, ivBanner1.getWidth(),
                        ivBanner1.getHeight(), Env.currentActivity);
            }
            if (imageBitmap != null) {
                // Both a decoded bitmap and a local file are needed before the crop is launched.
                if (imageFile != null) {
                    selectedImagePath = imageFile.getAbsolutePath();
                    cropPopmenu();
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
            }
        }
        // Second step: the cropped file is decoded, placed in the banner chosen by imageFetchType
        // and uploaded.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            outputFileUri = UCrop.getOutput(data);
            InputStream input = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    input = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                imageBitmap = BitmapFactory.decodeStream(input);
            } else {
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, ivBanner1.getWidth(),
                        ivBanner1.getHeight(), Env.currentActivity);
            }
            // If decoding the cropped output fails, nothing is shown and nothing is uploaded.
            if (imageBitmap != null) {
                if (imageFile != null) {
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
                // Checked again because the rotation step above replaces the bitmap.
                if (imageBitmap != null) {
                    if (imageFetchType.equals(BANNER1)) {
                        ivBanner1.setImageBitmap(imageBitmap);
                    } else if (imageFetchType.equals(BANNER2)) {
                        ivBanner2.setImageBitmap(imageBitmap);
                    } else if (imageFetchType.equals(BANNER3)) {
                        ivBanner3.setImageBitmap(imageBitmap);
                    } else if (imageFetchType.equals(BANNER4)) {
                        ivBanner4.setImageBitmap(imageBitmap);
                    } else if (imageFetchType.equals(BANNER5)) {
                        ivBanner5.setImageBitmap(imageBitmap);
                    }
                    // The uploaded file is the cropped output, not the originally picked image.
                    imageFile = new File(Util.getRealPathFromURI(Env.currentActivity, outputFileUri));
                    serverCallToUpdateLogoPic();
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
    }

    private void cropPopmenu() {
        try {
            // The crop output goes in the app's private files directory under sampleschool, which
            // mkdirs creates if it is missing.
            String path = Env.currentActivity.getFilesDir().toString();
            File f = new File(path + "/sampleschool");
            f.mkdirs();
            // The millisecond timestamp prefix gives each crop its own file name, so a new crop
            // does not overwrite the previous one.
            Uri destinationUri = Uri.fromFile(new File(f, System.currentTimeMillis() + "cropped.jpeg"));
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            options.setHideBottomControls(true);
            options.setShowCropFrame(true);
            options.setShowCropGrid(true);
            // The crop is fixed at 16:9 and capped at 1080 pixels per side, so a full-size result
            // is about 1080 by 607 pixels; the result comes back under UCrop.REQUEST_CROP.
            UCrop.of(outputFileUri, destinationUri)
                    .withOptions(options)
                    .withAspectRatio(16, 9)
                    .withMaxResultSize(1080, 1080)
                    .start(this, UCrop.REQUEST_CROP);
            // Cancelled only if it exists and is showing, so a null or hidden dialog is left
            // alone.
            if (cropDialog != null) {
                if (cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                // The grantResults indices follow the order in requestPermission: 0 camera, 1
                // write, 2 read. Reordering that array means changing these indices too. Any
                // denial still opens the gallery, since the picked URI is readable without them.
                if (grantResults.length > 0) {
                    // Indices 1 and 2 are read whenever the array is non-empty, so this relies on
                    // all three requested permissions being reported together.
                    boolean CameraPermission = grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean WExPermission = grantResults[1] ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean RExPermission = grantResults[2] ==
                            PackageManager.PERMISSION_GRANTED;

                    // Both outcomes open the gallery; only the permissions actually in force
                    // differ.
                    if (CameraPermission && WExPermission && RExPermission) {
                        callIntentToFetchImage();
                    } else {
                        callIntentToFetchImage();
                    }
                }
                // An empty grantResults array, as when the request is interrupted, opens nothing,
                // and the user must tap the banner again.
                break;
        }
    }
    /**
     * call server to upload the selected banner image
     */
    private void serverCallToUpdateLogoPic() {
        try {
            // The progress dialog is dismissed on every exit path: server response, network
            // failure and exceptions thrown while building the request.
            Util.showProDialog(Env.currentActivity);
            // The banner key goes as a plain-text part, so the server knows which of the five
            // banners this file replaces.
            RequestBody imageFetchTypeR = RequestBody.create(MediaType.parse("text/plain"), imageFetchType);
            MultipartBody.Part file;
            if (imageFile != null) {
                RequestBody imgFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
                file = MultipartBody.Part.createFormData("file", imageFile.getName(), imgFile);
            } else {
                // Without a file, an empty part with an empty file name is still sent, so the
                // request keeps the same two-part shape.
                file = MultipartBody.Part.createFormData("file", "", RequestBody.create(MediaType.parse("multipart/form-data"), ""));
            }
            // The JWT from Config is passed with each upload, and the call runs asynchronously, so
            // this method returns before the server answers.
            Call<ImageUploadResponse> responseCall = apiInterface.teacherInstituteDocumentUpdateResponse(Config.getJwtToken(), file, imageFetchTypeR);
            responseCall.enqueue(new Callback<ImageUploadResponse>() {
                @Override
                public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                    Util.dismissProDialog();
                    ImageUploadResponse imageUploadResponse = response.body();
                    // Success is judged by the code field in the response body, not the HTTP
                    // status; a null body, such as on an HTTP error, counts as a server error.
                    if (imageUploadResponse != null && imageUploadResponse.getCode() == 200) {
                        isDataUpdated = true;
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                    // On a network failure the banner view keeps the new bitmap even though the
                    // server did not store it.
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Util.dismissProDialog();
        }
    }
}
