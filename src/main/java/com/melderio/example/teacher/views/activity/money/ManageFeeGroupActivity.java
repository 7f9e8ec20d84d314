/*
 * Lists the fee groups fetched from the server. A skeleton placeholder shows until the response
 * arrives, and an empty-state text shows when there are no groups. A floating button opens
 * NewFeeGroupActivity, and a result code of 105 from any launched activity starts a fresh fetch.
 * Clicking a group row opens FeeDetailActivity with that group as the "data" extra. The list's
 * scroll position is captured in a field on save and reapplied on resume.
 */
package com.melderio.example.teacher.views.activity.money;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.melderio.example.R;
import com.melderio.example.teacher.adapter.fee.FeeGroupAdapter;
import com.melderio.example.teacher.dao.FeeGroupData;
import com.melderio.example.teacher.model.FeeViewModel;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class ManageFeeGroupActivity extends BaseActivity {
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private RecyclerView recycler_view;

    private TextView txtNoLiveClass;

    private SkeletonScreen skeletonScreen;
    /**
     * Holds this activity, which is passed to FeeGroupAdapter so that row clicks reach onClick's
     * rlMain case.
     */
    private View.OnClickListener onClickListener;

    private LinearLayoutManager layoutManager;
    private FloatingActionButton fbCreateNew;
    private ImageButton imbBack;
    private FeeGroupAdapter feeGroupAdapter;
    /**
     * Kept in a field, not in the Bundle, so it restores scroll only while this instance lives,
     * for example after returning from a screen it launched.
     */
    private Parcelable state = null;
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // layoutManager is set in init, which completes during onCreate, so it exists by the time
        // the activity saves state.
        state = layoutManager.onSaveInstanceState();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_fee_group);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setLayout();
    }

    private void setLayout(){
        try{
            // state stays null until the first save, so the first resume restores nothing.
            if (state != null){
                layoutManager.onRestoreInstanceState(state);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init(){
        try{
            toolbar       = findViewById(R.id.toolbar);
            toolbar.setTitle("Fee groups");
            fbCreateNew   = findViewById(R.id.fbCreateNew);
            imbBack = findViewById(R.id.imbBack);
            //Adding listener to button
            imbBack.setOnClickListener(this::onClick);
            fbCreateNew.setOnClickListener(this::onClick);


            onClickListener = this;
            recycler_view = findViewById(R.id.recycler_view);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = findViewById(R.id.txtNoLiveClass);
            layoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(layoutManager);
            // Placeholder rows from item_skeleton stay up until the server observer calls hide.
            skeletonScreen = Skeleton.bind(recycler_view)
                    .adapter(feeGroupAdapter)
                    .load(R.layout.item_skeleton)
                    .show();

            syncWithServer();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fbCreateNew:
                startActivityForResult(new Intent(Env.currentActivity, NewFeeGroupActivity.class), 111);
                Util.startAct(Env.currentActivity);
                break;

            case R.id.imbBack:
                finish();
                Util.endAct(Env.currentActivity);
                break;

            case R.id.rlMain:
                // Rows carry their FeeGroupsBean as the view tag; FeeDetailActivity reads it back
                // from the "data" extra as a Serializable.
                FeeGroupData.FeeGroupsBean feeGroupsBean = (FeeGroupData.FeeGroupsBean)v.getTag();
                Intent intent = new Intent(Env.currentActivity, FeeDetailActivity.class);
                intent.putExtra("data",feeGroupsBean);
                startActivity(intent);
                Util.startAct(Env.currentActivity);
        }
    }

    private void syncWithServer(){
        try{
            if(Util.hasInternet(Env.currentActivity)){
                FeeViewModel feeViewModel;
                feeViewModel = ViewModelProviders.of(ManageFeeGroupActivity.this).get(FeeViewModel.class);
                feeViewModel.init();
                feeViewModel.getFeeGroupFromServer().observe(ManageFeeGroupActivity.this,(FeeGroupData feeGroupData)->{
                    // The skeleton is hidden on any response, null or not, before the result is
                    // checked.
                    skeletonScreen.hide();
                    if(feeGroupData!=null && feeGroupData.getCode()==200){
                        setDataOnUI(feeGroupData.getFee_groups());
                    }else{
                        Util.showErrorSnackBar(coordinatorLayout,getResources().getString(R.string.server_error_try),Env.currentActivity);
                    }
                });
            }else{
                Util.dismissProDialog();
                Util.showNoInternetToast();
            }
        }catch (Exception e){
            Util.dismissProDialog();
            e.printStackTrace();
        }
    }

    private void setDataOnUI(List<FeeGroupData.FeeGroupsBean> feeGroupsBeans){
        try{
            // An empty list swaps the list for the txtNoLiveClass message.
            if(feeGroupsBeans.size()>0){
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                // Each fetch builds a new adapter, so a refresh replaces the whole list.
                feeGroupAdapter = new FeeGroupAdapter(Env.currentActivity,onClickListener,feeGroupsBeans);
                recycler_view.setAdapter(feeGroupAdapter);
            }else{
                txtNoLiveClass.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not request code 111, so any launched activity that
        // returns 105 triggers a refetch.
        if(resultCode==105){
            syncWithServer();
        }
    }
}
