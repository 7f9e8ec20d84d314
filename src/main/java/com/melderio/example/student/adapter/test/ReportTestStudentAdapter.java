/*
 * Lists the results of a test, one row per attempt, with the student's name and profile image,
 * when the test was taken and the score as a percentage. Rows are inflated with cached views and
 * filled per position. Each row's view link carries its result bean as its tag and shares one
 * click listener.
 */
package com.melderio.example.student.adapter.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.student.dao.test.TestReportStudentData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class ReportTestStudentAdapter extends RecyclerView.Adapter<ReportTestStudentAdapter.QuestionMessageViewHolders> {
  private Context mContext;
  private View.OnClickListener onClickListener;
  private List<TestReportStudentData.ResultsBean> list;
  private DisplayImageOptions options;

  public ReportTestStudentAdapter(Context mContext, View.OnClickListener onClickListener, List<TestReportStudentData.ResultsBean> list) {
    this.mContext = mContext;
    this.onClickListener = onClickListener;
    this.list = list;

    options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
  }


  @Override
  public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
    View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_test_v2_student_row, parent, false);
    layoutView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return new QuestionMessageViewHolders(layoutView);
  }

  @Override
  public void onBindViewHolder(QuestionMessageViewHolders holder, int position) {
    try {
      TestReportStudentData.ResultsBean data = list.get(position);
      // The shared listener identifies the tapped row through the tag set next.
      holder.txtView.setOnClickListener(onClickListener);
      holder.txtView.setTag(data);
      holder.txtStudentName.setText(data.getStudent_id().getName());
      String date = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd hh:mm aa", data.getCreated_at()); //Sep 22 07:30 PM
      holder.txtDate.setText("Taken at: " + date);

      // The percentage is the marks scored divided by the total marks, times 100.
      double score = ((data.getMarks_scored() / data.getTotal_marks()) * 100.0);
      // Any score not above zero shows 0%, including NaN, because comparing NaN to 0.0 is false.
      if (score > 0.0) {
        // The pattern keeps at most two decimals and drops trailing zeros, so 66.6666 shows
        // "66.67%" and 75.0 shows "75%".
        holder.txtScore.setText(new DecimalFormat("##.##").format(score) + "%");
      } else {
        holder.txtScore.setText("0%");
      }



      // The image URL is the API base URL joined with the student's stored profile image path.
      ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + data.getStudent_id().getProfileimage(), holder.civProfileImage, options);

    } catch (Exception e) {
      // A failure is printed and swallowed, so the row keeps only the values bound before it.
      e.printStackTrace();
    }
  }

  @Override
  public int getItemCount() {
    return list.size();

  }

  public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
    private CircleImageView civProfileImage;
    private TextView txtStudentName, txtDate, txtScore, txtView;

    public QuestionMessageViewHolders(View view) {
      super(view);
      civProfileImage = view.findViewById(R.id.civProfileImage);
      txtStudentName = view.findViewById(R.id.txtStudentName);
      txtDate = view.findViewById(R.id.txtDate);
      txtScore = view.findViewById(R.id.txtScore);
      txtView = view.findViewById(R.id.txtView);

    }
  }
}
