/*
 * Renders one row_student_attandance_list row per attendance record. Each row shows the record's
 * date reformatted to day, short month and year, the batch name, and a Present or Absent status
 * coloured green or red. No click listener is taken, so rows are display only. The context
 * supplies the status strings and colours.
 */
package com.melderio.example.student.adapter.batch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.dao.attendence.AttendenceData;
import com.melderio.example.utils.Util;

import java.util.List;

public class AttendanceStudentListAdapter extends RecyclerView.Adapter<AttendanceStudentListAdapter.MyViewHolder> {

    private Context context;
    private int status;
    private List<AttendenceData> list;

    public AttendanceStudentListAdapter(Context context, List<AttendenceData> list) {
        this.context = context;
        this.status = status;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_student_attandance_list, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Binding here is not wrapped in a try block, so any exception thrown while binding
        // reaches the caller of this method.
        AttendenceData data = list.get(position);

        // A null entry returns before any view is set, so a recycled row keeps what it last
        // showed.
        if (data == null) {
            return;
        }
        // The view held in txtName receives the formatted date, and txtDate receives the batch
        // name.
        holder.txtName.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy", data.getDate()));
        holder.txtDate.setText(data.getBatch_name());

        // Each branch sets both the text and the colour, so a recycled row never keeps the other
        // state's colour.
        if (data.isPresent()) {
            holder.txtStatus.setText(context.getResources().getString(R.string.PRESENT));
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.material_green600));
        } else {
            holder.txtStatus.setText(context.getResources().getString(R.string.ABSENT));
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.material_red600));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtStatus;
        private TextView txtDate;
        private TextView txtName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
        }
    }
}
