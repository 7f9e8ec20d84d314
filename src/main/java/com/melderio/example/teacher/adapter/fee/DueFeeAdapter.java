/*
 * Shows overdue fee installments as RecyclerView rows, one per DueBean in the list passed in.
 * onCreateViewHolder inflates row_due_fee and the holder caches its views. onBindViewHolder then
 * fills in the student name, fee group, installment amount, profile photo and overdue days for the
 * given position. Each row's rel_new carries its bean as a tag along with the shared click
 * listener, so that listener can read the tapped record with getTag. The list is kept by
 * reference, not copied, so getItemCount and binding see any later changes to it.
 */
package com.melderio.example.teacher.adapter.fee;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.FeeTeacherData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DueFeeAdapter extends RecyclerView.Adapter<DueFeeAdapter.ScheduledAdapterViewHolders> {
    private View.OnClickListener onClickListener;
    private List<FeeTeacherData.DueBean> list;
    private Context mContext;
    /**
     * Shared image options: loaded photos are cached in memory and on disk, and EXIF orientation
     * is applied.
     */
    private DisplayImageOptions options;
    public DueFeeAdapter(Context mContext, View.OnClickListener onClickListener, List<FeeTeacherData.DueBean> mContacts){
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        list = mContacts;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_due_fee, parent, false);
        // Replaces the inflated params so each row spans the RecyclerView's width and is only as
        // tall as its content.
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ScheduledAdapterViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(final ScheduledAdapterViewHolders holder, int position) {
        // Any exception while binding, such as a missing student, group or installment, is caught
        // and only printed. Fields after the failing step keep whatever the recycled holder showed
        // before.
        try {
            final FeeTeacherData.DueBean resultBean = list.get(position);

            // The bean is stored as the tag so one listener can serve every row and still tell
            // which record was tapped.
            holder.rel_new.setTag(resultBean);
            holder.rel_new.setOnClickListener(onClickListener);


            holder.txtName.setText(resultBean.getStudent().getName());
            holder.txtGroupName.setText(resultBean.getFee_group().getName());
            // The amount follows the escaped currency sign with no number formatting, so it
            // appears exactly as the getter's value converts to text.
            holder.txtAmount.setText("\u20b9"+resultBean.getInstallment().getAmount());
            // The student's profile image path is appended to the API base URL, and the loader
            // fills cvImage asynchronously with the shared options.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+resultBean.getStudent().getProfileimage(), holder.cvImage, options);


            // The overdue label joins the Over_due string, the result of Util.getDayDiffrance for
            // the installment's due date, and the Days string, separated by single spaces.
            holder.txtDate.setText(mContext.getResources().getString(R.string.Over_due)+" "+Util.getDayDiffrance(resultBean.getInstallment().getDue_date())+" "+mContext.getResources().getString(R.string.Days));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Only the last row gets a 65dp bottom margin, converted to pixels for the screen
            // density; at density 2.0 that is 130px. The else branch resets the margin to zero
            // because a recycled holder may have been the last row before.
            if(position == list.size()-1) {
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
                        mContext.getResources().getDisplayMetrics());
                params.setMargins(0, 0, 0, px);
            }else {
                params.setMargins(0, 0, 0, 0);
            }
            holder.rel_new.setLayoutParams(params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not search the view tree
     * again.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {

        private TextView txtName,txtGroupName,txtDate,txtAmount;
        private RelativeLayout rel_new;
        private CircleImageView cvImage;

        public ScheduledAdapterViewHolders(View itemView) {

            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtGroupName = itemView.findViewById(R.id.txtGroupName);
            txtDate = itemView.findViewById(R.id.txtDate);
            cvImage = itemView.findViewById(R.id.cvImage);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            rel_new = itemView.findViewById(R.id.rel_new);

        }
    }
}
