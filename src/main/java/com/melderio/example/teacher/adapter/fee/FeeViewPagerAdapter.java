/*
 * Supplies the fee screen's tab fragments and titles to a ViewPager by position: 0 is due, 1 is
 * upcoming, 2 is paid and 3 is expenses. getItem creates a fresh fragment, while instantiateItem
 * records whichever fragment is actually attached, so getCurrentFrag can hand back the live
 * instance for a tab. Titles come from string resources through Env.currentActivity, which must
 * point at an activity when the pager asks for them. getCount returns TAB_COUNT, which bounds the
 * positions the pager requests.
 */
package com.melderio.example.teacher.adapter.fee;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.teacher.views.fragment.fee.DueFeeFragment;
import com.melderio.example.teacher.views.fragment.fee.ExpensesFeeFragment;
import com.melderio.example.teacher.views.fragment.fee.PaidFeeFragment;
import com.melderio.example.teacher.views.fragment.fee.UpcomingFeeFragment;
import com.melderio.example.views.BaseView.Env;

public class FeeViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Fragments last attached for each tab; each field stays null until that tab has been
     * instantiated.
     */
    private ExpensesFeeFragment expensesFeeFragment;
    private UpcomingFeeFragment upcomingFeeFragment;
    private PaidFeeFragment paidFeeFragment;
    private DueFeeFragment dueFeeFragment;
    /**
     * The page count reported to the pager; positions from 0 up to one below this are requested.
     */
    private static int TAB_COUNT = 3;

    public FeeViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new instance. The pager calls this only when it has no fragment for
        // the position, and a position without a case returns null.
        switch (position) {
            case 0:
                dueFeeFragment = new DueFeeFragment();
                return dueFeeFragment;
            case 1:
                upcomingFeeFragment = new UpcomingFeeFragment();
                return upcomingFeeFragment;
            case 2:
                paidFeeFragment = new PaidFeeFragment();
                return paidFeeFragment;
            case 3:
                expensesFeeFragment = new ExpensesFeeFragment();
                return expensesFeeFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions without a case fall back to the base class title.
        switch (position) {
            case 0:
                return Env.currentActivity.getResources().getString(R.string.Due);
            case 1:
                return Env.currentActivity.getResources().getString(R.string.up_coming);
            case 2:
                return Env.currentActivity.getResources().getString(R.string.paid);
            case 3:
                return Env.currentActivity.getResources().getString(R.string.expenses);
        }
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment restored from saved state without calling getItem,
        // so the fields are refreshed here from the fragment it returns.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        // save the appropriate reference depending on position
        switch (position) {
            case 0:
                dueFeeFragment = (DueFeeFragment) createdFragment;
                break;
            case 1:
                upcomingFeeFragment = (UpcomingFeeFragment) createdFragment;
                break;
            case 2:
                paidFeeFragment = (PaidFeeFragment) createdFragment;
                break;
            case 3:
                expensesFeeFragment = (ExpensesFeeFragment) createdFragment;
                break;
        }
        return createdFragment;
    }

    /**
     * Returns the stored fragment for a tab. It returns null when that tab has not been
     * instantiated yet or the position has no case, so callers must check for null.
     */
    public Fragment getCurrentFrag(int pos) {
        switch (pos) {
            case 0:
                try {
                    if (dueFeeFragment != null) {
                        return dueFeeFragment;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    if (upcomingFeeFragment != null) {
                        return upcomingFeeFragment;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    if (paidFeeFragment != null) {
                        return paidFeeFragment;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    if (expensesFeeFragment != null) {
                        return expensesFeeFragment;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return null;
    }
}
