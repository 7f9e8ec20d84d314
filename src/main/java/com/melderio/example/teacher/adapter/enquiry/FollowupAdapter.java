/*
 * Binds enquiry records into the same row layout as EnquiryAdapter, with the same fields, status
 * colors, click wiring and margins. Each row shows name, phone, course and an open or closed
 * badge. The arrow and the middle section share one listener supplied by the caller, which finds
 * the row's enquiry through a view tag. There is one row per list entry, and the last row is
 * spaced to leave room below the end of the list.
 */
package com.melderio.example.teacher.adapter.enquiry;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.FollowupData;

import java.util.List;

public class FollowupAdapter extends RecyclerView.Adapter<FollowupAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private List<FollowupData.EnquiriesBean> userStudentsResponses;
    private Context context;
    private View.OnClickListener onClickListener;

    public FollowupAdapter(Context context, List<FollowupData.EnquiriesBean> userStudentsResponses, View.OnClickListener onClickListener) {
        inflater = LayoutInflater.from(context);
        this.userStudentsResponses = userStudentsResponses;
        this.context = context;
        this.onClickListener = onClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.followup_item_layout, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FollowupData.EnquiriesBean current = userStudentsResponses.get(position);
        holder.txtName.setText(current.getName());
        // The "+91 " prefix is added in front of the raw value from getPhone_number, with no other
        // formatting.
        holder.txtMobileNumber.setText("+91 " + current.getPhone_number());
        // Text and color are set in both branches, so a reused holder cannot carry over the badge
        // of the row it showed before.
        if (current.isOpen()) {
            holder.txtStatus.setText(context.getResources().getString(R.string.OPEN));
            holder.txtStatus.setBackgroundColor(context.getResources().getColor(R.color.material_green300));
        } else {
            holder.txtStatus.setText(context.getResources().getString(R.string.CLOSED));
            holder.txtStatus.setBackgroundColor(context.getResources().getColor(R.color.material_red300));
        }
        holder.txtCourse.setText(current.getCourse());

        holder.imvArrow.setOnClickListener(onClickListener);
        holder.llMid.setOnClickListener(onClickListener);

        // Tags use each view's id as the key, letting the shared listener call getTag with the
        // clicked view's id to get the enquiry bound to that row.
        holder.imvArrow.setTag(R.id.imvArrow, current);
        holder.llMid.setTag(R.id.llMid, current);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the final row gets a bottom margin of 65 dp, turned into pixels by the display
        // density: at density 3.0 that is 195 px. It also gets zero side margins. Every other row
        // gets 8 pixels on all sides.
        if (position == userStudentsResponses.size() - 1) {
            layoutParams.setMargins(0, 0, 0, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 65, context.getResources().getDisplayMetrics()));
        } else {
            layoutParams.setMargins(8, 8, 8, 8);
        }
        // Params are replaced on every bind, so a holder that last showed the final row loses its
        // extra bottom margin when reused elsewhere.
        holder.llMainLayout.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return userStudentsResponses.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName, txtMobileNumber, txtStatus, txtCourse;
        private ImageView imvArrow;
        private LinearLayout llMid;
        private RelativeLayout llMainLayout;

        public MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtMobileNumber = view.findViewById(R.id.txtMobileNumber);
            txtStatus = view.findViewById(R.id.txtStatus);
            txtCourse = view.findViewById(R.id.txtCourse);
            imvArrow = view.findViewById(R.id.imvArrow);
            llMid = view.findViewById(R.id.llMid);
            llMainLayout = view.findViewById(R.id.llMainLayout);
        }
    }
}
