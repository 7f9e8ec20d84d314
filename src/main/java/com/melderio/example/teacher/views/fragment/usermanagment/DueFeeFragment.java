/*
 * Sets up a screen for fees still due. It inflates the purchase layout, then init finds the
 * RecyclerView and the empty-state text, sets that text to the due-fee message and gives the list
 * a vertical LinearLayoutManager. No adapter is attached in this code, so the list shows no rows,
 * and the click handler takes no action.
 */
package com.melderio.example.teacher.views.fragment.usermanagment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.usermanagment.DueFeeAdapter;
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.views.BaseView.BaseFragment;

import java.util.List;

public class DueFeeFragment extends BaseFragment {

    private static String studentNames, profileImage, batchName;
    private static List<StudentReportData.DataBean.ReportBean> dueLists;

    private DueFeeAdapter dueFeeAdapter;
    private RecyclerView recycler_view;
    private View.OnClickListener onClickListener;
    private TextView txtNoData;

    // -------------------------------------------------Initialization methods---------------------------------------------------------//
    @Override
    public View onCreateViewPost(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_purchase, container, false);
        // Activity.runOnUiThread runs init at once when the caller is already on the UI thread, so
        // the views are ready before the view is returned. From any other thread, init is posted
        // and may run after the return.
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
            // Assigning this to a View.OnClickListener field compiles only because the class,
            // through BaseFragment, is a click listener; the empty onClick below is that method.
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            txtNoData = view.findViewById(R.id.txtNoData);

            // The setText(int) overload resolves the string resource itself, so no getString call
            // is needed here.
            txtNoData.setText(R.string.No_Due_Fee);
            recycler_view.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

            recycler_view.setLayoutManager(layoutManager);

        } catch (Exception e) {
            // If a view id is missing from the layout, findViewById gives null and the next call
            // throws. The exception is printed and the steps after it are skipped, so the layout
            // manager may stay unset.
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
