/*
 * Displays fee groups as rows from fee_group_list_row, each giving the group name, student count,
 * total payable and installment count. The total is summed from the group's installments at bind
 * time rather than read from a stored field. Each row's rlMain holds its group bean as a tag with
 * the shared click listener, so that listener reads the tapped group straight from the view.
 */
package com.melderio.example.teacher.adapter.fee;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.FeeGroupData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class FeeGroupAdapter extends RecyclerView.Adapter<FeeGroupAdapter.ScheduledAdapterViewHolders> {
    private View.OnClickListener onClickListener;
    private List<FeeGroupData.FeeGroupsBean> list;
    private Context mContext;
    private DisplayImageOptions options;
    public FeeGroupAdapter(Context mContext, View.OnClickListener onClickListener, List<FeeGroupData.FeeGroupsBean> mContacts){
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        list = mContacts;
        // Image options are built once here and shared by every row this adapter binds.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fee_group_list_row, parent, false);
        // Forces full-width, wrap-height params so the rows stretch across the list whatever the
        // layout root declares.
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ScheduledAdapterViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(final ScheduledAdapterViewHolders holder, int position) {
        // An exception at any step is caught and printed; the remaining fields of that row are not
        // updated.
        try {
            final FeeGroupData.FeeGroupsBean resultBean = list.get(position);

            // Tagging the bean lets the single listener know which group was tapped without a
            // position lookup.
            holder.rlMain.setTag(resultBean);
            holder.rlMain.setOnClickListener(onClickListener);

            holder.txtName.setText(resultBean.getName());

            // A null list and an empty list both give the "No students in the group" text.
            // Otherwise the size is printed with a fixed plural, so 3 students show as "3
            // Students".
            if (resultBean.getStudents() != null && resultBean.getStudents().size()>0){
                holder.txtCount.setText(resultBean.getStudents().size()+" Student"+"s");
            }else {
                holder.txtCount.setText("No students in the group");
            }

            // The total is kept as a float and summed over all installments. Amounts 1000 and 1500
            // give 2500.0, which is printed with its decimal part after the currency sign.
            float net_payable = 0;
            // A null installment list throws here, so the amount and installment count for this
            // row are left unset by the catch.
            for (FeeGroupData.FeeGroupsBean.InstallmentsBean installmentsBean: resultBean.getInstallments()){
                net_payable += installmentsBean.getAmount();
            }

            holder.txtAmount.setText("\u20b9"+net_payable);
            // The installment count uses the same fixed plural, for example 4 installments show as
            // "4 Installments".
            holder.txtInstallment.setText(resultBean.getInstallments().size()+" Installment"+"s");

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // The last row gets a 65dp bottom margin, which is 195px at density 3.0. Every other
            // row is reset to zero because holders are reused across positions.
            if(position == list.size()-1) {
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
                        mContext.getResources().getDisplayMetrics());
                params.setMargins(0, 0, 0, px);
            }else {
                params.setMargins(0, 0, 0, 0);
            }
            holder.rlMain.setLayoutParams(params);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {

        private TextView txtName,txtInstallment,txtCount,txtAmount;
        private RelativeLayout rlMain;

        public ScheduledAdapterViewHolders(View itemView) {

            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtInstallment = itemView.findViewById(R.id.txtInstallment);
            txtCount = itemView.findViewById(R.id.txtCount);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            rlMain = itemView.findViewById(R.id.rlMain);
        }
    }
}
