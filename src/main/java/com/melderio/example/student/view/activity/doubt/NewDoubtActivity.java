/*
 * Lets a student compose a new doubt: a remark plus one or more images, each uploaded as soon as
 * it is chosen. An image comes from the camera or the gallery and is decoded to a bitmap, then
 * cropped with uCrop. The crop result is rotated, compressed and checked against a 10 MB limit,
 * then sent by uploadPhoto. Each successful upload appends the server's upload id to uploadId and
 * the bitmap to the list shown in the horizontal image strip. doReply needs a non-empty remark and
 * at least one upload id before it submits through DoubtViewModel. On success it returns result
 * 105 to the caller.
 */
package com.melderio.example.student.view.activity.doubt;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.student.model.DoubtViewModel;
import com.melderio.example.teacher.adapter.doubt.DoubtsTeacherImageAdapter;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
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

public class NewDoubtActivity extends BaseActivity{
    private ImageButton imbBack,imbAdd;
    private Toolbar toolbar;
    private ScrollView scrollView;
    private LinearLayoutCompat llReplyList,llAddReply;
    private Dialog dialog,cropDialog;
    private TextView  mCamerabtn, mGallerybtn, btnCancel,txtDate,txtAddedBy,txtDescription,txtResolved;
    public static final int RequestPermissionCode = 1;
    private String selectedImagePath,batch_id="",batchName="";
    /**
     * The file that uploadPhoto sends: the capture target, the resolved gallery path, and after
     * cropping the compressed copy.
     */
    private File imageFile;
    /**
     * The current image URI, reused across steps: camera output target, then picked gallery URI,
     * then the uCrop output; openCropOption reads it as the crop source.
     */
    private Uri outputFileUri;
    /**
     * Latest decoded image; it is appended to bitmapList when an upload answers 200.
     */
    private Bitmap imageBitmap=null;
    private MaterialButton btnUseOrignal,btnCrop,mbReplay;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Shared by reference with the image adapter, so adding to it and calling notifyDataSetChanged
     * updates the strip.
     */
    private List<Bitmap> bitmapList=new ArrayList<>();
    private RecyclerView recycler_viewImages;
    private DoubtsTeacherImageAdapter doubtsTeacherImageAdapter;
    private View.OnClickListener onClickListener;
    private EditText edtRemarks;
    /**
     * Grows in step with bitmapList, one entry per upload that answered 200; doReply sends it as
     * the doubt's images.
     */
    private List<String> uploadId=new ArrayList<>();
    private RelativeLayout rlAddImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        batch_id= getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        batchName= getIntent().hasExtra("batchName") ? getIntent().getStringExtra("batchName") : "";
        setContentView(R.layout.activity_new_doubt);
        // From Android 6.0 the permissions are checked at run time: if all three are already
        // granted init runs at once, otherwise init waits for onRequestPermissionsResult. Older
        // versions grant them at install, so init runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                });
            } else {
                requestPermission();
            }
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
    }

    private void init() {
        try {
            imbBack = (ImageButton) findViewById(R.id.imbBack);
            imbBack.setOnClickListener(this::onClick);
            toolbar = (Toolbar)findViewById(R.id.toolbar);
            imbAdd = (ImageButton) findViewById(R.id.imbAdd);
            coordinatorLayout=(CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            toolbar.setTitle("New Doubt");
            edtRemarks = (EditText) findViewById(R.id.edtRemarks);
            mbReplay = (MaterialButton) findViewById(R.id.mbReplay);
            rlAddImage = (RelativeLayout) findViewById(R.id.rlAddImage);
            recycler_viewImages=(RecyclerView)findViewById(R.id.recycler_viewImages);
            LinearLayoutManager llm = new LinearLayoutManager(Env.currentActivity,RecyclerView.HORIZONTAL, false);
            recycler_viewImages.setLayoutManager(llm);
            mbReplay.setOnClickListener(this::onClick);
            rlAddImage.setOnClickListener(this::onClick);
            imbAdd.setOnClickListener(this::onClick);
            doubtsTeacherImageAdapter=new DoubtsTeacherImageAdapter(Env.currentActivity,onClickListener,bitmapList);
            recycler_viewImages.setAdapter(doubtsTeacherImageAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Handles the activity's own buttons and the chooser dialog's buttons, since showPopmenu
        // registers this activity as the dialog's click listener.
        switch (v.getId()) {
         case R.id.btnUseOrignal:
                if (cropDialog!=null && cropDialog.isShowing()){
                    cropDialog.cancel();
                }
                // Sends the image as it is, skipping the crop step, and only when a bitmap has
                // been decoded and the device has a connection.
                if (imageBitmap!=null) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        uploadPhoto();
                    } else {
                        Util.showNoInternetToast();
                    }
                }
                break;
            case R.id.cameradialogbtn:
                // The screen also runs without the camera permission, and the capture intent
                // cannot start without it.
                if (ContextCompat.checkSelfPermission(Env.currentActivity, CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    dialog.dismiss();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Permissiondenied), Env.currentActivity);
                    break;
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The timestamp gives each capture its own name in the capture directory, so an
                // earlier photo is not overwritten.
                imageFile = new File(Util.cameraCaptureDir(Env.currentActivity), "funedulearn"+System.currentTimeMillis()+".jpg");
                outputFileUri = Uri.fromFile(imageFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(Env.currentActivity, Env.currentActivity.getApplicationContext().getPackageName() + ".provider", imageFile);
                }else{
                    outputFileUri = Uri.fromFile(imageFile);
                }
                Log.d("TAG", "outputFileUri intent"+outputFileUri);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // Request code 0 selects the camera branch in onActivityResult.
                startActivityForResult(takePictureIntent, 0);
                dialog.dismiss();
                break;
            case R.id.canceldialogbtn:
                dialog.dismiss();
                break;
            case R.id.gallerydialogbtn:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 1 selects the gallery branch in onActivityResult.
                startActivityForResult(intent, 1);
                dialog.dismiss();
                break;
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            // The toolbar add button and the add-image area both open the same camera/gallery
            // chooser.
            case R.id.imbAdd:
            case R.id.rlAddImage:
                showPopmenu();
                break;
            case R.id.mbReplay:
                if (Util.hasInternet(Env.currentActivity)) {
                    doReply();
                }else{
                    Util.showNoInternetToast();
                }
                break;
        }
    }


    /**
     * True only when all three permissions are granted; if any one is missing, requestPermission
     * asks for all three again.
     */
    private boolean checkPermission(){
        int res = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), CAMERA);
        int res1 = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int res2 = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(),READ_EXTERNAL_STORAGE);

        return (res == PackageManager.PERMISSION_GRANTED && res1 == PackageManager.PERMISSION_GRANTED && res2 == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(NewDoubtActivity.this, new String[]
                {CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, RequestPermissionCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {

            // Results are read by index in the order the permissions were requested: camera,
            // write, read. A denial does not ask again; init still runs so the screen stays usable.
            case RequestPermissionCode:
                // If the request is interrupted and grantResults comes back empty, init is not
                // called and the screen's views stay unbound.
                if (grantResults.length > 0) {
                    final boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    final boolean permissionToStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    final boolean readFromStorage = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (cameraPermission && permissionToStorage && readFromStorage) {
                        init();
                    } else {
                        init();
                    }
                }

                break;
        }
    }


    /**
     * Camera and gallery results only decode the image and start cropping; the upload starts only
     * once the crop result arrives. A cancelled pick or crop does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InputStream image_stream = null;
        switch (requestCode) {
            case 0://camera result
                if (resultCode == RESULT_OK) {
                    Log.d("TAG", "outputFileUri RESULT_OK"+outputFileUri);
                    if(outputFileUri!=null)
                    {
                        // From Android 7.0 the URI is a content URI, so it is read through the
                        // content resolver at full size. Below that, Util decodes a sampled bitmap
                        // bounded by 1080×1080. If opening the stream fails, decodeStream gets
                        // null and returns null, and the null check below skips cropping.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                image_stream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            imageBitmap = BitmapFactory.decodeStream(image_stream);
                        }else{
                            imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, 1080, 1080, Env.currentActivity);
                        }
                        if (imageBitmap != null) {
                            // imageFile is set when the capture starts, so it is present here
                            // unless the activity was recreated in between.
                            if (imageFile != null) {
                                selectedImagePath = imageFile.getAbsolutePath();
                                openCropOption();
                            }
                        }
                    }
                }
                break;
            case 1://gallery result
                if (resultCode == RESULT_OK) {
                    // The picked URI is kept as the crop source. If resolving its real path
                    // throws, imageFile keeps whatever value it had before.
                    outputFileUri = data.getData();
                    try {
                        selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                        imageFile = new File(selectedImagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("TAG", "datae" + outputFileUri);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            image_stream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        imageBitmap = BitmapFactory.decodeStream(image_stream);
                    } else {
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, 1080, 1080, Env.currentActivity);
                    }
                    if (imageBitmap != null) {
                        if (imageFile != null) {
                            selectedImagePath = imageFile.getAbsolutePath();
                            openCropOption();
                        }
                    }
                }
                break;
        }
        // Runs after the switch, separately from it, because the crop result arrives under uCrop's
        // own request code.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            outputFileUri = UCrop.getOutput(data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    image_stream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                imageBitmap = BitmapFactory.decodeStream(image_stream);
            } else {
                imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, 1080, 1080, Env.currentActivity);
            }
            if (imageBitmap != null) {
                if (imageFile != null) {
                    // The cropped file's real path is resolved and passed with the bitmap to
                    // Util.rotateImageBitmap; a null result from that call skips compression and
                    // upload.
                    selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                    imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                }
                if (imageBitmap != null) {
                    File croppedFile = new File(Util.getRealPathFromURI(Env.currentActivity, outputFileUri));
                   File ImageFile=Util.compressImage(Env.currentActivity,croppedFile);
                   if (ImageFile!=null){
                       // Integer division rounds down. A file of 11,429,478 bytes (about 10.9 MB)
                       // gives 11429478/1024/1024 = 10 and is accepted. Only files of 11,534,336
                       // bytes (11 MB) or more fail the check.
                       long sizeInMb = ImageFile.length() / 1024 / 1024;
                       if (sizeInMb <= 10) {
                           // The compressed copy, not the crop output, becomes the file that
                           // uploadPhoto sends.
                           imageFile=ImageFile;
                           if (Util.hasInternet(Env.currentActivity)) {
                               uploadPhoto();
                           } else {
                               Util.showNoInternetToast();
                           }
                       }
                       else {
                           Util.showErrorSnackBar(coordinatorLayout,getResources().getString(R.string.Image_size_not_grater_10MB),Env.currentActivity);
                       }
                   }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
    }


    /**
     * Each call builds a new full-screen dialog and stores it in the field, so the camera, gallery
     * and cancel cases in onClick dismiss the one most recently shown.
     */
    private void showPopmenu() {
        dialog = new Dialog(Env.currentActivity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cameradialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
     * Starts uCrop with outputFileUri as the source, so that field must already hold the image to
     * crop. The destination is a new timestamped file in a folder under the app's private files
     * directory, so each crop keeps its own output. Free-style cropping lets the user change the
     * aspect ratio. uCrop returns through onActivityResult with UCrop.REQUEST_CROP.
     */
    private void openCropOption() {

        try {
            String localPath = Env.currentActivity.getFilesDir().toString();
            File tempDir = new File(localPath + "/funedulearn");
            tempDir.mkdirs();
            Uri destinationUri = Uri.fromFile(new File(tempDir, System.currentTimeMillis()+"cropped" + ".jpeg"));
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            options.setHideBottomControls(false);
            options.setShowCropFrame(true);
            options.setShowCropGrid(true);
            options.setFreeStyleCropEnabled(true);
            UCrop.of(outputFileUri, destinationUri).withOptions(options).start(this);
            if(cropDialog!=null && cropDialog.isShowing()){
                cropDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts imageFile as the multipart part "file", together with a user_id text part fixed to "1"
     * and the JWT from Config. A null imageFile shows the pick-image error and sends nothing.
     */
    private void uploadPhoto() {
        try {
            if (imageFile == null) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.pick_image), Env.currentActivity);
            } else {
                Util.showProDialog(Env.currentActivity);
                RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), "1");

                MultipartBody.Part image = null;
                if (imageFile != null) {
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
                    image = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);
                } else {
                    image = MultipartBody.Part.createFormData("file", "", RequestBody.create(MediaType.parse("multipart/form-data"), ""));

                }
                APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
                Call<GenericData> call = apiInterface.uploadFileDoubtsStudent(Config.getJwtToken(), image, user_id);
                // The call is asynchronous; Retrofit delivers the callback on Android's main
                // thread, so the adapter can be refreshed directly.
                call.enqueue(new Callback<GenericData>() {
                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                        Util.dismissProDialog();
                        if (response.body() != null) {
                            GenericData genericData = response.body();
                            // Only a 200 response with a body records the upload. The server's id
                            // and the current bitmap are appended together, which keeps uploadId
                            // and bitmapList the same length. Any other response just closes the
                            // progress dialog.
                            if (response.code() == 200) {
                                uploadId.add(genericData.getUpload_id());
                                bitmapList.add(imageBitmap);
                                doubtsTeacherImageAdapter.notifyDataSetChanged();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<GenericData> call, Throwable t) {
                        Log.e("fail", t.toString());
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);

                    }
                });

            }
        } catch (Exception ex) {
            // Reached only for exceptions thrown while building or queueing the request; network
            // failures come through onFailure instead.
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
            Util.dismissProDialog();
            ex.printStackTrace();
        }
    }

    /**
     * Checks the trimmed remark and the count of uploaded images, then submits batch_id, the
     * remark and uploadId through DoubtViewModel. The returned LiveData is observed with this
     * activity as lifecycle owner, so the callback runs only while the screen is active.
     */
    private void doReply() {
        try {
            String remarks=edtRemarks.getText().toString().trim();
            if (TextUtils.isEmpty(remarks))
            {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_remark), Env.currentActivity);
                return;
            }
            if (uploadId.size()<1){
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_doubt_image), Env.currentActivity);
                return;
            }
            Util.showProDialog(Env.currentActivity);
            DoubtViewModel doubtViewModel = ViewModelProviders.of(this).get(DoubtViewModel.class);
            doubtViewModel.init();
            doubtViewModel.newDoubt(batch_id,remarks,uploadId).observe(this, genericData -> {
                Util.dismissProDialog();
                // On code 200 the server's status text is shown. One second later the result is
                // set to 105 and the screen closes, which leaves the snackbar visible for that
                // second. DoubtStudentActivity passes result 105 on to its current page.
                if (genericData!=null && genericData.getCode()==200){
                    Util.showSuccessSnackBar(coordinatorLayout, genericData.getStatus(), Env.currentActivity);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(105);
                            finish();
                            Util.endAct(Env.currentActivity);
                        }
                    }, 1000);
                }
                else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
