/*
 * Supplies student profile tabs to a state-saving fragment pager, up to six in the order profile,
 * attendance, test results, purchases, payments and settings. The tab count is set by the
 * constructor. getItem creates a new fragment on each call and stores it in a field.
 * instantiateItem and destroyItem track which profile tab instance the pager actually holds, so
 * updateProfileFragment can ask that instance to reload.
 */
package com.melderio.example.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.student.view.fragment.profile.StudentProfileAttentanceTab;
import com.melderio.example.student.view.fragment.profile.StudentProfilePaymentsFragment;
import com.melderio.example.student.view.fragment.profile.StudentProfileProfileTab;
import com.melderio.example.student.view.fragment.profile.StudentProfilePurchaseFragment;
import com.melderio.example.student.view.fragment.profile.StudentProfileSettingTab;
import com.melderio.example.student.view.fragment.profile.StudentProfileTestResultFragment;

public class PagerStudentProfileAdapter extends FragmentStatePagerAdapter {
    private StudentProfileAttentanceTab profileAttentanceTab;
    private StudentProfileProfileTab profileProfileTab;
    private StudentProfileTestResultFragment profileTestResultFragment;
    private StudentProfileSettingTab profileSettingTab;
    private StudentProfilePaymentsFragment profilePaymentsFragment;
    private StudentProfilePurchaseFragment profilePurchesFragment;

    /**
     * Returned by getCount, so the pager asks for positions 0 to nOftabs - 1; only positions 0 to
     * 5 have fragments.
     */
    private int nOftabs;

    public PagerStudentProfileAdapter(FragmentManager fm, int nOftabs) {
        super(fm);
        this.nOftabs = nOftabs;
    }

    /**
     * Fields hold the last instance created; the state pager may recreate or restore fragments, so
     * a field can point to a fragment that is no longer shown. The profile tab field is kept in
     * step with the pager by instantiateItem and destroyItem.
     */
    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0: {
                profileProfileTab = new StudentProfileProfileTab();
                return profileProfileTab;
            }
            case 1: {
                profileAttentanceTab = new StudentProfileAttentanceTab();
                return profileAttentanceTab;
            }
            case 2: {
                profileTestResultFragment = new StudentProfileTestResultFragment();
                return profileTestResultFragment;
            }
            case 3: {
                profilePurchesFragment = new StudentProfilePurchaseFragment();
                return profilePurchesFragment;
            }

           case 4: {
                profilePaymentsFragment = new StudentProfilePaymentsFragment();
                return profilePaymentsFragment;
            }

            case 5: {
                profileSettingTab = new StudentProfileSettingTab();
                return profileSettingTab;
            }
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return nOftabs;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The state pager returns an existing or restored fragment when it has one and calls
        // getItem only otherwise, so the field is taken from this result rather than from getItem.
        Object item = super.instantiateItem(container, position);
        if (position == 0) {
            // The cast holds because getItem builds a StudentProfileProfileTab for position 0.
            profileProfileTab = (StudentProfileProfileTab) item;
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Compared by identity and cleared before the pager removes the fragment, so
        // updateProfileFragment skips a tab that is gone.
        if (object == profileProfileTab) {
            profileProfileTab = null;
        }
        super.destroyItem(container, position, object);
    }

    /**
     * Refreshes only the profile tab instance currently held by the pager; null means the tab is
     * not currently built and it does nothing.
     */
    public void updateProfileFragment() {
        if (profileProfileTab != null) {
            profileProfileTab.callServer();
        }
    }

}
