/*
 * Lists blocked students. Each row shows a name, a photo and a button that passes the row's record
 * to a listener supplied by the caller. It reuses the item_student_free_list row layout and hides
 * that layout's joined label and date, which StudentFreeAdapter fills in instead.
 * onCreateViewHolder inflates the layout once per holder, the holder caches its child views, and
 * onBindViewHolder fills them from the record at the given position. The last row gets extra
 * bottom space, and every other row has that space reset.
 */
package com.melderio.example.teacher.adapter.batches;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.BlockStudentData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StudentBlockAdapter extends RecyclerView.Adapter<StudentBlockAdapter.ScheduledAdapterViewHolders> {
    private View.OnClickListener onClickListener;
    private Context mContext;
    private DisplayImageOptions options;
    /**
     * Stored by reference, not copied. Its size drives getItemCount and decides which position
     * counts as the last row.
     */
    private ArrayList<BlockStudentData.BlockedBean> filterArrayList;

    public StudentBlockAdapter(Context mContext, View.OnClickListener onClickListener, ArrayList<BlockStudentData.BlockedBean> mList) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.filterArrayList = mList;
        // One options object is shared by all rows. It caches loaded photos in memory and on disk
        // and applies EXIF orientation.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();


    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_free_list, parent, false);
        // Overrides the inflated root's params so every row is full width and as tall as its
        // content.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        return rcv;
    }


    @Override
    public void onBindViewHolder(final ScheduledAdapterViewHolders holder, final int position) {
        try {
            // All steps run inside one try block. An exception, for example from a null student
            // reference, is printed and the rest of this row is left unbound.
            BlockStudentData.BlockedBean blockedBean = filterArrayList.get(position);

            holder.txtAdedOn.setVisibility(View.GONE);
            // The button carries the record as its tag, so the single shared listener can call
            // getTag() on the clicked view to learn which student was chosen. Both the listener
            // and the tag are set on every bind because holders are reused for other positions.
            holder.imvBlock.setOnClickListener(onClickListener);
            holder.imvBlock.setTag(blockedBean);
            holder.txtName.setText(blockedBean.getStudent_id().getName());
            holder.txtDate.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + blockedBean.getStudent_id().getProfileimage(), holder.student_image, options);
            // New params are built on each bind. The last position gets a 65 dp bottom margin
            // converted to pixels for the screen density: at density 3.0 that is 195 px, and the
            // int cast truncates any fraction. Every other position is set back to zero, so a
            // recycled holder that once showed the last row does not keep the gap.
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
        // Reads the size of the caller's list each time it is called, so the caller must notify
        // the adapter after changing that list.
        return filterArrayList.size();
    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtAdedOn;
        private TextView txtMobileNumber;
        private TextView txtDate;
        private ImageButton imvBlock;
        private CircleImageView student_image;
        private RelativeLayout rlMain;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.txtName);
            txtAdedOn = itemView.findViewById(R.id.txtAdedOn);
            txtMobileNumber = itemView.findViewById(R.id.txtMobileNumber);
            txtDate = itemView.findViewById(R.id.txtDate);
            student_image =  itemView.findViewById(R.id.student_image);
            rlMain =  itemView.findViewById(R.id.rlMain);
            imvBlock =  itemView.findViewById(R.id.imvBlock);

        }

    }

}
