/*
 * Shows subjects as cards, each with a name and a chapter count, and highlights one of them as
 * selected. The selected index starts at 0 and changes only through setSelectedSubject, which
 * rebinds every row. The old highlight therefore clears and the new one appears. Each card's root
 * forwards taps to the caller's listener and carries its position as an Integer tag.
 */
package com.melderio.example.student.adapter.study_material;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.dao.study_material.Subject;

import java.util.List;

public class SubjectListStudentAdapter extends RecyclerView.Adapter<SubjectListStudentAdapter.MyViewHolder> {

    private List<Subject> subjectList;
    private Context context;

    private View.OnClickListener onClickListener;
    /**
     * This position is drawn with the violet gradient and every other position with the grey one.
     * The default of 0 highlights the first card before any selection, and an index outside the
     * list highlights none.
     */
    private int selectedSubject = 0;


    public SubjectListStudentAdapter(Context mcontext, List<Subject> subjectList, View.OnClickListener onClickListener) {
        this.subjectList = subjectList;
        this.context = mcontext;
        this.onClickListener = onClickListener;
    }

    @Override
    public SubjectListStudentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.study_material_subject_card, parent, false);
        return new SubjectListStudentAdapter.MyViewHolder(v);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private View subjectRootLayout;
        private TextView tvSubjectName, totalChapters;
        private View ibSubjectMenuBar;

        public MyViewHolder(View view) {
            super(view);

            subjectRootLayout = view.findViewById(R.id.subjectRootLayout);

            tvSubjectName = view.findViewById(R.id.tvSubjectName);
            totalChapters = view.findViewById(R.id.tvUpdate);
            ibSubjectMenuBar = view.findViewById(R.id.ibSubjectMenuBar);

        }
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int i) {

        try {

            Subject subject = subjectList.get(i);

            // Both branches set a background, so a recycled holder never keeps a previous row's
            // highlight.
            if (selectedSubject == i) {
                holder.tvSubjectName.setBackground(context.getResources().getDrawable(R.drawable.voilet_study_m_gradient));
            } else {
                holder.tvSubjectName.setBackground(context.getResources().getDrawable(R.drawable.grey_study_m_gradient));
            }

            // The count label is recomputed on every bind from the subject's current categories.
            holder.totalChapters.setText(countChapter(subject));
            holder.tvSubjectName.setText(subject.getName());

            holder.subjectRootLayout.setOnClickListener(onClickListener);
            // The tag is the adapter position at bind time, boxed as an Integer.
            holder.subjectRootLayout.setTag(i);

            // Hidden on every bind, so no card shows its menu button.
            holder.ibSubjectMenuBar.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One or more categories give the count, a space and the chapter string; 4 categories give "4
     * " plus chapter. An empty list, or any exception such as a null category list, gives the
     * not_added_yet string instead.
     */
    private String countChapter(Subject subject) {
        try {
            if (subject.getCategories().size() > 0) {
                if (subject.getCategories().size() == 1)
                    return 1 + " " + context.getResources().getString(R.string.chapter);
                else
                    return subject.getCategories().size() + " " + context.getResources().getString(R.string.chapter);
            } else {
                return context.getResources().getString(R.string.not_added_yet);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return context.getResources().getString(R.string.not_added_yet);
        }
    }

    public void setSelectedSubject(int selectedSubject) {
        this.selectedSubject = selectedSubject;
        // A full rebind is needed because both the previously selected row and the newly selected
        // one must change background.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Read from the caller's list on each call, so the count follows changes the caller makes
        // to that list.
        return subjectList.size();
    }
}
