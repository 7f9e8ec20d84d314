/*
 * Shows one batch's study material as one tab per subject, each tab paired with a fragment page in
 * a ViewPager. Startup reuses the JSON cached under "<batchId>_material_teacher" when it exists
 * and asks the server through checkRefresh whether it is stale; otherwise materialDetail fetches
 * the data, rewrites that cache and its timestamp, and rebuilds the tabs. Subject and chapter add,
 * edit and delete run through dialogs and Retrofit calls. On success they either refetch with
 * materialDetail or edit materialdata in place and call setupTabLayout again. selectedSubject and
 * chapterDeadLock are shared state that every click path reads or resets.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.dao.study_material.Category;
import com.melderio.example.teacher.dao.study_material.ChapterUploadResponse;
import com.melderio.example.teacher.dao.study_material.Material;
import com.melderio.example.teacher.dao.study_material.Subject;
import com.melderio.example.teacher.dao.study_material.SubjectUploadResponse;
import com.melderio.example.teacher.dao.study_material.TeacherStudyMaterialResponse;
import com.melderio.example.teacher.views.fragment.StudyMaterialChapterTeacherFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

/**
 * Passes itself to setOnClickListener, so BaseActivity must be a View.OnClickListener, and all
 * those clicks end up in the onClick switch below.
 */
