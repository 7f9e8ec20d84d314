/*
 * Loads the fee data of the selected child and shows it in a ViewPager under three tabs: Due,
 * Upcoming and Paid. onViewCreated builds the tabs and, when online, shows a progress dialog and
 * starts the request. On a response with code 200, the body is serialized back to JSON. That
 * string is handed to ParentFeePageAdapter together with the tab count, so the pager is only
 * filled after the data arrives.
 */
package com.melderio.example.parent.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.parent_fee.ParentFeeResponse;
import com.melderio.example.parent.adapter.ParentFeePageAdapter;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class FeeManagementParent extends BaseFragment {

    /**
     * Created in onViewCreated before fetchFeeDataOfSelectedStudent runs, which depends on it.
     */
    private APIInterface apiInterface;

    private ViewPager viewpager_parent;
    private TabLayout tabLayout;


    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fee_management_parent, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            String studentId = Config.getCurrentStudentId();
            apiInterface = APIClient.getClient().create(APIInterface.class);
            tabLayout = (TabLayout) view.findViewById(R.id.tablayout_parent);
            viewpager_parent = (ViewPager) view.findViewById(R.id.viewpager_parent);
            // The tabs are added in the order Due, Upcoming, Paid. tabLayout.getTabCount() later
            // tells the adapter how many pages to expect, so adding a tab here changes the page
            // count.
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Due)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Upcoming)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Paid)));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            // The dialog shown here is dismissed in the request callbacks. Without a connection no
            // request is made, and the pager stays without an adapter.
            if (Util.hasInternet(Env.currentActivity)) {
                Util.showProDialog(Env.currentActivity);
                fetchFeeDataOfSelectedStudent(studentId);
            } else {
                Toast.makeText(Env.currentActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void createAdapter(String feeDetails) {

        try {
            // The child fragment manager is used because the pages are nested inside this fragment
            // rather than attached to the activity.
            final ParentFeePageAdapter feePageAdapter = new ParentFeePageAdapter(feeDetails, getChildFragmentManager(), tabLayout.getTabCount());
            // Together with the next line, this keeps the pager and the tabs in step in both
            // directions: a swipe selects the matching tab, and a tab tap moves to the matching
            // page.
            viewpager_parent.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewpager_parent));
            // Unselected tab text uses tabBarTextColor, and the selected tab uses colorPrimary.
            tabLayout.setTabTextColors(getResources().getColor(R.color.tabBarTextColor), getResources().getColor(R.color.colorPrimary));
            viewpager_parent.setAdapter(feePageAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchFeeDataOfSelectedStudent(String studentId) {
        try {
            apiInterface.Parentfeelistreponse(Config.getJwtToken(), studentId).enqueue(new Callback<ParentFeeResponse>() {
                @Override
                public void onResponse(Call<ParentFeeResponse> call, Response<ParentFeeResponse> response) {
                    // Any exception while handling the response, including one from the checks
                    // below, ends in the same server-error toast.
                    try {
                        Util.dismissProDialog();
                        ParentFeeResponse feeResponse = response.body();

                        Gson gson = new Gson();
                        if (feeResponse != null && feeResponse.getCode() == 200) {
                            // The response is turned back into a JSON string, so the whole fee
                            // data can be passed on as a single String value.
                            String feeDetails = gson.toJson(feeResponse);
                            createAdapter(feeDetails);
                        } else {
                            Toast.makeText(Env.currentActivity, Env.currentActivity.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Env.currentActivity, Env.currentActivity.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ParentFeeResponse> call, Throwable t) {
                    // On failure the dialog is closed and a toast is shown; the pager gets no
                    // adapter.
                    Util.dismissProDialog();
                    Toast.makeText(Env.currentActivity, Env.currentActivity.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Env.currentActivity, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        }

    }
}
