/*
 * Lists students with a picture, a name and an attendance percentage worked out from their present
 * and absent counts. Each bind either fills the row or, for a student with a null id, clears it.
 * Pictures load asynchronously through ImageLoader with cached options built once in the
 * constructor.
 */
package com.melderio.example.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.dao.attendence.AttendanceAllStudentData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchAttendanceV2ListAdapter extends RecyclerView.Adapter<SearchAttendanceV2ListAdapter.MyViewHolder> {

    private List<AttendanceAllStudentData.StudentsBean> students;
    private Context context;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;

    public SearchAttendanceV2ListAdapter(Context context,  View.OnClickListener onClickListener,  List<AttendanceAllStudentData.StudentsBean> students) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.students = students;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_attandance_search_v2_list,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AttendanceAllStudentData.StudentsBean rowBean = students.get(position);
        // Rows with a null id are shown blank, so a recycled view shows nothing of the previous
        // row's name, image and score.
        if (rowBean.getId() == null) {
            // Stops any pending load started for a previous row so it cannot draw into this
            // cleared view later.
            ImageLoader.getInstance().cancelDisplayTask(holder.civProfileImage);
            holder.civProfileImage.setImageDrawable(null);
            holder.txtName.setText("");
            holder.txtScore.setText("");
            return;
        }
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + rowBean.getProfileimage(), holder.civProfileImage, options);

        holder.txtName.setText(rowBean.getName());
        // The percentage is present / (present + absent) × 100 in float arithmetic. For example,
        // present 18 and absent 2 gives 90.0, shown as "90.0%".
        float total = rowBean.getAbsent() + rowBean.getPresent();
        float p = rowBean.getPresent();
        float percent = (p / total)*100;
        // Printed unrounded with Float's default text form, so fractions such as thirds show many
        // decimal places.
        holder.txtScore.setText(percent+"%");
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtScore;
        private CircleImageView civProfileImage;
        private TextView txtName;

        /**
         * Looks up the score, picture and name views once per holder for reuse on each bind.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            txtScore = (TextView) itemView.findViewById(R.id.txtScore);
            civProfileImage = (CircleImageView) itemView.findViewById(R.id.civProfileImage);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
        }
    }
}
