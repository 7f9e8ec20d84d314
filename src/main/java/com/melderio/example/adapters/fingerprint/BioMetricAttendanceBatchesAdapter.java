/*
 * Binds a list of Batch records to RecyclerView rows. Each row shows a profile picture loaded from
 * the API base URL plus the batch's picture path, a time, the teacher's name and the subject. One
 * row can be highlighted: selectedTile holds its position, and only refreshList changes it,
 * redrawing every row. A tap does not move the highlight itself. It passes the batch id and
 * position to the listener set through setbatchobjectlistner, so the caller decides whether to
 * call refreshList.
 */
package com.melderio.example.adapters.fingerprint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.FingerPrint.Batch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BioMetricAttendanceBatchesAdapter extends RecyclerView.Adapter<BioMetricAttendanceBatchesAdapter.MyViewHolder> {
    /**
     * The caller's list is stored as given, so any changes the caller makes to it appear after the
     * next notify call.
     */
    private ArrayList<Batch> dataList;
    private Context context;
    private OnAdaptoristener listener;
    /**
     * Position of the highlighted row, or -1 for none. Since -1 never equals a bound position, no
     * row starts highlighted.
     */
    private int selectedTile;
    /**
     * Shared image options that cache each picture in memory and on disk and apply its EXIF
     * orientation.
     */
    private DisplayImageOptions options;


    public BioMetricAttendanceBatchesAdapter(Context mContext, ArrayList<Batch> desList) {
        dataList = desList;
        this.context = mContext;
        selectedTile = -1;
        listener = null;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bio_metric_atten_batches, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // An exception thrown while binding, for example from a batch whose getTeacherId returns
        // null, is printed. Fields after that point keep what the recycled holder last showed.
        try {

            // The divider is hidden under the last row and shown under all others. Both branches
            // are needed because a recycled holder may carry the other state.
            if (position == dataList.size() - 1) {
                if (holder.divider.getVisibility() == View.VISIBLE) {
                    holder.divider.setVisibility(View.GONE);
                }
            } else {
                if (holder.divider.getVisibility() == View.GONE) {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
            String url = APIClient.getBaseUrl() + dataList.get(position).getPicture();
            ImageLoader.getInstance().displayImage(url, holder.profileImg, options);

            holder.timeData.setText(setTime(dataList.get(position).getTime()));
            holder.teacherName.setText(dataList.get(position).getTeacherId().getName());
            holder.subjectName.setText((dataList.get(position).getSubject()));


            // Every row sets its background in one of the two branches, so a recycled holder that
            // was highlighted goes back to white.
            if (selectedTile == position) {
                holder.parentTile.setBackgroundColor(context.getResources().getColor(R.color.color_skipped_question));
            }else {
                holder.parentTile.setBackgroundColor(context.getResources().getColor(R.color.white));
            }


            // The listener keeps the bind-time position and reads the batch id from the list when
            // the row is tapped.
            holder.parentTile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBatchSelected(dataList.get(position).getId(), position);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the value by 60 into a whole part and a remainder joined by a colon, with no padding.
     * For example, 545 gives 9 and 5, so "9:5", and 60 gives "1:0". A null value fails on
     * unboxing, which the catch in onBindViewHolder reports.
     */
    private String setTime(Integer time) {
        return time / 60 + ":" + (time % 60);
    }

    /**
     * Moves the highlight to position, or clears it with -1. It redraws every row so the
     * previously highlighted one is repainted as well.
     */
    public void refreshList(int position) {
        selectedTile = position;
        notifyDataSetChanged();
    }

    /**
     * If no listener is registered, a tap is ignored.
     */
    public void onBatchSelected(String id, int position) {
        if (listener != null) {
            listener.batch(id, position);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setbatchobjectlistner(BioMetricAttendanceBatchesAdapter.OnAdaptoristener listener) {
        this.listener = listener;
    }

    public interface OnAdaptoristener {
        public void batch(String id, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView timeData, teacherName, subjectName;
        View divider;
        CircleImageView profileImg;
        ConstraintLayout parentTile;


        public MyViewHolder(View view) {
            super(view);

            parentTile = view.findViewById(R.id.parentTile);
            timeData = view.findViewById(R.id.timeData);
            teacherName = view.findViewById(R.id.teachName);
            subjectName = view.findViewById(R.id.subjectName);
            divider = view.findViewById(R.id.divider);
            profileImg = view.findViewById(R.id.batchesImg);
        }

    }

}
