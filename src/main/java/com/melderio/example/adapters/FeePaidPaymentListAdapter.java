/*
 * RecyclerView adapter for paid fee installments that reuses the due-fee row layout. Each row
 * shows the amount with a rupee sign, the student's name, the fee group name, the student's photo,
 * and a "Paid on" line built from the payment's marked-at time.
 */
package com.melderio.example.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.student.dao.FeeStudentData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FeePaidPaymentListAdapter extends RecyclerView.Adapter<FeePaidPaymentListAdapter.MyViewHolder> {

    private List<FeeStudentData.PaidBean> paidfeelistresponse;
    private LayoutInflater inflater;
    private Context context;
    private DisplayImageOptions options;

    public FeePaidPaymentListAdapter(Context context, List<FeeStudentData.PaidBean> paidfeelistresponse) {
        inflater = LayoutInflater.from(context);
        this.paidfeelistresponse = paidfeelistresponse;
        this.context = context;
        // One options object is shared by all rows, caching images in memory and on disk.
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
        // Precondition: installment, student, fee group, fee payment and its details are all
        // present, since each getter is called directly.
        FeeStudentData.PaidBean mDate = paidfeelistresponse.get(position);
        holder.student_fee.setText("₹" + mDate.getInstallment().getAmount());
        holder.student_name.setText(mDate.getStudent().getName());
        holder.subject_name.setText(mDate.getFee_group().getName());
        // The input pattern quotes Z as a literal. The output is the month abbreviation and day,
        // then 12-hour time with an AM/PM marker, with no dash, unlike the announcement list.
        String date = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd hh:mm aa", mDate.getFee_payment().getDetails().getMarked_at());
        // The "Paid on" prefix is a fixed English string, while the due list takes its labels from
        // string resources.
        holder.date.setText("Paid on " + date);
        // The student's profile path is appended to the base URL and loaded with the shared cached
        // options.
        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + mDate.getStudent().getProfileimage(), holder.image_student, options);
    }

    @Override
    public int getItemCount() {
        return paidfeelistresponse.size();
    }


    /**
     * Fields are package-private; each row looks up its views once and reuses them across binds.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView date, subject_name, student_fee, student_name;
        ImageView image_student;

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
