/*
 * Lists a parent's upcoming fee payments from a fee response passed in as JSON under the "fee"
 * argument. When that response or its upcoming list is missing or empty, it shows the no-records
 * layout instead. It makes no network call, and any exception while parsing or binding is only
 * logged.
 */
package com.melderio.example.parent.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.dao.parent_fee.ParentFeeResponse;
import com.melderio.example.parent.adapter.manageFeeForParent.FeeUpcomingPaymentListAdapterParent;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.gson.Gson;

public class UpcomingPaymentParent extends BaseFragment {
    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upcoming_payment_parent,container,false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            LinearLayout llNoRecords = view.findViewById(R.id.noDataAvailable);
            RecyclerView recycler_view_upcoming = view.findViewById(R.id.recycler_view_upcoming);

            // Gson returns null for a null JSON string, so a missing "fee" value leads to the
            // no-records branch.
            ParentFeeResponse parentFeeResponse = new Gson().fromJson(getArguments().getString("fee"),ParentFeeResponse.class);
            if (parentFeeResponse != null && parentFeeResponse.getFeeDetails() != null && parentFeeResponse.getFeeDetails().getUpcominglist() != null
                    && parentFeeResponse.getFeeDetails().getUpcominglist().size() > 0){
                // The no-records view and the list swap visibility only when the no-records view
                // is in the opposite state, so the list changes together with it.
                if (llNoRecords.getVisibility() == View.VISIBLE){
                    llNoRecords.setVisibility(View.GONE);
                    recycler_view_upcoming.setVisibility(View.VISIBLE);}
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Env.currentActivity);
                recycler_view_upcoming.setLayoutManager(layoutManager);
                FeeUpcomingPaymentListAdapterParent adapterParent = new FeeUpcomingPaymentListAdapterParent(Env.currentActivity, parentFeeResponse.getFeeDetails().getUpcominglist());
                recycler_view_upcoming.setAdapter(adapterParent);}
            else {
                if (llNoRecords.getVisibility() == View.GONE){
                    llNoRecords.setVisibility(View.VISIBLE);
                    recycler_view_upcoming.setVisibility(View.GONE);}
            }
        }catch(Exception e) {e.printStackTrace();}
    }

    @Override
    public void onClick(View v) {
    }
}
