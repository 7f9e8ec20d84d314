/*
 * Shows the user's gallery uploads in a three-column grid and handles taps on its cells. On start,
 * a skeleton placeholder covers the grid while GalleryViewModel fetches the uploads. The response
 * replaces the placeholder with a TeacherGalleryGridAdapter built on the list, or with an
 * empty-state text. The activity itself is the click listener: image taps preview photos or open
 * WatchVideoActivity for videos, and the delete icon asks for confirmation, then deletes and
 * reloads. The add button and onLongClick start NewPhotoActivity and EditPhotoActivity for a
 * result, and a returned result code 105 triggers a reload.
 */
package com.melderio.example.teacher.views.activity.gallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.dao.GalleryData.UploadsBean;
import com.melderio.example.teacher.adapter.TeacherGalleryGridAdapter;
import com.melderio.example.teacher.model.GalleryViewModel;
import com.melderio.example.teacher.views.activity.batch.WatchVideoActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryViewActivity extends BaseActivity implements View.OnLongClickListener {

    /**
     * Stays null until the first non-empty load; each load builds a new adapter from the returned
     * list instead of updating the old one.
     */
    private TeacherGalleryGridAdapter teacherGalleryGridAdapter = null;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private ImageButton imbBack;
    private TextView txtNoLiveClass;
    private FloatingActionButton fbCreateNew;
    private RecyclerView recycler_viewGrid;
    private SkeletonScreen skeletonScreen;
    /**
     * This activity, stored so the adapter can be created later in setGridViewAdapter. onClick
     * expects the views with ids imvImage and imvDelete to carry their UploadsBean as the view
     * tag.
     */
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_view);
        runOnUiThread(() -> init());
    }

    private void init() {
        try {
            onClickListener = this;
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.gallery));
            imbBack = (ImageButton) findViewById(R.id.imbBack);
            txtNoLiveClass = (TextView) findViewById(R.id.txtNoLiveClass);
            fbCreateNew = (FloatingActionButton) findViewById(R.id.fbCreateNew);
            recycler_viewGrid = (RecyclerView) findViewById(R.id.recycler_viewGrid);

            imbBack.setOnClickListener(this::onClick);
            // Both buttons end up in onClick: the back button through a method reference, and the
            // add button through the activity as listener.
            fbCreateNew.setOnClickListener(this);
            recycler_viewGrid.setHasFixedSize(false);
            // Lays the cells out three per row.
            recycler_viewGrid.setLayoutManager(new GridLayoutManager(Env.currentActivity, 3));

            // Placeholder cells from item_skeleton_grid cover the grid until the observer in
            // syncWithServer hides them.
            skeletonScreen = Skeleton.bind(recycler_viewGrid)
                    .adapter(teacherGalleryGridAdapter)
                    .load(R.layout.item_skeleton_grid)
                    .show();

            syncWithServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches all uploads and rebuilds the grid. A null response shows the server error and leaves
     * the grid as it was. A response whose upload list is null or empty switches to the
     * empty-state text. Without a connection only a toast is shown.
     */
    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                GalleryViewModel galleryViewModel = ViewModelProviders.of(this).get(GalleryViewModel.class);
                galleryViewModel.init();
                galleryViewModel.getGalleryFromAPI().observe(this, response -> {
                    // Hidden before the branch, so the placeholders go away whether the load
                    // succeeds or fails.
                    skeletonScreen.hide();
                    if (response != null) {
                        setGridViewAdapter(response.getUploads());
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                    }
                });

            } else {
                Util.showNoInternetToast();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setGridViewAdapter(List<UploadsBean> list) {
        try {
            // A null list and a list of size 0 both take the else branch, which hides the grid and
            // shows txtNoLiveClass.
            if (list != null && list.size() > 0) {
                recycler_viewGrid.setVisibility(View.VISIBLE);
                txtNoLiveClass.setVisibility(View.GONE);
                teacherGalleryGridAdapter = new TeacherGalleryGridAdapter(Env.currentActivity, onClickListener, list, false);
                recycler_viewGrid.setAdapter(teacherGalleryGridAdapter);
            } else {
                recycler_viewGrid.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fbCreateNew:
                // Request code 111. onActivityResult ignores request codes and acts on result code
                // 105 alone.
                startActivityForResult(new Intent(Env.currentActivity, NewPhotoActivity.class), 111);
                Util.startAct(Env.currentActivity);
                break;
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.imvDelete:

                // Read once when the icon is tapped and captured by the dialog listener, so the
                // confirmed delete uses this cell's id.
                UploadsBean uploadsBean1 = (UploadsBean) v.getTag();

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                deletePhotoOnServer(uploadsBean1.get_id());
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
            case R.id.imvImage:
                UploadsBean uploadsBean = (UploadsBean) v.getTag();
                // Type 0 opens the photo preview and type 1 opens the video screen; any other type
                // does nothing.
                if (uploadsBean.getType() == 0) {
                    showFullScreenImage(uploadsBean.getLink());
                } else if (uploadsBean.getType() == 1) {
                    Intent intent = new Intent(Env.currentActivity, WatchVideoActivity.class);
                    // The upload's link is passed as "videoId" and its _id as "id".
                    intent.putExtra("videoId", uploadsBean.getLink());
                    intent.putExtra("id", uploadsBean.get_id());
                    startActivity(intent);
                    Util.startAct(Env.currentActivity);
                }
                break;
        }
    }

    /**
     * A long press opens the upload's title and description for editing; its result 105 reloads
     * the grid.
     */
    @Override
    public boolean onLongClick(View v) {
        startActivityForResult(new Intent(Env.currentActivity, EditPhotoActivity.class).putExtra("data", (UploadsBean) v.getTag()), 112);
        Util.startAct(Env.currentActivity);
        return true;
    }

    /**
     * Deletes the upload with the given id after the user confirms. The progress dialog is
     * dismissed as soon as a response arrives. On code 200 it shows the status and reloads the
     * grid. On anything else it shows the server error and leaves the grid as it was.
     */
    private void deletePhotoOnServer(String id) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                GalleryViewModel galleryViewModel = ViewModelProviders.of(this).get(GalleryViewModel.class);
                galleryViewModel.init();
                galleryViewModel.deletePhoto(id).observe(this, response -> {
                    Util.dismissProDialog();
                    if (response != null && response.getCode() == 200) {
                        Util.showSuccessSnackBar(coordinatorLayout, response.getStatus(), Env.currentActivity);
                        // Binds a new skeleton over the grid, because the first one was hidden
                        // after the initial load; the reload's observer hides this one in turn.
                        skeletonScreen = Skeleton.bind(recycler_viewGrid)
                                .adapter(teacherGalleryGridAdapter)
                                .load(R.layout.item_skeleton_grid)
                                .show();
                        syncWithServer();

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requests 111 and 112 both arrive here. For example, EditPhotoActivity sets 105 after a
        // successful edit or delete, which reloads the grid, while its back button leaves
        // RESULT_CANCELED and nothing reloads. This reload does not show the skeleton.
        if (resultCode == 105) {
            syncWithServer();

        }
    }

    /**
     * Works like the preview in EditPhotoActivity: a non-cancellable, transparent, zoomable dialog
     * that only the close icon dismisses, loading the link relative to the API base URL.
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
