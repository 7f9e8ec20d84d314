/*
 * Supplies the two tabs of the student live-class pager: position 0 holds the scheduled list and
 * position 1 the previously streamed list. Tab titles come from string resources read through
 * Env.currentActivity. References to both fragments are kept in fields so the host can reach the
 * page objects.
 */
package com.melderio.example.student.adapter.liveclass;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.student.view.fragment.liveclass.LiveFragment;
import com.melderio.example.student.view.fragment.liveclass.StreamedClassFragment;
import com.melderio.example.views.BaseView.Env;

public class LiveClassStudentViewPagerAdapter extends FragmentStatePagerAdapter {

    private static int TAB_COUNT = 2 ;
    private LiveFragment liveFragment;
    private StreamedClassFragment streamedFragment;

    public LiveClassStudentViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case 0:
                // This is called only when no fragment exists for the position yet. After a state
                // restore the pager reuses the saved fragment instead, which is why
                // instantiateItem records it too.
                return liveFragment=new LiveFragment();
            case 1:
                return streamedFragment= new StreamedClassFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case 0:
                return Env.currentActivity.getResources().getString(R.string.Scheduled);
            case 1:
                return Env.currentActivity.getResources().getString(R.string.Previously_Streamed);
        }
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns either a new fragment from getItem or one restored from saved
        // state. Recording it here keeps both fields pointing at the fragment actually shown.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        // save the appropriate reference depending on position
        switch (position) {
            case 0:
                liveFragment = (LiveFragment) createdFragment;
                break;
            case 1:
                streamedFragment = (StreamedClassFragment) createdFragment;
                break;
        }
        return createdFragment;
    }

}
