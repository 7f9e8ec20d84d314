/*
 * Lists students' attempts at a test, one report_test_v2_row per attempt. Each row shows a running
 * number, the student's name and picture, when the attempt was made and the percentage score. The
 * row's view link carries the attempt bean as its tag and sends clicks to the caller's listener,
 * which then knows which attempt was chosen. The score is worked out in its own try block so that
 * a failure there does not undo the rest of the row.
 */
package com.melderio.example.teacher.adapter.test;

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
import com.melderio.example.teacher.dao.TestReportTeacherData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class ReportTestAdapter extends RecyclerView.Adapter<ReportTestAdapter.QuestionMessageViewHolders>{
    private Context mContext;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;
    /**
     * Each bean's student_id must be present; name and picture are both read through it.
     */
    private List<TestReportTeacherData.SummaryBean.AttemptedTestsBean> list;

    public ReportTestAdapter(Context mContext, View.OnClickListener onClickListener, List<TestReportTeacherData.SummaryBean.AttemptedTestsBean> list) {
        this.mContext = mContext;
        this.onClickListener=onClickListener;
        this.list=list;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @NonNull
    @Override
    public QuestionMessageViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_test_v2_row,parent,false);
        RecyclerView.LayoutParams layoutParams=new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(layoutParams);
        QuestionMessageViewHolders gvh=new QuestionMessageViewHolders(layoutView);
        return gvh;
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionMessageViewHolders holder, int position) {
        try{
            TestReportTeacherData.SummaryBean.AttemptedTestsBean single=list.get(position);

            holder.txtNumber.setText("#"+(position+1));

            // The listener and tag are set on every bind so a recycled row always points at its
            // current attempt.
            holder.txtView.setOnClickListener(onClickListener);
            holder.txtView.setTag(single);

            holder.txtStudentName.setText(single.getStudent_id().getName());
            // Parses the ISO timestamp with its literal Z and rewrites it as short month, day, a
            // dash and 12-hour time. The Taken at prefix is a literal, not a string resource.
            String sDate=Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","MMM dd-hh:mm aa",single.getCreated_at());
            holder.txtDate.setText("Taken at: "+sDate);
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+single.getStudent_id().getProfileimage(),holder.civProfileImage,options);

            // The inner try keeps a score failure from skipping anything already bound above it;
            // the failure is only printed.
            try{
                float correctAns = single.getMarks_scored();
                float totalQuestion = single.getTotal_marks();
                // Float division times 100, so 7 of 8 marks gives 87.5. A zero total with zero
                // marks gives NaN.
                double scoredMarks = ((correctAns/totalQuestion))*100.0;
                // Kept for any result that fails the check below, which covers zero, a negative
                // value and NaN.
                String score="0%";
                if(scoredMarks>0){
                    // The pattern ##.## keeps at most two decimals with half-even rounding and
                    // drops trailing zeros. So 2 of 3 gives 66.666… and prints 66.67%, 87.5 prints
                    // 87.5%, and 100 prints 100% because the integer part is never cut.
                    score= new DecimalFormat("##.##").format((scoredMarks))+"%";
                    holder.txtScore.setText(score);
                }else{
                    holder.txtScore.setText(score);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Same view ids as the not-attempted list, since both adapters inflate report_test_v2_row.
     */
    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private TextView txtNumber;
        private CircleImageView civProfileImage;
        private TextView txtStudentName, txtDate, txtScore,txtView;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);
            txtNumber=itemView.findViewById(R.id.txtNumber);
            civProfileImage=itemView.findViewById(R.id.civProfileImage);
            txtStudentName=itemView.findViewById(R.id.txtStudentName);
            txtDate=itemView.findViewById(R.id.txtDate);
            txtScore=itemView.findViewById(R.id.txtScore);
            txtView=itemView.findViewById(R.id.txtView);
        }
    }
}
