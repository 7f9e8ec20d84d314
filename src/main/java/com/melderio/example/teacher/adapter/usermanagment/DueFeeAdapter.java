/*
 * Feeds a RecyclerView with fee rows inflated from due_fee_row, each wrapped in a holder that
 * finds the row's date, batch name, amount, profile image and name views. The constructor stores
 * the context, a click listener, the student name, batch name and profile image path, and builds
 * the image options.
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

public class DueFeeAdapter extends RecyclerView.Adapter<DueFeeAdapter.ScheduledAdapterViewHolders> {
    private Context mContext;
    private View.OnClickListener onClickListener;

    /**
     * Image options with memory and disk caching and EXIF orientation applied.
     */
    private DisplayImageOptions options;
    private String studentName,profileImage,batchName;




    /**
     * Argument order matters: batchName comes fourth and profileImage fifth, while the assignments
     * below run in a different order, so callers must pass the batch name before the image path.
     */
    public DueFeeAdapter(Context context, View.OnClickListener onClickListener, String studentName, String batchName, String profileImage) {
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
        // Inflated against the parent with attachToRoot false, so the layout is measured for the
        // RecyclerView without being added to it.
        View layoutView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.due_fee_row, parent, false);
        // Replaces the inflated params so each row spans the full list width and is only as tall
        // as its content, whatever the row layout itself declares.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);

        return new ScheduledAdapterViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(DueFeeAdapter.ScheduledAdapterViewHolders holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Finds the five row views by id once, at inflation, so later binding can reuse them.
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
