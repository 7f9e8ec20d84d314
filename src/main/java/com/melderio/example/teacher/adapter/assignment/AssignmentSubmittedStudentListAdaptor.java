/*
 * Lists the students who have submitted an assignment, one card per Submitted entry. Each bind
 * starts loading the student's profile picture through Universal Image Loader and shows the
 * student's name. It labels the card with the date of the entry's last update, formatted by
 * getFormatedTime. The view button passes clicks to the caller's listener, with the Submitted
 * entry stored as a tag under the mbView id, so the listener can tell which student's row was
 * tapped.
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
import com.melderio.example.teacher.dao.assignment.Submitted;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class AssignmentSubmittedStudentListAdaptor extends RecyclerView.Adapter<AssignmentSubmittedStudentListAdaptor.MyViewHolder> {

    private Context context;
    private List<Submitted> studentList;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;

    public AssignmentSubmittedStudentListAdaptor(Context context, List<Submitted> feedArrayList, View.OnClickListener onClickListener) {
        this.context = context;
        this.studentList = feedArrayList;
        this.onClickListener = onClickListener;
        // Built once per adapter and shared by every row: images are cached in memory and on disk,
        // and EXIF orientation is respected.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.assignment_student_submission_card, parent, false);
        return new MyViewHolder(item);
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
    public void onBindViewHolder(AssignmentSubmittedStudentListAdaptor.MyViewHolder holder, int position) {
        try {
            Submitted data = studentList.get(position);
            // The student's data is nested under getStudentId(), unlike the flat NotSubmitted
            // entries.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + data.getStudentId().getProfileimage(), holder.civStudentProfile, options);
            holder.mbView.setOnClickListener(onClickListener);
            holder.mbView.setTag(R.id.mbView, data);
            // The last element of getUpdates() supplies the time: with three updates, index 2 is
            // used. An empty list gives index -1 and throws, so the name on the next line is never
            // set for that row.
            holder.txtAssignmentTakenAt.setText(String.format("%s: %s", context.getResources().getString(R.string.taken_at), getFormatedTime(data.getUpdates().get(data.getUpdates().size() - 1).getDate())));
            holder.txtStudentName.setText(data.getStudentId().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a timestamp matching yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into a day-first display pattern
     * with an ordinal day. The first two characters of the converted text are the zero-padded day.
     * Parsing them drops the padding, so 05 becomes 5, and Util's suffix for 5 is placed between
     * that number and the rest of the text. Any failure, such as a null or too-short converted
     * string or a non-numeric prefix, returns the NA string instead.
     */
    private String getFormatedTime(String data) {
        String formatedDate = null;
        try {
            formatedDate = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM hh:mm aaa", data);
            int date = Integer.parseInt(formatedDate.substring(0, 2));
            // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale is.
            return String.format(Locale.ENGLISH, "%d%s%s", date, Util.getDayOfMonthSuffix(date), formatedDate.substring(2));
        } catch (Exception e) {
            e.printStackTrace();
            return context.getResources().getString(R.string.NA);
        }
    }

    @Override
    public int getItemCount() {
        return studentList.size();
    }


}
