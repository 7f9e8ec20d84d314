/*
 * Lists paid fee records, each with the student's photo and name, the fee group, the amount, the
 * time the payment was marked and who marked it. Each row's container carries its record as a tag
 * along with the shared click listener, so the listener gets the clicked record through getTag().
 * Profile images load through the shared ImageLoader with memory and disk caching, from the
 * APIClient base URL joined to the student's image path. Holders are recycled, so every bind
 * resets the visibility and margins it changes.
 */
package com.melderio.example.teacher.adapter.fee;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.FeeTeacherData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PaidFeeAdapter extends RecyclerView.Adapter<PaidFeeAdapter.ScheduledAdapterViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<FeeTeacherData.PaidBean> list;

    private DisplayImageOptions options;

    public PaidFeeAdapter(Context context, View.OnClickListener onClickListener, List<FeeTeacherData.PaidBean> list) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;

        // The options are built once and reused for every row's image request; considerExifParams
        // lets the loader honour the photo's EXIF orientation.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }
    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.due_fee_row, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ScheduledAdapterViewHolders(view);
    }

    @Override
    public void onBindViewHolder(ScheduledAdapterViewHolders holder, int position) {
        try {

            FeeTeacherData.PaidBean data = list.get(position);
            // The whole record is stored as the tag, so the click listener can cast getTag() back
            // to a paid record.
            holder.llMain.setTag(data);
            holder.llMain.setOnClickListener(onClickListener);

            holder.txtAmount.setText("₹"+data.getFee_payment().getAmount());
            // The image URL is the API base URL with the student's profile path appended, so the
            // path must be relative to that base.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + data.getStudent().getProfileimage(), holder.civProfileImage, options);
            holder.txtName.setText(data.getStudent().getName());
            holder.txtBatchName.setText(data.getFee_group().getName());
            // The marked time comes in UTC ISO form with milliseconds and is shown as month, day
            // and 12-hour time with AM/PM.
            // A payment without details has no marked time, so its date is left empty.
            FeeTeacherData.FeePaymentBean.DetailsBean details = data.getFee_payment().getDetails();
            holder.txtDate.setText(details != null ? Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd hh:mm aa", details.getMarked_at()) : "");
            // The colour is read from Env.currentActivity, so that static must point at a live
            // activity whenever rows bind.
            holder.txtDate.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_green500));


            // Visibility is set back to visible first because this holder may have been hidden for
            // an earlier row that had no marker.
            holder.txtMark.setVisibility(View.VISIBLE);
            // A payment without a marker has no name to show, so the label is hidden for it.
            if (details != null && details.getMarked_by() != null) {
                holder.txtMark.setText("(Mark by "+data.getFee_payment().getDetails().getMarked_by().getName()+")");
            } else {
                holder.txtMark.setVisibility(View.GONE);
            }



            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(position==list.size()-1) {
                // Only the last row gets a 65dp bottom margin, converted to pixels by screen
                // density; at a density of 2.625 that is 170.625, which the cast truncates to 170
                // pixels.
                layoutParams.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, mContext.getResources().getDisplayMetrics()));
            }
            else {
                // Other rows get zero, so a recycled holder that was last before does not keep the
                // extra space.
                layoutParams.setMargins(0, 0, 0, 0);
            }
            holder.llMain.setLayoutParams(layoutParams);


        } catch (Exception e) {
            // A missing nested bean, such as the student or the fee group, throws here; the
            // exception is logged and the rest of the row stays unbound.
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtDate,txtBatchName,txtAmount,txtName,txtMark;
        private CircleImageView civProfileImage;
        private LinearLayout llMain;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
            llMain = itemView.findViewById(R.id.llMain);
            txtBatchName = itemView.findViewById(R.id.txtBatchName);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtName = itemView.findViewById(R.id.txtName);
            txtMark = itemView.findViewById(R.id.txtMark);

        }
    }

}
