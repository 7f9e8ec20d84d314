/*
 * Supplies the fragments for the parent profile's view pager, creating a new profile tab fragment
 * for position 0. The tab count comes from the caller at construction and is handed back unchanged
 * to the pager.
 */
package com.melderio.example.parent.adapter.profile;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.parent.view.fragment.Parent_Profile_ProfileTab;

/**
 * The parent profile's tabs: position 0 is the profile tab, the only one; nOftabs must not exceed 1.
 */
public class ParentProfilePagerAda extends FragmentStatePagerAdapter {

    private int nOftabs;

    public ParentProfilePagerAda(FragmentManager fm, int nOftabs) {
        super(fm);
        this.nOftabs = nOftabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Parent_Profile_ProfileTab();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // The pager asks only for positions below this count.
        return nOftabs;
    }
}
