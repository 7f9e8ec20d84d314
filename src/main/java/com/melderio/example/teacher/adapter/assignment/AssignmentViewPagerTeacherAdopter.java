/*
 * Supplies the three teacher assignment tabs (today, upcoming and previous) to a ViewPager through
 * FragmentStatePagerAdapter, which creates, saves and destroys the fragments as pages move in and
 * out of range. getItem builds a new fragment for each position, and getPageTitle reads the tab
 * titles from Env.currentActivity's resources. instantiateItem records whichever fragment the
 * pager actually attaches, so getCurrentFrag can hand live tabs to callers through the three
 * fields.
 */
package com.melderio.example.teacher.adapter.assignment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.teacher.views.fragment.assignment.PreviousAssignmentFragment;
import com.melderio.example.teacher.views.fragment.assignment.TodayAssignmentFragment;
import com.melderio.example.teacher.views.fragment.assignment.UpComingAssignmentFragment;
import com.melderio.example.views.BaseView.Env;

public class AssignmentViewPagerTeacherAdopter extends FragmentStatePagerAdapter {
    /**
     * Must match the cases in getItem, getPageTitle and instantiateItem, which cover positions 0
     * to 2.
     */
    private static int TAB_COUNT = 3;
    private TodayAssignmentFragment todayAssignmentFragment;
    private UpComingAssignmentFragment upComingAssignmentFragment;
    private PreviousAssignmentFragment previousAssignmentFragment;

    public AssignmentViewPagerTeacherAdopter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                 // Called only when the pager has no saved fragment for this position.
                 // instantiateItem then stores the fragment in the field again.
                 todayAssignmentFragment = new TodayAssignmentFragment();
                return todayAssignmentFragment;
            case 1:
                upComingAssignmentFragment = new UpComingAssignmentFragment();
                return upComingAssignmentFragment;
            case 2:
                previousAssignmentFragment = new PreviousAssignmentFragment();
                return previousAssignmentFragment;

        }
        // Positions outside 0 to 2 return no fragment; getCount keeps the pager from asking for
        // them.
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
                // Env.currentActivity must be set before the tab strip asks for titles; if it is
                // null, this throws.
                return Env.currentActivity.getResources().getString(R.string.Todays);
            case 1:
                return Env.currentActivity.getResources().getString(R.string.up_coming);
            case 2:
                return Env.currentActivity.getResources().getString(R.string.previous);
        }
        return super.getPageTitle(position);
    }


    @Override
    public Object instantiateItem (ViewGroup container, int position){
        // When restoring from saved state, the base class returns the fragment it restored without
        // calling getItem. Storing the result here keeps the fields pointing at the fragments
        // actually shown.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                todayAssignmentFragment= (TodayAssignmentFragment) createdFragment;
                break;
            case 1:
               upComingAssignmentFragment= (UpComingAssignmentFragment) createdFragment;
                break;
            case 2:
                previousAssignmentFragment= (PreviousAssignmentFragment) createdFragment;
                break;

        }
        return createdFragment;
    }

    // Falls through to the next tab's fragment when the requested one is not created yet.
    public Fragment getCurrentFrag(int position){
        try {
            // For example, asking for position 0 before the today tab exists returns the upcoming
            // fragment, then the previous one, or null if none is attached. Positions outside 0 to
            // 2 return null.
            switch (position) {
                case 0:
                    if(todayAssignmentFragment!=null) {
                        return todayAssignmentFragment;
                    }
                case 1:
                    if(upComingAssignmentFragment!=null) {
                        return upComingAssignmentFragment;
                    }
                case 2:
                    if(previousAssignmentFragment!=null) {
                        return previousAssignmentFragment;
                    }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
