/*
 * Lists a student's test results as rows showing score, test name, date and batch. Each row has a
 * button that hands its result bean to the caller's click listener through the button's tag. Rows
 * are read straight from the list given to the constructor at bind time, with no copying or
 * filtering.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.utils.Util;
import com.melderio.example.teacher.dao.StudentReportData;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class TestReportStudentAdapter extends RecyclerView.Adapter<TestReportStudentAdapter.MyViewHolder> {

    private Context context;
    private List<StudentReportData.DataBean.ReportBean.TestResultsBean> testBeansList;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;

    public TestReportStudentAdapter(Context context, List<StudentReportData.DataBean.ReportBean.TestResultsBean> testBeansList
            , View.OnClickListener onClickListener) {
        this.context = context;
        this.testBeansList = testBeansList;
        this.onClickListener = onClickListener;
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row inflates with attachToRoot false, so it keeps the layout params declared in
        // report_test_row.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_test_row, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(layoutView);
        return myViewHolder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        StudentReportData.DataBean.ReportBean.TestResultsBean data = testBeansList.get(position);
        // Builds the label from R.string.Score, then ": scored/total". For example, 45 out of 50
        // appends ": 45/50" to the label.
        holder.txtScore.setText(context.getResources().getString(R.string.Score) + ": " + data.getMarks_scored() + "/" + data.getTotal_marks());
        holder.txtTestTitle.setText(data.getName());
        // The first pattern must match the shape of created_at, with a literal Z, for Util to
        // convert it to the "dd MMM yyyy" display form.
        holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy", data.getCreated_at()));
        holder.txtBatchName.setText(data.getBatch_name());
        // The tag is reset on every bind, so a recycled button always carries the result bean of
        // the row it currently shows.
        holder.mbViewResult.setOnClickListener(onClickListener);
        holder.mbViewResult.setTag(data);
    }

    @Override
    public int getItemCount() {
        return testBeansList.size();
    }

    /**
     * Holds the four text views and the view-result button found once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtScore, txtTestTitle, txtDate, txtBatchName;

        private MaterialButton mbViewResult;

        public MyViewHolder(View view) {
            super(view);
            txtScore = view.findViewById(R.id.txtScore);
            txtTestTitle = view.findViewById(R.id.txtTestTitle);
            txtDate = view.findViewById(R.id.txtDate);
            txtBatchName = view.findViewById(R.id.txtBatchName);
            mbViewResult = view.findViewById(R.id.mbViewResult);
        }
    }
}
