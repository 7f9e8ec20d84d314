/*
 * Edits an existing store course passed in through the intent extra "courseData". Once a teacher
 * list arrives from the server, the form is filled from that course: thumbnail, name, base price,
 * discount percentage, published switch and teacher selection. Typing in the price or percentage
 * field recomputes the shown final price. The add button, once camera and storage permissions are
 * granted, opens a camera-or-gallery dialog; the chosen image goes through a uCrop screen, and the
 * cropped result becomes both the thumbnail and the upload file. Saving validates the fields,
 * sends them with the image as a multipart request and, on success, sets result 105 and closes
 * after one second.
 */
package com.melderio.example.teacher.views.activity.store;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melderio.example.R;
import com.melderio.example.adapters.CustomSpinnerAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.UserTeachersResponseData;
import com.melderio.example.teacher.dao.StoreData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class CourseEditActivity extends BaseActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Uri of the image at the current step: first the camera target or gallery pick, then the
     * uCrop output. cropPopmenu reads it as the crop source.
     */
    private Uri outputFileUri;
    private TextView mCamerabtn;
    private TextView mGallerybtn;
    private TextView btnCancel;
    private MaterialButton btnCrop;
    private MaterialButton btnUseOrignal;
    private CoordinatorLayout coordinatorLayout;
    private DisplayImageOptions options;
    /**
     * Course being edited, read from the intent in onCreate; it is null when the extra is absent.
     */
    private StoreData.CoursesBean coursesBean = null;
    private Dialog dialog, cropDialog;
    private ImageView imvThumbNail, ic_cross;
    private ImageButton imbAdd;
    /**
     * Latest decoded image, from the camera, the gallery or the crop result; after a crop it is
     * the bitmap shown in imvThumbNail.
     */
    private Bitmap imageBitmap = null;
    private TextInputEditText txtName, txtPrice, txtPercantage;
    /**
     * Filesystem path of the current image; after a crop it is the path handed to the rotation
     * step.
     */
    private String selectedImagePath;
    /**
     * File that editCourse uploads when it exists on disk. It is set to the camera target or the
     * gallery file, and finally to the cropped file.
     */
    private File imageFile;
    private TextView txtFinalPrice,txtSave;
    private Spinner spnTeacherName;
    private SwitchMaterial swtCourse;
    /**
     * Teachers from the last server response; spinner positions index into this list.
     */
    private ArrayList<Teacher> userteacherData = new ArrayList<>();
    /**
     * Teacher ids in spinner order, so indexOf on a course's teacher id gives its spinner
     * position. initClassNames appends to it.
     */
    private ArrayList<String> teacherIdList = new ArrayList<>();
    /**
     * Filled by the spinner listener; an empty teacher_id blocks saving in editCourse.
     */
    private String teacherName= "", teacher_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_edit);
        // The hasExtra guard leaves coursesBean null when the caller passed no course.
        coursesBean = getIntent().hasExtra("courseData") ? (StoreData.CoursesBean) getIntent().getSerializableExtra("courseData") : null;
        // onCreate already runs on the UI thread, so runOnUiThread runs init immediately, before
        // onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Binds views and registers this activity as the click listener for add, save and close. It
     * then starts the teacher request and attaches watchers so the final price follows edits to
     * price and percentage. An exception is printed and stops the remaining setup.
     */
    private void init() {
        try {

            imvThumbNail = (ImageView) findViewById(R.id.imvThumbNail);

            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

            imbAdd = (ImageButton) findViewById(R.id.imbAdd);

            txtName = (TextInputEditText) findViewById(R.id.txtName);
            txtPrice = (TextInputEditText) findViewById(R.id.txtPrice);
            txtPercantage = (TextInputEditText) findViewById(R.id.txtPercantage);
            txtFinalPrice = (TextView) findViewById(R.id.txtFinalPrice);
            swtCourse = (SwitchMaterial) findViewById(R.id.swtCourse);
            txtSave = (TextView) findViewById(R.id.txtSave);
            spnTeacherName = (Spinner) findViewById(R.id.spnTeacherName);
            ic_cross = (ImageView) findViewById(R.id.ic_cross);

            imbAdd.setOnClickListener(this);
            txtSave.setOnClickListener(this);
            ic_cross.setOnClickListener(this);

            // The request is asynchronous. The form is filled from coursesBean only in its success
            // callback, after the spinner has its items, so the course's teacher can be looked up
            // there.
            callTeacherAPI();

            // Both watchers react after each edit. The setText calls in setDataOnUI also fire
            // them, recomputing the same total.
            txtPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    setTotalPrice();
                }
            });
            txtPercantage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    setTotalPrice();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recomputes the final price from the two inputs. The discount is percentage/100 times the
     * price, rounded to the nearest integer, and it is subtracted only when positive. Example:
     * price 999 and 15 give 149.85, rounded to 150, so 849 is shown. If either field is empty, the
     * shown price is left unchanged. Non-integer text throws NumberFormatException, which is
     * caught, so the earlier value also stays.
     */
    private void setTotalPrice() {
        try {
            String amontStr = "";
            if (TextUtils.isEmpty(txtPrice.getText().toString().trim())) {
                return;
            } else if (TextUtils.isEmpty(txtPercantage.getText().toString().trim())) {
                return;
            }
            int totalAmount = Integer.parseInt(txtPrice.getText().toString().trim());
            int discount = 0;
            // Dividing by a float keeps the fraction; with integer division any percentage below
            // 100 would give zero.
            discount = Math.round((Integer.parseInt(txtPercantage.getText().toString().trim()) / (float) 100) * totalAmount);
            // A zero discount leaves the price as entered.
            if (discount > 0) {
                totalAmount = totalAmount - discount;
            }
            amontStr = String.valueOf(totalAmount);
            txtFinalPrice.setText(Util.showInCurrency(amontStr));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the form from the course. The image URL is the API base URL plus the picture path, and
     * the final price uses the same rounding as setTotalPrice. It must run after initClassNames,
     * because the spinner position comes from teacherIdList.
     */
    private void setDataOnUI(StoreData.CoursesBean coursesBean) {
        try {
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + coursesBean.getPicture(), imvThumbNail, options);
            txtName.setText(coursesBean.getName());
            txtPrice.setText("" + coursesBean.getCost().getBase());
            txtPercantage.setText("" + coursesBean.getCost().getDiscount());
            swtCourse.setChecked(coursesBean.isPublished());

            int totalAmount = coursesBean.getCost().getBase();
            int discount = Math.round((coursesBean.getCost().getDiscount() / (float) 100) * coursesBean.getCost().getBase());
            if (discount > 0) {
                totalAmount = coursesBean.getCost().getBase() - discount;
            }
            String finalPrice = String.valueOf(totalAmount);
            txtFinalPrice.setText(Util.showInCurrency(finalPrice));

            // indexOf returns -1 when the course's teacher is not in the loaded list. The
            // selection notifies the listener set in initClassNames, which sets teacherName and
            // teacher_id.
            int spinnerPos = teacherIdList.indexOf(coursesBean.getTeacher_id().get_id());
            spnTeacherName.setSelection(spinnerPos,true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Single click handler for the screen and for the picker dialog, dispatched by view id. The
     * dialog buttons are wired only once showPopmenu has created the dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnUseOrignal:
                if (cropDialog != null && cropDialog.isShowing()) {
                    cropDialog.cancel();
                }
                if (imageBitmap != null) {
                    imvThumbNail.setImageBitmap(imageBitmap);
                }
                break;

            // Launches the camera so it writes into a fresh file, then closes the picker dialog;
            // the result comes back with request code 0.
            case R.id.cameradialogbtn:
                Intent intentcapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The timestamp makes each capture a new file in the capture directory. This file
                // is later checked before cropping.
                imageFile = new File(Util.cameraCaptureDir(Env.currentActivity), "courseapp" + System.currentTimeMillis() + ".jpg");

                outputFileUri = Uri.fromFile(imageFile);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(
                            Env.currentActivity, Env.currentActivity.getApplicationContext().getPackageName() + ".provider",
                            imageFile);
                } else {
                    outputFileUri = Uri.fromFile(imageFile);
                }

                Log.d("TAG", "outputFileUri intent" + outputFileUri);
                // With EXTRA_OUTPUT the camera saves the full image at that Uri, so
                // onActivityResult reads outputFileUri rather than the result intent.
                intentcapture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intentcapture, 0);
                dialog.cancel();
                break;

            // Opens an image picker; the picked Uri comes back in the result intent under request
            // code 1.
            case R.id.gallerydialogbtn:
                Intent intentGallery = new Intent(Intent.ACTION_PICK);
                intentGallery.setType("image/*");
                startActivityForResult(intentGallery, 1);
                dialog.cancel();
                break;

            case R.id.imbAdd:
                // Permissions are checked only on API 23 and above; on older releases the picker
                // opens directly.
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

            case R.id.canceldialogbtn:
                dialog.cancel();
                break;

            // Saving needs a connection; offline it only shows a toast, and the form stays as it
            // is.
            case R.id.txtSave:
                if (Util.hasInternet(Env.currentActivity)) {
                    editCourse();
                } else {
                    Util.showToast(getResources().getString(R.string.no_internet));
                }
                break;

            // Closes the screen without setting a result, unlike back (504) and a successful save
            // (105).
            case  R.id.ic_cross:
                finish();
                Util.endAct(Env.currentActivity);
                break;

            default:
                break;
        }
    }

    /**
     * Starts uCrop on outputFileUri with free-style cropping and the result capped at 1080 by
     * 1080. The output is written to a new file under the app's private files directory, in
     * courseapp. The crop result comes back to onActivityResult with UCrop.REQUEST_CROP.
     */
    private void cropPopmenu(Bitmap bitmap) {
        try {
            String root = Env.currentActivity.getFilesDir().toString();
            File folder = new File(root + "/courseapp");
            // mkdirs returns false when the folder already exists, which is the normal case after
            // the first crop; its result is not needed.
            folder.mkdirs();
            // The timestamp prefix gives each crop its own file, so an earlier crop is not
            // overwritten.
            File destinationFile = new File(folder, (System.currentTimeMillis() + "cropped.jpeg"));
            Uri uri = Uri.fromFile(destinationFile);

            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            options.setFreeStyleCropEnabled(true);
            options.setShowCropFrame(true);
            options.setHideBottomControls(true);

            UCrop.of(outputFileUri, uri)
                    .withOptions(options)
                    .withMaxResultSize(1080, 1080)
                    .start(this, UCrop.REQUEST_CROP);

            if (cropDialog != null && cropDialog.isShowing()) {
                cropDialog.cancel();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles results in two passes. The first switch, on request code, decodes camera (0) or
     * gallery (1) images and starts cropping; the second, on result code, takes the crop output. A
     * crop result uses UCrop.REQUEST_CROP, its own code, so it is handled in the second switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        InputStream inputStreamn = null;

        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Log.d("TAG", "outputFileUri RESULT_OK" + outputFileUri);
                    if (outputFileUri != null) {
                        // From Android 7.0 the Uri is a content Uri from the FileProvider, so it
                        // is opened through the content resolver and decoded at full size. Older
                        // releases decode a bitmap sampled to the thumbnail view's size.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                inputStreamn = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            imageBitmap = BitmapFactory.decodeStream(inputStreamn);
                        } else {
                            imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imvThumbNail.getWidth(), imvThumbNail.getHeight(), Env.currentActivity);
                        }

                        // Cropping starts only when decoding succeeded and the capture file is
                        // known; otherwise the result is dropped without a message.
                        if (imageBitmap != null) {
                            if (imageFile != null) {
                                selectedImagePath = imageFile.getAbsolutePath();
                                cropPopmenu(imageBitmap);
                            }
                        }

                    }
                }
                break;

            case 1:
                if (resultCode == RESULT_OK) {
                    // A cancelled pick has a result code other than RESULT_OK, so the intent data
                    // is read only on success.
                    outputFileUri = data.getData();
                    try {
                        // imageFile has to be a real File for the upload, so the Uri is resolved
                        // to a path. If resolving fails, the exception is printed and imageFile
                        // keeps its earlier value, and that value decides below whether cropping
                        // starts.
                        selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                        imageFile = new File(selectedImagePath);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    Log.d("TAG", "datae" + outputFileUri);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            inputStreamn = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        imageBitmap = BitmapFactory.decodeStream(inputStreamn);
                    } else {
                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imvThumbNail.getWidth(), imvThumbNail.getHeight(), Env.currentActivity);
                    }

                    if (imageBitmap != null) {
                        if (imageFile != null) {
                            selectedImagePath = imageFile.getAbsolutePath();
                            cropPopmenu(imageBitmap);
                        }
                    }

                }
                break;

        }

        // This switch is checked for every request code; only UCrop.REQUEST_CROP with RESULT_OK
        // acts here.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == UCrop.REQUEST_CROP) {
                    // The crop output replaces outputFileUri, so the later decode and the path
                    // lookups work on the cropped file.
                    outputFileUri = UCrop.getOutput(data);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            inputStreamn = Env.currentActivity.getContentResolver().openInputStream(outputFileUri);
                        } catch (FileNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        imageBitmap = BitmapFactory.decodeStream(inputStreamn);
                    } else {

                        imageBitmap = Util.decodeSampledBitmapFromUri(outputFileUri, imvThumbNail.getWidth(), imvThumbNail.getHeight(), Env.currentActivity);
                    }

                    if (imageBitmap != null) {
                        if (imageFile != null) {
                            // The rotation step is given the cropped file's path, resolved through
                            // Util; rotateImageBitmap returns the bitmap that is then shown.
                            selectedImagePath = Util.getRealPathFromURI(Env.currentActivity, outputFileUri);
                            imageBitmap = Util.rotateImageBitmap(selectedImagePath, imageBitmap);
                        }

                        if (imageBitmap != null) {
                            imvThumbNail.setImageBitmap(imageBitmap);
                            // From here imageFile points to the cropped file, which is the one
                            // editCourse uploads.
                            imageFile = new File(Util.getRealPathFromURI(Env.currentActivity, outputFileUri));
                        }
                    }

                }
                break;
            case UCrop.RESULT_ERROR:
                final Throwable cropError = UCrop.getError(data);
                break;
        }
    }

    /**
     * Asks for camera, write storage and read storage in this order. onRequestPermissionsResult
     * reads grantResults by these positions, so the order must not change.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(CourseEditActivity.this, new
                String[]{
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
        }, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                // Indexes 0 to 2 follow the order in requestPermission. A denial asks again only
                // while the system would still show the request. An
                // empty result, as when the request is interrupted, asks nothing further.
                if (grantResults.length > 0) {
                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean WriteStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadStorage = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    // With all three granted, the picker opens at once without another tap on the
                    // add button.
                    if (CameraPermission && WriteStorage && ReadStorage) {
                        showPopmenu();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
                        requestPermission();
                    }
                }
                break;
        }
    }

    /**
     * True only when all three permissions are granted; a single missing one sends the add button
     * to requestPermission.
     */
    private boolean checkPermission() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                CAMERA);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                READ_EXTERNAL_STORAGE);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED
                && SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back returns result code 504 to the caller, distinct from 105 after a successful save.
        setResult(504);
        super.onBackPressed();
    }

    /**
     * Builds a new full-screen dialog with a transparent background on every call and wires its
     * three buttons to onClick. The dialog field then holds the latest dialog, which the button
     * cases cancel.
     */
    private void showPopmenu() {
        dialog = new Dialog(Env.currentActivity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // setting content view to dialog
        dialog.setContentView(R.layout.cameradialog);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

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
     * Shows a progress dialog and starts the teacher request. Offline it only shows a toast, so
     * the spinner stays empty and the form is not filled.
     */
    private void callTeacherAPI() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                getTeacherList(Config.getJwtToken());
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The token is passed to userTeachersResponse. The call runs asynchronously, and Retrofit
     * delivers its callbacks on the main thread, so they can update views.
     */
    private void getTeacherList(String token) {
        try {
            APIInterface apiService =
                    APIClient.getClient().create(APIInterface.class);
            Call<UserTeachersResponseData> call = apiService.userTeachersResponse(token);
            call.enqueue(new Callback<UserTeachersResponseData>() {
                @Override
                public void onResponse(Call<UserTeachersResponseData> call, Response<UserTeachersResponseData> response) {
                    Util.dismissProDialog();
                    UserTeachersResponseData data = response.body();
                    if (data != null) {
                        // The response list replaces the field, so later spinner lookups use this
                        // list.
                        userteacherData = data.getTeachers();
                        if (userteacherData.size() > 0) {
                            initClassNames(userteacherData);
                            setDataOnUI(coursesBean);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.No_teacher_Found_Please_add_one), Env.currentActivity);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }

                }

                @Override
                public void onFailure(Call<UserTeachersResponseData> call, Throwable t) {
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
        }
    }

    /**
     * Builds the spinner's names and the parallel teacherIdList in the same order, so one position
     * indexes both. The listener maps a selected position back to a teacher id. Example: teachers
     * A (id a1) and B (id b2) give names [A, B] and ids [a1, b2], and picking position 1 sets
     * teacher_id to b2.
     */
    private void initClassNames(final ArrayList<Teacher> userteacherData) {
        try {
            List<String> teacher = new ArrayList<String>();
            for (Teacher teacherbean : userteacherData) {
                teacher.add(teacherbean.getName());
                teacherIdList.add(teacherbean.getId());
            }

            // Creating adapter for spinner
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(Env.currentActivity, teacher);
            spnTeacherName.setAdapter(adapter);

            //  Spinner on item click listener
            spnTeacherName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                    // Child 0 is the view that shows the current selection; it is recolored black
                    // on every selection.
                    TextView mTextView = (TextView) parentView.getChildAt(0);
                    if (mTextView != null) {
                        mTextView.setTextColor(Color.BLACK);

                    }

                    teacherName = spnTeacherName.getSelectedItem().toString();
                    // The id comes from the parameter list, which has the same order as the
                    // adapter's names.
                    teacher_id = userteacherData.get(position).getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Validates name, teacher, price and percentage in that order and shows a snackbar for the
     * first empty one. Otherwise it sends each field as a text/plain part plus one file part.
     * Price and percentage are sent as typed, with no numeric check here.
     */
    private void editCourse() {
        try {
            String name = txtName.getText().toString().trim();
            String price = txtPrice.getText().toString().trim();
            String percantage = txtPercantage.getText().toString().trim();

            if (TextUtils.isEmpty(name)) {
                txtName.setSelection(0);
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_course_name), Env.currentActivity);
            } else if (TextUtils.isEmpty(teacher_id)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_teacher_id), Env.currentActivity);
            } else if (TextUtils.isEmpty(price)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_price), Env.currentActivity);
            } else if (TextUtils.isEmpty(percantage)) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_per), Env.currentActivity);
            } else {
                Util.showProDialog(Env.currentActivity);

                RequestBody nameRB, _idRB, publishedRB, teacher_idRB, priceRB, percantageRB;

                nameRB = RequestBody.create(MediaType.parse("text/plain"), name);

                // The course id comes from the intent extra, so saving needs a course to have been
                // passed in.
                _idRB = RequestBody.create(MediaType.parse("text/plain"), coursesBean.get_id());

                // The switch state is sent as the text "true" or "false".
                if (swtCourse.isChecked()) {
                    publishedRB = RequestBody.create(MediaType.parse("text/plain"), "true");
                } else {
                    publishedRB = RequestBody.create(MediaType.parse("text/plain"), "false");
                }
                teacher_idRB = RequestBody.create(MediaType.parse("text/plain"), teacher_id);

                priceRB = RequestBody.create(MediaType.parse("text/plain"), price);

                percantageRB = RequestBody.create(MediaType.parse("text/plain"), percantage);

                MultipartBody.Part filePart = null;
                // The image is attached only when imageFile exists on disk. Otherwise a part named
                // "file" with an empty filename and empty content is sent, so the part is always
                // present.
                if (imageFile != null && imageFile.exists()) {
                    RequestBody requestFileRB = RequestBody.create(MediaType.parse("image/*"), imageFile);
                    filePart = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFileRB);
                } else {
                    String noImage = "";
                    RequestBody bitmapRequestFile = RequestBody.create(MediaType.parse("multipart/form-data"), noImage);
                    filePart = MultipartBody.Part.createFormData("file", "", bitmapRequestFile);
                }
                APIInterface apiService =
                        APIClient.getClient().create(APIInterface.class);
                // With Retrofit the arguments bind by position, so their order must match the
                // parameter order of editCourse in APIInterface.
                Call<GenericData> call = apiService.editCourse(Config.getJwtToken(), nameRB, _idRB, priceRB, teacher_idRB, percantageRB, publishedRB, filePart);
                call.enqueue(new Callback<GenericData>() {
                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                        Util.dismissProDialog();
                        if (response.body() != null) {
                            GenericData data = response.body();
                            if (response.code() == 200) {
                                Util.showSuccessSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                                // The delay keeps the snackbar visible for a second before the
                                // screen finishes. A Handler created on the main thread posts to
                                // the main looper.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(105);
                                        finish();
                                        Util.endAct(Env.currentActivity);
                                    }
                                }, 1000);

                                Util.showSuccessSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GenericData> call, Throwable t) {
                        Log.e("fail", t.toString());
                        Util.dismissProDialog();
                    }
                });
            }
        } catch (Exception ex) {
            // An exception while building the request, for example when coursesBean is null,
            // dismisses the progress dialog that was opened above.
            Util.dismissProDialog();
            ex.printStackTrace();
        }
    }

}
