/*
 * Binds one student's per-batch report entries into RecyclerView rows that show the teachers,
 * batch name, attendance and test percentages, and a fee-due flag. The caller supplies the list, a
 * shared click listener and the student's name. onBindViewHolder copies that name into each bean
 * and attaches the bean to three clickable sections, so the listener can read the whole entry back
 * from the clicked view's tag. Small indicator icons appear only when the entry has attendance
 * records, test results or an unpaid fee.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.StudentReportData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.util.List;

public class ReportStudentAdapter extends RecyclerView.Adapter<ReportStudentAdapter.ScheduledAdapterViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<StudentReportData.DataBean.ReportBean> list;
    private DisplayImageOptions options;
    private String name = "",profile = "";

    /**
     * The list is kept by reference and getItemCount reads its size on every call, so the caller
     * must send the matching notify calls after changing it.
     */
    public ReportStudentAdapter(Context context, View.OnClickListener onClickListener
            , List<StudentReportData.DataBean.ReportBean> list, String name, String profile) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;
        this.name = name;
        this.profile = profile;
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Inflating with the parent and attachToRoot false gives the row params from its XML.
        // Replacing them here discards that XML width, height and margins, so every row fills the
        // list's width and wraps its content's height.
        final View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.report_student_list_row, viewGroup, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        ScheduledAdapterViewHolders rcv = new ScheduledAdapterViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduledAdapterViewHolders holder, int position) {
        // Any exception during binding is printed and not rethrown. Binding stops at the failing
        // step, and the row's later views are not updated.
        try {
            StudentReportData.DataBean.ReportBean data = list.get(position);

            // Writes the name into the bean itself, so a listener that gets this bean through a
            // tag also sees the student's name.
            data.setStudentName(name);

            String teacher = "";

            // Each name gets " ," appended, so teachers A and B give "A ,B ,". A null teachers
            // list throws here and is caught below.
            for (StudentReportData.DataBean.ReportBean.TeachersBean teachersBean : data.getTeachers()) {
                teacher = teacher + teachersBean.getName() + " ,";
            }

            holder.txtTeacherName.setText("Teachers: " + teacher);

            holder.txtBatchName.setText(data.getName());

            // "##.##" keeps at most two decimals and drops trailing zeros. For example, 87.456
            // shows as "87.46%" and 90.0 as "90%".
            holder.txtClassAttend.setText(new DecimalFormat("##.##").format(data.getAttendance_percentage()) + "%");

            holder.txtTest.setText(new DecimalFormat("##.##").format(data.getTest_average()) + "%");

            if (data.isFee_due()) {
                holder.txtFeeDue.setText("Yes");
            } else {
                holder.txtFeeDue.setText("No");
            }

            // All three sections share one listener and each carries the bean as its tag, so the
            // listener must tell sections apart by view and read the entry from getTag.
            holder.rlAttendance.setOnClickListener(onClickListener);
            holder.rlAttendance.setTag(data);

            holder.rlTest.setTag(data);
            holder.rlFee.setTag(data);

            holder.rlTest.setOnClickListener(onClickListener);
            holder.rlFee.setOnClickListener(onClickListener);

            // Visibility is set in both branches because holders are recycled and would otherwise
            // keep the previous row's icon state.
            if (data.getAttendance() != null && data.getAttendance().size() > 0) {
                holder.imvAttend.setVisibility(View.VISIBLE);
            } else {
                holder.imvAttend.setVisibility(View.GONE);
            }

            if (data.getTest_results() != null && data.getTest_results().size() > 0) {
                holder.imvTest.setVisibility(View.VISIBLE);
            } else {
                holder.imvTest.setVisibility(View.GONE);
            }

            // The fee icon follows the same fee_due flag as the Yes/No text above.
            if (data.isFee_due()) {
                holder.imvFee.setVisibility(View.VISIBLE);
            } else {
                holder.imvFee.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per inflated row, so each bind reuses these references instead
     * of searching the hierarchy again.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtBatchName, txtClassAttend, txtTest
                , txtFeeDue, txtJoin, txtTeacherName;

        private ImageView imvAttend, imvTest, imvFee;

        private RelativeLayout rlAttendance, rlTest, rlFee;

        public ScheduledAdapterViewHolders(View view) {
            super(view);
            txtBatchName = view.findViewById(R.id.txtBatchName);
            txtClassAttend = view.findViewById(R.id.txtClassAttend);
            txtTest = view.findViewById(R.id.txtTest);
            txtFeeDue = view.findViewById(R.id.txtFeeDue);
            rlAttendance = view.findViewById(R.id.rlAttendance);
            rlTest = view.findViewById(R.id.rlTest);
            rlFee = view.findViewById(R.id.rlFee);
            imvAttend = view.findViewById(R.id.imvAttend);
            imvTest = view.findViewById(R.id.imvTest);
            txtTeacherName = view.findViewById(R.id.txtTeacherName);
            imvFee = view.findViewById(R.id.imvFee);
            txtJoin = view.findViewById(R.id.txtJoin);
        }
    }
}
