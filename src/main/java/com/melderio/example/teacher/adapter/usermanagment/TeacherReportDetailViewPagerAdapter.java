/*
 * Supplies a teacher's detail screen with two tabs, a report and a permissions page, each built
 * from the teacher id given to the constructor. Tab titles come from string resources read through
 * the activity held in Env.currentActivity, so that field must be non-null whenever the pager asks
 * for titles.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.teacher.views.fragment.usermanagment.PermissionFragment;
import com.melderio.example.teacher.views.fragment.usermanagment.ReportTeacherFragment;
import com.melderio.example.views.BaseView.Env;

public class TeacherReportDetailViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the two cases handled in getItem and getPageTitle.
     */
    private static int TAB_COUNT = 2;
    private String teacherID = "";

    public TeacherReportDetailViewPagerAdapter(@NonNull FragmentManager fm, String teacherID) {
        super(fm);
        this.teacherID = teacherID;
    }

    /**
     * Each call creates a fresh fragment from the stored id, which lets the state pager rebuild a
     * page after destroying it.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return ReportTeacherFragment.newInstance(teacherID);
            case 1:
                return PermissionFragment.newInstance(teacherID);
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
                // Looking the text up on each call keeps titles in the activity's current locale
                // resources.
                return Env.currentActivity.getResources().getString(R.string.Report);
            case 1:
                return Env.currentActivity.getResources().getString(R.string.permissions);
        }
        return super.getPageTitle(position);
    }
}
