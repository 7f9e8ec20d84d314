/*
 * Binds assignment_card_layout rows for a list of AssignmentListModel entries, showing only the
 * name and subject and hiding each card's option button. The view button of every row carries its
 * model under the R.id.btnView tag and forwards clicks to the listener given to the constructor.
 * The caller's handler decides what viewing an assignment does.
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

public class TodayAssignmentStudentAdaptor extends RecyclerView.Adapter<TodayAssignmentStudentAdaptor.MyViewHolder> {

    private View.OnClickListener onClickListener;
    private List<AssignmentListModel> list;

    public TodayAssignmentStudentAdaptor(Context context, View.OnClickListener onClickListener, List<AssignmentListModel> list) {
        this.onClickListener = onClickListener;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, because RecyclerView attaches
        // the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assignment_card_layout, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            AssignmentListModel model = list.get(position);

            // Hides the option button on every bind; the check only avoids a redundant call when a
            // recycled view has it hidden already.
            if (holder.imbOption.getVisibility() == View.VISIBLE) {
                holder.imbOption.setVisibility(View.GONE);
            }
            // The caller's listener can fetch the model with getTag(R.id.btnView) on the clicked
            // view.
            holder.btnView.setTag(R.id.btnView, model);
            holder.btnView.setOnClickListener(onClickListener);
            holder.txtAssignmentName.setText(model.getName());
            holder.txtSubjectName.setText(model.getSubject());
        } catch (Exception e) {
            // Errors are printed, and fields not reached keep the values from an earlier bind of
            // this holder.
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

            // The option button is looked up only so that binding can hide it.
            imbOption = (ImageButton) itemView.findViewById(R.id.imbOption);
            txtAssignmentName = (TextView) itemView.findViewById(R.id.txtAssignmentName);
            txtSubjectName = (TextView) itemView.findViewById(R.id.txtSubjectName);
            imbOption = (ImageButton) itemView.findViewById(R.id.imbOption);
            btnView = (MaterialButton) itemView.findViewById(R.id.btnView);
        }
    }
}
