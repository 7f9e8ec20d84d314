/*
 * Shows a lesson's tests as RecyclerView rows built from tests_course_row. Each row has a 1-based
 * test number, a name, a duration in whole minutes and a question count. The caller's list is kept
 * by reference and read on every bind. The start and view buttons of every row go to the single
 * listener passed in, and both carry the bound test bean as their tag. The listener therefore
 * learns which test was tapped from the clicked view.
 */
package com.melderio.example.student.adapter.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.dao.StoreDetailData;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class TestsAdapter extends RecyclerView.Adapter<TestsAdapter.ScheduledAdapterViewHolders> {

    /**
     * Test entries, one row each; position i maps to list.get(i).
     */
    private List<StoreDetailData.CourseBean.LessonsBean.TestBean.IdsBean> list;
    private Context mContext;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;

    public TestsAdapter(Context context, View.OnClickListener onClickListener, List<StoreDetailData.CourseBean.LessonsBean.TestBean.IdsBean> list){
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated against the parent without attaching it, then given full width and
        // content height regardless of what the layout declares.
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tests_course_row, viewGroup, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        return rcv;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull ScheduledAdapterViewHolders holder, int i) {
        try {
            StoreDetailData.CourseBean.LessonsBean.TestBean.IdsBean data = list.get(i);
            // The number is the position plus one, so the first row reads the Test string followed
            // by 1.
            holder.txtTestNo.setText(mContext.getResources().getString(R.string.Test) + " " + (i+1));
            holder.txtTitle.setText(data.getName());
            // Integer division truncates: a total_time of 150 gives 2, and any value under 60
            // shows 0 minutes.
            int time = data.getTotal_time()/60;
            holder.txtTimer.setText(time + " " + mContext.getResources().getString(R.string.Minute));
            // A null question list counts as 0 instead of throwing.
            holder.txtQuestion.setText((data.getQuestions() == null ? 0 : data.getQuestions().size()) + " " + mContext.getResources().getString(R.string.Question));

            holder.mbStart.setOnClickListener(onClickListener);
            holder.mbView.setOnClickListener(onClickListener);
            // Tags are reset on every bind because holders are recycled; otherwise a button could
            // report the test that last used this holder.
            holder.mbStart.setTag(data);
            holder.mbView.setTag(data);

        }catch (Exception e) {
            // Any failure while binding is printed, and the rest of the row is left unfilled from
            // that point.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }


    /**
     * Caches the row's four text views and two buttons, found once when the row is created.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {


        private TextView txtTimer,txtTitle,txtQuestion,txtTestNo;
        private MaterialButton mbView,mbStart;


        public ScheduledAdapterViewHolders(@NonNull View itemView) {
            super(itemView);

            mbView = (MaterialButton) itemView.findViewById(R.id.mbView);
            mbStart = (MaterialButton) itemView.findViewById(R.id.mbStart);
            txtTimer = (TextView) itemView.findViewById(R.id.txtTimer);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtQuestion = (TextView) itemView.findViewById(R.id.txtQuestion);
            txtTestNo = (TextView) itemView.findViewById(R.id.txtTestNo);
        }
    }

}
