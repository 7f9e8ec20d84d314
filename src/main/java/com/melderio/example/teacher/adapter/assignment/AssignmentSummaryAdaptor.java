/*
 * Shows one student's assignment history as a timeline, followed by a single review button.
 * Positions 0 to list.size()-1 show Update entries as summary rows, and the next position shows
 * the button. getItemCount, getItemViewType and onCreateViewHolder must all agree on that extra
 * slot. The first row announces publication using the createDate string passed in. Each later row
 * shows its own formatted date and then either a submission line naming the student or a remarks
 * entry. Every row holds its own attachment list through AssignmentAdaptorTeacher, and the same
 * click listener serves those attachment cards and the review button.
 */
package com.melderio.example.teacher.adapter.assignment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.assignment.Update;
import com.melderio.example.utils.Util;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.button.MaterialButton;

import java.util.List;
import java.util.Locale;

public class AssignmentSummaryAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private View.OnClickListener onClickListener;
    private List<Update> list;
    private String createDate, studentName;
    private Context mContext;

    public AssignmentSummaryAdaptor(Context mContext, View.OnClickListener onClickListener, List<Update> list, String createDate, String studentName) {
        this.onClickListener = onClickListener;
        this.list = list;
        this.createDate = createDate;
        this.mContext = mContext;
        this.studentName = studentName;
    }

    // The extra last position holds the review button.
    @Override
    public int getItemViewType(int position) {
        // With three updates, positions 0 to 2 are type 0 and position 3 is type 1. With an empty
        // list, position 0 is the button.
        if (position == list.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type has its own layout and holder class, and onBindViewHolder casts using the
        // same numbers, so a new type must be added in all three places.
        if (viewType == 0) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.assignment_summery_layout, parent, false);
            return new AssignmentSummaryAdaptor.MyViewHolder(item);
        } else {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.assignment_review_button_layout, parent, false);
            return new AssignmentSummaryAdaptor.MyViewHolder1(item);
        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private View view21;
        private TextView txtSubmittedDateTime, txtSubmittedDateTimeInstruction, txtSubmittedAssinDescription;
        private RecyclerView rvSubmittedDoc;

        public MyViewHolder(View itemView) {
            super(itemView);
            view21 = itemView.findViewById(R.id.view21);
            txtSubmittedDateTime = itemView.findViewById(R.id.txtSubmittedDateTime);
            txtSubmittedDateTimeInstruction = itemView.findViewById(R.id.txtSubmittedDateTimeInstruction);
            txtSubmittedAssinDescription = itemView.findViewById(R.id.txtSubmittedAssinDescription);
            rvSubmittedDoc = itemView.findViewById(R.id.rvSubmittedDoc);
        }
    }

    public class MyViewHolder1 extends RecyclerView.ViewHolder {
        private MaterialButton mbReview;

        public MyViewHolder1(View itemView) {
            super(itemView);
            mbReview = itemView.findViewById(R.id.mbReview);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        try {
            // Switching on the holder's type rather than the position makes the cast match the
            // holder that onCreateViewHolder built.
            switch (holder1.getItemViewType()) {
                case 0:
                    AssignmentSummaryAdaptor.MyViewHolder holder = ((AssignmentSummaryAdaptor.MyViewHolder) holder1);
                    Update data = list.get(position);
                    // Row 0 ignores its Update's date and type. It shows createDate exactly as
                    // given, with no formatting, together with the published message, and hides
                    // the connector view21 and the description.
                    if (position == 0) {
                        holder.txtSubmittedDateTime.setText(createDate);
                        holder.view21.setVisibility(View.GONE);
                        holder.txtSubmittedDateTimeInstruction.setText(mContext.getResources().getString(R.string.assignment_was_published));
                        holder.txtSubmittedAssinDescription.setVisibility(View.GONE);
                    } else {
                        // Holders are recycled, so a later row must show view21 again after a
                        // former row 0 hid it.
                        if (holder.view21.getVisibility() == View.GONE) {
                            holder.view21.setVisibility(View.VISIBLE);
                        }
                        holder.txtSubmittedDateTime.setText(getFormatedTime(data.getDate()));
                        // Only a case-insensitive match of "student" counts as a submission; any
                        // other type is treated as a remarks entry. A null type throws, and the
                        // catch below leaves the row partly bound.
                        if (data.getType().equalsIgnoreCase("student")) {
                            holder.txtSubmittedDateTimeInstruction.setText(String.format("%s %s", studentName, mContext.getString(R.string.submitted_the_assignment)));
                            holder.txtSubmittedAssinDescription.setVisibility(View.GONE);
                        } else {
                            // An empty remarks string hides the description, so a recycled holder
                            // does not keep the previous row's text.
                            if (!data.getRemarks().isEmpty()) {
                                holder.txtSubmittedAssinDescription.setText(data.getRemarks());
                                holder.txtSubmittedAssinDescription.setVisibility(View.VISIBLE);
                            } else {
                                holder.txtSubmittedAssinDescription.setVisibility(View.GONE);
                            }

                            holder.txtSubmittedDateTimeInstruction.setText(mContext.getResources().getString(R.string.remarks));
                        }
                    }
                    // A new layout manager and nested adapter are created on every bind, so the
                    // row always shows this Update's attachments. Flexbox wraps the cards onto new
                    // lines.
                    FlexboxLayoutManager manager = new FlexboxLayoutManager(mContext);
                    holder.rvSubmittedDoc.setLayoutManager(manager);
                    AssignmentAdaptorTeacher adaptorTeacher = new AssignmentAdaptorTeacher(mContext, data.getAttachments(), onClickListener);
                    holder.rvSubmittedDoc.setAdapter(adaptorTeacher);
                    break;
                case 1:
                    ((AssignmentSummaryAdaptor.MyViewHolder1) holder1).mbReview.setOnClickListener(onClickListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count includes one extra slot for the review button, so it is never less than 1.
        return list.size() + 1;
    }

    /**
     * Works like the submitted list's formatter but uses the full month pattern. A null date
     * returns an empty string rather than NA, and a failed conversion returns NA. For example,
     * converted text starting with "12" parses to 12, and Util's suffix for 12 follows that
     * number.
     */
    private String getFormatedTime(String data) {
        try {
            if (data != null) {
                String formatedDate = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM hh:mm aa", data);
                int date = Integer.parseInt(formatedDate.substring(0, 2));
                return String.format(Locale.ENGLISH, "%d%s%s", date, Util.getDayOfMonthSuffix(date), formatedDate.substring(2));
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return mContext.getResources().getString(R.string.NA);
        }
    }
}
