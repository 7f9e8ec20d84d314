/*
 * Supplies a two-tab pager: position 0 is the open-doubts fragment and position 1 the
 * solved-doubts fragment, with titles read from string resources through Env.currentActivity.
 * getItem creates fresh fragments. instantiateItem records whichever fragment
 * FragmentStatePagerAdapter actually attaches, either new or restored from saved state.
 * getCurrentFrag then hands callers those live instances instead of stale ones.
 */
package com.melderio.example.student.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.student.view.fragment.doubt.OpenDoubtStudentFragment;
import com.melderio.example.student.view.fragment.doubt.SolvedDoubtStudentFragment;
import com.melderio.example.views.BaseView.Env;

public class DoubtViewPagerAdapterStudent extends FragmentStatePagerAdapter {

    private OpenDoubtStudentFragment openDoubtFragment;
    private SolvedDoubtStudentFragment solvedDoubtFragment;


    /**
     * Must match the number of cases in getItem and getPageTitle; a larger count would make
     * getItem return null for the extra tabs.
     */
    private static int TAB_COUNT = 2;

    public DoubtViewPagerAdapterStudent(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                openDoubtFragment = new OpenDoubtStudentFragment();
                return openDoubtFragment;
            case 1:
                solvedDoubtFragment = new SolvedDoubtStudentFragment();
                return solvedDoubtFragment;


        }
        // Any position other than 0 or 1 yields null.
        return null;
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(final int position) {
        switch (position) {
            case 0:

                // Env.currentActivity must already be set when the pager asks for titles, or this
                // throws.
                return Env.currentActivity.getResources().getString(R.string.open);
            case 1:

                return Env.currentActivity.getResources().getString(R.string.solved);

        }
        return super.getPageTitle(position);
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The base class may hand back a fragment restored from saved state without calling
        // getItem, so the cached references are refreshed here rather than trusted from getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                openDoubtFragment = (OpenDoubtStudentFragment) fragment;

                break;
            case 1:

                solvedDoubtFragment = (SolvedDoubtStudentFragment) fragment;
                break;

        }
        return fragment;
    }


    public Fragment getCurrentFrag(int pos) {
        try {
            // There are no breaks between cases: if position 0's fragment is null, control falls
            // into case 1 and may return the solved fragment; otherwise it reaches default and
            // returns null.
            switch (pos) {
                case 0:
                    if (openDoubtFragment != null)
                        return openDoubtFragment;
                case 1:
                    if (solvedDoubtFragment != null)
                        return solvedDoubtFragment;
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
