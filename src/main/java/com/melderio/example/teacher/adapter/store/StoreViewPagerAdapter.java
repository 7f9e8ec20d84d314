/*
 * Supplies a two-page pager holding a courses fragment and a purchases fragment, titled COURSES
 * and PURCHASES. It keeps references to both fragments so callers can reach a page's fragment
 * through getCurrentFrag. The references are refreshed in instantiateItem, because the
 * state-saving base adapter may return a restored fragment without calling getItem.
 */
package com.melderio.example.teacher.adapter.store;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.teacher.views.fragment.store.CoursesFragment;
import com.melderio.example.teacher.views.fragment.store.PurchaseFragment;

public class StoreViewPagerAdapter extends FragmentStatePagerAdapter {
    private static int TAB_COUNT = 2;
    private CoursesFragment coursesFragment;
    private PurchaseFragment purchaseFragment;

    public StoreViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Creates a new fragment each time the base adapter asks. Positions other than 0 and 1
        // give null, and getCount keeps requests within those two.
        switch (position) {

            case 0:
                coursesFragment = new CoursesFragment();
                return coursesFragment;

            case 1:
                purchaseFragment = new PurchaseFragment();
                return purchaseFragment;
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
                return "COURSES";

            case 1:
                return "PURCHASES";

        }
        // Any other position uses the base adapter's default title.
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base call returns a fragment it already holds or has restored, when there is one.
        // That cast result is kept, not the instance made in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        switch (position) {
            case 0:
                coursesFragment = (CoursesFragment) fragment;
                break;
            case 1:
                purchaseFragment = (PurchaseFragment) fragment;
                break;
        }
        return fragment;
    }


    public void getStreamedLiveClass(final String assignDate) {
    }

    /**
     * Returns the fragment that instantiateItem cached for position 0 or 1; any other position
     * gives null.
     */
    public Fragment getCurrentFrag(int mViewPagePosition) {

        switch (mViewPagePosition) {

            case 0:
                try {
                    if (null != coursesFragment) {
                        return coursesFragment;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                // without a courses fragment, falls through to the purchases tab

            case 1:
                try {
                    if (null != purchaseFragment) {
                        return purchaseFragment;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
        return null;
    }

}
