/*
 * Prepares an upcoming-fee screen on the purchase layout: init finds the list and the no-data
 * text, sets that text to the no-upcoming-fee message and gives the list a vertical layout
 * manager. No adapter is attached here, and onClick handles no views.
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
import com.melderio.example.teacher.adapter.usermanagment.UpcomingFeeAdapter;
import com.melderio.example.views.BaseView.BaseFragment;

public class UpcomingFeeFragment extends BaseFragment {

    private RecyclerView recycler_view;
    private View.OnClickListener onClickListener;
    private UpcomingFeeAdapter upcomingFeeAdapter;
    private TextView txtNoData;
    private static String studentNames;
    private static String profileImage;
    private static String batchName;


    public static UpcomingFeeFragment newInstance() {
        return new UpcomingFeeFragment();
    }


    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_purchase, container, false);

        // runOnUiThread runs init at once when already on the UI thread, so the views are set up
        // before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });


        return view;
    }

    private void init(View view) {
        try {
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            txtNoData = view.findViewById(R.id.txtNoData);
            recycler_view.setHasFixedSize(false);
            // The shared purchase layout's message is replaced with the upcoming-fee wording.
            txtNoData.setText(R.string.No_Upcoming_Fee);


            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

    }
}
