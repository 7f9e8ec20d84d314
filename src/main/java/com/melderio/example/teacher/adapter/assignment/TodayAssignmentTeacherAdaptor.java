/*
 * Binds AssignmentListModel entries to assignment_card_layout cards in a RecyclerView, filling
 * only the name and subject, with no date line. The option and view buttons on each card share the
 * caller's click listener and are told apart by tags. The list is kept by reference, and its size
 * is the item count.
 */
package com.melderio.example.teacher.adapter.assignment;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.assignment.AssignmentListModel;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class TodayAssignmentTeacherAdaptor extends RecyclerView.Adapter<TodayAssignmentTeacherAdaptor.MyViewHolder> {

    private View.OnClickListener onClickListener;
    private List<AssignmentListModel> list;
    private Context context;


    public TodayAssignmentTeacherAdaptor(Context context, View.OnClickListener onClickListener, List<AssignmentListModel> list){

        this.onClickListener = onClickListener;
        this.list = list;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageButton imbOption;
        private TextView txtAssignmentName;
        private TextView txtSubjectName;
        private MaterialButton btnView;
        private LinearLayout llMainLayout;

        public MyViewHolder(View view){
            super(view);

            imbOption = view.findViewById(R.id.imbOption);
            txtAssignmentName = view.findViewById(R.id.txtAssignmentName);
            txtSubjectName = view.findViewById(R.id.txtSubjectName);
            imbOption = view.findViewById(R.id.imbOption);
            btnView = view.findViewById(R.id.btnView);
            llMainLayout = view.findViewById(R.id.llMainLayout);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.assignment_card_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        try {

            // The option button is tagged with the id under R.id.imbOption and the view button
            // with the whole model under R.id.btnView. The listener must use the same keys to
            // recover them.
            AssignmentListModel assignmentListModel = list.get(position);
            holder.imbOption.setOnClickListener(onClickListener);
            holder.imbOption.setTag(R.id.imbOption,assignmentListModel.getId());
            holder.btnView.setTag(R.id.btnView,assignmentListModel);
            holder.btnView.setOnClickListener(onClickListener);
            holder.txtAssignmentName.setText(assignmentListModel.getName());
            holder.txtSubjectName.setText(assignmentListModel.getSubject());

            RelativeLayout.LayoutParams lot = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The last row gets a 65dp bottom margin, and all others are explicitly reset to zero
            // so a recycled holder does not carry the gap to a middle row. At density 2.0 this is
            // 130px.
            if (position == list.size() - 1){

                int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, context.getResources().getDisplayMetrics());
                lot.setMargins(0, 0, 0, i);
            }else {

                lot.setMargins(0, 0, 0, 0);
            }
            holder.llMainLayout.setLayoutParams(lot);

        }catch (Exception ex){

            // Errors are printed and swallowed, so a partly bound recycled card can still show an
            // earlier assignment's values.
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
