/*
 * Shows the upcoming fee total as currency, decoded from the JSON fee response passed under the
 * "due" argument key. onCreateView parses it with Gson into feedata, inflates the layout and calls
 * init. init reads feedata, so the parse has to come first.
 */
package com.melderio.example.views.Fargment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.dao.FeeListResponseData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.google.gson.Gson;

public class UpcomingPaymentFragment extends BaseFragment
{
    private FeeListResponseData feedata;
    private TextView upcomingPayment;
    private RecyclerView upcoming_payment_recycler_list;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * This override replaces BaseFragment's, so onCreateViewPost below is not reached through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Gson gson = new Gson();
        // getArguments() must not be null. A missing "due" string makes Gson return null, and the
        // later dereference in init is caught there.
        feedata = gson.fromJson(getArguments().getString("due"), FeeListResponseData.class);

        View view = inflater.inflate(R.layout.fragment_upcoming_payment, container, false);
        init(view);
        setupAdapter();
        return view;
    }


    private void setupAdapter()
    {
        try
        {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void init(View view)
    {
        try {

            upcoming_payment_recycler_list = view.findViewById(R.id.upcoming_payment_recycler_list);
            upcomingPayment = view.findViewById(R.id.upcoming_Payment_total);
            // getUpcomingtotal goes through Util.showInCurrency. A null feedata or fee details, or
            // a missing TextView, throws here, and the catch below only prints the trace.
            upcomingPayment.setText(Util.showInCurrency(feedata.getFeeDetails().getUpcomingtotal()));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    public interface OnFragmentInteractionListener
    {
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public void onClick(View v)
    {

    }
}
