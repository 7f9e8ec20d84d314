/*
 * Shows a live class's attachments in a two-column grid and lets the user filter, open, delete and
 * upload them. The starting list comes from the launching intent. After a delete or an upload,
 * getAttachments reloads the list from the server into materialBeans, and setRecyclerView copies
 * it into filterBeans, which is the list the adapter shows. An upload runs in this order: the
 * upload dialog sets isImage or isDocument, a picker result lands in onActivityResult and fills
 * files, and then btnOk calls uploadButtonClick, maxFileSizeLimit and uploadFiles. When the upload
 * finishes, a socket event is emitted and the list is reloaded. The socket is opened in init and
 * closed in onDestroy.
 */
package com.melderio.example.teacher.views.activity.liveclass;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.liveclass.AttachmentCardsAdapter;
import com.melderio.example.teacher.dao.LiveClassAttachData;
import com.melderio.example.teacher.views.activity.batch.ViewPdfTeacherActivity;
import com.melderio.example.utils.Constant;
import com.melderio.example.utils.FileUploader;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mlsdev.animatedrv.AnimatedRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import droidninja.filepicker.utils.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is the click listener for its own views and for the adapter's cards, and onClick
 * picks the action by view id. Card clicks only work if the adapter tags each card view with its
 * MaterialBean under that view's id.
 */
public class AttachmentActivity extends BaseActivity {

    //Chip
    private Chip chipAll, chipDocument, chipPhoto;
    //Permission
    public static final int RequestPermissionCode = 1;
    //for file picker
    public static final int RC_FILE_PICKER_PERM = 321;
    /**
     * Used as the request code for the library photo picker and matched again in onActivityResult;
     * RC_FILE_PICKER_PERM does the same for the library document picker, so neither code is used
     * for a permission request.
     */
    public static final int RC_PHOTO_PICKER_PERM = 123;
    private FirebaseAnalytics mFirebaseAnalytics;

    //post path
    private String postPath = "";
    /**
     * Holds the dropdown text, "Photo" or "File"; only the isImage and isDocument flags set
     * alongside it are read later.
     */
    private String fileType = "";
    /**
     * Paths of the picked files. Every entry is uploaded, but maxFileSizeLimit checks only the
     * first. The list is emptied only when the user taps the file field in the upload dialog, not
     * after an upload.
     */
    private ArrayList<String> files = new ArrayList<>();
    /**
     * Reassigned each time the upload dialog is built, so onActivityResult writes into the most
     * recently built dialog's field.
     */
    private EditText file_upload_edittxt;
    private List<String> fileTypeList = new ArrayList<>();
    /**
     * Both flags are false until a type is picked in the dropdown; after that exactly one is true.
     * The upload dialog does not reset them, so a choice carries over to the next time the dialog
     * is opened.
     */
    private boolean isImage = false, isDocument = false;
    /**
     * Request code for the system image picker, which is used from Android Q on.
     */
    private static final int OPEN_DOCUMENT_CODE = 2;

    /**
     * The full attachment list, from the intent or the server. filterBeans below is the subset on
     * screen. The adapter holds the filterBeans object itself, so the filters change it in place
     * and then notify the adapter.
     */
    private ArrayList<LiveClassAttachData.MaterialBean> materialBeans = new ArrayList<>();
    private ArrayList<LiveClassAttachData.MaterialBean> filterBeans = new ArrayList<>();

    //Components
    private CoordinatorLayout coordinatorLayout;

    /**
     * Always this activity; it is passed to the adapter so that card clicks reach onClick.
     */
    private View.OnClickListener onClickListener;
    private AnimatedRecyclerView animatedRecyclerView;
    private AppCompatTextView txtNoData;
    private FloatingActionButton fbCreateNew;

    /**
     * Horizontal 0–100 progress dialog used only during uploads, separate from the dialogs shown
     * through Util.
     */
    private ProgressDialog pDialog;

    //live class id
    private String liveClassId = "";
    private String liveClassName = "";

