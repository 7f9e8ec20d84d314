/*
 * Shows a batch's study material as one tab per subject, each tab paging a chapter-list fragment,
 * and opens a documents screen when a chapter view is clicked. Material JSON is cached in shared
 * preferences under the batch id plus "_material_student", with the server timestamp stored beside
 * it. On start a cached list is shown at once while a refresh check asks the server whether to
 * refetch; with no cache the full list is downloaded. materialDetail and setupAdapter both fill
 * materialdata, which setupTabLAyout and setupViewPager then read, so it must be set before tabs
 * are built. On API 23 and above, storage permissions are checked first, and loading may wait for
 * the permission result.
 */
package com.melderio.example.student.view.activity.batch;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.melderio.example.student.dao.study_material.Category;
import com.melderio.example.student.dao.study_material.Materials;
import com.melderio.example.student.dao.study_material.StudentStudyMaterialResponse;
import com.melderio.example.student.dao.study_material.Subject;
import com.melderio.example.student.view.fragment.StudyMaterialChapterStudentFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for one batch: the batch id and name arrive as intent extras and are passed on to the
 * documents screen for each chapter.
 */
public class StudyMaterialStudentActivity extends BaseActivity {

    private LinearLayout llMain;
    private TextView txtNoData;
    private SkeletonScreen skeletonScreen;
    private SwipeRefreshLayout swipeRefresh;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Parsed material of the batch, shared by setupAdapter, materialDetail, setupTabLAyout and
     * setupViewPager, and replaced by every cache read or successful fetch.
     */
    private Materials materialdata;
    private APIInterface apiInterface;
    private CoordinatorLayout coordinatorLayout;
    /**
     * batchId keys the cache entries and the fetch. jwtPass is read once in init and reused by
     * fetches started here, while the fetch after a chapter screen returns reads the token again.
     */
    private String batchId, jwtPass;
    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private final int RequestPermissionCode = 1;
    /**
     * Tab index saved when a chapter is opened, so rebuilding the tabs after a refetch reselects
     * the same subject; 0 means the first tab.
     */
    private int selectedSubject = 0;
    /**
     * Replaced in init by the intent extra, which is null when that extra is absent.
     */
    private String batch_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //To Disable ScreenShot and Share Screen
        if (com.melderio.example.config.Config.getScreenShotMode())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_study_material_student);

        // onCreate already runs on the UI thread, so runOnUiThread runs init immediately rather
        // than posting it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                init();
            }
        });

    }

    /**
     * Binds views, reads the intent extras and picks the first load path: a full fetch when no
     * cache exists, else the cached list plus a background refresh check.
     */
    private void init() {
        try {
            apiInterface = APIClient.getClient().create(APIInterface.class);

            viewPager = findViewById(R.id.arvChapters);
            tabLayout = findViewById(R.id.tabs);
            llMain = findViewById(R.id.llMain);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            txtNoData = findViewById(R.id.txtNoData);
            // The activity itself is the listener, and the click is handled in onClick.
            findViewById(R.id.imbBack).setOnClickListener(this);


            batchId = getIntent().getStringExtra("batchid_view");
            batch_name = getIntent().getStringExtra("batch_name");
            jwtPass = Config.getJwtToken();

            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
            // Runtime permissions exist only from API 23; below that the same load runs unchecked,
            // so both branches must be changed together.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without both storage permissions nothing is loaded here; loading continues in
                // onRequestPermissionsResult once the user answers.
                if (checkPermission()) {
                    if (Util.hasInternet(Env.currentActivity)) {

                        // Pull-to-refresh always does a full fetch, without consulting the cache
                        // or the refresh check.
                        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                materialDetail(jwtPass, batchId);
                            }
                        });
                        // An absent or empty cache entry triggers a full fetch; for batchId "B1"
                        // the key read is "B1_material_student".
                        if (TextUtils.isEmpty(Config.preferences.getString(batchId + "_material_student", ""))) {
                            materialDetail(jwtPass, batchId);
                        } else {
                            try {
                                // The cached list is shown while checkRefresh runs; if the server
                                // reports newer data, the resulting fetch rebuilds the tabs.
                                if (Util.hasInternet(Env.currentActivity))
                                    checkRefresh();
                                setupAdapter(Config.preferences.getString(batchId + "_material_student", ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Offline, only a toast appears: no cached list is shown and the swipe
                        // listener is not installed.
                        Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    requestPermission();
                }

            } else {
                if (Util.hasInternet(Env.currentActivity)) {
                    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            materialDetail(jwtPass, batchId);
                        }
                    });
                    if (TextUtils.isEmpty(Config.preferences.getString(batchId + "_material_student", ""))) {
                        materialDetail(jwtPass, batchId);
                    } else {
                        try {
                            if (Util.hasInternet(Env.currentActivity))
                                checkRefresh();
                            setupAdapter(Config.preferences.getString(batchId + "_material_student", ""));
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
     * Parses a material JSON string into materialdata and shows the tabs; a null string shows the
     * empty message instead. init only passes a non-empty cached string, so the null branch is not
     * reached from there.
     */
    private void setupAdapter(String value) {
        try {
            if (value != null) {
                materialdata = null;
                Gson gson = new Gson();
                materialdata = gson.fromJson(value, Materials.class);
                txtNoData.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupTabLAyout();
                    }
                });


            } else {
                txtNoData.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clicks on views with the chapterRootLayout or titleImage id open that chapter; the current
     * tab is saved first so a later refetch restores it.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {

            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
            case R.id.chapterRootLayout:
            case R.id.titleImage:
                selectedSubject = tabLayout.getSelectedTabPosition();
                callDocumentsClass(v);

        }
    }


    /**
     * The chapter is read from the clicked view's tag under the chapterRootLayout key, falling
     * back to the titleImage key, so either view can carry it.
     */
    private void callDocumentsClass(View v) {
        try {
            Category chapterData = (Category) v.getTag(R.id.chapterRootLayout);
            if (chapterData == null) {
                chapterData = (Category) v.getTag(R.id.titleImage);
            }
            Intent mIntent = new Intent(Env.currentActivity, StudyMaterialDocumentsStudentActivity.class);
            mIntent.putExtra("chapter", chapterData);
            mIntent.putExtra("batchId", batchId);
            mIntent.putExtra("batch_name", batch_name);
            // From API 21 the title image is the shared element "study_material_chapter". When the
            // root layout was clicked, its child title image is used so the transition starts from
            // the image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View imageView = v;
                if (v.getId() == R.id.chapterRootLayout)
                    imageView = v.findViewById(R.id.titleImage);
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(this, imageView, "study_material_chapter");
                // Request code 104 is matched in onActivityResult to refetch when the chapter
                // screen returns RESULT_OK.
                startActivityForResult(mIntent, 104, options.toBundle());
            } else
                startActivityForResult(mIntent, 104);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a skeleton over llMain and fetches the batch's material. On success it caches the
     * result and rebuilds the tabs; every onResponse path hides the skeleton and stops the refresh
     * spinner.
     */
    private void materialDetail(String jwtPass, String batchId) {

        skeletonScreen = Skeleton.bind(llMain)
                .load(R.layout.item_material_skeleton)
                .show();
        Call<StudentStudyMaterialResponse> call = apiInterface.studentMaterialresponse(jwtPass, batchId);
        call.enqueue(new Callback<StudentStudyMaterialResponse>() {
            @Override
            public void onResponse(Call<StudentStudyMaterialResponse> call, Response<StudentStudyMaterialResponse> response) {
                skeletonScreen.hide();
                if (swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
                try {
                    // Data counts only with body code 200, non-null materials and at least one
                    // subject. Every other case, including a thrown exception, shows the empty
                    // message and hides pager and tabs.
                    if (response.body() != null && response.body().getCode() == 200) {
                        if (response.body().getMaterials() != null) {
                            if (response.body().getMaterials().getSubjects() != null && response.body().getMaterials().getSubjects().size() > 0) {

                                materialdata = response.body().getMaterials();

                                // Copying six fields into a new Materials means the cache holds
                                // only batch id, id, institute id, locked flag, subjects and V,
                                // which setupAdapter later parses back with the same class.
                                Materials materialsData = new Materials();
                                materialsData.setBatch_id(materialdata.getBatch_id());
                                materialsData.setId(materialdata.getId());
                                materialsData.setInstituteId(materialdata.getInstituteId());
                                materialsData.setLocked(materialdata.isLocked());
                                materialsData.setSubjects(materialdata.getSubjects());
                                materialsData.setV(materialdata.getV());

                                Gson gson = new Gson();
                                String lessonPlanData = gson.toJson(materialsData);
                                // The JSON and the response timestamp are stored as two entries,
                                // e.g. "B1_material_student" and "B1_material_student_ts", each
                                // committed at once.
                                Config.editor.putString(batchId + "_material_student", lessonPlanData);
                                Config.editor.commit();
                                Config.editor.putLong(batchId + "_material_student" + "_ts", response.body().getTs());
                                Config.editor.commit();

                                txtNoData.setVisibility(View.GONE);
                                viewPager.setVisibility(View.VISIBLE);
                                tabLayout.setVisibility(View.VISIBLE);
                                // Retrofit delivers callbacks on the Android main thread, so the
                                // tabs can be rebuilt here directly.
                                setupTabLAyout();
                            } else {
                                txtNoData.setVisibility(View.VISIBLE);
                                viewPager.setVisibility(View.GONE);
                                tabLayout.setVisibility(View.GONE);
                            }
                        } else {
                            txtNoData.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                            tabLayout.setVisibility(View.GONE);
                        }
                    } else {
                        txtNoData.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    txtNoData.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<StudentStudyMaterialResponse> call, Throwable throwable) {

                // The skeleton is hidden and the refresh spinner stopped, so a network failure
                // does not leave the screen in its loading state.
                skeletonScreen.hide();
                if (swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
                Util.dismissProDialog();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Builds the pager and links the tabs, then gives each tab a subject card. The pager must be
     * set first because setupWithViewPager creates one tab per adapter page, which makes
     * getTabAt(i) valid for every subject index.
     */
    private void setupTabLAyout() {
        try {

            setupViewPager();

            tabLayout.setupWithViewPager(viewPager);

            // Selection only restyles the card's name label, violet when selected and grey when
            // not; the null check covers tabs whose card is not yet set.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        View v = tabLayout.getTabAt(tab.getPosition()).getCustomView();
                        if (v != null) {
                            TextView textView = v.findViewById(R.id.tvSubjectName);
                            textView.setBackground(getResources().getDrawable(R.drawable.voilet_study_m_gradient));
                            textView.setSelected(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    try {
                        View v = tabLayout.getTabAt(tab.getPosition()).getCustomView();
                        TextView textView = v.findViewById(R.id.tvSubjectName);
                        textView.setBackground(getResources().getDrawable(R.drawable.grey_study_m_gradient));
                        textView.setSelected(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });


            // One card per subject, in the same order as the pager pages, with its menu button
            // hidden.
            for (int i = 0; i < materialdata.getSubjects().size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.study_material_subjects_card, null);
                TextView textView = view.findViewById(R.id.tvSubjectName);
                textView.setText(materialdata.getSubjects().get(i).getName());
                TextView update = view.findViewById(R.id.tvUpdate);

                ImageButton ibSubjectMenuBar = view.findViewById(R.id.ibSubjectMenuBar);
                ibSubjectMenuBar.setVisibility(View.GONE);
                // The chapter count is the number of categories in the subject: 0 shows the
                // not-added-yet text, while 3 shows "3", a space and the chapter string.
                int length = materialdata.getSubjects().get(i).getCategories().size();
                if (length == 0) {
                    update.setText(getResources().getString(R.string.not_added_yet));
                } else {
                    update.setText(String.format("%d %s", length, getResources().getString(R.string.chapter)));
                }


                tabLayout.getTabAt(i).setCustomView(view);

            }

            // Tab 0 is already selected after setupWithViewPager and its card was added
            // afterwards, so its highlight is drawn directly. Any other saved index is selected,
            // which fires the listener.
            if (selectedSubject == 0) {
                View v = tabLayout.getTabAt(0).getCustomView();
                TextView textView = v.findViewById(R.id.tvSubjectName);
                textView.setBackground(getResources().getDrawable(R.drawable.voilet_study_m_gradient));

            } else {
                tabLayout.getTabAt(selectedSubject).select();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One fragment per subject, in subject order, so page i and tab i both belong to subject i.
     */
    private void setupViewPager() {
        try {
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            for (Subject subjectData : materialdata.getSubjects()) {
                adapter.addFragment(StudyMaterialChapterStudentFragment.newInstance(subjectData));
            }
            viewPager.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragments are built up front through addFragment and getItem returns the stored instance, so
     * the page count equals the number added.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        private void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * A 104 request with RESULT_OK refetches when online. Result 150 from any request is passed on
     * with setResult(150) and closes this screen, so this screen's caller also receives 150.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104 && resultCode == RESULT_OK) {
            if (Util.hasInternet(Env.currentActivity))
                materialDetail(Config.getJwtToken(), batchId);
        } else if (resultCode == 150) {
            try {
                setResult(150);
                finish();
                Util.endAct(Env.currentActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Write is requested before read, and onRequestPermissionsResult relies on this order when it
     * reads index 0 as write and index 1 as read.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {

        switch (requestCode) {

            case RequestPermissionCode:

                // An empty results array, which Android delivers when the request is interrupted,
                // does nothing here.
                if (grantResults.length > 0) {

                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    // When both are granted, the material is fetched in full without consulting
                    // the cache.
                    if (StoragePermission && ReadPermission) {


                        if (Util.hasInternet(Env.currentActivity)) {
                            materialDetail(jwtPass, batchId);
                        } else {
                            Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        // When either permission is denied but may still be asked for, the
                        // request is shown again straight away.
                        requestPermission();
                    } else if (Util.hasInternet(Env.currentActivity)) {
                        materialDetail(jwtPass, batchId);
                    } else {
                        Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }


    /**
     * Both storage permissions must be granted; one alone returns false.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED
                && result1 == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Asks the server whether material changed since a stored timestamp, and does a full fetch
     * when it answers yes. The timestamp and batch sent are read through
     * Config.getSelectedBatchId(), with 1 as the timestamp when none is stored, and
     * "material_alt/v2n" is passed as given.
     */
    private void checkRefresh() {
        @androidx.annotation.NonNull
        Call<GenericData> checkRefresh = APIClient.getClient().create(APIInterface.class).checkRefresh(Config.getJwtToken(), "material_alt/v2n", Config.preferences.getLong(Config.getSelectedBatchId() + "_material_student" + "_ts", 1), Config.getSelectedBatchId());
        checkRefresh.enqueue(new Callback<GenericData>() {

            @Override
            public void onResponse(@androidx.annotation.NonNull Call<GenericData> call, @androidx.annotation.NonNull Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData body = response.body();
                // A refetch needs a successful HTTP status, a non-null body, code 200 and the
                // refresh flag all at once; anything else leaves the cached list shown.
                if (body != null && response.isSuccessful()) {
                    if (body.getCode() == 200 && body.isRefresh()) {
                        materialDetail(jwtPass, batchId);
                    }
                }
            }

            @Override
            public void onFailure(@androidx.annotation.NonNull Call<GenericData> call, @androidx.annotation.NonNull Throwable t) {
                // On failure the cause is printed, and the cached list stays on screen.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, when emulator mode is on in Config and Util detects an emulator, a
        // dialog with a fixed message is shown.
        if (Config.getEmulatorMode() && Util.isEmulatorDetect()) {
            Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
        }
    }
}
