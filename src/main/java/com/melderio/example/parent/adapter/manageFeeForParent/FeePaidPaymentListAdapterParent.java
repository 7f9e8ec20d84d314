/*
 * Binds a list of paid fees to rows of the same fee-detail layout used for the other fee lists.
 * Each row shows the amount, name, batch and profile image, plus the payment date rewritten as an
 * English month abbreviation, day and year. RecyclerView drives the usual create, bind and count
 * calls over the list held by reference.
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
import com.melderio.example.dao.parent_fee.Paidlist;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FeePaidPaymentListAdapterParent extends RecyclerView.Adapter<FeePaidPaymentListAdapterParent.MyViewHolder> {

    private ArrayList<Paidlist> paidFeeList;
    /**
     * Built once in the constructor and shared by all rows, with memory and disk caching and
     * EXIF-based rotation.
     */
    private DisplayImageOptions options;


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

    public FeePaidPaymentListAdapterParent(Context context, ArrayList<Paidlist> paidFeeList) {
        this.paidFeeList = paidFeeList;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    @Override
    public FeePaidPaymentListAdapterParent.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the inflated row to the list itself.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fee_detail_list, parent, false);
        FeePaidPaymentListAdapterParent.MyViewHolder MyViewHolder = new FeePaidPaymentListAdapterParent.MyViewHolder(itemLayoutView);
        return MyViewHolder;
    }

    @Override
    public void onBindViewHolder(final FeePaidPaymentListAdapterParent.MyViewHolder holder, final int position) {
        Paidlist dataList = paidFeeList.get(position);
        // A null amount throws here, since nothing around this line catches it.
        holder.student_fee.setText(dataList.getAmount().toString());
        holder.student_name.setText(dataList.getName());
        holder.subject_name.setText(dataList.getBatch());
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Loaded before the date is handled, so the image still appears when the date cannot be
        // parsed.
        imageLoader.displayImage(APIClient.getBaseUrl()+dataList.getProfileimage(),  holder.image_student,options);
        String input = dataList.getDate();
        // Keeps the year-month-day prefix and drops any time part; the date must have at least 10
        // characters, or substring throws outside the try.
        input= input.substring(0, 10);

        // Locale.ENGLISH keeps the month abbreviation in English whatever the device language is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
        // Parsing and formatting both use the default time zone with no time of day, so the
        // calendar day is carried over unchanged.
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
        String finalString = "";
        try {
            finalString = simpleDateFormat.format(inFormat.parse(input));

            holder.date.setText(finalString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The caller's list size, read directly on each call.
        return paidFeeList.size();
    }
}
