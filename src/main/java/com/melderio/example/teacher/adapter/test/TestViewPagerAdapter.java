/*
 * Supplies three tabs of test fragments (ongoing, upcoming and completed) to a ViewPager through
 * FragmentStatePagerAdapter. Each fragment is built with the same list of tests that the adapter
 * was given. The adapter keeps a reference to each tab's fragment, set both when getItem builds
 * one and when instantiateItem returns one. getCurrentFrag then hands callers the fragment held
 * for a position.
 */
package com.melderio.example.teacher.adapter.test;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.TestAllData;
import com.melderio.example.teacher.views.fragment.test.CompletedTestFragment;
import com.melderio.example.teacher.views.fragment.test.OnGoingTestFragment;
import com.melderio.example.teacher.views.fragment.test.UpComingTestFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.List;

public class TestViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match the positions 0 to 2 that getItem and getPageTitle handle.
     */
    private static int TAB_COUNT = 3;
    /**
     * All three fragments receive this same reference, not separate copies.
     */
    private List<TestAllData.TestsBean> arrayList;

    private OnGoingTestFragment onGoingTestFragment;
    private UpComingTestFragment upComingTestFragment;
    private CompletedTestFragment completedTestFragment;

    public TestViewPagerAdapter(FragmentManager supportFragmentManager, List<com.melderio.example.teacher.dao.TestAllData.TestsBean> list) {
        super(supportFragmentManager);
        arrayList=list;
    }

    @Nullable
    @Override
    public Fragment getItem(int position) {
        // The base class calls this only when it has no fragment for the position, and each call
        // builds a new fragment.
        switch (position){
            case 0:
                onGoingTestFragment=new OnGoingTestFragment(arrayList);
                return onGoingTestFragment;
            case 1:
                upComingTestFragment=new UpComingTestFragment(arrayList);
                return upComingTestFragment;
            case 2:
                completedTestFragment=new CompletedTestFragment(arrayList);
                return completedTestFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read from the current activity's resources. Any other position falls back to
        // the base class, which returns null.
        switch (position){
            case 0:
                return Env.currentActivity.getResources().getString(R.string.on_going);
            case 1:
                return Env.currentActivity.getResources().getString(R.string.up_coming);
            case 2:
                return Env.currentActivity.getResources().getString(R.string.completed);
        }
        return super.getPageTitle(position);
    }
    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment restored from saved state instead of one from
        // getItem. Recording the reference here keeps each field pointing at the fragment that is
        // actually attached.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        // save the appropriate reference depending on position
        switch (position) {
            case 0:
                onGoingTestFragment = (OnGoingTestFragment) createdFragment;
                break;
            case 1:
                upComingTestFragment = (UpComingTestFragment) createdFragment;
                break;
            case 2:
                completedTestFragment = (CompletedTestFragment) createdFragment;
                break;
        }
        return createdFragment;
    }

    @Nullable
    public Fragment getCurrentFrag(int position){
        // Returns the fragment held for the tab when one is set; a position outside 0 to 2 gives
        // null. Callers cast the result to the tab's type to use its own methods.
        switch (position){
            case 0:
                try{
                    if(onGoingTestFragment!=null){
                        return onGoingTestFragment;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }
            case 1:
                try{
                    if(upComingTestFragment!=null){
                        return upComingTestFragment;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }
            case 2:
                try{
                    if(completedTestFragment!=null){
                        return completedTestFragment;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }
            default:
                return null;
        }
    }
}
