/*
 * Lets a parent change their profile email and picture, and sends both to the server in one
 * multipart request. Tapping the picture button checks the camera and storage permissions, asking
 * for them if needed, then opens a camera-or-gallery dialog. The picked or captured image comes
 * back through onActivityResult and is decoded, then cropped with UCrop. The cropped result is
 * shown and uploaded at once through serverCallToUpdateData. The fields outputFileUri, imageFile
 * and imageBitmap carry the current image from one callback to the next, and each stage overwrites
 * them, while the update button uploads whatever imageFile holds at that moment.
 */
package com.melderio.example.parent.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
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

public class Parent_Profile_ProfileTab extends BaseFragment implements View.OnClickListener{

    private CircleImageView civUpdateProfilePicture;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Last decoded image, replaced at each stage of onActivityResult; the use-original button
     * shows it without cropping.
     */
    private Bitmap imageBitmap = null;
    /**
     * dialog is the camera/gallery chooser built by showPopmenu and dismissed by its buttons;
     * cropDialog is only checked and cancelled in this class.
     */
    private Dialog dialog, cropDialog;
    /**
     * Request code for the permission request; onRequestPermissionsResult ignores results carrying
     * any other code.
     */
    private final int RequestPermissionCode = 1;
    private TextView mCamerabtn, mGallerybtn, btnCancel;
    private String selectedImagePath;
    /**
     * URI of the current image: first the camera target or gallery pick, which cropPopmenu uses as
     * the crop source, then the cropped output.
     */
    private Uri outputFileUri;
    /**
     * File sent as the "file" part by serverCallToUpdateData; while it is null an empty part is
     * sent in its place.
     */
    private File imageFile;
    private APIInterface apiInterface;
    private TextInputEditText emailInputLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parent_profile_profile_tab,container,false);
    }

    /**
     * Binds the update and picture buttons to this listener and creates the API client. It fills
     * the email field with the stored email when one exists. Any exception here is only logged.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            MaterialButton btnUpdate = view.findViewById(R.id.updateBtn);
            AppCompatImageButton mChooseImagebtn = view.findViewById(R.id.ibUpdateProfilePicture);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            civUpdateProfilePicture =  view.findViewById(R.id.civUpdateProfilePicture);
            emailInputLayout = view.findViewById(R.id.student_email);
            apiInterface = APIClient.getClient().create(APIInterface.class);
            btnUpdate.setOnClickListener(this);
            mChooseImagebtn.setOnClickListener(this);
            if (!TextUtils.isEmpty(Config.getEmail())){
                emailInputLayout.setText(Config.getEmail());
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Builds the parts from the stored user name and FCM token, the chosen email and imageFile,
     * then enqueues the update. The progress dialog is dismissed on a response, on a failure and
     * on an exception while building, so it never stays open after this call.
     */
    private void serverCallToUpdateData(){
        try {
            RequestBody name = RequestBody.create(MediaType.parse("text/plain"),Config.getUserName());
            RequestBody token = RequestBody.create(MediaType.parse("text/plain"),Config.getFcmToken());
            String enteredEmail = emailInputLayout.getText().toString().trim();
            String email;
            // An empty or invalid entry keeps the stored email
            if (!TextUtils.isEmpty(enteredEmail)) {
                if (Util.isValidEmail(enteredEmail)){
                    email = enteredEmail;}
                else {
                    email = Config.getEmail();}
            }
            else {
                email = Config.getEmail();}
            RequestBody emailBody = RequestBody.create(MediaType.parse("text/plain"),email);
            // The stored email is overwritten with this value only after a 200 response, so a
            // rejected update leaves Config unchanged.
            final String finalEmail = email;
            MultipartBody.Part fileToUpload;
            // The "file" part is always present; with no image it has an empty filename and an
            // empty body, so the request keeps the same set of parts.
            if(imageFile != null) {
                RequestBody filePart = RequestBody.create(MediaType.parse("image/*"), imageFile);
                fileToUpload = MultipartBody.Part.createFormData("file", imageFile.getName(), filePart);
            }
            else {
                RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                fileToUpload =  MultipartBody.Part.createFormData("file", "", reqFile);}
            apiInterface.parentProfileUpdateResponse(Config.getJwtToken(), fileToUpload, name, token, emailBody).enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                    Util.dismissProDialog();
                    ResponceClass responceClass = response.body();
                    // Retrofit gives a null body for an unsuccessful HTTP status, so success needs
                    // both a body and an app-level code of 200; anything else shows the server
                    // error.
                    if(responceClass != null && responceClass.getCode() == 200){
                        Util.showSuccessSnackBar(coordinatorLayout,Env.currentActivity.getResources().getString(R.string.Updated_Successfully),Env.currentActivity);
                        Config.setEmail(finalEmail);
                    }
                    else {Util.showErrorSnackBar(coordinatorLayout,Env.currentActivity.getResources().getString(R.string.server_error),Env.currentActivity);}

                }
                @Override
                public void onFailure(Call<ResponceClass> call, Throwable t) {
                    Util.showErrorSnackBar(coordinatorLayout,Env.currentActivity.getResources().getString(R.string.Request_Failed),Env.currentActivity);
                    Util.dismissProDialog();
                }
            });

        }
        catch (Exception e){e.printStackTrace();Util.dismissProDialog();}
    }

    /**
     * One listener serves the fragment's buttons and the chooser dialog's buttons, branching on
     * the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updateBtn:
                // Without internet the tap does nothing and shows no message.
                if (Util.hasInternet(Env.currentActivity)){
                    Util.showProDialog(Env.currentActivity);
                    serverCallToUpdateData();
                }
                break;
            case R.id.ibUpdateProfilePicture:
                // Below Android M the picker opens without a permission check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission()) {showPopmenu();}
                    else {requestPermission();}}
                else {showPopmenu();}
                break;
            case R.id.canceldialogbtn:
                dialog.dismiss();
                break;
            case R.id.gallerydialogbtn:
                // Request code 1 routes the pick to the gallery branch of onActivityResult.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, 1);
                dialog.dismiss();
                break;
            case R.id.cameradialogbtn:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The millisecond timestamp keeps captures from overwriting each other; imageFile
                // points at this file before the camera has written it.
                imageFile = new File(Environment.getExternalStorageDirectory(), "funedulearn" + System.currentTimeMillis() + ".jpg");
                outputFileUri = Uri.fromFile(imageFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(Env.currentActivity, Env.currentActivity.getApplicationContext().getPackageName() + ".provider", imageFile);
                } else {
                    outputFileUri = Uri.fromFile(imageFile);
                }
                Log.d("TAG", "outputFileUri intent" + outputFileUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // Request code 0 routes the capture to the camera branch of onActivityResult.
                startActivityForResult(intent, 0);
                dialog.dismiss();
                break;
            // Skips cropping and shows the last decoded bitmap, but does not upload it.
            case R.id.btnUseOrignal:
                if (cropDialog != null && cropDialog.isShowing())
                    cropDialog.cancel();
                if (imageBitmap != null) {
                    civUpdateProfilePicture.setImageBitmap(imageBitmap);}
                break;
        }
    }


    /**
     * True only when all three permissions are granted; if even one is missing the caller asks for
     * all three again.
     */
    private boolean checkPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), Manifest.permission.CAMERA);
        int writePermission = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return cameraPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a full-screen, title-less chooser with a transparent background. Its three buttons
     * route back to onClick, which dismisses it after acting.
     */
    private void showPopmenu() {
        dialog = new Dialog(Env.currentActivity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameradialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCamerabtn = dialog.findViewById(R.id.cameradialogbtn);
        mGallerybtn = dialog.findViewById(R.id.gallerydialogbtn);
        btnCancel = dialog.findViewById(R.id.canceldialogbtn);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mCamerabtn.setOnClickListener(this);
        mGallerybtn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialog.show();
    }

    /**
     * Requests the same three permissions that checkPermission tests, under RequestPermissionCode.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RequestPermissionCode);}

    /**
     * Makes a folder in external storage and starts UCrop from outputFileUri to a timestamped file
     * there. The 2:2 ratio gives a square crop, capped at 480 by 480 pixels. The result returns to
     * onActivityResult under UCrop.REQUEST_CROP.
     */
    private void cropPopmenu(Bitmap bitmap) {
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/funedulearn");
            myDir.mkdirs();
            Uri destinationUri = Uri.fromFile(new File(myDir, System.currentTimeMillis() + "cropped.jpeg"));
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            options.setHideBottomControls(true);
            options.setShowCropFrame(true);
            options.setShowCropGrid(true);
            UCrop.of(outputFileUri, destinationUri)
                    .withOptions(options)
                    .withAspectRatio(2, 2)
                    .withMaxResultSize(480, 480)
                    .start(getActivity(), UCrop.REQUEST_CROP);
            if (cropDialog != null && cropDialog.isShowing())
                cropDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Indices 0, 1 and 2 follow the order of the array in requestPermission; reorder both
        // together. A denial asks again only while the system would still show the request.
        if (requestCode == RequestPermissionCode) {
            if (grantResults.length > 0) {
                boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean readPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                if (CameraPermission && writePermission && readPermission) {
                    showPopmenu();}
                else if (Util.canAskAgain(getActivity(), permissions, grantResults)) {requestPermission();}}
        }
    }

    /**
     * Handles three stages chosen by request code: 1 for a gallery pick, 0 for a camera capture,
     * UCrop.REQUEST_CROP for the crop. The first two decode the image and, if it decodes and
     * imageFile is set, start cropping. The crop stage decodes the result, corrects its rotation,
     * shows it and uploads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri selectedImageURI;
        // The picked URI becomes the crop source. If resolving its file path throws, imageFile
        // keeps its earlier value.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                outputFileUri = data.getData();
                selectedImageURI = outputFileUri;
                try {
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, selectedImageURI);
                    imageFile = new File(selectedImagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // From Android N on, the full image is decoded from a content-resolver stream;
                // below N it is sampled down to the size of the profile image view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    InputStream inputStream = null;
                    try {
                        inputStream = Env.currentActivity.getContentResolver().openInputStream(selectedImageURI);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    imageBitmap = BitmapFactory.decodeStream(inputStream);
                } else {
                    imageBitmap = Util.decodeSampledBitmapFromUri(selectedImageURI, civUpdateProfilePicture.getWidth(), civUpdateProfilePicture.getHeight(), Env.currentActivity);}
                if (imageBitmap != null && imageFile != null) {
                    selectedImagePath = imageFile.getAbsolutePath();
                    cropPopmenu(imageBitmap);}
            }
        } else if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (outputFileUri != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        InputStream inputStream = null;
                        try {
                            inputStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        imageBitmap = BitmapFactory.decodeStream(inputStream);
                    } else {
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, civUpdateProfilePicture.getWidth(), civUpdateProfilePicture.getHeight(), Env.currentActivity);}
                    if (imageBitmap != null && imageFile != null) {
                        selectedImagePath = imageFile.getAbsolutePath();
                        cropPopmenu(imageBitmap);}
                }
            }
        }
        // This is a separate check, not part of the chain above, and it runs for the crop request
        // code.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            outputFileUri = UCrop.getOutput(data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream inputStream = null;
                try {inputStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                } catch (FileNotFoundException e) {e.printStackTrace();}
                imageBitmap = BitmapFactory.decodeStream(inputStream);
            } else {
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, civUpdateProfilePicture.getWidth(), civUpdateProfilePicture.getHeight(), Env.currentActivity);
            }
            if (imageBitmap != null) {
                // Rotation is corrected by reading the cropped file's path, but only when
                // imageFile was set by an earlier stage.
                if (imageFile != null) {
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
                if (imageBitmap != null) {
                    civUpdateProfilePicture.setImageBitmap(imageBitmap);
                    // imageFile is pointed at the cropped file, so the upload sends the cropped
                    // image instead of the original.
                    imageFile = new File(Util.getRealPathFromURI(Env.currentActivity, outputFileUri));
                    serverCallToUpdateData();
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
    }
}
