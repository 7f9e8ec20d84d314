/*
 * Lists previously streamed classes for a student, one row per StreamedBean, showing its name,
 * teacher and start time. An unlocked row offers a Watch button; a locked row shows a lock icon
 * and a Buy Now or Locked button instead. Both buttons carry the row's bean as their tag and share
 * the one listener given to the constructor, so the listener must tell them apart by the clicked
 * view. Rows always use the streamed_list_row_student layout.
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

public class StreamLiveClassAdapter extends RecyclerView.Adapter<StreamLiveClassAdapter.ScheduledAdapterViewHolders> {
    private Context mContext;
    private List<WatchLiveClassData.StreamedBean> list;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;
    final int sdk = Build.VERSION.SDK_INT;

    public StreamLiveClassAdapter(Context context, View.OnClickListener onClickListener, List<WatchLiveClassData.StreamedBean> rideList) {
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
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.streamed_list_row_student, parent, false);
        // These explicit params make each row fill the list's width and wrap its height, whatever
        // the layout's root declares.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(layoutParams);
        ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(ScheduledAdapterViewHolders holder, final int position) {
        // This bind has no try block, so a null teacher or time object is shown as empty text.
        final WatchLiveClassData.StreamedBean data = list.get(position);
        holder.txtClassName.setText(data.getName());
        holder.txtTeacherName.setText(data.getTeacher_id() != null ? "By " + data.getTeacher_id().getName() : "");
        // The start time is parsed with an ISO-style pattern that has milliseconds and a literal
        // Z. It is rewritten as the day, a short month name and 24-hour time.
        holder.txtTime.setText(data.getTime() != null ? Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM HH:mm", data.getTime().getStart_time()) : "");
        holder.mbWatch.setTag(data);
        // The Watch button is wired even for locked rows, where the branch below hides it.
        holder.mbWatch.setOnClickListener(onClickListener);

        // Both branches set every visibility, so a recycled holder never keeps the state of the
        // class it showed before.
        if (data.isLocked()) {
            holder.mbBuyNow.setVisibility(View.VISIBLE);
            holder.imvLock.setVisibility(View.VISIBLE);
            holder.mbWatch.setVisibility(View.GONE);
            holder.mbBuyNow.setTag(data);
            // Only the label depends on the batch type: "priv" in any case reads Locked and every
            // other type reads Buy Now. The click goes to the same listener either way.
            if (Config.getSelectedBatchType().equalsIgnoreCase("priv")) {
                holder.mbBuyNow.setText("Locked");
            } else {
                holder.mbBuyNow.setText("Buy Now");
            }
            holder.mbBuyNow.setOnClickListener(onClickListener);
        } else {
            holder.mbBuyNow.setVisibility(View.GONE);
            holder.mbWatch.setVisibility(View.VISIBLE);
            holder.imvLock.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtClassName, txtTeacherName, txtTime;
        private MaterialButton mbWatch, mbBuyNow;
        private ImageView imvLock;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);
            mbBuyNow = (MaterialButton) itemView.findViewById(R.id.mbBuyNow);
            mbWatch = (MaterialButton) itemView.findViewById(R.id.mbWatch);
            txtClassName = (TextView) itemView.findViewById(R.id.txtClassName);
            txtTeacherName = (TextView) itemView.findViewById(R.id.txtTeacherName);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            imvLock = (ImageView) itemView.findViewById(R.id.imvLock);
        }
    }
}
