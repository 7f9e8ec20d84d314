/*
 * Shows a batch's study material offline as one tab per subject, each tab holding a chapter-list
 * fragment. The content comes from JSON cached in shared preferences under the batch id plus
 * "_material_student". init reads the batch id and name from the launching intent, checks storage
 * permissions on Android 6.0 and later, and then either renders the cached JSON through
 * setupAdapter or requests the permissions. Once they are granted, materialDetail fetches fresh
 * material from the server, rewrites the cache and its timestamp, and rebuilds the tabs. Tapping a
 * chapter opens the documents screen with request code 104; a RESULT_OK return reloads from the
 * server, and result code 150 is passed up while this screen closes.
 */
package com.melderio.example.student.view.activity.download;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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

public class StudyMaterialStudentDonwloadActivity extends BaseActivity {

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult matches on it.
     */
    private final int RequestPermissionCode = 1;
    private ViewPager viewPager;
    private CoordinatorLayout coordinatorLayout;
    private TabLayout tabLayout;
    /**
     * Parsed material for the batch, taken from the cache or the server; setupTabLAyout and
     * setupViewPager read its subject list.
     */
    private Materials materialdata;
    private TextView txtNoData;
    /**
     * Tab index to select after the tabs are rebuilt. It is set from the current tab when a
     * chapter is opened, so a reload on return keeps the same subject in view.
     */
    private int selectedSubject = 0;
    private SwipeRefreshLayout swipeRefresh;
    private APIInterface apiInterface;
    private LinearLayout llMain;
    private SkeletonScreen skeletonScreen;
    /**
     * Batch id from the "batchid_view" extra; it prefixes the preference keys for the cached JSON
     * and its timestamp, and it is sent to the server.
     */
    private String batchId;
    private String jwtPass;
    private String batch_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this mode is on, FLAG_SECURE keeps the window's content out of screenshots and off
        // non-secure displays.
        if (Config.getScreenShotMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_study_material_student);
        // Called on the main thread from onCreate, runOnUiThread runs init immediately rather than
        // deferring it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            apiInterface = APIClient.getClient().create(APIInterface.class);
            viewPager = (ViewPager) findViewById(R.id.arvChapters);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            llMain = (LinearLayout) findViewById(R.id.llMain);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            txtNoData = (TextView) findViewById(R.id.txtNoData);
            ImageButton imbBack = (ImageButton) findViewById(R.id.imbBack);
            imbBack.setOnClickListener(this);
            batchId = getIntent().getStringExtra("batchid_view");
            batch_name = getIntent().getStringExtra("batch_name");
            jwtPass = Config.getJwtToken();
            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
            // From API 23 (M) the storage permissions are runtime grants; below that they are
            // granted at install, so the else branch skips the check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (checkPermission()) {

