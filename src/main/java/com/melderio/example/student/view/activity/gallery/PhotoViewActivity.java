/*
 * Displays one gallery photo with its title, description and creation date, and lets the user open
 * it in a zoomable full-screen dialog. onCreate reads the upload from the "data" extra, inflates
 * the layout and runs init. init builds the image loader options, binds the views and hands the
 * upload to setDataOnUI. Tapping the image calls showFullScreenImage with the upload's link, and
 * the back button finishes the screen.
 */
package com.melderio.example.student.view.activity.gallery;

import android.app.Dialog;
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

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.dao.GalleryData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoViewActivity extends BaseActivity {

    private TextView txtDate;
    private ImageView imvImage;
    private TextView edtTitle, edtDescription;
    private DisplayImageOptions options;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private ImageButton imbBack;
    /**
     * Stays null when the intent has no "data" extra; setDataOnUI then throws inside its try, and
     * the views stay empty.
     */
    private GalleryData.UploadsBean uploadsBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadsBean = getIntent().hasExtra("data") ? (GalleryData.UploadsBean) getIntent().getSerializableExtra("data") : null;
        setContentView(R.layout.activity_view_photo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            // Built before setDataOnUI and reused by showFullScreenImage; memory and disk caching
            // let a second display of the same URL come from cache.
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            toolbar = findViewById(R.id.toolbar);
            txtDate = findViewById(R.id.txtDate);
            imvImage = findViewById(R.id.imvImage);
            edtTitle = findViewById(R.id.edtTitle);
            edtDescription = findViewById(R.id.edtDescription);
            toolbar.setTitle(getResources().getString(R.string.gallery));
            imbBack = findViewById(R.id.imbBack);
            // Disabled so the date is display only.
            txtDate.setEnabled(false);
            imbBack.setOnClickListener(this::onClick);
            imvImage.setOnClickListener(this::onClick);
            setDataOnUI(uploadsBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDataOnUI(GalleryData.UploadsBean uploadsBean) {
        try {
            // Converts the ISO-style created_at text into a day, short month and year label; if
            // this throws, the title, description and image below are not set either.
            txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy", uploadsBean.getCreated_at()));
            edtTitle.setText(uploadsBean.getName());
            edtDescription.setText(uploadsBean.getDescription());
            // getLink holds a path relative to the server's base URL, not a full URL.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + uploadsBean.getLink(), imvImage, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imbBack) {
            finish();
            Util.endAct(Env.currentActivity);
        } else if (id == R.id.imvImage) {
            // Uses the upload read in onCreate, not the tapped view's tag.
            showFullScreenImage(uploadsBean.getLink());
        }
    }

    private void showFullScreenImage(String link) {
        try {
            // Not cancelable, so back presses and taps outside do not close it and btnIvClose is
            // the only way out; the transparent window background leaves only the preview layout
            // visible.
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            nagDialog.setContentView(R.layout.preview_image);

            ImageView btnIvClose = nagDialog.findViewById(R.id.btnIvClose);
            ImageView ivPreviewImage = nagDialog.findViewById(R.id.iv_preview_image);

            // ImageMatrixTouchHandler gives the preview pinch-to-zoom and panning.
            ivPreviewImage.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));
            // Uses the same base URL, relative link and options as the inline image, so the cached
            // copy can be reused.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + link, ivPreviewImage, options);
            btnIvClose.setOnClickListener(new View.OnClickListener() {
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
