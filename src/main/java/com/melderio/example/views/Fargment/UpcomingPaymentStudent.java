/*
 * Lists a student's upcoming fees from the FeeStudentData stored as a Serializable under
 * "student_fee_data"; when there are none, an empty layout takes the list's place. onCreateView
 * does the whole job and keeps the data, the list and the empty view in fields.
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
import com.melderio.example.adapters.FeeUpcomingPaymentListAdapter;
import com.melderio.example.student.dao.FeeStudentData;
import com.melderio.example.views.BaseView.BaseFragment;

public class UpcomingPaymentStudent extends BaseFragment
{
    private FeeStudentData feedata;
    private RecyclerView upcoming_student_recycler_view;
    private View emptyView;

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
        // A missing key gives null here, which the condition below routes to the empty layout; the
        // cast fails if another type is stored.
        feedata = (FeeStudentData) getArguments().getSerializable("student_fee_data");
        View view = inflater.inflate(R.layout.fragment_upcoming_payment_student, container, false);
        emptyView = view.findViewById(R.id.empty_layout);
        upcoming_student_recycler_view = view.findViewById(R.id.upcoming_student_recycler_view);
        // Needs at least one upcoming entry. With 2 entries, the list shows both through
        // FeeUpcomingPaymentListAdapter; with 0, or a null list or object, only the empty layout
        // shows.
        if (feedata != null && feedata.getUpcoming() != null && feedata.getUpcoming().size() > 0)
        {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            upcoming_student_recycler_view.setLayoutManager(linearLayoutManager);
            upcoming_student_recycler_view.setAdapter(new FeeUpcomingPaymentListAdapter(getActivity(), feedata.getUpcoming()));
            // Each branch sets both views, so exactly one of the two is visible.
            emptyView.setVisibility(View.GONE);
            upcoming_student_recycler_view.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.VISIBLE);
            upcoming_student_recycler_view.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public void onClick(View v) {

    }
}
