/*
 * Shows the photo material items passed in at construction in a vertical RecyclerView through
 * BatchMaterailAdapter, or "No Material Found" when the list is empty. onCreateViewPost inflates
 * the shared list layout, binds the views in init and then passes list2 to setupAdapter. The
 * scroll position is captured into a field when state is saved, and setLayout reapplies it after
 * an adapter is attached and on each onResume.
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

public class PhotoMaterialFragment extends BaseFragment {

    private RecyclerView recycler_view;

    private BatchMaterailAdapter batchMaterailAdapter;

    private LinearLayoutManager layoutManager;
    private String jwtPass="";
    private View.OnClickListener onClickListener;
    private TextView txtNoLiveClass;
    private ScrollView scrollView;
    private Parcelable state = null;
    private CoordinatorLayout coordinatorLayout;

    private List<BatchMaterialData.MaterialsBean> list2;

    public PhotoMaterialFragment() {
    }

    /**
     * The list is stored by reference and read only at view creation; with the no-argument
     * constructor it stays null.
     */
    public PhotoMaterialFragment(List<BatchMaterialData.MaterialsBean> list2) {
        this.list2=list2;
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_all_batch, container, false);
        // On the main thread runOnUiThread executes init immediately, so recycler_view and
        // txtNoLiveClass are set before setupAdapter runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        setupAdapter(list2);
        return view;
    }
    /**
     * Items replace the message with a new BatchMaterailAdapter and a layout animation, while an
     * empty list shows the message instead. A null list throws on size(); the catch only prints
     * it, and both views keep their layout visibility.
     */
    private void setupAdapter(List<BatchMaterialData.MaterialsBean> materialsList) {
        try{

            if(materialsList.size()>0) {
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                batchMaterailAdapter = new BatchMaterailAdapter(Env.currentActivity, onClickListener, materialsList);
                recycler_view.setAdapter(batchMaterailAdapter);
                recycler_view.scheduleLayoutAnimation();
                setLayout();
            }else {
                recycler_view.setVisibility(View.GONE);
                txtNoLiveClass.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * The saved layout state is held in the state field instead of outState, so only this fragment
     * instance can reapply it, for example after its view is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save RecyclerView state
        state = layoutManager.onSaveInstanceState();
    }
    private void init(View view) {
        try{
            jwtPass = Config.getJwtToken();
            // This fragment serves as the adapter's click listener, and its onClick does nothing.
            onClickListener=this;

            recycler_view=view.findViewById(R.id.recycler_view);
            txtNoLiveClass=view.findViewById(R.id.txtNoLiveClass);
            txtNoLiveClass.setText("No Material Found");
            coordinatorLayout=view.findViewById(R.id.coordinatorLayout);
            layoutManager = new LinearLayoutManager(getContext());
            recycler_view.setLayoutManager(layoutManager);

        }catch (Exception e){e.printStackTrace();}
    }


    @Override
    public void onResume() {
        super.onResume();
        setLayout();
    }

    /**
     * A null state, meaning nothing has been saved yet, leaves the list at its top.
     */
    private void setLayout() {
        try{
            if (state != null) {
                layoutManager.onRestoreInstanceState(state);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onClick(View v) {

    }

}
