/*
 * Shows a student's purchase history in a RecyclerView, one row per purchase from the list given
 * to the constructor. Binding labels each row as a course or a batch, fills in its name, purchase
 * time, amount and status, colours the status green or red, and hides the validity line. All of
 * binding runs inside a try block, so a purchase with missing nested data stops filling its row
 * part way and logs the exception instead of ending the app.
 */
package com.melderio.example.teacher.adapter.usermanagment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.ScheduledAdapterViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    /**
     * Read by position during binding and sized in getItemCount, so the constructor must be given
     * a non-null list.
     */
    private List<StudentReportData.DataBean.PurchasesBean> purchasesList = null;

    private DisplayImageOptions options;

    public PurchaseAdapter(Context context, List<StudentReportData.DataBean.PurchasesBean> purchaseResponse) {
        mContext = context;
        this.onClickListener = onClickListener;
        this.purchasesList = purchaseResponse;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the teacher-side purchase row, whose ids the holder looks up below.
        View layoutView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.purchase_list_row_teacher, parent, false);
        // Full-width, content-height params replace whatever the row layout set.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);

        return new ScheduledAdapterViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(ScheduledAdapterViewHolders holder, int position) {

        // purchase list
        try {

            StudentReportData.DataBean.PurchasesBean purchasesBean = purchasesList.get(position);

            // When type is null no view is set, so a recycled holder keeps whatever the previous
            // purchase put in its views.
            if (purchasesBean.getType() != null) {

                // Only type "course" with a course_id takes this branch; any other type, and
                // "course" without a course_id, is labelled Batch.
                if (purchasesBean.getType().equals("course") && purchasesBean.getCourse_id() != null) {

                    // The Course and Batch labels are fixed English strings, while the button and
                    // currency text come from resources.
                    holder.tvTitleName.setText("Course");

                    holder.tvTestSeriesName.setText(purchasesBean.getCourse_id().getName());
                    holder.btnTestResult.setText(mContext.getResources().getString(R.string.view));

                    // date
                    holder.txtDate.setText("At " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", purchasesBean.getCreated_at()));

                    // amount
                    if ("razorpay".equalsIgnoreCase(purchasesBean.getGateway_type())) {
                        // Here amounts from "razorpay" are taken as paise and divided by 100, e.g.
                        // 49900 shows as 499.0; any other gateway, or none, is shown as stored.
                        float amointInRupee = purchasesBean.getAmount() / 100.0f;
                        holder.tvTestSeriesPrice.setText(mContext.getResources().getString(R.string.AMOUNT_Rs) + amointInRupee);
                    } else {
                        holder.tvTestSeriesPrice.setText(mContext.getResources().getString(R.string.AMOUNT_Rs) + purchasesBean.getAmount());
                    }

                } else {

                    holder.tvTitleName.setText("Batch");

                    // With no batch the name view is left as it was, which for a recycled row is
                    // the previous purchase's name; getBatch_id() is used unchecked, so a null
                    // there throws and binding stops at this point.
                    if (purchasesBean.getBatch() != null) {
                        holder.tvTestSeriesName.setText(purchasesBean.getBatch().getBatch_id().getName());
                    }
                    holder.btnTestResult.setText(mContext.getResources().getString(R.string.view));

                    // date
                    holder.txtDate.setText("At " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", purchasesBean.getCreated_at()));

                    // amount
                    if (!TextUtils.isEmpty(purchasesBean.getGateway_type()) && purchasesBean.getGateway_type().equalsIgnoreCase("paytm")) {
                        // The batch branch reverses the course rule: only "paytm" amounts are
                        // shown as stored, and every other gateway, including none, is divided by
                        // 100, e.g. 120000 shows as 1200.0; a ": " separator follows the currency
                        // label here but not in the course branch.
                        holder.tvTestSeriesPrice.setText(mContext.getResources().getString(R.string.AMOUNT_Rs) + ": " + purchasesBean.getAmount());
                    } else {
                        float amountInRupee = purchasesBean.getAmount() / 100.0f;
                        holder.tvTestSeriesPrice.setText(mContext.getResources().getString(R.string.AMOUNT_Rs) + ": " + amountInRupee);
                    }
                }

                // color the status by whether the purchase succeeded
                if (!TextUtils.isEmpty(purchasesBean.getStatus()) && purchasesBean.getStatus().equalsIgnoreCase("success")) {
                    // Only a status equal to "success", ignoring case, turns green; null, empty,
                    // "init" and any other value turn red.
                    holder.tvTestSeriesStatus.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_green500));
                } else {
                    holder.tvTestSeriesStatus.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_red500));
                }

                // A status of "init", ignoring case, is displayed as Interrupted, and any other
                // value as received; a null status throws on this call after the colour, name,
                // date and amount are already set.
                if (purchasesBean.getStatus().equalsIgnoreCase("init")) {
                    holder.tvTestSeriesStatus.setText("Interrupted");
                } else {
                    holder.tvTestSeriesStatus.setText(purchasesBean.getStatus());
                }

                // hide validity
                holder.tvTestSeriesValidity.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            // Any exception while binding is printed and swallowed, leaving the row partly filled
            // rather than failing the list.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return purchasesList.size();
    }

    /**
     * Caches the eight row views, including the parent layout and the result button, by id when
     * the row is inflated.
     */
    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {

        private TextView tvTestSeriesName;
        private TextView tvTitleName;
        private LinearLayout parent;
        private TextView tvTestSeriesValidity;
        private TextView tvTestSeriesPrice;
        private TextView tvTestSeriesStatus;
        private MaterialButton btnTestResult;
        private TextView txtDate;

        public ScheduledAdapterViewHolders(View itemView) {
            super(itemView);

            tvTestSeriesName = itemView.findViewById(R.id.tvTestSeriesName);
            tvTitleName = itemView.findViewById(R.id.tvTitleName);
            parent = itemView.findViewById(R.id.parent);
            tvTestSeriesValidity = itemView.findViewById(R.id.tvTestSeriesValidity);
            tvTestSeriesPrice = itemView.findViewById(R.id.tvTestSeriesPrice);
            tvTestSeriesStatus = itemView.findViewById(R.id.tvTestSeriesStatus);
            btnTestResult = itemView.findViewById(R.id.btnTestResult);
            txtDate = itemView.findViewById(R.id.txtDate);

        }
    }
}
