/*
 * Shows one chapter's study materials in a two-column grid and lets a student open them, bookmark
 * them, or save YouTube videos into the app cache for offline viewing. init reads the "chapter"
 * Category from the intent and lists only videos already saved as "<id>.mp4" in the cache
 * directory. onClick routes taps on cards to the image, video, audio or document viewers, to the
 * bookmark API, or to the offline save flow. That flow runs extractFromYoutubeExtractor, then
 * AsyncTaskVideo to pick a 360p stream URL, then initDownlaod, whose DownloadFile reports back
 * through onProgressUpdate, onSuccess and the two onFailure methods. Those callbacks share pDialog
 * and the videoTitle field, which names the cache file.
 */
package com.melderio.example.student.view.activity.download;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.student.adapter.study_material.StudyMaterialCardStudentAdapter;
import com.melderio.example.student.dao.study_material.Category;
import com.melderio.example.student.dao.study_material.Material;
import com.melderio.example.teacher.views.activity.batch.PlayAudioActivity;
import com.melderio.example.teacher.views.activity.batch.ViewPdfTeacherActivity;
import com.melderio.example.teacher.views.activity.batch.WatchOfflineVideoActivity;
import com.melderio.example.teacher.views.activity.batch.WatchVideoActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.github.kotvertolet.youtubejextractor.JExtractorCallback;
import com.github.kotvertolet.youtubejextractor.YoutubeJExtractor;
import com.github.kotvertolet.youtubejextractor.exception.YoutubeRequestException;
import com.github.kotvertolet.youtubejextractor.models.AdaptiveVideoStream;
import com.github.kotvertolet.youtubejextractor.models.youtube.playerResponse.MuxedStream;
import com.github.kotvertolet.youtubejextractor.models.youtube.videoData.YoutubeVideoData;
import com.mlsdev.animatedrv.AnimatedRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import droidninja.filepicker.utils.GridSpacingItemDecoration;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.remote.DownloadFileUrlConnectionImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudyMaterialDocumentsStudentDownloadActivity extends BaseActivity implements DownloadFile.Listener {

    /**
     * Category taken from the "chapter" intent extra. Every filter method reads its materials, so
     * it must be set before any of them runs.
     */
    private Category chapter;
    private DisplayImageOptions options;
    private CoordinatorLayout coordinatorLayout;
    private AnimatedRecyclerView animatedRecyclerView;
    private View.OnClickListener onClickListener;
    private AppCompatTextView txtNoData;
    /**
     * Becomes true after the first bookmark API response, whether or not it succeeded.
     * onBackPressed then returns RESULT_OK so the calling screen can reload.
     */
    private boolean doRefreshPage = false;
    private ImageButton imbBack;
    /**
     * Holds the video id of the save in progress, despite its name. initDownlaod and
     * checkAndDelete both build the cache file "/<videoTitle>.mp4" from it, so it must be set
     * before the download starts and must stay the same until a callback ends it.
     */
    private String videoTitle = "";
    /**
     * Material whose video is being saved, stored by extractFromYoutubeExtractor so
     * AsyncTaskVideo.onPostExecute can pass it on to downloadOfflineVideo.
     */
    private Material material = null;
    private boolean isOfflineVideo = false;

    /**
     * Horizontal progress dialog for the offline save. showProgress configures it,
     * onProgressUpdate moves it, and hideProgress dismisses it.
     */
    private ProgressDialog pDialog;
    protected DownloadFile.Listener listener;
    /**
     * DownloadFile of the most recent offline save, stored by initDownlaod.
     */
    protected DownloadFile downloadFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When screenshot mode is on, FLAG_SECURE keeps this window out of screenshots and screen
        // recordings.
        if (Config.getScreenShotMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_study_material_detail_student_downoad);
        // onCreate already runs on the main thread, so runOnUiThread runs init at once, before
        // onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Finds the views, sets up the grid, reads the intent extras and fills the initial list. Any
     * exception is only logged.
     */
    private void init() {
        try {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            // The adapter gets this activity as its click listener, so taps on card buttons arrive
            // in onClick below.
            onClickListener = this;
            pDialog = new ProgressDialog(Env.currentActivity);
            animatedRecyclerView = findViewById(R.id.download_data_recycler_view);
            imbBack = findViewById(R.id.imbBack);
            // Two columns; the decoration adds a spacing of 20 and includes the outer edges.
            GridLayoutManager layoutManager = new GridLayoutManager(Env.currentActivity, 2);
            animatedRecyclerView.setLayoutManager(layoutManager);
            animatedRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 20, true));
            animatedRecyclerView.setItemAnimator(new DefaultItemAnimator());
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView titleText = findViewById(R.id.titleText);
            titleText.setSelected(true);
            AppCompatImageButton ibChapterMenuBar = findViewById(R.id.ibChapterMenuBar);
            ibChapterMenuBar.setVisibility(View.GONE);
            txtNoData = findViewById(R.id.txtNoData);
            imbBack.setOnClickListener(this);
            // The toolbar gets the batch name, while titleText, which is selected so it can
            // marquee, shows the chapter name.
            toolbar.setTitle(getIntent().getStringExtra("batch_name"));
            chapter = (Category) getIntent().getSerializableExtra("chapter");
            if (chapter != null) {
                titleText.setText(chapter.getName());
                // The first list shows only type-2 materials whose video file already exists in
                // the cache.
                filterListByOfflineVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a new adapter over the given list each time it is called. First it rewrites each
     * material's date from its createdAt timestamp into a "MMMM yyyy" month-and-year string. The
     * Material objects themselves change, so the rewrite stays in chapter's list. A null or empty
     * list, or any exception, hides the grid and shows txtNoData.
     */
    private void setRecyclerView(List<Material> materialList) {
        try {
            if (materialList != null && materialList.size() > 0) {
                for (Material material : materialList) {
                    material.setDate(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMMM yyyy", material.getCreatedAt()));
                }
                StudyMaterialCardStudentAdapter studyMaterialCardStudentAdapter = new
                        StudyMaterialCardStudentAdapter(this, materialList, onClickListener);
                animatedRecyclerView.setAdapter(studyMaterialCardStudentAdapter);
                animatedRecyclerView.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
                // Replays the item entrance animation for the new adapter.
                animatedRecyclerView.scheduleLayoutAnimation();
            } else {
                animatedRecyclerView.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            animatedRecyclerView.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Deny use with developer options, flagged apps or on emulators
        if (Util.isDeveloperOption())
            Util.showPermissionDenied();
        // appInstalledOrNot returns text when its check finds something. A non-empty result is
        // passed to showOKSettingIntentDialog as the message. These checks run on every resume, so
        // they repeat when the user comes back from the background.
        String envIfo = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(envIfo))
            Util.showOKSettingIntentDialog(envIfo);
        if (Util.isEmulatorDetect())
            Util.showPermissionDenied();
    }

    /**
     * Dispatches on the tapped view's id. The bookmark and root buttons carry their Material under
     * the tag keys R.id.ibBookMark and R.id.root, while the download button uses the plain
     * getTag().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBookMark:
                try {
                    isOfflineVideo = false;
                    Material material = (Material) v.getTag(R.id.ibBookMark);

                    if (Util.hasInternet(Env.currentActivity)) {
                        // The flag is flipped before the request because callApiToUpdateBookmark
                        // sends gmaterial.getSaved(). For example, saved false becomes true, the
                        // API receives true, and on error the second toggle brings it back to
                        // false.
                        updateBookmark(material, v);
                        Util.showProDialog(Env.currentActivity);
                        callApiToUpdateBookmark(material, v);
                    } else {
                        Util.showNoInternetToast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ibdownload: {
                Material material = (Material) v.getTag();
                String videoId = "";
                // A link of exactly 11 characters is used as the id unchanged; any other link goes
                // through Util.getYouTubeId. The root branch and filterListByOfflineVideo use the
                // same rule, so all three agree on the cache file name.
                if (material.getLink().length() == 11) {
                    videoId = material.getLink();
                } else {
                    videoId = Util.getYouTubeId(material.getLink());
                }
                String path = "/" + videoId + ".mp4";
                // The path is relative to the cache directory, for example "/abc.mp4". If the file
                // already exists the user only sees the save_in_offline message, and nothing is
                // downloaded again.
                if (checkIfFileAlreadyExist(path)) {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.save_in_offline), Env.currentActivity);
                } else {
                    // Copied into a final local because the anonymous listener below must capture
                    // an effectively final value, and videoId is reassigned above.
                    final String videoIdFinal = videoId;
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    // The progress dialog shown here is dismissed by the extractor
                                    // callbacks or by AsyncTaskVideo.onPostExecute.
                                    Util.showProDialog(Env.currentActivity);
                                    extractFromYoutubeExtractor(material, videoIdFinal);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
                    builder.setMessage("Do you want to save this video offline?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }

                break;
            }
            case R.id.imbBack:
                finish();
                // finish comes first, and Util.endAct then runs its exit transition for the
                // current activity.
                Util.endAct(Env.currentActivity);
                break;
            case R.id.root:
                try {
                    // Held in an effectively final local so the Runnable for the image branch can
                    // capture it.
                    Material gmaterial = (Material) v.getTag(R.id.root);
                    if (gmaterial != null && !TextUtils.isEmpty(gmaterial.getLink())) {
                        // Type 1 opens the image dialog, 2 a video, 4 audio; every other type, 0
                        // included, goes to viewDocuments.
                        if (gmaterial.getType() == 1) {
                            // show image
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showFullScreenImage(gmaterial.getLink(), gmaterial.getId());
                                }
                            });
                        } else if (gmaterial.getType() == 2) {
                            // show video
                            String videoId = "";
                            if (gmaterial.getLink().length() == 11) {
                                videoId = gmaterial.getLink();
                            } else {
                                videoId = Util.getYouTubeId(gmaterial.getLink());
                            }

                            String path = "/" + videoId + ".mp4";
                            // A cached copy takes priority. WatchOfflineVideoActivity receives an
                            // absolute path built from the package name plus the same relative
                            // file name. Otherwise WatchVideoActivity receives the original link
                            // and the material id.
                            if (checkIfFileAlreadyExist(path)) {
                                Intent i = new Intent(Env.currentActivity, WatchOfflineVideoActivity.class);
                                i.putExtra("videoId", "/data/user/0/" + getPackageName() + "/cache" + path);
                                startActivity(i);
                                Util.startAct(Env.currentActivity);
                            } else {
                                Intent i = new Intent(Env.currentActivity, WatchVideoActivity.class);
                                i.putExtra("videoId", gmaterial.getLink());
                                i.putExtra("id", gmaterial.getId());
                                startActivity(i);
                                Util.startAct(Env.currentActivity);
                            }

                        } else if (gmaterial.getType() == 4) { // show audio
                            // send audio id
                            Intent audioPlayIntent = new Intent(Env.currentActivity, PlayAudioActivity.class);
                            audioPlayIntent.putExtra("audioId", gmaterial.getLink());
                            audioPlayIntent.putExtra("id", gmaterial.getId());
                            audioPlayIntent.putExtra("name", gmaterial.getName());
                            startActivity(audioPlayIntent);
                            Util.startAct(Env.currentActivity);
                        } else {
                            // show document
                            viewDocuments(gmaterial);
                        }
                    } else {
                        // Reached when the tag has no Material or the link is empty.
                        Util.showErrorSnackBar(coordinatorLayout, "Material link not found", Env.currentActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Stores the material and id in fields before starting the task, because onPostExecute and the
     * later download callbacks read them. The mVideoTitle argument is the video id. If starting
     * the task throws, the progress dialog is dismissed here.
     */
    private void extractFromYoutubeExtractor(Material mMaterial, String mVideoTitle) {
        try {
            material = mMaterial;
            videoTitle = mVideoTitle;
            AsyncTaskVideo asyncTaskVideo = new AsyncTaskVideo();
            asyncTaskVideo.execute(mVideoTitle);
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    private void downloadOfflineVideo(Material material, String url) {
        try {
            // The horizontal dialog appears before the download starts, so the first
            // onProgressUpdate has a visible dialog to update.
            showProgress(getResources().getString(R.string.save_video));
            // The downloader gets this activity as its listener and a Handler created on the main
            // thread.
            initDownlaod(new DownloadFileUrlConnectionImpl(Env.currentActivity, new Handler(), this),url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initDownlaod(DownloadFile downloadFile,String mUrl) {
        this.downloadFile = downloadFile;
        // The target name matches what checkIfFileAlreadyExist looks for, so a finished file
        // counts as saved offline.
        File tmpFile = new File(Env.currentActivity.getCacheDir(), "/" + videoTitle + ".mp4");
        downloadFile.download(mUrl,tmpFile.getAbsolutePath());
    }


    /**
     * Flips the saved flag and swaps the icon to match. Calling it twice restores the first state,
     * and that is how the API callbacks undo an optimistic toggle.
     */
    private void updateBookmark(Material gmaterial, View v) {
        try {
            gmaterial.setSaved(!gmaterial.getSaved());
            if (gmaterial.getSaved()) {
                ((AppCompatImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_round_bookmark));
            } else {
                ((AppCompatImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_round_unbookmark));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callApiToUpdateBookmark(Material gmaterial, View v) {
        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        // Sends the JWT, the material id and the already-toggled saved state.
        Call<ResponceClass> call = apiService.UpdateBookmarkStudent(Config.getJwtToken(), gmaterial.getId(), gmaterial.getSaved());
        call.enqueue(new Callback<ResponceClass>() {
            @Override
            public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                Util.dismissProDialog();
                // Set on every response, error codes included. The list state has already changed
                // locally either way.
                if (!doRefreshPage) {
                    doRefreshPage = true;
                }
                try {
                    // Success needs a body whose code is 200. Any other outcome, or an exception
                    // while reading it, shows server_error and toggles the bookmark back.
                    if (response.body() != null && (response.body().getCode() == 200)) {
                        if (gmaterial.getSaved()) {
                            Util.showSuccessSnackBar(coordinatorLayout,
                                    getResources().getString(R.string.material_has_been_saved),
                                    Env.currentActivity);
                        } else {
                            Util.showSuccessSnackBar(coordinatorLayout,
                                    getResources().getString(R.string.material_has_been_unsaved),
                                    Env.currentActivity);
                        }

                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        updateBookmark(gmaterial, v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    updateBookmark(gmaterial, v);
                }
            }

            @Override
            public void onFailure(Call<ResponceClass> call, Throwable t) {
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                t.printStackTrace();
                // On a network failure the progress dialog is dismissed, and the toggle
                // is reverted the same way as on a server error.
                updateBookmark(gmaterial, v);
            }
        });
    }

    /**
     * The full URL is the API base URL plus the material's relative link. PDFs open in a viewer;
     * other files are downloaded in the background by the system DownloadManager under the last
     * path segment of the URL.
     */
    private void viewDocuments(Material material) {

        String url = APIClient.getBaseUrl() + material.getLink();
        // A link ending in ".pdf" in any letter case opens in ViewPdfTeacherActivity on API 21 and
        // up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && url.toLowerCase().endsWith(".pdf")) {
            Intent i = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
            i.putExtra("url", url);
            i.putExtra("id", material.getId());
            startActivity(i);
            Util.startAct(Env.currentActivity);
        } else {
            // Above API 25 the file goes to the app's own external Documents folder; on older
            // versions it goes to the public Downloads folder.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(material.getName());
                request.setDescription(getResources().getString(R.string.downloading));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Shows a notification while downloading and after completion, but keeps the file
                // out of the system Downloads UI list.
                request.setVisibleInDownloadsUi(false);
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS,
                        uri.getLastPathSegment());
                downloadManager.enqueue(request);
            } else {
                DownloadManager downloadManager;
                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(material.getName());
                request.setDescription(getResources().getString(R.string.downloading));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setVisibleInDownloadsUi(false);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());

                downloadManager.enqueue(request);
            }
            // Unregisters itself on the first completion broadcast it receives and closes the
            // "downloading" dialog shown below.
            BroadcastReceiver onComplete = new BroadcastReceiver() {

                public void onReceive(Context ctxt, Intent intent) {
                    ctxt.unregisterReceiver(this);
                    Util.dismissProDialog();
                }
            };

            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // Registered before the dialog is shown, so a completion broadcast can always close
            // it.
            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }

    }

    /**
     * Shows the image in a non-cancelable dialog, so only the close button dismisses it. The time
     * between opening and closing is reported through Util.updateReport, but only when the device
     * is online at close time.
     */
    private void showFullScreenImage(String link, String id) {
        try {
            long startTime = System.currentTimeMillis();
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The secure flag is applied to the dialog window, since the dialog has its own window.
            if (Config.getScreenShotMode()) {
                // The dialog has its own window, so the secure flag has to be set on it
                // separately.
                nagDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
            nagDialog.setContentView(R.layout.preview_image);
            ImageView btnClose = nagDialog.findViewById(R.id.btnIvClose);
            ImageView ivPreview = nagDialog.findViewById(R.id.iv_preview_image);
            // Adds pinch-to-zoom and drag to the preview image.
            ivPreview.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));
            // Loads base URL plus link, cached in memory and on disk as set in init.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + link, ivPreview, options);
            btnClose.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View arg0) {
                nagDialog.dismiss();
                if (Util.hasInternet(getApplicationContext())) {
                    long endTime = System.currentTimeMillis();
                    // Integer division truncates to whole seconds; for example, 45,300 ms open
                    // gives 45. The value is sent with the fixed code 2 and the material id.
                    long timeInterval = (endTime - startTime) / 1000;
                    Util.updateReport(Config.getUserType(), 2, timeInterval, id);
                }
            }});
            nagDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // After any bookmark response, returns RESULT_OK with a shared-element-aware finish so the
        // caller can refresh; otherwise it goes back normally.
        if (doRefreshPage) {
            setResult(RESULT_OK);
            supportFinishAfterTransition();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Keeps only type-2 materials. The inner try means an error partway through still shows the
     * items collected so far.
     */
    private void filterListByVideo() {
        try {
            List<Material> materialList = new ArrayList<>();
            try {
                for (Material m : chapter.getMaterials()) {
                    if (m.getType() == 2) {
                        materialList.add(m);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setRecyclerView(materialList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps type-2 materials whose "<id>.mp4" exists in the cache. The id is worked out for every
     * material before the type check, so a material with a null link throws in the inner try, ends
     * the loop, and leaves only the earlier matches.
     */
    private void filterListByOfflineVideo() {
        try {
            List<Material> materialList = new ArrayList<>();
            try {
                for (Material m : chapter.getMaterials()) {
                    String videoId = "";
                    if (m.getLink().length() == 11) {
                        videoId = m.getLink();
                    } else {
                        videoId = Util.getYouTubeId(m.getLink());
                    }
                    String path = "/" + videoId + ".mp4";
                    if (m.getType() == 2 && checkIfFileAlreadyExist(path)) {
                        materialList.add(m);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setRecyclerView(materialList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps materials whose saved flag is true. There is no inner try, so an exception skips
     * setRecyclerView and the grid keeps what it showed before.
     */
    private void filterListByBookmark() {
        try {
            List<Material> materialList = new ArrayList<>();
            for (Material m : chapter.getMaterials()) {
                if (m.getSaved()) {
                    materialList.add(m);
                }
            }
            setRecyclerView(materialList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps type-1 materials, the ones opened as images.
     */
    private void filterListByPhoto() {
        try {
            List<Material> materialList = new ArrayList<>();
            for (Material m : chapter.getMaterials()) {
                if (m.getType() == 1) {
                    materialList.add(m);
                }
            }
            setRecyclerView(materialList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps type-0 materials only, while onClick treats every unmatched type as a document.
     */
    private void filterListByDocument() {
        try {
            List<Material> materialList = new ArrayList<>();
            for (Material m : chapter.getMaterials()) {
                if (m.getType() == 0) {
                    materialList.add(m);
                }
            }
            setRecyclerView(materialList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onProgressUpdate(long current, long total) {
        // For example, 2,500,000 of 10,000,000 bytes gives 25.0, so the bar shows 25. If total is
        // 0, the double division gives Infinity, or NaN when current is also 0, and the int cast
        // turns these into Integer.MAX_VALUE or 0.
        double pct = calculatePercentage(current, total);
        pDialog.setProgress((int) pct);
    }

    @Override
    public void onSuccess(String filePath, String dataPath) {
        // Nothing here reloads the grid, so the new offline video appears only when a filter
        // method runs again.
        hideProgress();
        Util.showToast("Your video is saved offline Successfully");
        Log.e("Offline Video", filePath);
        Log.e("Offline Path", dataPath);
    }

    @Override
    public void onFailure(Exception e) {
        Log.e("Offline Video", String.valueOf(e.getMessage()));
        hideProgress();
        checkAndDelete();
        Util.showErrorSnackBar(coordinatorLayout, e.getMessage(), Env.currentActivity);
    }

    @Override
    public void onFailure(Error e) {
        Log.e("Offline Video", String.valueOf(e.getMessage()));
        hideProgress();
        checkAndDelete();
        callStorageIntent();
        Util.showErrorSnackBar(coordinatorLayout, e.getMessage(), Env.currentActivity);
    }

    /**
     * Max 100 matches the percentage from calculatePercentage. If the dialog is already showing,
     * it is dismissed first, so it is shown again with the new message.
     */
    public void showProgress(String mMessage) {
        try {
            pDialog.setCancelable(true);
            pDialog.setTitle(getResources().getString(R.string.Please_wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMax(100);
            pDialog.setMessage(mMessage);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when the dialog is not showing; any exception is only logged.
     */
    public void hideProgress() {
        try {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double calculatePercentage(double obtained, double total) {
        // Works on doubles, so it returns fractions; the caller truncates them.
        return obtained * 100 / total;
    }


    /**
     * The path is relative to the cache directory, such as "/id.mp4". Any error counts as "not
     * present".
     */
    private boolean checkIfFileAlreadyExist(String path) {
        try {
            File file = new File(Env.currentActivity.getCacheDir(), path);
            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void callStorageIntent() {
        // Built before the dialog and started only when OK is tapped. ACTION_MANAGE_STORAGE opens
        // the system screen for freeing up storage.
        Intent storageIntent = new Intent();
        storageIntent.setAction(StorageManager.ACTION_MANAGE_STORAGE);
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(Env.currentActivity);
            alert.setTitle(Env.currentActivity.getResources().getString(R.string.exo_download_failed) + "!");
            alert.setMessage(Env.currentActivity.getResources().getString(R.string.out_of_memory))
                    .setCancelable(false)
                    .setPositiveButton(Env.currentActivity.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            startActivity(storageIntent);
                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a video id and returns the stream list for it; onPostExecute chooses the URL to
     * download.
     */
    private class AsyncTaskVideo extends AsyncTask<String, String, List<AdaptiveVideoStream>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AdaptiveVideoStream> doInBackground(String... ids) {
            YoutubeJExtractor extractor = new YoutubeJExtractor();
            List<AdaptiveVideoStream> videoStreamsList = new ArrayList<>();
            try {
                // An empty id skips extraction, so an empty list is returned and nothing is
                // downloaded.
                if (!TextUtils.isEmpty(ids[0])) {
                    // doInBackground returns videoStreamsList after extract returns, so
                    // onPostExecute sees whatever onSuccess has put in it by then.
                    extractor.extract(ids[0], new JExtractorCallback() {
                        List<AdaptiveVideoStream> videoModelList = null;
                        List<MuxedStream> muxedStream = null;
                        @Override
                        public void onSuccess(YoutubeVideoData videoMeta) {

                            Util.dismissProDialog();
                            if (videoMeta != null) {
                                videoModelList = videoMeta.getStreamingData().getAdaptiveVideoStreams();
                                muxedStream = videoMeta.getStreamingData().getMuxedStreams();
                                // When muxed streams exist, they replace the adaptive list. Each
                                // one becomes an AdaptiveVideoStream, with empty strings and zeros
                                // for the fields a muxed stream lacks.
                                if (muxedStream != null && muxedStream.size() > 0) {
                                    videoModelList.clear();
                                    for (MuxedStream muxedStream : muxedStream) {
                                        AdaptiveVideoStream videoModel = new AdaptiveVideoStream(
                                                muxedStream.getMimeType(),
                                                "",
                                                muxedStream.getBitrate(),
                                                muxedStream.getItag(),
                                                muxedStream.getUrl(),
                                                muxedStream.getAverageBitrate(),
                                                0,
                                                0,
                                                "",
                                                muxedStream.getQualityLabel(),
                                                muxedStream.getProjectionType());
                                        videoModelList.add(videoModel);
                                    }
                                }
                            }
                            // Cleared first, so a second onSuccess call cannot leave duplicate
                            // entries.
                            videoStreamsList.clear();
                            videoStreamsList.addAll(videoModelList);
                        }

                        @Override
                        public void onNetworkException(YoutubeRequestException e) {
                            e.printStackTrace();
                            Util.dismissProDialog();
                            // Both failure callbacks close the progress dialog and show the same
                            // message; the returned list then stays empty.
                            Util.showErrorSnackBar(coordinatorLayout, "Video is not available.", Env.currentActivity);
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            Util.dismissProDialog();
                            Util.showErrorSnackBar(coordinatorLayout, "Video is not available.", Env.currentActivity);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Util.showErrorSnackBar(coordinatorLayout, "Video is not available.", Env.currentActivity);
            }
            return videoStreamsList;
        }

        @Override
        protected void onPostExecute(List<AdaptiveVideoStream> videoModelList) {
            Util.dismissProDialog();
            super.onPostExecute(videoModelList);
            String videoUrl = "";
            // Takes the first stream labelled "360P" in any letter case. For example, with labels
            // 720p, 360p and 144p, the 360p URL is used. If no stream matches, nothing is
            // downloaded; the dialog has already been dismissed.
            if (videoModelList.size() > 0) {
                for (AdaptiveVideoStream videoModel : videoModelList) {
                    if (!TextUtils.isEmpty(videoModel.getQualityLabel()) && videoModel.getQualityLabel().equalsIgnoreCase("360P")) {
                        videoUrl = videoModel.getUrl();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(videoUrl)) {
                    downloadOfflineVideo(material, videoUrl);
                }
            }

        }
    }

    /**
     * Deletes the partly written "/<videoTitle>.mp4", so a failed save is not later taken as an
     * existing offline copy by checkIfFileAlreadyExist or the offline filter. The delete result is
     * only logged.
     */
    private void checkAndDelete() {
        try {
            File tmpFile = new File(Env.currentActivity.getCacheDir(), "/" + videoTitle + ".mp4");
            boolean fileStatus = false;
            if (tmpFile.exists()) {
                fileStatus = tmpFile.delete();
            }
            Log.e("Error", "Error While downloading data, delete downloading file status: " + fileStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
