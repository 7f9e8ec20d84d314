/*
 * Binds lesson beans into RecyclerView rows that show each lesson's name, its description and a
 * one-line content summary. The adapter keeps a reference to the caller's list rather than a copy,
 * so getItemCount and onBindViewHolder read whatever that list holds at the time; a caller that
 * changes the list must notify the adapter. Each row is inflated from syllabus_store_student_row
 * and forced to full width. The summary is built from string resources plus the counts of material
 * links and test ids.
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
import com.melderio.example.student.dao.StoreStudentData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class SyllabusCourseAdapter extends RecyclerView.Adapter<SyllabusCourseAdapter.QuestionMessageViewHolders> {

    /**
     * Lesson beans backing the rows; adapter position i maps to list.get(i).
     */
    private List<StoreStudentData.CoursesBean.LessonsBean> list;
    private Context mContext;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;

    public SyllabusCourseAdapter(Context context, View.OnClickListener onClickListener, List<StoreStudentData.CoursesBean.LessonsBean> list){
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
    public QuestionMessageViewHolders onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false lets the layout's params resolve, and
        // RecyclerView attaches the view itself.
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.syllabus_store_student_row, viewGroup, false);
        // These params replace whatever the row layout declared, so each row spans the list's
        // width and sizes its height to its content.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        QuestionMessageViewHolders rcv = new QuestionMessageViewHolders(layoutView);
        return rcv;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull QuestionMessageViewHolders holder, int i) {
        try {
            StoreStudentData.CoursesBean.LessonsBean data = list.get(i);
            holder.txtChapterName.setText(data.getName());
            holder.txtDescription.setText(data.getDescription());

            // The summary starts as the VIDEO string, and each enabled part with at least one
            // entry appends ", count label". With 3 links and 2 test ids it reads VIDEO, then ", 3
            // " DOCUMENTS, then ", 2 " Tests. A disabled material part adds nothing even when it
            // has links.
            String document = mContext.getResources().getString(R.string.VIDEO);
            if (data.getMaterial().isEnabled() && data.getMaterial().getLinks().size() > 0){
                document = document + ", "+ data.getMaterial().getLinks().size() + " " + mContext.getResources().getString(R.string.DOCUMENTS);
            }

            if (data.getTest().isEnabled() && data.getTest().getIds().size() > 0){
                document = document + ", " + data.getTest().getIds().size() + " " + mContext.getResources().getString(R.string.Tests);
            }

            holder.txtDocument.setText(document);

        }catch (Exception e) {
            // A null material, test or list entry throws inside the try; the exception is printed
            // and binding stops at the point where it failed.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }


    /**
     * Looks up the three text views once per inflated row, so binding does not search the view
     * tree again.
     */
    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {


        private TextView txtChapterName;
        private TextView txtDocument;
        private TextView txtDescription;

        public QuestionMessageViewHolders(@NonNull View itemView) {
            super(itemView);

            txtChapterName = (TextView) itemView.findViewById(R.id.txtChapterName);
            txtDocument = (TextView) itemView.findViewById(R.id.txtDocument);
            txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);

        }
    }


}
