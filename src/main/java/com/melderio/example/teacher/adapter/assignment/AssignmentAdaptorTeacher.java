/*
 * Shows a list of Attachment records as read-only indicator cards in a RecyclerView, one card per
 * list entry. Each card gets one of two drawables, chosen by the attachment's type, and its cancel
 * icon is hidden. Clicks go to the listener the caller supplies, and the Attachment is stored as a
 * tag under the cvAssignment id, so one listener can serve every card and read back which
 * attachment was tapped.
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

public class AssignmentAdaptorTeacher extends RecyclerView.Adapter<AssignmentAdaptorTeacher.MyViewHolder> {

    private Context context;
    private List<Attachment> attachmentList;
    private View.OnClickListener onClickListener;

    public AssignmentAdaptorTeacher(Context context, List<Attachment> attachmentList, View.OnClickListener onClickListener) {
        this.context = context;
        this.attachmentList = attachmentList;
        this.onClickListener = onClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.assignment_indicator_card, parent, false);
        return new AssignmentAdaptorTeacher.MyViewHolder(item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imgAssignmentType;
        private CardView cvAssignment;
        private AppCompatImageView imgCancel;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgAssignmentType = itemView.findViewById(R.id.imgAssignmentType);
            cvAssignment = itemView.findViewById(R.id.cvAssignment);
            imgCancel = itemView.findViewById(R.id.imgCancel);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            Attachment data = attachmentList.get(position);
            // The shared card layout also has a cancel icon; this list hides it on every bind, so
            // a recycled holder is reset each time.
            holder.imgCancel.setVisibility(View.GONE);
            // Type 0 gets the pin drawable; every other value gets the image drawable.
            if (data.getType() == 0) {
                holder.imgAssignmentType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_white_pin_grey_circuler_back));
            } else {
                holder.imgAssignmentType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_white_circuler_grey_back));
            }

            holder.cvAssignment.setOnClickListener(onClickListener);
            // The listener can read the Attachment back with getTag(R.id.cvAssignment) on the
            // clicked card.
            holder.cvAssignment.setTag(R.id.cvAssignment, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // An empty list gives no cards. The list is held by reference, so changes to it appear
        // only after the caller notifies the adapter.
        return attachmentList.size();
    }


}
