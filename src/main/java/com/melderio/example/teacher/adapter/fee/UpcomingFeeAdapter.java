/*
 * Lists upcoming fee installments, each with the student's photo and name, the fee group, the
 * installment amount and a countdown to the due date in days. Rows share one click listener, and
 * each row's container is tagged with its record so the listener can tell which row was clicked.
 * Binding follows the same steps as the paid list; it differs only in the record type and in how
 * the date line is built.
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

public class UpcomingFeeAdapter extends RecyclerView.Adapter<UpcomingFeeAdapter.ScheduledAdapterViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<FeeTeacherData.UpcomingBean> list;

    private DisplayImageOptions options;

    public UpcomingFeeAdapter(Context context, View.OnClickListener onClickListener, List<FeeTeacherData.UpcomingBean> list) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;

        // The options are built once, and every image request reuses these caching and EXIF
        // settings.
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

            FeeTeacherData.UpcomingBean data = list.get(position);
            // The tag holds the upcoming record itself, which the listener reads back with
            // getTag().
            holder.llMain.setTag(data);
            holder.llMain.setOnClickListener(onClickListener);
            // The amount comes from the installment rather than from a payment, and is prefixed
            // with the rupee sign.
            holder.txtAmount.setText("₹"+data.getInstallment().getAmount());
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + data.getStudent().getProfileimage(), holder.civProfileImage, options);
            holder.txtName.setText(data.getStudent().getName());
            holder.txtBatchName.setText(data.getFee_group().getName());
            // The date line joins the Due string, the day count from Util.getDayDiffrance and the
            // Days string with single spaces; a count of 3 gives the Due word, a space, 3, a space
            // and the Days word, in the current locale's wording.
            holder.txtDate.setText(mContext.getResources().getString(R.string.Due)+" "+Util.getDayDiffrance(data.getInstallment().getDue_date()) +" "+mContext.getResources().getString(R.string.Days));
            // The colour is looked up through Env.currentActivity rather than mContext, so that
            // activity must be set when binding runs.
            holder.txtDate.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_brown300));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(position==list.size()-1) {
                // Only the last row gets 65dp of bottom margin; at a density of 2.0 that is 130
                // pixels.
                layoutParams.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, mContext.getResources().getDisplayMetrics()));
            }
            else {
                // The margin is reset to zero because a recycled holder may still carry the last
                // row's margin.
                layoutParams.setMargins(0, 0, 0, 0);
            }
            holder.llMain.setLayoutParams(layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtDate,txtBatchName,txtAmount,txtName;
        private LinearLayout llMain;
        private CircleImageView civProfileImage;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtBatchName = itemView.findViewById(R.id.txtBatchName);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtName = itemView.findViewById(R.id.txtName);
            llMain = itemView.findViewById(R.id.llMain);


        }
    }
}
