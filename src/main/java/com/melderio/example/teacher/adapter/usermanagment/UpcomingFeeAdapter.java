/*
 * Defines a RecyclerView adapter for due-fee rows built from the due_fee_row layout. It stores a
 * student name, batch name and profile image path passed at construction. getItemCount returns
 * zero, so RecyclerView never asks it to create or bind a row, and onBindViewHolder writes nothing
 * into the holder's views.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UpcomingFeeAdapter extends RecyclerView.Adapter<UpcomingFeeAdapter.ScheduledAdapterViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;
    private String studentName = "", batchName = "", profileImage = "";

    /**
     * Stores the click listener and the three strings as given. The image options enable memory
     * and disk caching and honour EXIF orientation.
     */
    public UpcomingFeeAdapter(Context context, View.OnClickListener onClickListener
            , String studentName, String batchName, String profileImage) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.studentName = studentName;
        this.profileImage = profileImage;
        this.batchName = batchName;
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Replacing the inflated params forces each row to full width with content height,
        // overriding the root's XML size and margins.
        final View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.due_fee_row, viewGroup, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduledAdapterViewHolders holder, int position) {
    }

    @Override
    public int getItemCount() {
        // With zero items, onCreateViewHolder and onBindViewHolder are never called for this
        // adapter.
        return 0;
    }

    /**
     * Caches the date, batch, amount and name text views and the circular profile image of one
     * due-fee row.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtDate, txtBatchName, txtAmount, txtName;

        private CircleImageView civProfileImage;

        public ScheduledAdapterViewHolders(View view) {
            super(view);
            txtDate = view.findViewById(R.id.txtDate);
            txtBatchName = view.findViewById(R.id.txtBatchName);
            txtAmount = view.findViewById(R.id.txtAmount);
            civProfileImage = view.findViewById(R.id.civProfileImage);
            txtName = view.findViewById(R.id.txtName);
        }
    }
}
