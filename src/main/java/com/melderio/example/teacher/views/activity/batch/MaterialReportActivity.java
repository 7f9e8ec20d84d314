/*
 * Shows a teacher the usage report for one study material, passed in the launching intent as
 * "material". The report holds the material's settings (free access, allowed views, media type),
 * the total view count and a paged history list. onCreate runs init, which binds the views, fills
 * the settings from the material and fetches the first page through BatchViewModel. Scrolling to
 * the end of a list of ten or more rows fetches the next page, keyed by the last row's created_at,
 * and appends it to historyBeanList, which the adapter shares. The view-material button opens the
 * material by its type: an image dialog, a video or audio screen, a PDF viewer or a download.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.adapter.batches.ReportMaterialAdapter;
import com.melderio.example.teacher.dao.MaterialReportData;
import com.melderio.example.teacher.dao.study_material.StuentStudyMaterial;
import com.melderio.example.teacher.model.BatchViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MaterialReportActivity extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;
    private View.OnClickListener onClickListener;
    private ReportMaterialAdapter reportMaterialAdapter;
    private ImageButton imbBack;
    private LinearLayoutCompat llViewMaterial;
    private LinearLayout llPrg;
    private RecyclerView recycler_view;
    private TextView txtNoLiveClass, txtViews, txtAllow, txtStudentAttempt, txtType;
    private LinearLayoutManager layoutManager;
    private DisplayImageOptions options;
    private Toolbar toolbar;
    private SkeletonScreen skeletonScreen;
    /**
     * Read once in onCreate and used by setUi, both sync methods and onClick; if it is null,
     * setUi's first call lands in its catch block.
     */
    private StuentStudyMaterial stuentStudyMaterial = null;
    /**
     * Scroll position of the list, captured in onSaveInstanceState and re-applied by setLayout.
     */
    private android.os.Parcelable state = null;
    /**
     * Guards paging: it is set once a next-page request starts and cleared only when a non-empty
     * page is appended, so scroll events in between do not fire duplicate requests.
     */
    private boolean isLoading = false;
    /**
     * Backing list handed to ReportMaterialAdapter; setDataOnUI replaces its contents and
     * syncMoreWithServer appends to it, so this same instance must be kept for
     * notifyDataSetChanged to show the changes.
     */
    private List<MaterialReportData.HistoryBean> historyBeanList = new ArrayList<>();

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The layout state goes into a field, not into outState, so it is restored only while this
        // same activity instance lives, on its next onResume.
        state = layoutManager.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        setLayout();
    }

    /**
     * Restores the saved scroll position when there is one; it runs on each onResume and again
     * right after setDataOnUI installs the adapter, so the position applies to loaded rows.
     */
    private void setLayout() {
        try {
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The material must be read before init runs, since setUi and the server calls use its
        // fields and id.
        stuentStudyMaterial = (StuentStudyMaterial) getIntent().getSerializableExtra("material");
        setContentView(R.layout.activity_material_report);
        // Called on the main thread, runOnUiThread runs the task at once, so init completes inside
        // onCreate.
        runOnUiThread(new Runnable() {
            public void run() {
                init();
            }
        });
    }

    /**
     * Binds views and listeners, then fills the settings section and starts the first fetch; any
     * exception skips every remaining step.
     */
    private void init() {
        try {
            options = (new DisplayImageOptions.Builder())
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            // The activity itself is the click listener, and the same reference is passed to each
            // adapter built in setDataOnUI.
            onClickListener = this;
            recycler_view = findViewById(R.id.recycler_view);
            txtNoLiveClass = findViewById(R.id.txtNoLiveClass);
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            llPrg = findViewById(R.id.llPrg);
            imbBack = findViewById(R.id.imbBack);
            txtViews = findViewById(R.id.txtViews);
            txtAllow = findViewById(R.id.txtAllow);
            txtStudentAttempt = findViewById(R.id.txtStudentAttempt);
            txtType = findViewById(R.id.txtType);
            llViewMaterial = findViewById(R.id.llViewMaterial);

            imbBack.setOnClickListener(this);
            llViewMaterial.setOnClickListener(this);
            toolbar = findViewById(R.id.toolbar);
            // Must follow the recycler_view lookup, since the listener is attached to that view.
            initScrollListener();
            toolbar.setTitle("Study Material Report");
            setUi();
            syncWithServer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implements endless scrolling: each scroll callback checks whether the last history row is
     * fully visible and, if so, requests the page after it.
     */
    private void initScrollListener() {
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading) {
                    // With an empty list both sides can be -1 (no fully visible item against size
                    // - 1), but the size check below keeps that from triggering a request.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == historyBeanList.size() - 1) {
                        // Only lists of more than nine rows page, so a first page of nine or fewer
                        // counts as complete; e.g. with ten rows, a fully visible row 9 requests
                        // records keyed by row 9's created_at.
                        if (historyBeanList.size() > 9) {
                            //bottom of list!
                            syncMoreWithServer(historyBeanList.get(historyBeanList.size() - 1).getCreated_at());
                            // The call above only starts an asynchronous request, so the flag is
                            // set before the next scroll event arrives.
                            isLoading = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps the free flag to Yes/No, zero attempts to Unlimited and any other count to text such as
     * "3 per student"; type codes 1 to 4 become Image, Video, Document/File and Audio, and any
     * other code leaves txtType unchanged.
     */
    private void setUi() {
        try {
            if (stuentStudyMaterial.getFree()) {
                txtAllow.setText("Yes");
            } else {
                txtAllow.setText("No");
            }

            if (stuentStudyMaterial.getAttempts() == 0) {
                txtViews.setText("Unlimited");
            } else {
                txtViews.setText(stuentStudyMaterial.getAttempts() + " per student");
            }
            switch (stuentStudyMaterial.getType()) {
                case 1: {
                    txtType.setText("Image");
                    break;
                }
                case 2: {
                    txtType.setText("Video");
                    break;
                }
                case 3: {
                    txtType.setText("Document/File");
                    break;
                }
                case 4: {
                    txtType.setText("Audio");
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
               // Placeholder rows cover the list until the first response arrives; the real
               // adapter is built later in setDataOnUI.
               skeletonScreen = Skeleton.bind(recycler_view)
                        .adapter(reportMaterialAdapter)
                        .load(R.layout.item_skeleton)
                        .show();

                // ViewModelProviders scopes the model to this activity, so the paging call in
                // syncMoreWithServer gets the same instance; init is called before each request.
                BatchViewModel model = ViewModelProviders.of(this).get(BatchViewModel.class);
                model.init();
                // The observer is tied to this activity's lifecycle; a null result shows the retry
                // message instead of the list.
                model.getReport(stuentStudyMaterial.getId()).observe(this, materialReportData -> {
                   skeletonScreen.hide();
                    if (materialReportData != null) {
                        // The total is shown even when history is missing; the empty-string prefix
                        // turns the int into text, so setText does not treat it as a string
                        // resource id.
                        txtStudentAttempt.setText("" + materialReportData.getTotal_views());

                        if (materialReportData.getHistory() != null) {
                            setDataOnUI(materialReportData.getHistory());
                        }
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

    /**
     * Fetches the history page keyed by the given created_at value and appends it; the llPrg
     * progress bar stays visible while the request runs.
     */
    private void syncMoreWithServer(String date) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                llPrg.setVisibility(View.VISIBLE);
                BatchViewModel model = ViewModelProviders.of(this).get(BatchViewModel.class);
                model.init();
                model.getReportByDate(stuentStudyMaterial.getId(), date).observe(this, materialReportData -> {
                   llPrg.setVisibility(View.GONE);
                    if (materialReportData != null) {
                        // Total views are refreshed from each page's response as well.
                        txtStudentAttempt.setText("" + materialReportData.getTotal_views());

                        if (materialReportData.getHistory() != null) {
                            // An empty page shows "No more records" and leaves isLoading set, so
                            // reaching the end again requests nothing further.
                            if (materialReportData.getHistory().size() > 0) {
                                historyBeanList.addAll(materialReportData.getHistory());
                                // The adapter built in setDataOnUI holds historyBeanList itself,
                                // so appended rows appear without a new adapter.
                                reportMaterialAdapter.notifyDataSetChanged();
                                isLoading = false;
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, "No more records", Env.currentActivity);
                            }
                        }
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

    /**
     * Replaces the list with the first page and builds a fresh adapter over historyBeanList; an
     * empty or null page hides the list and shows txtNoLiveClass instead.
     */
    private void setDataOnUI(@NonNull List<MaterialReportData.HistoryBean> studentLiveClassList) {
        try {
            if (studentLiveClassList != null && studentLiveClassList.size() > 0) {
                historyBeanList.clear();
                historyBeanList.addAll(studentLiveClassList);
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);


                reportMaterialAdapter = new ReportMaterialAdapter(Env.currentActivity, onClickListener, historyBeanList);
                recycler_view.setAdapter(reportMaterialAdapter);
                // Re-applies a saved scroll position now that rows exist.
                setLayout();
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * imbBack closes the screen; llViewMaterial opens the material only when it is present and has
     * a non-empty link.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imbBack) {
            finish();
            Util.endAct(Env.currentActivity);
        } else if (view.getId() == R.id.llViewMaterial) {
            try {
                if (stuentStudyMaterial != null) {
                    if (!TextUtils.isEmpty(stuentStudyMaterial.getLink())) {
                        // Type 1 opens the image dialog, 2 the video screen and 4 the audio
                        // screen; every other type, including 3, goes to viewDocuments.
                        if(stuentStudyMaterial.getType() == 1) {
                            showFullScreenImage(stuentStudyMaterial.getLink(), stuentStudyMaterial.getId());
                        }else if(stuentStudyMaterial.getType() == 2){
                            Intent intent = new Intent(Env.currentActivity, WatchVideoActivity.class);
                            // The stored link is passed as it is, without the base URL prefix that
                            // images and documents get.
                            intent.putExtra("videoId", stuentStudyMaterial.getLink());
                            intent.putExtra("id", stuentStudyMaterial.getId());
                            startActivity(intent);
                            Util.startAct(Env.currentActivity);
                        }  else if(stuentStudyMaterial.getType() == 4){
                            Intent intent = new Intent(Env.currentActivity, PlayAudioActivity.class);
                            intent.putExtra("audioId", stuentStudyMaterial.getLink());
                            intent.putExtra("id", stuentStudyMaterial.getId());
                            intent.putExtra("name", stuentStudyMaterial.getName());
                            startActivity(intent);
                            Util.startAct(Env.currentActivity);
                        } else{
                            viewDocuments(stuentStudyMaterial);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Shows the image at the base URL plus the link in a full-screen, pinch-zoomable dialog and
     * reports on close how long it was open.
     */
    private void showFullScreenImage(String img, String attachId) {
        try {
            // Taken before the dialog is built, so the measured time includes setup and image
            // loading.
            long startTime = System.currentTimeMillis();
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside taps cannot dismiss the dialog, so the close button, which
            // sends the report, is the only way out.
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            nagDialog.setContentView(R.layout.preview_image);
            ImageView btnClose = nagDialog.findViewById(R.id.btnIvClose);

            ImageView ivPreview = nagDialog.findViewById(R.id.iv_preview_image);
            ivPreview.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + img, ivPreview, options);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    nagDialog.dismiss();
                    // Without internet the view time is not reported at all.
                    if (Util.hasInternet(getApplicationContext())) {
                        long stopTime = System.currentTimeMillis();
                        // Integer division truncates to whole seconds: 2,500 ms gives 2, and
                        // anything under a second gives 0.
                        long viewTimeInSeconds = (stopTime - startTime) / 1000;
                        Util.updateReport(Config.getUserType(), 2, viewTimeInSeconds, attachId);
                    }

                }
            });
            nagDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PDF links open in ViewPdfTeacherActivity on API 21 and above; all other files, and PDFs on
     * older releases, are downloaded with DownloadManager.
     */
    private void viewDocuments(StuentStudyMaterial stuentStudyMaterial) {
        String link = APIClient.getBaseUrl() + stuentStudyMaterial.getLink();
        // The extension check is case-insensitive, so ".PDF" also matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && link.toLowerCase().endsWith(".pdf")) {
            Intent intent = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
            intent.putExtra("url", link);
            intent.putExtra("id", stuentStudyMaterial.getId());
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } else {
            DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
            request.setTitle(stuentStudyMaterial.getName());
            request.setDescription(getResources().getString(R.string.downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The download is hidden from the Downloads app but still posts a notification when it
            // completes.
            request.setVisibleInDownloadsUi(false);
            // Above API 25 the file goes to the app's own external Documents folder, otherwise to
            // the public Downloads folder; in both cases the file name is guessed from the URL.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, URLUtil.guessFileName(link, null, null));
            } else {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(link, null, null));
            }

            downloadmanager.enqueue(request);
            // A new receiver is registered for each download and unregisters itself when it fires;
            // any completed download hides the progress dialog.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    context.unregisterReceiver(this);
                    Util.dismissProDialog();
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // The blocking progress dialog appears after enqueueing and is hidden by the receiver
            // above.
            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }
    }
}
