/*
 * Lists scheduled classes for a student, one row per ScheduledBean, showing its name, teacher and
 * scheduled time. A locked class also gets a lock icon and a Buy Now or Locked button. These rows
 * have no join or watch button, so only the purchase button takes clicks. Those clicks go to the
 * listener given to the constructor, with the bean as the button's tag.
 */
package com.melderio.example.student.adapter.liveclass;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.student.dao.WatchLiveClassData;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class UpcomingLiveClassAdapter extends RecyclerView.Adapter<UpcomingLiveClassAdapter.ScheduledAdapterViewHolders> {
    final int sdk = Build.VERSION.SDK_INT;
    private Context mContext;
    private List<WatchLiveClassData.ScheduledBean> list;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;

    public UpcomingLiveClassAdapter(Context context, View.OnClickListener onClickListener, List<WatchLiveClassData.ScheduledBean> rideList) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = rideList;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_class_list_row_student, parent, false);
        // This forces full-width, wrap-height rows regardless of the inflated layout's own params.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(layoutParams);
        ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(ScheduledAdapterViewHolders holder, int position) {
        // Any other failure while binding is logged and leaves the rest of the row from its
        // earlier use; a missing teacher or time is shown as empty text.
        try {
            WatchLiveClassData.ScheduledBean data = list.get(position);
            holder.txtClassName.setText(data.getName());
            holder.txtTeacherName.setText(data.getTeacher_id() != null ? "By " + data.getTeacher_id().getName() : "");
            // Both the time object and its scheduled_time are checked, so a class with no time set
            // shows a blank time and never reaches the date conversion.
            if (data.getTime() != null && data.getTime().getScheduled_time() != null) {
                // This reads an ISO-style timestamp with milliseconds and a literal Z, and writes
                // the day, a short month name and 24-hour time.
                holder.txtTime.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM HH:mm", data.getTime().getScheduled_time()));
            } else {
                holder.txtTime.setText("");
            }

            // The unlocked branch hides both lock views again, so a holder recycled from a locked
            // row does not keep them.
            if (data.isLocked()) {
                holder.mbBuyNow.setVisibility(View.VISIBLE);
                holder.imvLock.setVisibility(View.VISIBLE);
                holder.mbBuyNow.setTag(data);
                // One listener serves every row, and it reads the class from the button's tag.
                holder.mbBuyNow.setOnClickListener(onClickListener);
                // Batch type "priv", compared case-insensitively, labels the button Locked; any
                // other batch type labels it Buy Now.
                if (Config.getSelectedBatchType().equalsIgnoreCase("priv")) {
                    holder.mbBuyNow.setText("Locked");
                } else {
                    holder.mbBuyNow.setText("Buy Now");
                }
            } else {
                holder.mbBuyNow.setVisibility(View.GONE);
                holder.imvLock.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtClassName, txtTeacherName, txtTime;
        private MaterialButton mbBuyNow;
        private ImageView imvLock;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            mbBuyNow = (MaterialButton) itemView.findViewById(R.id.mbBuyNow);
            txtClassName = (TextView) itemView.findViewById(R.id.txtClassName);
            txtTeacherName = (TextView) itemView.findViewById(R.id.txtTeacherName);
            imvLock = (ImageView) itemView.findViewById(R.id.imvLock);
        }
    }
}
