/*
 * Binds a list of referral records to cards in a RecyclerView, showing name, institute, phone
 * number and a coloured status badge. Each card's action button appears only for states other than
 * Closed and Completed. Clicks go to one listener supplied by the caller, which finds the record
 * stored on the button under a keyed tag. The last card gets a large bottom margin and every other
 * card a small even margin.
 */
package com.melderio.example.teacher.adapter.refer_and_earn;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.refer_and_earn.TeacherReferralDataModel;

import java.util.List;

public class PreviousReferredTeacherListCardAda extends RecyclerView.Adapter<PreviousReferredTeacherListCardAda.MyViewHolder> {

    /**
     * The constructor stores this reference without copying the list. getItemCount and the
     * last-row check read its current size, so the caller must notify the adapter after changing
     * it.
     */
    private List<TeacherReferralDataModel> enquiries;
    private Context context;
    /**
     * One listener serves every card's action button and tells cards apart by the record stored
     * under the R.id.ibAction tag key.
     */
    private View.OnClickListener onClickListener;

    public PreviousReferredTeacherListCardAda(Context context, List<TeacherReferralDataModel> enquiries, View.OnClickListener onClickListener) {
        this.enquiries = enquiries;
        this.context = context;
        this.onClickListener = onClickListener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.refered_teacher_cards, parent, false);
        MyViewHolder vh = new MyViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TeacherReferralDataModel enquiry = enquiries.get(position);
        holder.tvName.setText(enquiry.getName());
        holder.tvInstituteName.setText(enquiry.getInstitute());
        // The number always gets a fixed +91 prefix and a space, so a stored value of 12345
        // appears as "+91 12345".
        holder.tvUserPhoneNumber.setText(String.format("+91 %s", enquiry.getPhoneNumber()));

        // Status text and colour come from comparing the state with localized string resources.
        // getState() must be non-null, and a state matching none of the four gets the pending
        // label and colour.
        if (enquiry.getState().equals(context.getResources().getString(R.string.processing))) {
            holder.tvStatus.setText(context.getResources().getString(R.string.processing));
            holder.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.light_violet));

        } else if (enquiry.getState().equals(context.getResources().getString(R.string.finalised))) {
            holder.tvStatus.setText(context.getResources().getString(R.string.finalised));
            holder.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.material_orange300));

        } else if (enquiry.getState().equals(context.getResources().getString(R.string.closed))) {
            holder.tvStatus.setText(context.getResources().getString(R.string.closed));
            holder.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.light_red_rose_color));

        } else if (enquiry.getState().equals(context.getResources().getString(R.string.completed))) {
            holder.tvStatus.setText(context.getResources().getString(R.string.completed));
            holder.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.colorlightgreen));

        } else {
            holder.tvStatus.setText(context.getResources().getString(R.string.pending));
            holder.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.color_question_attempted));
        }


        // Button visibility uses literal English state names instead. The else branch sets the
        // listener and tag again on every bind because holders are recycled.
        if (enquiry.getState().equals("Closed") || enquiry.getState().equals("Completed")) {
            holder.ibAction.setVisibility(View.GONE);
        } else {
            holder.ibAction.setVisibility(View.VISIBLE);
            holder.ibAction.setOnClickListener(onClickListener);
            holder.ibAction.setTag(R.id.ibAction, enquiry);
            // Pending records get the delete icon, and every other state that shows the button
            // gets the ic_whatsapp_grey icon.
            if (enquiry.getState().equals("Pending")) {
                holder.ibAction.setImageDrawable(context.getResources().getDrawable(R.drawable.recv_ic_delete));
            } else {
                holder.ibAction.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_whatsapp_grey));
            }
        }

        // New params are set on every bind, so a recycled view that was once the last row loses
        // its large bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (position == enquiries.size() - 1) {
            int dps = 65;
            // applyDimension scales 65 dp by screen density; for example, density 2.0 gives 130 px
            // of space below the final card.
            int pixel = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
            params.setMargins(0, 0, 0, pixel);
        } else {
            // Other cards get 8 on each side in raw pixels, since setMargins takes pixels, not dp.
            params.setMargins(8, 8, 8, 8);
        }
        holder.llMainLayout.setLayoutParams(params);
    }


    @Override
    public int getItemCount() {
        return enquiries.size();
    }

    /**
     * Looks up the card's views once per inflated layout so that later binds reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvUserPhoneNumber, tvInstituteName, tvName, tvStatus;
        private AppCompatImageButton ibAction;
        private LinearLayout llMainLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvUserPhoneNumber = itemView.findViewById(R.id.tvUserPhoneNumber);
            tvInstituteName = itemView.findViewById(R.id.tvInstituteName);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            ibAction = itemView.findViewById(R.id.ibAction);
            llMainLayout = itemView.findViewById(R.id.llMainLayout);
        }

    }

}
