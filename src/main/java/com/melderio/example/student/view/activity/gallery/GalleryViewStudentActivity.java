/*
 * Shows the gallery uploads in a three-column grid and opens a tapped item in a photo or video
 * screen. init binds the views, lays a skeleton placeholder over the grid and calls
 * syncWithServer. syncWithServer asks GalleryViewModel for the uploads and observes the LiveData
 * it returns. When data arrives, the placeholder is hidden and setGridViewAdapter either fills the
 * grid or shows the empty-state text. The activity itself handles clicks for the back button and
 * for each grid image, and each image carries its upload as the view tag.
 */
package com.melderio.example.student.view.activity.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.dao.GalleryData;
import com.melderio.example.student.model.GalleryViewModel;
import com.melderio.example.teacher.adapter.TeacherGalleryGridAdapter;
import com.melderio.example.teacher.views.activity.batch.WatchVideoActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

import java.util.List;

public class GalleryViewStudentActivity extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private RecyclerView recycler_viewGrid;
    private ImageButton imbBack;
    private TextView txtNoLiveClass;
    private SkeletonScreen skeletonScreen;
    /**
     * Keeps this activity as a View.OnClickListener so the grid adapter can route image taps back
     * to onClick.
     */
    private View.OnClickListener onClickListener;
    /**
     * Still null when the skeleton is bound in init; it is assigned only when a non-empty list
     * arrives.
     */
    private TeacherGalleryGridAdapter teacherGalleryGridAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_view_student);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            onClickListener = this;
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.gallery));
            imbBack = findViewById(R.id.imbBack);
            txtNoLiveClass = findViewById(R.id.txtNoLiveClass);
            recycler_viewGrid = findViewById(R.id.recycler_viewGrid);
            imbBack.setOnClickListener(this::onClick);
            recycler_viewGrid.setHasFixedSize(false);
            recycler_viewGrid.setLayoutManager(new GridLayoutManager(Env.currentActivity, 3));
            // The skeleton shows item_skeleton_grid placeholders until the observer in
            // syncWithServer hides it.
            skeletonScreen = Skeleton.bind(recycler_viewGrid)
                    .adapter(teacherGalleryGridAdapter)
                    .load(R.layout.item_skeleton_grid)
                    .show();
            syncWithServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void syncWithServer() {
        try {
            // With no network, only a toast is shown and the skeleton is never hidden.
            if (Util.hasInternet(Env.currentActivity)) {
                // ViewModelProviders scopes the model to this activity, and observing with this as
                // owner stops updates once the activity is destroyed.
                GalleryViewModel galleryViewModel = ViewModelProviders.of(this).get(GalleryViewModel.class);
                galleryViewModel.init();
                galleryViewModel.getGalleryFromAPI().observe(this, galleryData -> {
                    // Hidden first in both branches, so the placeholders go away whether uploads
                    // or a null result arrive; a null result shows the server-error snackbar.
                    skeletonScreen.hide();
                    if (galleryData != null)
                        setGridViewAdapter(galleryData.getUploads());
                    else
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error_try), Env.currentActivity);
                });
            } else
                Util.showNoInternetToast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setGridViewAdapter(List<GalleryData.UploadsBean> uploadsBeanList) {
        try {
            // A null or empty list switches to the empty-state text instead of building an
            // adapter; each non-empty emission builds a fresh adapter.
            if (uploadsBeanList != null && uploadsBeanList.size() > 0) {
                recycler_viewGrid.setVisibility(View.VISIBLE);
                txtNoLiveClass.setVisibility(View.GONE);
                teacherGalleryGridAdapter = new TeacherGalleryGridAdapter(Env.currentActivity, onClickListener, uploadsBeanList, true);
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
        int id = v.getId();
        if (id == R.id.imbBack) {
            finish();
            Util.endAct(Env.currentActivity);
        } else if (id == R.id.imvImage) {
            // Grid images carry their UploadsBean as the tag. Type 0 opens the photo screen with
            // the whole bean, type 1 opens the video screen with its link and id, and any other
            // type does nothing.
            GalleryData.UploadsBean uploadsBean = (GalleryData.UploadsBean) v.getTag();
            if (uploadsBean.getType() == 0) {
                Intent intent = new Intent(Env.currentActivity, PhotoViewActivity.class);
                intent.putExtra("data", uploadsBean);
                startActivityForResult(intent, 112);
                Util.startAct(Env.currentActivity);
            } else if (uploadsBean.getType() == 1) {
                Intent intent = new Intent(Env.currentActivity, WatchVideoActivity.class);
                intent.putExtra("videoId", uploadsBean.getLink());
                intent.putExtra("id", uploadsBean.get_id());
                startActivity(intent);
                Util.startAct(Env.currentActivity);
            }
        }
    }
}
