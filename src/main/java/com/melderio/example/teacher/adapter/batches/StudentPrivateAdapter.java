/*
 * Lists students added privately, showing each one's name, photo and the time they were added.
 * onCreateViewHolder inflates item_student_private_list, and the holder caches its views.
 * onBindViewHolder reads the record at the position and formats the added_at of the nested priv
 * record. It then loads the photo from the API base URL joined with the profile image path and
 * sets the row's bottom margin. Only the last row gets a non-zero margin.
 */
package com.melderio.example.teacher.adapter.batches;

import android.content.Context;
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
import com.melderio.example.teacher.dao.PrivateStudentsData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StudentPrivateAdapter extends RecyclerView.Adapter<StudentPrivateAdapter.ScheduledAdapterViewHolders> {
    private View.OnClickListener onClickListener;
    private Context mContext;
    private DisplayImageOptions options;
    /**
     * Stored by reference from the caller. Its size drives getItemCount and identifies the last
     * position.
     */
    private ArrayList<PrivateStudentsData.EnrollmentsBean> filterArrayList;

    public StudentPrivateAdapter(Context mContext, View.OnClickListener onClickListener, ArrayList<PrivateStudentsData.EnrollmentsBean> mList) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.filterArrayList = mList;
        // One options object for all rows: photos are cached in memory and on disk, with EXIF
        // orientation applied.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();


    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_private_list, parent, false);
        // Gives each row full width and content height, overriding the inflated root's params.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        return rcv;
    }


    @Override
    public void onBindViewHolder(final ScheduledAdapterViewHolders holder, final int position) {
        try {
            // A null student or priv reference throws inside the try block. The exception is
            // printed, and the rest of the row's steps are skipped.
            PrivateStudentsData.EnrollmentsBean filterArrayList1 = filterArrayList.get(position);
            holder.txtName.setText(filterArrayList1.getStudent_id().getName());
            // Parses added_at with the ISO-style input pattern and shows it as full month name,
            // day, then 12-hour time with AM/PM.
            holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMMM dd hh:mm aa", filterArrayList1.getPriv().getAdded_at()));
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + filterArrayList1.getStudent_id().getProfileimage(), holder.student_image, options);

            // The last position gets a 65 dp bottom margin; at density 1.5 that is 97.5, which the
            // cast truncates to 97 px. Every other position is reset to zero so recycled holders
            // drop the gap.
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (position == filterArrayList.size() - 1) {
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
        // Reads the caller's list size directly, so the caller must notify the adapter after
        // changing the list.
        return filterArrayList.size();
    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtMobileNumber;
        private TextView txtDate;
        private CircleImageView student_image;
        private RelativeLayout rlMain;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.txtName);
            txtMobileNumber = itemView.findViewById(R.id.txtMobileNumber);
            txtDate = itemView.findViewById(R.id.txtDate);
            student_image = itemView.findViewById(R.id.student_image);
            rlMain = itemView.findViewById(R.id.rlMain);

        }

    }

}
