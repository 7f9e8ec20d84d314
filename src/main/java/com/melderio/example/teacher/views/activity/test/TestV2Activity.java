/*
 * Lists a teacher's tests for the selected batch as tabs of a ViewPager, using a copy cached in
 * shared preferences so something can be shown without waiting. When a cached JSON list exists,
 * init shows it straight away, and if the device is online it also asks the server through
 * checkRefresh whether that copy is stale; with no cache it goes straight to syncWithServer.
 * syncWithServer loads tests through TestViewModel, rewrites the cache and its timestamp and
 * rebuilds the pager adapter, so a stale list on screen is replaced once the server answers. The
 * cache keys are Config.getSelectedBatchId() followed by _test_teacher and _test_teacher_ts.
 */
package com.melderio.example.teacher.views.activity.test;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.adapter.test.TestViewPagerAdapter;
import com.melderio.example.teacher.dao.TestAllData;
import com.melderio.example.teacher.model.TestViewModel;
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

public class TestV2Activity extends BaseActivity {

    private Toolbar toolbar;
    private ImageButton imbBack;
    private ViewPager vpTest;
    private TabLayout tabTest;
    private String batch_id = "", batchName = "";

    private TestViewPagerAdapter testViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        batch_id = getIntent().hasExtra("batch_id") ?
                getIntent().getStringExtra("batch_id") : "";
        batchName = getIntent().hasExtra("batchName") ?
                getIntent().getStringExtra("batchName") : "";

        setContentView(R.layout.activity_test_v2);
        // Runs init immediately, because onCreate is already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        try {
            // UI component
            imbBack = findViewById(R.id.imbBack);
            imbBack.setOnClickListener(this::onClick);
            vpTest = findViewById(R.id.vpTest);
            tabTest = findViewById(R.id.tabTest);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.Tests));
            // An empty or missing cache entry means there is nothing to show yet, so the list is
            // fetched from the server.
            if (TextUtils.isEmpty(Config.preferences.getString(Config.getSelectedBatchId() + "_test_teacher", ""))) {
                // Server Call
                syncWithServer(true);
            } else {
                // preferences
                try {
                    // checkRefresh is asynchronous, so the cached list below is displayed first
                    // and a later refresh replaces it.
                    if (Util.hasInternet(Env.currentActivity)) {
                        checkRefresh();
                    }
                    Gson gson = new Gson();
                    // The cached string is the JSON that syncWithServer wrote, read back as a List
                    // of TestsBean through a TypeToken, since the generic element type would
                    // otherwise be erased.
                    setViewPager(gson.fromJson(Config.preferences.getString(Config.getSelectedBatchId() + "_test_teacher", ""), new TypeToken<List<TestAllData.TestsBean>>() {
                    }.getType()));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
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

    /**
     * Builds a new adapter on every call, so each refresh replaces all tabs; the tab strip is
     * re-linked to the pager so its tabs follow the new adapter.
     */
    private void setViewPager(List<TestAllData.TestsBean> tests) {
        try {
            testViewPagerAdapter = new TestViewPagerAdapter(getSupportFragmentManager(), tests);
            vpTest.setAdapter(testViewPagerAdapter);
            // Keeps up to three pages on each side of the current one alive instead of recreating
            // their fragments while swiping.
            vpTest.setOffscreenPageLimit(3);
            tabTest.setupWithViewPager(vpTest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncWithServer(boolean showProgress) {
        try {
            if (Util.hasInternet(Env.currentActivity)) {
                TestViewModel model =
                        ViewModelProviders.of(this).get(TestViewModel.class);
                model.init(Config.getSelectedBatchId(), true);
                // A non-empty list is cached as JSON along with the server's ts value, which
                // checkRefresh later sends to ask whether the data has changed.
                model.getTestFromAPI().observe(this, (TestAllData testAllData) -> {
                    if (testAllData != null) {
                        if (testAllData.getTests() != null && testAllData.getTests().size() > 0) {
                            Gson gson = new Gson();
                            String jsonString = gson.toJson(testAllData.getTests());
                            Config.editor.putString(Config.getSelectedBatchId() + "_test_teacher", jsonString);
                            Config.editor.commit();
                            Config.editor.putLong(Config.getSelectedBatchId() + "_test_teacher_ts", testAllData.getTs());
                            Config.editor.commit();
                            setViewPager(testAllData.getTests());
                        } else {
                            // An empty list clears the cached string, so the next start fetches
                            // from the server instead of reading the cache; the stored timestamp
                            // is left unchanged.
                            Config.editor.putString(Config.getSelectedBatchId() + "_test_teacher", "");
                            Config.editor.commit();
                            setViewPager(null);
                        }
                    } else {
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

    /**
     * Sends the stored timestamp for the test/listv2 endpoint, or 1 when none was saved. It calls
     * syncWithServer only when the response is successful, has a body with code 200 and reports
     * refresh as true; any other answer or a network failure keeps the cached list on screen.
     */
    private void checkRefresh() {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<GenericData> genericDataCall = apiInterface.checkRefresh(Config.getJwtToken(), "test/listv2", Config.preferences.getLong(Config.getSelectedBatchId() + "_test_teacher_ts", 1), Config.getSelectedBatchId());
        genericDataCall.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData genericData = response.body();
                if (genericData != null && response.isSuccessful()) {
                    if (genericData.getCode() == 200) {
                        if (genericData.isRefresh()) {
                            syncWithServer(true);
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
}
