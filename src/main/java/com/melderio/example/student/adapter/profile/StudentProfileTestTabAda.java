/*
 * Lists a student's test results in RecyclerView rows with the batch name, test name, score and
 * the time taken. Every row's view-result button gets the one click listener passed to the
 * constructor, plus its TestResults as a tag, so that listener can tell rows apart through the
 * clicked view's tag. Null entries are skipped, and exceptions while binding are caught and
 * printed.
 */
package com.melderio.example.student.adapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.dao.userProfile.testresults.TestResults;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class StudentProfileTestTabAda extends RecyclerView.Adapter<StudentProfileTestTabAda.MyViewHolder> {

    private ArrayList<TestResults> arrayList;
    private Context context;
    private View.OnClickListener onClickListener;

    public StudentProfileTestTabAda(Context context, ArrayList<TestResults> arrayList, View.OnClickListener onClickListener) {
        this.arrayList = arrayList;
        this.context = context;
        this.onClickListener = onClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTestScore, tvTestTime, tvTestName, tvBatchName;
        private MaterialButton btnTestViewResult;

        public MyViewHolder(View view) {
            super(view);
            tvTestScore = view.findViewById(R.id.tvTestScore);
            tvTestName = view.findViewById(R.id.tvTestName);
            tvTestTime = view.findViewById(R.id.tvTestTime);
            tvBatchName = view.findViewById(R.id.tvBatchName);
            btnTestViewResult = view.findViewById(R.id.btnTestViewResult);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_profile_test_result_tab_adaptor_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            final TestResults data = arrayList.get(position);

            if (data != null) {
                // When the test object is null, the batch, name and score stay as the reused view
                // left them, but the time and button are still set.
                if (data.getTest_id() != null) {
                    if (data.getTest_id().getBatch_id() != null) {
                        holder.tvBatchName.setText(String.format(context.getResources().getString(R.string.Batch) + ": %s", data.getTest_id().getBatch_id().getName()));
                    }
                    holder.tvTestName.setText(String.format(context.getResources().getString(R.string.test_name) + ": %s", data.getTest_id().getName()));
                    // Marks and total both go through %s, so 42 of 50 shows as 42/50.
                    holder.tvTestScore.setText(String.format("%s/%s", data.getMarks_scored(), data.getTotal_marks()));
                }
                // Created_at is converted by the shared Util helper from the ISO pattern to a day,
                // month name and 12-hour time pattern.
                holder.tvTestTime.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "d MMMM hh:mm aa", data.getCreated_at()));
                // Listener and tag are reset on each bind, so a recycled button carries the
                // TestResults of the row it now shows.
                holder.btnTestViewResult.setOnClickListener(onClickListener);
                holder.btnTestViewResult.setTag(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
