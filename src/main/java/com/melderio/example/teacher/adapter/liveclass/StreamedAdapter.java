/*
 * Shows streamed live classes in a RecyclerView, one inflated row per bean in the list given to
 * the constructor. onCreateViewHolder inflates a row and stores its views in the holder.
 * onBindViewHolder fills in the class name, the teacher and the converted scheduled time. It also
 * tags the edit and view buttons with the bean, so the single click listener passed in can read
 * back which class was tapped. The list is read directly by position and count, so it must be
 * non-null. The last row gets a bottom margin that every other row resets to zero.
 */
package com.melderio.example.teacher.adapter.liveclass;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.LiveClassData;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class StreamedAdapter extends RecyclerView.Adapter<StreamedAdapter.ScheduledAdapterViewHolders> {
    private Context mContext;
    private View.OnClickListener onClickListener;
    /**
     * Stored as passed, not copied; positions index straight into it.
     */
    private List<LiveClassData.streamedBean> list;
    private DisplayImageOptions options;

    public StreamedAdapter(Context mContext, View.OnClickListener onClickListener, List<LiveClassData.streamedBean> list) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false lets the row's XML layout
        // attributes resolve without adding the row; RecyclerView attaches it later.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.streamed_list_row, parent, false);
        final ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        // Replaces the inflated params so each row spans the list's full width and is only as tall
        // as its content.
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rcv;
    }

    @Override
    public void onBindViewHolder(ScheduledAdapterViewHolders holder, int position) {
        // Any exception not caught by the inner tries is printed and the rest of the row is
        // skipped, for example a null bean from the list. A recycled holder then keeps whatever it
        // showed before.
        try {
            LiveClassData.streamedBean studyPlan = list.get(position);

            holder.txtClassName.setText(studyPlan.getName());
            // A null teacher or time object throws here; that field is left blank and the rest of
            // this row is still bound.
            holder.txtTeacherName.setText("");
            holder.txtTime.setText("");
            try {
                holder.txtTeacherName.setText("By " + studyPlan.getTeacher_id().getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The source pattern reads a timestamp with milliseconds and a literal Z; the
                // result shows day, short month name and 24-hour time.
                String date = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM HH:mm",
                        studyPlan.getTime().getScheduled_time());
                holder.txtTime.setText(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tagging each button lets the click handler get this row's bean with getTag on the
            // clicked view.
            holder.mbEdit.setTag(studyPlan);
            holder.mbView.setTag(studyPlan);
            holder.mbEdit.setOnClickListener(onClickListener);

            holder.mbView.setOnClickListener(onClickListener);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // extra space below the last row
            if (position == list.size() - 1) {
                // Converts 65 dp to pixels for the current screen, truncated by the cast; at
                // density 2.0 this gives 130 px.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65f, mContext.getResources().getDisplayMetrics());
                layoutParams.setMargins(0, 0, 0, px);
            } else {
                // Holders are reused, so without this reset a row that was once last would keep
                // the 65 dp gap at another position.
                layoutParams.setMargins(0, 0, 0, 0);
            }
            holder.llMainLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Throws if the list passed in was null.
        return list.size();
    }

    /**
     * Finds each row view once, when the holder is created, so binding only sets values.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtClassName, txtTime, txtTeacherName;
        private MaterialButton mbEdit, mbView;
        private LinearLayout llMainLayout;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);
            txtClassName = itemView.findViewById(R.id.txtClassName);
            mbEdit = itemView.findViewById(R.id.mbEdit);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtTeacherName = itemView.findViewById(R.id.txtTeacherName);
            mbView = itemView.findViewById(R.id.mbView);
            llMainLayout = itemView.findViewById(R.id.llMainLayout);
        }
    }
}
