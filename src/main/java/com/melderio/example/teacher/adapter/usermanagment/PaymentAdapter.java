/*
 * Feeds a RecyclerView with rows inflated from payment_list_row, each held in a holder that finds
 * the row's amount, batch name, status and date views by id. The constructor keeps the context and
 * a click listener and builds image options with memory and disk caching and EXIF orientation
 * applied.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ScheduledAdapterViewHolders> {
    private Context mContext;
    private View.OnClickListener onClickListener;

    private DisplayImageOptions options;




    public PaymentAdapter(Context context, View.OnClickListener onClickListener) {
        mContext = context;
        this.onClickListener = onClickListener;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView, not the inflater, adds the row to
        // the list.
        View layoutView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.payment_list_row, parent, false);
        // Overrides the layout's own params so each row fills the list width and wraps its content
        // height.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);

        return new ScheduledAdapterViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(ScheduledAdapterViewHolders holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Caches the amount, batch name, status and date views by id once per inflated row.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtAmount;
        private TextView txtBatchName;
        private TextView txtStatus;
        private TextView txtDate;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);

            txtAmount = itemView.findViewById(R.id.txtAmount);
            txtBatchName = itemView.findViewById(R.id.txtBatchName);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            txtDate = itemView.findViewById(R.id.txtDate);
        }
    }
}
