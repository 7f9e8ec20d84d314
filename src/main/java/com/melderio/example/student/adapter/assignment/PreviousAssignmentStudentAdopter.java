/*
 * Lists past assignments in assignment_card_layout rows, hiding each card's option button and
 * showing the name, the subject and a date line that starts with the day. The view button of every
 * row carries its AssignmentListModel under the R.id.btnView tag and forwards clicks to the
 * caller's listener. The date line joins the R.string.ended_on label with getFormatedTime. That
 * method reformats the model's created-at timestamp and falls back to R.string.NA when any step
 * fails.
 */
package com.melderio.example.student.adapter.assignment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.assignment.AssignmentListModel;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;

import java.util.List;
import java.util.Locale;

public class PreviousAssignmentStudentAdopter extends RecyclerView.Adapter<PreviousAssignmentStudentAdopter.MyViewHolder> {

    private Context context;
    private View.OnClickListener onClickListener;
    private List<AssignmentListModel> list;

    public PreviousAssignmentStudentAdopter(Context context, View.OnClickListener onClickListener, List<AssignmentListModel> list) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assignment_card_layout, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            AssignmentListModel model = list.get(position);

            // The option button ends up hidden on every row; the check only skips the call when a
            // recycled view already has it hidden.
            if (holder.imbOption.getVisibility() == View.VISIBLE) {
                holder.imbOption.setVisibility(View.GONE);
            }
            // The caller's listener can read the row's model back from the clicked button with
            // this tag key.
            holder.btnView.setTag(R.id.btnView, model);
            holder.btnView.setOnClickListener(onClickListener);
            holder.txtAssignmentName.setText(model.getName());
            holder.txtSubjectName.setText(model.getSubject());
            // The date part comes from the model's created-at value, not from a separate end
            // field.
            holder.txtSubmissionDate.setText(String.format("%s: %s", context.getResources().getString(R.string.ended_on), getFormatedTime(model.getCreatedAt())));
        } catch (Exception e) {
            // An exception is printed and stops this bind, so any fields not yet reached keep what
            // an earlier bind set.
            e.printStackTrace();
        }
    }

    /**
     * Turns a timestamp in the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' pattern into a day number with a
     * suffix, followed by the month text. The intermediate dd MMMM form puts a two-digit day
     * first. For a day of 03, the first two characters parse to 3, which prints without its
     * leading zero. Next comes the suffix from Util.getDayOfMonthSuffix(3), then the rest of the
     * string, starting with the space before the month.
     */
    private String getFormatedTime(String createdAt) {
        String formatedTime = "";
        try {
            String time = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", createdAt);
            int deyOfMonth = Integer.parseInt(time.substring(0, 2));
            // Locale.ENGLISH fixes how the day digits are written.
            formatedTime = String.format(Locale.ENGLISH, "%d%s%s", deyOfMonth, Util.getDayOfMonthSuffix(deyOfMonth), time.substring(2));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a result shorter than two characters or a day part that is not
            // a number, yields the NA string instead of a partial date.
            formatedTime = context.getResources().getString(R.string.NA);
        }

        return formatedTime;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageButton imbOption;
        private TextView txtAssignmentName;
        private TextView txtSubjectName;
        private TextView txtSubmissionDate;
        private MaterialButton btnView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            imbOption = (ImageButton) itemView.findViewById(R.id.imbOption);
            txtAssignmentName = (TextView) itemView.findViewById(R.id.txtAssignmentName);
            txtSubjectName = (TextView) itemView.findViewById(R.id.txtSubjectName);
            txtSubmissionDate = (TextView) itemView.findViewById(R.id.txtSubmissionDate);
            imbOption = (ImageButton) itemView.findViewById(R.id.imbOption);
            btnView = (MaterialButton) itemView.findViewById(R.id.btnView);
        }
    }
}
