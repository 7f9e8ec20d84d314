/*
 * Binds a list of attendance records to RecyclerView rows, one row per record, showing the batch
 * name, a reformatted date and a present or absent label. The context is used only to look up
 * strings and colors while binding. The list's size sets the row count.
 */
package com.melderio.example.parent.adapter.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.dao.attendence.AttendenceData;
import com.melderio.example.utils.Util;

import java.util.ArrayList;

public class SelectedStudentBatchAttendance extends RecyclerView.Adapter<SelectedStudentBatchAttendance.MyViewHolder> {
    private Context context;
    /**
     * Stored as passed, not copied. getItemCount and onBindViewHolder read it directly, so it must
     * not be null.
     */
    private ArrayList<AttendenceData> attendanceList;

    public SelectedStudentBatchAttendance(Context context, ArrayList<AttendenceData> attendanceList) {
        this.attendanceList = attendanceList;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView isPresentTV, subjectNameTv, dateTv;

        public MyViewHolder(View view) {
            super(view);
            isPresentTV = view.findViewById(R.id.isPresentTV);
            subjectNameTv = view.findViewById(R.id.subjectNameTv);
            dateTv = view.findViewById(R.id.dateTv);
        }
    }

    @Override
    public SelectedStudentBatchAttendance.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_attendance_history_list_layout, parent, false);

        return new SelectedStudentBatchAttendance.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SelectedStudentBatchAttendance.MyViewHolder holder, final int position) {
        holder.subjectNameTv.setText(attendanceList.get(position).getBatch_name());

        // The source pattern expects a timestamp with milliseconds and a literal Z. The target
        // pattern shows day, short month name and year.
        holder.dateTv.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy", attendanceList.get(position).getDate()));

        // Both branches set the text and the color because recycled holders keep whatever the
        // previous row set.
        if (attendanceList.get(position).isPresent()){
            holder.isPresentTV.setText(context.getResources().getString(R.string.PRESENT));
            holder.isPresentTV.setTextColor(context.getResources().getColor(R.color.colorlightgreen));
        }else{
            holder.isPresentTV.setText(context.getResources().getString(R.string.ABSENT));
            holder.isPresentTV.setTextColor(context.getResources().getColor(R.color.colorRed));
        }
    }

    /**
     * Turns a year-month-day string into day-month-year by splitting on hyphens and keeping only
     * the first two characters of the third piece, which drops anything after the day. Any
     * exception falls back to the NA string. Examples are a null date, fewer than three pieces, or
     * a third piece shorter than two characters.
     */
    private String formatDate(String date) {
        String formatedAttendanceDate;
        try {
            String d[] = date.split("-");
            formatedAttendanceDate = String.format("%s-%s-%s", d[2].substring(0, 2), d[1], d[0]);

        } catch (Exception e) {
            formatedAttendanceDate = context.getResources().getString(R.string.NA);
        }
        return formatedAttendanceDate;
    }

    @Override
    public int getItemCount() {
        return attendanceList.size();
    }
}
