/*
 * Supplies the three tabs of a student's report screen in fixed order: batch reports, purchases
 * and profile. The student objects and lists passed to the constructor are stored and handed to
 * each fragment's factory method. As a FragmentStatePagerAdapter it can call getItem again for a
 * page whose fragment it dropped, and that rebuilds the page from the same stored fields.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.dao.enroll.Student;
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.teacher.views.fragment.usermanagment.PurchaseFragment;
import com.melderio.example.teacher.views.fragment.usermanagment.ReportProfileFragment;
import com.melderio.example.teacher.views.fragment.usermanagment.ReportStudentFragment;

import java.util.List;

public class StudentReportDetailViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must equal the number of cases in getItem and getPageTitle, because any position at or above
     * 3 would get a null fragment.
     */
    private static  int TAB_COUNT  = 3;
    private List<StudentReportData.DataBean.PurchasesBean> purchases;
    private StudentReportData.StudentBean liveClassDataStudentl;
    private Student student;
    private List<StudentReportData.DataBean.ReportBean> report;

    public StudentReportDetailViewPagerAdapter(@NonNull FragmentManager fm, Student student, StudentReportData.StudentBean liveClassDataStudentl, List<StudentReportData.DataBean.PurchasesBean> purchases, List<StudentReportData.DataBean.ReportBean> report) {
        super(fm);
        this.student = student;
        this.report = report;
        this.purchases = purchases;
        this.liveClassDataStudentl = liveClassDataStudentl;
    }

    /**
     * Builds a new fragment on each call. Position 0 gets the student with the batch reports, 1
     * the purchases, and 2 the student with the profile bean.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return ReportStudentFragment.newInstance(student, report);
            case 1:
                return PurchaseFragment.newInstance(purchases);
            case 2:
                return ReportProfileFragment.newInstance(student,liveClassDataStudentl );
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
                return "Batches";
            case 1:
                return "Purchases";
            case 2:
                return "Profile";
        }
        // Positions outside 0 to 2 fall back to the base PagerAdapter title, which is null.
        return super.getPageTitle(position);
    }
}