    /**
     * Created by setRecyclerView only when the list is non-empty. The chip handlers reach it only
     * behind their materialBeans.size() > 0 check.
     */
    private AttachmentCardsAdapter attachmentCardsAdapter = null;
    //socket initialzation
    private Socket mSocket;

    /**
     * Shows the live class name taken from the intent.
     */
    private Toolbar subject_name_detail;

    //DisplayImageOptions options
    private DisplayImageOptions options;

    //name
    private String name;

    /**
     * The caller must pass a Bundle extra "BUNDLE" holding a serializable "ARRAYLIST". If it is
     * absent, getBundleExtra returns null and onCreate throws; "id" and "name" default to empty
     * strings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //getting intent data
        Intent intent = getIntent();
        liveClassId = intent.hasExtra("id") ? intent.getStringExtra("id") : "";
        liveClassName = intent.hasExtra("name") ? intent.getStringExtra("name") : "";
        // Unchecked cast: the serialized value must be an ArrayList of MaterialBean, or a
        // ClassCastException is thrown here.
        materialBeans = (ArrayList<LiveClassAttachData.MaterialBean>) intent.getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
        setContentView(R.layout.activity_attachment_liveclass);
        setResult(115);
        // onCreate already runs on the UI thread, so runOnUiThread runs init at once, before
        // onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * initalize views and all objects
     */
    private void init() {
        // One try covers all setup, so an exception part-way through skips the remaining steps
        // (listeners, socket, permission check, list) and is only printed.
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Caches images in memory and on disk and applies EXIF orientation; used by
            // showFullScreenImage.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            pDialog = new ProgressDialog(Env.currentActivity);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            onClickListener = this;
            AppCompatImageButton ic_cross = (AppCompatImageButton) findViewById(R.id.ic_cross);
            txtNoData = (AppCompatTextView) findViewById(R.id.txtNoData);
            fbCreateNew = (FloatingActionButton) findViewById(R.id.fbCreateNew);
            chipAll = (Chip) findViewById(R.id.chipAll);
            subject_name_detail = (Toolbar) findViewById(R.id.subject_name_detail);

            subject_name_detail.setTitle(liveClassName);
            chipDocument = (Chip) findViewById(R.id.chipDocument);
            chipPhoto = (Chip) findViewById(R.id.chipPhoto);
            animatedRecyclerView = (AnimatedRecyclerView) findViewById(R.id.download_data_recycler_view);
            // Two columns; the spacing decoration's span count of 2 matches them.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(Env.currentActivity, 2);
            animatedRecyclerView.setLayoutManager(gridLayoutManager);
            animatedRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 20, true));
            animatedRecyclerView.setItemAnimator(new DefaultItemAnimator());
            //listeners
            ic_cross.setOnClickListener(this);
            fbCreateNew.setOnClickListener(this);
            chipAll.setOnClickListener(this);
            chipDocument.setOnClickListener(this);
            chipPhoto.setOnClickListener(this);
            // The create button starts disabled and is enabled only once the permission check
            // below passes.
            fbCreateNew.setEnabled(false);

            //initializing socjet
            IO.Options options1 = new IO.Options();
            // forceNew opens a fresh connection for this screen instead of sharing one. The JWT
            // travels in the query string, and only the websocket transport is allowed.
            options1.forceNew = true;
            options1.query = "token=" + Config.getJwtToken();
            options1.transports = new String[] { "websocket" };
            mSocket = IO.socket(APIClient.getBaseUrl(), options1);
            // The lifecycle listeners only log; none of them changes UI state.
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket","Connected Now");
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket","DisConnected Now");
                }
            }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket","EVENT_CONNECT_ERROR Now");
                }
            }).on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket","EVENT_RECONNECTING Now");
                }
            }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("Socket","EVENT_CONNECT_TIMEOUT Now");
                }
            });

            // connect() starts the handshake without waiting for it to finish, so connected() read
            // straight afterwards may still be false.
            mSocket.connect();

            if(mSocket.connected()){
                Log.e("Socket","Connected");
            }


            // Runtime permissions exist only from Marshmallow on; older versions grant at install
            // time, so the button is enabled directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission()) {
                    fbCreateNew.setEnabled(true);
                } else {
                    requestPermission();
                }
            } else {
                fbCreateNew.setEnabled(true);
            }
            // Builds the grid from the list passed in the intent.
            setRecyclerView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * attachment recycler view
     */
    private void setRecyclerView() {
        // Rebuilds filterBeans from the full list, which drops any active chip filter, and creates
        // a new adapter rather than notifying the old one. The chip colours are not touched here.
        try {
            filterBeans.clear();
            filterBeans.addAll(materialBeans);
            // An empty list shows the no-data text in place of the grid.
            if (filterBeans != null && filterBeans.size() > 0) {
                attachmentCardsAdapter = new AttachmentCardsAdapter(AttachmentActivity.this, filterBeans,
                        onClickListener);
                animatedRecyclerView.setAdapter(attachmentCardsAdapter);
                animatedRecyclerView.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
                animatedRecyclerView.scheduleLayoutAnimation();
            } else {
                animatedRecyclerView.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while binding falls back to the empty-state view.
            animatedRecyclerView.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * on click of views
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ibMenuBar:
                try {
                    // The menu button carries its bean as a tag keyed by its own id; a missing tag
                    // passes null on to the popup.
                    LiveClassAttachData.MaterialBean materialBean = (LiveClassAttachData.MaterialBean) v.getTag(R.id.ibMenuBar);
                    showOptionsPopUpWindow(v, materialBean);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ic_cross:
                // Result code 115 tells the caller to refresh. onCreate sets it already so the
                // caller also gets it when the activity is closed some other way.
                setResult(115);
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.root:
                try {
                    LiveClassAttachData.MaterialBean materialBean = (LiveClassAttachData.MaterialBean) v.getTag(R.id.root);
                    // Items with no link are ignored. Type 1 opens as an image and type 0 as a
                    // document; any other type does nothing.
                    if (materialBean != null && !TextUtils.isEmpty(materialBean.getLink())) {
                        if (materialBean.getType() == 1) {
                            //image
                            showFullScreenImage(materialBean.getLink());
                        } else if (materialBean.getType() == 0) {
                            //document
                            viewDocuments(materialBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The button is reachable only when enabled, which requires the permissions.
            case R.id.fbCreateNew:
                showPopupUplaodAttachment();
                break;
            case R.id.chipAll:
                // With an empty full list, a chip tap does nothing, not even change colour. For
                // example, with types [0, 1, 1], All shows 3 cards, Document 1 and Photo 2.
                if (materialBeans.size() > 0) {
                    changeChipColour(chipAll, chipPhoto, chipDocument);
                    filterBeans.clear();
                    filterBeans.addAll(materialBeans);
                    attachmentCardsAdapter.notifyDataSetChanged();
                    animatedRecyclerView.startLayoutAnimation();
                }

                break;
            case R.id.chipDocument:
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
     * change chip color
     *
     * @param chip1
     * @param chip2
     */
    private void changeChipColour(Chip chip1, Chip chip2, Chip chip3) {
        // The first chip gets the selected style (primary background, white text); the other two
        // get the unselected white and grey style.
        try {
            chip1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            chip1.setTextColor(getResources().getColor(R.color.white));
            chip2.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chip2.setTextColor(getResources().getColor(R.color.material_grey800));
            chip3.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chip3.setTextColor(getResources().getColor(R.color.material_grey800));
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * view all type documents
     *
     * @param materialBean
     */
    private void viewDocuments(LiveClassAttachData.MaterialBean materialBean) {
        // Links are relative and get the API base URL prefixed. A link such as "files/Notes.PDF"
        // is lowercased for the check, ends with ".pdf" and opens in the in-app viewer; any other
        // extension is downloaded.
        String fileDownlaodUrl = APIClient.getBaseUrl() + materialBean.getLink();
        // The in-app PDF viewer is used only from Lollipop on; below that even PDFs take the
        // download path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileDownlaodUrl.toLowerCase().endsWith(".pdf")) {
            Intent intent = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
            intent.putExtra("url", fileDownlaodUrl);
            intent.putExtra("id", materialBean.get_id());
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } else {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(fileDownlaodUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(materialBean.getName());
            request.setDescription(getResources().getString(R.string.downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The download stays out of the Downloads app, and a notification is shown while it
            // runs and when it completes.
            request.setVisibleInDownloadsUi(false);
            // From Oreo on, the file goes to this app's external Documents folder; before that, to
            // the public Downloads folder. Either way it is named after the URL's last path
            // segment.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, uri.getLastPathSegment());
            else
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());

            downloadManager.enqueue(request);
            // A new receiver is registered on every download and unregisters itself on the first
            // completion. It dismisses the progress dialog when any download completes, not only
            // this one.
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    ctxt.unregisterReceiver(this);
                    Util.dismissProDialog();
                }
            };
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }
    }

    /**
     * show options menu
     *
     * @param v
     */
    private void showOptionsPopUpWindow(View v, final LiveClassAttachData.MaterialBean materialBean) {
        // The popup inflates a menu with one delete action. Touching outside dismisses it, and the
        // -20 y offset pulls it up over the anchor's bottom edge.
        try {
            LayoutInflater inflater = (LayoutInflater) Env.currentActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.attachment_option_menu, null);
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.setElevation(5.0f);
            }
            MaterialButton mbDelete = (MaterialButton) popupView.findViewById(R.id.mbDelete);
            mbDelete.setOnClickListener(view -> {
                showSubjectDeleteAlertDialog(materialBean);
                popupWindow.dismiss();
            });
            popupWindow.setOutsideTouchable(true);
            // show the popup window below the clicked view
            popupWindow.showAsDropDown(v, 0, -20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * deletion confirmation popup
     */
    private void showSubjectDeleteAlertDialog(LiveClassAttachData.MaterialBean materialBean) {
        try {
            // Yes deletes and then dismisses; No only dismisses. Any other button value is
            // ignored.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteAttachment(materialBean);
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(AttachmentActivity.this);
            builder.setMessage(getResources().getString(R.string.are_you_sure))
                    .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * disconnect() closes the connection and off() then removes every listener that init
     * registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
        Util.endAct(Env.currentActivity);
    }

    /**
     * delete attachment
     *
     * @param materialBean
     */
    private void deleteAttachment(LiveClassAttachData.MaterialBean materialBean) {
        // Without a connection, only a toast is shown. Otherwise the API is called with the JWT
        // and the attachment id, and the progress dialog stays up until the response arrives.
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<GenericData> call = apiInterface.deleteAttachment(Config.getJwtToken(), materialBean.get_id());
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        // Both an HTTP success and a body code of 200 are needed; anything else
                        // shows the server-error snackbar and leaves the list as it is.
                        if (response.body().getCode() == 200) {
                            // The deleted card is not removed locally. The grid changes only when
                            // the reload runs 2.5 seconds later on the main thread, where Retrofit
                            // delivers this callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getAttachments(liveClassId);
                                }
                            }, 2500);
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("FILE","error");
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } else {
            Util.showToast(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * get all avaialble attachments from the server
     *
     * @param liveClassId
     */
    private void getAttachments(String liveClassId) {
        // Replaces the full list with the server's and rebuilds the grid, which also resets the
        // filter. The Util progress dialog is dismissed in every outcome. A successful response
        // with a code other than 200 changes nothing and shows no error.
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<LiveClassAttachData> call = apiInterface.getLiveClassAttachment(Config.getJwtToken(), liveClassId);
        call.enqueue(new Callback<LiveClassAttachData>() {
            @Override
            public void onResponse(Call<LiveClassAttachData> call, Response<LiveClassAttachData> response) {
                Util.dismissProDialog();
                try {
                    if (response.body() != null && response.isSuccessful()) {
                        LiveClassAttachData liveClassAttachData = response.body();
                        if (liveClassAttachData.getCode() == 200) {
                            materialBeans.clear();
                            // If the server sends no material list, addAll throws; the catch below
                            // then shows the server-error snackbar.
                            materialBeans.addAll(liveClassAttachData.getMaterial());
                            setRecyclerView();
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
     * show images
     *
     * @param url
     */
    private void showFullScreenImage(String url) {
        // The preview dialog cannot be closed with Back; only its close button dismisses it. The
        // image URL is the base URL plus the relative link, loaded with the cached options, and
        // the touch handler adds pinch-to-zoom.
        try {
            //show messages
            final Dialog alert = new Dialog(Env.currentActivity, R.style.dialogTheme);
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.setCancelable(false);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alert.setContentView(R.layout.preview_image);
            final ImageView btnIvClose = alert.findViewById(R.id.btnIvClose);
            final ImageView ivPreviewImage = alert.findViewById(R.id.iv_preview_image);
            ivPreviewImage.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + url, ivPreviewImage, options);
            btnIvClose.setOnClickListener(v -> alert.dismiss());
            alert.show();

            // Logs the photo-preview screen to analytics, but only after the dialog is shown; a
            // failure before this point skips the logging.
            mFirebaseAnalytics.setCurrentScreen(this, "Teacher Material Photo", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request permsiision for uploading files
     */
    private void requestPermission() {
        // All three permissions are asked for in one request, and the answer arrives in
        // onRequestPermissionsResult under RequestPermissionCode.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    /**
     * on request permission result
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored. An empty grantResults, as when the request is
        // interrupted, leaves the button as it was.
        switch (requestCode) {
            case RequestPermissionCode:
                // The indexes follow the order in requestPermission: camera, then write storage,
                // then read storage. If the user denies any of them, the create button stays disabled.
                if (grantResults.length > 0) {
                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean WriteExternalStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadExternalStoragePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (CameraPermission && WriteExternalStoragePermission && ReadExternalStoragePermission) {
                        fbCreateNew.setEnabled(true);
                    } else {
                        // The create button stays disabled until all three permissions are granted.
                        fbCreateNew.setEnabled(false);
                    }
                }
                break;
        }
    }

    /***
     * checking permission
     * @return
     */
    private boolean checkPermission() {
        // Returns true only when camera, write storage and read storage are all granted; if any
        // one is missing, init asks again for all three.
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * file upload
     *
     * @param materialType
     * @param liveClassId
     * @param name
     */
    public void uploadFiles(int materialType, String liveClassId, String name) {
        // Each picked path becomes a File, and all of them are sent in one call under the form
        // field "file", together with the material type, class id and display name.
        File fileList[] = new File[files.size()];
        for (int index = 0; index < files.size(); index++) {
            fileList[index] = new File(files.get(index));
        }

        showProgress(getResources().getString(R.string.uploading));
        FileUploader fileUploader = new FileUploader();
        fileUploader.uploadAttachment(APIClient.getBaseUrl(), materialType, liveClassId, name, "file", fileList, new FileUploader.FileUploaderCallback() {
            @Override
            public void onError() {
                // Both the horizontal dialog and the Util dialog are closed on failure and on
                // success, because uploadButtonClick opened the Util one before calling here.
                hideProgress();
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.Uploading_Failed), Env.currentActivity);
            }

            @Override
            public void onFinish(String[] responses) {
                hideProgress();
                Util.dismissProDialog();
                Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Uploading_successful), Env.currentActivity);
                for (int i = 0; i < responses.length; i++) {
                    String result = responses[i];
                    Log.e("RESPONSE " + i, responses[i]);
                }
                // Other clients are told through the socket before this screen reloads its own
                // list.
                materialUploadEvent(liveClassId);
                getAttachments(liveClassId);
            }

            @Override
            public void onProgressUpdate(int currentpercent, int totalpercent, int filenumber) {
                // The bar follows totalpercent, on the 0–100 scale set in showProgress; the title
                // shows which file number is in progress.
                updateProgress(totalpercent, getResources().getString(R.string.uploading) + " " + filenumber, "");
                Log.e("Progress Status", currentpercent + " " + totalpercent + " " + filenumber);
            }
        });
    }

    /**
     * update progress dialog
     *
     * @param progress
     * @param title
     * @param message
     */
    public void updateProgress(final int progress, final String title, final String message) {
        // Assumes showProgress has already set the style and the maximum of 100; on its own it
        // only updates the text and the value.
        pDialog.setTitle(title);
        pDialog.setMessage(message);
        pDialog.setProgress(progress);
    }

    /**
     * show progress dialog
     */
    public void showProgress(final String message) {
        // A dialog that is already showing is dismissed and shown again so the new title, style
        // and message take effect. Exceptions here are swallowed without a trace.
        try {
            pDialog.setCancelable(false);
            pDialog.setTitle(getResources().getString(R.string.Please_wait));
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMax(100);
            pDialog.setMessage(message);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * manual dismiss
     */
    public void hideProgress() {
        // Does nothing when the dialog is not showing, so both upload callbacks can call it
        // unconditionally.
        try {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each picker appends to files. Afterwards postPath is set to the first path, whichever
        // picker produced it.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OPEN_DOCUMENT_CODE:
                if (resultCode == RESULT_OK) {
                    // The system picker returns a content URI, which Util turns into a file path;
                    // that path is shown in the field and queued for upload.
                    Uri uri = data.getData();
                    try {
                        String path = Util.getRealPathFromURI(Env.currentActivity, uri);
                        file_upload_edittxt.setText(path);
                        files.add(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RC_PHOTO_PICKER_PERM:
                if (resultCode == RESULT_OK && data != null) {
                    // The library pickers return path lists under these extra keys; the field
                    // shows a fixed label rather than the path.
                    file_upload_edittxt.setText("Image ");
                    files.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                }
                break;
            case RC_FILE_PICKER_PERM:
                if (resultCode == RESULT_OK && data != null) {
                    file_upload_edittxt.setText("File ");
                    files.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
                }
                break;

        }
        if (files != null && files.size() > 0) {
            postPath = files.get(0);
        }

    }

    /**
     * pick file
     */
    private void pickFile() {
        // Picks one document, sorted by name; the result comes back under RC_FILE_PICKER_PERM.
        try {
            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setSelectedFiles(files)
                    .setActivityTheme(R.style.LibAppTheme)
                    .setActivityTitle(getResources().getString(R.string.Please_select_doc))
                    .enableDocSupport(true)
                    .enableSelectAll(true)
                    .sortDocumentsBy(SortingTypes.name)
                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .pickFile(this, RC_FILE_PICKER_PERM);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * select an image from gallery or camera
     */
    private void pickImage() {
        try {
            // From Android Q on, the system gallery picker is used and its URI is resolved in
            // onActivityResult. Older versions use the library picker with a camera option and a
            // limit of one image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, OPEN_DOCUMENT_CODE);
            } else {
                FilePickerBuilder.getInstance()
                        .setMaxCount(1)
                        .setSelectedFiles(files)
                        .setActivityTheme(R.style.LibAppTheme)
                        .setActivityTitle(getResources().getString(R.string.Please_select_media))
                        .enableVideoPicker(false)
                        .enableCameraSupport(true)
                        .showGifs(true)
                        .showFolderView(true)
                        .enableSelectAll(false)
                        .enableImagePicker(true)
                        .setCameraPlaceholder(R.drawable.ic_camera)
                        .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .pickPhoto(this, RC_PHOTO_PICKER_PERM);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dialog for uploading documents
     */
    private void showPopupUplaodAttachment() {
        // The dialog's window is stretched to full screen through copied layout parameters and
        // cannot be cancelled with Back; only Cancel or a valid OK closes it.
        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(AttachmentActivity.this);
            mBuilder.setTitle("");
            View mView = getLayoutInflater().inflate(R.layout.pop_up_attachment_upload, null);
            mBuilder.setView(mView);
            final AlertDialog dialog = mBuilder.create();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.setCancelable(false);
            dialog.show();
            //init
            MaterialButton btnCancel = (MaterialButton) mView.findViewById(R.id.btnCancel);
            MaterialButton btnOk = (MaterialButton) mView.findViewById(R.id.btnOk);
            EditText edtName = (EditText) mView.findViewById(R.id.edtName);
            AutoCompleteTextView autoCompleteType = mView.findViewById(R.id.autoCompleteType);
            file_upload_edittxt = mView.findViewById(R.id.file_upload_edittxt);
            // Not focusable, so a tap opens a picker instead of the keyboard.
            file_upload_edittxt.setFocusable(false);


            // The list is rebuilt each time the dialog opens, so position 0 is always "Photo" and
            // position 1 "File" when the item listener reads it.
            fileTypeList.clear();
            fileTypeList.add("Photo");
            fileTypeList.add("File");
            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(Env.currentActivity, R.layout.dropdown_menu_popup_item, fileTypeList);
            autoCompleteType.setAdapter(stringArrayAdapter);
            autoCompleteType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    fileType = fileTypeList.get(position);
                    if (fileType.equalsIgnoreCase("Photo")) {
                        isImage = true;
                        isDocument = false;
                    } else {
                        isImage = false;
                        isDocument = true;
                    }
                }
            });

            // The picker is launched first and files is cleared right after. The picker's result
            // arrives later in onActivityResult, so the emptied list then holds only the new
            // selection.
            file_upload_edittxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isImage) {
                        //select images
                        pickImage();
                        files.clear();
                    } else if (isDocument) {
                        //select documents
                        pickFile();
                        files.clear();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, "Please select file type first", Env.currentActivity);
                    }
                }
            });

            //ok button click upload files
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is trimmed and checked first, then the type. The dialog closes only
                    // when both are valid, and having picked a file is not checked here.
                    String name = edtName.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        Util.showErrorSnackBar(coordinatorLayout, "Please enter file name", Env.currentActivity);
                    } else if (isDocument || isImage) {
                        dialog.dismiss();
                        uploadButtonClick(name);
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, "Please select file type first", Env.currentActivity);
                    }
                }
            });

            //cancel
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 means image and 0 document, matching the getType values used to open items. If no
     * file is picked, or the first one is too large, the message dialog is closed again and
     * nothing is uploaded.
     */
    public void uploadButtonClick(String name) {
        try {
            int materialType = isImage ? 1 : 0;
            if (Util.hasInternet(Env.currentActivity)) {
                if (materialType != 2) {
                    Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.uploading_files));
                    if (files.size() > 0 && maxFileSizeLimit(files.get(0))) {
                        //file upload in background
                        uploadFiles(materialType, liveClassId, name);
                    } else {
                        Util.dismissProDialog();
                    }
                }
            } else {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.no_internet), Env.currentActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares whole megabytes, truncated twice. For example, 52,428,799 bytes gives 51,199 KB and
     * then 49 MB. A missing path gives length 0 and passes; an exception counts as too large.
     */
    private boolean maxFileSizeLimit(String filePath) {
        try {
            File file = new File(filePath);
            long fileSizeInBytes = file.length();
            long fileSizeInKB = fileSizeInBytes / 1024;
            long fileSizeInMB = fileSizeInKB / 1024;
            if (fileSizeInMB > Constant.MAX_FILE_SIZE) {
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.file_size_50mb_greater), Env.currentActivity);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * notify the socket that new material was uploaded
     *
     * @param classid
     */
    private void materialUploadEvent(final String classid) {
        // Sends "new_material" with a JSON object {"liveclass_id": id}. An empty id sends nothing,
        // and a JSON error is only printed.
        try {
            if (!TextUtils.isEmpty(classid)) {
                JSONObject obj = new JSONObject();
                obj.put("liveclass_id", classid);
                mSocket.emit("new_material", obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
