/*
 * Shows attendance for viewing only: each row has a student's name, profile image and a round
 * badge reading "P" on green or "A" on red. Nothing in a row can be changed, and no listener is
 * attached to any view, so the adapter only reflects the beans it was given. Images load through
 * the shared ImageLoader with memory and disk caching.
 */
package com.melderio.example.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.attendence.AttendanceListV2Data;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AttendanceV2ListAdapter extends RecyclerView.Adapter<AttendanceV2ListAdapter.MyViewHolder> {

    private Context context;
    private View.OnClickListener onClickListener;
    private List<AttendanceListV2Data.AttendanceBean.StudentsBean> students;
    private DisplayImageOptions options;

    public AttendanceV2ListAdapter(Context context, View.OnClickListener onClickListener, List<AttendanceListV2Data.AttendanceBean.StudentsBean> students) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.students = students;
        // Images are cached in memory and on disk and rotated by their EXIF data; one options
        // object serves every row.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_attandance_v2_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final AttendanceListV2Data.AttendanceBean.StudentsBean student = students.get(position);

        // A student without an id gets a blank name and image, so the recycled row shows nothing
        // of the student it last showed.
        if (student.getId() == null) {
            ImageLoader.getInstance().cancelDisplayTask(holder.civProfileImage);
            holder.civProfileImage.setImageDrawable(null);
            holder.txtName.setText("");
        } else {
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + student.getId().getProfileimage(), holder.civProfileImage, options);
            holder.txtName.setText(student.getId().getName());
        }

        // Both branches set the background and the text, so a recycled badge never keeps the
        // previous student's state.
        if (student.isPresent()) {
            holder.txtIsPresent.setBackground(context.getResources().getDrawable(R.drawable.ic_round_green));
            holder.txtIsPresent.setText("P");
        } else {
            holder.txtIsPresent.setBackground(context.getResources().getDrawable(R.drawable.ic_round_red));
            holder.txtIsPresent.setText("A");
        }
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    /**
     * Looks up the badge, image and name views once, when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtIsPresent;
        private CircleImageView civProfileImage;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtIsPresent = itemView.findViewById(R.id.txtIsPresent);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtName = itemView.findViewById(R.id.txtName);

        }
    }
}
