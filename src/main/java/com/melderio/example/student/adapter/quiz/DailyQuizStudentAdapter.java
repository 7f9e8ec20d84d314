/*
 * Renders a RecyclerView of attempted tests with one row per entry in the supplied list. Each row
 * shows a rank number, the student's name, a reformatted attempt time, a percentage score and the
 * student's profile photo. Each row's view button carries its bean as a tag and reports taps to
 * the shared listener given to the constructor, so that listener can tell which attempt was
 * tapped. Exceptions raised while binding are caught and printed, which leaves that row only
 * partly filled.
 */
package com.melderio.example.student.adapter.quiz;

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

public class DailyQuizStudentAdapter extends RecyclerView.Adapter<DailyQuizStudentAdapter.QuestionMessageViewHolders> {

    private Context mContext;
    /**
     * The caller's list is kept by reference, not copied. Changes the caller makes to it appear
     * only after the adapter is notified.
     */
    private List<TestReportTeacherData.SummaryBean.AttemptedTestsBean> list;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;

    public DailyQuizStudentAdapter(Context mContext, View.OnClickListener onClickListener, List<TestReportTeacherData.SummaryBean.AttemptedTestsBean> list) {

        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;

        // Built once and reused for every row. Images are cached in memory and on disk, and EXIF
        // orientation is honoured.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_test_v2_row, parent, false);
        // Replaces whatever params the inflater produced, so each row fills the list's width and
        // wraps its content height.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(layoutParams);

        QuestionMessageViewHolders rcv = new QuestionMessageViewHolders(layoutView);
        return rcv;
    }


    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {

        private TextView txtNumber;
        private TextView txtStudentName;
        private TextView txtDate;
        private TextView txtScore;
        private TextView txtView;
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

    @Override
    public void onBindViewHolder(final QuestionMessageViewHolders holder, final int position) {

        try {

            TestReportTeacherData.SummaryBean.AttemptedTestsBean bean = list.get(position);

            // Positions start at 0, so the first row reads "#1".
            holder.txtNumber.setText("#" + (position+1));
            // Every row shares one listener. The tag set next is what tells the listener which
            // attempt was tapped.
            holder.txtView.setOnClickListener(onClickListener);
            holder.txtView.setTag(bean);
            holder.txtStudentName.setText(bean.getStudent_id().getName());

            // Converts the created-at text from the first pattern to the second, e.g. "Mar
            // 05-02:30 PM" style.
            String strDate = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd-hh:mm aa", bean.getCreated_at());
            holder.txtDate.setText("Taken at: " + strDate);

            // Score as a share of total marks, scaled to a percentage.
            double percent = (bean.getMarks_scored()/bean.getTotal_marks()) * 100.0;

            // Any result not above zero prints "0%". A positive result keeps at most two decimals,
            // so 66.666… prints "66.67" and 100 prints "100".
            if (percent > 0) {
                holder.txtScore.setText((new DecimalFormat("##.##").format(percent)) + "%");
            } else {
                holder.txtScore.setText("0%");
            }

            // The image URL is the API base URL followed by the student's stored image path.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + bean.getStudent_id().getProfileimage(), holder.civProfileImage, options);

        } catch (Exception e) {
            // Swallowing the exception keeps a malformed entry from stopping the list. Views
            // already set in this call keep their new values.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the shared list on every call.
        return this.list.size();
    }

}
