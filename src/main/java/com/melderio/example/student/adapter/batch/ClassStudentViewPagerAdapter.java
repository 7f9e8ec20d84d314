/*
 * Supplies a two-page ViewPager, one page for all batches and one for enrolled batches. The string
 * given to the constructor is passed only to the all-batches fragment. Tab titles are read from
 * string resources through Env.currentActivity, so that activity must be set before titles are
 * requested. Fragments are recorded in both getItem and instantiateItem so that getCurrentFrag can
 * return the instance in use.
 */
package com.melderio.example.student.adapter.batch;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.student.view.fragment.batch.AllBatchFragment;
import com.melderio.example.student.view.fragment.batch.EnrolledBatchFragment;
import com.melderio.example.views.BaseView.Env;

public class ClassStudentViewPagerAdapter extends FragmentStatePagerAdapter {
    private static int TAB_COUNT = 2;
    private AllBatchFragment allBatchFragment;
    private EnrolledBatchFragment enrolledBatchFragment;
    /**
     * The constructor always overwrites this empty default with its argument, which may itself be
     * null.
     */
    private String from = "";

    public ClassStudentViewPagerAdapter(FragmentManager fragmentManager, String batch) {
        super(fragmentManager);
        this.from = batch;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                allBatchFragment = new AllBatchFragment(from);
                return allBatchFragment;
            case 1:
                enrolledBatchFragment = new EnrolledBatchFragment();
                return enrolledBatchFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return Env.currentActivity.getResources().getString(R.string.all);
            case 1:
                return Env.currentActivity.getResources().getString(R.string.Enrolled);
            default:
                return super.getPageTitle(position);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Records restored fragments as well as new ones. getItem is not called for pages the
        // FragmentManager brings back, so without this step the fields would stay null after a
        // state restore.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                allBatchFragment = (AllBatchFragment) fragment;
                break;
            case 1:
                enrolledBatchFragment = (EnrolledBatchFragment) fragment;
                break;
        }
        return fragment;
    }

    public Fragment getCurrentFrag(int position) {
        try {
            // As in the material pager, case 0 falls through to case 1. Position 0 therefore
            // returns the enrolled fragment when the all-batches field is null, and positions
            // other than 0 and 1 give null.
            switch (position) {
                case 0:
                    if (allBatchFragment != null) {
                        return allBatchFragment;
                    }
                case 1:
                    if (enrolledBatchFragment != null) {
                        return enrolledBatchFragment;
                    }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void getStreamedLiveClass(String status) {

    }

}
