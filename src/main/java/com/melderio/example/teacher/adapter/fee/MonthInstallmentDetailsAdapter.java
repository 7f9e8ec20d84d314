/*
 * Shows a fee group's installments as a vertical list, with one row per installment giving its
 * ordinal label, due date and rupee amount. Each bind reads the list passed to the constructor by
 * position, so changes to it show only after the owner notifies the adapter.
 */
package com.melderio.example.teacher.adapter.fee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.FeeGroupData;
import com.melderio.example.utils.Util;

import java.util.List;

public class MonthInstallmentDetailsAdapter extends
        RecyclerView.Adapter<MonthInstallmentDetailsAdapter.QuestionMessageViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<FeeGroupData.FeeGroupsBean.InstallmentsBean> list;

    public MonthInstallmentDetailsAdapter(Context context,List<FeeGroupData.FeeGroupsBean.InstallmentsBean> list, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;

    }

    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent but not attached; the layout params below make each
        // row full width and as tall as its content.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_installment_details, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new QuestionMessageViewHolders(view);
    }

    @Override
    public void onBindViewHolder(QuestionMessageViewHolders holder, final int position) {
        try {

            FeeGroupData.FeeGroupsBean.InstallmentsBean data = list.get(position);

            // Labels count from one, so position 0 reads "Installment 1" and position 4 reads
            // "Installment 5".
            holder.txtName.setText("Installment "+(position+1));
            // The due date is parsed with a millisecond timestamp pattern ending in a literal Z
            // and is shown as day/month/year.
            holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy", data.getDue_date()));
            holder.edtAmount.setText("₹"+data.getAmount());

        } catch (Exception e) {
            // Any failure while binding, such as a date that does not parse, is only logged, and
            // the row keeps whatever was set before the failure.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        public TextView edtAmount,txtDate,txtName;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);
            edtAmount = itemView.findViewById(R.id.edtAmount);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtName = itemView.findViewById(R.id.txtName);


        }
    }
}
