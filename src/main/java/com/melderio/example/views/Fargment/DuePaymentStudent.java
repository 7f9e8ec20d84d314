/*
 * Lists a student's due fees from a Serializable FeeStudentData passed under "student_fee_data",
 * or shows an empty layout when there is nothing to list. All the work happens in onCreateView;
 * the other overrides add no behaviour.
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
import com.melderio.example.adapters.FeeDuePaymentListAdapter;
import com.melderio.example.student.dao.FeeStudentData;
import com.melderio.example.views.BaseView.BaseFragment;

public class DuePaymentStudent extends BaseFragment
{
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
        // A missing key yields null, which the check below handles; absent arguments would throw
        // here instead.
        FeeStudentData feedata = (FeeStudentData) getArguments().getSerializable("student_fee_data");
        View view = inflater.inflate(R.layout.fragment_due_payment_student, container, false);
        View emptyView = view.findViewById(R.id.empty_layout);
        RecyclerView recyclerView = view.findViewById(R.id.due_student_recycler_view);
        // The list shows only with at least one due entry. A null object, a null list or size 0
        // all take the else branch, so an empty due list, for example, shows the empty layout and
        // hides the RecyclerView.
        if (feedata != null && feedata.getDue() != null && feedata.getDue().size() > 0)
        {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(new FeeDuePaymentListAdapter(getActivity(), feedata.getDue()));
            // Both visibilities are set in each branch so the result does not depend on the
            // layout's defaults.
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public void onClick(View view)
    {

    }
}
