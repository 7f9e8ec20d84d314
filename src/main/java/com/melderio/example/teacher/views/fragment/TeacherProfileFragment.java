/*
 * Shows a teacher's profile screen, with a four-tab pager and a header whose name, institute,
 * phone number and avatar come from Config, and lets the user replace the avatar. The edit button
 * checks camera and storage permissions, then opens a dialog offering the camera or the gallery.
 * The chosen image is decoded and handed to uCrop for a square crop; the result is shown in the
 * avatar view and uploaded as a multipart request. The fields imageFile, outputFileUri,
 * selectedImagePath and imageBitmap carry the image between separate activity-result callbacks, so
 * each step relies on the earlier one having set them. Results from other screens under codes
 * 1001–1003 and 1011–1012 refresh the header text or the adapter's tab fragments.
 */
package com.melderio.example.teacher.views.fragment;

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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.adapters.PagerTeacherProfileAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.student.dao.ImageUploadResponse;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;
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

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Acts as the click listener for the edit button and for each picker-dialog button, so every click
 * path in this screen ends in onClick.
 */
public class TeacherProfileFragment extends BaseFragment {

    private TabLayout tab_layout;
    private ViewPager pager;
    private PagerTeacherProfileAdapter adapter;
    private TextView teacherNo, teacherName, institudeName;
    private APIInterface apiInterface;
    private DisplayImageOptions options;
    private ImageButton editProfilePic;
    private CircleImageView teacherProfileImage;
    private TextView mCamerabtn, mGallerybtn, btnCancel;
    private Dialog dialog;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Shared by requestPermission and onRequestPermissionsResult; the two must match for a grant
     * to reopen the picker dialog.
     */
    private final int RequestPermissionCode = 1;

