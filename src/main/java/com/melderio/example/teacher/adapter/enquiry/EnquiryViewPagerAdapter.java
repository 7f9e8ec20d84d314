/*
 * Supplies the two tabs of a pager: today's follow-ups at position 0 and enquiries at position 1,
 * each fragment built with its own search view. The adapter records the fragment at each position
 * from both getItem and instantiateItem. getCurrentFrag can then give the caller the live fragment
 * for the selected tab. Tab titles come from string resources read through Env.currentActivity.
 */
package com.melderio.example.teacher.adapter.enquiry;

import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.teacher.views.fragment.enquiry.EnquiriesFragment;
import com.melderio.example.teacher.views.fragment.enquiry.FollowUpFragment;
import com.melderio.example.views.BaseView.Env;

public class EnquiryViewPagerAdapter extends FragmentStatePagerAdapter {

    private EnquiriesFragment enquiriesFragment;
    private FollowUpFragment followUpFragment;
    private SearchView searchViewFollowUp, searchViewQueries;
    private static int TAB_COUNT = 2;

    public EnquiryViewPagerAdapter(FragmentManager fm, SearchView searchViewFollowUp, SearchView searchViewQueries) {
        super(fm);
        this.searchViewQueries = searchViewQueries;
        this.searchViewFollowUp = searchViewFollowUp;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 fall out of the switch and get null.
        switch (position) {
            case 0:
                followUpFragment = new FollowUpFragment(searchViewFollowUp);
                return followUpFragment;
            case 1:
                enquiriesFragment = new EnquiriesFragment(searchViewQueries);
                return enquiriesFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return Env.currentActivity.getResources().getString(R.string.Todays_Followups);
            case 1:
                return Env.currentActivity.getResources().getString(R.string.Enquiries);
        }
        // Positions other than 0 and 1 get the default title from the superclass.
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The state pager can restore a saved fragment here without calling getItem. The stored
        // references are therefore refreshed from whatever fragment it returns, so getCurrentFrag
        // does not return a stale instance.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                followUpFragment = (FollowUpFragment) fragment;
                break;
            case 1:
                enquiriesFragment = (EnquiriesFragment) fragment;
                break;

        }
        return fragment;
    }

    /**
     * Returns null when the position is neither 0 nor 1, or when no enquiries fragment has been
     * recorded yet. Position 1 never falls back to the follow-up fragment.
     */
    public Fragment getCurrentFrag(int vpPosition) {
        try {
            switch (vpPosition) {
                case 0:
                    if (followUpFragment != null) {
                        return followUpFragment;
                    }
                    // no follow-up fragment yet: fall through to the enquiries one
                case 1:
                    if (enquiriesFragment != null) {
                        return enquiriesFragment;
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
