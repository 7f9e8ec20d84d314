/*
 * Shows the study materials of one chapter, which arrives through the launching Intent, as a
 * two-column card grid, and lets a teacher filter, open, rename, delete, move or copy them. Each
 * tap, from this screen's own views and from the adapter's cards, ends up in onClick, which
 * dispatches by view id to viewers, an options popup or the upload screen. The chapter's material
 * list is the master list: the type filters build new lists from it, while a successful move or
 * delete removes the item from it and redraws the grid. The subject list from the Intent feeds the
 * copy/move pickers, whose chosen positions are kept in selectedSubject and selectedChapter and
 * then read by the Retrofit calls. After any successful change doRefreshPage is set, so leaving
 * the screen hands RESULT_OK back to the caller.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.teacher.adapter.study_material.StudyMaterialCardsAdapter;
import com.melderio.example.teacher.dao.study_material.Category;
import com.melderio.example.teacher.dao.study_material.StuentStudyMaterial;
import com.melderio.example.teacher.dao.study_material.Subject;
import com.melderio.example.teacher.dao.study_material.TeacherStudyMaterialResponse;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mlsdev.animatedrv.AnimatedRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import droidninja.filepicker.utils.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import toan.android.floatingactionmenu.FloatingActionsMenu;

/**
 * The class serves as a View.OnClickListener for its own views and, through the onClickListener
 * field, for the views inside the adapter's cards, so onClick below receives every tap on this
 * screen.
 */
public class StudyMaterialDocumentsActivity extends BaseActivity {