    /**
     * The current image file: the camera target before capture, the gallery pick's resolved path,
     * and finally the cropped output that serverCallToUpdateDataProfilePic uploads.
     */
    private File imageFile;
    /**
     * The current image Uri, reassigned at each step (camera target, gallery pick, crop output);
     * cropPopmenu crops from whatever it holds at that moment.
     */
    private Uri outputFileUri;
    private String selectedImagePath;
    private Dialog cropDialog;
    /**
     * The last decoded bitmap; null means nothing has been decoded yet, and each result branch
     * checks that before going on.
     */
    private Bitmap imageBitmap = null;
    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // init goes through runOnUiThread, which runs it at once when already on the UI thread and
        // otherwise posts it.
        final View view = inflater.inflate(R.layout.activity_teacher_profile, container, false);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        return view;
    }


    private void init(View view) {
        // Any exception is only printed, so a failure part-way leaves later views and the adapter
        // unset.
        try {
            apiInterface = APIClient.getClient().create(APIInterface.class);
            // Caches in memory and on disk and applies EXIF orientation; setDataOnUI reuses these
            // options for the avatar.
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
            tab_layout = view.findViewById(R.id.tab_layout);
            pager = view.findViewById(R.id.pager);
            teacherNo = view.findViewById(R.id.tvUserPhoneNumber);
            teacherName = view.findViewById(R.id.tvUserName);
            institudeName = view.findViewById(R.id.tvUserInstituteName);

            editProfilePic = view.findViewById(R.id.editProfileImage);
            teacherProfileImage = view.findViewById(R.id.profileImage);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);

            // The four tabs must exist before setupAdapter, which sizes the adapter from
            // getTabCount(), here 4.
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.Profile)));
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.Institute)));
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.Security)));
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.Setting)));

            tab_layout.setTabGravity(TabLayout.GRAVITY_FILL);
            editProfilePic.setOnClickListener(this);
            setupAdapter();
            setDataOnUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter() {
        try {
            adapter = new PagerTeacherProfileAdapter(getChildFragmentManager(), tab_layout.getTabCount());
            pager.setAdapter(adapter);
            // A limit of 4 keeps every one of the four pages alive, so their state survives
            // switching tabs.
            pager.setOffscreenPageLimit(4);
            // These two listeners link the pager and the tabs both ways: swiping selects the tab,
            // and tapping a tab scrolls the pager.
            pager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));
            tab_layout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
            tab_layout.setTabTextColors(getResources().getColor(R.color.tabBarTextColor), getResources().getColor(R.color.colorPrimary));
            pager.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cameradialogbtn:
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The millisecond suffix gives each capture its own file in the capture directory.
                imageFile = new File(Util.cameraCaptureDir(Env.currentActivity), "appfiles" + System.currentTimeMillis() + ".jpg");
                outputFileUri = Uri.fromFile(imageFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(Env.currentActivity, Env.currentActivity.getApplicationContext().getPackageName() + ".provider", imageFile);
                } else {
                    outputFileUri = Uri.fromFile(imageFile);
                }
                Log.d("TAG", "outputFileUri intent" + outputFileUri);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // Request code 0 routes the capture to the camera branch of onActivityResult,
                // which reads back outputFileUri and imageFile set just above.
                startActivityForResult(cameraIntent, 0);
                // dialog is the one built by showPopmenu; these cases are reached only from its
                // buttons.
                dialog.dismiss();
                break;

            case R.id.gallerydialogbtn:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 1 routes the pick to the gallery branch of onActivityResult.
                startActivityForResult(intent, 1);
                dialog.dismiss();
                break;

            case R.id.editProfileImage:
                // Runtime permissions exist only from Android M; older versions skip the check and
                // open the dialog directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission()) {
                        showPopmenu();
                    } else {
                        requestPermission();
                    }
                } else {
                    showPopmenu();
                }
                break;

            case R.id.btnUseOrignal:
                // Closes the crop dialog if it is open and shows the decoded bitmap uncropped;
                // both steps are null-guarded.
                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                if (imageBitmap != null) {
                    teacherProfileImage.setImageBitmap(imageBitmap);
                }
                break;

            case R.id.canceldialogbtn:
                dialog.dismiss();
                break;

        }
    }

    private void setDataOnUI() {
        try {
            // The stored image path is joined after the API base URL; when it is empty the load is
            // skipped and the view keeps its layout image.
            if (!TextUtils.isEmpty(Config.getUserImage())) {
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + Config.getUserImage(), teacherProfileImage, options);
            }

            teacherName.setText(Config.getUserName());
            institudeName.setText(Config.getInstituteName());
            // A stored number 9876543210 is shown as "+91-9876543210".
            teacherNo.setText("+91-" + Config.getUserNo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopmenu() {
        // A new full-screen dialog with a transparent background is built on each call, and the
        // dialog field is replaced so onClick dismisses this one.
        dialog = new Dialog(Env.currentActivity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameradialog);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        mCamerabtn = (TextView) dialog.findViewById(R.id.cameradialogbtn);
        mGallerybtn = (TextView) dialog.findViewById(R.id.gallerydialogbtn);
        btnCancel = (TextView) dialog.findViewById(R.id.canceldialogbtn);
        dialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        mCamerabtn.setOnClickListener(this);
        mGallerybtn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialog.show();
    }

    private boolean checkPermission() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), CAMERA);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int thirdPermissionResult = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), READ_EXTERNAL_STORAGE);
        // True only when all three permissions are granted; a single missing one makes the edit
        // button request them instead.
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED && SecondPermissionResult == PackageManager.PERMISSION_GRANTED && thirdPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The order CAMERA, WRITE, READ fixes the indices 0, 1 and 2 that
        // onRequestPermissionsResult reads.
        ActivityCompat.requestPermissions(getActivity(), new String[]
                {
                        CAMERA,
                        WRITE_EXTERNAL_STORAGE,
                        READ_EXTERNAL_STORAGE
                }, RequestPermissionCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is handled by independent branches keyed on requestCode: camera (0) and
        // gallery (1) lead into the crop, the crop result sets the avatar and uploads it, and the
        // remaining codes refresh the header or tabs.
        super.onActivityResult(requestCode, resultCode, data);
        InputStream inputStream = null;
        if (requestCode == 0) {
            // Needs the outputFileUri set when the capture started; a cancelled capture or a null
            // Uri does nothing.
            if (resultCode == Activity.RESULT_OK && outputFileUri != null) {
                // The photo is decoded scaled to the profile view's current size on every API
                // level; the bitmap only tells that a photo came back before the crop starts.
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, teacherProfileImage.getWidth(), teacherProfileImage.getHeight(), Env.currentActivity);
                if (imageBitmap != null) {
                    // The crop starts only when both the bitmap and the capture file exist.
                    if (imageFile != null) {
                        selectedImagePath = imageFile.getAbsolutePath();
                        cropPopmenu(imageBitmap);
                    }
                }

            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked Uri becomes the crop source; if resolving it to a file path throws,
                // imageFile keeps its earlier value.
                outputFileUri = data.getData();
                try {
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    imageFile = new File(selectedImagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("TAG", "datae" + outputFileUri);
                // On N and later the picked image is decoded at full size from a content-resolver
                // stream; if opening fails the stream stays null, decodeStream returns null and
                // the crop is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        inputStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    imageBitmap = BitmapFactory.decodeStream(inputStream);
                } else {
                    // Before N the pick is decoded scaled to the avatar view's current size.
                    imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, teacherProfileImage.getWidth(), teacherProfileImage.getHeight(), Env.currentActivity);
                }
                if (imageBitmap != null) {
                    if (imageFile != null) {
                        selectedImagePath = imageFile.getAbsolutePath();
                        cropPopmenu(imageBitmap);
                    }
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The crop output Uri replaces outputFileUri, so later steps read the cropped image
            // rather than the original.
            outputFileUri = UCrop.getOutput(data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    inputStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                imageBitmap = BitmapFactory.decodeStream(inputStream);
            } else {
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, teacherProfileImage.getWidth(), teacherProfileImage.getHeight(), Env.currentActivity);
            }
            if (imageBitmap != null) {
                if (imageFile != null) {
                    // The cropped file's real path is used to rotate the bitmap, and the rotated
                    // result replaces the decoded one.
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
                if (imageBitmap != null) {
                    teacherProfileImage.setImageBitmap(imageBitmap);
                    Log.i("hbhvdjhbdsbvjh", "j dk vkjd : " + imageBitmap);
                    // imageFile is pointed at the cropped file so the upload sends the cropped
                    // image.
                    imageFile = new File(Util.getRealPathFromURI(Env.currentActivity, outputFileUri));
                    Log.i("hbhvdjhbdsbvjh", "j dk vkjd : " + imageFile.getAbsolutePath());
                    serverCallToUpdateDataProfilePic();
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
        // For example, code 1001 with RESULT_OK refreshes the name, 1002 the institute, and 1003
        // neither; all three then refresh the profile tab.
        if (requestCode == 1001 || requestCode == 1002 || requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK && adapter != null) {
                if (requestCode == 1001) {
                    teacherName.setText(Config.getUserName());
                } else if (requestCode == 1002) {
                    institudeName.setText(Config.getInstituteName());
                }
                adapter.updateProfileFragment();
            }
        } else if (requestCode == 1011 || requestCode == 1012) {
            // Codes 1011 and 1012 with RESULT_OK refresh only the institute tab, and only once the
            // adapter exists.
            if (resultCode == Activity.RESULT_OK) {
                if (adapter != null) {
                    adapter.updateInstituteFragment();
                }
            }
        } else if (resultCode == 1011) {
            adapter.updateInstituteFragment();
        }
    }

    private void cropPopmenu(Bitmap imageBitmap) {
        try {
            // Crops land in an "appfiles" folder under the app's private files directory; mkdirs
            // is harmless when the folder already exists.
            String path = Env.currentActivity.getFilesDir().toString();
            File files = new File(path + "/appfiles");
            files.mkdirs();
            // The millisecond timestamp prefix gives each crop its own file name.
            Uri destUri = Uri.fromFile(new File(files, System.currentTimeMillis() + "cropped.jpeg"));
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            options.setHideBottomControls(true);
            options.setShowCropFrame(true);
            options.setShowCropGrid(true);
            // The crop source is outputFileUri as set by the camera or gallery branch; a 2:2 ratio
            // means a square crop, capped at 480 by 480 pixels.
            UCrop.of(outputFileUri, destUri)
                    .withOptions(options)
                    .withAspectRatio(2, 2)
                    .withMaxResultSize(480, 480)
                    .start(getActivity(), 69);
            if (cropDialog != null && cropDialog.isShowing()) {
                cropDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int RC, String per[], int[] PResult) {

        switch (RC) {
            case RequestPermissionCode:
                if (PResult.length > 0) {

                    // Indices follow the order requestPermission asks for: camera, then write
                    // storage, then read storage.
                    boolean CameraPermission = PResult[0] == PackageManager.PERMISSION_GRANTED;
                    boolean WriteStoragePermission = PResult[1] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadStoragePermission = PResult[2] == PackageManager.PERMISSION_GRANTED;

                    if (CameraPermission && WriteStoragePermission && ReadStoragePermission) {
                        // Once all three are granted the picker dialog opens straight away, so the
                        // user doesn't need to tap edit again.
                        showPopmenu();
                    } else if (Util.canAskAgain(getActivity(), per, PResult)) {
                        // A denial asks again only while the system would still show the request.
                        requestPermission();
                    }
                }
                break;
        }
    }

    private void serverCallToUpdateDataProfilePic() {
        try {
            Util.showProDialog(Env.currentActivity);
            // The plain-text part carries the value "photo" alongside the file part in the same
            // request.
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), "photo");
            MultipartBody.Part fileToUpload = null;
            if (imageFile != null) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
                fileToUpload = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);
            } else {
                fileToUpload = MultipartBody.Part.createFormData("file", "", RequestBody.create(MediaType.parse("multipart/form-data"), ""));
            }

            // The JWT token from Config authorises the call; enqueue runs it asynchronously and
            // reports back through the callbacks below.
            apiInterface.teacherDocumentUpdateResponse(Config.getJwtToken(), fileToUpload, requestBody).enqueue(new Callback<ImageUploadResponse>() {
                @Override
                public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                    // The progress dialog shown above is dismissed on every exit path: success,
                    // failure, and the catch block.
                    Util.dismissProDialog();
                    ImageUploadResponse studentImageUploadResponse = response.body();
                    if (studentImageUploadResponse != null) {
                        // Success needs both a non-null body and code 200; any other code or a
                        // missing body shows the server_error snackbar.
                        if (studentImageUploadResponse.getCode() == 200) {
                            if (studentImageUploadResponse.getUrl() != null) {
                                // The returned URL is stored in Config, so the next setDataOnUI
                                // loads the new avatar from the server.
                                Config.setUserImage(studentImageUploadResponse.getUrl());
                            }
                            Util.showSuccessSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                    // Network or parsing failures land here and show the same server_error message
                    // as a rejected upload.
                    Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending the request throws, the dialog is still dismissed so it
            // doesn't stay on screen.
            Util.dismissProDialog();
        }
    }

}
