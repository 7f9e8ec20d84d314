/*
 * Shows the study materials of one chapter, passed in the launching intent, as a two-column grid.
 * Chips filter that list by type, by bookmark, or by video already cached for offline use. Tapping
 * a card opens it according to its type: an in-app photo preview, the offline or online video
 * player, the audio player, or the PDF viewer or DownloadManager. A bookmark change is applied to
 * the material and its button at once, then sent to the server and reverted if the call fails.
 * Saving a video offline runs an AsyncTask that gets the stream list from YoutubeJExtractor, picks
 * the 360p stream and downloads it into the cache directory, with progress reported back to this
 * activity. The fields material and videoTitle carry the current download between these steps.
 */
package com.melderio.example.student.view.activity.batch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.google.android.material.chip.Chip;
import com.mlsdev.animatedrv.AnimatedRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.jetbrains.annotations.NotNull;

import droidninja.filepicker.utils.GridSpacingItemDecoration;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.remote.DownloadFileUrlConnectionImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements DownloadFile.Listener so the offline downloader calls onSuccess, onFailure and
 * onProgressUpdate on this activity. It also overrides onClick and assigns itself as a
 * View.OnClickListener, so every chip, card and bookmark click is routed through the single switch
 * in onClick.
 */
public class StudyMaterialDocumentsStudentActivity extends BaseActivity implements DownloadFile.Listener {
    private Chip chipDocument, chipPhoto, chipOffline;
    private Chip chipAll, chipVideo, chipBookMark;
    private AnimatedRecyclerView animatedRecyclerView;
    private View.OnClickListener onClickListener;
    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefresh;
    private AppCompatTextView txtNoData;
    /**
     * The chapter read from the "chapter" intent extra. Each filter builds its list from its
     * materials. It is null when the extra is missing, and the filters then fail inside their own
     * try blocks.
     */
    private Category chapter;
    private ImageButton imbBack;
    /**
     * Becomes true after the first bookmark response arrives, whatever its code. onBackPressed
     * then returns RESULT_OK so the calling screen knows something changed.
     */
    private boolean doRefreshPage = false;
    private DisplayImageOptions options;
    /**
     * Horizontal percentage dialog used only for the offline video download. It is separate from
     * the Util progress dialogs that the other flows use.
     */
    private ProgressDialog pDialog;
    /**
     * Id of the video being saved offline. It names the cache file "<id>.mp4" both in initDownlaod
     * and in checkAndDelete, and it is overwritten each time an extraction starts.
     */
    private String videoTitle = "";
    /**
     * Material of the last extraction started, held so onPostExecute can pass it on to
     * downloadOfflineVideo.
     */
    private Material material = null;
    /**
     * True only after the Offline chip is tapped; any other chip or a bookmark tap resets it.
     * While true, tapping a video whose file is cached opens the offline player.
     */
    private boolean isOfflineVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the config turns screenshot mode on, FLAG_SECURE stops screenshots of this
        // activity's window and blocks its display on non-secure screens.
        if (Config.getScreenShotMode()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
            );
        }
        setContentView(R.layout.activity_study_material_detail_student2);
        // onCreate runs on the main thread, where runOnUiThread executes the Runnable immediately,
        // so init finishes before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * method to init the views
     */
    private void init() {
        try {
            // Cache settings for the full-screen photo preview: memory and disk caching, with EXIF
            // orientation applied.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            onClickListener = this;
            // Bound to whatever Env.currentActivity refers to at this moment. The dialog is reused
            // for every offline download.
            pDialog = new ProgressDialog(Env.currentActivity);

            chipAll = findViewById(R.id.chipAll);
            chipVideo = findViewById(R.id.chipVideo);
            chipDocument = findViewById(R.id.chipDocument);
            chipPhoto = findViewById(R.id.chipPhoto);
            chipBookMark = findViewById(R.id.chipBookMark);
            chipOffline = findViewById(R.id.chipOffline);

            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent,
                    R.color.colorPrimary, R.color.colorAccent);


            animatedRecyclerView = findViewById(R.id.download_data_recycler_view);
            imbBack = findViewById(R.id.imbBack);
            // Two columns, with GridSpacingItemDecoration given the same span count of 2 and a
            // spacing of 20.
            final GridLayoutManager manager = new GridLayoutManager(Env.currentActivity, 2);
            animatedRecyclerView.setLayoutManager(manager);
            animatedRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 20, true));
            animatedRecyclerView.setItemAnimator(new DefaultItemAnimator());


            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView titleText = findViewById(R.id.titleText);
            titleText.setSelected(true);
            AppCompatImageButton ibChapterMenuBar = findViewById(R.id.ibChapterMenuBar);
            ibChapterMenuBar.setVisibility(View.GONE);
            txtNoData = findViewById(R.id.txtNoData);



            imbBack.setOnClickListener(this);
            chipAll.setOnClickListener(this);
            chipVideo.setOnClickListener(this);
            chipDocument.setOnClickListener(this);
            chipPhoto.setOnClickListener(this);
            chipBookMark.setOnClickListener(this);
            chipOffline.setOnClickListener(this);


            toolbar.setTitle(getIntent().getStringExtra("batch_name"));
            // The list is filled only when the extra deserializes to a Category. Without it, the
            // title keeps its layout text and the grid its layout visibility.
            chapter = (Category) getIntent().getSerializableExtra("chapter");
            if (chapter != null) {
                titleText.setText(chapter.getName());
                setRecyclerView(chapter.getMaterials());
            }
            // Pull-to-refresh does not reload anything here. It closes the screen with RESULT_OK
            // so the caller can fetch fresh data.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefresh.setRefreshing(false);
                    setResult(Activity.RESULT_OK);
                    finish();
                    Util.endAct(Env.currentActivity);
                }
            });
        } catch (Exception e) {
            // An exception anywhere in setup is only logged, leaving any views after the failing
            // step unbound.
            e.printStackTrace();
        }
    }

    /**
     * recycler view set adaptor
     *
     * @param chapterMaterialList - material list
     */
    private void setRecyclerView(List<Material> chapterMaterialList) {
        try {
            if (chapterMaterialList != null && chapterMaterialList.size() > 0) {

                // Overwrites each material's display date from its createdAt timestamp in the
                // ISO-style pattern to a "MMMM yyyy" month and year. Because the source is
                // createdAt, repeated calls give the same result even though the shared Material
                // objects are changed in place.
                for (Material mat : chapterMaterialList) {
                    mat.setDate(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            "MMMM yyyy", mat.getCreatedAt()));
                }
                // A new adapter is built on every filter change. It gets this activity as its
                // click listener, so card, bookmark and download taps come back to onClick with
                // their material in the view tag.
                StudyMaterialCardStudentAdapter adapter =
                        new StudyMaterialCardStudentAdapter(StudyMaterialDocumentsStudentActivity.this,
                                chapterMaterialList, onClickListener);
                animatedRecyclerView.setAdapter(adapter);
                animatedRecyclerView.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
                // Replays the grid's entrance animation for the new list.
                animatedRecyclerView.scheduleLayoutAnimation();

            } else {
                // A null or empty list swaps the grid for the "no data" text. The exception path
                // below does the same.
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
        // These checks run on every resume, not just at creation, so a change made while the app
        // was in the background is caught on return. Each one that trips calls a Util dialog.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }
        // A non-empty package name from Util.appInstalledOrNot triggers the settings dialog for
        // that package; an empty or null result skips it.
        String packageName = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(packageName)) {
            Util.showOKSettingIntentDialog(packageName);
        }
        if (Util.isEmulatorDetect()) {
            Util.showPermissionDenied();
        }
    }

    /**
     * all alive time click listener method
     *
     * @param view - to get the id that clicked
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(final View view) {
        // Chip and back-button clicks are matched by view id. Cards arrive as R.id.root and
        // bookmark buttons as R.id.ibBookMark, each with the Material stored under that same id as
        // tag key. The download button stores it in the plain tag.
        switch (view.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;

            // Restores the unfiltered chapter list. Like every chip, the first argument to
            // changeChipColour is the one drawn as selected.
            case R.id.chipAll:
                isOfflineVideo = false;
                setRecyclerView(chapter.getMaterials());
                changeChipColour(chipAll, chipVideo, chipDocument, chipPhoto, chipBookMark, chipOffline);
                break;

            case R.id.chipVideo:
                isOfflineVideo = false;
                changeChipColour(chipVideo, chipAll, chipDocument, chipPhoto, chipBookMark, chipOffline);
                // Clicks are delivered on the main thread, so this Runnable and the others in this
                // switch run immediately rather than being queued.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterListByVideo();
                    }
                });
                break;

            case R.id.chipOffline:
                // The only place the offline flag is set. The filter below shows only video
                // materials whose "<id>.mp4" already exists in the cache directory.
                isOfflineVideo = true;
                changeChipColour(chipOffline, chipBookMark, chipAll, chipVideo, chipDocument, chipPhoto);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterListByOfflineVideo();
                    }
                });
                break;

            case R.id.chipBookMark:
                isOfflineVideo = false;
                changeChipColour(chipBookMark, chipAll, chipVideo, chipDocument, chipPhoto, chipOffline);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterListByBookmark();
                    }
                });
                break;
            case R.id.chipPhoto:
                isOfflineVideo = false;
                changeChipColour(chipPhoto, chipAll, chipVideo, chipDocument, chipBookMark, chipOffline);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterListByPhoto();
                    }
                });
                break;

            case R.id.chipDocument:
                isOfflineVideo = false;
                changeChipColour(chipDocument, chipAll, chipVideo, chipPhoto, chipBookMark, chipOffline);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterListByDocument();

                    }
                });
                break;

            case R.id.root:
                try {
                    // Each card's Material is read from the tag keyed by R.id.root. A missing tag
                    // or an empty link falls to the snackbar below.
                    final Material material = (Material) view.getTag(R.id.root);
                    if (material != null && !TextUtils.isEmpty(material.getLink())) {
                        if (material.getType() == 1) { // photo
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showFullScreenImage(material.getLink(), material.getId());
                                }
                            });

                        } else if (material.getType() == 2) { // video
                            String videoid = "";
                            // A link exactly 11 characters long is used as the video id itself;
                            // any other length goes through Util.getYouTubeId. The same rule is
                            // repeated for the download button and the offline filter, so all
                            // three agree on the cache file name.
                            if (material.getLink().length() == 11) {
                                videoid = material.getLink();
                            } else {
                                videoid = Util.getYouTubeId(material.getLink());
                            }
                            // The offline player opens only when both conditions hold: the Offline
                            // chip is active and the cached file exists. In every other case the
                            // online player receives the raw link and the material id.
                            if (isOfflineVideo && checkIfFileAlreadyExist("/" + videoid + ".mp4")) {
                                    Intent intent = new Intent(Env.currentActivity, WatchOfflineVideoActivity.class);
                                    // The player gets an absolute path built from a fixed
                                    // "/data/user/0/" prefix, the package name and "/cache/",
                                    // while the existence check resolves the name against
                                    // getCacheDir().
                                    intent.putExtra("videoId", "/data/user/0/" + getPackageName() + "/cache/" + videoid + ".mp4");
                                    startActivity(intent);
                                    Util.startAct(Env.currentActivity);
                            } else {
                                Intent intent = new Intent(Env.currentActivity, WatchVideoActivity.class);
                                intent.putExtra("videoId", material.getLink());
                                intent.putExtra("id", material.getId());
                                startActivity(intent);
                                Util.startAct(Env.currentActivity);
                            }
                        } else if (material.getType() == 4) { // audio
                            Intent intent = new Intent(Env.currentActivity, PlayAudioActivity.class);
                            intent.putExtra("audioId", material.getLink());
                            intent.putExtra("id", material.getId());
                            intent.putExtra("name", material.getName());
                            startActivity(intent);
                            Util.startAct(Env.currentActivity);
                        } else {  //documents
                            // Every type other than 1, 2 and 4 (including type 0, the one the
                            // Document chip filters on) is treated as a document.
                            viewDocuments(material);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, "Material link not found", Env.currentActivity);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.ibBookMark:
                try {
                    isOfflineVideo = false;
                    // The order matters. The flag and icon are toggled first, then the progress
                    // dialog is shown and the server call sent with the new value. A failed call
                    // runs updateBookmark again to undo the toggle. Offline mode is also cleared,
                    // so a later video tap opens the online player.
                    Material bookmarkMaterial = (Material) view.getTag(R.id.ibBookMark);
                    if (Util.hasInternet(Env.currentActivity)) {
                        updateBookmark(bookmarkMaterial, view);
                        Util.showProDialog(Env.currentActivity);
                        callApiToUpdateBookmark(bookmarkMaterial, view);

                    } else {
                        Util.showNoInternetToast();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.ibdownload:
                // The download button's Material is read from the untagged view tag, unlike cards
                // and bookmarks.
                final Material material = (Material) view.getTag();
                String videoId = "";
                if (material.getLink().length() == 11) {
                    videoId = material.getLink();
                } else {
                    videoId = Util.getYouTubeId(material.getLink());
                }
                // If "<id>.mp4" is already in the cache, the user only sees the "saved offline"
                // message and no confirmation dialog appears.
                if (checkIfFileAlreadyExist("/" + videoId + ".mp4")) {
                    Util.showErrorSnackBar(coordinatorLayout,
                            getResources().getString(R.string.save_in_offline), Env.currentActivity);
                    break;
                }
                // A final copy is needed so the anonymous dialog listener can capture the id.
                final String finalVideoId = videoId;
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                // Only the "Yes" button starts the work. It shows the Util
                                // progress dialog, which the extraction callbacks or onPostExecute
                                // dismiss.
                                Util.showProDialog(Env.currentActivity);
                                extractFromYoutubeExtractor(material, finalVideoId);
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


                break;
            default:
                break;
        }

    }

    private void extractFromYoutubeExtractor(Material material, String videoId) {
        try {
            // Both fields must be set before the task starts, because initDownlaod reads
            // videoTitle to name the destination file once the stream URL is known.
            this.material = material;
            videoTitle = videoId;
            new AsyncTaskVideo().execute(videoId);
        } catch (Exception e) {
            // Only a failure to start the task lands here. Closing the dialog stops the spinner
            // from staying up.
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    private void downloadOfflineVideo(Material material, String videoId) {
        try {
            // The second argument is the chosen stream URL from onPostExecute, despite the
            // parameter name. The horizontal dialog is shown before the download begins so
            // progress callbacks have somewhere to report.
            showProgress(getResources().getString(R.string.save_video));
            // The Handler is created on the calling thread, which is the main thread when called
            // from onPostExecute. The downloader is given this activity as its listener.
            DownloadFileUrlConnectionImpl downloader = new DownloadFileUrlConnectionImpl(Env.currentActivity, new Handler(), this);
            initDownlaod(downloader, videoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDownlaod(DownloadFile downloader, String url) {
        downloadFile = downloader;
        // File(parent, "/x.mp4") resolves the leading-slash child under the parent. For a
        // videoTitle of "abc", the file lands at <cacheDir>/abc.mp4, the same path
        // checkIfFileAlreadyExist and checkAndDelete use.
        String destination = new File(Env.currentActivity.getCacheDir(), "/" + videoTitle + ".mp4").getAbsolutePath();
        downloadFile.download(url, destination);
    }

    protected DownloadFile.Listener listener;
    /**
     * The downloader of the most recent offline save, replaced on each new download.
     */
    protected DownloadFile downloadFile;

    /**
     * update book mark for materials
     *
     * @param material - data to update
     * @param v        ~ view
     */
    private void updateBookmark(Material material, View v) {
        try {
            // Flips the saved flag and then sets the icon to match the new state. This makes the
            // method its own inverse, which is how the failure paths revert an earlier toggle. The
            // view must be an AppCompatImageButton; any other view throws after the flag has
            // already flipped, and the exception is only logged.
            if (material.getSaved()) {
                material.setSaved(false);
            } else {
                material.setSaved(true);
            }
            if (material.getSaved()) {
                ((AppCompatImageButton) v).setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_round_bookmark));
            } else {
                ((AppCompatImageButton) v).setImageDrawable(getResources().
                        getDrawable(R.drawable.ic_round_unbookmark));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * api call to update bookmark
     *
     * @param material ~ current object
     * @param v        ~ bookmark button to revert on failure
     */
    private void callApiToUpdateBookmark(Material material, View v) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // The value sent is the state already toggled by updateBookmark, so the server receives
        // the new saved value, not the old one.
        Call<ResponceClass> call = apiInterface.UpdateBookmarkStudent(Config.getJwtToken(),
                material.getId(), (material.getSaved()));
        call.enqueue(new Callback<ResponceClass>() {
            @Override
            public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                Util.dismissProDialog();
                // Any response, successful or not, marks the page for refresh. A network failure
                // in onFailure does not.
                if (!doRefreshPage) {
                    doRefreshPage = true;
                }
                try {
                    Response<ResponceClass> res = response;
                    // Only a body with code 200 counts as success. A null body or any other code
                    // reverts the local toggle.
                    if (res.body() != null && res.body().getCode() == 200) {
                        if (material.getSaved()) {
                            Util.showSuccessSnackBar(coordinatorLayout,
                                    getResources().getString(R.string.material_has_been_saved), Env.currentActivity);
                        } else {
                            Util.showSuccessSnackBar(coordinatorLayout,
                                    getResources().getString(R.string.material_has_been_unsaved), Env.currentActivity);
                        }
                        // While the Bookmark chip is checked, the list is rebuilt so an unsaved
                        // material drops out of it at once.
                        if (chipBookMark.isChecked()) {
                            filterListByBookmark();
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout,
                                getResources().getString(R.string.server_error), Env.currentActivity);
                        updateBookmark(material, v);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showErrorSnackBar(coordinatorLayout,
                            getResources().getString(R.string.server_error), Env.currentActivity);
                    // A response that cannot be handled is treated like a server error: snackbar,
                    // then revert.
                    updateBookmark(material, v);
                }

            }

            // A network failure also dismisses the progress dialog opened before the call.
            @Override
            public void onFailure(Call<ResponceClass> call, Throwable t) {
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout,
                        getResources().getString(R.string.server_error), Env.currentActivity);
                t.printStackTrace();
                // The local toggle is undone so the icon and the saved flag match the server
                // again.
                updateBookmark(material, v);
            }

        });


    }


    /**
     * change the value on changing the chip
     *
     * @param checked    ~ changed by this
     * @param unChecked1 - colour will change to unselected colors
     * @param unChecked2
     * @param unChecked3
     * @param unChecked4
     * @param unChecked5
     */
    private void changeChipColour(final Chip checked, final Chip unChecked1, final Chip unChecked2, final Chip
            unChecked3, final Chip unChecked4, final Chip unChecked5) {
        try {
            // Colours only. The first chip gets the primary background with white text; the other
            // five get white with grey text. Callers must pass all six chips, selected one first.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checked.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    checked.setTextColor(getResources().getColor(R.color.white));
                    unChecked1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    unChecked1.setTextColor(getResources().getColor(R.color.material_grey800));
                    unChecked2.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    unChecked2.setTextColor(getResources().getColor(R.color.material_grey800));
                    unChecked3.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    unChecked3.setTextColor(getResources().getColor(R.color.material_grey800));
                    unChecked4.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    unChecked4.setTextColor(getResources().getColor(R.color.material_grey800));
                    unChecked5.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    unChecked5.setTextColor(getResources().getColor(R.color.material_grey800));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * view kind documents
     *
     * @param material ~ current kind
     */
    private void viewDocuments(Material material) {

        // The material link is a path relative to the server's base URL, joined without a
        // separator check, so it must not start with "/".
        final String url = APIClient.getBaseUrl() + material.getLink();
        // On Lollipop and later, a URL ending in ".pdf" (case-insensitive) opens in the in-app PDF
        // viewer with the full URL and the material id. Everything else is downloaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && url.toLowerCase().endsWith(".pdf")) {
            Intent intent = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("id", material.getId());
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } else {
            // Above N_MR1 the file goes to the app's own external Documents directory. Older
            // versions save into the public Downloads directory instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setTitle(material.getName());// Title for notification.
                request.setDescription(getResources().getString(R.string.downloading));// Description of notification.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);// Visibility of the download Notification
                request.setVisibleInDownloadsUi(false);// Hide the download from the system Downloads UI
                // The file name is taken from the URL.
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, URLUtil.guessFileName(url, null, null));
                ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            } else {
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url); // URL of the file to download.
                DownloadManager.Request request = new DownloadManager.Request(uri);  // Tell download manager about the file to download.
                request.setTitle(material.getName());// Title for notification.
                request.setDescription(getResources().getString(R.string.downloading));// Description of notification.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);// Visibility of the download Notification
                request.setVisibleInDownloadsUi(false);// Hide the download from the system Downloads UI
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null)); // Save into the public Downloads directory
                manager.enqueue(request);// Enqueue the download.
            }
            //Notify client once download is completed!
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent) {
                    paramAnonymousContext.unregisterReceiver(this);
                    Util.dismissProDialog();
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // This dialog stays open until the receiver above gets a completion broadcast.
            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }
    }


    /**
     * to show full screen image
     *
     * @param link ~ url of the image
     */
    private void showFullScreenImage(String link, String id) {
        try {
            //get the current time
            final long time = System.currentTimeMillis();
            final Dialog nagDialog = new Dialog(Env.currentActivity,
                    R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be cancelled, so the close button is the only way out and the
            // viewing-time report is always computed there.
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            // A Dialog has its own window, so the flag is set on the dialog window to cover the
            // preview.
            if (Config.getScreenShotMode()) {
                nagDialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE
                );
            }
            nagDialog.setContentView(R.layout.preview_image);
            ImageView btnClose = nagDialog.findViewById(R.id.btnIvClose);
            ImageView ivPreview = nagDialog.findViewById(R.id.iv_preview_image);
            // The touch handler lets the user pinch-zoom and pan the preview.
            ivPreview.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));
            // The link is a path joined to the API base URL, the same way documents are built, and
            // loaded with the disk and memory caching options from init.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + link, ivPreview, options);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    nagDialog.dismiss();
                    if (Util.hasInternet(getApplicationContext())) {
                        long cTime = System.currentTimeMillis();
                        /**
                         * now we have two values calculate when user seen data
                         */
                        long timeDifference = cTime - time;
                        // Milliseconds are turned into whole seconds by integer division: opening
                        // at t and closing at t + 12,750 ms reports 12. The report is sent only if
                        // there is internet at close time, with the user type, the constant 2 and
                        // the material id.
                        timeDifference = timeDifference / 1000;
                        Util.updateReport(Config.getUserType(), 2, timeDifference, id);
                    }


                }
            });
            nagDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // After a bookmark response, back returns RESULT_OK so the caller can reload. Otherwise
        // back behaves as normal.
        if (doRefreshPage) {
            setResult(Activity.RESULT_OK);
            supportFinishAfterTransition();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * filter kind of materials
     */
    private void filterListByVideo() {
        try {
            List<Material> chapterWiseMaterialDataList = new ArrayList<>();
            try {
                // The inner try catches a null chapter or list, so the grid still switches to the
                // empty state instead of keeping the old contents.
                List<Material> materialDataList = chapter.getMaterials();
                for (Material material : materialDataList) {
                    if (material.getType() == 2)
                        chapterWiseMaterialDataList.add(material);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setRecyclerView(chapterWiseMaterialDataList);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * filter kind of materials
     */
    private void filterListByOfflineVideo() {
        try {
            List<Material> chapterWiseMaterialDataList = new ArrayList<>();
            try {
                List<Material> materialDataList = chapter.getMaterials();
                // The id is derived for every material before the type check. A material with a
                // null link throws, which stops the loop and shows only the matches found so far.
                for (Material material : materialDataList) {
                    String videoId = "";
                    if (material.getLink().length() == 11) {
                        videoId = material.getLink();
                    } else {
                        videoId = Util.getYouTubeId(material.getLink());
                    }
                    // Both conditions must hold: type 2 and a cached "<id>.mp4". A video saved
                    // from another chapter never appears here.
                    if (material.getType() == 2 && checkIfFileAlreadyExist("/" + videoId + ".mp4")) {
                        chapterWiseMaterialDataList.add(material);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setRecyclerView(chapterWiseMaterialDataList);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * filter kind of materials
     */
    private void filterListByBookmark() {
        try {
            List<Material> chapterWiseMaterialDataList = new ArrayList<>();
            List<Material> materialDataList = chapter.getMaterials();
            for (Material material : materialDataList) {
                // Unlike the two video filters, an exception here skips setRecyclerView, so the
                // grid keeps whatever it showed before.
                if (material.getSaved())
                    chapterWiseMaterialDataList.add(material);
            }
            setRecyclerView(chapterWiseMaterialDataList);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * filter kind of materials
     */
    private void filterListByPhoto() {
        try {
            List<Material> chapterWiseMaterialDataList = new ArrayList<>();
            List<Material> materialDataList = chapter.getMaterials();
            for (Material material : materialDataList) {
                // Type 1 matches the photo branch in onClick.
                if (material.getType() == 1)
                    chapterWiseMaterialDataList.add(material);
            }
            setRecyclerView(chapterWiseMaterialDataList);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * filter kind of materials
     */
    private void filterListByDocument() {
        try {
            List<Material> chapterWiseMaterialDataList = new ArrayList<>();
            List<Material> materialDataList = chapter.getMaterials();
            for (Material material : materialDataList) {
                // Only type 0 counts as a document here, even though onClick treats every type
                // other than 1, 2 and 4 as one. Types such as 3 are therefore listed only under
                // All.
                if (material.getType() == 0)
                    chapterWiseMaterialDataList.add(material);
            }
            setRecyclerView(chapterWiseMaterialDataList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // The file stays at its destination, so later checks of checkIfFileAlreadyExist find it
        // and the Offline chip lists it.
        hideProgress();
        Util.showToast("Your video is saved offline Successfully");
        Log.e("Offline Video", url);
        Log.e("Offline Path", destinationPath);
    }

    @Override
    public void onFailure(Exception e) {
        Log.e("Offline Video", String.valueOf(e.getMessage()));
        hideProgress();
        // The partially written file is deleted so a half-finished video is never taken for a
        // saved one.
        checkAndDelete();
        Util.showErrorSnackBar(coordinatorLayout, e.getMessage(), Env.currentActivity);
    }

    @Override
    public void onFailure(Error e) {
        Log.e("Offline Video", String.valueOf(e.getMessage()));
        hideProgress();
        checkAndDelete();
        // The Error path additionally offers the storage-management screen through
        // callStorageIntent.
        callStorageIntent();
        Util.showErrorSnackBar(coordinatorLayout, e.getMessage(), Env.currentActivity);
    }

    /**
     * The name must start with "/" and is resolved under the cache directory, for example
     * "/abc.mp4" gives <cacheDir>/abc.mp4. Any exception counts as "not present".
     */
    private boolean checkIfFileAlreadyExist(String fileName) {
        boolean isFileExist = false;
        try {
            int FILE_COUNT = 1;
            File[] file = new File[FILE_COUNT];
            file[0] = new File(Env.currentActivity.getCacheDir(), fileName);
            if (file[0].exists()) {
                isFileExist = true;
            }
        } catch (Exception e) {
            isFileExist = false;
            e.printStackTrace();
        }
        return isFileExist;
    }

    private void callStorageIntent() {
        final Intent intent = new Intent();
        // The action string is the platform's storage-management action. The intent is started
        // only when the user taps OK on the dialog, which cannot be cancelled.
        intent.setAction("android.os.storage.action.MANAGE_STORAGE");
        try {
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(Env.currentActivity);
            builder1.setTitle(Env.currentActivity.getResources().getString(R.string.exo_download_failed) + "!");
            builder1.setMessage(Env.currentActivity.getResources().getString(R.string.out_of_memory))
                    .setCancelable(false)
                    .setPositiveButton(Env.currentActivity.getResources().getString(R.string.OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                    startActivity(intent);
                                }
                            });
            final AlertDialog alert11 = builder1.create();
            alert11.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void checkAndDelete() {
        try {
            // Targets the file of the most recently started extraction, because videoTitle is
            // overwritten each time one starts.
            File file = new File(Env.currentActivity.getCacheDir(), "/" + videoTitle + ".mp4");
            boolean isFileDeleted = false;
            if (file.exists()) {
                isFileDeleted = file.delete();
            }

            // Logged at error level whether or not a file was found and deleted.
            Log.e("Error", "Error While downloading data, delete downloading file status: " + isFileDeleted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(long l, long l1) {
        // Sets the dialog to the first argument as a percentage of the second: 512 of 2048 gives
        // 25.0, shown as 25. A total of 0 gives Infinity (or NaN for 0 of 0), which the int cast
        // turns into Integer.MAX_VALUE (or 0).
        double per = calculatePercentage(l, l1);
        pDialog.setProgress((int) per);
    }


    public void showProgress(String msg) {
        try {
            // The user may dismiss this dialog, but nothing here stops the download, and the
            // listener callbacks still arrive.
            pDialog.setCancelable(true);
            pDialog.setTitle(getResources().getString(R.string.Please_wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // A maximum of 100 matches the percentage scale used by onProgressUpdate.
            pDialog.setMax(100);
            pDialog.setMessage(msg);
            // An already showing dialog is closed first, so show() starts the dialog fresh with
            // the new message.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
        // Percentage of obtained in total, computed in double: 30 of 120 gives 25.0.
        return obtained * 100 / total;
    }


    /**
     * Gets the stream list on a worker thread, then picks a stream and starts the download in
     * onPostExecute on the main thread.
     */
    private class AsyncTaskVideo extends AsyncTask<String, String, List<AdaptiveVideoStream>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AdaptiveVideoStream> doInBackground(String... args) {
            YoutubeJExtractor extractor = new YoutubeJExtractor();
            final List<AdaptiveVideoStream> ytListOfStreams = new ArrayList<>();
            try {
                if (!TextUtils.isEmpty(args[0])) {
                    // The returned list holds streams only if onSuccess has filled it by the time
                    // extract returns. Otherwise onPostExecute receives an empty list and does
                    // nothing.
                    extractor.extract(args[0], new JExtractorCallback() {
                        List<AdaptiveVideoStream> videoStreamList = null;
                        List<MuxedStream> videoStreamListMux = null;

                        @Override
                        public void onSuccess(@NotNull YoutubeVideoData youtubeVideoData) {
                            Util.dismissProDialog();
                            if (youtubeVideoData != null) {
                                videoStreamList = youtubeVideoData.getStreamingData().getAdaptiveVideoStreams();
                                videoStreamListMux = youtubeVideoData.getStreamingData().getMuxedStreams();
                                // When muxed streams exist, the adaptive list is emptied and
                                // refilled with AdaptiveVideoStream wrappers copying each muxed
                                // stream's MIME type, bitrate, itag, URL, average bitrate, quality
                                // label and projection. The remaining fields get zeros and empty
                                // strings, so the 360p search below runs over muxed streams.
                                if (null != videoStreamListMux && videoStreamListMux.size() > 0) {
                                    videoStreamList.clear();
                                    for (MuxedStream videoData : videoStreamListMux) {
                                        AdaptiveVideoStream adaptiveVideoStream = new AdaptiveVideoStream(videoData.getMimeType(), "",
                                                videoData.getBitrate(),
                                                videoData.getItag(),
                                                videoData.getUrl(),
                                                videoData.getAverageBitrate(),
                                                0,
                                                0,
                                                "",
                                                videoData.getQualityLabel(),
                                                videoData.getProjectionType()
                                        );

                                        videoStreamList.add(
                                                adaptiveVideoStream
                                        );
                                    }
                                }
                            }
                            // Replaces the contents of the outer list rather than the reference,
                            // because the anonymous callback can only modify the captured final
                            // list.
                            ytListOfStreams.clear();
                            ytListOfStreams.addAll(videoStreamList);
                        }

                        @Override
                        public void onNetworkException(@NotNull YoutubeRequestException e) {
                            e.printStackTrace();
                            Util.dismissProDialog();
                            Util.showErrorSnackBar(coordinatorLayout, "Video is not available.", Env.currentActivity);
                        }

                        @Override
                        public void onError(@NotNull Exception e) {
                            e.printStackTrace();
                            Util.dismissProDialog();
                            Util.showErrorSnackBar(coordinatorLayout, "Video is not available.", Env.currentActivity);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();

                Util.showErrorSnackBar(
                        coordinatorLayout, "Video is not available.", Env.currentActivity);
            }
            // An id that is empty skips extraction, so an empty list comes back.
            return ytListOfStreams;
        }

        @Override
        protected void onPostExecute(List<AdaptiveVideoStream> ytFiles) {
            // The dialog from the confirmation click is closed first, whether or not a stream was
            // found.
            Util.dismissProDialog();
            super.onPostExecute(ytFiles);
            if (ytFiles.size() > 0) {
                String downloadLink = "";
                for (AdaptiveVideoStream file : ytFiles) {
                    // The first stream whose quality label equals "360P" ignoring case wins, so
                    // "360p" matches. If none matches, nothing is downloaded and no message is
                    // shown.
                    if (!TextUtils.isEmpty(file.getQualityLabel()) && file.getQualityLabel().equalsIgnoreCase("360P")) {
                        downloadLink = file.getUrl();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(downloadLink)) {
                    downloadOfflineVideo(material, downloadLink);
                }
            } else {
                // An empty stream list ends here silently. The error callbacks have already shown
                // any message.
                return;
            }
        }
    }

}
