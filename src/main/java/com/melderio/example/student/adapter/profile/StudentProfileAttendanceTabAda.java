/*
 * Binds a list of attendance Data entries to RecyclerView rows, one row per entry, showing
 * present/total, the teacher name behind a localized label and the batch name. Each row view is
 * inflated once in onCreateViewHolder and its subviews are looked up once in the holder, after
 * which onBindViewHolder only fills them. Any exception while binding is caught and printed, so a
 * failing row keeps whatever text the reused view already held.
 */
package com.melderio.example.student.adapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.dao.userProfile.attendance.Data;

import java.util.ArrayList;

public class StudentProfileAttendanceTabAda extends RecyclerView.Adapter<StudentProfileAttendanceTabAda.MyViewHolder> {

    /**
     * Held by reference, not copied, so the row count follows later changes the caller makes to
     * this list.
     */
    private ArrayList<Data> arrayList;
    private Context context;

    public StudentProfileAttendanceTabAda(Context context, ArrayList<Data> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTeacherName, tvAttendance,tvBatchName;
        private LinearLayout llParent;

        public MyViewHolder(View view) {
            super(view);
            tvTeacherName = (TextView) view.findViewById(R.id.tvTeacherName);
            tvBatchName = (TextView) view.findViewById(R.id.tvBatchName);
            llParent = view.findViewById(R.id.llParent);
            tvAttendance = view.findViewById(R.id.tvAttendance);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_profile_attendance_tab_adaptoe_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            final Data data = arrayList.get(position);
            int present = data.getAttendance().getPresent();
            int total = data.getAttendance().getTotal();

            // Both counts go through %s, so 18 present of 20 total shows as 18/20.
            holder.tvAttendance.setText(String.format("%s/%s", present, total));

            String teacherName = data.getBatch().getTeacher_name();
            // The label resource is joined ahead of the pattern, giving the label, a colon and
            // then the teacher name.
            holder.tvTeacherName.setText(String.format(context.getResources().getString(R.string.Teacher_Name) + ": %s", teacherName));

            holder.tvBatchName.setText(data.getBatch().getName());

            holder.llParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
