/*
 * Shows test results, one result_test_row per attempt. Each row has the student's name and
 * picture, the raw marks as scored over total, and when the test was taken. Each row's view button
 * carries that attempt's bean as its tag and sends clicks to the caller's listener. Any exception
 * while binding a row is printed and stops that row at the failing step.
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
import com.melderio.example.teacher.dao.TestResultData;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TestResultAdapter extends RecyclerView.Adapter<TestResultAdapter.QuestionMessageViewHolders>{
    private Context mContext;
    private View.OnClickListener onClickListener;
    /**
     * Built once and reused for every row: images are cached in memory and on disk, and EXIF
     * orientation is applied.
     */
    private DisplayImageOptions options;
    private List<TestResultData.TestresultsBean> list;

    public TestResultAdapter(Context mContext, View.OnClickListener onClickListener, List<TestResultData.TestresultsBean> list) {
        this.mContext = mContext;
        this.onClickListener=onClickListener;
        this.list=list;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @NonNull
    @Override
    public QuestionMessageViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching; the params set next make the row span the width and wrap its
        // content.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_test_row,parent,false);
        RecyclerView.LayoutParams layoutParams=new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(layoutParams);
        QuestionMessageViewHolders gvh=new QuestionMessageViewHolders(layoutView);
        return gvh;
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionMessageViewHolders holder, int position) {
        try{
            TestResultData.TestresultsBean single=list.get(position);

            // A missing student_id throws here, so the catch skips the rest of the row, including
            // the button's tag and listener.
            holder.txtStudentName.setText(single.getStudent_id().getName());
            // Marks are joined as they are, for example Scored: 7/10, with no percentage and no
            // rounding.
            holder.txtScore.setText(mContext.getResources().getString(R.string.Scored)+": "+single.getMarks_scored()+"/"+single.getTotal_marks());
            // The created_at timestamp is parsed with the ISO pattern ending in a literal Z and
            // shown as day, short month and 12-hour time.
            holder.txtDate.setText(mContext.getResources().getString(R.string.Taken_on)+": "+ Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM hh:mm aa",single.getCreated_at()));
            // The profile picture path is appended straight to the base URL.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+single.getStudent_id().getProfileimage(),holder.civProfileImage,options);

            /*all tags start*/
            holder.mbView.setTag(single);
            /*all tags end*/

            holder.mbView.setOnClickListener(onClickListener);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the caller's list on each call, so the caller must notify the adapter after changing
     * it.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the row's views once, when the holder is created, so each bind reuses them.
     */
    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private CircleImageView civProfileImage;
        private TextView txtStudentName, txtDate, txtScore;
        private MaterialButton mbView;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);
            civProfileImage=itemView.findViewById(R.id.civProfileImage);
            txtStudentName=itemView.findViewById(R.id.txtStudentName);
            txtDate=itemView.findViewById(R.id.txtDate);
            txtScore=itemView.findViewById(R.id.txtScore);
            mbView=itemView.findViewById(R.id.mbView);
        }
    }
}
