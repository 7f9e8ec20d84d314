/*
 * Shows the total already paid, formatted as currency, from fee data passed as a JSON string.
 * onCreateView decodes the string into feedata with Gson before inflating and calling init, which
 * needs feedata to set the total.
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

public class PaidPaymentFragment extends BaseFragment
{
    private FeeListResponseData feedata;
    private RecyclerView paid_payment_recycler_list;
    private TextView paidPayment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Gson gson = new Gson();
        // The paid total is read from the same "due" argument key used by the due and upcoming fee
        // fragments, which carries the full fee response.
        feedata = gson.fromJson(getArguments().getString("due"), FeeListResponseData.class);

        View view = inflater.inflate(R.layout.fragment_paid_payment, container, false);
        // init must run after parsing. If feedata is null, its exception is caught and printed,
        // and the total text keeps its layout value.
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
        try
        {
            paid_payment_recycler_list = view.findViewById(R.id.paid_payment_recycler_list);
            paidPayment = view.findViewById(R.id.paid_Payment_total);
            // getPaidtotal is passed through Util.showInCurrency for display; a null fee details
            // object ends in the catch.
            paidPayment.setText(Util.showInCurrency(feedata.getFeeDetails().getPaidtotal()));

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