                    // Code for above or equal 23 API Oriented Device
                    // Your Permission granted already .Do next code

                    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Pull-to-refresh only stops the spinner here; this listener starts no
                            // reload.
                            swipeRefresh.setRefreshing(false);
                        }
                    });

                    // The cached JSON is shown when present; a missing entry returns the ""
                    // default, which shows the no-data text instead.
                    if (!TextUtils.isEmpty(Config.preferences.getString(batchId + "_material_student", ""))) {
                        try {
                            setupAdapter(Config.preferences.getString(batchId + "_material_student", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Nothing is shown yet; if both permissions are granted, the result callback
                    // fetches the material from the server.
                    requestPermission();

                }


            } else {
                // Code for Below 23 API Oriented Device
                // Do next code
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefresh.setRefreshing(false);
                    }
                });

                if (!TextUtils.isEmpty(Config.preferences.getString(batchId + "_material_student", ""))) {
                    try {
                        // checkRefresh is asynchronous, so the cached copy below is shown first
                        // and is replaced only if the server later reports newer data.
                        if (Util.hasInternet(Env.currentActivity)) {
                            checkRefresh();
                        }
                        setupAdapter(Config.preferences.getString(batchId + "_material_student", ""));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    txtNoData.setVisibility(View.VISIBLE);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the JSON into materialdata and then shows the pager and tabs. Malformed JSON makes
     * Gson throw before any visibility change, so the catch leaves the views as they were.
     */
    private void setupAdapter(String data) {
        try {
            if (data != null) {
                materialdata = null;
                materialdata = new Gson().fromJson(data, Materials.class);
                txtNoData.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                // Posting from the main thread runs the tab build immediately.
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
     * Handles taps on this screen's back button and, through the listener handed to the chapter
     * fragments, on chapter rows and their title images.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.chapterRootLayout:
            case R.id.titleImage:
                // Remembers the current subject tab so that setupTabLAyout can reselect it if the
                // screen reloads after the documents screen returns.
                selectedSubject = tabLayout.getSelectedTabPosition();
                callDocumentsClass(v);

                break;

            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
        }
    }

    private void callDocumentsClass(View v) {
        try {
            // The Category is read from a view tag keyed by chapterRootLayout, falling back to the
            // titleImage key; if neither tag is set, null goes into the "chapter" extra.
            Category category = (Category) v.getTag(R.id.chapterRootLayout);
            if (category == null) {
                category = (Category) v.getTag(R.id.titleImage);
            }
            Intent intent = new Intent(Env.currentActivity, StudyMaterialDocumentsStudentDownloadActivity.class);
            intent.putExtra("chapter", category);
            intent.putExtra("batchId", batchId);
            intent.putExtra("batch_name", batch_name);
            // For a row tap the row's title image is the shared element; for an image tap the
            // tapped view itself is. Both use the transition name "study_material_chapter".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Apply activity transition
                Bundle bndlanimation = ActivityOptionsCompat.makeSceneTransitionAnimation(this, v.getId() == R.id.chapterRootLayout ? v.findViewById(R.id.titleImage) : v, "study_material_chapter").toBundle();
                // onActivityResult checks request code 104 and reloads from the server when the
                // documents screen returns RESULT_OK.
                startActivityForResult(intent, 104, bndlanimation);
            } else {
                // swap without transition
                startActivityForResult(intent, 104);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers llMain with a skeleton while the request runs. A response with code 200 and at least
     * one subject is cached and rendered; any other response, or an exception, shows the no-data
     * text.
     */
    private void materialDetail(String jwtPass, String batchId) {
        skeletonScreen = Skeleton.bind(llMain)
                .load(R.layout.item_material_skeleton)
                .show();
        apiInterface.studentMaterialresponse(jwtPass, batchId).enqueue(new Callback<StudentStudyMaterialResponse>() {
            @Override
            public void onResponse(Call<StudentStudyMaterialResponse> call, Response<StudentStudyMaterialResponse> response) {
                skeletonScreen.hide();

                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }

                try {
                    if (response.body() != null && response.body().getCode() == 200 && response.body().getMaterials() != null &&
                            response.body().getMaterials().getSubjects() != null && response.body().getMaterials().getSubjects().size() > 0) {
                        materialdata = response.body().getMaterials();
                        // A fresh Materials is filled with these six fields and serialized as the
                        // cache entry, in the same class that setupAdapter later parses back.
                        Materials m = new Materials();
                        m.setBatch_id(materialdata.getBatch_id());
                        m.setId(materialdata.getId());
                        m.setInstituteId(materialdata.getInstituteId());
                        m.setLocked(materialdata.isLocked());
                        m.setSubjects(materialdata.getSubjects());
                        m.setV(materialdata.getV());

                        String materialJson = new Gson().toJson(m);
                        // The JSON and its "_ts" timestamp share the batchId prefix; checkRefresh
                        // later sends that timestamp and reloads when the response's refresh flag
                        // is set.
                        Config.editor.putString(batchId + "_material_student", materialJson);
                        Config.editor.commit();
                        Config.editor.putLong(batchId + "_material_student_ts", response.body().getTs());
                        Config.editor.commit();
                        txtNoData.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                        // This call is made directly, without runOnUiThread, because a Retrofit
                        // callback that is not given a custom executor is delivered on the Android
                        // main thread.
                        setupTabLAyout();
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
            public void onFailure(Call<StudentStudyMaterialResponse> call, Throwable t) {
                // On failure the skeleton set up above is hidden here.
                skeletonScreen.hide();
                Util.dismissProDialog();
                t.printStackTrace();
            }
        });
    }

    /**
     * Rebuilds the pager, binds the tabs to it, and gives each tab a card with the subject name
     * and chapter count. The listener switches the name's background between
     * voilet_study_m_gradient when selected and grey_study_m_gradient when not.
     */
    private void setupTabLAyout() {
        try {
            setupViewPager();
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        View view = tabLayout.getTabAt(tab.getPosition()).getCustomView();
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
                        TextView tvSubjectName = (TextView) tabLayout.getTabAt(tab.getPosition()).getCustomView().findViewById(R.id.tvSubjectName);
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
            // setupWithViewPager creates one tab per fragment, which is one per subject in the
            // same order, so getTabAt(i) matches subject i.
            for (int i = 0; i < materialdata.getSubjects().size(); i++) {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View view_item = layoutInflater.inflate(R.layout.study_material_subjects_card, null);
                TextView tvSubjectName = (TextView) view_item.findViewById(R.id.tvSubjectName);
                tvSubjectName.setText(materialdata.getSubjects().get(i).getName());
                TextView tvUpdate = (TextView) view_item.findViewById(R.id.tvUpdate);
                ImageButton ibSubjectMenuBar = (ImageButton) view_item.findViewById(R.id.ibSubjectMenuBar);
                ibSubjectMenuBar.setVisibility(View.GONE);
                int cateogryNumber = materialdata.getSubjects().get(i).getCategories().size();
                if (cateogryNumber == 0) {
                    tvUpdate.setText(getResources().getString(R.string.not_added_yet));
                } else {
                    // For example, a subject with 3 categories shows "3 " followed by the chapter
                    // string, while a subject with 0 shows the not-added-yet string.
                    tvUpdate.setText(String.format("%d %s", cateogryNumber, getResources().getString(R.string.chapter)));
                }
                tabLayout.getTabAt(i).setCustomView(view_item);
            }


            // Tab 0 is already current when the listener is added, so its highlight is applied
            // directly; any other index goes through select(), which runs onTabSelected.
            if (selectedSubject == 0) {
                View view = tabLayout.getTabAt(0).getCustomView();
                TextView tvSubjectName = (TextView) view.findViewById(R.id.tvSubjectName);
                tvSubjectName.setBackground(getResources().getDrawable(R.drawable.voilet_study_m_gradient));
            } else {
                tabLayout.getTabAt(selectedSubject).select();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one chapter fragment per subject, in subject order, each carrying its Subject in its
     * arguments.
     */
    private void setupViewPager() {
        try {
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            for (Subject subject : materialdata.getSubjects()) {
                adapter.addFragment(StudyMaterialChapterStudentDownlaodFragment.newInstance(subject));
            }
            viewPager.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages over a prebuilt fragment list: getItem returns the stored instance, and positions
     * match the subject indexes used for the tabs.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the documents screen returns RESULT_OK, the material is fetched again only when
        // online; offline, the tabs already shown stay as they are.
        if (requestCode == 104 && resultCode == RESULT_OK) {
            if (Util.hasInternet(Env.currentActivity)) {
                materialDetail(Config.getJwtToken(), batchId);
            }
        } else if(resultCode==150){
            try {
                setResult(150);
                finish();
                Util.endAct(Env.currentActivity);

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    /**
     * Asks for write and read together; this order sets the grantResults indexes that the callback
     * reads.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(StudyMaterialStudentDonwloadActivity.this, new String[]
                {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                // grantResults follows the order requested: index 0 is write and index 1 is read.
                // A denial asks again unless the system will no longer show the request.
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (StoragePermission && ReadStoragePermission) {

                        if (Util.hasInternet(Env.currentActivity)) {
                            // With both permissions granted, the material comes from the server
                            // rather than the cache.
                            materialDetail(jwtPass, batchId);
                        } else {
                            Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }

                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
                        requestPermission();
                    } else {
                        // Once the system will not show the prompt again, only the no-data text
                        // remains.
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Returns true only when both write and read storage are granted.
     */
    private boolean checkPermission() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                READ_EXTERNAL_STORAGE);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sends the stored timestamp for the selected batch, with 1 as the default when none is
     * stored, along with "material_alt/v2n". A successful 200 response with its refresh flag set
     * calls materialDetail for this screen's batchId.
     */
    private void checkRefresh() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.checkRefresh(Config.getJwtToken(), "material_alt/v2n", Config.preferences.getLong(Config.getSelectedBatchId() + "_material_student_ts", 1), Config.getSelectedBatchId())
                .enqueue(new Callback<GenericData>() {
                    @Override
                    public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                        Util.dismissProDialog();
                        GenericData refreshResponce = response.body();
                        if (refreshResponce != null && response.isSuccessful() && refreshResponce.getCode() == 200 && refreshResponce.isRefresh()) {
                            materialDetail(jwtPass, batchId);
                        }
                    }

                    @Override
                    public void onFailure(Call<GenericData> call, Throwable t) {
                        // On failure only the cause is printed and the dialog is dismissed; the
                        // cached copy stays on screen.
                        System.out.println(t.getCause());
                        Util.dismissProDialog();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When emulator mode is on and an emulator is detected, the dialog appears again on every
        // resume.
        if (Config.getEmulatorMode()) {
            if (Util.isEmulatorDetect()) {
                Util.showOKSettingIntentDialog("This Feature is not works on Emulator.");
            }
        }

    }
}
