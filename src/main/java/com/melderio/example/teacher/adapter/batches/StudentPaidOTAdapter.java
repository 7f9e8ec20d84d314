/*
 * Lists students with a one-time paid entry. Each row shows the name, photo, a status word, a
 * timestamp, and either who added the entry or that it was purchased. All row data comes from the
 * record at the bound position and its nested ot object. onCreateViewHolder inflates
 * item_student_paid_ot_list, and the holder caches the six views it uses. The last row gets a 65
 * dp bottom margin and all others none.
 */
package com.melderio.example.teacher.adapter.batches;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.PaidOTStudentData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StudentPaidOTAdapter extends RecyclerView.Adapter<StudentPaidOTAdapter.ScheduledAdapterViewHolders> {
    private View.OnClickListener onClickListener;
    private Context mContext;
    private DisplayImageOptions options;
    /**
     * Held by reference from the caller. Its size gives getItemCount and marks the last row.
     */
    private List<PaidOTStudentData.EnrollmentsBean> list;

    public StudentPaidOTAdapter(Context mContext, View.OnClickListener onClickListener, List<PaidOTStudentData.EnrollmentsBean> list) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
        // Shared by every photo load: memory and disk caching, with EXIF orientation applied.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();


    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_paid_ot_list, parent, false);
        // Forces full width and content height on each row, replacing the inflated root's params.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        return rcv;
    }


    @Override
    public void onBindViewHolder(final ScheduledAdapterViewHolders holder, final int position) {
        // A null ot or student reference throws inside this block. The exception is printed, and
        // the later steps for the row are skipped.
        try {
            PaidOTStudentData.EnrollmentsBean filterArrayList1 = list.get(position);
            holder.txtName.setText(filterArrayList1.getStudent_id().getName());

            // The added time is written only when the string is non-empty. For purchased rows, the
            // branch below overwrites this same view with the purchase time, so the order of these
            // two writes decides which time is shown.
            if (!TextUtils.isEmpty(filterArrayList1.getOt().getAdded_at()))
                holder.txtMobileNumber.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMMM dd hh:mm aa", filterArrayList1.getOt().getAdded_at()));
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + filterArrayList1.getStudent_id().getProfileimage(), holder.student_image, options);
            // Both the text and the colour are set in each branch, so a recycled row never shows
            // one state's colour with the other's word. Active rows read green "Active", and all
            // others read red "EXPIRED".
            if (filterArrayList1.isActive()) {
                holder.txtActive.setText("Active");
                holder.txtActive.setTextColor(mContext.getResources().getColor(R.color.material_green500));
            } else {
                holder.txtActive.setText("EXPIRED");
                holder.txtActive.setTextColor(mContext.getResources().getColor(R.color.material_red500));
            }
            // Added entries show the adder's name after the fixed "Added by Mr. " prefix.
            // Otherwise the row says "Purchased" and shows the purchase time in the "MMMM dd hh:mm
            // aa" format.
            if (filterArrayList1.getOt().isAdded()) {
                holder.txtBy.setText("Added by Mr. " + filterArrayList1.getOt().getAdded_by().getName());
            } else {
                holder.txtMobileNumber.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMMM dd hh:mm aa", filterArrayList1.getOt().getPurchased_at()));
                holder.txtBy.setText("Purchased");
            }
            // The last position gets a 65 dp bottom margin converted to pixels; at density 2.0
            // that is 130 px. Every other position is set to zero so the gap does not follow a
            // recycled holder.
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (position == list.size() - 1) {
                params.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, mContext.getResources().getDisplayMetrics()));
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            holder.rlMain.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Counts the caller's list itself, so the caller notifies the adapter after changing it.
        return list.size();
    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtMobileNumber;
        private TextView txtActive;
        private CircleImageView student_image;
        private TextView txtBy;
        private RelativeLayout rlMain;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);

            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtMobileNumber = (TextView) itemView.findViewById(R.id.txtMobileNumber);
            txtActive = (TextView) itemView.findViewById(R.id.txtActive);
            student_image = (CircleImageView) itemView.findViewById(R.id.student_image);
            txtBy = (TextView) itemView.findViewById(R.id.txtBy);
            rlMain = (RelativeLayout) itemView.findViewById(R.id.rlMain);

        }

    }

}
