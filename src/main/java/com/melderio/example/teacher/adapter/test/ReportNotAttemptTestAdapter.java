/*
 * Lists the students who did not attempt a test, numbering each row and showing the student's name
 * and profile picture. It uses the report_test_v2_row layout, hides that layout's view link and
 * never writes its date or score fields. The click listener passed in is stored, but no view here
 * is given it, so these rows take no clicks.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReportNotAttemptTestAdapter extends RecyclerView.Adapter<ReportNotAttemptTestAdapter.QuestionMessageViewHolders>{
    private Context mContext;
    private View.OnClickListener onClickListener;
    /**
     * Built once and reused for every row: images are cached in memory and on disk, and EXIF
     * orientation is applied.
     */
    private DisplayImageOptions options;
    private List<TestReportTeacherData.SummaryBean.NotAttemptedStudentsBean> list;

    public ReportNotAttemptTestAdapter(Context mContext, View.OnClickListener onClickListener, List<TestReportTeacherData.SummaryBean.NotAttemptedStudentsBean> list) {
        this.mContext = mContext;
        this.onClickListener=onClickListener;
        this.list=list;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @NonNull
    @Override
    public QuestionMessageViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching; the new params below make the row full width and as tall as
        // its content.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_test_v2_row,parent,false);
        RecyclerView.LayoutParams layoutParams=new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(layoutParams);
        QuestionMessageViewHolders gvh=new QuestionMessageViewHolders(layoutView);
        return gvh;
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionMessageViewHolders holder, int position) {
        // A failure while binding, such as a missing field, is printed and the rest of this row is
        // left as it was.
        try{
            TestReportTeacherData.SummaryBean.NotAttemptedStudentsBean single=list.get(position);

            // Numbers are one-based from the adapter position, so position 0 reads #1, and they
            // follow list order.
            holder.txtNumber.setText("#"+(position+1));
            // Hidden on every bind, not only once, so a recycled row never shows the link in this
            // list.
            holder.txtView.setVisibility(View.GONE);

            holder.txtStudentName.setText(single.getName());
            // The profile image path is appended to the base URL and must be relative.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+single.getProfileimage(),holder.civProfileImage,options);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows. The list is the caller's own reference, so the caller must
        // notify the adapter after changing it.
        return list.size();
    }

    /**
     * txtDate and txtScore are looked up but never written by this adapter, so they keep what the
     * layout defines.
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
