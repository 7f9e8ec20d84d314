/*
 * Shows one row per batch from the all_batch_list_row layout, with its name, description, a
 * start-date line, a payment-type label and an action button. The date line depends on comparing
 * the parsed start date with the current clock. The label maps the payment type code to a word,
 * and the button text reflects enrollment state. Each button carries its BatchesBean as its plain
 * tag and forwards clicks to the caller's listener, which tells rows apart by that tag.
 */
package com.melderio.example.student.adapter.batch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.dao.ClassStudentsData;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class AllBatchAdapter extends RecyclerView.Adapter<AllBatchAdapter.ScheduledAdapterViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<ClassStudentsData.BatchesBean> list;

    public AllBatchAdapter(Context mContext, View.OnClickListener onClickListener, List<ClassStudentsData.BatchesBean> list) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
    }

    @NonNull
    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_batch_list_row, parent, false);
        // Replaces the inflated layout params so each row spans the full list width and wraps its
        // height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ScheduledAdapterViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduledAdapterViewHolders holder, int position) {
        try {
            final ClassStudentsData.BatchesBean batchData = list.get(position);

            holder.txtClassName.setText(batchData.getName());
            holder.txtDesc.setText(batchData.getDescription());

            // When the start date is null or empty, the date view is not written during this bind.
            if (!TextUtils.isEmpty(batchData.getStart_date())) {
                // A start time later than now counts as upcoming, and an equal or earlier one
                // counts as started. Both branches show the day and the short month name.
                boolean isUpComingBatch = Util.convertDateTimeToMilliSeconds(batchData.getStart_date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") > System.currentTimeMillis();
                if (isUpComingBatch) {
                    holder.txtDate.setText("Starts from: " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM", batchData.getStart_date()));
                } else {
                    holder.txtDate.setText("Started on: " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM", batchData.getStart_date()));
                }
            }

            // Stored without a key, so the listener reads it with getTag() rather than the keyed
            // form used by the assignment adapters.
            holder.mbView.setTag(batchData);
            holder.mbView.setOnClickListener(onClickListener);


            // Codes ot and sub both map to Paid. An unlisted code leaves the label unchanged. A
            // null payments object or null type throws, and the catch below handles it, so the
            // button text is then not set.
            switch (batchData.getPayments().getType()) {
                case "free":
                    holder.txtType.setText("Free");
                    break;
                case "priv":
                    holder.txtType.setText("Private");
                    break;
                case "ot":
                case "sub":
                    holder.txtType.setText("Paid");
                    break;
            }

            // Enrolled takes precedence over requested when both flags are set; with neither flag
            // set, the button offers Join.
            if (batchData.isEnrolled()) {
                holder.mbView.setText("Enrolled");
            } else if (batchData.isRequested()) {
                holder.mbView.setText("Requested");
            }
            else
            {
                holder.mbView.setText("Join");
            }
        } catch (Exception e) {
            // The exception is only printed, and any field not reached before it keeps its
            // previous content.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each holder looks up its views once, so binding only sets values.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {

        private TextView txtClassName;
        private TextView txtDesc;
        private MaterialButton mbView;
        private TextView txtDate;
        private TextView txtType;

        public ScheduledAdapterViewHolders(@NonNull View itemView) {
            super(itemView);

            txtClassName = (TextView) itemView.findViewById(R.id.txtClassName);
            txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            mbView = (MaterialButton) itemView.findViewById(R.id.mbView);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtType = (TextView) itemView.findViewById(R.id.txtType);
        }
    }
}
