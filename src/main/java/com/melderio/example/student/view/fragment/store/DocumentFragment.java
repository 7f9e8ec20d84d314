/*
 * Shows the download links of one lesson's material in a list and acts on taps on each row's
 * action button. Hosting code passes the material to setDataOnUi, which builds a DocumentAdapter
 * with this fragment as its click listener. onClick then reads the link and view holder that are
 * tagged on the button. A button labelled Download queues the file with the system DownloadManager
 * and shows a progress dialog until a download-complete broadcast closes it. A button labelled
 * View opens a PDF viewer activity or, for other files, a zoomable full-screen image dialog that
 * uses the image options built in init.
 */
package com.melderio.example.student.view.fragment.store;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.student.adapter.store.DocumentAdapter;
import com.melderio.example.student.dao.StoreDetailData;
import com.melderio.example.student.view.activity.ViewPdfStudentActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class DocumentFragment extends BaseFragment {
    private RecyclerView recycler_view;
    private TextView txtNoData;
    private DocumentAdapter documentAdapter;
    private View.OnClickListener onClickListener;
    /**
     * Display options for the full-screen image: the loaded bitmap is cached in memory and on
     * disk, and EXIF orientation is honoured.
     */
    private DisplayImageOptions options;
    private FirebaseAnalytics mFirebaseAnalytics;
    private StoreDetailData.CourseBean courseBean;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_document, container, false);
        // Activity.runOnUiThread runs the Runnable at once when called from the main thread, as
        // here, so the views are bound before the view is returned and setDataOnUi can use them.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                DocumentFragment.this.init(view);
            }
        });
        return view;
    }

    private void init(View view) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(Env.currentActivity);
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
            // The fragment itself is the click listener handed to each adapter, so taps on row
            // buttons arrive in onClick below.
            onClickListener = this;
            recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
            txtNoData = (TextView) view.findViewById(R.id.txtNoData);
            recycler_view.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_the_file:
                // The button carries the link under the txtAmount key and its row's view holder
                // under the txtDate key; these casts rely on the tags holding exactly those types.
                StoreDetailData.CourseBean.LessonsBean.MaterialBean.LinksBean links = (StoreDetailData.CourseBean.LessonsBean.MaterialBean.LinksBean) view.getTag(R.id.txtAmount);
                DocumentAdapter.DocumentAdapterViewHolders holders = (DocumentAdapter.DocumentAdapterViewHolders) view.getTag(R.id.txtDate);
                // The link is appended to the API base URL, and that one full URL is used both for
                // downloading and for viewing.
                final String url = APIClient.getBaseUrl() + links.getLink();
                // The button's trimmed label picks the action: exactly "Download" or "View"; any
                // other label makes the tap do nothing.
                if (holders.download_the_file.getText().toString().trim().equals("Download")) {
                    // Logs the download as a named screen in Firebase Analytics before the request
                    // is queued.
                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "Student Course Document Download", null);

                    // Above N_MR1, that is from API 26 on, the file goes to the app's own external
                    // Documents folder, and older versions save to the public Downloads folder.
                    // Both name the file after the URL's last path segment, so a URL ending in
                    // /notes.pdf is saved as notes.pdf.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        holders.download_the_file.setClickable(false);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setTitle(links.getLink());
                        request.setDescription(getResources().getString(R.string.downloading));
                        // The system notification shows during the download and stays after it
                        // completes, and the file is kept out of the Downloads app's list.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setVisibleInDownloadsUi(false);
                        request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, Uri.parse(url).getLastPathSegment());
                        DownloadManager manager = (DownloadManager) Env.currentActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                        // enqueue only queues the request and returns; the transfer itself runs in
                        // the system download service.
                        manager.enqueue(request);
                        holders.download_the_file.setClickable(true);
                    } else {
                        DownloadManager downloadManager = (DownloadManager) Env.currentActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                        Uri Download_Uri = Uri.parse(url);
                        holders.download_the_file.setClickable(false);
                        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                        request.setTitle(links.getLink());
                        request.setDescription(getResources().getString(R.string.downloading));
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setVisibleInDownloadsUi(false);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Download_Uri.getLastPathSegment());
                        downloadManager.enqueue(request);
                        holders.download_the_file.setClickable(true);
                    }
                    // Closes the progress dialog on the first download-complete broadcast this
                    // receiver gets, whichever download that broadcast reports.
                    BroadcastReceiver onComplete = new BroadcastReceiver() {
                        public void onReceive(Context ctxt, Intent intent) {
                            ctxt.unregisterReceiver(this);
                            Util.dismissProDialog();
                        }
                    };

                    // A new receiver is registered on every Download click and unregisters
                    // itself when the first download-complete broadcast reaches it.
                    Env.currentActivity.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    // Progress dialog shown after the receiver is registered; only that receiver
                    // dismisses it.
                    Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
                } else if (holders.download_the_file.getText().toString().trim().equals("View")) {
                    // The extension check is case-insensitive, so names ending in .pdf or .PDF
                    // both open the PDF viewer, which receives the full URL and the link id.
                    if (url.toLowerCase().endsWith(".pdf") == true) {
                        Intent intent = new Intent(Env.currentActivity, ViewPdfStudentActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("id", links.get_id());
                        startActivity(intent);
                        Util.startAct(Env.currentActivity);
                    } else if (!TextUtils.isEmpty(url)) {
                        // Any other non-empty URL is treated as an image and shown in the preview
                        // dialog.
                        showFullScreenImage(url);
                    }
                }


                break;
        }
    }


    /**
     * Fills the list with a lesson's material, building a fresh adapter on each call. A null
     * material or an empty link list shows the no-data text instead. A null link list throws
     * inside the try and is only printed, leaving the views unchanged. The views come from init,
     * so this works only after onCreateViewPost has run.
     */
    public void setDataOnUi(StoreDetailData.CourseBean.LessonsBean.MaterialBean data) {
        try {
            if (data != null && data.getLinks().size() > 0) {
                recycler_view.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
                documentAdapter = new DocumentAdapter(Env.currentActivity, onClickListener, data.getLinks());
                recycler_view.setAdapter(documentAdapter);

            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the image at imagePath in a title-less full-screen dialog over a transparent
     * background, with pinch-to-zoom handled by the touch listener on the image.
     */
    private void showFullScreenImage(String imagePath) {
        try {
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside taps cannot close the dialog, so the close button is the
            // only way to dismiss it.
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            nagDialog.setContentView(R.layout.preview_image);
            ImageView btnIvClose = (ImageView) nagDialog.findViewById(R.id.btnIvClose);
            ImageView ivPreview = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);
            ivPreview.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));


            // Loads the image asynchronously with the options from init. A progress dialog appears
            // when loading starts, and each end state (failed, complete or cancelled) dismisses
            // it, so it does not outlast the load.
            ImageLoader.getInstance()
                    .displayImage(imagePath, ivPreview, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.Opening_image));
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Util.dismissProDialog();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Util.dismissProDialog();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            Util.dismissProDialog();
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {

                        }
                    });

            btnIvClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    nagDialog.dismiss();
                }
            });
            // The dialog is shown at once, while the image may still be loading behind the
            // progress dialog.
            nagDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
