/*
 * Shows the attachment cards of an assignment being edited, one card per Attachment. Every card
 * sends clicks to the caller's listener, with its Attachment under the cvAssignment tag key. Cards
 * after the first also show a cancel icon that uses the same listener, with the Attachment under
 * the imgCancel tag key. The listener can therefore tell a tap on a card from a tap on cancel by
 * the view it receives.
 */
package com.melderio.example.teacher.adapter.assignment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.assignment.Attachment;

import java.util.List;

public class EditAssignmentAdaptorTeacher extends RecyclerView.Adapter<EditAssignmentAdaptorTeacher.MyViewHolder> {

    private Context context;
    private List<Attachment> attachmentList;
    private View.OnClickListener onClickListener;

    public EditAssignmentAdaptorTeacher(Context context, List<Attachment> attachmentList, View.OnClickListener onClickListener) {
        this.context = context;
        this.attachmentList = attachmentList;
        this.onClickListener = onClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.assignment_indicator_card, parent, false);
        return new EditAssignmentAdaptorTeacher.MyViewHolder(item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView cvAssignment;
        private AppCompatImageView imgAssignmentType;
        private AppCompatImageView imgCancel;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgCancel = itemView.findViewById(R.id.imgCancel);
            imgAssignmentType = itemView.findViewById(R.id.imgAssignmentType);
            cvAssignment = itemView.findViewById(R.id.cvAssignment);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            Attachment data = attachmentList.get(position);
            // Position 0 stays clickable but hides its cancel icon, so the first card offers no
            // cancel action.
            if (position == 0) {
                holder.cvAssignment.setOnClickListener(onClickListener);
                holder.cvAssignment.setTag(R.id.cvAssignment, data);
                holder.imgCancel.setVisibility(View.GONE);
            } else {
                holder.cvAssignment.setOnClickListener(onClickListener);
                holder.cvAssignment.setTag(R.id.cvAssignment, data);
                // Set back to VISIBLE because a recycled holder may have been position 0 with the
                // icon hidden.
                holder.imgCancel.setVisibility(View.VISIBLE);
                holder.imgCancel.setOnClickListener(onClickListener);
                // The listener can fetch the Attachment with getTag(R.id.imgCancel) from the
                // clicked cancel view.
                holder.imgCancel.setTag(R.id.imgCancel, data);
                // Type 0 shows the pin drawable; any other type shows the image drawable.
                if (data.getType() == 0) {
                    holder.imgAssignmentType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_white_pin_grey_circuler_back));
                } else {
                    holder.imgAssignmentType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_white_circuler_grey_back));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // One card per entry; the list is held by reference, not copied.
        return attachmentList.size();
    }


}
