/*
 * Shows the total amount due, formatted as currency, from fee data that arrives as a JSON string
 * argument. onCreateView parses the argument with Gson, inflates the layout, and then init looks
 * up the views and writes the total. The parse must come first because init reads feedata.
 */
package com.melderio.example.views.Fargment;

import android.os.Bundle;
import android.util.Log;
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

public class DuePaymentFragment extends BaseFragment
{
    private FeeListResponseData feedata;
    private RecyclerView due_payment_recycler_list;
    private TextView duePayment;

    /**
     * Overrides onCreateView directly, so BaseFragment's call to onCreateViewPost does not happen
     * for this class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        Gson gson = new Gson();
        // Requires arguments with a "due" key. A missing key gives a null string and Gson then
        // yields null; init's catch swallows the resulting NullPointerException and leaves the
        // total unset.
        feedata = gson.fromJson(getArguments().getString("due"), FeeListResponseData.class);

        View view = inflater.inflate(R.layout.fragment_due_payment, container, false);
        Log.i("dedede", "data argument=====" + getArguments().getString("due"));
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

            due_payment_recycler_list = view.findViewById(R.id.due_payment_recycler_list);
            duePayment = view.findViewById(R.id.due_Payment_total);
            // Any null in this chain, or a missing view, lands in the catch below.
            duePayment.setText(Util.showInCurrency(feedata.getFeeDetails().getDuetotal()));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    public interface OnFragmentInteractionListener {
    }
}
