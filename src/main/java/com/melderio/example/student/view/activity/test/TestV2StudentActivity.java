/*
 * Lists a batch's tests in tabs. onCreate may set FLAG_SECURE, reads the batch extras, inflates
 * the layout and runs init. init reads a cached JSON list of tests from preferences under the
 * selected batch id plus "_test_student". With no cache it fetches through syncWithServer. With a
 * cache it builds the tabs from that JSON at once and, when online, calls checkRefresh, whose
 * callback runs syncWithServer only when the server reports a refresh. syncWithServer stores the
 * tests and the timestamp that checkRefresh sends; setViewPager rebuilds the pager and tabs, and
 * onActivityResult forwards result code 105 to the selected tab's fragment.
 */
package com.melderio.example.student.view.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.student.adapter.test.TestViewPagerStudentAdapter;
import com.melderio.example.student.dao.test.TestAllStudentData;
import com.melderio.example.student.model.TestViewModel;
import com.melderio.example.student.view.fragment.test.LiveTestFragment;
import com.melderio.example.student.view.fragment.test.MockTestFragment;
import com.melderio.example.student.view.fragment.test.QuizTestFragment;
import com.melderio.example.student.view.fragment.test.TestPeparFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestV2StudentActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageButton imbBack;
    private ViewPager vpTest;
    private TestViewPagerStudentAdapter testViewPagerAdapter;
    private TabLayout tabTest;
    /**
     * Each is an empty string when its Intent extra is missing.
     */
    private String batch_id = "", batchName = "", image = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When Config.getScreenShotMode is true, FLAG_SECURE is set before setContentView, which
        // blocks screenshots and blanks the window in the recent-apps preview.
        if (Config.getScreenShotMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        batch_id = getIntent().hasExtra("batch_id") ? getIntent().getStringExtra("batch_id") : "";
        batchName = getIntent().hasExtra("batchName") ? getIntent().getStringExtra("batchName") : "";
        image = getIntent().hasExtra("image") ? getIntent().getStringExtra("image") : "";
        setContentView(R.layout.activity_test_v2_student);
        runOnUiThread(() -> {
            init();
        });
    }

    private void init() {
        try {
            imbBack = findViewById(R.id.imbBack);
            imbBack.setOnClickListener(this::onClick);
            vpTest = findViewById(R.id.vpTest);
            tabTest = findViewById(R.id.tabTest);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.Tests));
            // The key joins the batch id with "_test_student", so batch abc reads
            // abc_test_student; an empty value means no cache and forces a fetch.
            if (TextUtils.isEmpty(Config.preferences.getString(Config.getSelectedBatchId() + "_test_student", ""))) {
                syncWithServer();
            } else {
                try {
                    //Auto Refresh
                    if (Util.hasInternet(Env.currentActivity)) {
                        // checkRefresh is asynchronous, so the cached tabs appear first and any
                        // refresh replaces them later.
                        checkRefresh();
                    }
                    // The anonymous TypeToken subclass keeps the generic element type that erasure
                    // would drop, so Gson builds TestsBean objects.
                    List<TestAllStudentData.TestsBean> testsBeans = new Gson().fromJson(Config.preferences.getString(Config.getSelectedBatchId() + "_test_student", ""), new TypeToken<List<TestAllStudentData.TestsBean>>() {
                    }.getType());
                    setViewPager(testsBeans);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Same resume checks as elsewhere: developer options or an emulator lead to
        // showPermissionDenied, and a returned package name leads to the settings dialog.
        if (Util.isDeveloperOption()) {
            Util.showPermissionDenied();
        }
        String pkg = Util.appInstalledOrNot();
        if (!TextUtils.isEmpty(pkg)) {
            Util.showOKSettingIntentDialog(pkg);
        }
        if (Util.isEmulatorDetect()) {
            Util.showPermissionDenied();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;
        }
    }

    private void syncWithServer() {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                TestViewModel testViewModel = ViewModelProviders.of(this).get(TestViewModel.class);
                // ViewModelProviders scopes the ViewModel to this activity, so a later call from
                // checkRefresh gets the same instance; init receives the batch id.
                testViewModel.init(Config.getSelectedBatchId());
                testViewModel.getTestFromAPI().observe(this, response -> {
                    if (response != null) {
                        // A non-empty list is cached as JSON along with the server ts. An empty
                        // list clears the JSON but keeps the old ts, so the next init fetches
                        // again.
                        if (response != null && response.getTests().size() > 0) {
                            String tests = new Gson().toJson(response.getTests());
                            Config.editor.putString(Config.getSelectedBatchId() + "_test_student", tests);
                            // commit writes synchronously, and each put is committed on its own.
                            Config.editor.commit();
                            Config.editor.putLong(Config.getSelectedBatchId() + "_test_student_ts", response.getTs());
                            Config.editor.commit();
                            setViewPager(response.getTests());
                        } else {
                            Config.editor.putString(Config.getSelectedBatchId() + "_test_student", "");
                            Config.editor.commit();
                            setViewPager(null);
                        }
                    } else {
                        // A null response still rebuilds the pager, with a null list.
                        setViewPager(null);
                    }
                });
            } else {
                Util.showNoInternetToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViewPager(List<TestAllStudentData.TestsBean> tests) {
        try {
            // A new adapter is built on every call, so the tabs follow the latest list passed in.
            testViewPagerAdapter = new TestViewPagerStudentAdapter(getSupportFragmentManager(), tests);
            vpTest.setAdapter(testViewPagerAdapter);
            // ViewPager treats any limit below 1 as 1, so one neighbouring page is still kept on
            // each side.
            vpTest.setOffscreenPageLimit(0);
            // setupWithViewPager rebuilds the tabs from the adapter's pages and keeps selection in
            // sync with swipes.
            tabTest.setupWithViewPager(vpTest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 105 is forwarded, whatever the requestCode; the selected tab's position
        // picks the fragment from the adapter.
        if (resultCode == 105) {
            int position = tabTest.getSelectedTabPosition();
            Fragment fragment = testViewPagerAdapter.getCurrentFrag(position);
            // Each of the four listed fragment types gets the same call; any other fragment, or
            // null, gets nothing.
            if (fragment instanceof LiveTestFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else if (fragment instanceof MockTestFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else if (fragment instanceof QuizTestFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else if (fragment instanceof TestPeparFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void checkRefresh() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // Sends the saved ts for this batch (1 if none is stored), the "tests_alt/listv2" path and
        // the batch id; the reply's isRefresh decides whether to fetch again.
        Call<GenericData> call = apiInterface.checkRefresh(Config.getJwtToken(), "tests_alt/listv2", Config.preferences.getLong(Config.getSelectedBatchId() + "_test_student_ts", 1L), Config.getSelectedBatchId());
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                // The progress dialog is dismissed on both success and failure.
                Util.dismissProDialog();
                final GenericData genericData = response.body();
                // syncWithServer runs only when the body is present, the HTTP call succeeded, the
                // body code is 200 and isRefresh is true; any other reply keeps the cached tabs.
                if (genericData != null && response.isSuccessful()) {
                    if (genericData.getCode() == 200) {
                        if (genericData.isRefresh()) {
                            syncWithServer();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                // A failure only prints its cause, and the cached tabs stay on screen.
                System.out.println(t.getCause());
                Util.dismissProDialog();
            }
        });
    }
}
