/*
 * Shows a PDF, whose URL comes in the launching intent, as a vertically paged viewer that blocks
 * screenshots. init looks in the cache directory for a file named after the URL. On a hit it opens
 * the file at once; otherwise it shows a horizontal progress dialog and builds VerticalViewPager
 * with the URL and this activity as its DownloadFile.Listener. onProgressUpdate, onSuccess and the
 * onFailure overloads then drive the dialog, openFile and cleanup. openFile puts a PDFPagerAdapter
 * over the cached file, adds the pager to llRoot, and slides a page-counter card in on page
 * changes; onDestroy reports seconds spent on screen and closes the adapter.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.views.VerticalViewPager;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.firebase.analytics.FirebaseAnalytics;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;

public class ViewPdfTeacherActivity extends BaseActivity implements DownloadFile.Listener {

    private PDFPagerAdapter adapter;
    private VerticalViewPager verticalViewPager;
    private LinearLayout llRoot;
    private CardView indicatorCard;
    private TextView indicatorText;
    /**
     * True while the indicator card sits in its hidden position; onPageSelected starts a
     * show-then-hide cycle only when this is true, so page changes during the one-second display
     * just update the text.
     */
    private boolean isHide = true;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Source URL from the "url" extra; the name FileUtil.extractFileNameFromURL derives from it is
     * the cache file name used by checkIfFileAlreadyExist, openFile and checkAndDelete.
     */
    private String url = "";

    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog pDialog;

    /**
     * Epoch milliseconds at the time init ran; onDestroy subtracts it to get the seconds spent on
     * this screen.
     */
    private long now = -1;
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays for the
        // whole life of this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_view_pdf);

        // Missing extras become empty strings, so init shows the unsupported-URL snackbar instead
        // of failing on null.
        url = getIntent().hasExtra("url") ? getIntent().getStringExtra("url") : "";
        id = getIntent().hasExtra("id") ? getIntent().getStringExtra("id") : "";

        // onCreate runs on the main thread, so runOnUiThread calls init immediately rather than
        // posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            now = System.currentTimeMillis();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            // The dialog is only created here, so showProgress, hideProgress and onProgressUpdate
            // depend on init having run first.
            pDialog = new ProgressDialog(Env.currentActivity);

            ImageView ic_back = (ImageView) findViewById(R.id.ic_back);
            llRoot = (LinearLayout) findViewById(R.id.llRoot);

            indicatorCard = (CardView) findViewById(R.id.indicatorCard);
            indicatorText = (TextView) findViewById(R.id.indicatorText);

            // Starts the card at -100 px translation so the first page change can slide it into
            // view.
            hideIndicator();
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

            ic_back.setOnClickListener(this);
            if (!TextUtils.isEmpty(url)) {
                if(!checkIfFileAlreadyExist(url)) {
                    showProgress(getResources().getString(R.string.Opening_File));
                    // The pager receives the URL and this listener; the outcome comes back through
                    // onSuccess or an onFailure overload, and each of these dismisses the progress
                    // dialog.
                    verticalViewPager = new VerticalViewPager(Env.currentActivity, url, this);
                } else {
                    // fromCache true lets openFile delete the cached copy if it cannot be opened.
                    openFile(url, true);
                }
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Url_not_supported), Env.currentActivity);
            }
            mFirebaseAnalytics.setCurrentScreen(this, "Teacher Material Pdf", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideIndicator() {
        isHide = true;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(indicatorCard, "translationY", -100.0f);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    private void showIndicator() {
        isHide = false;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(indicatorCard, "translationY", 100.0f);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }


    /**
     * Any exception, including one from deriving the file name, yields false, so the caller falls
     * back to the download path.
     */
    private boolean checkIfFileAlreadyExist(String mUrl) {
        boolean isFileAlreadyExist = false;
        try {
            File file = new File(Env.currentActivity.getCacheDir(), FileUtil.extractFileNameFromURL(mUrl));
            if (file.exists()) {
                isFileAlreadyExist = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
            isFileAlreadyExist = false;
        }
        return isFileAlreadyExist;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ic_back) {
            finish();
            Util.endAct(Env.currentActivity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, so these Util checks repeat each time,
        // not only at first launch.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }

        String packageName = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(packageName)) {
            Util.showOKSettingIntentDialog(packageName);
        }

        if (Util.isEmulatorDetect()) {
            Util.showPermissionDenied();
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // After downloading file here you can display the PDF
        openFile(url, false);
    }

    /**
     * Shared by the cache hit path and onSuccess. hideProgress comes first so the dialog is gone
     * even if the adapter throws. The pager built for a download is reused; a cache hit never
     * built one, so one is created here.
     */
    private void openFile(String url, boolean fromCache) {
        try {
            hideProgress();
            adapter = new PDFPagerAdapter(Env.currentActivity, FileUtil.extractFileNameFromURL(url), getWindow());
            if (verticalViewPager == null) {
                verticalViewPager = new VerticalViewPager(this);
            }
            verticalViewPager.setAdapter(adapter);
            // Read once after setAdapter; the page listener captures this count and never re-reads
            // it.
            int total = adapter.getCount();
            verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // While the card is showing, isHide is false, so only one delayed hide is
                    // posted per display.
                    if (isHide) {
                        showIndicator();
                        final Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // hide after 1000 millisecond or 1 second
                                hideIndicator();
                            }
                        }, 1000);
                    }
                    // position is zero-based: selecting the first of 12 pages shows "1/12".
                    indicatorText.setText((position + 1) + "/" + total);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            llRoot.addView(verticalViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
            // A cached copy that cannot be opened is removed, so the next visit downloads it again.
            if (fromCache) {
                checkAndDelete();
            }
            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Url_not_supported), Env.currentActivity);
        }
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        // Deleting the file the URL maps to stops a partial download from later passing
        // checkIfFileAlreadyExist as a cached copy.
        hideProgress();
        checkAndDelete();
        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Url_not_supported), Env.currentActivity);
    }

    @Override
    public void onFailure(Error e) {
        e.printStackTrace();
        hideProgress();
        checkAndDelete();
        callStorageIntent();
        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Device_is_out_of_memory), Env.currentActivity);
    }

    private void callStorageIntent() {
        Intent storageIntent = new Intent();
        // StorageManager.ACTION_MANAGE_STORAGE opens the system screen for freeing storage; the
        // intent is only started from the OK button.
        storageIntent.setAction(android.os.storage.StorageManager.ACTION_MANAGE_STORAGE);
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
            builder.setTitle(Env.currentActivity.getResources().getString(R.string.exo_download_failed) + "!");
            // Not cancelable, so OK is the only way to close the dialog, and it always launches
            // the storage intent.
            builder.setMessage(Env.currentActivity.getResources().getString(R.string.out_of_memory))
                    .setCancelable(false)
                    .setPositiveButton(Env.currentActivity.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            startActivity(storageIntent);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works from the url field, not a parameter; the log reports false both when no file existed
     * and when deletion failed.
     */
    private void checkAndDelete() {
        try {
            File file = new File(Env.currentActivity.getCacheDir(), FileUtil.extractFileNameFromURL(url));
            boolean isDeleted = false;
            if (file.exists()) {
                isDeleted = file.delete();
            }
            Log.e("Error", "Error While downloading data, delete downloading file status: " + isDeleted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onProgressUpdate(long downloadedBytes, long totalBytes) {
        // Example: 512000 of 2048000 bytes gives 25.0, cast to 25 on a dialog whose maximum is
        // 100.
        double calculatePercentage = calculatePercentage(downloadedBytes, totalBytes);
        pDialog.setProgress((int) (calculatePercentage));
    }

    @Override
    protected void onDestroy() {
        // Reported only when online. Integer division gives whole seconds, e.g. 90500 ms becomes
        // 90.
        if(Util.hasInternet(this.getApplicationContext())) {
            long report_now = System.currentTimeMillis();
            long duration = (report_now - now)/1000;
            Util.updateReport(Config.getUserType(), 2, duration, id);
        }
        super.onDestroy();
        // adapter is set only once openFile gets as far as creating it, hence the null check.
        if (adapter != null) {
            adapter.close();
        }
    }

    public void showProgress(String mMessage) {
        try {
            pDialog.setCancelable(true);
            pDialog.setTitle(getResources().getString(R.string.Please_wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // A maximum of 100 matches the percentage onProgressUpdate passes in.
            pDialog.setMax(100);
            pDialog.setMessage(mMessage);
            // A dialog already showing is dismissed and shown again, so a repeated call redisplays
            // it with the new message.
            if (pDialog.isShowing())
                pDialog.dismiss();
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress() {
        try {
            if(pDialog.isShowing())
                pDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double calculatePercentage(double obtained, double total) {
        // Plain double arithmetic: a total of 0 gives Infinity or NaN rather than throwing.
        return obtained * 100 / total;
    }
}
