/*
 * Supplies the due, upcoming and paid pages of a student fee screen to a state-saving fragment
 * pager. Each page is created with the same FeeStudentData in its arguments under
 * "student_fee_data". The int passed to the constructor sets how many of these pages appear, in
 * that order.
 */
package com.melderio.example.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.student.dao.FeeStudentData;
import com.melderio.example.views.Fargment.DuePaymentStudent;
import com.melderio.example.views.Fargment.PaidPaymentStudent;
import com.melderio.example.views.Fargment.UpcomingPaymentStudent;

public class StudentFeePageAdapter extends FragmentStatePagerAdapter {
    private PaidPaymentStudent paidPaymentFragment;
    private UpcomingPaymentStudent upcomingPaymentFragment;
    private DuePaymentStudent duePaymentFragment;
    /**
     * Used only as the page count in getCount; 2 shows the due and upcoming pages.
     */
    private int payment_status;
    /**
     * A FeeStudentData object; it can go to putSerializable only because FeeStudentData is
     * Serializable, and the bundle keeps it under that key for saved-state restores.
     */
    private FeeStudentData stringdata;

    public StudentFeePageAdapter(FeeStudentData fillDueFeeDetail, FragmentManager fm, int payment_status) {
        super(fm);
        this.payment_status = payment_status;
        this.stringdata = fillDueFeeDetail;
    }

    @Override
    public Fragment getItem(int position) {

        // A new Bundle is made on each call; the state pager calls getItem only when it has no
        // existing or saved fragment for the position.
        Bundle bundle = new Bundle();
        bundle.putSerializable("student_fee_data", stringdata);

        switch (position) {
            case 0:
                duePaymentFragment = new DuePaymentStudent();
                duePaymentFragment.setArguments(bundle);
                return duePaymentFragment;
            case 1:
                upcomingPaymentFragment = new UpcomingPaymentStudent();
                upcomingPaymentFragment.setArguments(bundle);
                return upcomingPaymentFragment;
            case 2:
                paidPaymentFragment = new PaidPaymentStudent();
                paidPaymentFragment.setArguments(bundle);
                return paidPaymentFragment;

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return payment_status;
    }
}
