/*
 * Binds enquiry records into rows, one per list entry, showing name, phone, course and an open or
 * closed status badge. Clicks on the arrow and on the middle section all go to one listener
 * supplied by the caller. That listener can tell rows apart by the enquiry stored on the clicked
 * view as a tag. Row margins depend on whether the row is the last one, which leaves extra space
 * below the end of the list.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class EnquiryAdapter extends RecyclerView.Adapter<EnquiryAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private List<FollowupData.EnquiriesBean> enquiries;
    private Context context;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;

    public EnquiryAdapter(Context context, List<FollowupData.EnquiriesBean> enquiries, View.OnClickListener onClickListener) {
        inflater = LayoutInflater.from(context);
        this.enquiries = enquiries;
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
        FollowupData.EnquiriesBean current = enquiries.get(position);
        holder.txtName.setText(current.getName());
        // The fixed "+91 " prefix is put in front of whatever getPhone_number returns; the number
        // itself is not formatted.
        holder.txtMobileNumber.setText("+91 " + current.getPhone_number());
        // Both branches set the text and the background, so a recycled holder never keeps the
        // previous enquiry's status color.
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

        // Each tag is keyed by the view's own id. The shared listener can therefore read the bound
        // enquiry back with getTag, using the id of whichever view was clicked.
        holder.imvArrow.setTag(R.id.imvArrow, current);
        holder.llMid.setTag(R.id.llMid, current);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The last row gets no side margins and a 65 dp bottom margin converted to pixels. At
        // density 2.0 that is 130 px; at 1.5 it is 97.5, which the int cast truncates to 97. Every
        // other row gets 8 on each side, passed to setMargins as pixels.
        if (position == enquiries.size() - 1) {
            layoutParams.setMargins(0, 0, 0, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 65, context.getResources().getDisplayMetrics()));
        } else {
            layoutParams.setMargins(8, 8, 8, 8);
        }
        // New params are set on every bind, so a holder recycled from the last position drops its
        // large bottom margin.
        holder.llMainLayout.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return enquiries.size();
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
