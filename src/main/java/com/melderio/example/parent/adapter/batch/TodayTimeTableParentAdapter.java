/*
 * Lists one timetable entry per row. Each row shows a start time converted from minutes since
 * midnight to a 12-hour label, the entry name, its teacher's name and a picture that ImageLoader
 * loads from the API base URL joined with the entry's picture path. Each row's button opens
 * ParentBasicActivity with the attendance history label, the entry's id and a UTC timestamp. That
 * timestamp is built from the operational date moved back one day. The context, image options and
 * operational date are fixed at construction and shared by all rows.
 */
package com.melderio.example.parent.adapter.batch;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.EnumLabel;
import com.melderio.example.R;
import com.melderio.example.dao.BatchesResponseData;
import com.melderio.example.parent.view.activity.ParentBasicActivity;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class TodayTimeTableParentAdapter extends RecyclerView.Adapter<TodayTimeTableParentAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<BatchesResponseData.Today> todayBatchArrayList;
    private DisplayImageOptions options;
    /**
     * Used only when it has exactly three elements, passed to Calendar.set as year, zero-based
     * month and day. A null or differently sized array leaves the calendar on the current date.
     */
    private int[] operationalDate;


    public TodayTimeTableParentAdapter(Context context, ArrayList<BatchesResponseData.Today> todayBatchArrayList,int[] operationalDate) {
        this.todayBatchArrayList = todayBatchArrayList;
        this.context = context;
        // Built once and reused for every row. Images are cached in memory, and EXIF orientation
        // is applied.
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).build();
        this.operationalDate=operationalDate;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_timetable_list_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final BatchesResponseData.Today today = todayBatchArrayList.get(position);
        // time holds minutes since midnight
        Integer time = today.getTime();
        if (time != null) {
            NumberFormat formatter = new DecimalFormat("00");
            // For example, 810 gives hour 13 and minute 30, shown as 1:30 with the pm string. 750
            // gives 12:30 with pm.
            int hour = time / 60;
            int minute = time % 60;
            if (hour>=12) {
                // Hour 24, which is 1440 to 1499 minutes, is written as 00:mm with the am string
                // instead of being passed to the pm branch.
                if (hour==24){
                    holder.time.setText("00:" + formatter.format(minute) + context.getResources().getString(R.string.am));
                } else if (hour==12){
                    holder.time.setText(hour + ":" + formatter.format(minute) + context.getResources().getString(R.string.pm));
                }else {
                    holder.time.setText(  hour - 12 + ":" + formatter.format(minute) + context.getResources().getString(R.string.pm));
                }
            } else {
                // The hour is not padded, so 5 gives 0:05 with am and 540 gives 9:00 with am.
                holder.time.setText(hour + ":" + formatter.format(minute) + context.getResources().getString(R.string.am));
            }
        }else {
            holder.time.setText(context.getResources().getString(R.string.NA));
        }
        holder.txt_subject.setText(today.getName());

        // getTeacherId() must return a non-null object here, or binding throws.
        holder.txt_teacher_name.setText(today.getTeacherId().getName());

        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + today.getPicture(), holder.time_table_image, options);

        holder.takeAttendance.setOnClickListener(v->{

            TimeZone tz = TimeZone.getTimeZone("UTC");
            // A new formatter is created on each click and set to UTC, so the text carries UTC
            // hours and minutes followed by a literal Z.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
            df.setTimeZone(tz);
            Calendar calendar = Calendar.getInstance();
            // Calendar.set changes only year, month and day and keeps the current time of day.
            // After conversion to UTC, the formatted date can therefore differ from the local date
            // near midnight.
            if(operationalDate!=null && operationalDate.length==3)
                calendar.set(operationalDate[0],operationalDate[1],operationalDate[2]);
            // Moving back one day uses Calendar.add, which rolls correctly across month and year
            // boundaries.
            calendar.add(Calendar.DATE,-1);
            String date=df.format(calendar.getTime());
            Intent intent = new Intent(v.getContext(), ParentBasicActivity.class);
            // The extras date, frag and parent_batch_id are the keys the receiving screen must
            // look up.
            intent.putExtra("date",date);
            intent.putExtra("frag", EnumLabel.attendanceHistory);
            intent.putExtra("parent_batch_id",today.getId());
            context.startActivity(intent);

        });
    }

    @Override
    public int getItemCount() {
        return todayBatchArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView time_table_image;
        private MaterialButton takeAttendance;
        private TextView txt_subject, txt_teacher_name, time;

        private MyViewHolder(View itemView) {
            super(itemView);
            time_table_image = itemView.findViewById(R.id.time_table_image);
            txt_subject = itemView.findViewById(R.id.txt_subject);
            txt_teacher_name = itemView.findViewById(R.id.txt_teacher_name);
            time = itemView.findViewById(R.id.time);
            takeAttendance= itemView.findViewById(R.id.take_attendance);
        }
    }
}