public class StudyMaterialListActivity extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;
    private APIInterface apiInterface;
    private String batchId;
    private String jwtPass;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * any other code is ignored there.
     */
    private final int RequestPermissionCode = 1;
    private LinearLayout llMain;
    private TextView txtNoData;
    /**
     * Gate for opening the documents screen. True lets a chapter tap through; the tap sets it
     * false, and it only turns true again when request 104 returns in onActivityResult or when the
     * launch throws. This stops quick repeated taps from starting the screen twice.
     */
    private boolean chapterDeadLock = true;
    /**
     * Index of the current subject tab. onClick refreshes it before every action. Chapter edit,
     * chapter delete and the documents screen use it as an index into the subject list, and
     * setupTabLayout uses it to reselect the same tab after a rebuild.
     */
    private int selectedSubject = 0;
    /**
     * Id of the subject picked in the add-chapter dialog. The empty string means no pick yet. It
     * is cleared on cancel, on a successful add and on a failed call.
     */
    private String selectedSubjectId = "";
    /**
     * Placeholder laid over swipeRefresh while materialDetail waits; each call binds a new one and
     * both callbacks hide it.
     */
    private SkeletonScreen skeletonScreen;
    private String batch_name = "";
    private FloatingActionsMenu fabUpload;
    private ImageButton imbBack;

    /**
     * Holds the batch's Material list, and every reader uses only index 0. materialDetail replaces
     * the whole list with the server's list. setupAdapter clears it and adds exactly one parsed
     * item.
     */
    private List<Material> materialdata = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_study_material_detail);
        // onCreate already runs on the main thread, so runOnUiThread runs init at once instead of
        // posting it for later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }


    /**
     * Looks up the views, reads the intent extras, and then decides how to load. On Android 6 and
     * above nothing loads until the storage permissions are granted. Without internet only a toast
     * is shown, and even cached data stays hidden, because the cache check sits inside the
     * internet branch.
     */
    private void init() {
        try {
            apiInterface = APIClient.getClient().create(APIInterface.class);
            viewPager = (ViewPager) findViewById(R.id.arvChapters);
            tabLayout = (TabLayout) findViewById(R.id.tabs);

            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                    R.color.colorAccent,
                    R.color.colorPrimary,
                    R.color.colorAccent);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            llMain = (LinearLayout) findViewById(R.id.llMain);
            FloatingActionButton fabExame = findViewById(R.id.fabChapter);
            FloatingActionButton fabCheckin = findViewById(R.id.fabSubject);
            fabUpload = (FloatingActionsMenu) findViewById(R.id.fabUpload);

            txtNoData = (TextView) findViewById(R.id.txtNoData);
            imbBack = (ImageButton) findViewById(R.id.imbBack);
            // Back, add-subject and add-chapter buttons all send their clicks to the onClick
            // switch, which tells them apart by view id.
            imbBack.setOnClickListener(this);
            fabCheckin.setOnClickListener(this);
            fabExame.setOnClickListener(this);


            // The batch id is the prefix of the cache key and goes with every API call. The batch
            // name becomes the toolbar title and is passed on to the documents screen.
            batchId = getIntent().getStringExtra("batchid_view");
            batch_name = getIntent().getStringExtra("batch_name");
            jwtPass = Config.getJwtToken();
            toolbar.setTitle(batch_name);


            // Runtime permissions start at API 23. When they are missing, requestPermission runs
            // and the first load moves to onRequestPermissionsResult. The swipe-to-refresh
            // listener is attached only in the granted branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission()) {
                    if (Util.hasInternet(Env.currentActivity)) {

                        // A pull-to-refresh always fetches again over the network, whatever is in
                        // the cache.
                        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                materialDetail(jwtPass, batchId);
                            }
                        });
                        // An empty cache string means nothing has been stored for this batch yet,
                        // so the data must be fetched. Otherwise the cached copy is shown right
                        // away.
                        if (TextUtils.isEmpty(Config.preferences.getString(batchId + "_material_teacher", ""))) {
                            materialDetail(jwtPass, batchId);
                        } else {
                            try {
                                if (Util.hasInternet(Env.currentActivity)) {
                                    // checkRefresh is asynchronous. setupAdapter therefore draws
                                    // the cached data first, and if the server later reports newer
                                    // data, materialDetail replaces it.
                                    checkRefresh();
                                }

                                setupAdapter(Config.preferences.getString(batchId + "_material_teacher", ""));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    requestPermission();

                }
            } else {
                // Devices below API 23 grant permissions at install time, so this branch runs the
                // same load steps without any permission check.
                if (Util.hasInternet(Env.currentActivity)) {
                    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            materialDetail(jwtPass, batchId);
                        }
                    });

                    // The same cache key as above, the one materialDetail writes.
                    if (TextUtils.isEmpty(Config.preferences.getString(batchId + "_material_teacher", ""))) {
                        materialDetail(jwtPass, batchId);
                    } else {
                        try {
                            if (Util.hasInternet(Env.currentActivity)) {
                                checkRefresh();
                            }
                            setupAdapter(Config.preferences.getString(batchId + "_material_teacher", ""));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws from a cached JSON string. It parses the string into one Material, swaps it into
     * materialdata, shows the pager and tabs, and builds them. An empty string shows the no-data
     * text instead. A parse failure is only printed, and the screen keeps whatever it showed
     * before.
     */
    private void setupAdapter(String material) {
        try {
            if (!TextUtils.isEmpty(material)) {
                // Clearing before adding keeps materialdata at exactly one element, the only one
                // the rest of the class reads.
                materialdata.clear();
                Material data = new Gson().fromJson(material, Material.class);
                materialdata.add(data);

                txtNoData.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);

                setupTabLayout();
            } else {
                callNoSubjectLayout();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the whole tab strip from materialdata. It sets a new pager adapter, binds the tabs
     * to it, styles tabs as they are selected, puts a custom card on every tab and then restores
     * the chosen tab. It runs after every load, refetch and local delete, so every tab and page
     * reflects the current list.
     */
    private void setupTabLayout() {
        try {

            // A batch with zero subjects gets the no-data layout instead of an empty tab strip.
            if (materialdata.get(0).getSubjects().size() > 0) {
                setupViewPager();
                // setupWithViewPager makes one tab per adapter page. Tab i therefore matches
                // subject i in the loop below, and getTabAt(i) never runs past the end.
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        try {
                            // The selected card gets the violet gradient and the selected state;
                            // onTabUnselected below puts the grey one back.
                            View view = tab.getCustomView();
                            if (view != null) {
                                TextView tvSubjectName = (TextView) view.findViewById(R.id.tvSubjectName);
                                tvSubjectName.setBackground(getResources().getDrawable(R.drawable.voilet_study_m_gradient));
                                tvSubjectName.setSelected(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        try {
                            View view = tab.getCustomView();
                            TextView tvSubjectName = (TextView) view.findViewById(R.id.tvSubjectName);
                            tvSubjectName.setBackground(getResources().getDrawable(R.drawable.grey_study_m_gradient));
                            tvSubjectName.setSelected(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

                for (int i = 0; i < materialdata.get(0).getSubjects().size(); i++) {
                    // Inflated with a null parent because the card is attached to the tab through
                    // setCustomView, not to a container.
                    View cardView = LayoutInflater.from(this).inflate(R.layout.study_material_subjects_card, null);
                    TextView textView = (TextView) cardView.findViewById(R.id.tvSubjectName);
                    textView.setText(materialdata.get(0).getSubjects().get(i).getName());

                    TextView tvUpdate = (TextView) cardView.findViewById(R.id.tvUpdate);
                    int size = materialdata.get(0).getSubjects().get(i).getCategories().size();
                    // Shows the number of categories as the chapter count. Three categories show
                    // "3 " followed by the chapter string; zero shows the not-added-yet text.
                    if (size == 0) {
                        tvUpdate.setText(getResources().getString(R.string.not_added_yet));
                    } else {
                        tvUpdate.setText(String.format("%d %s", size, getResources().getString(R.string.chapter)));
                    }

                    ImageButton ibMenuBar = (ImageButton) cardView.findViewById(R.id.ibSubjectMenuBar);
                    ibMenuBar.setVisibility(View.VISIBLE);
                    ibMenuBar.setOnClickListener(this);
                    // Tagged under the key R.id.ibSubjectMenuBar so that onClick can read back the
                    // Subject this menu button belongs to.
                    ibMenuBar.setTag(R.id.ibSubjectMenuBar, materialdata.get(0).getSubjects().get(i));
                    tabLayout.getTabAt(i).setCustomView(cardView);
                }

                // The first tab was selected by setupWithViewPager before the listener and the
                // custom views existed, so no callback styles it, and it is styled by hand here.
                // For any other index, select() fires onTabSelected, which styles the new tab, and
                // onTabUnselected, which greys tab 0.
                if (selectedSubject == 0) {
                    View view = tabLayout.getTabAt(0).getCustomView();
                    TextView name = (TextView) view.findViewById(R.id.tvSubjectName);
                    name.setBackground(getResources().getDrawable(R.drawable.voilet_study_m_gradient));
                    name.setSelected(true);
                } else {
                    tabLayout.getTabAt(selectedSubject).select();
                }
            } else {
                callNoSubjectLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("njivof", "iioo: " + e.getMessage());

        }
    }


    /**
     * Builds a new adapter on each call, with one fragment page per subject in list order. Page i,
     * tab i and subject i therefore always refer to the same subject.
     */
    private void setupViewPager() {
        try {

            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            for (Subject subject : materialdata.get(0).getSubjects()) {
                adapter.addFragment(StudyMaterialChapterTeacherFragment.newInstance(subject));
            }

            // Setting the adapter replaces the previous pages; setupTabLayout then binds the tab
            // strip to this new adapter.
            viewPager.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("njivof", "iioo: " + e.getMessage());

        }
    }

    /**
     * Asks the server whether the cached material is out of date. It sends the stored timestamp,
     * or 1 when none is stored, read under the key built from Config.getSelectedBatchId(),
     * together with the "material/v2" section and that id. Only a 200 reply with isRefresh set
     * leads to a refetch. Any other reply and any failure leave the cached view as it is.
     */
    private void checkRefresh() {

        APIClient.getClient().create(APIInterface.class)
                .checkRefresh(Config.getJwtToken(), "material/v2", Config.preferences.getLong(Config.getSelectedBatchId() + "_material_teacher_ts",1), Config.getSelectedBatchId())
                .enqueue(new Callback<GenericData>() {

                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {

                        // Closes any progress dialog still open, even though this check does not
                        // open one itself.
                        Util.dismissProDialog();
                        GenericData result = response.body();

                        if (result != null && response.isSuccessful()) {
                            if (result.getCode() == 200) {
                                if (result.isRefresh()) {
                                    materialDetail(jwtPass, batchId);
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<GenericData> call, Throwable t) {
                        System.out.println(t.getCause());
                        Util.dismissProDialog();
                    }
                });
    }


    /**
     * Central click handler for this screen's buttons and for chapter views that carry a Category
     * tag. Every branch except back first stores the current tab index in selectedSubject, because
     * the dialogs and API calls that follow pick their subject by that index.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Adding or changing material needs the admin flag or the material-upload flag;
            // without either, only the no-permission dialog appears. The floating menu collapses
            // in every case.
            case R.id.fabSubject:
                        setSelectedSubject();
                        if (Config.getIsAdmin() || Config.getIsMaterialUpload()){
                            if (Util.hasInternet(Env.currentActivity)) {
                                showAddSubjectAlertDialog();

                            } else {
                                Util.showNoInternetToast();
                            }
                        } else {
                            Util.showOKDialog(getResources().getString(R.string.no_permission));
                        }
                fabUpload.collapse();
                break;

            case R.id.fabChapter:
                        setSelectedSubject();
                        if (Config.getIsAdmin() || Config.getIsMaterialUpload()) {
                            if (Util.hasInternet(Env.currentActivity)) {
                                showAddChapterAlertDialog();
                            } else {
                                Util.showNoInternetToast();
                            }
                        } else {
                            Util.showOKDialog(getResources().getString(R.string.no_permission));
                        }

                fabUpload.collapse();
                break;

            // Closes this screen, then Util.endAct runs for the current activity.
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;

            // A tap on the chapter row or on its image opens the same documents screen. Only the
            // first tap gets through until chapterDeadLock is reset.
            case R.id.chapterRootLayout:
            case R.id.titleImage:
                setSelectedSubject();
                if (chapterDeadLock) {
                    chapterDeadLock = false;
                    callDocumentsClass(view);
                }
                break;

            case R.id.ibSubjectMenuBar:
                        setSelectedSubject();
                        if (Config.getIsAdmin() || Config.getIsMaterialUpload()){
                            // Reads the Subject stored under the keyed tag in setupTabLayout. A
                            // missing tag opens no popup at all.
                            Subject subject = (Subject) view.getTag(R.id.ibSubjectMenuBar);
                            if (subject != null) {
                                callSubjectPopupWindow(view, subject);
                            }
                        } else {
                            Util.showOKDialog(getResources().getString(R.string.no_permission));
                        }
                break;

            case R.id.ibChapterMenuBar:
                        setSelectedSubject();
                        if (Config.getIsAdmin() || Config.getIsMaterialUpload()){
                            // Unlike the subject button, the chapter button is read through the
                            // plain untagged getTag(), so whatever view sets it must use
                            // setTag(Object).
                            Category category = (Category) view.getTag();
                            if (category != null) {
                                callChapterPopupWindow(view, category);
                            }
                        } else {
                            Util.showOKDialog(getResources().getString(R.string.no_permission));
                        }

                break;
        }
    }

    /**
     * Saves the tab the user is on. If the tab strip throws, the index falls back to 0, the first
     * subject.
     */
    private void setSelectedSubject() {
        try {
            selectedSubject = tabLayout.getSelectedTabPosition();
        } catch (Exception e) {
            selectedSubject = 0;
            e.printStackTrace();
        }
    }

    /**
     * Opens a small edit/delete popup below the subject's menu button. Each button checks the
     * permission flags again before acting, and the popup closes only when the action is allowed.
     */
    private void callSubjectPopupWindow(View view, Subject subject) {
        try {
            PopupWindow mPopupWindow;
            LayoutInflater inflater = (LayoutInflater) Env.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.custom_chapter_option_layout, null);
            mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setElevation exists only from API 21, so older devices show the popup flat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPopupWindow.setElevation(5.0f);
            }
            MaterialButton btnDeleteChapter = (MaterialButton) customView.findViewById(R.id.mbDelete);
            btnDeleteChapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Config.getIsMaterialUpload() || Config.getIsAdmin()) {
                        showSubjectDeleteAlertDialog(subject);
                        mPopupWindow.dismiss();
                    } else {
                        Util.showOKDialog(getResources().getString(R.string.no_permission));
                    }
                }
            });
            MaterialButton btnEditChapter = (MaterialButton) customView.findViewById(R.id.mbEdit);
            btnEditChapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Config.getIsMaterialUpload() || Config.getIsAdmin()) {
                        showSubjectEditAlertDialog(subject);
                        mPopupWindow.dismiss();
                    } else {
                        Util.showOKDialog(getResources().getString(R.string.no_permission));
                    }
                }
            });
            mPopupWindow.setOutsideTouchable(true);
            // Outside touches dismiss the popup. It is anchored under the button, starting at its
            // start edge, with no offset.
            mPopupWindow.showAsDropDown(view, 0, 0, Gravity.BOTTOM | Gravity.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rename dialog for a subject. The dialog stays open while the input is blank, while there is
     * no connection and while the request is pending; it closes only from the API callback.
     */
    private void showSubjectEditAlertDialog(Subject material) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View customLayout = getLayoutInflater().inflate(R.layout.edit_subject_layout, null);
            builder.setView(customLayout);
            builder.setPositiveButton(android.R.string.ok, null); //Set to null. We override the onclick
            builder.setNegativeButton(android.R.string.cancel, null);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);

            // The dialog's buttons only exist once it is shown, so the real listeners are attached
            // in onShow. Replacing the positive listener also stops the automatic dismiss that
            // AlertDialog does on a button press.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.hideKeyboard(StudyMaterialListActivity.this, customLayout);
                            TextInputEditText textInputEditText = (TextInputEditText) customLayout.findViewById(R.id.name_edittext);
                            // The text is trimmed first, so input of only spaces counts as empty
                            // and triggers the error snackbar.
                            if (!TextUtils.isEmpty(textInputEditText.getText().toString().trim())) {
                                if (Util.hasInternet(Env.currentActivity)) {
                                    Util.showProDialog(Env.currentActivity);
                                    // The progress dialog opened here is closed at the start of
                                    // both the success and the failure callbacks.
                                    apiCallToEditSubject(material, dialog, textInputEditText.getText().toString().trim());

                                } else {
                                    Util.showNoInternetToast();

                                }

                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.subject_field_is_empty), Env.currentActivity);
                            }

                        }
                    });
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.hideKeyboard(StudyMaterialListActivity.this, customLayout);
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
     * Sends the new name for the subject id in this batch. Status 478 reports a duplicate name and
     * leaves the dialog open for another try. A 200 body code refetches everything through
     * materialDetail and then closes the dialog. Any other result shows a server error, and a
     * network failure also closes the dialog.
     */
    private void apiCallToEditSubject(Subject material, AlertDialog dialog, String textname) {
        apiInterface.editSubjectName(Config.getJwtToken(), material.getId(), batchId, textname).enqueue(new Callback<ChapterUploadResponse>() {
            @Override
            public void onResponse(Call<ChapterUploadResponse> call, Response<ChapterUploadResponse> response) {
                Util.dismissProDialog();
                try {
                    // Checked before isSuccessful because 478 is not a 2xx code and would
                    // otherwise fall into the generic server-error branch.
                    if (response.code() == 478) {
                        Util.showErrorSnackBar(coordinatorLayout, getString(R.string.chapter_already_exists), Env.currentActivity);
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getCode() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, getString(R.string.chapter_name_editted_successfully), Env.currentActivity);
                            materialDetail(jwtPass, batchId);
                            dialog.dismiss();
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        }

                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ChapterUploadResponse> call, Throwable t) {
                dialog.dismiss();
                Util.dismissProDialog();
                t.printStackTrace();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }


    /**
     * Deletes a subject on the server, then updates the screen without a refetch. It removes the
     * subject from the in-memory list and rebuilds the tabs. Only the in-memory list changes here;
     * the cached JSON is rewritten only by materialDetail.
     */
    private void callDeleteSubjectApi(Subject material) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {

                Util.showProDialog(Env.currentActivity);
                apiInterface.deleteSubjectInStudyMaterial(Config.getJwtToken(), batchId, material.getId()).enqueue(new Callback<GenericData>() {
                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                        Util.dismissProDialog();

                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().getCode() == 200) {
                                Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.subject_deleted_sucessfully), Env.currentActivity);
                                // Keeps the selected index inside the shorter list. With three
                                // subjects and index 2, the last one, deleting sets it to 1.
                                // Deleting the subject at index 1 leaves it at 1, which then
                                // points at what used to be index 2. Index 0 never moves.
                                if (selectedSubject > 0 && selectedSubject == (materialdata.get(0).getSubjects().size() - 1)) {
                                    selectedSubject = (selectedSubject - 1);
                                }
                                // remove relies on Subject.equals to find the entry. The Subject
                                // came from the tag that setupTabLayout set from this same list.
                                materialdata.get(0).getSubjects().remove(material);
                                // The rebuild drops the deleted subject's tab and page and
                                // reselects the adjusted index.
                                setupTabLayout();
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
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                        Util.dismissProDialog();
                    }
                });
            } else {
                Util.showToast(getResources().getString(R.string.no_internet));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Same edit/delete popup as for subjects, but for one chapter, anchored with the default
     * drop-down position. Here the popup closes whether or not the user has permission.
     */
    private void callChapterPopupWindow(View view, Category category) {
        try {
            PopupWindow mPopupWindow;
            LayoutInflater inflater = (LayoutInflater) Env.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.custom_chapter_option_layout, null);
            mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPopupWindow.setElevation(5.0f);
            }
            MaterialButton btnDeleteChapter = (MaterialButton) customView.findViewById(R.id.mbDelete);
            btnDeleteChapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Config.getIsMaterialUpload() || Config.getIsAdmin()) {
                        showChaptertDeleteAlertDialog(category);
                        mPopupWindow.dismiss();
                    } else {
                        Util.showOKDialog(getResources().getString(R.string.no_permission));
                        mPopupWindow.dismiss();
                    }
                }
            });
            MaterialButton btnEditChapter = (MaterialButton) customView.findViewById(R.id.mbEdit);
            btnEditChapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Config.getIsMaterialUpload() || Config.getIsAdmin()) {
                        showChapterEditAlertDialog(category);
                        mPopupWindow.dismiss();
                    } else {
                        Util.showOKDialog(getResources().getString(R.string.no_permission));
                        mPopupWindow.dismiss();
                    }
                }
            });
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.showAsDropDown(view);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the subject rename layout; the title, helper text and hint are switched to chapter
     * wording before the dialog is shown.
     */
    private void showChapterEditAlertDialog(Category category) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View customLayout = getLayoutInflater().inflate(R.layout.edit_subject_layout, null);
            builder.setView(customLayout);
            builder.setPositiveButton(android.R.string.ok, null); //Set to null. We override the onclick
            builder.setNegativeButton(android.R.string.cancel, null);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);

            TextView tvTitle = (TextView) customLayout.findViewById(R.id.tvTitleText);
            tvTitle.setText(getResources().getString(R.string.Edit_Chapter_Name));

            // These texts are set before show(), unlike the button listeners, because they belong
            // to the inflated layout and not to the dialog's buttons.
            TextInputLayout til = (TextInputLayout) customLayout.findViewById(R.id.tilHelperText);
            til.setHelperText(getResources().getString(R.string.Enter_new_chapter_here));
            til.setHint(getResources().getString(R.string.chapter_name));

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.hideKeyboard(StudyMaterialListActivity.this, customLayout);
                            TextInputEditText textInputEditText = (TextInputEditText) customLayout.findViewById(R.id.name_edittext);
                            if (!TextUtils.isEmpty(textInputEditText.getText().toString().trim())) {
                                if (Util.hasInternet(Env.currentActivity)) {
                                    Util.showProDialog(Env.currentActivity);
                                    apiCallToEditChapter(category, dialog, textInputEditText.getText().toString().trim());

                                } else {
                                    Util.showNoInternetToast();

                                }

                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.chapter_field_is_empty), Env.currentActivity);
                            }

                        }
                    });
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.hideKeyboard(StudyMaterialListActivity.this, customLayout);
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
     * The chapter's subject id is looked up by selectedSubject, which onClick set before the popup
     * opened. The tab list must not have changed since then, or a different subject's id is sent.
     * Error handling matches apiCallToEditSubject, with 478 meaning the chapter name already
     * exists.
     */
    private void apiCallToEditChapter(Category category, AlertDialog dialog, String trim) {
        apiInterface.editChapterName(Config.getJwtToken(), category.getId(),
                materialdata.get(0).getSubjects().get(selectedSubject).getId(), batchId, trim).enqueue(new Callback<ChapterUploadResponse>() {
            @Override
            public void onResponse(Call<ChapterUploadResponse> call, Response<ChapterUploadResponse> response) {
                Util.dismissProDialog();
                try {

                    if (response.code() == 478) {
                        Util.showErrorSnackBar(coordinatorLayout, getString(R.string.chapter_already_exists), Env.currentActivity);
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getCode() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, getString(R.string.chapter_name_editted_successfully), Env.currentActivity);
                            materialDetail(jwtPass, batchId);
                            dialog.dismiss();
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);


                        }

                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(Call<ChapterUploadResponse> call, Throwable t) {
                dialog.dismiss();
                Util.dismissProDialog();
                t.printStackTrace();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    /**
     * Deletes a chapter under the currently selected subject. It closes the confirmation dialog
     * passed in, removes the category from that subject in memory and rebuilds the tabs, so the
     * card's chapter count drops by one. No internet shows a toast and sends nothing.
     */
    private void callChapterDeleteApi(DialogInterface dialog, Category category) {
        if (Util.hasInternet(Env.currentActivity)) {
            Util.showProDialog(Env.currentActivity);
            apiInterface.deleteChapterInStudyMaterial(Config.getJwtToken(),
                    category.getId(),
                    batchId,
                    materialdata.get(0).getSubjects().get(selectedSubject).getId()).enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {

                    try {
                        Util.dismissProDialog();
                        dialog.dismiss();
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().getCode() == 200) {
                                Util.showSuccessSnackBar(coordinatorLayout, getResources().getString(R.string.chapter_deleted_sucessfully), Env.currentActivity);
                                // remove relies on Category.equals to find the entry within the
                                // selected subject's categories.
                                materialdata.get(0).getSubjects().get(selectedSubject).getCategories().remove(category);
                                setupTabLayout();
                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * Opens the documents screen for the tapped chapter. The Category comes from the tag keyed by
     * chapterRootLayout, or from the titleImage key when that tag is absent. The whole material
     * list is wrapped in a new response object and sent as an extra. putExtra with these objects
     * only compiles if Category and TeacherStudyMaterialResponse are Serializable or Parcelable.
     */
    private void callDocumentsClass(View view) {
        try {
            Category c = null;
            if (view.getTag(R.id.chapterRootLayout) != null) {
                c = (Category) view.getTag(R.id.chapterRootLayout);
            } else {
                c = (Category) view.getTag(R.id.titleImage);
            }
            TeacherStudyMaterialResponse matstudymat = new TeacherStudyMaterialResponse();
            matstudymat.setMaterials(materialdata);
            Intent intent = new Intent(Env.currentActivity, StudyMaterialDocumentsActivity.class);
            intent.putExtra("chapter", c);
            intent.putExtra("batchId", batchId);
            intent.putExtra("materialdata", matstudymat);
            // The subject id comes from the tab index saved in onClick; the chapter and this id
            // together tell the next screen where it sits.
            intent.putExtra("subjectId", materialdata.get(0).getSubjects().get(selectedSubject).getId());
            intent.putExtra("batch_name", batch_name);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Scene transitions need API 21. A tap on the row shares its titleImage child, and
                // a tap on the image shares the image itself; both use the transition name
                // "study_material_chapter", which the target screen's view has to carry for the
                // animation to match.
                if (view.getId() == R.id.chapterRootLayout) {
                    View sharedView1 = view.findViewById(R.id.titleImage);
                    startActivityForResult(intent, 104,
                            ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                                    sharedView1, "study_material_chapter").toBundle());
                } else {
                    startActivityForResult(intent, 104,
                            ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                                    view, "study_material_chapter").toBundle());
                }

            } else {
                // Request code 104 is what onActivityResult checks to reopen the gate and maybe
                // refetch.
                startActivityForResult(intent, 104);
            }
        } catch (Exception e) {
            // Reopens the gate when launching fails; otherwise chapter taps would stay blocked
            // until the screen is recreated.
            chapterDeadLock = true;
            e.printStackTrace();
        }

    }

    /**
     * Fetches the batch's material from the server, showing a skeleton in the meantime. A reply
     * counts only when the code is 200, materials is non-empty and its first item has at least one
     * subject. Such a reply replaces materialdata, rewrites the cache and timestamp, and rebuilds
     * the tabs. Any other reply, a thrown exception or a network failure shows the no-data layout
     * instead.
     */
    private void materialDetail(String jwtToken, String batchId) {
        skeletonScreen = Skeleton.bind(swipeRefresh)
                .load(R.layout.item_material_skeleton)
                .show();
        apiInterface.materialresponse(jwtToken, batchId).enqueue(new Callback<TeacherStudyMaterialResponse>() {
            @Override
            public void onResponse(Call<TeacherStudyMaterialResponse> call, Response<TeacherStudyMaterialResponse> response) {
                // Both callbacks hide the skeleton and stop the pull-to-refresh spinner, so
                // neither stays on screen after the request ends.
                skeletonScreen.hide();
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
               try {
                   if ( response.body() != null && response.body().getCode() == 200 && response.body().getMaterials() != null && response.body().getMaterials().size() > 0 &&
                           (response.body().getMaterials().get(0).getSubjects() != null && response.body().getMaterials().get(0).getSubjects().size()>0) ) {
                       materialdata = response.body().getMaterials();
                       Material material = response.body().getMaterials().get(0);
                       // Copies only batch id, id, institute id, subjects and v into a new
                       // Material, so only these fields are cached, and setupAdapter parses back
                       // just these.
                       Material obj1 = new Material();
                       obj1.setBatchId(material.getBatchId());
                       obj1.setId(material.getId());
                       obj1.setInstituteId(material.getInstituteId());
                       obj1.setSubjects(material.getSubjects());
                       obj1.setV(material.getV());
                       Gson gson = new Gson();
                       String match = gson.toJson(obj1);
                       // Qualified to name the field, because the parameter called batchId shadows
                       // it. Every caller passes the field's value, so the key is the same one
                       // init reads.
                       Config.editor.putString(StudyMaterialListActivity.this.batchId + "_material_teacher", match);
                       Config.editor.commit();

                       // The server timestamp is stored under the _material_teacher_ts suffix, the
                       // suffix checkRefresh reads when it asks whether the data is stale.
                       Config.editor.putLong(StudyMaterialListActivity.this.batchId + "_material_teacher_ts", response.body().getTs());
                       Config.editor.commit();

                       txtNoData.setVisibility(View.GONE);
                       viewPager.setVisibility(View.VISIBLE);
                       tabLayout.setVisibility(View.VISIBLE);
                       setupTabLayout();

                   } else {
                       callNoSubjectLayout();
                   }
               }catch (Exception e){
                  callNoSubjectLayout();
                  e.printStackTrace();
                   Log.i("njivof", "iioo: "+e.getMessage());
               }
            }

            @Override
            public void onFailure(Call<TeacherStudyMaterialResponse> call, Throwable t) {
                skeletonScreen.hide();
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                // Also closes any progress dialog still open, so a failed reload never leaves a
                // spinner behind.
                Util.dismissProDialog();
                callNoSubjectLayout();
                t.printStackTrace();
            }
        });
    }

    /**
     * Shows the no-data text and hides the pager and tabs. It is used for an empty batch, a
     * rejected reply and any load error.
     */
    private void callNoSubjectLayout() {
        try {
            txtNoData.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any return from the documents screen (request 104) reopens chapter taps. Only RESULT_OK,
     * with a connection, also refetches, so changes made there show up here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 104) {
            chapterDeadLock = true;
        }
        if (requestCode == 104 && resultCode == RESULT_OK) {
            if (Util.hasInternet(Env.currentActivity)) {
                materialDetail(Config.getJwtToken(), batchId);
            }
        }
    }

    /**
     * Yes/no confirmation before deleting a subject. Only the positive button is handled; No does
     * nothing in the listener and the dialog closes by itself.
     */
    private void showSubjectDeleteAlertDialog(Subject material) {
        try {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (Util.hasInternet(Env.currentActivity)) {
                                // callDeleteSubjectApi opens a progress dialog again, and its
                                // callbacks dismiss it.
                                Util.showProDialog(Env.currentActivity);
                                callDeleteSubjectApi(material);

                            } else {
                                Util.showNoInternetToast();
                            }
                            //Yes button clicked
                            break;
                    }
                }

            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delete_subject);
            builder.setMessage(getResources().getString(R.string.delete_are_you_sure_subject)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Same confirmation for a chapter. The dialog interface goes to callChapterDeleteApi so the
     * response callback can close it, and No dismisses it here.
     */
    private void showChaptertDeleteAlertDialog(Category category) {
        try {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (Util.hasInternet(Env.currentActivity)) {
                                Util.showProDialog(Env.currentActivity);
                                callChapterDeleteApi(dialog, category);

                            } else {
                                Util.showNoInternetToast();
                            }
                            //Yes button clicked
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }

            };
            AlertDialog.Builder builder = new AlertDialog.Builder(Env.currentActivity);
            builder.setTitle(R.string.delete_chapter);
            builder.setMessage(getResources().getString(R.string.delete_are_you_sure_chapter)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Dialog for a new subject name. Blank input or no connection keeps the dialog open; the API
     * callback decides whether it closes.
     */
    private void showAddSubjectAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View customLayout = getLayoutInflater().inflate(R.layout.add_new_subject_layout, null);
        builder.setView(customLayout);
        builder.setPositiveButton(android.R.string.ok, null); //Set to null. We override the onclick
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.hideKeyboard(StudyMaterialListActivity.this, customLayout);
                        TextInputEditText textInputEditText = (TextInputEditText) customLayout.findViewById(R.id.name_edittext);
                        if (!TextUtils.isEmpty(textInputEditText.getText().toString().trim())) {
                            if (Util.hasInternet(Env.currentActivity)) {
                                Util.showProDialog(Env.currentActivity);
                                // The activity's coordinatorLayout is passed on so the callback
                                // shows its snackbars there.
                                apiCallToAddNewSubject(coordinatorLayout, dialog, textInputEditText.getText().toString().trim());

                            } else {
                                Util.showNoInternetToast();

                            }

                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.subject_field_is_empty), Env.currentActivity);
                        }

                    }
                });
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.hideKeyboard(StudyMaterialListActivity.this, customLayout);
                        dialog.dismiss();
                    }
                });


            }

        });
        dialog.show();
    }

    /**
     * Dialog for a new chapter. The user must pick an existing subject from the drop-down and
     * enter a name. The drop-down lists the current subject names, and a pick stores that
     * subject's id in selectedSubjectId, which the OK button requires.
     */
    private void showAddChapterAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View customLayout = getLayoutInflater().inflate(R.layout.add_new_chapter, null);
        builder.setView(customLayout);
        builder.setPositiveButton(android.R.string.ok, null); //Set to null. We override the onclick
        builder.setNegativeButton(android.R.string.cancel, null);
        AutoCompleteTextView autoCompleteFile = (AutoCompleteTextView) customLayout.findViewById(R.id.autoCompleteFile);
        TextInputEditText chapterNameEt = (TextInputEditText) customLayout.findViewById(R.id.txtChapterName);
        List<String> list = fetchSubjectNameList();
        // The adapter's list is built once when the dialog opens, so subjects added later are not
        // offered until the dialog is opened again.
        ArrayAdapter<String> adapterBDoc = new ArrayAdapter<>(getBaseContext(), R.layout.item_batches_for_list, R.id.batch_name_info, list);
        autoCompleteFile.setAdapter(adapterBDoc);
        autoCompleteFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // The position belongs to the drop-down's filtered list, so the picked name is
                    // mapped back to its index in the full list. With names [Math, Physics],
                    // picking Physics gives index 1 and the id of subject 1. With duplicate names,
                    // indexOf returns the first match.
                    selectedSubjectId = materialdata.get(0).getSubjects().get(list.indexOf(autoCompleteFile.getAdapter().getItem(position))).getId();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Tapping the field when there are no subjects only shows a hint to add a subject first.
        autoCompleteFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list.size() == 0) {
                    Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_add_a_subject_first), Env.currentActivity);
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.hideKeyboard(StudyMaterialListActivity.this, customLayout);
                        // A name typed into the field without choosing it from the list leaves the
                        // id empty, so the select-a-subject error is shown.
                        if (!selectedSubjectId.equals("")) {
                            if (!TextUtils.isEmpty(chapterNameEt.getText().toString().trim())) {
                                if (Util.hasInternet(Env.currentActivity)) {
                                    Util.showProDialog(Env.currentActivity);
                                    apiCallToAddNewChapter(coordinatorLayout, dialog, selectedSubjectId, chapterNameEt.getText().toString().trim());

                                } else {
                                    Util.showNoInternetToast();

                                }

                            } else {
                                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.chapter_field_is_empty), Env.currentActivity);
                            }
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.please_select_a_subject), Env.currentActivity);
                        }


                    }
                });
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.hideKeyboard(StudyMaterialListActivity.this, customLayout);
                        dialog.dismiss();
                        // Cancel clears the pick so the next dialog does not start with a stale
                        // subject id.
                        selectedSubjectId="";
                    }
                });


            }

        });
        dialog.show();
    }

    /**
     * Returns the subject names in list order, so index i matches subject i. Any exception, such
     * as an empty materialdata or a null subject list, ends the loop early and returns what was
     * collected so far, possibly an empty list.
     */
    private List<String> fetchSubjectNameList() {
        List<String> stringList = new ArrayList<>();
        try {
            if (materialdata != null){
                for (Subject sub : materialdata.get(0).getSubjects()) {
                    stringList.add(sub.getName());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringList;
    }

    /**
     * The parameters shadow the activity's coordinatorLayout and selectedSubjectId fields, so the
     * field is reset through the qualified name. 478 reports a duplicate chapter and keeps the
     * dialog open; 200 clears the pick, refetches and closes the dialog.
     */
    private void apiCallToAddNewChapter(CoordinatorLayout coordinatorLayout, AlertDialog dialog, String selectedSubjectId, String trim) {
        apiInterface.addNewChapter(Config.getJwtToken(), batchId, selectedSubjectId, trim).enqueue(new Callback<ChapterUploadResponse>() {
            @Override
            public void onResponse(Call<ChapterUploadResponse> call, Response<ChapterUploadResponse> response) {
                Util.dismissProDialog();
                try {

                    if (response.code() == 478) {
                        Util.showErrorSnackBar(coordinatorLayout, getString(R.string.chapter_already_exists), Env.currentActivity);
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getCode() == 200) {
                            StudyMaterialListActivity.this.selectedSubjectId="";
                            Util.showSuccessSnackBar(coordinatorLayout, getString(R.string.chapter_added_successfully), Env.currentActivity);
                            materialDetail(Config.getJwtToken(), batchId);
                            dialog.dismiss();
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);


                        }

                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(Call<ChapterUploadResponse> call, Throwable t) {
                dialog.dismiss();
                Util.dismissProDialog();
                t.printStackTrace();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
                StudyMaterialListActivity.this.selectedSubjectId="";
            }
        });
    }


    /**
     * Creates a subject with the trimmed name in this batch. 478 reports that the subject already
     * exists and keeps the dialog open. 200 refetches so the new tab appears, then closes the
     * dialog. A network failure closes the dialog and shows a server error.
     */
    private void apiCallToAddNewSubject(CoordinatorLayout coordinatorLayout, AlertDialog dialog, String trim) {
        apiInterface.addNewSubject(Config.getJwtToken(), trim, batchId).enqueue(new Callback<SubjectUploadResponse>() {
            @Override
            public void onResponse(Call<SubjectUploadResponse> call, Response<SubjectUploadResponse> response) {
                Util.dismissProDialog();
                try {
                    if (response.code() == 478) {
                        Util.showErrorSnackBar(coordinatorLayout, getString(R.string.subject_already_exists), Env.currentActivity);
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getCode() == 200) {
                            Util.showSuccessSnackBar(coordinatorLayout, getString(R.string.subject_added_successfully), Env.currentActivity);
                            materialDetail(Config.getJwtToken(), batchId);
                            dialog.dismiss();
                        } else {
                            Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

                        }

                    } else {
                        Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<SubjectUploadResponse> call, Throwable t) {
                Util.dismissProDialog();
                t.printStackTrace();
                dialog.dismiss();
                Util.showErrorSnackBar(coordinatorLayout, getResources().getString(R.string.server_error), Env.currentActivity);
            }
        });
    }

    /**
     * Requests camera, write storage and read storage in that order; the index checks in
     * onRequestPermissionsResult depend on this order.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, RequestPermissionCode);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Entries in grantResults follow the order of the request: 0 camera, 1 write storage, 2
        // read storage. When entries 1 and 2 are granted, the first load runs now. A refusal with
        // a rationale to show asks again; otherwise nothing loads.
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    boolean CameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadExternalStoragePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (CameraPermission && ReadExternalStoragePermission) {
                        if (Util.hasInternet(Env.currentActivity)) {

                            materialDetail(jwtPass, batchId);
                        } else {
                            Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermission();
                    }
                }
                break;
        }
    }

    /**
     * Checks only the two storage permissions, so the camera permission does not decide whether
     * init loads the material.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Pager adapter backed by a plain list of fragments. Fragments must be added before the
     * adapter is set on the pager, because getCount reports the list size at that moment.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }
}
