/*
 * Shows the paid fee entries of a ParentFeeResponse passed as a JSON string under the "fee"
 * argument. onViewCreated parses the string with Gson. It then binds a non-empty paid list to
 * FeePaidPaymentListAdapterParent, and in every other case it shows the no-data panel.
 */
package com.melderio.example.parent.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.dao.parent_fee.ParentFeeResponse;
import com.melderio.example.parent.adapter.manageFeeForParent.FeePaidPaymentListAdapterParent;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.gson.Gson;

/**
 * A simple {@link Fragment} subclass.
 */
public class PaidPaymentParent extends BaseFragment {



    /**
     * A no-argument constructor is needed because the framework re-creates fragments through it;
     * data arrives only through arguments.
     */
    public PaidPaymentParent() {
        // Required empty public constructor
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_paid_payment_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            LinearLayout noDataAvailable = (LinearLayout) view.findViewById(R.id.noDataAvailable);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.paid_parent_recycler_view);
            Gson gson = new Gson();

            // Missing arguments throw, and the catch below only prints it. A missing "fee" key
            // gives null, which Gson parses to null and so falls into the empty branch.
            String str = getArguments().getString("fee");

            ParentFeeResponse feeResponse = gson.fromJson(str, ParentFeeResponse.class);
            // A missing body, missing fee details, a missing paid list or an empty one all lead to
            // the no-data panel.
            if (feeResponse != null && feeResponse.getFeeDetails() != null && feeResponse.getFeeDetails().getPaidlist() != null && feeResponse.getFeeDetails().getPaidlist().size() > 0) {

                // The panels are swapped only when they are in the opposite state, so repeating
                // this has no further effect.
                if (noDataAvailable.getVisibility() == View.VISIBLE) {
                    noDataAvailable.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // The current activity from Env is the context for the layout manager and the
                // adapter, not the fragment's own context.
                recyclerView.setLayoutManager(new LinearLayoutManager(Env.currentActivity));
                FeePaidPaymentListAdapterParent adapter = new FeePaidPaymentListAdapterParent(Env.currentActivity, feeResponse.getFeeDetails().getPaidlist());
                recyclerView.setAdapter(adapter);

            } else {
                if (noDataAvailable.getVisibility() == View.GONE) {
                    noDataAvailable.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
