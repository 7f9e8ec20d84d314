/*
 * Shows a list of batch materials passed in through the constructor, or a "No Material Found"
 * message when that list is empty. onCreateViewPost inflates the layout. init then finds the views
 * and attaches a vertical LinearLayoutManager, and setupAdapter fills the RecyclerView. The layout
 * manager's scroll state is stored in a field when state is saved. setLayout puts it back after
 * the adapter is set and on every resume.
 */
package com.melderio.example.student.view.fragment.batch;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.student.adapter.batch.BatchMaterailAdapter;
import com.melderio.example.student.dao.BatchMaterialData;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;

import java.util.List;

public class VideoMaterialFragment extends BaseFragment {
    private RecyclerView recycler_view;
    private CoordinatorLayout coordinatorLayout;
    private BatchMaterailAdapter batchMaterailAdapter;
    private View.OnClickListener onClickListener;
    private String jwtPass = "";
    private ScrollView scrollView;
    private TextView txtNoLiveClass;
    private LinearLayoutManager layoutManager;
    /**
     * Scroll position captured in onSaveInstanceState; it lives only in this field, not in the
     * Bundle, so it lasts only as long as this fragment instance.
     */
    private Parcelable state = null;
    /**
     * Stays null when the no-arg constructor is used; setupAdapter then throws on size(), and the
     * catch leaves the views as they were inflated.
     */
    private List<BatchMaterialData.MaterialsBean> list;

    public VideoMaterialFragment(List<BatchMaterialData.MaterialsBean> materials) {
        this.list = materials;
    }

    public VideoMaterialFragment() {
    }


    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_all_batch, container, false);
        // init must finish before setupAdapter reads recycler_view and txtNoLiveClass;
        // runOnUiThread runs the task at once when called on the UI thread and posts it otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        setupAdapter(list);
        return view;
    }

    private void setupAdapter(List<BatchMaterialData.MaterialsBean> liveClassDataList) {
        try {
            // A non-empty list hides the empty message and shows the list; an empty one does the
            // reverse.
            if (liveClassDataList.size() > 0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                // The fragment itself is the row click listener, so clicks from the adapter arrive
                // in onClick below.
                batchMaterailAdapter = new BatchMaterailAdapter(Env.currentActivity, onClickListener,
                         liveClassDataList);
                recycler_view.setAdapter(batchMaterailAdapter);
                recycler_view.scheduleLayoutAnimation();
                // A saved scroll position is restored only after the adapter is attached, so the
                // layout manager has items to position.
                setLayout();
            } else {
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Depends on init having created layoutManager; setLayout reads the stored value back.
        state = layoutManager.onSaveInstanceState();
    }

    private void init(View view) {
        try {
            jwtPass = Config.getJwtToken();
            onClickListener = this;
            recycler_view = view.findViewById(R.id.recycler_view);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);
            txtNoLiveClass.setText("No Material Found");
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setLayout();
    }

    /**
     * Does nothing until onSaveInstanceState has stored a state.
     */
    private void setLayout() {
        try {
            if (state != null)
                layoutManager.onRestoreInstanceState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row clicks handed to this fragment by the adapter end here with no action.
     */
    @Override
    public void onClick(View v) {
    }
}
