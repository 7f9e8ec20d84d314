/*
 * Supplies the three fee tabs in a pager: due at position 0, upcoming at 1 and paid at 2. Each tab
 * gets the same JSON string under the "fee" argument key. getCount reports the tab count passed
 * in, but getItem returns null for any position past 2, so that count must not exceed three.
 */
package com.melderio.example.parent.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melderio.example.parent.view.fragment.DuePaymentParent;
import com.melderio.example.parent.view.fragment.PaidPaymentParent;
import com.melderio.example.parent.view.fragment.UpcomingPaymentParent;

public class ParentFeePageAdapter extends FragmentStatePagerAdapter {

    private int tabCount;

    private String jsonData;

    public ParentFeePageAdapter(String jsonData, @NonNull FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
        this.jsonData = jsonData;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new Bundle, so every fragment instance gets its own arguments object.
        Bundle bundle = new Bundle();
        bundle.putString("fee", jsonData);

        switch (position) {
            case 0:
                DuePaymentParent duePaymentParent = new DuePaymentParent();
                duePaymentParent.setArguments(bundle);

                return duePaymentParent;
            case 1:
                UpcomingPaymentParent upcomingPaymentParent = new UpcomingPaymentParent();
                upcomingPaymentParent.setArguments(bundle);

                return upcomingPaymentParent;
            case 2:
                PaidPaymentParent paidPaymentParent = new PaidPaymentParent();
                paidPaymentParent.setArguments(bundle);

                return paidPaymentParent;
            // Any position outside 0 to 2 yields no fragment.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Returns the count given to the constructor; the adapter does not check it against the
        // three cases above.
        return tabCount;
    }
}
