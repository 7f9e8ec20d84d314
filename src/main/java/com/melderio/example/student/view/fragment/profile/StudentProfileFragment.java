/*
 * Shows the student's profile header (name, institute, phone number, picture) above a six-tab
 * pager, and lets the student replace the picture. Tapping the edit button checks camera and
 * storage permissions, then opens a chooser dialog whose camera or gallery button starts an
 * activity for result. Results for request code 0 (camera) or 1 (gallery) are decoded into a
 * bitmap and handed to UCrop, and the crop result is rotated, shown and uploaded as multipart form
 * data. The fields outputFileUri, imageFile, imageBitmap and selectedImagePath carry the image
 * from one step to the next, so each step relies on values the previous one left. onActivityResult
 * also refreshes the header and the profile tab when the edit screens return.
 */
package com.melderio.example.student.view.fragment.profile;

import android.Manifest;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.adapters.PagerStudentProfileAdapter;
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

import static android.app.Activity.RESULT_OK;

/**
 * The fragment is its own click listener for the edit button, the three chooser-dialog buttons and
 * btnUseOrignal, and onClick tells them apart by view id.
 */
public class StudentProfileFragment extends BaseFragment implements View.OnClickListener{

    private TabLayout tab_layout;
    private Dialog cropDialog;
    private ViewPager pager;
    private PagerStudentProfileAdapter adapter;
    private TextView studentNo,studentName,institudeName;
    private CoordinatorLayout coordinatorLayout;
    private ImageButton editProfilePic;
    private CircleImageView studentProfileImage;
    private DisplayImageOptions options;
    private APIInterface apiInterface;
    private Dialog dialog;
    private TextView mCamerabtn, mGallerybtn,btnCancel;
    /**
     * Request code for the three-permission request, matched again in onRequestPermissionsResult.
     */
    private final int RequestPermissionCode = 1;
    private String selectedImagePath;
    /**
     * File sent by the upload: first the capture file or the picked image's real path, then
     * replaced by the cropped file once the crop returns.
     */
    private File imageFile;
    /**
     * Last decoded bitmap, which btnUseOrignal can show without cropping or uploading.
     */
    private Bitmap imageBitmap = null;
    /**
     * Holds in turn the capture target, the picked image and the crop output; cropPopmenu reads
     * its crop source from here.
     */
    private Uri outputFileUri;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_profile_fragment,
                container, false);
        // When called on the main thread, runOnUiThread runs init immediately instead of queueing
        // it, so tab_layout, pager and the text views are set before setAdapter and setDataOnUI
        // use them.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        setAdapter();
        setDataOnUI();
        return view;
    }

    private void init(View view){
        try {
            // Each fragment instance builds its own API interface from the shared client for the
            // later upload call.
            apiInterface = APIClient.getClient().create(APIInterface.class);
            // Profile pictures are cached in memory and on disk, and EXIF orientation is applied
            // when they are displayed.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true).build();
            tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);
            pager = (ViewPager) view.findViewById(R.id.pager);
            studentNo = (TextView) view.findViewById(R.id.tvUserPhoneNumber);
            studentName = (TextView) view.findViewById(R.id.tvUserName);
            institudeName = (TextView) view.findViewById(R.id.tvUserInstituteName);
            editProfilePic = (ImageButton) view.findViewById(R.id.editProfileImage);
            studentProfileImage = (CircleImageView) view.findViewById(R.id.profileImage);
            coordinatorLayout = (CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);
            // setAdapter passes getTabCount() to the pager adapter, so the six tabs added here set
            // the page count; adding or removing a tab changes it.
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.Profile)));
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.Attendance)));
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.Test_Results)));
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.Purchases)));
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.Payments)));
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.Setting)));
            tab_layout.setTabGravity(TabLayout.GRAVITY_FILL);
            // Only the edit button is wired here; the dialog buttons get this listener when
            // showPopmenu builds the dialog.
            editProfilePic.setOnClickListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setDataOnUI(){
        try {
            // The stored image value is appended to the base URL, so nothing is requested until
            // one has been saved.
            if(Config.getUserImage() !=null){
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+Config.getUserImage(), studentProfileImage, options);
            }
            studentName.setText(Config.getUserName());
            institudeName.setText(Config.getInstituteName());
            studentNo.setText("+91-"+Config.getUserNo());

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setAdapter(){
        try {
            // Tab count is 6 at this point, because init has already added the tabs.
            adapter = new PagerStudentProfileAdapter(getChildFragmentManager(), tab_layout.getTabCount());
            pager.setAdapter(adapter);
            // The two listeners keep pager and tabs in step both ways: swiping selects the
            // matching tab, and tapping a tab moves the pager.
            pager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));
            tab_layout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
            // Unselected tabs use tabBarTextColor and the selected tab uses colorPrimary.
            tab_layout.setTabTextColors(getResources().getColor(R.color.tabBarTextColor), getResources().getColor(R.color.colorPrimary));
            pager.setCurrentItem(0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.editProfileImage:
                // runtime permissions are required from Marshmallow on
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (checkPermission()) {
                        // we have permission. no need to explicitly asking for permission
                        showPopmenu();
                    } else {
                        // we don't have camera and storage permissions. so ask for them
                        requestPermission();
                    }
                } else {
                    showPopmenu();
                }
                break;
            case R.id.cameradialogbtn:
                // With EXTRA_OUTPUT set, the camera writes the full-size photo to the given URI
                // rather than returning only a thumbnail.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The timestamp suffix gives every capture a new file in the capture directory.
                    imageFile = new File(Util.cameraCaptureDir(Env.currentActivity), "campusapp"+System.currentTimeMillis()+".jpg");
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        outputFileUri = FileProvider.getUriForFile(Env.currentActivity, Env.currentActivity.getApplicationContext().getPackageName() + ".provider", imageFile);
                    } else {
                        outputFileUri = Uri.fromFile(imageFile);
                    }

                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    // Request code 0 routes the result to the camera branch of onActivityResult.
                    this.startActivityForResult(cameraIntent, 0);
                    dialog.dismiss();

                break;
            case R.id.gallerydialogbtn:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 1 routes the picked image to the gallery branch of
                // onActivityResult.
                startActivityForResult(intent, 1);
                dialog.dismiss();
                break;
            case R.id.canceldialogbtn:
                dialog.dismiss();
                break;
            // Closes the crop dialog if it is showing and puts the uncropped bitmap in the profile
            // view; nothing is uploaded on this path.
            case R.id.btnUseOrignal:
                if(cropDialog != null && cropDialog.isShowing()){
                    cropDialog.cancel();
                }
                if(imageBitmap!=null){
                    studentProfileImage.setImageBitmap(imageBitmap);
                }
                break;
        }
    }

    // menu popup for camara start

    private void showPopmenu () {
        // custom dialog
        dialog = new Dialog(Env.currentActivity,R.style.AppTheme);
        // The dialog uses the app theme, has no title, and is stretched to full screen with a
        // transparent background below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameradialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCamerabtn = (TextView) dialog.findViewById(R.id.cameradialogbtn);
        mGallerybtn = (TextView) dialog.findViewById(R.id.gallerydialogbtn);
        btnCancel = (TextView) dialog.findViewById(R.id.canceldialogbtn);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Dialog buttons report back to onClick, and the dialog is kept in a field so those
        // branches can dismiss it.
        mCamerabtn.setOnClickListener(this);
        mGallerybtn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialog.show();
    }

    /**
     * Returns true only when camera, write-storage and read-storage are all granted; if any one is
     * missing, requestPermission asks for all three.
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

    private void requestPermission() {
        // The array order camera, write, read is the order in which onRequestPermissionsResult
        // reads grantResults at indexes 0, 1 and 2.
        ActivityCompat.requestPermissions(getActivity(), new
                String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the camera and gallery branches end in cropPopmenu, which needs outputFileUri
        // pointing at the source image and a non-null imageFile.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    if (resultCode == RESULT_OK){
                            if(outputFileUri != null){
                                // On N and later the content URI is opened through the content
                                // resolver and decoded at full size; if the file is missing the
                                // stream stays null, decodeStream returns null and no crop starts.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    InputStream imageStream = null;
                                    try {
                                        imageStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        imageStream = null;
                                    }
                                    imageBitmap = BitmapFactory.decodeStream(imageStream);
                                }else{
                                    // Below N the image is decoded scaled down toward the profile
                                    // view's current width and height.
                                    imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, studentProfileImage.getWidth(),  studentProfileImage.getHeight(),  Env.currentActivity);

                                }
                                // The bitmap only confirms the image could be read, because
                                // cropPopmenu crops from outputFileUri rather than from this
                                // bitmap.
                                if (imageBitmap != null && imageFile != null ){
                                    selectedImagePath = imageFile.getAbsolutePath();
                                    cropPopmenu(imageBitmap);
                                }
                            }
                    }

                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // The picked content URI becomes the crop source.
                    outputFileUri = data.getData();
                    try {
                        // If the real path cannot be resolved, the exception is printed and
                        // imageFile keeps its earlier value; when that is null the crop below does
                        // not start.
                        selectedImagePath = Util.getRealPathFromURI( Env.currentActivity, outputFileUri);
                        imageFile = new File(selectedImagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        InputStream imageStream = null;
                        try {
                            imageStream =  Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            imageStream = null;
                        }
                        imageBitmap = BitmapFactory.decodeStream(imageStream);
                    }else
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, studentProfileImage.getWidth(),  studentProfileImage.getHeight(),  Env.currentActivity);

                    if (imageBitmap != null && imageFile != null ){
                        selectedImagePath = imageFile.getAbsolutePath();
                        cropPopmenu(imageBitmap);
                    }

                }
                break;
        }
        // The crop output URI replaces outputFileUri and is decoded again the same way as the
        // camera and gallery results.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            InputStream imageStream = null;
            outputFileUri = UCrop.getOutput(data);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    imageStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    imageStream = null;
                }
                imageBitmap = BitmapFactory.decodeStream(imageStream);
            }else{
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, studentProfileImage.getWidth(),  studentProfileImage.getHeight(),  Env.currentActivity);
            }
            if (imageBitmap != null ){
                // Rotation uses the real path of the cropped file and is skipped when imageFile is
                // null.
                if(imageFile!=null){
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity,outputFileUri);
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath,imageBitmap);
                }
                if(imageBitmap!=null){
                    studentProfileImage.setImageBitmap(imageBitmap);
                    // imageFile now points at the cropped file, so the upload sends the cropped
                    // image of at most 480 by 480 rather than the original.
                    imageFile = new File(Util.getRealPathFromURI( Env.currentActivity,outputFileUri));
                    serverCallToUpdateDataProfilePic();
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
        }
        // name, number and address edit screens return here
        if((requestCode == 1001 || requestCode == 1002 ||
                requestCode == 1003) && resultCode==RESULT_OK && adapter != null){
            // Only the name edit (1001) changes header text, but all three codes refresh the
            // profile tab through the adapter.
            if(requestCode == 1001){
                studentName.setText(Config.getUserName());
            }
            adapter.updateProfileFragment();
        }
    }

    private void cropPopmenu(Bitmap imageBitmap) {
        try{
            // Crops go into a "campusapp" folder under the app's internal files directory; mkdirs
            // creates it on first use and does nothing after that.
            String path = Env.currentActivity.getFilesDir().toString();
            File folder_AppName = new File(path+"/campusapp");
            folder_AppName.mkdirs();
            // A timestamp prefix gives each crop its own file, for example a time value followed
            // by "cropped.jpeg".
            Uri destinationUri = Uri.fromFile(new File(folder_AppName, System.currentTimeMillis()+"cropped.jpeg"));
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            // With the bottom controls hidden the ratio cannot be changed, leaving only the crop
            // frame and grid.
            options.setHideBottomControls(true);
            options.setShowCropFrame(true);
            options.setShowCropGrid(true);
            // A 2:2 ratio is a square, and the maximum result size caps the output, so a 1200 by
            // 1200 selection comes back as 480 by 480; the result arrives with UCrop.REQUEST_CROP
            // through the activity passed to start.
            UCrop.of(outputFileUri, destinationUri)
                    .withOptions(options)
                    .withAspectRatio(2, 2)
                    .withMaxResultSize(480, 480)
                    .start(getActivity(),UCrop.REQUEST_CROP);
            if(cropDialog !=null && cropDialog.isShowing()){
                cropDialog.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case RequestPermissionCode:
                // Indexes 0, 1 and 2 follow the order in requestPermission; when all three are
                // granted the chooser dialog opens at once.
                if(grantResults.length > 0){
                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean StoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean readStoragePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if(CameraPermission && StoragePermission && readStoragePermission){
                        // permission granted
                        showPopmenu();
                    } else if (Util.canAskAgain(getActivity(), permissions, grantResults)) {
                        // A denial re-requests all three permissions only while the system would
                        // still show the request.
                        requestPermission();
                    }
                }
                break;
        }
    }
    // menu popup for camara End

    private void serverCallToUpdateDataProfilePic(){
        try{
            Util.showProDialog(Env.currentActivity);
            RequestBody title = RequestBody.create(MediaType.parse("text/plain"),"photo");
            MultipartBody.Part partBody = null;
            if (imageFile != null) {
                RequestBody vedioBody = RequestBody.create(MediaType.parse("image/*"), imageFile);
                partBody = MultipartBody.Part.createFormData("file", imageFile.getName(), vedioBody);
            } else {
                // When imageFile is null, an empty "file" part with an empty file name is sent in
                // its place.
                RequestBody attachmentEmpty = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                partBody = MultipartBody.Part.createFormData("file", "", attachmentEmpty);
            }
            // The stored JWT token goes with the upload so the server can tie the picture to this
            // student.
            Call<ImageUploadResponse> call = apiInterface.studentDocumentUpdateResponse(Config.getJwtToken(),partBody,title);
            call.enqueue(new Callback<ImageUploadResponse>() {
                @Override
                public void onResponse(Call<ImageUploadResponse> call, retrofit2.Response<ImageUploadResponse> response) {
                    // The progress dialog is dismissed on every path: response, failure, and an
                    // exception thrown before enqueue.
                    Util.dismissProDialog();
                    ImageUploadResponse imageUploadResponse = response.body();
                    // Success needs both a parsed body and code 200 inside it; a non-2xx HTTP
                    // reply leaves body() null and shows the server error.
                    if(imageUploadResponse!=null && imageUploadResponse.getCode() == 200){
                        if(imageUploadResponse.getUrl() !=null ){
                            // The stored image path is what setDataOnUI appends to the base URL
                            // the next time the header is filled.
                            Config.setUserImage(imageUploadResponse.getUrl());
                        }
                        Util.showSuccessSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.Updated_Successfully), Env.currentActivity);
                    }else {
                        Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                    Util.showErrorSnackBar(coordinatorLayout, Env.currentActivity.getResources().getString(R.string.server_error), Env.currentActivity);
                    Util.dismissProDialog();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Util.dismissProDialog();
        }
    }

}
