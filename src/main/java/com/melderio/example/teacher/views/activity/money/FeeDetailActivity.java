/*
 * Shows one fee group handed over in the "data" intent extra: its name as the toolbar title, its
 * student count, and its installments in a vertical list. onCreate reads the extra before
 * inflating the layout. init then binds the views and calls setDataOnUI only when a group arrived,
 * so with no extra the screen keeps the layout's defaults. The activity itself is the click
 * listener for the back button and for the installment adapter.
 */
package com.melderio.example.teacher.views.activity.money;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.fee.MonthInstallmentDetailsAdapter;
import com.melderio.example.teacher.dao.FeeGroupData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;

public class FeeDetailActivity extends BaseActivity {
    private Toolbar toolbar;
    private ImageButton imbBack;
    /**
     * Null when the intent had no "data" extra; init checks this before filling any views.
     */
    private FeeGroupData.FeeGroupsBean feeGroupsBean = null;
    private MonthInstallmentDetailsAdapter monthInstallmentDetailsAdapter;
    private RecyclerView recycler_view;
    private TextView txtStudentCount;
    private LinearLayoutCompat llStudents;

    /**
     * Holds this activity so the installment adapter can route its clicks to onClick.
     */
    private View.OnClickListener onClickListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra("data")){
            // The cast needs the sender to have put a FeeGroupsBean; ManageFeeGroupActivity does
            // so when a group row is clicked.
            feeGroupsBean  = (FeeGroupData.FeeGroupsBean)getIntent().getSerializableExtra("data");
        }else{
            feeGroupsBean = null;
        }
        setContentView(R.layout.activity_fee_detail);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init(){
        try{
            onClickListener = this;
            toolbar       = findViewById(R.id.toolbar);
            imbBack       =   findViewById(R.id.imbBack);
            llStudents = findViewById(R.id.llStudents);
            txtStudentCount = findViewById(R.id.txtStudentCount);
            recycler_view = findViewById(R.id.recycler_view);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(Env.currentActivity);
            recycler_view.setLayoutManager(mLayoutManager);
            recycler_view.setHasFixedSize(false);
            recycler_view.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(recycler_view, false);
            imbBack.setOnClickListener(this::onClick);
            if(feeGroupsBean!=null){
                setDataOnUI(feeGroupsBean);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setDataOnUI(FeeGroupData.FeeGroupsBean feeGroupsBean){
        try{
            //Set title
            toolbar.setTitle(feeGroupsBean.getName());

            // Appending "" turns the count into a String, since setText with a bare int would be
            // read as a string resource id. An exception anywhere in this block is printed and
            // leaves the later views unset.
            txtStudentCount.setText(feeGroupsBean.getStudents().size()+"");
            // A null or empty installment list hides the list instead of showing an empty adapter.
            if(feeGroupsBean.getInstallments()!=null && feeGroupsBean.getInstallments().size()>0){
                recycler_view.setVisibility(View.VISIBLE);
                monthInstallmentDetailsAdapter  = new MonthInstallmentDetailsAdapter(Env.currentActivity,feeGroupsBean.getInstallments(),onClickListener);
                recycler_view.setAdapter(monthInstallmentDetailsAdapter);
            }else{
                recycler_view.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button's id is handled, so clicks from adapter rows with other ids fall
        // through and do nothing.
        if(v.getId()==R.id.imbBack){
            finish();
            Util.endAct(Env.currentActivity);
        }
    }
}
