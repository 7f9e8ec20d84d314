/*
 * Shows the attachments of one live class as a two-column grid, filters them by type with three
 * chips, and reloads them when the server pushes a change. The starting list arrives serialized in
 * the launching intent. init builds the views and a socket.io connection, and setRecyclerView
 * copies materialBeans into filterBeans, which the adapter displays. A "new_material" socket event
 * triggers getAttachments, whose REST response replaces materialBeans and rebuilds the grid.
 * Tapping a card opens a type 1 item in a zoomable image dialog and a type 0 item in the PDF
 * viewer or through DownloadManager.
 */
package com.melderio.example.student.view.activity.liveclass;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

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
import com.melderio.example.student.adapter.liveclass.AttachmentListCardsAdapter;
import com.melderio.example.teacher.dao.LiveClassAttachData;
import com.melderio.example.teacher.views.activity.batch.ViewPdfTeacherActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mlsdev.animatedrv.AnimatedRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import droidninja.filepicker.utils.GridSpacingItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttachmentListActivity extends BaseActivity {

    /**
     * Opened in init with its listeners attached there; onDestroy disconnects it and removes all
     * of them.
     */
    private Socket mSocket;
    private AnimatedRecyclerView animatedRecyclerView;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar subject_name_detail;
    private String postPath = "", name,fileType = "";
    private ProgressDialog pDialog;
    private ArrayList<String> files = new ArrayList<>();
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;
    private FirebaseAnalytics mFirebaseAnalytics;
    public static final int RequestPermissionCode = 1;
    private AppCompatTextView txtNoData;
    private FloatingActionButton fbCreateNew;
    /**
     * Full list from the intent or the server, and the source every chip filter reads from;
     * getAttachments refills it in place.
     */
    private ArrayList<LiveClassAttachData.MaterialBean> materialBeans = new ArrayList<>();
    /**
     * The subset currently shown. The adapter holds this same list object, so it is cleared and
     * refilled in place and then announced with notifyDataSetChanged rather than reassigned.
     */
    private ArrayList<LiveClassAttachData.MaterialBean> filterBeans = new ArrayList<>();
    /**
     * Each defaults to an empty string when the intent lacks the "id" or "name" extra; the id is
     * what getAttachments queries.
     */
    private String liveClassId = "", liveClassName = "";
    /**
     * Created only when setRecyclerView finds at least one item, so it stays null while the list
     * has always been empty.
     */
    private AttachmentListCardsAdapter attachmentCardsAdapter = null;
    private Chip chipAll, chipPhoto, chipDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        liveClassId = intent.hasExtra("id") ? intent.getStringExtra("id") : "";
        liveClassName = intent.hasExtra("name") ? intent.getStringExtra("name") : "";
        Bundle args = intent.getBundleExtra("BUNDLE");
        // The launching intent must carry a Bundle under "BUNDLE" that holds the list under
        // "ARRAYLIST".
        materialBeans = (ArrayList<LiveClassAttachData.MaterialBean>) args.getSerializable("ARRAYLIST");
        setContentView(R.layout.activity_attachment_liveclass);

        // onCreate already runs on the UI thread, so runOnUiThread runs init at once; the layout
        // is set first so that init can find its views.
        runOnUiThread(new Runnable() {
            public void run() {
                init();
            }
        });
    }

    /**
     * Any exception here is only printed, so a failure part way through leaves the later views
     * unbound.
     */
    private void init() {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            pDialog = new ProgressDialog(Env.currentActivity);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            // The activity itself is the click listener. The same listener goes to the adapter, so
            // card taps reach onClick with the id root.
            onClickListener = this;
            AppCompatImageButton icCross = findViewById(R.id.ic_cross);
            txtNoData = findViewById(R.id.txtNoData);
            subject_name_detail = (Toolbar) findViewById(R.id.subject_name_detail);
            subject_name_detail.setTitle(liveClassName);
            fbCreateNew = findViewById(R.id.fbCreateNew);
            chipAll = findViewById(R.id.chipAll);
            chipDocument = findViewById(R.id.chipDocument);
            chipPhoto = findViewById(R.id.chipPhoto);
            animatedRecyclerView = (AnimatedRecyclerView) findViewById(R.id.download_data_recycler_view);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(Env.currentActivity, 2);
            animatedRecyclerView.setLayoutManager(gridLayoutManager);
            // Two spans with spacing 20; the last argument also applies the spacing at the outer
            // edges.
            animatedRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 20, true));
            animatedRecyclerView.setItemAnimator(new DefaultItemAnimator());
            icCross.setOnClickListener(this);
            fbCreateNew.setVisibility(View.GONE);
            chipAll.setOnClickListener(this);
            chipDocument.setOnClickListener(this);
            chipPhoto.setOnClickListener(this);

            IO.Options opts = new IO.Options();
            // forceNew builds a new Manager instead of reusing a cached one for the same URL, so
            // each instance of this screen has its own connection. The JWT goes in the handshake
            // query, and only the WebSocket transport is tried.
            opts.forceNew = true;
            opts.query = "token=" + Config.getJwtToken();
            opts.transports = new String[]{"websocket"};
            mSocket = IO.socket(APIClient.getBaseUrl(), opts);
            // A server push of new material triggers a full reload through onNewListEvent; the
            // other listeners only log.
            mSocket.on("new_material", onNewListEvent);
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "Connected Now");
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "DisConnected Now");
                }
            }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_CONNECT_ERROR Now");
                }
            }).on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_RECONNECTING Now");
                }
            }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket", "EVENT_CONNECT_TIMEOUT Now");
                }
            });

            // connect is asynchronous, so connected() right after it is normally still false. The
            // EVENT_CONNECT listener reports the actual connection.
            mSocket.connect();
            if (mSocket.connected()) {
                Log.e("Socket", "Connected");
            }

            setRecyclerView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the shown list to every item and builds a new adapter, so any chip filter in effect
     * is dropped. With items, the grid is shown and its layout animation scheduled. With no items,
     * or on any exception, the grid is hidden and the no-data text shown.
     */
    private void setRecyclerView() {
        try {
            filterBeans.clear();
            filterBeans.addAll(materialBeans);
            if (filterBeans != null && filterBeans.size() > 0) {
                attachmentCardsAdapter = new AttachmentListCardsAdapter(AttachmentListActivity.this, filterBeans, onClickListener);
                animatedRecyclerView.setAdapter(attachmentCardsAdapter);
                animatedRecyclerView.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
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

    /**
     * Socket callbacks run on the socket's own thread, so the reload is posted to the UI thread;
     * the payload is checked only for being non-empty and is not parsed.
     */
    private Emitter.Listener onNewListEvent = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final String data = args[0].toString();
            if (!TextUtils.isEmpty(data)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachments(liveClassId);
                    }
                });
            }
        }
    };

    @Override
    public void onClick(View v) {
        // A card tap carries the tapped item as the view's tag under key R.id.root. The chip cases
        // use attachmentCardsAdapter, which exists whenever materialBeans was non-empty at the
        // last setRecyclerView call.
        switch (v.getId()) {
            case R.id.ic_cross:
                setResult(115);
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.root:
                try {
                    LiveClassAttachData.MaterialBean material = (LiveClassAttachData.MaterialBean) v.getTag(R.id.root);
                    if (material != null && !TextUtils.isEmpty(material.getLink())) {
                        // Type 1 is shown as an image and type 0 handled as a document; other type
                        // values and items with an empty link do nothing.
                        if (material.getType() == 1) {
                            showFullScreenImage(material.getLink());
                        } else if (material.getType() == 0) {
                            viewDocuments(material);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.chipAll:
                // Each chip case is skipped while the full list is empty, so the adapter is used
                // only after it has been created.
                if (materialBeans.size() > 0) {
                    changeChipColour(chipAll, chipPhoto, chipDocument);
                    filterBeans.clear();
                    filterBeans.addAll(materialBeans);
                    attachmentCardsAdapter.notifyDataSetChanged();
                    animatedRecyclerView.startLayoutAnimation();
                }
                break;
            case R.id.chipDocument:
                // Example: with three items of types 0, 1 and 0, All shows three cards, Document
                // two and Photo one.
                if (materialBeans.size() > 0) {
                    changeChipColour(chipDocument, chipPhoto, chipAll);
                    filterBeans.clear();
                    for (LiveClassAttachData.MaterialBean materialBean : materialBeans) {
                        if (materialBean.getType() == 0) {
                            filterBeans.add(materialBean);
                        }
                    }
                    attachmentCardsAdapter.notifyDataSetChanged();
                    animatedRecyclerView.startLayoutAnimation();
                }
                break;
            case R.id.chipPhoto:
                if (materialBeans.size() > 0) {
                    changeChipColour(chipPhoto, chipDocument, chipAll);
                    filterBeans.clear();
                    for (LiveClassAttachData.MaterialBean materialBean : materialBeans) {
                        if (materialBean.getType() == 1) {
                            filterBeans.add(materialBean);
                        }
                    }
                    attachmentCardsAdapter.notifyDataSetChanged();
                    animatedRecyclerView.startLayoutAnimation();
                }
                break;
        }
    }

    /**
     * Gives the first chip the primary colour with white text and sets the other two to a white
     * background with grey text, so callers pass the selected chip first.
     */
    private void changeChipColour(Chip chipNew, Chip chip1, Chip chip2) {
        try {
            chipNew.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            chipNew.setTextColor(getResources().getColor(R.color.white));
            chip1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chip1.setTextColor(getResources().getColor(R.color.material_grey800));
            chip2.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chip2.setTextColor(getResources().getColor(R.color.material_grey800));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the full URL by appending the item's link to the API base URL. Example: a link ending
     * in Notes.PDF passes the case-insensitive .pdf check and opens the viewer with the URL and
     * item id, while a .docx link is downloaded.
     */
    private void viewDocuments(LiveClassAttachData.MaterialBean material) {
        String upload_url = APIClient.getBaseUrl() + material.getLink();
        // From API 21 on, PDFs open in the viewer and other files download; below 21 every file
        // goes to DownloadManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (upload_url.toLowerCase().endsWith((".pdf"))) {
                Intent intent = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
                intent.putExtra("url", upload_url);
                intent.putExtra("id", material.get_id());
                startActivity(intent);
                Util.startAct(Env.currentActivity);
            } else {
                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(upload_url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(material.getName());
                request.setDescription(getResources().getString(R.string.downloading));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                // A notification shows while the download runs, but the file is kept out of the
                // system Downloads list.
                request.setVisibleInDownloadsUi(false);
                // Above API 25 the file goes to this app's external Documents directory; otherwise
                // it goes to the shared public Downloads directory.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // The file is saved under the last path segment of the link.
                    request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, uri.getLastPathSegment());
                } else {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
                }
                downloadManager.enqueue(request);
                // A new receiver is registered for every download and unregisters itself on the
                // first completion. Any completed download closes the progress dialog, including
                // ones this screen did not start.
                registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        context.unregisterReceiver(this);
                        Util.dismissProDialog();
                    }
                }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                // The progress dialog opens after the receiver is registered and stays up until a
                // completion broadcast arrives.
                Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
            }
        } else {
            // Below API 21 the same request is built for every file type, PDFs included, with an
            // empty file name.
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(upload_url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(material.getName());
            request.setDescription(getResources().getString(R.string.downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(false);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, "");
            } else {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "");
            }
            downloadManager.enqueue(request);
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Util.dismissProDialog();
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnecting and then removing every listener stops later "new_material" events from
        // reloading this finished screen; mSocket is null only if init failed before creating it.
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
        setResult(115);
        Util.endAct(Env.currentActivity);
    }

    /**
     * Fetches the class's attachments over REST with the JWT. Retrofit delivers these callbacks on
     * the main thread, so the views are updated directly, and any open progress dialog is
     * dismissed on every outcome.
     */
    private void getAttachments(String liveClassId) {
        APIClient.getClient().create(APIInterface.class).getLiveClassAttachment(Config.getJwtToken(), liveClassId).enqueue(new Callback<LiveClassAttachData>() {
            @Override
            public void onResponse(Call<LiveClassAttachData> call, Response<LiveClassAttachData> response) {
                Util.dismissProDialog();
                try {
                    if (response.body() != null && response.isSuccessful()) {
                        LiveClassAttachData data = response.body();
                        // A successful response whose code is not 200, or whose material list is
                        // empty, changes nothing and shows no error, so the previous list stays on
                        // screen.
                        if (data.getCode() == 200) {
                            if (data.getMaterial().size() > 0) {
                                // The list is refilled in place, and then setRecyclerView copies
                                // it again and builds a new adapter.
                                materialBeans.clear();
                                materialBeans.addAll(data.getMaterial());
                                setRecyclerView();
                            }
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<LiveClassAttachData> call, Throwable t) {
                Log.e("fail", t.toString());
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    /**
     * Shows one image, loaded from the base URL plus the given link, in a full-screen dialog with
     * a transparent background and pinch-to-zoom. The dialog is not cancelable, so only the close
     * button dismisses it. Loading is asynchronous with the options from init: cached in memory
     * and on disk and rotated by EXIF data.
     */
    private void showFullScreenImage(String imgName) {
        try {
            final Dialog dialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.preview_image);
            ImageView btnIvClose = (ImageView) dialog.findViewById(R.id.btnIvClose);
            ImageView imgView = (ImageView) dialog.findViewById(R.id.iv_preview_image);
            imgView.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));

            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + imgName, imgView, options);

            btnIvClose.setOnClickListener(view -> dialog.dismiss());

            dialog.show();
            mFirebaseAnalytics.setCurrentScreen(this, "Teacher Material Photo", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
