/*
 * Lists one student's attendance records in a RecyclerView, one row per record. Every row reuses
 * the student name and profile photo path given to the constructor, so only the record's
 * reformatted date and a read-only present or absent mark change from row to row.
 * onCreateViewHolder inflates the row layout, the holder caches its four views, and
 * onBindViewHolder fills them from the record at the given position.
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
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AttendanceStudentListAdapter extends RecyclerView.Adapter<AttendanceStudentListAdapter.MyViewHolder> {
    /**
     * Image options shared by every row: the loaded photo is cached in memory and on disk, and
     * EXIF orientation is applied.
     */
    private DisplayImageOptions options;

    private Context context;
    private String studentName,studentProfile;


    /**
     * Read by position in onBindViewHolder and sized in getItemCount; the caller's own list is
     * kept rather than a copy, so the caller's later changes to it are what the adapter reads.
     */
    private List<StudentReportData.DataBean.ReportBean.AttendanceBean> attendanceresponse;

    public AttendanceStudentListAdapter(Context context, List<StudentReportData.DataBean.ReportBean.AttendanceBean> attendanceresponse,
                                        String studentName, String studentProfile) {
        this.context = context;
        this.attendanceresponse = attendanceresponse;
        this.studentName = studentName;
        this.studentProfile = studentProfile;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_student_attandance_list, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final StudentReportData.DataBean.ReportBean.AttendanceBean attendance = attendanceresponse.get(position);

        // The URL is the API base URL with studentProfile appended, so studentProfile is expected
        // to be a path relative to that base; the same image is requested for every row.
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + studentProfile, holder.student_image, options);


        // The record's date is parsed with the ISO-style input pattern and shown as day, short
        // month name and year.
        holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy",attendance.getDate() ));
        holder.txtName.setText(studentName);

        // Disabled so the checkbox only displays attendance and cannot be toggled by tapping.
        holder.student_name_checkbox.setEnabled(false);

        // Green check only when the record has a student entry marked present; red both when it is
        // marked absent and when the entry is null, so a missing entry reads as absent.
        if (attendance.getStudent() != null) {
            if (attendance.getStudent().isPresent()) {
                holder.student_name_checkbox.setButtonDrawable(context.getResources()
                        .getDrawable(R.drawable.ic_green_check));
            } else {
                holder.student_name_checkbox.setButtonDrawable(context.getResources()
                        .getDrawable(R.drawable.ic_red_check));
            }
        } else {
            holder.student_name_checkbox.setButtonDrawable(context.getResources()
                    .getDrawable(R.drawable.ic_red_check));
        }
    }

    @Override
    public int getItemCount() {
        // One row per record; an empty list shows no rows.
        return attendanceresponse.size();
    }

    /**
     * Looks up the checkbox, photo and two text views once by id when a row is inflated, so
     * binding does not search the view tree again.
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
