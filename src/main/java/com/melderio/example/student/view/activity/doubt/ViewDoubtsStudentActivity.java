/*
 * Shows one doubt passed in the "data" intent extra and lets the student answer it with a text
 * remark plus at least one image uploaded beforehand. The first update is shown as the question
 * with its attachments, and any later updates are shown as a reply list. An image goes through
 * these steps: the picker dialog opens the camera (request 0) or the gallery (request 1);
 * onActivityResult decodes the image and opens the UCrop screen; the crop result is rotated,
 * compressed and size-checked; uploadPhoto then sends it. A successful upload appends its server
 * id and thumbnail to two lists that share indices, and doReply sends the remark with those ids.
 * The fields outputFileUri, imageFile and imageBitmap carry the current image from one activity
 * result to the next.
 */
package com.melderio.example.student.view.activity.doubt;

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
import android.view.ViewGroup;
import android.view.Window;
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
import com.melderio.example.teacher.adapter.doubt.DoubtsReplyAdapter;
import com.melderio.example.teacher.adapter.doubt.DoubtsTeacherAttachmentAdapter;
import com.melderio.example.teacher.adapter.doubt.DoubtsTeacherImageAdapter;
import com.melderio.example.teacher.dao.DoubtListData;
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

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The activity is the click listener for its own buttons, the picker dialog buttons and the
 * adapter rows, and onClick dispatches on the view id.
 */
public class ViewDoubtsStudentActivity extends BaseActivity {

