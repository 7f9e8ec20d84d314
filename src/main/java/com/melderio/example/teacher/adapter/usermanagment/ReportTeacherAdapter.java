/*
 * Shows one teacher's report as RecyclerView rows, one per batch, with the batch name, the
 * classes-attended value and the teacher name given to the constructor. Only rows whose entry
 * enables attendance show a move icon and pass their bean to the shared click listener through the
 * row's tag.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.TeacherReportData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ReportTeacherAdapter extends RecyclerView.Adapter<ReportTeacherAdapter.ScheduledAdapterViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<TeacherReportData.DataBean.ReportBean> list;
    private DisplayImageOptions options;
    private String teacherName = "";

    public ReportTeacherAdapter(Context context, View.OnClickListener onClickListener
            , List<TeacherReportData.DataBean.ReportBean> list, String teacherName) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;
        this.teacherName = teacherName;
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Overriding the inflated params makes each row span the list's width and size its height
        // to content, replacing whatever the row layout's root declared.
        final View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.report_teaacher_list_row, viewGroup, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduledAdapterViewHolders holder, int position) {
        // Exceptions are printed and swallowed, so a failing row keeps whatever the recycled
        // holder last displayed for the views not yet set.
        try {
            TeacherReportData.DataBean.ReportBean studentDataBatch = list.get(position);

            holder.txtBatchName.setText(studentDataBatch.getBatch_name());

            // Every row shows the same teacher name, because the adapter serves a single teacher's
            // report.
            holder.txtTeacherName.setText(teacherName);

            holder.txtClassScore.setText(studentDataBatch.getClasses_attended());

            // The listener is cleared in the else branch because a recycled holder may still carry
            // one from an earlier enabled row. The tag left there is never read once no listener
            // is attached.
            if (studentDataBatch.isEnable_attendance()) {
                holder.imvMove.setVisibility(View.VISIBLE);
                holder.llMain.setTag(studentDataBatch);
                holder.llMain.setOnClickListener(onClickListener);
            } else {
                holder.imvMove.setVisibility(View.GONE);
                holder.llMain.setOnClickListener(null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views at creation so binding only sets text, visibility, tag and listener.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtBatchName, txtTeacherName, txtClassScore;

        private ImageView imvMove;

        private LinearLayout llMain;

        public ScheduledAdapterViewHolders(View view) {
            super(view);
            txtBatchName = view.findViewById(R.id.txtBatchName);
            txtTeacherName = view.findViewById(R.id.txtTeacherName);
            txtClassScore = view.findViewById(R.id.txtClassScore);
            imvMove = view.findViewById(R.id.imvMove);
            llMain = view.findViewById(R.id.llMain);
        }
    }
}
