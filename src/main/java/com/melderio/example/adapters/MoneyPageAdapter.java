/*
 * Supplies pages for a payment screen's fragment pager: due, upcoming and paid payment fragments,
 * then a teacher expense fragment. Each of the first three receives the constructor's string under
 * the key "due". The int given to the constructor is the page count, so it decides how many of
 * these pages appear, in this order.
 */
package com.melderio.example.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.teacher.views.fragment.TeacherExpenseFragment;
import com.melderio.example.views.Fargment.DuePaymentFragment;
import com.melderio.example.views.Fargment.PaidPaymentFragment;
import com.melderio.example.views.Fargment.UpcomingPaymentFragment;

public class MoneyPageAdapter extends FragmentStatePagerAdapter {

    private int payment_status;
    private String stringdata;


    /**
     * payment_status is returned by getCount as the number of pages, not as a status; a value of 3
     * shows due, upcoming and paid but not the expense page.
     */
    public MoneyPageAdapter(String fillDueFeeDetail, FragmentManager fm, int payment_status) {
        super(fm);
        this.payment_status = payment_status;
        this.stringdata = fillDueFeeDetail;
    }

    @Override
    public Fragment getItem(int position) {

        // A new Bundle is made on each call so each fragment owns its arguments; the state pager
        // calls getItem again when it has to create a page afresh.
        Bundle bundle = new Bundle();
        bundle.putString("due", stringdata);

        switch (position) {
            case 0:
                DuePaymentFragment duePaymentFragment = new DuePaymentFragment();
                duePaymentFragment.setArguments(bundle);
                return duePaymentFragment;
            case 1:
                UpcomingPaymentFragment upcomingPaymentFragment = new UpcomingPaymentFragment();
                upcomingPaymentFragment.setArguments(bundle);
                return upcomingPaymentFragment;

            case 2:
                PaidPaymentFragment paidPaymentFragment = new PaidPaymentFragment();
                paidPaymentFragment.setArguments(bundle);
                return paidPaymentFragment;

            // This page is returned without the "due" arguments the other pages receive.
            case 3:
                TeacherExpenseFragment teacherExpenseFragment = new TeacherExpenseFragment();
                return teacherExpenseFragment;

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return payment_status;
    }
}
