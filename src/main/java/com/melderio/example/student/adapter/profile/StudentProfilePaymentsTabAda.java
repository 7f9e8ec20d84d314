/*
 * Shows one RecyclerView row per Payment: the batch name, the amount behind a currency label, a
 * status line and a formatted creation date. onBindViewHolder reads each Payment and hands its
 * created_at string to getTime, which reformats the timestamp and adds a day suffix from Util. A
 * status of "0" shows the successful text and hides the retry button; any other status shows the
 * unsuccessful text and reveals it. Exceptions while binding are caught and printed, leaving the
 * later fields of that row unset.
 */
package com.melderio.example.student.adapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.dao.userProfile.payments.Payment;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class StudentProfilePaymentsTabAda extends RecyclerView.Adapter<StudentProfilePaymentsTabAda.MyViewHolder> {

    private ArrayList<Payment> arrayList;
    private Context context;

    public StudentProfilePaymentsTabAda(Context context, ArrayList<Payment> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPrice, tvBatchName,tvStatus,tvDate;
        private MaterialButton btnRetry;

        public MyViewHolder(View view) {
            super(view);
            tvPrice = view.findViewById(R.id.tvPrice);
            tvBatchName = view.findViewById(R.id.tvBatchName);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvDate = view.findViewById(R.id.tvDate);
            btnRetry = view.findViewById(R.id.btnRetry);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_profile_payment_tab_adaptor_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            final Payment data = arrayList.get(position);

            // Walks installment details, batch and name; a null anywhere throws, is caught below,
            // and skips the price, status and date for this row.
            holder.tvBatchName.setText(context.getResources().getString(R.string.Batch_Name) + ": " + data.getInstallment_details().getBatchId().getName());
            holder.tvPrice.setText(context.getResources().getString(R.string.Rs) + " " + data.getAmount());

            // Both branches set the retry visibility because holders are reused, so a button shown
            // for a failed payment would otherwise stay visible on a later successful one. A null
            // status throws here.
            if (data.getStatus().equals("0")) {
                holder.tvStatus.setText(context.getResources().getString(R.string.Status_Successful));
                holder.btnRetry.setVisibility(View.GONE);
            } else {
                holder.tvStatus.setText(context.getResources().getString(R.string.Status_Unsuccessful));
                holder.btnRetry.setVisibility(View.VISIBLE);
            }

            holder.tvDate.setText(getTime(data.getCreated_at()));

            holder.btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Turns an ISO timestamp such as "2023-03-05T14:07:00.000Z" into "Done at: 5th March 02:07
     * PM". The 'Z' is matched as a literal, so the format is set to read the time in UTC. A
     * null or unparsable input gives the NA string.
     */
    private String getTime(String date) {
        String formatedDate;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date createdDate = format.parse(date);
            // This formatter keeps the device's default zone and locale, so the UTC time parsed
            // above is shown as local time: 14:07 UTC appears as 07:37 PM on a device at UTC+5:30.
            SimpleDateFormat formatToMonth = new SimpleDateFormat("d MMMM hh:mm aa");
            try {

                String dateTime = formatToMonth.format(createdDate);

                String[] dateTimeParts = dateTime.split(" ");
                // The first space-separated part is the day number, e.g. "5" from "5 March 02:07
                // PM".
                int day = Integer.parseInt(dateTimeParts[0]);
                String daySuffix = Util.getDayOfMonthSuffix(day);

                // Skip the day number and the following space to keep the rest of the text
                int index = 3;
                if (dateTimeParts[0].length() == 1) {
                    index = 2;
                }
                // With index 2 for "5" or 3 for "15", the substring starts at the month name.
                String timePart = dateTime.substring(index);

                formatedDate = context.getResources().getString(R.string.Done_at) + ": " + day + daySuffix + " " + timePart;
            } catch (Exception e) {
                e.printStackTrace();
                // If splitting or parsing the day fails, the same text is shown without a day
                // suffix.
                formatedDate = context.getResources().getString(R.string.Done_at) + ": " + formatToMonth.format(createdDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            formatedDate = context.getResources().getString(R.string.NA);

        }
        return formatedDate;
    }
}
