/*
 * Binds assignment_card_layout rows for upcoming assignments, showing each model's name and
 * subject and hiding the card's option button. Each row's view button holds its
 * AssignmentListModel under the R.id.btnView tag and sends clicks to the listener passed to the
 * constructor. The caller uses that tag to learn which assignment was chosen.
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
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class UpComingAssignmentStudentAdopter extends RecyclerView.Adapter<UpComingAssignmentStudentAdopter.MyViewHolder> {

    private View.OnClickListener onClickListener;
    private List<AssignmentListModel> list;

    public UpComingAssignmentStudentAdopter(Context context, View.OnClickListener onClickListener, List<AssignmentListModel> list) {
        this.onClickListener = onClickListener;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assignment_card_layout, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            AssignmentListModel model = list.get(position);

            // After every bind the option button is gone; the check only skips setting it when a
            // reused row is already hidden.
            if (holder.imbOption.getVisibility() == View.VISIBLE) {
                holder.imbOption.setVisibility(View.GONE);
            }
            // The listener reads the model back from the clicked button through this key.
            holder.btnView.setTag(R.id.btnView, model);
            holder.btnView.setOnClickListener(onClickListener);
            holder.txtAssignmentName.setText(model.getName());
            holder.txtSubjectName.setText(model.getSubject());
        } catch (Exception e) {
            // An exception is printed, and the remaining fields of this row stay as an earlier
            // bind left them.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageButton imbOption;
        private TextView txtAssignmentName;
        private TextView txtSubjectName;
        private MaterialButton btnView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            // The option button is found only so that binding can hide it.
            imbOption = (ImageButton) itemView.findViewById(R.id.imbOption);
            txtAssignmentName = (TextView) itemView.findViewById(R.id.txtAssignmentName);
            txtSubjectName = (TextView) itemView.findViewById(R.id.txtSubjectName);
            imbOption = (ImageButton) itemView.findViewById(R.id.imbOption);
            btnView = (MaterialButton) itemView.findViewById(R.id.btnView);
        }
    }
}
