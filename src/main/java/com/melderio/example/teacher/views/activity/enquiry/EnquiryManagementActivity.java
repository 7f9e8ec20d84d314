/*
 * Hosts the enquiry screens in a tabbed ViewPager, with two search views whose visibility follows
 * the selected tab. init binds the views and builds the pager, handing both search views to the
 * adapter. When a started screen returns result 104, the result is passed to the follow-up
 * fragment at position 0 and the enquiries fragment at position 1.
 */
package com.melderio.example.teacher.views.activity.enquiry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.enquiry.EnquiryViewPagerAdapter;
import com.melderio.example.teacher.views.fragment.enquiry.EnquiriesFragment;
import com.melderio.example.teacher.views.fragment.enquiry.FollowUpFragment;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.tabs.TabLayout;

public class EnquiryManagementActivity extends BaseActivity {

    private TabLayout tab_layout;
    private ViewPager viewPager;
    /**
     * Handed to the pager adapter. After any tab selection, exactly one of them is visible, chosen
     * by tab position.
     */
    public SearchView searchViewFollowUp, searchViewQueries;
    private EnquiryViewPagerAdapter enquiryViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_managment);
        // Called from onCreate on the UI thread, so the runnable runs immediately and the pager
        // exists before the activity is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

    }

    private void init() {
        try {
            tab_layout = findViewById(R.id.tab_layout);
            viewPager = findViewById(R.id.viewPager);
            searchViewQueries = findViewById(R.id.searchViewQueries);
            searchViewFollowUp = findViewById(R.id.searchViewFollowUp);
            ImageView imvBack = findViewById(R.id.imvBack);
            imvBack.setOnClickListener(this);
            setViewPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViewPager() {
        try {
            // The adapter's fragments are reached later through getCurrentFrag when forwarding
            // results, so this reference must be set before any result arrives.
            enquiryViewPagerAdapter = new EnquiryViewPagerAdapter(getSupportFragmentManager(), searchViewFollowUp, searchViewQueries);
            viewPager.setAdapter(enquiryViewPagerAdapter);
            // Keeps pages up to two positions from the current one alive rather than destroyed, so
            // switching tabs does not rebuild them.
            viewPager.setOffscreenPageLimit(2);
            // Links the tabs to the pager pages first, and the listener then swaps the search
            // views on each selection.
            tab_layout.setupWithViewPager(viewPager);
            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Position 0 shows the follow-up search, and any other position shows the
                    // queries search.
                    if (tab.getPosition() == 0) {
                        searchViewQueries.setVisibility(View.GONE);
                        searchViewFollowUp.setVisibility(View.VISIBLE);
                    } else {
                        searchViewQueries.setVisibility(View.VISIBLE);
                        searchViewFollowUp.setVisibility(View.GONE);

                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imvBack:
                // The back arrow closes the screen the same way as the system back button.
                finish();
                Util.endAct(Env.currentActivity);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Util.endAct(Env.currentActivity);
    }

    // forwards a saved-enquiry result to both tab fragments
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 104 is forwarded, which CreateNewEnquiryActivity sets after a successful save. Its
        // 504 back result and any other code are ignored.
        if (resultCode == 104) {
            // If the fragment at a position is missing or of another type, the instanceof check
            // fails and that forwarding is skipped.
            Fragment fragment = enquiryViewPagerAdapter.getCurrentFrag(0);
            if (fragment instanceof FollowUpFragment)
                ((FollowUpFragment) fragment).onActivityResult(requestCode, resultCode, data);
            Fragment fragment2 = enquiryViewPagerAdapter.getCurrentFrag(1);
            if (fragment2 instanceof EnquiriesFragment)
                ((EnquiriesFragment) fragment2).onActivityResult(requestCode, resultCode, data);
        }
    }

}
