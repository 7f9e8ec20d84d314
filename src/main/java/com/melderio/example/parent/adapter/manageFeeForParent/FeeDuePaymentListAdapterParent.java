/*
 * Binds a list of due fees to rows of the fee-detail layout, one row per Duelist entry. Each row
 * shows the amount, name, batch and a profile image fetched through the shared ImageLoader. It
 * also shows a colored status label built by comparing the entry's UTC timestamp with the current
 * time. RecyclerView calls onCreateViewHolder to inflate rows and onBindViewHolder to fill them,
 * and getItemCount reads the same list the caller passed in.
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
import com.melderio.example.dao.parent_fee.Duelist;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FeeDuePaymentListAdapterParent extends RecyclerView.Adapter<FeeDuePaymentListAdapterParent.MyViewHolder> {

    /**
     * Held by reference, not copied, so a caller that changes this list must notify the adapter
     * before the next layout pass.
     */
    private ArrayList<Duelist> dueFeelListParent;
    private DisplayImageOptions options;
    /**
     * Used only in onBindViewHolder to look up status strings and colors.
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

    public FeeDuePaymentListAdapterParent(Context context, ArrayList<Duelist> dueFeelListParent) {
        this.dueFeelListParent = dueFeelListParent;
        this.context = context;
        // One options object is shared by every row, so each image is cached in memory and on disk
        // and rotated per its EXIF data.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    @Override
    public FeeDuePaymentListAdapterParent.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed so the row gets its layout params, and attachToRoot stays false
        // because RecyclerView attaches rows itself.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fee_detail_list, parent, false);
        FeeDuePaymentListAdapterParent.MyViewHolder MyViewHolder = new FeeDuePaymentListAdapterParent.MyViewHolder(itemLayoutView);
        return MyViewHolder;
    }

    @Override
    public void onBindViewHolder(final FeeDuePaymentListAdapterParent.MyViewHolder holder, final int position) {
        Duelist dataList = dueFeelListParent.get(position);
        // The amount must be non-null here, since toString runs outside the try block below.
        holder.student_fee.setText(dataList.getAmount().toString());
        holder.student_name.setText(dataList.getName());
        holder.subject_name.setText(dataList.getBatch());
        String due_date=dataList.getDate();
        // The pattern quotes 'Z' as a literal, so the format is set to read the stamp in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Catches any Throwable, including a null or malformed date string; the date view then
        // keeps whatever text it already had.
        try {
            Date currentDate = new Date();
            Date date = format.parse(due_date);
            // Positive when the due date has passed, in milliseconds.
            long diff = currentDate.getTime()- date.getTime();
            //Get msec from each, and subtract.

            // "Due today" when the due date falls on the current local calendar day.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            // Tested before diff>0 so that a stamp from earlier today, which gives a positive
            // diff, reads "Due today" rather than "Over due 0 days"; dayFormat uses the device's
            // default time zone.
            if (dayFormat.format(date).equals(dayFormat.format(currentDate))){
                holder.date.setText(R.string.Due_today);
                holder.date.setTextColor(context.getResources().getColor(R.color.due_today_blue_color));
            } else if (diff>0){
                // DAYS.convert truncates, so a due time 3 days and 5 hours ago (277,200,000 ms)
                // shows 3 days.
                holder.date.setText(context.getResources().getString(R.string.Over_due)+" "+ TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)+" "+ context.getResources().getString(R.string.days));
                holder.date.setTextColor(context.getResources().getColor(R.color.colorRed));
            }else {
                // Here diff is negative; truncation toward zero turns -1.5 days into -1, and abs
                // gives 1.
                long diffinDays2 = Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                holder.date.setText(context.getResources().getString(R.string.Due_in)+" "+ diffinDays2+" "+ context.getResources().getString(R.string.days));
                holder.date.setTextColor(context.getResources().getColor(R.color.due_in_green_color));
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The stored image path is appended to the API base URL, and loading runs asynchronously
        // into the holder's ImageView.
        imageLoader.displayImage(APIClient.getBaseUrl()+dataList.getProfileimage(),  holder.image_student,options);
    }

    @Override
    public int getItemCount() {
        return dueFeelListParent.size();
    }
}
