/*
 * Supplies the two tabs of the live class screen, scheduled classes and previously streamed
 * classes, to a ViewPager. It keeps a reference to each tab's fragment so callers can reach the
 * current instance through getCurrentFrag. These references are refreshed whenever the pager
 * instantiates a page, not only when getItem creates one.
 */
package com.melderio.example.teacher.adapter.liveclass;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.teacher.views.fragment.liveclass.ScheduledFragment;
import com.melderio.example.teacher.views.fragment.liveclass.StreamedFragment;
import com.melderio.example.views.BaseView.Env;

public class LiveClassViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The count must match the cases handled in getItem and getPageTitle, which are positions 0
     * and 1.
     */
    private static int TAB_COUNT = 2;
    private ScheduledFragment scheduledFragment;
    private StreamedFragment streamedFragment;
    public LiveClassViewPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; the pager calls this only when it has no fragment for
        // the position.
        switch (position) {
            case 0:
                scheduledFragment = new ScheduledFragment();
                return scheduledFragment;
            case 1:
                streamedFragment = new StreamedFragment();
                return streamedFragment;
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
                // Titles come from the resources of Env.currentActivity, which must be set when
                // the pager asks for them.
                return Env.currentActivity.getResources().getString(R.string.Scheduled);
            case 1:
                return Env.currentActivity.getResources().getString(R.string.Previously_Streamed);
            default:
                return super.getPageTitle(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentStatePagerAdapter may return a fragment restored from saved state without
        // calling getItem, so the fields are updated from the instance it actually returns.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        // save the appropriate reference depending on position
        switch (position) {
            case 0:
                scheduledFragment = (ScheduledFragment) createdFragment;
                break;
            case 1:
                streamedFragment = (StreamedFragment) createdFragment;
                break;
        }
        return createdFragment;
    }


    /**
     * Returns the stored fragment for a tab; positions outside 0 and 1 give null.
     */
    public Fragment getCurrentFrag(int position) {
        switch (position) {
            case 0:
                try {
                    if(scheduledFragment!=null) {
                        return scheduledFragment;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            case 1:
                try {
                    if(streamedFragment!=null){
                        return streamedFragment;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            default:
                return null;
        }

    }

    public void getStreamedLiveClass(String batchId)
    {
    }
}
