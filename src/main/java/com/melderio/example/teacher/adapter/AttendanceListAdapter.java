/*
 * Shows a class's students as attendance rows, each with a name, a profile image and a checkbox
 * that marks present or absent. A tap on a checkbox writes the new state into the student bean, so
 * the list passed in holds the edited attendance. The constructor's status value, together with
 * the admin flag from Config, decides whether the checkboxes can be changed at all. Green and red
 * check drawables show the present and absent states.
 */
package com.melderio.example.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.AttendaceListResponseData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AttendanceListAdapter extends RecyclerView.Adapter<AttendanceListAdapter.MyViewHolder> {

    private Context context;
    /**
     * An attendance status code, read only when deciding whether the checkboxes are enabled.
     */
    private int status;
    private DisplayImageOptions options;
    private List<AttendaceListResponseData.AttendanceBean.StudentsBean> attendanceresponse;

    public AttendanceListAdapter(Context context, List<AttendaceListResponseData.AttendanceBean.StudentsBean> attendanceresponse, int status) {
        this.context = context;
        this.status = status;
        this.attendanceresponse = attendanceresponse;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_attandance_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        final AttendaceListResponseData.AttendanceBean.StudentsBean student = attendanceresponse.get(position);
        // Rows without a student id are shown blank, with no click listener left from a previous
        // bind.
        if (student.getId() == null) {
            holder.student_name_checkbox.setOnClickListener(null);
            // Cancels any image load still pending for this view, so a late download for an
            // earlier row cannot appear here.
            ImageLoader.getInstance().cancelDisplayTask(holder.student_image);
            holder.student_image.setImageDrawable(null);
            holder.txtName.setText("");
            return;
        }
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + student.getId().getProfileimage(), holder.student_image, options);
        holder.txtName.setText(student.getId().getName());

        // Non-admins cannot change attendance once it has status 1
        if (status != 1 || Config.getIsAdmin()) {
            holder.student_name_checkbox.setEnabled(true);
        } else {
            holder.student_name_checkbox.setEnabled(false);
        }

        // setChecked here does not trigger the click listener, because OnClickListener fires only
        // on user clicks. So restoring the stored state never changes the bean.
        if (student.isPresent()) {
            holder.student_name_checkbox.setChecked(true);
            holder.student_name_checkbox.setButtonDrawable(context.getResources().getDrawable(R.drawable.ic_green_check));
        } else {
            holder.student_name_checkbox.setChecked(false);
            holder.student_name_checkbox.setButtonDrawable(context.getResources().getDrawable(R.drawable.ic_red_check));
        }

        // CompoundButton toggles its checked state before it calls the click listener, so
        // isChecked here is already the new value. A disabled box gets no clicks, so the bean
        // cannot change when the rule above locks it.
        holder.student_name_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.student_name_checkbox.isChecked()) {
                    student.setPresent(true);
                    holder.student_name_checkbox.setButtonDrawable(context.getResources().getDrawable(R.drawable.ic_green_check));
                } else {
                    student.setPresent(false);
                    holder.student_name_checkbox.setButtonDrawable(context.getResources().getDrawable(R.drawable.ic_red_check));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return attendanceresponse.size();
    }

    /**
     * Looks up the row's views once, when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private TextView txtDate;
        private CheckBox student_name_checkbox;
        private CircleImageView student_image;

        public MyViewHolder(View itemView) {
            super(itemView);
            student_name_checkbox = (CheckBox) itemView.findViewById(R.id.student_name_checkbox);
            student_image = (CircleImageView) itemView.findViewById(R.id.student_image);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtName = itemView.findViewById(R.id.txtName);
        }
    }
}
