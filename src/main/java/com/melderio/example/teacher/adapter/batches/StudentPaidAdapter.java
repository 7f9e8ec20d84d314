/*
 * Lists students with paid subscriptions, showing each one's name, photo, a line about the first
 * subscription entry and a details link. onCreateViewHolder inflates item_student_paid_list, and
 * the holder finds its six views once. onBindViewHolder then fills them for each position. One
 * click listener is shared by all rows: each details view is tagged with its row's record. A
 * separator view is shown only on the first row, and a bottom margin is added only below the last.
 */
package com.melderio.example.teacher.adapter.batches;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.PaidSubStudentData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StudentPaidAdapter extends RecyclerView.Adapter<StudentPaidAdapter.ScheduledAdapterViewHolders> {
    private View.OnClickListener onClickListener;
    private Context mContext;
    private DisplayImageOptions options;
    /**
     * Stored by reference from the caller. Its size drives getItemCount and the last-row check.
     */
    private List<PaidSubStudentData.EnrollmentsBean> list;

    public StudentPaidAdapter(Context mContext, View.OnClickListener onClickListener, List<PaidSubStudentData.EnrollmentsBean> list) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;

        // Created once and reused for every photo: memory and disk caching, with EXIF orientation
        // applied.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();


    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_paid_list, parent, false);
        // Sets full width and content height on each row, overriding the inflated root's params.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        return rcv;
    }


    @Override
    public void onBindViewHolder(final ScheduledAdapterViewHolders holder, final int position) {
        // Everything below runs in one try block. An exception is printed, and the remaining steps
        // for this row are skipped.
        try {
            // Visibility is set in both branches because holders are recycled. A holder first
            // bound at position 0 and later reused for position 5 must hide the view again.
            if (position == 0) {
                holder.view1.setVisibility(View.VISIBLE);
            } else {
                holder.view1.setVisibility(View.GONE);
            }
            PaidSubStudentData.EnrollmentsBean filterArrayList1 = list.get(position);

            // The details view carries the record as its tag, so the shared listener can tell rows
            // apart through getTag(). Both the listener and the tag are rebound on every call.
            holder.txtDetails.setOnClickListener(onClickListener);
            holder.txtDetails.setTag(filterArrayList1);
            holder.txtName.setText(filterArrayList1.getStudent_id().getName());

            // Both branches read the first entry of the subscription list and format its added_at
            // with the "dd MMMM" pattern, that is, day and full month name only. An empty list
            // makes get(0) throw, so the catch skips the photo and margin steps for this row.
            if (filterArrayList1.isActive()) {
                // Active rows begin with the name of whoever added the entry, followed by the
                // fixed phrase and the formatted day and month.
                holder.txtDate.setText(filterArrayList1.getSub().get(0).getAdded_by().getName() + " added this student on " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", filterArrayList1.getSub().get(0).getAdded_at()));
            } else {
                holder.txtDate.setText("Expired subscription on " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", filterArrayList1.getSub().get(0).getAdded_at()));
            }

            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + filterArrayList1.getStudent_id().getProfileimage(), holder.student_image, options);
            // Uses LinearLayout params on constraintL1. The last position gets a 65 dp bottom
            // margin (195 px at density 3.0, truncated by the cast), and all others get zero so
            // recycled holders lose the gap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (position == list.size() - 1) {
                params.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, mContext.getResources().getDisplayMetrics()));
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            holder.constraintL1.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Counts the caller's list directly, so changes there need a notify call before the list
        // redraws.
        return list.size();
    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintL1;
        private TextView txtName;
        private TextView txtDetails;
        private TextView txtDate;
        private CircleImageView student_image;
        private View view1;


        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);

            student_image = itemView.findViewById(R.id.student_image);
            txtName = itemView.findViewById(R.id.txtName);
            txtDetails = itemView.findViewById(R.id.txtDetails);
            txtDate = itemView.findViewById(R.id.txtDate);
            view1 = itemView.findViewById(R.id.view1);
            constraintL1 = itemView.findViewById(R.id.constraintL1);

        }

    }

}
