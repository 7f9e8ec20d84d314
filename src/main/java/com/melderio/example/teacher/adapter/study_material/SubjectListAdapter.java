/*
 * Shows subjects as cards in a RecyclerView and highlights one selected card. The selection is a
 * single position index, starting at 0 and held in this adapter. setSelectedSubject changes it and
 * redraws every row, so the old card loses the highlight and the new card gains it. Clicks on a
 * card or its menu button go to the listener passed in, which finds the position or the Subject in
 * the view tags.
 */
package com.melderio.example.teacher.adapter.study_material;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.study_material.Subject;

import java.util.List;

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.MyViewHolder> {

    private View.OnClickListener onClickListener;
    private List<Subject> subjectList;
    private Context context;
    /**
     * This is a list position, not a subject id. It is compared against each bound position to
     * choose the violet or grey background.
     */
    private int selectedSubject = 0;

    public SubjectListAdapter(Context context, List<Subject> subjectList, View.OnClickListener onClickListener) {

        this.subjectList = subjectList;
        this.context = context;
        this.onClickListener = onClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.study_material_subject_card, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try {
            Subject studyMaterialSubjectResponse = subjectList.get(position);
            // Both branches set a background, so a recycled card never keeps the highlight of the
            // row it showed last.
            if (selectedSubject == position) {
                holder.tvSubjectName.setBackground(context.getResources().getDrawable(R.drawable.voilet_study_m_gradient));
            } else {
                holder.tvSubjectName.setBackground(context.getResources().getDrawable(R.drawable.grey_study_m_gradient));
            }
            holder.totalChapters.setText(countChapter(studyMaterialSubjectResponse));
            holder.tvSubjectName.setText(studyMaterialSubjectResponse.getName());
            holder.subjectRootLayout.setOnClickListener(onClickListener);
            // Card clicks carry the position at bind time under the subjectRootLayout key. Menu
            // clicks carry the Subject itself under the ibSubjectMenuBar key.
            holder.subjectRootLayout.setTag(R.id.subjectRootLayout, position);
            holder.ibSubjectMenuBar.setOnClickListener(onClickListener);
            holder.ibSubjectMenuBar.setTag(R.id.ibSubjectMenuBar, studyMaterialSubjectResponse);
        } catch (Exception e) {
            // Any exception while binding is printed, and the card keeps whatever was set before
            // it was thrown.
            e.printStackTrace();
        }
    }

    /**
     * Builds the chapter label from the number of categories. One category gives "1 " plus the
     * chapter string, three give "3 " plus the same string, and none gives the not_added_yet
     * string. A null category list throws inside the try, so the method ends at the not_added_yet
     * return at the bottom.
     */
    private String countChapter(Subject subject) {
        try {
            if (subject.getCategories().size() > 0) {
                if (subject.getCategories().size() == 1) {
                    return "1 " + context.getResources().getString(R.string.chapter);
                } else {
                    return subject.getCategories().size() + " " + context.getResources().getString(R.string.chapter);
                }
            } else {
                return context.getResources().getString(R.string.not_added_yet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getResources().getString(R.string.not_added_yet);
    }

    @Override
    public int getItemCount() {

        return subjectList.size();
    }

    public int getSelectedSubject() {
        return selectedSubject;
    }

    public void setSelectedSubject(int selectedSubject) {
        this.selectedSubject = selectedSubject;
        // The whole list is redrawn because the row that was highlighted before also needs binding
        // again, to get its grey background back.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSubjectName, totalChapters;
        private AppCompatImageButton ibSubjectMenuBar;
        private View subjectRootLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            subjectRootLayout = itemView.findViewById(R.id.subjectRootLayout);
            tvSubjectName = itemView.findViewById(R.id.tvSubjectName);
            totalChapters = itemView.findViewById(R.id.tvUpdate);
            ibSubjectMenuBar = itemView.findViewById(R.id.ibSubjectMenuBar);
        }
    }
}
