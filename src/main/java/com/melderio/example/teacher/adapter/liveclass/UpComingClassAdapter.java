/*
 * Shows upcoming scheduled live classes in a RecyclerView. Each row gets the class name, the
 * teacher and the converted scheduled time. Its edit and go-live buttons are tagged with the row's
 * bean and share the one click listener given to the constructor, which reads the bean back from
 * the clicked button. Teacher and time are checked for null before use, so a missing value gives
 * empty text rather than skipping the rest of the row. The last row gets a 65 dp bottom margin
 * that other rows reset to zero.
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.LiveClassData;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class UpComingClassAdapter extends RecyclerView.Adapter<UpComingClassAdapter.UpComingClassAdapterViewHolders> {
    private Context mContext;
    private View.OnClickListener onClickListener;
    /**
     * Held by reference, so it must stay non-null, and the adapter must be notified after the
     * caller changes it.
     */
    private List<LiveClassData.ScheduledBean> list;

    public UpComingClassAdapter(Context mContext, View.OnClickListener onClickListener, List<LiveClassData.ScheduledBean> list) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
    }

    @Override
    public UpComingClassAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the parent only resolves the row's layout attributes;
        // RecyclerView adds the view itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_clas_list_row, parent, false);
        final UpComingClassAdapterViewHolders rcv = new UpComingClassAdapterViewHolders(layoutView);
        // Every row spans the full list width and wraps its height to its content.
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rcv;
    }

    @Override
    public void onBindViewHolder(UpComingClassAdapterViewHolders holder, int position) {
        try {
            LiveClassData.ScheduledBean studyPlan = list.get(position);
            holder.txtClassName.setText(studyPlan.getName());
            // A null teacher or time is shown as empty text; any other exception is printed and
            // swallowed, so the row may keep stale text from recycling.
            holder.txtTeacherName.setText(studyPlan.getTeacher_id() != null ? "By " + studyPlan.getTeacher_id().getName() : "");
            // The converter runs only when getTime() is non-null; it turns the timestamp with
            // milliseconds and a literal Z into day, short month and 24-hour time.
            String date = studyPlan.getTime() == null ? "" : Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM HH:mm",
                    studyPlan.getTime().getScheduled_time());
            holder.txtTime.setText(date);
            holder.mbEdit.setTag(studyPlan);
            holder.mbGoLive.setTag(studyPlan);
            holder.mbEdit.setOnClickListener(onClickListener);
            // Both buttons share one listener, which gets the clicked view, so it can tell them
            // apart and fetch the bean through getTag.
            holder.mbGoLive.setOnClickListener(onClickListener);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // extra space below the last row
            if (position == list.size() - 1) {
                // Converts 65 dp to pixels and truncates; at density 3.0 this gives 195 px.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65f, mContext.getResources().getDisplayMetrics());
                layoutParams.setMargins(0, 0, 0, px);
            } else {
                // Needed because holders are reused: a holder that was bound as the last row would
                // otherwise keep its gap elsewhere.
                layoutParams.setMargins(0, 0, 0, 0);
            }
            holder.llMainLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up each row view once at creation, so onBindViewHolder does no view searches.
     */
    public class UpComingClassAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtClassName, txtTime, txtTeacherName;
        private MaterialButton mbEdit, mbGoLive;
        private AppCompatImageView imvThumbNail;
        private LinearLayout llMainLayout;

        public UpComingClassAdapterViewHolders(View itemView) {
            super(itemView);
            txtClassName = itemView.findViewById(R.id.txtClassName);
            txtTime = itemView.findViewById(R.id.txtTime);
            mbEdit = itemView.findViewById(R.id.mbEdit);
            mbGoLive = itemView.findViewById(R.id.mbGoLive);
            txtTeacherName = itemView.findViewById(R.id.txtTeacherName);
            imvThumbNail = itemView.findViewById(R.id.imvThumbNail);
            llMainLayout = itemView.findViewById(R.id.llMainLayout);
        }
    }
}
