/*
 * Sets up a screen for paid fees. The factory creates a bare instance, and onCreateViewPost
 * inflates the purchase layout. Then init finds the RecyclerView and the empty-state text, sets
 * that text to the paid-fee message and gives the list a vertical LinearLayoutManager. No adapter
 * is attached here, and clicks do nothing.
 */
package com.melderio.example.teacher.views.fragment.usermanagment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.usermanagment.PaidFeeAdapter;
import com.melderio.example.views.BaseView.BaseFragment;

public class PaidFeeFragment extends BaseFragment {

    private static String studentNames, profileImage, batchName;
    private PaidFeeAdapter paidFeeAdapter;
    private RecyclerView recycler_view;
    private View.OnClickListener onClickListener;
    private TextView txtNoData;

    // -------------------------------------------------Initialization methods---------------------------------------------------------//
    public static PaidFeeFragment newInstance() {
        // No arguments are set, so the fragment needs nothing passed in, and an instance the
        // system recreates matches a new one.
        return new PaidFeeFragment();
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_purchase, container, false);
        // When already on the UI thread, runOnUiThread calls init straight away, before the view
        // is returned; otherwise init is queued and runs later.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                init(view);
            }
        });
        return view;
    }

    // -------------------------------------------------Initialization methods---------------------------------------------------------//

    // -------------------------------------------------Initialize basic view methods---------------------------------------------------------//
    private void init(View view) {
        try {
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            txtNoData = view.findViewById(R.id.txtNoData);

            // getResources requires the fragment to be attached to a context; if it throws, the
            // catch below prints the exception and the remaining setup is skipped.
            txtNoData.setText(getResources().getString(R.string.No_Paid_Fee));
            recycler_view.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

            recycler_view.setLayoutManager(layoutManager);

        } catch (Exception e) {
            // A missing view id makes findViewById return null, so a later call throws and lands
            // here, leaving the list without a layout manager.
            e.printStackTrace();
        }
    }

    // -------------------------------------------------Initialize basic view methods---------------------------------------------------------//

    // -------------------------------------------------Button click methods---------------------------------------------------------//
    @Override
    public void onClick(View view) {

    }

    // -------------------------------------------------Button click methods---------------------------------------------------------//
}
