/*
 * Binds one row per doubt with the question text, the asking student's name and the creation date,
 * and hands the View button to the screen's listener. The listener finds out which doubt was
 * tapped from the button's tag rather than from the row position, so the whole DoubtsBean travels
 * with the click.
 */
package com.melderio.example.teacher.adapter.doubt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.melderio.example.R;
import com.melderio.example.teacher.dao.DoubtListData;
import com.melderio.example.utils.Util;

import java.util.List;

/**
 * Rows of doubts (teacher and student lists alike): the question, who asked it and when. The View
 * button carries its DoubtsBean as tag and reports to the screen's click listener.
 */
public class DoubtsTeacherAdapter extends RecyclerView.Adapter<DoubtsTeacherAdapter.MyViewHolder> {

    private Context context;
    private View.OnClickListener onClickListener;
    private List<DoubtListData.DoubtsBean> list;

    public DoubtsTeacherAdapter(Context context, View.OnClickListener onClickListener, List<DoubtListData.DoubtsBean> list) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.doubt_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Each bean needs at least one update and a non-null student_id, since both are
        // dereferenced here without checks.
        DoubtListData.DoubtsBean bean = list.get(position);
        // Update 0 is the question itself.
        holder.txtDescription.setText(bean.getUpdates().get(0).getRemarks());
        holder.txtAddedBy.setText("Asked by: " + bean.getStudent_id().getName());
        // created_at is parsed with the server's ISO pattern, which ends in a literal Z, and is
        // shown as a short month, day and year.
        holder.txtDate.setText("On " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd yyyy", bean.getCreated_at()));
        // Tagging the bean rather than the index keeps the click tied to the right doubt even if
        // the list shifts between bind and tap.
        holder.mbView.setTag(bean);
        holder.mbView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtDescription;
        private TextView txtAddedBy;
        private TextView txtDate;
        private MaterialButton mbView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtAddedBy = itemView.findViewById(R.id.txtAddedBy);
            txtDate = itemView.findViewById(R.id.txtDate);
            mbView = itemView.findViewById(R.id.mbView);
        }
    }
}
