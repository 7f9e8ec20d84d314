/*
 * Lets the user view one gallery upload, change its title and description, or delete it, working
 * on the item passed in the "data" intent extra. onCreate reads that extra, inflates the layout
 * and runs init, which binds the views and listeners and fills them through setDataOnUI. The edit
 * and delete actions of the floating menu each send a request through GalleryViewModel. On a 200
 * response they show the server's status, then after one second finish with result code 105 so the
 * calling screen can reload. Tapping the image opens a zoomable full-screen preview.
 */
package com.melderio.example.teacher.views.activity.gallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.dao.GalleryData.UploadsBean;
import com.melderio.example.teacher.model.GalleryViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class EditPhotoActivity extends BaseActivity {

    /**
     * The upload shown on this screen: its id keys the edit and delete requests and its link
     * builds the image URL. Stays null when the intent has no "data" extra.
     */
    private UploadsBean uploadsBean = null;

    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private FloatingActionsMenu fabUpload;
    private TextView txtDate;
    private ImageView imvImage;
    private ImageButton imbBack, imbEdit, imbDone;
    private EditText edtTitle, edtDescription;

    /**
     * Shared by the inline image and the full-screen preview: images are cached in memory and on
     * disk, and EXIF orientation is applied.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadsBean = getIntent().hasExtra("data") ? (UploadsBean) getIntent().getSerializableExtra("data") : null;
        setContentView(R.layout.activity_edit_photo);
        // runOnUiThread called from the UI thread runs the lambda at once, so init has finished
        // before onCreate returns.
        runOnUiThread(() -> init());
    }

    private void init() {
        try {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            fabUpload = (FloatingActionsMenu) findViewById(R.id.fabUpload);
            txtDate = (TextView) findViewById(R.id.txtDate);
            imvImage = (ImageView) findViewById(R.id.imvImage);
            imbEdit = (ImageButton) findViewById(R.id.imbEdit);
            edtTitle = (EditText) findViewById(R.id.edtTitle);
            edtDescription = (EditText) findViewById(R.id.edtDescription);

            toolbar.setTitle(getResources().getString(R.string.gallery));
            imbBack = (ImageButton) findViewById(R.id.imbBack);
            imbDone = (ImageButton) findViewById(R.id.imbDone);
            FloatingActionButton fabEdit = (FloatingActionButton) findViewById(R.id.fabEdit);
            FloatingActionButton fabDelete = (FloatingActionButton) findViewById(R.id.fabDelete);

            // The toolbar's edit button is hidden because editing is started from the floating
            // menu, and the date is shown but cannot be changed.
            imbEdit.setVisibility(View.GONE);
            txtDate.setEnabled(false);

            // Every control here routes to the single onClick switch below, which dispatches on
            // the view id.
            imbBack.setOnClickListener(this::onClick);
            imbDone.setOnClickListener(this::onClick);
            fabEdit.setOnClickListener(this::onClick);
            fabDelete.setOnClickListener(this::onClick);
            imvImage.setOnClickListener(this::onClick);

            setDataOnUI(uploadsBean);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDataOnUI(UploadsBean uploadsBean) {
        try {
            // Reformats the server timestamp from the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into dd
            // MMM yyyy, that is day, short month name and year.
            txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy", uploadsBean.getCreated_at()));
            edtTitle.setText(uploadsBean.getName());
            edtDescription.setText(uploadsBean.getDescription());
            // The link is appended directly to the API base URL, so together they must form a
            // complete address.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + uploadsBean.getLink(), imvImage, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabDelete:
                // Collapses the menu so it does not stay expanded behind the confirmation dialog.
                fabUpload.collapse();
                // One listener serves both dialog buttons, and only the positive "Delete" button
                // reaches the server call.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                deletePhotoOnServer();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
                builder.setMessage("Are you sure you want to delete this photo?").setPositiveButton("Delete", dialogClickListener)
                        .setNegativeButton("Cancel", dialogClickListener).show();
                break;
            case R.id.fabEdit:
                fabUpload.collapse();
                // Without a connection only a toast is shown; editPhotoOnServer checks the
                // connection again before sending.
                if (Util.hasInternet(Env.currentActivity))
                    editPhotoOnServer();
                else
                    Util.showToast(getResources().getString(R.string.no_internet));
                break;
            case R.id.imbBack:
                // Leaves without setting a result, so the caller receives RESULT_CANCELED and its
                // check for 105 does not reload.
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imvImage:
                // Opens the same link as the inline image, this time in the zoomable preview
                // dialog.
                showFullScreenImage(uploadsBean.getLink());
                break;
        }
    }

    /**
     * Runs only after the user confirms in the dialog. The progress dialog opens before the
     * request and is dismissed first thing in the observer, whatever the response. Only a non-null
     * response with code 200 closes the screen; a null response or any other code shows the
     * generic server error and keeps the screen open.
     */
    private void deletePhotoOnServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                // The ViewModel is scoped to this activity, so repeated calls get the same
                // instance; init() is called on it before every request.
                GalleryViewModel galleryViewModel = ViewModelProviders.of(this).get(GalleryViewModel.class);
                galleryViewModel.init();
                galleryViewModel.deletePhoto(uploadsBean.get_id()).observe(this, response -> {
                    Util.dismissProDialog();
                    if (response != null && response.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, response.getStatus(), Env.currentActivity);
                        // The one-second delay keeps the success snackbar visible before the
                        // screen closes. The Handler binds to the main looper because LiveData
                        // observers run on the main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 105 is the result code that GalleryViewActivity.onActivityResult
                                // checks before reloading its grid.
                                setResult(105);
                                finish();
                                Util.endAct(Env.currentActivity);
                            }
                        }, 1000);

                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });

            } else {
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Trims both fields before checking them. The title is checked first, so when both are blank
     * only the title error appears; for example, a title of three spaces trims to "" and is
     * rejected before the description is looked at. Only when both are non-empty does it show the
     * progress dialog and send the title, the description and the upload's id.
     */
    private void editPhotoOnServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                String title = edtTitle.getText().toString().trim();
                String desc = edtDescription.getText().toString().trim();

                if (TextUtils.isEmpty(title)) {
                    // Places the cursor at the start of the empty title field next to the error
                    // message.
                    edtTitle.setSelection(0);
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_title), Env.currentActivity);

                } else if (TextUtils.isEmpty(desc)) {
                    edtDescription.setSelection(0);
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_enter_desc), Env.currentActivity);

                } else {
                    Util.showProDialog(Env.currentActivity);
                    GalleryViewModel galleryViewModel = ViewModelProviders.of(this).get(GalleryViewModel.class);
                    galleryViewModel.init();
                    // Handles the response the same way as the delete flow: on code 200 it shows
                    // the status, then sets result 105 and closes after one second; on anything
                    // else it shows the server error and keeps the edits on screen.
                    galleryViewModel.editPhoto(title, desc, uploadsBean.get_id()).observe(this, response -> {
                        Util.dismissProDialog();
                        if (response != null && response.getCode() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, response.getStatus(), Env.currentActivity);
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
                    });
                }

            } else {
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so neither the back button nor a touch outside closes it;
     * only the close icon dismisses it. The no-title feature must be requested before
     * setContentView, and the transparent background removes the default window frame.
     */
    private void showFullScreenImage(String photo) {
        try {
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            nagDialog.setContentView(R.layout.preview_image);
            ImageView btnClose = (ImageView) nagDialog.findViewById(R.id.btnIvClose);
            ImageView imvPreview = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);

            ImageMatrixTouchHandler imageMatrixTouchHandler = new ImageMatrixTouchHandler(Env.currentActivity);
            // Adds pinch-to-zoom and panning to the preview image.
            imvPreview.setOnTouchListener(imageMatrixTouchHandler);

            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + photo, imvPreview, options);

            // if button is clicked, close the custom dialog
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nagDialog.dismiss();
                }
            });

            nagDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
