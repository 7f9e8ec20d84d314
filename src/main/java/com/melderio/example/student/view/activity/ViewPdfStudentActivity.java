/*
 * Shows a PDF given by the "url" extra as a vertically paged view. If a file named after the URL
 * is already in the cache directory, it is opened straight away. Otherwise a progress dialog is
 * shown and a VerticalViewPager is built with the URL and this activity as its
 * DownloadFile.Listener, so the listener callbacks drive progress, opening, or cleanup and error
 * messages. While paging, a small indicator card slides in with "page/total" and slides out again.
 * The time from init to destruction is reported in seconds together with the "id" extra.
 */
package com.melderio.example.student.view.activity;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

public class ViewPdfStudentActivity extends BaseActivity implements DownloadFile.Listener {

    private String url = "";
    private LinearLayout llRoot;
    private VerticalViewPager verticalViewPager;
    private ProgressDialog pDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private CoordinatorLayout coordinatorLayout;
    private PDFPagerAdapter adapter;
    private CardView indicatorCard;
    private TextView indicatorText;
    private boolean isHide = true;
    private ImageView ic_back;
    private long now = -1;
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays, so it is set
        // before the layout is inflated whenever the config asks for it.
        if (Config.getScreenShotMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_view_pdf);

        // A missing extra falls back to an empty string, so the empty-URL branch in init handles
        // it instead of a null.
        if (getIntent().hasExtra("url"))
            url = getIntent().getStringExtra("url");
        else
            url = "";
        if (getIntent().hasExtra("id"))
            id = getIntent().getStringExtra("id");
        else
            id = "";
        // onCreate already runs on the UI thread, so runOnUiThread runs init immediately rather
        // than queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

    }

    private void init() {
        try {
            // Start time for the reading-time report sent in onDestroy.
            now = System.currentTimeMillis();
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            pDialog = new ProgressDialog(Env.currentActivity);
            ic_back = (ImageView) findViewById(R.id.ic_back);
            llRoot = (LinearLayout) findViewById(R.id.llRoot);
            indicatorCard = (CardView) findViewById(R.id.indicatorCard);
            indicatorText = (TextView) findViewById(R.id.indicatorText);
            // Starts the indicator card off-screen and marks it hidden, so the first page change
            // slides it in.
            hideIndicator();
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);


            ic_back.setOnClickListener(this);
                    if (!TextUtils.isEmpty(url)) {

                        // A file already in the cache skips the download, and verticalViewPager
                        // stays null so openFile creates a plain one.
                        if (!checkIfFileAlreadyExist(url)) {
                            showProgress(getResources().getString(R.string.Opening_File));
                            verticalViewPager = new VerticalViewPager(Env.currentActivity, url, this);
                        } else
                            openFile(url); //No need to download if file exist, we can directly open it

                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Url_not_supported), Env.currentActivity);
                    }

            mFirebaseAnalytics.setCurrentScreen(this,"Student Material Pdf",null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkIfFileAlreadyExist(String url) {
        try {
            File file = new File(Env.currentActivity.getCacheDir(), FileUtil.extractFileNameFromURL(url));
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ic_back) {
            finish();
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        openFile(url);
    }

    private void openFile(String url) {
        //The PDF file is in the cache, so we can display it
        try {
            hideProgress();
            // The adapter is given only the file name derived from the URL, the same name the
            // cache checks use.
            adapter = new PDFPagerAdapter(Env.currentActivity, FileUtil.extractFileNameFromURL(url), getWindow());
            // Non-null only when the download constructor in init ran; the cached path needs a
            // fresh pager here.
            if (verticalViewPager == null)
                verticalViewPager = new VerticalViewPager(this);
            verticalViewPager.setAdapter(adapter);
            // The page count is read once, so every indicator label uses the count from when the
            // file was opened.
            final int total = adapter.getCount();
            verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The card slides in only when hidden and is hidden again after 1000 ms; page
                    // changes while it is showing only update the text.
                    if (isHide) {
                        showIndicator();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideIndicator();
                            }
                        }, 1000);
                    }
                    // Positions are zero-based, so position 2 of a 10-page file reads "3/10".
                    indicatorText.setText((position + 1) + "/" + total);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The pager is added to the root only after the adapter and listener are set, filling
            // the width and wrapping its height.
            llRoot.addView(verticalViewPager, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            Util.dismissProDialog();
            e.printStackTrace();
        }

    }

    private void hideIndicator() {
        isHide = true;
        // With one value, the animator moves from the card's current translationY to -100 over 200
        // ms, and showIndicator moves it to 100.
        ObjectAnimator hideTranslate = ObjectAnimator.ofFloat(indicatorCard, "translationY", -100);
        hideTranslate.setDuration(200);
        hideTranslate.start();
    }

    private void showIndicator() {
        isHide = false;
        ObjectAnimator showTranslate = ObjectAnimator.ofFloat(indicatorCard, "translationY", 100);
        showTranslate.setDuration(200);
        showTranslate.start();
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        hideProgress();
        // Removes any partial file, so the next attempt does not find it in the cache and open it
        // as if it were complete.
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
        Intent intent = new Intent();
        // The intent is only started from the dialog's OK button, after the dialog is dismissed.
        intent.setAction("android.os.storage.action.MANAGE_STORAGE");
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Env.currentActivity);
            alertDialog.setTitle(Env.currentActivity.getResources().getString(R.string.exo_download_failed) + "!");

            alertDialog
                    .setMessage(Env.currentActivity.getResources().getString(R.string.out_of_memory))
                    .setCancelable(false)
                    .setPositiveButton(Env.currentActivity.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // open the system storage manager
                            startActivity(intent);
                        }
                    });
            AlertDialog alert = alertDialog.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Delete broken file, so that we can try again
    private void checkAndDelete() {
        try {
            // Same cache path as checkIfFileAlreadyExist, so deleting here makes the next check
            // return false.
            File file = new File(Env.currentActivity.getCacheDir(), FileUtil.extractFileNameFromURL(url));
            boolean deleted = false;
            if (file.exists()) deleted = file.delete();

            Log.e("Error", "Error While downloading data, delete downloading file status: " + deleted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onProgressUpdate(long downloaded, long total) {
        // The dialog's max is 100, so the percentage maps straight to progress: 512 of 2048 bytes
        // gives 25.0, shown as 25.
        double calculatePercentage = calculatePercentage(downloaded, total);
        pDialog.setProgress((int) calculatePercentage);
    }

    @Override
    protected void onDestroy() {
        // The report is sent only when the device is online.
        if (Util.hasInternet(getApplicationContext())) {
            long lastTime = System.currentTimeMillis();
            // Whole seconds, truncated: 95400 ms elapsed gives 95.
            long tasksec = (lastTime - now) / 1000;
            Util.updateReport(Config.getUserType(), 2, tasksec, id);
        }

        super.onDestroy();
        // The adapter exists only after openFile succeeded; closing it releases the open PDF.
        if (adapter != null) adapter.close(); //close the file
    }

    //Progress bar for indicate user that we are loading a file
    public void showProgress(String dialogMessage) {
        try {
            pDialog.setCancelable(true);
            pDialog.setTitle(getResources().getString(R.string.Please_wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMax(100);
            pDialog.setMessage(dialogMessage);
            // Dismissing first and then showing again makes the dialog show the new title, style
            // and message.
            if (pDialog.isShowing()) pDialog.dismiss();
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress() {
        try {
            if (pDialog.isShowing()) pDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These checks run on every resume, not just once in onCreate, so changes made while the
        // activity was in the background are caught.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }
        String packageNoInstalled = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(packageNoInstalled)) {
            Util.showOKSettingIntentDialog(packageNoInstalled);
        }
        if (Util.isEmulatorDetect()) {
            Util.showPermissionDenied();
        }
    }

    public double calculatePercentage(double obtained, double total) {
        // No guard on total: a total of 0 gives an infinite or NaN double rather than an
        // exception.
        return obtained * 100 / total;
    }


}
