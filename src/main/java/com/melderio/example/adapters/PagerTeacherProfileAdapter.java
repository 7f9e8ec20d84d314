package com.melderio.example.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.teacher.views.fragment.SecurityFragment;
import com.melderio.example.teacher.views.fragment.TeacherOnBoardFragment;
import com.melderio.example.teacher.views.fragment.TeacherProfileInstituteTab;
import com.melderio.example.teacher.views.fragment.TeacherProfileTab;
import com.melderio.example.views.Fargment.TeacherProfileSettingTabFragment;

/**
 * Positions map to profile, institute, security and settings; TeacherOnBoardFragment is declared
 * but never created here.
 */
public class PagerTeacherProfileAdapter extends FragmentStatePagerAdapter {
    private TeacherProfileTab profileTab;
    private TeacherProfileInstituteTab instituteTab;
    private TeacherOnBoardFragment teacherOnBoardFragment;
    private SecurityFragment securityFragment;
    private TeacherProfileSettingTabFragment settingTabFragment;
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
                // getCount must stay at or below 4 to avoid a null fragment.
                return null;
        }
    }

    @Override
    public int getCount() {
        return nOftabs;
    }

    /**
     * Both update methods call callServer only on an instance this adapter created; null means the
     * tab was never built.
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
