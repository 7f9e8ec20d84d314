/*
 * Shows the due fee entries of a ParentFeeResponse that arrives as a JSON string under the "fee"
 * argument. After the view is created, inIt parses that string with Gson. It then either binds the
 * due list to FeeDuePaymentListAdapterParent or shows the no-data panel.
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
import com.melderio.example.parent.adapter.manageFeeForParent.FeeDuePaymentListAdapterParent;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.gson.Gson;

/**
 * A simple {@link Fragment} subclass.
 */
public class DuePaymentParent extends BaseFragment {



    /**
     * Fragments are re-created by the framework through a no-argument constructor, so data must
     * come through arguments rather than constructor parameters.
     */
    public DuePaymentParent() {
        // Required empty public constructor
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_due_payment_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inIt(view);
    }

    private void inIt(View view) {
        try {
            LinearLayout noDataAvailable = (LinearLayout) view.findViewById(R.id.noDataAvailable);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.due_recycler_parent);
            Gson gson = new Gson();

            // If the fragment has no arguments, this throws, and the catch below only prints it,
            // leaving the layout as inflated. A missing "fee" key gives null, which Gson parses to
            // null and so takes the empty branch.
            String str = getArguments().getString("fee");

            ParentFeeResponse feeResponse = gson.fromJson(str, ParentFeeResponse.class);
            // Each level is checked in turn: a missing body, missing fee details, a missing due
            // list or an empty one all lead to the no-data panel.
            if (feeResponse != null && feeResponse.getFeeDetails() != null && feeResponse.getFeeDetails().getDuelist() != null && feeResponse.getFeeDetails().getDuelist().size() > 0) {

                // The panels are swapped only when the current state is the opposite one, so
                // calling this twice leaves them unchanged.
                if (noDataAvailable.getVisibility() == View.VISIBLE) {
                    noDataAvailable.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // The current activity from Env is used as the context for both the layout manager
                // and the adapter.
                recyclerView.setLayoutManager(new LinearLayoutManager(Env.currentActivity));
                FeeDuePaymentListAdapterParent adapter = new FeeDuePaymentListAdapterParent(Env.currentActivity, feeResponse.getFeeDetails().getDuelist());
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
