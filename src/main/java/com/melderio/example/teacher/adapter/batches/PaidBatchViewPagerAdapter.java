/*
 * Supplies a two-tab pager for one batch: an active-students page and an expired-students page,
 * each built with the batch id given at construction. References to both fragments are kept so
 * getCurrentFrag can hand the live page to a caller. The references are set when getItem builds a
 * fragment and again when instantiateItem returns one, which also covers fragments the manager
 * restores from saved state.
 */
package com.melderio.example.teacher.adapter.batches;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.teacher.views.fragment.batch.ActiveStudentsFragment;
import com.melderio.example.teacher.views.fragment.batch.ExpiredStudentsFragment;
import com.melderio.example.views.BaseView.Env;

public class PaidBatchViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match the cases handled in getItem and getPageTitle; any other position yields a null
     * fragment.
     */
    private static int TAB_COUNT = 2;
    private ActiveStudentsFragment activeStudentsFragment;
    private ExpiredStudentsFragment expiredStudentsFragment;

    private String batch_id;

    public PaidBatchViewPagerAdapter(FragmentManager fm, String batch_id) {
        super(fm);
        this.batch_id=batch_id;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment selectedFragment = null;
        switch (i) {
            case 0:
                selectedFragment = activeStudentsFragment = new ActiveStudentsFragment(batch_id);
                break;
            case 1:
                selectedFragment = expiredStudentsFragment = new ExpiredStudentsFragment(batch_id);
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
                // Titles come from Env.currentActivity, so that field must be set before the pager
                // asks for them.
                return Env.currentActivity.getResources().getString(R.string.active_subscriptions);
            case 1:
                return Env.currentActivity.getResources().getString(R.string.expired_subscriptions);
        }
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment restored by the fragment manager rather than one
        // from getItem, so the stored reference is refreshed here.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        // save the appropriate reference depending on position
        switch (position) {
            case 0:
                activeStudentsFragment = (ActiveStudentsFragment) createdFragment;
                break;
            case 1:
                expiredStudentsFragment = (ExpiredStudentsFragment) createdFragment;
                break;
        }

        return createdFragment;
    }

    public Fragment getCurrentFrag(int position){
        Fragment createdFragment=null;
        try {
            // Case 0 has no break: if the active fragment is not stored yet, control falls into
            // case 1 and the expired fragment is returned when present. Positions other than 0 and
            // 1 return null.
            switch (position) {
                case 0:
                    if (activeStudentsFragment != null) {
                        return activeStudentsFragment;
                    }
                case 1:
                    if (expiredStudentsFragment != null) {
                        createdFragment=expiredStudentsFragment;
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
