/*
 * Shows a student's fees on three swipeable tabs: Due, Upcoming and Paid. onCreate binds the views
 * and adds the tabs. When online, it calls feedata, whose callback builds the page adapter through
 * createAdapter; when offline, it shows a toast and sets no adapter. Swipes and tab taps are
 * linked both ways, so the selected tab and the shown page stay together.
 */
package com.melderio.example.student.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.adapters.StudentFeePageAdapter;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.student.dao.FeeStudentData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoneyStudentActivity extends BaseActivity {

    private APIInterface apiInterface;
    private String jwtPass;

    private ImageView ic_back;
    private TabLayout tabLayout;
    private ViewPager viewpager_parent;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fee_management_student);

        // The service is built before feedata is called, because the request in feedata reads
        // apiInterface.
        apiInterface = APIClient.getClient().create(APIInterface.class);
        jwtPass = Config.getJwtToken();

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        ic_back = (ImageView) findViewById(R.id.ic_back);
        viewpager_parent = (ViewPager) findViewById(R.id.viewpager);
        // With three pages, a limit of 3 keeps every page alive once built instead of recreating
        // it on each swipe.
        viewpager_parent.setOffscreenPageLimit(3);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Due)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Upcoming)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Paid)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        ic_back.setOnClickListener(this);
        if (Util.hasInternet(Env.currentActivity)) {
            // The dialog opened here is closed in both of feedata's callbacks.
            Util.showProDialog(Env.currentActivity);
            feedata(jwtPass);
        }
        else {
            Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ic_back:
                finish();
                Util.endAct(Env.currentActivity);
                break;
        }
    }

    private void createAdapter(FeeStudentData data) {
        // The adapter receives the tab count, 3 here, along with the data, which is null when the
        // server reply could not be used.
        StudentFeePageAdapter adapter = new StudentFeePageAdapter(data, getSupportFragmentManager(), tabLayout.getTabCount());
        viewpager_parent.setAdapter(adapter);
        // Swipes move the tab indicator, and the tab listener below moves the page on taps, so the
        // two stay in step.
        viewpager_parent.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The first colour is for unselected tabs and the second is for the selected one.
        tabLayout.setTabTextColors(getResources().getColor(R.color.tabBarTextColor), getResources().getColor(R.color.colorPrimary));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager_parent.setCurrentItem(tab.getPosition());
                viewpager_parent.callOnClick();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public void feedata(String jwt_pass) {
        Call<FeeStudentData> call = apiInterface.feeResponse(jwt_pass);
        call.enqueue(new Callback<FeeStudentData>() {
            @Override
            public void onResponse(Call<FeeStudentData> call, Response<FeeStudentData> response) {
                Util.dismissProDialog();
                FeeStudentData data = response.body();
                // A null body or a code other than 200 still builds the adapter, passing null, so
                // the tabs get pages either way.
                if (data != null && data.getCode() == 200) {
                    createAdapter(data);
                }
                else {
                    createAdapter(null);
                }
            }
            @Override
            public void onFailure(Call<FeeStudentData> call, Throwable t) {
                // On failure, only the dialog is closed and no adapter is set, so the pager stays
                // empty.
                Util.dismissProDialog();
            }
        });
    }
}