    /**
     * Set to this in init and handed to each adapter, so row clicks such as imvDelete come back to
     * onClick.
     */
    private View.OnClickListener onClickListener;
    private ImageButton imbBack;
    private Toolbar toolbar;
    private LinearLayoutCompat llAddReply;
    private LinearLayoutCompat llReplyList;
    private TextView txtResolved;
    private CoordinatorLayout coordinatorLayout;
    private boolean isResolved = false;
    private EditText edtRemarks;
    private MaterialButton mbReplay;
    private RecyclerView recycler_viewAttachment, recycler_viewReply, recycler_viewImages;
    /**
     * Null when the intent has no "data" extra; setDataOnUI and doReply then throw inside their
     * try blocks, and the exception is only printed.
     */
    private DoubtListData.DoubtsBean doubtsBean;
    private TextView txtDescription;
    private TextView txtDate;
    private ScrollView scrollView;
    private TextView txtAddedBy;
    /**
     * Holds the file of the current image: first the camera target or the picked file, then the
     * compressed copy that uploadPhoto sends.
     */
    private File imageFile;
    private String selectedImagePath;
    /**
     * Request code for the three-permission request; onRequestPermissionsResult matches on it.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * The latest decoded image; uploadPhoto's callback appends it to bitmapList only after a 200
     * response.
     */
    private Bitmap imageBitmap = null;
    private RelativeLayout rlAddImage;
    /**
     * Carries the source URI between results: the camera target or the picked URI, which
     * openCropOption uses as the crop source, and then the crop output.
     */
    private Uri outputFileUri;
    private TextView btnCancel, mCamerabtn, mGallerybtn;
    private Dialog dialog;
    private DoubtsTeacherImageAdapter doubtsTeacherImageAdapter;
    /**
     * Backs the image strip adapter and is index-aligned with uploadId, so an add or remove must
     * touch both lists at the same position.
     */
    private List<Bitmap> bitmapList = new ArrayList<>();
    private Dialog cropDialog;
    private MaterialButton btnCrop;
    private MaterialButton btnUseOrignal;
    /**
     * Server ids of the uploaded images; doReply refuses to send while this list is empty.
     */
    private List<String> uploadId = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is deserialized into a DoubtsBean, so the caller must put a Serializable of
        // that type under "data".
        if (getIntent().hasExtra("data")) {
            doubtsBean = (DoubtListData.DoubtsBean) getIntent().getSerializableExtra("data");
        } else {
            doubtsBean = null;
        }
        setContentView(R.layout.activity_view_doubts_student);
        // From API 23 on, init runs here only if all three permissions are already granted;
        // otherwise it is deferred to onRequestPermissionsResult. Below API 23 permissions come
        // with the install, so init runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                // Called from onCreate on the main thread, so runOnUiThread runs init immediately
                // rather than queuing it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                });
            } else {
                requestPermission();
            }
        } else {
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
            onClickListener = this;
            imbBack = findViewById(R.id.imbBack);
            imbBack.setOnClickListener(this::onClick);
            toolbar = findViewById(R.id.toolbar);
            llAddReply = findViewById(R.id.llAddReply);
            scrollView = findViewById(R.id.scrollView);
            // Stretches the scroll content to the full height when it is shorter than the screen.
            scrollView.setFillViewport(true);
            llReplyList = findViewById(R.id.llReplyList);
            txtResolved = findViewById(R.id.txtResolved);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            edtRemarks = findViewById(R.id.edtRemarks);
            txtDescription = findViewById(R.id.txtDescription);
            txtDate = findViewById(R.id.txtDate);
            mbReplay = findViewById(R.id.mbReplay);
            rlAddImage = findViewById(R.id.rlAddImage);
            txtAddedBy = findViewById(R.id.txtAddedBy);
            recycler_viewAttachment = findViewById(R.id.recycler_viewAttachment);
            // Attachments and picked images scroll horizontally, while the reply list below uses a
            // vertical manager.
            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(Env.currentActivity, LinearLayoutManager.HORIZONTAL, false);
            recycler_viewAttachment.setLayoutManager(linearLayoutManager1);
            recycler_viewReply = findViewById(R.id.recycler_viewReply);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_viewReply.setLayoutManager(linearLayoutManager);
            recycler_viewImages = findViewById(R.id.recycler_viewImages);
            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(Env.currentActivity, LinearLayoutManager.HORIZONTAL, false);
            recycler_viewImages.setLayoutManager(linearLayoutManager2);
            toolbar.setTitle(getResources().getString(R.string.view_doubts));
            mbReplay.setOnClickListener(this::onClick);
            rlAddImage.setOnClickListener(this::onClick);
            // Must come last, after every view and layout manager is bound, because setDataOnUI
            // fills them all.
            setDataOnUI(doubtsBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDataOnUI(DoubtListData.DoubtsBean doubtsBean) {
        try {
            // A closed doubt hides the reply input and shows the closing time, reformatted from
            // the server's ISO UTC pattern to "dd MMM hh:mm aa".
            if (doubtsBean.isClosed()) {
                txtResolved.setVisibility(View.VISIBLE);
                llAddReply.setVisibility(View.GONE);
                txtResolved.setText("This question was marked as solved on " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM hh:mm aa", doubtsBean.getClosed_at()));
            } else {
                txtResolved.setVisibility(View.GONE);
                llAddReply.setVisibility(View.VISIBLE);
            }
            // Update 0 is the question itself. An empty updates list throws here, and the catch
            // leaves every later view unset.
            DoubtsTeacherAttachmentAdapter doubtsAttachmentAdapter = new DoubtsTeacherAttachmentAdapter(Env.currentActivity, onClickListener, doubtsBean.getUpdates().get(0).getAttachments());
            recycler_viewAttachment.setAdapter(doubtsAttachmentAdapter);

            txtDescription.setText(doubtsBean.getUpdates().get(0).getRemarks());
            txtAddedBy.setText("Asked by: " + doubtsBean.getStudent_id().getName());
            txtDate.setText("On " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd yyyy", doubtsBean.getCreated_at()));

            // The reply list appears only when there is more than one update. The adapter still
            // gets the whole list, index 0 included; with 3 updates, for example, the list is
            // shown and the adapter receives all 3.
            if (doubtsBean.getUpdates().size() > 1) {
                llReplyList.setVisibility(View.VISIBLE);
                recycler_viewReply.setVisibility(View.VISIBLE);
                DoubtsReplyAdapter doubtsReplyAdapter = new DoubtsReplyAdapter(Env.currentActivity, onClickListener, doubtsBean.getUpdates());
                recycler_viewReply.setAdapter(doubtsReplyAdapter);
            } else {
                llReplyList.setVisibility(View.GONE);
                recycler_viewReply.setVisibility(View.GONE);
            }
            // The adapter is bound to the live bitmapList, so the later adds and removes only need
            // notifyDataSetChanged, not a new adapter.
            doubtsTeacherImageAdapter = new DoubtsTeacherImageAdapter(Env.currentActivity, onClickListener, bitmapList);
            recycler_viewImages.setAdapter(doubtsTeacherImageAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.mbReplay:
                // Replying needs the network; without it, only a toast is shown.
                if (Util.hasInternet(Env.currentActivity)) {
                    doReply();
                } else
                    Util.showNoInternetToast();
                break;
            case R.id.rlAddImage:
                // Builds a new picker dialog each time and stores it in dialog, which the camera,
                // gallery and cancel branches then dismiss.
                showPopmenu();
                break;
            case R.id.cameradialogbtn:
                // The screen also runs without the camera permission, and the capture intent
                // cannot start without it.
                if (ContextCompat.checkSelfPermission(Env.currentActivity, CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    dialog.dismiss();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Permissiondenied), Env.currentActivity);
                    break;
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture target is in the capture directory, and the timestamp in the name
                // gives each capture its own file.
                imageFile = new File(Util.cameraCaptureDir(Env.currentActivity), "acmeapp" + System.currentTimeMillis() + ".jpg");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(Env.currentActivity, Env.currentActivity.getApplicationContext().getPackageName() + ".provider", imageFile);
                } else {
                    outputFileUri = Uri.fromFile(imageFile);
                }
                Log.d("TAG", "outputFileUri intent" + outputFileUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // Request code 0 routes the result to the camera branch of onActivityResult.
                startActivityForResult(intent, 0);
                dialog.dismiss();
                break;
            case R.id.gallerydialogbtn:
                Intent cameraIntent = new Intent(Intent.ACTION_PICK);
                cameraIntent.setType("image/*");
                startActivityForResult(cameraIntent, 1);
                dialog.dismiss();
                break;
            case R.id.canceldialogbtn:
                dialog.dismiss();
                break;
            // Uploads the uncropped image: imageFile still points at the source file, and the
            // upload runs only if a bitmap was decoded.
            case R.id.btnUseOrignal:
                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                if (imageBitmap != null) {
                    if (Util.hasInternet(Env.currentActivity)) {
                        uploadPhoto();
                    } else Util.showNoInternetToast();
                }
                break;
            case R.id.imvDelete:
                // The adapter must tag the delete view with its Integer position. Unboxing to a
                // primitive int makes remove(int) remove by index on both lists, not by value,
                // which keeps them aligned.
                int pos = (int) v.getTag();
                bitmapList.remove(pos);
                uploadId.remove(pos);
                doubtsTeacherImageAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), CAMERA);
        int result1 = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(Env.currentActivity.getApplicationContext(), READ_EXTERNAL_STORAGE);
        // True only when camera, write and read storage are all granted; a single missing one
        // makes onCreate request all three.
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The order CAMERA, WRITE, READ fixes the indices 0, 1 and 2 that the callback reads from
        // grantResults.
        ActivityCompat.requestPermissions(this, new String[]{CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, RequestPermissionCode);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode: {
                // An interrupted request delivers empty arrays; then nothing happens and init does
                // not run.
                if (grantResults.length > 0) {
                    boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeExternalStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean readExternalStorageAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (cameraPermission && writeExternalStorageAccepted && readExternalStorageAccepted) {
                        init();
                    } else {
                        // A denial asks again only while the system would still show the prompt.
                        // Once no denied permission can be asked for again, init runs anyway.
                        boolean askAgain = false;
                        // The loop is bounded by both array lengths, so arrays of unequal length
                        // cannot index past either end.
                        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                                askAgain = true;
                            }
                        }
                        if (askAgain) {
                            requestPermission();
                        } else {
                            init();
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 for the camera capture, 1 for the gallery pick, and UCrop.REQUEST_CROP
        // for the crop screen.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Log.d("TAG", "outputFileUri RESULT_OK" + outputFileUri);
                    if (outputFileUri != null) {
                        // From API 24 on, the full-size image is decoded from a content-resolver
                        // stream; if opening fails, the stream stays null, decodeStream returns
                        // null and the crop step is skipped. Below API 24, the sampled decode
                        // bounds the image to 1080 by 1080.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            InputStream inputStream = null;
                            try {
                                inputStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            imageBitmap = BitmapFactory.decodeStream(inputStream);
                        } else {
                            imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, 1080, 1080, Env.currentActivity);
                        }
                        if (imageBitmap != null) {
                            // the bitmap is added to the list only after a successful upload
                            if (imageFile != null) {
                                selectedImagePath = imageFile.getAbsolutePath();
                                openCropOption();
                            }

                        }
                    }
                }
                break;
            case 1:
                if (requestCode == 1 && resultCode == RESULT_OK) {
                    // The picked content URI becomes the crop source used by openCropOption.
                    outputFileUri = data.getData();
                    try {
                        // If path resolution throws, imageFile keeps its earlier value; a null
                        // there makes the check below skip cropping.
                        selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                        imageFile = new File(selectedImagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("TAG", "datae" + outputFileUri);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        InputStream inputStream = null;
                        try {
                            inputStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        imageBitmap = BitmapFactory.decodeStream(inputStream);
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
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    outputFileUri = UCrop.getOutput(data);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        InputStream inputStream = null;
                        try {
                            inputStream = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        imageBitmap = BitmapFactory.decodeStream(inputStream);
                    } else {
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, 1080, 1080, Env.currentActivity);
                    }
                    if (imageBitmap != null) {
                        if (imageFile != null) {
                            selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                            // The rotated bitmap replaces the decoded one, so the thumbnail added
                            // after upload is this version.
                            imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                        }
                        if (imageBitmap != null) {
                            // Compression works from the cropped file on disk; the bitmap only
                            // feeds the thumbnail.
                            File originalFile = new File(Util.getRealPathFromURI(Env.currentActivity, outputFileUri));
                            File compressedImage = Util.compressImage(Env.currentActivity, originalFile);
                            if (compressedImage != null) {
                                // Both divisions floor, so the check compares whole MiB:
                                // 11,010,047 bytes gives 10751 KiB and then 10 MiB, which passes,
                                // while 11,534,336 bytes gives 11 and is rejected.
                                long fileSize = (compressedImage.length() / 1024) / 1024;
                                if (fileSize <= 10) {
                                    // The compressed file replaces imageFile, so uploadPhoto sends
                                    // it and not the cropped original.
                                    imageFile = compressedImage;
                                    if (Util.hasInternet(Env.currentActivity)) {
                                        uploadPhoto();
                                    } else {
                                        Util.showNoInternetToast();
                                    }
                                } else {
                                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Image_size_not_grater_10MB), Env.currentActivity);
                                }
                            }
                        }
                    }
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    Throwable cropError = UCrop.getError(data);
                }
                break;

        }
    }

    private void showPopmenu() {
        // The full-screen dialog has a transparent window background; its three buttons report to
        // this activity's onClick.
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
     * The crop output goes to an "acmeapp" folder in the app's private files directory; mkdirs
     * does nothing when the folder already exists.
     */
    private void openCropOption() {
        try {
            File destination = null;
            File dir = Env.currentActivity.getFilesDir();
            String target_path = dir.toString();
            destination = new File(target_path + "/" + "acmeapp");
            destination.mkdirs();
            // The current-time prefix gives each crop its own file name, so a new crop never
            // overwrites an earlier one.
            Uri uri = Uri.fromFile(new File(destination,
                    System.currentTimeMillis() + "cropped.jpeg"));
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            options.setHideBottomControls(false);
            options.setShowCropFrame(true);
            options.setShowCropGrid(true);
            // Free-style cropping lets the user change the aspect ratio, with the frame and grid
            // drawn as guides.
            options.setFreeStyleCropEnabled(true);
            // The crop result arrives in onActivityResult under UCrop.REQUEST_CROP, which decodes,
            // compresses and uploads it.
            UCrop.of(outputFileUri, uri)
                    .withOptions(options)
                    .start(ViewDoubtsStudentActivity.this, UCrop.REQUEST_CROP);
            // Closes the crop choice dialog if it is showing, so it cannot stay on screen behind
            // the crop screen.
            if (cropDialog != null && cropDialog.isShowing()) {
                cropDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadPhoto() {
        try {
            // Shows the pick_image message when no file is set, for example when "use original" is
            // tapped before any image was chosen.
            if (imageFile == null) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.pick_image), Env.currentActivity);
            } else {
                Util.showProDialog(Env.currentActivity);
                // Each upload sends a fixed text part with the value "1" next to the file part.
                RequestBody commentId = RequestBody.create(MediaType.parse("text/plain"), "1");
                MultipartBody.Part mPart_image = null;
                // An empty "file" part is built first; since imageFile is non-null in this branch,
                // the next block replaces it with the real file.
                mPart_image = MultipartBody.Part.createFormData("file",
                        "",
                        RequestBody.create(MediaType.parse("multipart/form-data"), ""));

                if (imageFile != null) {
                    RequestBody mFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
                    mPart_image = MultipartBody.Part.createFormData("file", imageFile.getName(), mFile);
                }

                APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
                // The call carries the JWT from Config and runs asynchronously; Retrofit delivers
                // both callbacks on the main thread, so they can update views.
                apiInterface.uploadFileDoubtsStudent(Config.getJwtToken(),
                        mPart_image, commentId).enqueue(new Callback<GenericData>() {
                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                        Util.dismissProDialog();
                        if (response.body() != null) {
                            GenericData genericData = response.body();
                            // Only a 200 response with a body records the upload, appending the id
                            // and the thumbnail together to keep indices aligned; other responses
                            // just close the progress dialog.
                            if (response.code() == 200) {
                                uploadId.add(genericData.getUpload_id());
                                bitmapList.add(imageBitmap);
                                doubtsTeacherImageAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GenericData> call, Throwable t) {
                        // Network or conversion failures close the progress dialog and show the
                        // generic server error.
                        Log.e("fail", t.toString());
                        Util.dismissProDialog();
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            }
        } catch (Exception ex) {
            // Catches exceptions thrown while building or enqueuing the request, which happen
            // before any callback can close the progress dialog.
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
            Util.dismissProDialog();
            ex.printStackTrace();
        }
    }

    private void doReply() {
        try {
            String edtRemarksString = edtRemarks.getText().toString().trim();
            // Validation order is remark first, then at least one uploaded image; only one error
            // message is shown at a time.
            if (TextUtils.isEmpty(edtRemarksString)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_remark), Env.currentActivity);
            } else if (uploadId.size() < 1) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.enter_doubt_image), Env.currentActivity);
            } else {
                Util.showProDialog(Env.currentActivity);
                // The view model is scoped to this activity, so repeated taps reuse the same
                // instance, and the result is observed with the activity as lifecycle owner.
                DoubtViewModel doubtViewModel = ViewModelProviders.of(this).get(DoubtViewModel.class);
                doubtViewModel.init();
                doubtViewModel.doubtReply(doubtsBean.get_id(), edtRemarksString, uploadId).observe(this, doubtReplyData -> {
                    Util.dismissProDialog();
                    // A null result and any code other than 200 both show the generic server
                    // error.
                    if (doubtReplyData != null) {
                        if (doubtReplyData.getCode() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, doubtReplyData.getStatus(), Env.currentActivity);
                            // The screen closes 1000 ms after the success snackbar appears and
                            // returns result code 105 to the caller.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(105);
                                    finish();
                                    Util.endAct(Env.currentActivity);
                                }
                            }, 1000);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
