/*
 * Lists one teacher's attendance records in a RecyclerView, reusing the student attendance row
 * layout and its view ids. Every row shows the same teacher name and profile photo passed to the
 * constructor; only the record's date and a read-only present or absent mark differ.
 * onCreateViewHolder inflates the layout, the holder caches its views, and onBindViewHolder fills
 * them from the record at each position.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.TeacherReportData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AttendanceTeacherListAdapter extends RecyclerView.Adapter<AttendanceTeacherListAdapter.MyViewHolder> {
    /**
     * Shared image options: memory and disk caching, with EXIF orientation applied.
     */
    private DisplayImageOptions options;

    private Context context;
    private String batchName,teacherName,teacherProfile;


    /**
     * Records shown one per row, held as the caller's own list; its size sets the row count.
     */
    private List<TeacherReportData.DataBean.ReportBean.AttendanceBean> attendanceresponse;

    public AttendanceTeacherListAdapter(Context context, List<TeacherReportData.DataBean.ReportBean.AttendanceBean> attendanceresponse,
                                        String batchName, String teacherName, String teacherProfile) {
        this.context = context;
        this.attendanceresponse = attendanceresponse;
        this.batchName = batchName;
        this.teacherName = teacherName;
        this.teacherProfile = teacherProfile;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the student attendance layout, so the holder below looks up the same ids as the
        // student adapter does.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_student_attandance_list, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final TeacherReportData.DataBean.ReportBean.AttendanceBean attendance = attendanceresponse.get(position);

        // Joins the API base URL with teacherProfile, so every row loads the same image.
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + teacherProfile, holder.student_image, options);


        // The date string is shown exactly as received, unlike the student list, which reformats
        // it.
        holder.txtDate.setText(attendance.getDate());
        holder.txtName.setText(teacherName);

        // Disabled so the mark is display-only.
        holder.student_name_checkbox.setEnabled(false);

        // Green check when the record's teacher entry is present, red otherwise; there is no null
        // check on the entry here, so getTeacher() must return a value for every record or binding
        // throws.
        if (attendance.getTeacher().isPresent()) {
            holder.student_name_checkbox.setButtonDrawable(context.getResources()
                    .getDrawable(R.drawable.ic_green_check));
        } else {
            holder.student_name_checkbox.setButtonDrawable(context.getResources()
                    .getDrawable(R.drawable.ic_red_check));
        }
    }

    @Override
    public int getItemCount() {
        return attendanceresponse.size();
    }

    /**
     * Caches the checkbox, photo and two text views by id once, when the row is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CheckBox student_name_checkbox;
        private CircleImageView student_image;
        private TextView txtName;
        private TextView txtDate;

        public MyViewHolder(View view) {
            super(view);

            student_name_checkbox = view.findViewById(R.id.student_name_checkbox);
            student_image = view.findViewById(R.id.student_image);
            txtName = view.findViewById(R.id.txtName);
            txtDate = view.findViewById(R.id.txtDate);
        }
    }
}
