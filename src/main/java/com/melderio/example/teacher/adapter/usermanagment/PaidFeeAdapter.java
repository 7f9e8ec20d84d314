/*
 * Feeds a RecyclerView with paid fee rows inflated from the same due_fee_row layout, each wrapped
 * in a holder that finds the row's date, batch name, amount, profile image and name views. The
 * constructor stores the context, a click listener, the student name, batch name and profile image
 * path, and builds image options.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class PaidFeeAdapter extends RecyclerView.Adapter<PaidFeeAdapter.ScheduledAdapterViewHolders> {
    private Context mContext;
    private View.OnClickListener onClickListener;

    /**
     * Image options caching each loaded photo in memory and on disk, with EXIF orientation
     * applied.
     */
    private DisplayImageOptions options;
    private String studentName,profileImage,batchName;




    /**
     * Takes batchName fourth and profileImage fifth, though the fields are assigned in another
     * order; callers must follow the parameter order, not the assignment order.
     */
    public PaidFeeAdapter(Context context, View.OnClickListener onClickListener, String studentName, String batchName, String profileImage) {
        mContext = context;
        this.onClickListener = onClickListener;
        this.studentName = studentName;
        this.profileImage = profileImage;
        this.batchName = batchName;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses due_fee_row, the same layout as the due fee list, so both adapters' holders look up
        // identical ids.
        View layoutView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.due_fee_row, parent, false);
        // Forces full-width, content-height rows regardless of what the inflated layout set.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);

        return new ScheduledAdapterViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(PaidFeeAdapter.ScheduledAdapterViewHolders holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Holds the five views of a row, found by id once when the row is inflated.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtDate;
        private TextView txtBatchName;
        private TextView txtAmount;
        private CircleImageView civProfileImage;
        private TextView txtName;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtBatchName = itemView.findViewById(R.id.txtBatchName);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtName = itemView.findViewById(R.id.txtName);
        }
    }
}