    /**
     * Floating menu holding the file button; it is collapsed after the upload tap is handled.
     */
    private FloatingActionsMenu fabUpload;
    /**
     * Batch id from the Intent, sent with the upload, move, copy and delete requests.
     */
    private String batchId;
    private DisplayImageOptions options;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppCompatTextView txtNoData;
    /**
     * Subject id from the Intent, sent with the upload, move and delete requests as the source
     * subject.
     */
    private  String subjectId;
    /**
     * Set to true only after a successful move, copy or delete; onBackPressed then returns
     * RESULT_OK instead of a plain back.
     */
    private boolean doRefreshPage = false;
    private Chip chipAll , chipVideo , chipDocument, chipPhoto;
    /**
     * Subjects, each with its chapters (categories), used only by the copy/move pickers; it stays
     * an empty list when the Intent carries no usable response, and the picker positions index
     * into it.
     */
    private List<Subject> studyMaterials = new ArrayList<>();
    private ImageButton imbBack;
    private SwipeRefreshLayout swipeRefresh;
    private StudyMaterialCardsAdapter studyMaterialCardsAdapter;
    /**
     * The chapter being shown; its material list is shared with the adapter when "All" is
     * displayed and is changed in place on move and delete. It is null when the Intent has no
     * "chapter" extra.
     */
    private Category chapter;
    private AnimatedRecyclerView animatedRecyclerView;
    private View.OnClickListener onClickListener;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Positions picked in the copy/move dialog, into studyMaterials and into that subject's
     * categories; -1 means nothing has been picked yet.
     */
    private int selectedSubject = -1, selectedChapter = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_material_detail_teacher);

        // onCreate already runs on the UI thread, so runOnUiThread runs init at once, before
        // onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

    }

    private void init() {
        // The whole setup sits in one try block, so an exception stops the rest of setup and is
        // only printed.
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            // Handed to each adapter built in setRecyclerView so that card taps reach this class's
            // onClick.
            onClickListener = this;
            chipAll = findViewById(R.id.chipAll);
            chipVideo = findViewById(R.id.chipVideo);
            chipDocument = findViewById(R.id.chipDocument);
            chipPhoto = findViewById(R.id.chipPhoto);
            fabUpload = findViewById(R.id.fabUpload);
            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
            txtNoData = findViewById(R.id.txtNoData);
            imbBack = findViewById(R.id.imbBack);
            animatedRecyclerView = findViewById(R.id.download_data_recycler_view);

            // Two spans per row; the item decoration is given the same span count so its spacing
            // lines up with the columns.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(Env.currentActivity, 2);
            animatedRecyclerView.setLayoutManager(gridLayoutManager);
            animatedRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 20, true));
            animatedRecyclerView.setItemAnimator(new DefaultItemAnimator());

            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView titleText = findViewById(R.id.titleText);
            titleText.setSelected(true);
            AppCompatImageButton ibChapterMenuBar = findViewById(R.id.ibChapterMenuBar);
            // The chapter menu button in the shared layout has no role on this screen and is
            // hidden.
            ibChapterMenuBar.setVisibility(View.GONE);
            imbBack.setOnClickListener(this);
            chipAll.setOnClickListener(this);
            chipVideo.setOnClickListener(this);
            chipDocument.setOnClickListener(this);
            chipPhoto.setOnClickListener(this);
            findViewById(R.id.fabFile).setOnClickListener(this);

            // These extras are read before any request is sent, because every API call and the
            // upload Intent take their ids from these fields.
            batchId = getIntent().getStringExtra("batchId");
            subjectId = getIntent().getStringExtra("subjectId");
            String batchName = getIntent().getStringExtra("batch_name");
            toolbar.setTitle(batchName);
            chapter = (Category) getIntent().getSerializableExtra("chapter");

            // Only the first entry of the response's materials is read; studyMaterials is replaced
            // only when the response, its list, a first entry and that entry's subjects all exist.
            TeacherStudyMaterialResponse teacherStudyMaterialResponse = (TeacherStudyMaterialResponse) getIntent().getSerializableExtra("materialdata");
            if (teacherStudyMaterialResponse != null) {
                if (teacherStudyMaterialResponse.getMaterials() != null) {
                    if (teacherStudyMaterialResponse.getMaterials().size() > 0) {
                        if(teacherStudyMaterialResponse.getMaterials().get(0).getSubjects() != null) {
                            studyMaterials = teacherStudyMaterialResponse.getMaterials().get(0).getSubjects();
                        }
                    }
                }
            }

            // Without a chapter the grid is never filled, and the chip, upload and menu actions
            // that read chapter fail inside their try blocks.
            if (chapter != null) {
                titleText.setText(chapter.getName());
                setRecyclerView(chapter.getMaterials());
            }
            // The refresh gesture does not reload anything here; it stops the spinner and closes
            // the screen with RESULT_OK, handing the reload back to the caller.
            swipeRefresh.setOnRefreshListener(() -> {
                swipeRefresh.setRefreshing(false);
                setResult(RESULT_OK);
                finish();
                Util.endAct(Env.currentActivity);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over the list it is given, without copying it, so for "All" the adapter
     * works on the chapter's own list. A null list, an empty list and any exception all end in the
     * same empty state: grid hidden and the no-data text shown.
     */
    private void setRecyclerView(List<StuentStudyMaterial> materials) {
        try {
            if (materials != null) {
                if (materials.size() > 0) {
                    for (StuentStudyMaterial stuentStudyMaterial : materials) {
                        // Each material's date text is rewritten from its creation timestamp to a
                        // month-name-and-year form before binding, which changes the shared
                        // objects, so the same material is converted again each time a list
                        // holding it is shown.
                        String date = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMMM yyyy", stuentStudyMaterial.getCreatedAt());
                        stuentStudyMaterial.setDate(date);
                    }
                    studyMaterialCardsAdapter = new StudyMaterialCardsAdapter(this, materials, onClickListener);
                    animatedRecyclerView.setAdapter(studyMaterialCardsAdapter);
                    animatedRecyclerView.setVisibility(View.VISIBLE);
                    txtNoData.setVisibility(View.GONE);
                    // Replays the grid's layout animation so each refilter or refresh animates the
                    // cards in again.
                    animatedRecyclerView.scheduleLayoutAnimation();
                } else {
                    animatedRecyclerView.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.VISIBLE);
                }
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
    public void onClick(View v) {
        // Card views carry their material as a tag: the card root under the key R.id.root, the
        // menu button under R.id.ibMenuBar, and the report view as its plain tag.
        switch (v.getId()) {
            case R.id.root:
                try {
                    Object object = v.getTag(R.id.root);
                    if (object instanceof StuentStudyMaterial) {

                        StuentStudyMaterial studyMaterial = (StuentStudyMaterial) object;
                        if (studyMaterial != null) {
                            // A material with an empty or null link is ignored; nothing opens.
                            if (!TextUtils.isEmpty(studyMaterial.getLink())) {
                                // type 1: photo, 2: video, 4: audio, anything else is a document
                                if (studyMaterial.getType() == 1) {
                                    // Photos are shown in a dialog on this screen; the link is
                                    // relative and is joined to the base URL inside
                                    // showFullScreenImage.
                                    showFullScreenImage(studyMaterial.getLink(), studyMaterial.getId());
                                } else if (studyMaterial.getType() == 2) {
                                    // Video and audio links are passed on without adding the base
                                    // URL, unlike photos and documents.
                                    Intent intent = new Intent(Env.currentActivity, WatchVideoActivity.class);
                                    intent.putExtra("videoId", studyMaterial.getLink());
                                    intent.putExtra("id", studyMaterial.getId());
                                    startActivity(intent);
                                    Util.startAct(Env.currentActivity);
                                } else if (studyMaterial.getType() == 4) {
                                    Intent intent = new Intent(Env.currentActivity, PlayAudioActivity.class);
                                    intent.putExtra("audioId", studyMaterial.getLink());
                                    intent.putExtra("id", studyMaterial.getId());
                                    intent.putExtra("name", studyMaterial.getName());
                                    startActivity(intent);
                                    Util.startAct(Env.currentActivity);
                                } else {
                                    viewDocuments(studyMaterial);
                                }

                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.ibMenuBar:
                try {
                    showOptionsPopUpWindow(v, (StuentStudyMaterial) v.getTag(R.id.ibMenuBar));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvReport:
                // This branch has no try block, so a missing or wrong tag throws out of onClick.
                StuentStudyMaterial studyMaterial = (StuentStudyMaterial) v.getTag();
                Intent intent = new Intent(Env.currentActivity, MaterialReportActivity.class);
                intent.putExtra("material", studyMaterial);
                startActivity(intent);
                Util.startAct(Env.currentActivity);
                break;

            case R.id.fabFile:
                try {
                    // Uploading needs the material-upload right or admin rights; everyone else
                    // gets a no-permission dialog.
                    if (Config.getIsMaterialUpload() || Config.getIsAdmin()) {
                        intent = new Intent(Env.currentActivity, StudyMaterialUploadActivity.class);
                        intent.putExtra("subject_id", subjectId);
                        intent.putExtra("batchId", batchId);
                        // When no chapter was passed, chapter.getId() throws here, the catch shows
                        // the "add subject and chapter first" snackbar, and the menu is not
                        // collapsed because that line is skipped.
                        intent.putExtra("chapter_id", chapter.getId());
                        // Request code 104; onActivityResult does not check it and closes this
                        // screen on any RESULT_OK.
                        startActivityForResult(intent, 104);
                        Util.startAct(Env.currentActivity);
                    } else {
                        Util.showOKDialog(getResources().getString(R.string.no_permission));
                    }
                    fabUpload.collapse();

                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.add_subject_and_chapter_before_file), Env.currentActivity);
                }
                break;
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            // The first chip passed to changeChipColour is highlighted and the other three are
            // reset, so the argument order picks the active filter. "All" rebinds the chapter's
            // full list.
            case R.id.chipAll:
                changeChipColour(chipAll, chipPhoto, chipDocument, chipVideo);
                setRecyclerView(chapter.getMaterials());
                break;
            case R.id.chipVideo:
                changeChipColour(chipVideo, chipPhoto, chipDocument, chipAll);
                filterListByVideo();
                break;
            case R.id.chipDocument:
                changeChipColour(chipDocument, chipPhoto, chipVideo, chipAll);
                filterListByDocument();
                break;
            case R.id.chipPhoto:
                changeChipColour(chipPhoto, chipDocument, chipVideo, chipAll);
                filterListByPhoto();
                break;
        }
    }

    /**
     * Paints exactly one chip as selected (primary background, white text) and three as unselected
     * (white background, grey text); the caller must pass all four chips with the selected one
     * first.
     */
    private void changeChipColour(Chip changeChip, Chip chip2, Chip chip3, Chip chip4) {
        try {
            changeChip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            changeChip.setTextColor(getResources().getColor(R.color.white));

            chip2.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chip2.setTextColor(getResources().getColor(R.color.material_grey800));

            chip3.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chip3.setTextColor(getResources().getColor(R.color.material_grey800));

            chip4.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chip4.setTextColor(getResources().getColor(R.color.material_grey800));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Document links are relative, so the base URL is prefixed. The PDF check lowercases the whole
     * link, so a link such as "files/Week1.PDF" opens in the in-app viewer on Lollipop and later,
     * while any other extension, or an older device, goes to the system DownloadManager.
     */
    private void viewDocuments(StuentStudyMaterial studyMaterial) {
        String link = APIClient.getBaseUrl() + studyMaterial.getLink();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && link.toLowerCase().endsWith(".pdf")) {
            Intent intent = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
            intent.putExtra("url", link);
            intent.putExtra("id", studyMaterial.getId());
            startActivity(intent);
            Util.startAct(Env.currentActivity);
        } else {

            // The download runs in the system service, outside this activity, and its file name is
            // the last path segment of the link, e.g. "Week1.docx" for "files/Week1.docx".
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(link);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(studyMaterial.getName());
            request.setDescription(getResources().getString(R.string.downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(false);
            // Above Android 7.1 the file goes to this app's own Documents folder on external
            // storage; on 7.1 and below it goes to the public Downloads folder.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, uri.getLastPathSegment());
            } else {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            }

            downloadManager.enqueue(request);
            // This closes the progress dialog when any download completes, not only the one
            // enqueued here. A new receiver is registered on each call and unregisters itself when
            // it fires.
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                public void onReceive(Context ctxt, Intent intent) {
                    ctxt.unregisterReceiver(this);
                    Util.dismissProDialog();
                }
            };

            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // The progress dialog is shown only after the request is queued and the receiver
            // registered; it is closed by the receiver, not by this method.
            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }
    }

    /**
     * Builds a small popup of four actions for one material and anchors it under the tapped menu
     * button. Each action checks the upload or admin rights again when tapped and, on denial,
     * shows a dialog and leaves the popup open.
     */
    private void showOptionsPopUpWindow(View view, StuentStudyMaterial studyMaterial) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) Env.currentActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the popup's own WRAP_CONTENT size decides the layout.
            View customView = layoutInflater.inflate(R.layout.study_material_option_menu, null);
            PopupWindow dropdown = new PopupWindow(
                    customView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation is set only on Lollipop and later, where PopupWindow.setElevation
                // exists.
                dropdown.setElevation(5.0f);
            }

            MaterialButton mbEdit, mbDelete,mbMove,mbCopy;
            mbEdit = customView.findViewById(R.id.mbEdit);
            mbDelete = customView.findViewById(R.id.mbDelete);
            mbMove = customView.findViewById(R.id.mbMove);
            mbCopy = customView.findViewById(R.id.mbCopy);


            mbEdit.setOnClickListener(v -> {
                if (Config.getIsMaterialUpload() || Config.getIsAdmin()) {
                    showMaterialEditAlertDialog(studyMaterial);
                    dropdown.dismiss();
                } else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }

            });

            mbDelete.setOnClickListener(v -> {
                if (Config.getIsMaterialUpload() || Config.getIsAdmin()) {
                    showSubjectDeleteAlertDialog(studyMaterial);
                    dropdown.dismiss();
                } else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }

            });
            mbMove.setOnClickListener(v -> {
                if (Config.getIsMaterialUpload() || Config.getIsAdmin()) {
                    // The literal "Move" or "Copy" becomes both part of the dialog title and the
                    // key that showMaterialCopyAlertDialog compares to choose the request, so
                    // these strings must match the ones it checks.
                    showMaterialCopyAlertDialog(studyMaterial, "Move");
                    dropdown.dismiss();
                } else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }

            });
            mbCopy.setOnClickListener(v -> {
                if (Config.getIsMaterialUpload() || Config.getIsAdmin()) {
                    showMaterialCopyAlertDialog(studyMaterial, "Copy");
                    dropdown.dismiss();
                } else {
                    Util.showOKDialog(getResources().getString(R.string.no_permission));
                }

            });

            dropdown.setOutsideTouchable(true);
            // The negative y offset pulls the popup 20 pixels up so it sits over the bottom edge
            // of the anchor.
            dropdown.showAsDropDown(view, 0, -20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a new material name in a dialog whose OK button does not close it by itself: the
     * dialog stays open on empty input or no internet and is dismissed only by the request
     * callbacks.
     */
    private void showMaterialEditAlertDialog(StuentStudyMaterial studyMaterial) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View customLayout = getLayoutInflater().inflate(R.layout.edit_subject_layout, null);
            builder.setView(customLayout);
            // The buttons get null listeners here and real ones in the show listener, because
            // listeners set through the builder always dismiss the dialog after a click.
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setNegativeButton(android.R.string.cancel, null);

            TextView mDialogTitle = customLayout.findViewById(R.id.tvTitleText);
            mDialogTitle.setText(getResources().getString(R.string.Edi_Material_Name));
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // getButton returns the buttons only once the dialog is shown, which is why
                    // they are wired up in onShow.
                    Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.hideKeyboard(StudyMaterialDocumentsActivity.this, customLayout);

                            TextInputEditText chapterEditText = customLayout.findViewById(R.id.name_edittext);
                            // The name is trimmed before the emptiness check and before it is
                            // sent, so a name of only spaces counts as empty.
                            if (!TextUtils.isEmpty(chapterEditText.getText().toString().trim())) {
                                if (Util.hasInternet(Env.currentActivity)) {
                                    Util.showProDialog(Env.currentActivity);
                                    apiCallToEditMaterialName(studyMaterial, dialog, chapterEditText.getText().toString().trim());
                                } else {
                                    Util.showNoInternetToast();
                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.subject_field_is_empty), Env.currentActivity);
                            }
                        }
                    });
                    Button butNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    butNeg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.hideKeyboard(StudyMaterialDocumentsActivity.this, customLayout);
                            dialog.dismiss();
                        }
                    });
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the rename with the saved JWT token. The result is applied locally by changing the
     * material object in memory and redrawing the current adapter, not by fetching the list again.
     */
    private void apiCallToEditMaterialName(StuentStudyMaterial studyMaterial, AlertDialog dialog, String name) {
        Call<ResponceClass> call;
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);

        call = apiInterface.editMaterialName(Config.getJwtToken(), studyMaterial.getId(), name);
        call.enqueue(new Callback<ResponceClass>() {
            @Override
            public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
                // The progress dialog opened by the OK handler is closed first, on every response
                // path.
                Util.dismissProDialog();
                try {

                    // A 478 status is checked before isSuccessful and reported with the
                    // chapter-already-exists message; the edit dialog stays open so another name
                    // can be tried.
                    if (response.code() == 478) {
                        Util.showErrorSnackBar(coordinatorLayout, getString(R.string.chapter_already_exists), Env.currentActivity);
                        return;
                    }

                    if (response.isSuccessful() && response.body() != null) {
                        ResponceClass responceClass = response.body();
                        // Success needs an HTTP success status, a body and a body code of 200;
                        // anything else shows a server error and leaves the edit dialog open.
                        if (responceClass.getCode() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, getString(R.string.chapter_name_editted_successfully), Env.currentActivity);
                            studyMaterial.setName(name);
                            // The material object is shared with the adapter's list, so
                            // notifyDataSetChanged is enough to show the new name.
                            studyMaterialCardsAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponceClass> call, Throwable t) {
                // On a network failure, unlike a server error, the edit dialog is closed as well.
                dialog.dismiss();
                Util.dismissProDialog();
                t.printStackTrace();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    /**
     * Shows a dialog with subject and chapter pickers for copying or moving one material. The
     * picks are reset on every opening, so a choice from an earlier dialog is never reused.
     */
    private void showMaterialCopyAlertDialog(StuentStudyMaterial studyMaterial, String title) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            selectedSubject = -1;
            selectedChapter = -1;
            final View customLayout = getLayoutInflater().inflate(R.layout.copy_study_material, null);
            builder.setView(customLayout);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setNegativeButton(android.R.string.cancel, null);

            // The picker views are wired up on the inflated layout before the dialog is created,
            // so they are ready when it first shows.
            setSubjectLayout(customLayout, title);

            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener(dialogInterface -> {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(view -> {
                    if (Util.hasInternet(Env.currentActivity)) {
                        // The progress dialog is shown only once a subject and chapter are
                        // picked, so the API call that follows dismisses it.
                        if (selectedSubject != -1) {
                            if (selectedChapter != -1) {
                                Util.showProDialog(Env.currentActivity);
                                // The exact title string chooses the request; the two API methods
                                // read selectedSubject and selectedChapter, which are both known
                                // to be set at this point.
                                if (title.equals("Copy")) {
                                    callApiToCopyStudyMaterial(dialog,studyMaterial);
                                } else if (title.equals("Move")) {
                                  callApiToMoveStudyMaterial(dialog,studyMaterial);
                                }
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getString(R.string.pLease_select_a_chapter), Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_select_a_subject), Env.currentActivity);
                        }
                    } else {
                        Util.showNoInternetToast();
                    }
                });
                Button butNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                butNeg.setOnClickListener(view -> {
                    // Cancel clears the picks too, so only the next opening or a new pick sets
                    // them again.
                    selectedSubject =-1;
                    selectedChapter = -1;
                    dialog.dismiss();
                });
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the material from this chapter, subject and batch to the picked chapter and subject.
     * For example, with selectedSubject 1 and selectedChapter 0 the target chapter is the first
     * category of the second subject in studyMaterials.
     */
    private void callApiToMoveStudyMaterial(AlertDialog dialog, StuentStudyMaterial studyMaterial) {
        Call<GenericData> call;
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // The indices are read when the request is built, so they must still be valid positions;
        // the dialog's OK handler only calls this after both are set.
        call = apiInterface.moveStudyMaterial(Config.getJwtToken(),chapter.getId(),subjectId,batchId,studyMaterial.getId(), studyMaterials.get(selectedSubject).getCategories().get(selectedChapter).getId(),studyMaterials.get(selectedSubject).getId());
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getCode() == 200) {
                        // The picks are cleared and doRefreshPage set only on a body code of 200;
                        // on any error the copy dialog stays open with the picks kept so the user
                        // can retry.
                        doRefreshPage = true;
                        selectedSubject = -1;
                        selectedChapter = -1;
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.Material_moved_successfully), Env.currentActivity);
                        dialog.dismiss();
                        // The moved item no longer belongs to this chapter, so it is removed from
                        // the master list and the grid is rebuilt from the full chapter list.
                        chapter.getMaterials().remove(studyMaterial);
                        setRecyclerView(chapter.getMaterials());
                    } else {
                       Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                } else {
                   Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                Log.e("FILE", "error");
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    /**
     * Copies the material into the picked chapter and subject of this batch; the source ids are
     * not sent, and nothing is removed locally because the original stays in this chapter.
     */
    private void callApiToCopyStudyMaterial(AlertDialog dialog, StuentStudyMaterial studyMaterial) {
        Call<GenericData> call;
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        call = apiInterface.copyStudyMaterial(Config.getJwtToken(),batchId,studyMaterial.getId(), studyMaterials.get(selectedSubject).getCategories().get(selectedChapter).getId(),studyMaterials.get(selectedSubject).getId());
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getCode() == 200) {
                        doRefreshPage = true;
                        selectedSubject = -1;
                        selectedChapter = -1;
                        Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.material_copied_success), Env.currentActivity);
                        dialog.dismiss();
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                } else {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                Log.e("FILE", "error");
                Util.dismissProDialog();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    /**
     * Fills the copy/move dialog: the heading joins the action word and the material string, e.g.
     * "Copy" followed by that text, and the subject list is bound to the first picker.
     */
    private void setSubjectLayout(View customLayout, String title) {
        TextView titleText = customLayout.findViewById(R.id.titleText);
        titleText.setText(String.format("%s %s", title, getResources().getString(R.string.material)));

        AutoCompleteTextView autoCompleteTextView = customLayout.findViewById(R.id.acSubjectList);
        AutoCompleteTextView autoCompleteTextView2 = customLayout.findViewById(R.id.acChapterList);
        // The names are built in the same order as studyMaterials, so a name's index in this list
        // is the subject's index there.
        List<String> subjects = fetchSubjectNameList();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.item_batches_for_list, R.id.batch_name_info, subjects);
        autoCompleteTextView.setAdapter(arrayAdapter);

        // i is the position in the filtered adapter, so the picked name is looked up in the full
        // list to get its index in studyMaterials.
        autoCompleteTextView.setOnItemClickListener((adapterView, view, i, l) -> {
            // indexOf returns the first match, so of two subjects with the same name, both resolve
            // to the first one.
            selectedSubject = subjects.indexOf((String) autoCompleteTextView.getAdapter().getItem(i));
            // Changing the subject clears the chapter pick and rebuilds the chapter list for the
            // new subject.
            selectedChapter = -1;
            setChapterLayout(autoCompleteTextView2);
        });

        // Tapping the chapter field only gives guidance: an empty subject field, or a chapter
        // adapter with no entries, shows a snackbar instead of a dropdown.
        autoCompleteTextView2.setOnClickListener(view -> {
            if(autoCompleteTextView.getText().toString().trim().equals("")){
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_select_a_subject_first), Env.currentActivity);
            }else if(autoCompleteTextView2.getAdapter().getCount() == 0 ){
                Util.showErrorSnackBar(coordinatorLayout, getString(R.string.chapter_not_available_for_this_subject), Env.currentActivity);
            }
        });

        autoCompleteTextView2.setOnItemClickListener((adapterView, view, i, l) -> {
            // The chapter names are rebuilt from the current subject for the lookup, so as with
            // subjects a repeated chapter name resolves to its first position.
            selectedChapter = fetchChapterNameList().indexOf((String) autoCompleteTextView2.getAdapter().getItem(i));
        });
    }

    /**
     * Each subject pick binds a fresh adapter, so the chapter dropdown lists only that subject's
     * chapters.
     */
    private void setChapterLayout(AutoCompleteTextView autoCompleteTextView) {
        List<String> chapters = fetchChapterNameList();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.item_batches_for_list, R.id.batch_name_info, chapters);
        autoCompleteTextView.setAdapter(arrayAdapter);
    }

    /**
     * Returns subject names in studyMaterials order; an exception during the loop returns the
     * names collected so far.
     */
    private List<String> fetchSubjectNameList() {
        List<String> studyMaterialNames = new ArrayList<>();
        try {
            for (Subject subject : studyMaterials) {
                studyMaterialNames.add(subject.getName());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return studyMaterialNames;
    }

    /**
     * Returns an empty list while no subject is picked. If the picked subject's categories are
     * null, the exception is caught and the list stays empty, which makes the chapter field show
     * its "not available" message.
     */
    private List<String> fetchChapterNameList() {
        List<String> chapterNameList = new ArrayList<>();
        try {
            if(selectedSubject != -1) {
                for (Category category : studyMaterials.get(selectedSubject).getCategories()) {
                    chapterNameList.add(category.getName());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return chapterNameList;
    }


    /**
     * Asks for confirmation first; one listener serves both buttons and only the positive one
     * starts the delete, while the negative one simply lets the dialog close.
     */
    private void showSubjectDeleteAlertDialog(StuentStudyMaterial studyMaterial) {
        try {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                if(which == DialogInterface.BUTTON_POSITIVE)
                    deleteStudyMaterial(studyMaterial);
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.are_you_sure))
                    .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.no), dialogClickListener)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one material on the server, identified together with this chapter, batch and
     * subject. On a body code of 200 it removes the item from the chapter's list and rebuilds the
     * grid with the full list.
     */
    private void deleteStudyMaterial(StuentStudyMaterial studyMaterial) {
        if (Util.hasInternet(Env.currentActivity)) {
            // The progress dialog is opened only after the internet check passes, and every
            // callback path closes it.
            Util.showProDialog(Env.currentActivity);
            Call<GenericData> call;
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            call = apiInterface.deleteStudyMaterial(
                    Config.getJwtToken(),
                    studyMaterial.getId(),
                    chapter.getId(),
                    batchId,
                    subjectId
            );
            call.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        GenericData data = response.body();
                        if (data.getCode() == 200) {
                            doRefreshPage = true;
                            // The success message is the status text returned by the server, not a
                            // local string.
                            Util.showSuccessSnackBar(coordinatorLayout, data.getStatus(), Env.currentActivity);
                            chapter.getMaterials().remove(studyMaterial);
                            setRecyclerView(chapter.getMaterials());
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }
                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    Log.e("FILE", "error");
                    Util.dismissProDialog();
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                }
            });
        } else {
            Util.showToast(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Shows a photo in a full-screen dialog with pinch-to-zoom and reports how long it was viewed.
     * The dialog cannot be cancelled with back or an outside tap, so the close button is the only
     * way out and the only place the time is measured.
     */
    private void showFullScreenImage(String uri, String id) {
        try {
            // The start time is taken before the dialog opens and captured by the close handler.
            final long currentTime = System.currentTimeMillis();
            final Dialog nagDialog = new Dialog(Env.currentActivity, R.style.dialogTheme);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            nagDialog.setContentView(R.layout.preview_image);
            ImageView btnClose = nagDialog.findViewById(R.id.btnIvClose);
            ImageView imageView = nagDialog.findViewById(R.id.iv_preview_image);
            imageView.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));

            // Loaded through the shared image loader with the options from init: memory and disk
            // caching, and the image's EXIF orientation applied.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + uri, imageView, options);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nagDialog.dismiss();
                    if (Util.hasInternet(getApplicationContext())) {
                        // Elapsed time is cut down to whole seconds, so a view of 4,750 ms is
                        // reported as 4 s and anything under one second as 0.
                        long millis = System.currentTimeMillis() - currentTime;
                        long seconds = millis / 1000L;
                        // The report is sent only when online; offline the viewing time is
                        // dropped. It passes the user type, the fixed value 2, the seconds and the
                        // material id.
                        Util.updateReport(Config.getUserType(), 2, seconds, id);
                    }
                }
            });
            nagDialog.show();
            mFirebaseAnalytics.setCurrentScreen(this, "Teacher Material Photo", null);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Each filter builds a new list from the chapter's full list, so filters never compound and
     * the master list is left as it is. This one keeps type 2.
     */
    private void filterListByVideo() {
        try {
            List<StuentStudyMaterial> videoStuentStudyMaterialList = new ArrayList<>();
            for (StuentStudyMaterial material : chapter.getMaterials()) {
                if (material.getType() == 2) {
                    videoStuentStudyMaterialList.add(material);
                }
            }
            setRecyclerView(videoStuentStudyMaterialList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps type 1. The list variable name is shared with the video filter, but the list holds
     * photos.
     */
    private void filterListByPhoto() {
        try {
            List<StuentStudyMaterial> videoStuentStudyMaterialList = new ArrayList<>();
            for (StuentStudyMaterial material : chapter.getMaterials()) {
                if (material.getType() == 1) {
                    videoStuentStudyMaterialList.add(material);
                }
            }
            setRecyclerView(videoStuentStudyMaterialList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only type 0, so audio (type 4) and any other type appear only under the "All" chip.
     */
    private void filterListByDocument() {
        try {
            List<StuentStudyMaterial> videoStuentStudyMaterialList = new ArrayList<>();
            for (StuentStudyMaterial material : chapter.getMaterials()) {
                if (material.getType() == 0) {
                    videoStuentStudyMaterialList.add(material);
                }
            }
            setRecyclerView(videoStuentStudyMaterialList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // After a change made here, the caller gets RESULT_OK; otherwise back behaves as usual and
        // no result is set.
        if (doRefreshPage) {
            setResult(RESULT_OK);
            supportFinishAfterTransition();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a started activity, such as a finished upload launched with request
        // code 104, closes this screen and passes RESULT_OK on; other results leave it open.
        if (resultCode == RESULT_OK) {
            swipeRefresh.setRefreshing(false);
            setResult(RESULT_OK);
            finish();
            Util.endAct(Env.currentActivity);
        }
    }
}
