/*
 * Binds a list of upcoming fee installments into RecyclerView rows. Each row shows the student's
 * name, fee group name, installment amount, profile photo and a colored due-status label. The
 * constructor keeps the list and builds one image option set that every row reuses.
 * onCreateViewHolder inflates a row and MyViewHolder caches its views; onBindViewHolder then fills
 * them from the list item at that position. The due label comes from comparing the installment's
 * UTC due instant with the current time: same local day, already past, or still ahead.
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

public class FeeUpcomingPaymentListAdapter extends RecyclerView.Adapter<FeeUpcomingPaymentListAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    /**
     * Held by reference as passed in; getItemCount reads its size and onBindViewHolder indexes it
     * by adapter position.
     */
    private List<FeeStudentData.UpcomingBean> upcomingfeelistresponse;
    /**
     * Built once in the constructor, with memory and disk caching and EXIF orientation, and shared
     * by every bind.
     */
    private DisplayImageOptions options;
    private Context context;

    public FeeUpcomingPaymentListAdapter(Context ctx, List<FeeStudentData.UpcomingBean> upcomingfeelistresponse) {
        inflater = LayoutInflater.from(ctx);
        this.upcomingfeelistresponse = upcomingfeelistresponse;
        this.context = ctx;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fee_detail_list, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        FeeStudentData.UpcomingBean feeupcomingdata = upcomingfeelistresponse.get(position);
        holder.student_name.setText(feeupcomingdata.getStudent().getName());
        holder.subject_name.setText(feeupcomingdata.getFee_group().getName());
        // The amount is printed as getAmount returns it, after a leading space and the rupee sign.
        holder.student_fee.setText(" ₹" + feeupcomingdata.getInstallment().getAmount());
        String  mystringdate = feeupcomingdata.getInstallment().getDue_date();

        // The photo URL is the API base URL joined directly with the student's profile image path.
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + feeupcomingdata.getStudent().getProfileimage(),
                holder.image_student, options);
       // Holds the format of the date & time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The Z in the pattern is a quoted literal, so without this zone the due string would be
        // read as device-local time rather than UTC.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            //Parses the date to the format
            Date mytoday = new Date();
            Date myduedate = sdf.parse(mystringdate);
            // Positive means the due instant has passed. "Due today" when the due date falls on
            // the current local calendar day.
            long diffInTime = (mytoday.getTime()- myduedate.getTime());
            // This format uses the device zone, so "today" is a local calendar match, tested
            // before the sign of diffInTime; a due instant a few hours ago or ahead on the same
            // local day lands here.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            if(dayFormat.format(myduedate).equals(dayFormat.format(mytoday))){
                holder.date.setText(R.string.Due_today);
                holder.date.setTextColor(Color.parseColor("#4B43FF"));
            } else  if (diffInTime>0){
                // convert truncates toward zero, so overdue by 1 day 23 hours shows 1 day.
                long days = TimeUnit.DAYS.convert(diffInTime, TimeUnit.MILLISECONDS);
                holder.date.setText(context.getResources().getString(R.string.Over_due) +" "+days+" "+context .getResources().getString(R.string.days));
                holder.date.setTextColor(Color.parseColor("#F30B0B"));
            } else {
                // The remaining case is a future due instant, so the difference is negative and
                // made positive; due in 30 hours shows 1 day, and due in 5 hours on the next local
                // day shows 0 days.
                diffInTime = Math.abs(diffInTime);
                long days =TimeUnit.DAYS.convert(diffInTime, TimeUnit.MILLISECONDS);
                holder.date.setText(context.getResources().getString(R.string.Due_in)+" "+days+" "+ context.getResources().getString(R.string.days));
                holder.date.setTextColor(Color.parseColor("#eb330e"));
            }
        }
        catch (Throwable e) {
            // A parse failure or a missing due date is only printed; the date label is not set in
            // this bind.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return upcomingfeelistresponse.size();
    }

    /**
     * Looks up the row's views once per inflated row, so each bind reuses them instead of
     * searching the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView date, subject_name, student_fee, student_name;
        ImageView image_student;

        public MyViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            subject_name = itemView.findViewById(R.id.subject_name);
            student_fee = itemView.findViewById(R.id.student_fee);
            student_name = itemView.findViewById(R.id.student_name);
            image_student = itemView.findViewById(R.id.image_student);
        }
    }

}
