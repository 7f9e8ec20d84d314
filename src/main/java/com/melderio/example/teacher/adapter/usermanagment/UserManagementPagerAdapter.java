/*
 * Drives a two-tab pager that switches between a student report list and a teacher report list,
 * with tab titles read from string resources via Env.currentActivity. It keeps references to both
 * fragments: getItem sets them when it builds new instances, and instantiateItem overwrites them
 * with whichever fragment the pager actually attaches. Returning POSITION_NONE from
 * getItemPosition makes every notifyDataSetChanged remove and rebuild both pages.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.teacher.views.fragment.StudentReportFragment;
import com.melderio.example.teacher.views.fragment.TeacherReportFragment;
import com.melderio.example.views.BaseView.Env;

public class UserManagementPagerAdapter extends FragmentStatePagerAdapter {

    private static int TAB_COUNT = 2;
    private StudentReportFragment studentReportFragment;
    private TeacherReportFragment teacherReportFragment;

    public UserManagementPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    /**
     * Creates a new fragment on every call and records it, but instantiateItem below has the final
     * say on which instance is kept.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                studentReportFragment = new StudentReportFragment();
                return studentReportFragment;
            case 1:
                teacherReportFragment = new TeacherReportFragment();
                return teacherReportFragment;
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
                return Env.currentActivity.getResources().getString(R.string.Student);
            case 1:
                return Env.currentActivity.getResources().getString(R.string.teacher);
        }
        return super.getPageTitle(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                studentReportFragment = (StudentReportFragment) fragment;
                break;
            case 1:
                teacherReportFragment = (TeacherReportFragment) fragment;
                break;
        }
        return fragment;
    }

    public void getStudentList() {

    }

    public void getTeacherList() {

    }

    /**
     * POSITION_NONE tells the pager that every page is stale, so after notifyDataSetChanged both
     * fragments are destroyed and recreated through getItem.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
