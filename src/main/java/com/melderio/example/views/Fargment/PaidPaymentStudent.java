/*
 * Lists a student's paid fees from the FeeStudentData passed as a Serializable under
 * "student_fee_data", and swaps in an empty layout when no paid entries exist. The data and the
 * RecyclerView are kept in fields.
 */
package com.melderio.example.views.Fargment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.adapters.FeePaidPaymentListAdapter;
import com.melderio.example.student.dao.FeeStudentData;
import com.melderio.example.views.BaseView.BaseFragment;

public class PaidPaymentStudent extends BaseFragment
{
    /**
     * Set on each onCreateView from the arguments; it is null when the key is absent.
     */
    private FeeStudentData feedata;
    private RecyclerView paid_student_recycler_view;

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast expects the value stored under the key to be a FeeStudentData; any other type
        // throws ClassCastException.
        feedata = (FeeStudentData) getArguments().getSerializable("student_fee_data");
        View view = inflater.inflate(R.layout.fragment_paid_payment_student, container, false);
        View emptyView = view.findViewById(R.id.empty_layout);
        paid_student_recycler_view = view.findViewById(R.id.paid_student_recycler_view);
        // Null data, a null paid list or an empty one all show the empty layout. A list with, say,
        // 3 entries gets a vertical LinearLayoutManager and a FeePaidPaymentListAdapter over those
        // entries.
        if (feedata != null && feedata.getPaid() != null && feedata.getPaid().size() > 0)
        {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            paid_student_recycler_view.setLayoutManager(linearLayoutManager);
            paid_student_recycler_view.setAdapter(new FeePaidPaymentListAdapter(getActivity(), feedata.getPaid()));
            // Empty view hidden and list shown together, mirroring the else branch.
            emptyView.setVisibility(View.GONE);
            paid_student_recycler_view.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.VISIBLE);
            paid_student_recycler_view.setVisibility(View.GONE);
        }
        return view;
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
