/*
 * Binds a list of AssignmentListModel entries to RecyclerView cards inflated from
 * assignment_card_layout, one card per element, showing name, subject and a formatted date taken
 * from the model's createdAt value. The option and view buttons on every card share the caller's
 * click listener and carry tags so that listener can tell which assignment was touched. The list
 * is held by reference, so changes made elsewhere show up only after the adapter is notified.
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
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;

import java.util.List;
import java.util.Locale;

public class PreviousAssignmentTeacherAdopter extends RecyclerView.Adapter<PreviousAssignmentTeacherAdopter.MyViewHolder> {

    private Context context;
    private View.OnClickListener onClickListener;
    private List<AssignmentListModel> list;


    public PreviousAssignmentTeacherAdopter(Context context, View.OnClickListener onClickListener, List<AssignmentListModel> list) {

        this.context = context;
        this.onClickListener = onClickListener;
        this.list = list;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageButton imbOption;
        private TextView txtAssignmentName;
        private TextView txtSubjectName;
        private TextView txtSubmissionDate;
        private MaterialButton btnView;
        private LinearLayout llMainLayout;

        public MyViewHolder(View view){
            super(view);

            imbOption = view.findViewById(R.id.imbOption);
            txtAssignmentName = view.findViewById(R.id.txtAssignmentName);
            txtSubjectName = view.findViewById(R.id.txtSubjectName);
            txtSubmissionDate = view.findViewById(R.id.txtSubmissionDate);
            imbOption = view.findViewById(R.id.imbOption);
            btnView = view.findViewById(R.id.btnView);
            llMainLayout = view.findViewById(R.id.llMainLayout);

        }
    }

    @Override
    public PreviousAssignmentTeacherAdopter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.assignment_card_layout, parent, false);

        return new PreviousAssignmentTeacherAdopter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PreviousAssignmentTeacherAdopter.MyViewHolder holder, int position) {

        try {

            // The option button's tag holds only the id under key R.id.imbOption, and the view
            // button's tag holds the whole model under key R.id.btnView; the shared listener has
            // to read them back with these same keys.
            AssignmentListModel assignmentListModel = list.get(position);
            holder.imbOption.setOnClickListener(onClickListener);
            holder.imbOption.setTag(R.id.imbOption,assignmentListModel.getId());
            holder.btnView.setTag(R.id.btnView,assignmentListModel);
            holder.btnView.setOnClickListener(onClickListener);
            holder.txtAssignmentName.setText(assignmentListModel.getName());
            holder.txtSubjectName.setText(assignmentListModel.getSubject());
            // The label comes from the ended_on string and the date from createdAt via
            // getFormatedTime, so a bad date shows the NA string instead of breaking the bind.
            holder.txtSubmissionDate.setText(String.format("%s: %s",context.getResources().getString(R.string.ended_on),
                    getFormatedTime(assignmentListModel.getCreatedAt())));

            RelativeLayout.LayoutParams lot = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Only the final row gets a 65dp bottom margin. Every other row is reset to zero
            // because holders are recycled, and a holder that once showed the last row would
            // otherwise keep the gap. At density 2.625, 65dp is 170.625px, which the int cast
            // truncates to 170.
            if (position == list.size() - 1){

                int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, context.getResources().getDisplayMetrics());
                lot.setMargins(0, 0, 0, i);
            }else {

                lot.setMargins(0, 0, 0, 0);
            }
            holder.llMainLayout.setLayoutParams(lot);

        }catch (Exception ex){

            // A failure here is only printed, so any views not yet reached keep what a recycled
            // holder last displayed.
            ex.printStackTrace();
        }

    }

    /**
     * Util.changeDateFormatLocal reformats the timestamp to "dd MMMM", for example "05 March".
     * "05" parses to 5, and " March" is appended after the suffix from Util.getDayOfMonthSuffix.
     * Any exception, including one from a result shorter than two characters, yields the NA
     * string.
     */
    private String getFormatedTime(String dateTime){

        String comment = "";

        try {

            comment = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", dateTime);

            int day = Integer.parseInt(comment.substring(0, 2));
            // Locale.ENGLISH keeps the day number in ASCII digits whatever the device locale is.
            comment = String.format(Locale.ENGLISH, "%d%s%s", day, Util.getDayOfMonthSuffix(day), comment.substring(2));

        } catch (Exception ex) {

            ex.printStackTrace();
            comment = context.getResources().getString(R.string.NA);
        }

        return comment;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
