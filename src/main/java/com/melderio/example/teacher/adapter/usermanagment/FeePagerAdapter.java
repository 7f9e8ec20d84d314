/*
 * Supplies a pager with three tabs titled Due, Upcoming and Paid, reading the title strings
 * through the activity held in Env.currentActivity. The constructor keeps the student report
 * section passed to it alongside the fragment manager.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.views.BaseView.Env;

public class FeePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fixed tab count; getPageTitle names positions 0 to 2, so changing this needs a matching case
     * there.
     */
    private static int TAB_COUNT = 3;

    private StudentReportData.DataBean.ReportBean reportBean;

    public FeePagerAdapter(FragmentManager fm, StudentReportData.DataBean.ReportBean reportBean) {
        super(fm);
        this.reportBean = reportBean;

    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public Fragment getItem(int index) {
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from Env.currentActivity's resources, so that field must hold a live
        // activity when titles are asked for; a position outside 0 to 2 falls through to the
        // superclass default.
        switch (position) {
            case 0:
                return Env.currentActivity.getResources().getString(R.string.Due);
            case 1:
                return Env.currentActivity.getResources().getString(R.string.Upcoming);
            case 2:
                return Env.currentActivity.getResources().getString(R.string.Paid);
        }
        return super.getPageTitle(position);
    }
}
