/*
 * Binds a list of upcoming fees to rows of the fee-detail layout. Each row shows the name, batch,
 * amount and a profile image from the shared ImageLoader. A status label compares the entry's UTC
 * timestamp with the current time and reads due today, overdue by whole days, or due in whole
 * days, each in its own color. RecyclerView calls create and bind per row, and getItemCount reads
 * the list passed to the constructor.
 */
package com.melderio.example.parent.adapter.manageFeeForParent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.dao.parent_fee.Upcominglist;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FeeUpcomingPaymentListAdapterParent extends RecyclerView.Adapter<FeeUpcomingPaymentListAdapterParent.MyViewHolder> {

    private ArrayList<Upcominglist> upcomingFeeList;
    private DisplayImageOptions options;
    /**
     * Kept for resource lookups of label strings and colors during binding.
     */
    private Context context;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView date,subject_name,student_fee,student_name;
        private ImageView image_student;

        public MyViewHolder (View v) {
            super(v);
            date = v.findViewById(R.id.date);
            subject_name = v.findViewById(R.id.subject_name);
            student_fee = v.findViewById(R.id.student_fee);
            student_name = v.findViewById(R.id.student_name);
            image_student = v.findViewById(R.id.image_student);
        }
    }

    public FeeUpcomingPaymentListAdapterParent(Context context, ArrayList<Upcominglist> upcomingFeeList) {
        this.upcomingFeeList = upcomingFeeList;
        this.context=context;
        // These options are shared by every row: images are cached in memory and on disk and
        // rotated by their EXIF data.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    @Override
    public FeeUpcomingPaymentListAdapterParent.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches it.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fee_detail_list, parent, false);
        FeeUpcomingPaymentListAdapterParent.MyViewHolder MyViewHolder = new FeeUpcomingPaymentListAdapterParent.MyViewHolder(itemLayoutView);
        return MyViewHolder;
    }

    @Override
    public void onBindViewHolder(final FeeUpcomingPaymentListAdapterParent.MyViewHolder holder, final int position) {
        Upcominglist dataList = upcomingFeeList.get(position);
        holder.student_name.setText(dataList.getName());
        holder.subject_name.setText(dataList.getBatch());
        // The amount must be non-null here, since this call is outside the try block.
        holder.student_fee.setText(dataList.getAmount().toString());
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Runs before the date try block, so a bad date still leaves the image loading.
        imageLoader.displayImage(APIClient.getBaseUrl()+dataList.getProfileimage(),  holder.image_student,options);
        // Any Throwable from a null or malformed date is caught and printed, and the date view is
        // left unchanged.
        try {
            String due_date = dataList.getDate();
            // The literal 'Z' marks the timestamp as UTC, so the format is set to parse in UTC.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date currentDate = new Date();
            Date date = format.parse(due_date);
            // Positive when the due date has passed
            long diff = currentDate.getTime() - date.getTime();

            // "Due today" when the due date falls on the current local calendar day.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            // Tested first so a time earlier today, which gives a positive diff, shows "Due today"
            // and not "Over due 0 days"; the day comparison uses the device time zone.
            if (dayFormat.format(date).equals(dayFormat.format(currentDate))){
                holder.date.setText(R.string.Due_today);
                holder.date.setTextColor(context.getResources().getColor(R.color.due_today_blue_color));
            } else if (diff>0){
                // Whole days, truncated: an elapsed 2 days and 20 hours shows 2.
                holder.date.setText(context.getResources().getString(R.string.Over_due)+" "+ TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)+" "+ context.getResources().getString(R.string.days));
                holder.date.setTextColor(context.getResources().getColor(R.color.colorRed));
            }else {
                // For a future date diff is negative; truncation toward zero gives -0.9 days as 0,
                // so the label reads "Due in 0 days".
                long diffinDays2 = Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                holder.date.setText(context.getResources().getString(R.string.Due_in)+" "+ diffinDays2+" "+ context.getResources().getString(R.string.days));
                holder.date.setTextColor(context.getResources().getColor(R.color.due_in_green_color));
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Size of the caller's list, read on every call.
        return upcomingFeeList.size();
    }
}
