/*
 * RecyclerView adapter for unpaid fee installments. Each row shows the installment amount with a
 * rupee sign, the student's name, the fee group name, the student's photo, and a due label. The
 * label compares the due date, parsed as UTC, with the current time. It reads due today, overdue
 * by N days, or due in N days, each in its own colour. If the date fails to parse, the label is
 * left unchanged and the error is only printed.
 */
package com.melderio.example.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.student.dao.FeeStudentData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FeeDuePaymentListAdapter extends RecyclerView.Adapter<FeeDuePaymentListAdapter.MyViewHolder> {

    private List<FeeStudentData.DueBean> duefeelistresponseTeacher;
    private Context context;
    private DisplayImageOptions options;

    public FeeDuePaymentListAdapter(Context context, List<FeeStudentData.DueBean> duefeelistresponseTeacher) {
        this.duefeelistresponseTeacher = duefeelistresponseTeacher;
        this.context = context;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fee_detail_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Precondition: installment, student and fee group are all present, since their getters
        // are called directly.
        FeeStudentData.DueBean mDate = duefeelistresponseTeacher.get(position);
        holder.student_fee.setText("₹" + mDate.getInstallment().getAmount());
        holder.student_name.setText(mDate.getStudent().getName());
        holder.subject_name.setText(mDate.getFee_group().getName());
        String date = mDate.getInstallment().getDue_date();
        // The pattern quotes 'Z' as a literal, so the zone is not parsed and the time is read in
        // UTC, as set on the formatter.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date cDate = new Date();
        try {
            Date oldDate = formatter.parse(date);
            // A positive diff means the due moment is already past.
            long diff = cDate.getTime() - oldDate.getTime();
            // "Due today" when the due date falls on the current local calendar day.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            // dayFormat uses the device zone, so both dates are compared as local calendar days.
            // This check wins over the overdue branch even when the due time earlier today has
            // passed.
            if (dayFormat.format(oldDate).equals(dayFormat.format(cDate))) {
                holder.date.setText(R.string.Due_today);
                holder.date.setTextColor(Color.parseColor("#4B43FF"));
            } else if (diff > 0) {
                // Days are truncated: 36 hours overdue shows 1. A due time 20 hours ago that fell
                // on the previous local day shows 0.
                holder.date.setText(context.getResources().getString(R.string.Over_due) + " " + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + " " + context.getResources().getString(R.string.days));
                holder.date.setTextColor(Color.parseColor("#F30B0B"));
            } else {
                // For a future due date the diff is negative, and convert truncates toward zero,
                // so 30 hours ahead gives -1 and Math.abs makes it 1.
                holder.date.setText(context.getResources().getString(R.string.Due_in) + " " + Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)) + " " + context.getResources().getString(R.string.days));
                holder.date.setTextColor(Color.parseColor("#43FE9B"));
            }
        } catch (Throwable throwable) {
            // Catching Throwable covers a ParseException and a null due-date string; the photo
            // below still loads.
            throwable.printStackTrace();
        }
        // Sits outside the try, so the photo loads whether or not the label was set; the profile
        // path is appended to the base URL.
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + mDate.getStudent().getProfileimage(), holder.image_student, options);
    }

    @Override
    public int getItemCount() {
        return duefeelistresponseTeacher.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView date, subject_name, student_fee, student_name;
        private ImageView image_student;

        public MyViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date);
            subject_name = view.findViewById(R.id.subject_name);
            student_fee = view.findViewById(R.id.student_fee);
            student_name = view.findViewById(R.id.student_name);
            image_student = view.findViewById(R.id.image_student);
        }
    }
}
