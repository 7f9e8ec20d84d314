/*
 * Lists the installments of a single fee as RecyclerView rows built from row_fee_detail. Each row
 * is numbered by its position and shows the amount. Below that it shows a green "marked paid" line
 * when the installment has a payment record, or a red overdue line when it has none.
 */
package com.melderio.example.teacher.adapter.fee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.FeePayDetailsData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class FeeDetailAdapter extends RecyclerView.Adapter<FeeDetailAdapter.ScheduledAdapterViewHolders> {
    private View.OnClickListener onClickListener;
    private List<FeePayDetailsData.FeeinstallmentsBean> list;
    private Context mContext;
    private DisplayImageOptions options;
    public FeeDetailAdapter(Context mContext, View.OnClickListener onClickListener, List<FeePayDetailsData.FeeinstallmentsBean> mContacts){
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        list = mContacts;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fee_detail, parent, false);
        // Overrides the inflated params so each row fills the list's width and wraps its content's
        // height.
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ScheduledAdapterViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(final ScheduledAdapterViewHolders holder, int position) {
        // An exception while binding, for example a payment whose details are missing, is only
        // printed, so that row stays partly bound.
        try {
            final FeePayDetailsData.FeeinstallmentsBean resultBean = list.get(position);

            // Labels are 1-based and follow list order, not any field of the bean: position 0
            // shows "Installment 1" and position 2 shows "Installment 3".
            holder.txtName.setText("Installment "+(position+1));
            // The amount is appended after the escaped currency sign exactly as the getter's value
            // converts to text.
            holder.txtAmount.setText("\u20b9"+resultBean.getAmount());

            // A non-null payment bean is what marks the installment as paid. Its details object is
            // read only in this branch, so unpaid rows never touch it.
            if(resultBean.getFeepaymentsBean() != null){
                // The server timestamp is parsed as ISO-8601 UTC with milliseconds and shown as
                // local day/month/year with 12-hour time. Without a marker the "by" part is left out.
                holder.txtGroupName.setText("Marked paid"+(resultBean.getFeepaymentsBean().getDetails().getMarked_by()!=null?" by "+resultBean.getFeepaymentsBean().getDetails().getMarked_by().getName():"")+" on "+Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd/MM/yyyy hh:mm aa",resultBean.getFeepaymentsBean().getDetails().getMarked_at()));
                // The text colour is set in both branches because a recycled holder keeps the
                // colour of the row it last showed, so a paid row would otherwise leave green text
                // on an overdue one.
                holder.txtGroupName.setTextColor(mContext.getResources().getColor(R.color.material_green500));
            }else {
                // Unpaid installments show the Over_due string, the Util.getDayDiffrance result
                // for this installment's due date, and the Days string, separated by spaces.
                holder.txtGroupName.setText(mContext.getResources().getString(R.string.Over_due)+" "+Util.getDayDiffrance(resultBean.getDue_date())+" "+mContext.getResources().getString(R.string.Days));
                holder.txtGroupName.setTextColor(mContext.getResources().getColor(R.color.material_red500));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Caches the row's views once per inflated layout so each bind only sets text and colour.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {

        private TextView txtName,txtGroupName,txtAmount;
        private RelativeLayout rel_new;

        public ScheduledAdapterViewHolders(View itemView) {

            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtGroupName = itemView.findViewById(R.id.txtGroupName);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            rel_new = itemView.findViewById(R.id.rel_new);

        }
    }
}
