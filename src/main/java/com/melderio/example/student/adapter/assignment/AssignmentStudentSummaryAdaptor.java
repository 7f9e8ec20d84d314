/*
 * Builds a RecyclerView timeline of an assignment's updates followed by one extra action row.
 * Update rows (view type 0) show a date, a status line and, unless hidden, a nested list of
 * attachments. The first row shows the creation date, middle rows show past submissions and
 * teacher feedback, and the last row shows the current state: checked with marks, awaiting check,
 * or a draft being prepared. The trailing row (view type 1) offers a submit or edit button unless
 * the last update came from a teacher. updateAttachmentList refreshes the last row's list after
 * the caller changes studentAttachmentList.
 */
package com.melderio.example.student.adapter.assignment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.adapter.assignment.AssignmentAdaptorTeacher;
import com.melderio.example.teacher.dao.assignment.Attachment;
import com.melderio.example.teacher.dao.assignment.Update;
import com.melderio.example.utils.Util;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AssignmentStudentSummaryAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Update> updateList;
    /**
     * Zero means the assignment has no marks, so the score line stays hidden even for a checked
     * assignment.
     */
    private int totalMark;
    private int marks;

    /**
     * Kept as the caller's own list reference, so edits made by the caller appear in the last row
     * once updateAttachmentList is called.
     */
    private ArrayList<Attachment> studentAttachmentList;
    private Context mContext;
    /**
     * Adapter of the last row's nested list; it stays null until that row binds with its list
     * visible, and is replaced on each such bind.
     */
    private EditAssignmentAdaptorStudent editAssignmentAdaptorStudent;
    private View.OnClickListener onClickListener;
    private String createDate;


    public AssignmentStudentSummaryAdaptor(Context mContext, View.OnClickListener onClickListener, List<Update> moduleList,
                                           ArrayList<Attachment> attachmentList, String createDate, int totalMark, int marks) {
        this.onClickListener = onClickListener;
        this.updateList = moduleList;
        this.createDate = createDate;
        this.mContext = mContext;
        this.totalMark = totalMark;
        this.marks = marks;
        this.studentAttachmentList = attachmentList;
    }


    @Override
    public int getItemViewType(int position) {
        // The position one past the last update is the action row; with 3 updates, positions 0 to
        // 2 are type 0 and position 3 is type 1.
        if (position == updateList.size())
            return 1;
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        if (viewType == 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.assignment_student_summary_card_layout, parent, false);

            return new MyViewHolder(v);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.assignment_review_button_layout, parent, false);

            return new MyViewHolder1(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        try {
            switch (holder.getItemViewType()) {
                case 0: {
                    MyViewHolder myViewHolder = (MyViewHolder) holder;
                    Update update = updateList.get(i);
                    boolean isListHide = false;
                    // Holders are recycled, so these views are hidden first; otherwise remarks or
                    // marks from a previously bound row could remain visible.
                    myViewHolder.txtRemark.setVisibility(View.GONE);
                    myViewHolder.txtTeacherRemark.setVisibility(View.GONE);
                    myViewHolder.txtYourMark.setVisibility(View.GONE);
                    myViewHolder.txtStudentMark.setVisibility(View.GONE);

                    // The status color is reset to black for the same reason, since later branches
                    // may turn it green or red.
                    myViewHolder.txtSubmittedDateTimeInstruction.setTextColor(mContext.getResources().getColor(R.color.material_black));

                    // The first row always shows the creation date and attachment heading whatever
                    // its type; with a single update this branch wins, so the last-row logic never
                    // runs.
                    if (i == 0) {
                        myViewHolder.txtSubmittedDateTime.setText(createDate);
                        myViewHolder.view21.setVisibility(View.GONE);
                        myViewHolder.txtSubmittedDateTimeInstruction.setText(mContext.getResources().getString(R.string.assignment_attachments));
                    } else {

                        if (i == updateList.size() - 1) {
                            // Shown again here because a recycled holder may have had it hidden by
                            // the first row.
                            if (myViewHolder.view21.getVisibility() == View.GONE)
                                myViewHolder.view21.setVisibility(View.VISIBLE);

                            if (update.getType().equalsIgnoreCase("teacher")) {

                                myViewHolder.txtSubmittedDateTime.setText(getFormatedTime(update.getDate()));
                                myViewHolder.txtSubmittedDateTimeInstruction.setText(mContext.getResources().getString(R.string.your_assignment_is_checked));
                                myViewHolder.txtSubmittedDateTimeInstruction.setTextColor(mContext.getResources().getColor(R.color.text_color_green));
                                myViewHolder.txtRemark.setVisibility(View.VISIBLE);
                                myViewHolder.txtTeacherRemark.setVisibility(View.VISIBLE);
                                if (update.getRemarks() != null)
                                    myViewHolder.txtTeacherRemark.setText(update.getRemarks());

                                if (totalMark != 0) {
                                    myViewHolder.txtYourMark.setVisibility(View.VISIBLE);
                                    myViewHolder.txtStudentMark.setVisibility(View.VISIBLE);
                                    // For example, marks 7 and totalMark 10 display as "7/10".
                                    myViewHolder.txtStudentMark.setText(String.format("%d/%d", marks, totalMark));
                                }

                                // A checked assignment shows no attachment list in its final row.
                                isListHide = true;

                            } else {
                                myViewHolder.txtSubmittedDateTime.setText(mContext.getResources().getString(R.string.now));

                                // A first attachment whose id is "New" marks an unsent draft.
                                // Exactly two updates (creation plus draft) means a first
                                // submission; more means a resubmission. For example, a size of 2
                                // gives submit and a size of 4 gives re-submit.
                                if(update.getAttachments().size()>0 && update.getAttachments().get(0).getId().equalsIgnoreCase("New")){
                                    if (updateList.size() == 2)
                                        myViewHolder.txtSubmittedDateTimeInstruction.setText(mContext.getResources().getString(R.string.submit_the_assignment));
                                    else
                                        myViewHolder.txtSubmittedDateTimeInstruction.setText(mContext.getResources().getString(R.string.re_submit_the_assignment));
                                }else{
                                    // Without a draft, the latest student update is waiting for
                                    // review, and its attachments are hidden.
                                    myViewHolder.txtSubmittedDateTimeInstruction.setText(mContext.getResources().getString(R.string.your_assignment_is_to_be_checked));
                                    isListHide = true;
                                }

                            }
                        } else {
                            // Middle rows: a teacher update means the work was sent back (shown in
                            // red with remarks), while a student update is a past submission.
                            myViewHolder.txtSubmittedDateTime.setText(getFormatedTime(update.getDate()));
                            if (update.getType().equalsIgnoreCase("teacher")) {

                                myViewHolder.txtSubmittedDateTimeInstruction.setText(mContext.getResources().getString(R.string.your_assignment_needs_attention));
                                myViewHolder.txtSubmittedDateTimeInstruction.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
                                myViewHolder.txtRemark.setVisibility(View.VISIBLE);
                                myViewHolder.txtTeacherRemark.setVisibility(View.VISIBLE);
                                if (update.getRemarks() != null)
                                    myViewHolder.txtTeacherRemark.setText(update.getRemarks());

                            } else {
                                myViewHolder.txtSubmittedDateTimeInstruction.setText(mContext.getResources().getString(R.string.you_submitted_the_assignment));
                            }
                        }
                    }
                    if (isListHide) {
                        myViewHolder.rvSubmittedDoc.setVisibility(View.GONE);
                    } else {
                        myViewHolder.rvSubmittedDoc.setVisibility(View.VISIBLE);
                        // A fresh layout manager is set on every bind, so a recycled nested list
                        // never keeps the previous one.
                        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext);
                        myViewHolder.rvSubmittedDoc.setLayoutManager(layoutManager);
                        // Only the last row is backed by studentAttachmentList through the student
                        // adapter; earlier rows show that update's own attachments through
                        // AssignmentAdaptorTeacher.
                        if (i == updateList.size() - 1) {
                            editAssignmentAdaptorStudent = new EditAssignmentAdaptorStudent(mContext, studentAttachmentList, onClickListener);
                            myViewHolder.rvSubmittedDoc.setAdapter(editAssignmentAdaptorStudent);
                        } else {

                            AssignmentAdaptorTeacher assignmentAdaptorTeacher = new AssignmentAdaptorTeacher(mContext, update.getAttachments(), onClickListener);
                            myViewHolder.rvSubmittedDoc.setAdapter(assignmentAdaptorTeacher);
                        }

                    }
                    break;
                }
                case 1: {
                    MyViewHolder1 myViewHolder1 = (MyViewHolder1) holder;

                    // The action is hidden once a teacher update is last; otherwise the same "New"
                    // first-attachment test picks the submit or the edit label.
                    if (updateList.get(updateList.size() - 1).getType() != null && updateList.get(updateList.size() - 1).getType().equalsIgnoreCase("teacher")) {

                        myViewHolder1.mbReview.setVisibility(View.GONE);

                    } else {
                        myViewHolder1.mbReview.setVisibility(View.VISIBLE);
                        // The button shares one listener with the attachment lists, so that
                        // listener has to tell the clicked views apart itself.
                        myViewHolder1.mbReview.setOnClickListener(onClickListener);
                        if(updateList.get(updateList.size() - 1).getAttachments().size()>0 && updateList.get(updateList.size() - 1).getAttachments().get(0).getId().equalsIgnoreCase("New"))
                            myViewHolder1.mbReview.setText(mContext.getResources().getString(R.string.submit));
                        else
                            myViewHolder1.mbReview.setText(mContext.getResources().getString(R.string.edit_your_submission));

                    }
                }
                // Case 1 has no break and falls into this case, which only breaks; getItemViewType
                // never produces 2.
                case 2:
                    break;

            }
        }catch (Exception e){
            // Any exception during binding is printed and the row stays as far as it got. For
            // example, an empty update list makes the action row call get(-1), which lands here.
            e.printStackTrace();
        }
    }

    public void updateAttachmentList() {
        try {
            if (editAssignmentAdaptorStudent != null) {
                // Only redraws the nested list; it does nothing until the last row has bound with
                // its attachment list visible.
                editAssignmentAdaptorStudent.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Always one more than the updates for the action row, so an empty list still yields one
        // row.
        return updateList.size() + 1;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtSubmittedDateTime, txtSubmittedDateTimeInstruction, txtSubmittedAssinDescription;
        private RecyclerView rvSubmittedDoc;
        private View view21;
        private TextView txtRemark, txtTeacherRemark, txtYourMark,txtStudentMark;


        public MyViewHolder(View v) {
            super(v);
            view21=v.findViewById(R.id.view21);
            txtSubmittedDateTime = (TextView) v.findViewById(R.id.txtSubmittedDateTime);
            txtSubmittedDateTimeInstruction = (TextView) v.findViewById(R.id.txtSubmittedDateTimeInstruction);
            txtSubmittedAssinDescription = (TextView) v.findViewById(R.id.txtSubmittedAssinDescription);
            txtRemark = (TextView) v.findViewById(R.id.txtRemark);
            txtTeacherRemark = (TextView) v.findViewById(R.id.txtTeacherRemark);
            txtYourMark = (TextView) v.findViewById(R.id.txtYourMark);
            txtStudentMark = (TextView) v.findViewById(R.id.txtStudentMark);
            rvSubmittedDoc = (RecyclerView) v.findViewById(R.id.rvSubmittedDoc);

        }
    }

    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        private MaterialButton mbReview;


        public MyViewHolder1(View v) {
            super(v);
            mbReview = (MaterialButton) v.findViewById(R.id.mbReview);
        }
    }

    /**
     * Converts the server timestamp with Util into "dd MMMM hh:mm aa", then swaps the two-digit
     * day for the plain number plus Util's suffix. For example, "05 March 02:30 PM" becomes 5,
     * then getDayOfMonthSuffix(5), then " March 02:30 PM". A null date gives an empty string, and
     * any parsing failure gives the NA string.
     */
    private String getFormatedTime(String date) {
        try {
            String formattedDate = "";
            if (date == null) {
                formattedDate = "";
            } else {
                formattedDate = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM hh:mm aa", date);
                int startDay = Integer.parseInt(formattedDate.substring(0, 2));
                // Locale.ENGLISH keeps the day number in ASCII digits whatever the device locale.
                formattedDate = String.format(Locale.ENGLISH, "%d%s%s", startDay, Util.getDayOfMonthSuffix(startDay), formattedDate.substring(2));
            }
            return formattedDate;
        } catch (Exception e) {
            e.printStackTrace();
            return mContext.getResources().getString(R.string.NA);
        }
    }

}
