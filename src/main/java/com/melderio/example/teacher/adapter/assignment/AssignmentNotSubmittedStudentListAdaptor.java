/*
 * Lists the students who have not submitted an assignment, one card per NotSubmitted entry, using
 * the same card layout as the submitted list. Each bind starts loading the student's profile
 * picture through the shared Universal Image Loader instance, from a URL built by appending the
 * entry's image path to the API base URL. It then fills in the student's name. The view button and
 * the taken-at text are hidden, so these cards show only a picture and a name.
 */
package com.melderio.example.teacher.adapter.assignment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.assignment.NotSubmitted;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AssignmentNotSubmittedStudentListAdaptor extends RecyclerView.Adapter<AssignmentNotSubmittedStudentListAdaptor.MyViewHolder> {

    private Context context;
    private List<NotSubmitted> studentList;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;

    public AssignmentNotSubmittedStudentListAdaptor(Context context, List<NotSubmitted> feedArrayList, View.OnClickListener onClickListener) {
        this.context = context;
        this.studentList = feedArrayList;
        this.onClickListener = onClickListener;
        // Built once per adapter and reused for every row: images are cached in memory and on
        // disk, and EXIF orientation is respected when decoding.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.assignment_student_submission_card, parent, false);
        return new AssignmentNotSubmittedStudentListAdaptor.MyViewHolder(item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView civStudentProfile;
        private AppCompatTextView txtStudentName;
        private AppCompatTextView txtAssignmentTakenAt;
        private MaterialButton mbView;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtAssignmentTakenAt = itemView.findViewById(R.id.txtAssignmentTakenAt);
            mbView = itemView.findViewById(R.id.mbView);
            txtStudentName = itemView.findViewById(R.id.txtStudentName);
            civStudentProfile = itemView.findViewById(R.id.civStudentProfile);
        }
    }

    @Override
    public void onBindViewHolder(AssignmentNotSubmittedStudentListAdaptor.MyViewHolder holder, int position) {
        try {
            NotSubmitted data = studentList.get(position);
            // The path is appended with no separator, so it must fit directly after the base URL
            // string.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + data.getProfileimage(), holder.civStudentProfile, options);
            // Both extra views belong to the shared layout. They are hidden on every bind, so a
            // recycled holder never shows them.
            holder.mbView.setVisibility(View.GONE);
            holder.txtAssignmentTakenAt.setVisibility(View.GONE);
            holder.txtStudentName.setText(data.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One card per entry; an empty list gives an empty view.
        return studentList.size();
    }


}
