/*
 * Supplies teacher profile tabs (profile, institute, security and settings) to a state-saving
 * fragment pager, with the tab count set by the constructor. getItem creates fresh fragments.
 * instantiateItem and destroyItem keep profileTab and instituteTab pointing at the instances the
 * pager currently holds. The two update methods use those fields to ask the matching tab to
 * reload.
 */
package com.melderio.example.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.teacher.views.fragment.SecurityFragment;
import com.melderio.example.teacher.views.fragment.TeacherOnBoardFragment;
import com.melderio.example.teacher.views.fragment.TeacherProfileInstituteTab;
import com.melderio.example.teacher.views.fragment.TeacherProfileTab;
import com.melderio.example.views.Fargment.TeacherProfileSettingTabFragment;

public class PagerTeacherProfileAdapter extends FragmentStatePagerAdapter {
    private TeacherProfileTab profileTab;
    private TeacherProfileInstituteTab instituteTab;
    private TeacherOnBoardFragment teacherOnBoardFragment;
    private SecurityFragment securityFragment;
    private TeacherProfileSettingTabFragment settingTabFragment;
    /**
     * Returned by getCount; only positions 0 to 3 have fragments in getItem.
     */
    private int nOftabs;

    public PagerTeacherProfileAdapter(FragmentManager fm, int nOftabs) {
        super(fm);

        this.nOftabs = nOftabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0: {
                profileTab = new TeacherProfileTab();
                return profileTab;
            }
            case 1: {
                instituteTab = new TeacherProfileInstituteTab();
                return instituteTab;
            }
            case 2: {
                securityFragment = new SecurityFragment();
                return securityFragment;
            }
            case 3: {
                settingTabFragment = new TeacherProfileSettingTabFragment();
                return settingTabFragment;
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
        // The pager may return an existing or restored fragment without calling getItem, so the
        // tracked fields are set from this result.
        Object item = super.instantiateItem(container, position);
        if (position == 0) {
            // Both casts match the types getItem builds at positions 0 and 1.
            profileTab = (TeacherProfileTab) item;
        } else if (position == 1) {
            instituteTab = (TeacherProfileInstituteTab) item;
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Cleared by identity before the fragment is removed, so the update methods skip tabs that
        // are no longer held.
        if (object == profileTab) {
            profileTab = null;
        } else if (object == instituteTab) {
            instituteTab = null;
        }
        super.destroyItem(container, position, object);
    }

    /**
     * Both update methods call callServer only on the instance currently held by the pager; null means
     * the tab is not currently built.
     */
    public void updateProfileFragment() {
        if (profileTab != null) {
            profileTab.callServer();
        }

    }

    public void updateInstituteFragment() {
        if (instituteTab != null) {
            instituteTab.callServer();
        }

    }
}
