/*
 * Feeds a ViewPager with two fragments, open doubts at position 0 and solved doubts at position 1,
 * and keeps a reference to each so the hosting screen can reach the live fragment. getItem creates
 * fresh fragments. instantiateItem then overwrites the references with whichever fragment the
 * state adapter actually attaches, including one restored after recreation. getCurrentFrag reads
 * those references, and page titles come from string resources of Env.currentActivity.
 */
package com.melderio.example.teacher.adapter.doubt;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.teacher.views.fragment.doubt.OpenDoubtFragment;
import com.melderio.example.teacher.views.fragment.doubt.SolvedDoubtFragment;
import com.melderio.example.views.BaseView.Env;

/**
 * Two-tab pager of the teacher's doubts: position 0 shows open doubts and position 1 solved ones.
 */
public class DoubtViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the positions handled in getItem, getPageTitle and instantiateItem; a larger
     * count would reach getItem's null return.
     */
    private static int TAB_COUNT = 2;
    /**
     * Set in both getItem and instantiateItem; stays null until the pager has instantiated
     * position 0.
     */
    private OpenDoubtFragment openDoubtFragment;
    private SolvedDoubtFragment solvedDoubtFragment;

    public DoubtViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // FragmentStatePagerAdapter calls getItem only when no saved fragment exists for
                // the position, so this assignment alone would miss restored fragments.
                openDoubtFragment = new OpenDoubtFragment();
                return openDoubtFragment;
            case 1:
                solvedDoubtFragment = new SolvedDoubtFragment();
                return solvedDoubtFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Env.currentActivity must be non-null whenever the tab layout asks for titles, since
        // resources are read through it.
        if (position == 0)
            return Env.currentActivity.getResources().getString(R.string.open);
        else if (position == 1)
            return Env.currentActivity.getResources().getString(R.string.solved);
        return super.getPageTitle(position);
    }

    /**
     * The pager may hand back a fragment restored from saved state instead of one from getItem, so
     * the references are refreshed here.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            // The cast holds because getItem only ever creates an OpenDoubtFragment for position
            // 0.
            openDoubtFragment = (OpenDoubtFragment) fragment;
        } else if (position == 1) {
            solvedDoubtFragment = (SolvedDoubtFragment) fragment;
        }
        return fragment;
    }

    /**
     * The fragment shown at a position, or null when it has not been instantiated yet.
     */
    public Fragment getCurrentFrag(int position) {
        if (position == 0)
            return openDoubtFragment;
        if (position == 1)
            return solvedDoubtFragment;
        return null;
    }
}
