/*
 * Feeds a RecyclerView with attachment tiles built from assignment_indicator_card. The list the
 * caller passes in is held by reference, so the tiles' own remove buttons shrink the caller's list
 * too. Position 0 is always drawn as an add tile with no remove button. Every later position shows
 * an attachment icon with a visible remove button. Each card carries its Attachment as a tag under
 * R.id.cvAssignment and sends clicks to the one listener supplied by the caller, which can read
 * that tag to tell tiles apart.
 */
package com.melderio.example.student.adapter.assignment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.assignment.Attachment;

import java.util.List;

public class EditAssignmentAdaptorStudent extends RecyclerView.Adapter<EditAssignmentAdaptorStudent.MyViewHolder> {

    private Context context;
    /**
     * Entry 0 is shown as the add tile whatever it holds, and removals made below change this same
     * list.
     */
    private List<Attachment> attachmentList;
    /**
     * One listener is shared by every card, including the add tile.
     */
    private View.OnClickListener onClickListener;

    public EditAssignmentAdaptorStudent(Context context, List<Attachment> attachmentList, View.OnClickListener onClickListener) {
        this.context = context;
        this.attachmentList = attachmentList;
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.assignment_indicator_card, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        try {
            final Attachment attachment = attachmentList.get(position);
            // The first slot is the add tile: its drawable is fixed and its remove button is
            // hidden, so it cannot be deleted from here.
            if (position == 0) {
                holder.imgAssignmentType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_white_grey_back));
                holder.cvAssignment.setOnClickListener(onClickListener);
                // The tag lets the shared listener find the Attachment behind the clicked card.
                holder.cvAssignment.setTag(R.id.cvAssignment, attachment);
                holder.imgCancel.setVisibility(View.GONE);
            } else {
                holder.cvAssignment.setOnClickListener(onClickListener);
                holder.cvAssignment.setTag(R.id.cvAssignment, attachment);
                holder.imgCancel.setVisibility(View.VISIBLE);
                // A new listener is attached on every bind, so it captures the position of this
                // particular bind.
                holder.imgCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the entry at the captured position and then rebinds every row,
                        // which gives each remove button a fresh position.
                        attachmentList.remove(position);
                        notifyDataSetChanged();
                    }
                });
                // Type 0 shows the pin icon, and any other type value shows the image icon.
                if (attachment.getType() == 0) {
                    holder.imgAssignmentType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_white_pin_grey_circuler_back));
                } else {
                    holder.imgAssignmentType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_white_circuler_grey_back));
                }
            }
        } catch (Exception e) {
            // Any exception, such as a position past the end of the list, is printed and leaves
            // this holder only partly bound.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imgCancel;
        private AppCompatImageView imgAssignmentType;
        private CardView cvAssignment;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            imgCancel = itemView.findViewById(R.id.imgCancel);
            imgAssignmentType = itemView.findViewById(R.id.imgAssignmentType);
            cvAssignment = itemView.findViewById(R.id.cvAssignment);
        }
    }
}
