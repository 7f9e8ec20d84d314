/*
 * Supplies a three-tab pager of student assignment lists: today at position 0, upcoming at 1 and
 * previous at 2, with titles from string resources through Env.currentActivity. getItem builds a
 * new fragment for a position. instantiateItem overwrites the matching field with the fragment the
 * FragmentStatePagerAdapter really attaches, which may be one restored from saved state instead of
 * the one getItem made. getCurrentFrag reads those fields, so callers reach the fragment on screen
 * for a tab, or null before the pager has attached it.
 */
package com.melderio.example.student.adapter.assignment;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.student.view.fragment.assignment.PreviousAssignmentStudentFragment;
import com.melderio.example.student.view.fragment.assignment.TodayAssignmentStudentFragment;
import com.melderio.example.student.view.fragment.assignment.UpComingAssignmentStudentFragment;
import com.melderio.example.views.BaseView.Env;

public class AssignmentViewPagerStudentAdopter extends FragmentStatePagerAdapter {

    private TodayAssignmentStudentFragment todayAssignmentFragment;
    private UpComingAssignmentStudentFragment upComingAssignmentFragment;
    private PreviousAssignmentStudentFragment previousAssignmentFragment;

    /**
     * Must stay equal to the number of cases in getItem, instantiateItem and getPageTitle; a
     * larger count gives tabs whose fragment is null.
     */
    private int TAB_COUNT = 3;

    public AssignmentViewPagerStudentAdopter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                todayAssignmentFragment = new TodayAssignmentStudentFragment();
                return todayAssignmentFragment;
            case 1:
                upComingAssignmentFragment = new UpComingAssignmentStudentFragment();
                return upComingAssignmentFragment;
            case 2:
                previousAssignmentFragment = new PreviousAssignmentStudentFragment();
                return previousAssignmentFragment;


        }
        // Positions outside 0 to 2 give null.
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

                // Needs Env.currentActivity set before the pager asks for titles; a null activity
                // would throw here.
                return Env.currentActivity.getResources().getString(R.string.Todays);

            case 1:

                return Env.currentActivity.getResources().getString(R.string.up_coming);
            case 2:
                return Env.currentActivity.getResources().getString(R.string.previous);
        }
        // Unhandled positions fall back to the base class title.
        return super.getPageTitle(position);
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The base class decides between reusing a saved fragment and calling getItem, so the cast
        // result here is the authoritative instance for the position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                todayAssignmentFragment = (TodayAssignmentStudentFragment) fragment;
                break;
            case 1:
                upComingAssignmentFragment = (UpComingAssignmentStudentFragment) fragment;
                break;
            case 2:
                previousAssignmentFragment = (PreviousAssignmentStudentFragment) fragment;
                break;

        }
        return fragment;
    }

    public Fragment getCurrentFrag(int pos) {
        try {
            // Cases share no breaks: when position 0's field is null, control runs on to case 1
            // and then case 2, so a request for 0 can return the upcoming or previous fragment.
            // Position 2 with a null field, or any other position, gives null.
            switch (pos) {
                case 0:
                    if (todayAssignmentFragment != null)
                        return todayAssignmentFragment;
                case 1:
                    if (upComingAssignmentFragment != null)
                        return upComingAssignmentFragment;
                case 2:
                    if (previousAssignmentFragment != null)
                        return previousAssignmentFragment;
                default:
                    return null;
            }
        } catch (Exception e) {
            // Any exception is printed and turned into a null result, the same as an unattached
            // tab.
            e.printStackTrace();
            return null;
        }
    }

}
