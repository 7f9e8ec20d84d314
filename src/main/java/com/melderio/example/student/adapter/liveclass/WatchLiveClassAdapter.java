/*
 * Lists classes a student can join, one row per ScheduledBean, showing its name and teacher. An
 * unlocked row offers a Join button; a locked row shows a lock icon and a purchase button instead.
 * Each row also has an icon chosen from the bean's numeric type. Join and the purchase button both
 * carry the row's bean as their tag and report to the single listener passed to the constructor.
 * Rows always use the watch_live_class_list_row layout, stretched to full width with wrapped
 * height.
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
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class WatchLiveClassAdapter extends RecyclerView.Adapter<WatchLiveClassAdapter.ScheduledAdapterViewHolders> {
    private Context mContext;
    private List<WatchLiveClassData.ScheduledBean> list;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;
    final int sdk = Build.VERSION.SDK_INT;

    public WatchLiveClassAdapter(Context context, View.OnClickListener onClickListener, List<WatchLiveClassData.ScheduledBean> rideList) {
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
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.watch_live_class_list_row, parent, false);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(layoutParams);
        ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(ScheduledAdapterViewHolders holder, int position) {
        try {
            WatchLiveClassData.ScheduledBean data = list.get(position);
            holder.txtClassName.setText(data.getName());
            // A row with no teacher object shows an empty teacher line rather than a bare "By ".
            holder.txtTeacherName.setText(data.getTeacher_id() != null ? "By " + data.getTeacher_id().getName() : "");
            // Join is wired before the lock check, so a locked row still has a listener on its
            // hidden Join button.
            holder.mbJoin.setTag(data);
            holder.mbJoin.setOnClickListener(onClickListener);

            // Each branch sets the visibility of every button and the lock icon, so a recycled
            // holder starts from the right state.
            if (data.isLocked()) {
                holder.mbBuyNow.setVisibility(View.VISIBLE);
                holder.imvLock.setVisibility(View.VISIBLE);
                holder.mbJoin.setVisibility(View.GONE);
                holder.mbBuyNow.setTag(data);
                holder.mbBuyNow.setOnClickListener(onClickListener);
                // In this list both "priv" and "free" batch types, compared case-insensitively,
                // read Locked, so a "FREE" batch shows Locked. Any other batch type shows Buy Now.
                if (Config.getSelectedBatchType().equalsIgnoreCase("priv") || Config.getSelectedBatchType().equalsIgnoreCase("free")) {
                    holder.mbBuyNow.setText("Locked");
                } else {
                    holder.mbBuyNow.setText("Buy Now");
                }
            } else {
                holder.mbBuyNow.setVisibility(View.GONE);
                holder.mbJoin.setVisibility(View.VISIBLE);
                holder.imvLock.setVisibility(View.GONE);
            }
            // Types 0 and 1 hide the type icon. Types 2 through 6 show it, with the matching
            // drawable set as the image view's background. Any other value leaves the icon as the
            // recycled holder last had it.
            switch (data.getType()) {
                case 0:
                case 1:
                    holder.imvType.setVisibility(View.GONE);
                    break;
                case 2: //zoom
                    holder.imvType.setVisibility(View.VISIBLE);
                    holder.imvType.setBackground(mContext.getResources().getDrawable(R.drawable.ic_zoom_icon));
                    break;
                case 3: //meet
                    holder.imvType.setVisibility(View.VISIBLE);
                    holder.imvType.setBackground(mContext.getResources().getDrawable(R.drawable.ic_meet));
                    break;
                case 4: //teams
                    holder.imvType.setVisibility(View.VISIBLE);
                    holder.imvType.setBackground(mContext.getResources().getDrawable(R.drawable.ic_teams));
                    break;
                case 5: //cisco
                    holder.imvType.setVisibility(View.VISIBLE);
                    holder.imvType.setBackground(mContext.getResources().getDrawable(R.drawable.ic_cisco));
                    break;

                case 6: //fb
                    holder.imvType.setVisibility(View.VISIBLE);
                    holder.imvType.setBackground(mContext.getResources().getDrawable(R.drawable.ic_facebook));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception while binding is logged here. The views after the failing step keep
            // whatever the recycled holder last showed.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private MaterialButton mbJoin, mbBuyNow;
        private TextView txtClassName, txtTeacherName, txtDuration;
        private ImageView imvType, imvLock;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);
            mbJoin = (MaterialButton) itemView.findViewById(R.id.mbJoin);
            txtClassName = (TextView) itemView.findViewById(R.id.txtClassName);
            mbBuyNow = (MaterialButton) itemView.findViewById(R.id.mbBuyNow);
            txtTeacherName = (TextView) itemView.findViewById(R.id.txtTeacherName);
            txtDuration = (TextView) itemView.findViewById(R.id.txtDuration);
            imvType = (ImageView) itemView.findViewById(R.id.imvType);
            imvLock = (ImageView) itemView.findViewById(R.id.imvLock);
        }
    }
}
