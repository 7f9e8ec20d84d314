/*
 * Inflates the purchase layout and binds its filter, today and total text views; nothing is filled
 * in here and clicks are ignored.
 */
package com.melderio.example.teacher.views.fragment.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melderio.example.R;
import com.melderio.example.views.BaseView.BaseFragment;

public class PurchaseFragment extends BaseFragment {

    private TextView txtFilter, txtToday, txtTotal;

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase2, container, false);
        // The lambda runs at once when already on the UI thread, so the three views are bound
        // before the inflated view is returned.
        getActivity().runOnUiThread(() -> init(view));
        return view;
    }

    private void init(View view) {
        try {
            txtFilter = view.findViewById(R.id.txtFilter);
            txtToday = view.findViewById(R.id.txtToday);
            txtTotal = view.findViewById(R.id.txtTotal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
