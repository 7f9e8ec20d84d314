/*
 * Sets up a payments screen for one student. newInstance stores the student in a static field and
 * returns a bare instance. onCreateViewPost inflates the payments layout and runs init. init looks
 * up the RecyclerView, the coordinator layout and the empty-state text, then gives the list a
 * vertical LinearLayoutManager. No adapter is attached in this code, and clicks do nothing.
 */
package com.melderio.example.teacher.views.fragment.usermanagment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.teacher.adapter.usermanagment.PaymentAdapter;
import com.melderio.example.views.BaseView.BaseFragment;

public class PaymentsFragment extends BaseFragment {

    /**
     * Static, so one value is shared by every PaymentsFragment instance. Each newInstance call
     * replaces it for all of them, and it is not stored in the fragment's arguments.
     */
    private static Student studentData;
    private PaymentAdapter paymentAdapter;
    private RecyclerView recycler_view;
    private CoordinatorLayout coordinatorLayout;
    private View.OnClickListener onClickListener;
    private TextView txtNoData;

    // -------------------------------------------------Initialization methods---------------------------------------------------------//

    public static PaymentsFragment newInstance(Student studentData) {
        PaymentsFragment.studentData = studentData;
        return new PaymentsFragment();
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_payments, container, false);
        // runOnUiThread runs init immediately when called on the UI thread; from another thread it
        // posts init, which may then run after the view is returned.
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
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoData = view.findViewById(R.id.txtNoData);

            // false tells the RecyclerView that its size can change with its content, so it
            // measures again when items change.
            recycler_view.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

            recycler_view.setLayoutManager(layoutManager);

        } catch (Exception e) {
            // Any exception in the lookups or the layout-manager setup is printed and swallowed,
            // so the screen still shows, but it may be only partly set up.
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
