/*
 * Supplies a two-tab pager over one batch's paid students, with an active page and an expired
 * page. Both pages are built from the batch id and batch name given at construction. The adapter
 * keeps a reference to each page, set in getItem and again in instantiateItem. This lets
 * getCurrentFrag return the fragment actually attached, including one the fragment manager
 * restored from saved state.
 */
package com.melderio.example.teacher.adapter.batches;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.teacher.views.fragment.batch.ActivePaidStudentsFragment;
import com.melderio.example.teacher.views.fragment.batch.ExpiredPaidStudentsFragment;
import com.melderio.example.views.BaseView.Env;

public class PaidSubscriptionBatchViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Two pages, matching the cases in getItem and getPageTitle; other positions get a null
     * fragment or the default title.
     */
    private static int TAB_COUNT = 2;
    private ActivePaidStudentsFragment activePaidStudentsFragment;
    private ExpiredPaidStudentsFragment expiredPaidStudentsFragment;

    private String batch_id;
    private String batch_name;

    public PaidSubscriptionBatchViewPagerAdapter(FragmentManager fm, String batch_id,String batch_name) {
        super(fm);
        this.batch_id=batch_id;
        this.batch_name=batch_name;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment selectedFragment = null;
        switch (i) {
            case 0:
                selectedFragment = activePaidStudentsFragment = new ActivePaidStudentsFragment(batch_id,batch_name);
                break;
            case 1:
                selectedFragment = expiredPaidStudentsFragment = new ExpiredPaidStudentsFragment(batch_id,batch_name);
                break;
        }
        return selectedFragment;
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // Strings are read through Env.currentActivity, which must be non-null whenever
                // the tab layout requests titles.
                return Env.currentActivity.getResources().getString(R.string.active_subscriptions);
            case 1:
                return Env.currentActivity.getResources().getString(R.string.expired_subscriptions);
        }
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This may be a restored fragment that never passed through getItem, so the matching field
        // is overwritten with it.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        // save the appropriate reference depending on position
        switch (position) {
            case 0:
                activePaidStudentsFragment = (ActivePaidStudentsFragment) createdFragment;
                break;
            case 1:
                expiredPaidStudentsFragment = (ExpiredPaidStudentsFragment) createdFragment;
                break;
        }

        return createdFragment;
    }

    public Fragment getCurrentFrag(int position){
        Fragment createdFragment=null;
        try {
            switch (position) {
                // Without a break, a null active fragment lets position 0 fall into case 1 and
                // return the expired fragment if one is stored. Any other position returns null.
                case 0:
                    if (activePaidStudentsFragment != null) {
                        return activePaidStudentsFragment;
                    }
                case 1:
                    if (expiredPaidStudentsFragment != null) {
                        createdFragment=expiredPaidStudentsFragment;
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return createdFragment;
    }

    public void getStreamedLiveClass(String batch_id){

    }
}
