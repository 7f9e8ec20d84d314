/*
 * Shows attempt beans from a teacher's test report summary in a RecyclerView. It reads the student
 * name, creation time, marks scored against total marks and profile image from each bean. Binding
 * numbers rows from 1, formats the creation time, turns the marks into a percentage and starts an
 * asynchronous image load. The view label carries the bean as its tag and passes clicks to the
 * listener from the constructor. The score and the image load share an inner try, so a bad score
 * skips the image while the name and date stay set.
 */
package com.melderio.example.teacher.adapter.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.TestReportTeacherData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class DailyQuizNotAttemptAdapter extends RecyclerView.Adapter<DailyQuizNotAttemptAdapter.QuestionMessageViewHolders> {
    private Context mContext;
    private View.OnClickListener onClickListener;
    /**
     * Referenced, not copied; getItemCount and binding read it directly, so it must be non-null.
     */
    private List<TestReportTeacherData.SummaryBean.AttemptedTestsBean> list;
    private DisplayImageOptions options;

    public DailyQuizNotAttemptAdapter(Context mContext, View.OnClickListener onClickListener, List<TestReportTeacherData.SummaryBean.AttemptedTestsBean> list) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
        // Created once and shared by every row's image load, caching in memory and on disk and
        // applying EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the row is only measured against the parent's layout rules;
        // RecyclerView attaches it.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_test_v2_row, parent, false);
        final QuestionMessageViewHolders rcv = new QuestionMessageViewHolders(layoutView);
        // Full list width, height wrapped to the row's content.
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rcv;
    }

    @Override
    public void onBindViewHolder(QuestionMessageViewHolders holder, int position) {
        try {
            TestReportTeacherData.SummaryBean.AttemptedTestsBean student = list.get(position);
            // The first row shows "#1"; the numbering depends only on the position.
            holder.txtNumber.setText("#" + (position + 1));
            holder.txtView.setOnClickListener(onClickListener);
            // The click handler gets this attempt back by calling getTag on the clicked label.
            holder.txtView.setTag(student);

            // A null student reference throws here, so the outer catch leaves date, score and
            // image unbound for this row.
            holder.txtStudentName.setText(student.getStudent_id().getName());

            // Formats as short month, day and 12-hour time with AM/PM.
            String date = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd-hh:mm aa", student.getCreated_at());
            holder.txtDate.setText("Taken at: " + date);

            try {
                float marks_scored = student.getMarks_scored(), total_marks = student.getTotal_marks();
                // For example, 15 of 40 gives 0.375, then 37.5, shown as "37.5%"; "##.##" allows
                // at most two decimals.
                double result = (marks_scored / total_marks), total = result * 100;
                // Zero, negative and 0-of-0 (NaN) results all fail this test and show "0%".
                if (total > 0)
                    holder.txtScore.setText(new DecimalFormat("##.##").format(total) + "%");
                else
                    holder.txtScore.setText("0%");
                // Builds the image address by appending the profile image path to the API base
                // URL.
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + student.getStudent_id().getProfileimage(), holder.civProfileImage, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row view once, when the holder is built, so binding only assigns values.
     */
    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private TextView txtNumber, txtStudentName, txtDate, txtScore, txtView;
        private CircleImageView civProfileImage;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtStudentName = itemView.findViewById(R.id.txtStudentName);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtScore = itemView.findViewById(R.id.txtScore);
            txtView = itemView.findViewById(R.id.txtView);
        }
    }
}
