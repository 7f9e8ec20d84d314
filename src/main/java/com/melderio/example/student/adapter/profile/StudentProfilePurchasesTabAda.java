/*
 * Fills RecyclerView rows for a student's purchases, each row titled as a course or a batch with
 * its date, amount and payment status. onBindViewHolder picks the course branch only when the type
 * is "course" and a course object is present; every other non-null type goes to the batch branch.
 * The two branches divide the stored amount by 100 under opposite defaults, keyed on the gateway
 * type. Status colors come from the resources of Env.currentActivity, while all strings come from
 * the adapter's context. Rows whose type is null are left untouched, as are the fields after any
 * caught exception.
 */
package com.melderio.example.student.adapter.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.dao.userProfile.purchases.StudentProfilePurchasesResponse;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class StudentProfilePurchasesTabAda extends RecyclerView.Adapter<StudentProfilePurchasesTabAda.MyViewHolder> {

    private List<StudentProfilePurchasesResponse.PurchasesBean> arrayList;
    private Context context;

    public StudentProfilePurchasesTabAda(Context context, List<StudentProfilePurchasesResponse.PurchasesBean> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTestSeriesName,tvTitle, tvTestSeriesValidity,tvTestSeriesPrice,tvTestSeriesStatus,txtDate;
        private MaterialButton btnTestResult;
        private LinearLayout parent;

        public MyViewHolder(View view) {
            super(view);
            tvTestSeriesName = view.findViewById(R.id.tvTestSeriesName);
            parent = view.findViewById(R.id.parent);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvTestSeriesValidity = view.findViewById(R.id.tvTestSeriesValidity);
            tvTestSeriesPrice = view.findViewById(R.id.tvTestSeriesPrice);
            tvTestSeriesStatus = view.findViewById(R.id.tvTestSeriesStatus);
            btnTestResult = view.findViewById(R.id.btnTestResult);
            txtDate = view.findViewById(R.id.txtDate);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_profile_purches_tab_test__adaptor_layout, parent, false);

        // Replaces whatever params inflation produced so each row spans the full list width and
        // wraps its height.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            final StudentProfilePurchasesResponse.PurchasesBean data = arrayList.get(position);

// With a null type nothing below runs, so a reused view keeps the previous row's contents.
if(data.getType()!=null){


            // A "course" row whose course object is null falls through to the batch branch and is
            // labeled as a batch.
            if (data.getType().equals("course") && data.getCourse_id() != null) {
                holder.tvTestSeriesName.setText(data.getCourse_id().getName());
                    holder.btnTestResult.setText(context.getResources().getString(R.string.view));

                holder.tvTitle.setText(context.getResources().getString(R.string.course));

                // Created_at is passed with the ISO pattern and the dd/MM/yyyy display pattern to
                // the shared Util converter, the same way as in the batch branch.
                holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", data.getCreated_at()));

                // Razorpay amounts are taken as stored in hundredths, e.g. 49900 shows as 499.0. A
                // null gateway type is shown raw.
                if("razorpay".equalsIgnoreCase(data.getGateway_type())){
                    float amount=data.getAmount()/100.0f;
                    holder.tvTestSeriesPrice.setText(
                            context.getResources().getString(R.string.AMOUNT_Rs) + ": " +
                                    amount );
                }else {
                    holder.tvTestSeriesPrice.setText(
                            context.getResources().getString(R.string.AMOUNT_Rs) + ": " +
                                    data.getAmount() );
                }

                } else {

                // Without a batch, the name line is not set here and keeps its earlier text.
                if (data.getBatch() != null) {
                    holder.tvTestSeriesName.setText("Batch Joined");
                }
                    holder.btnTestResult.setText(context.getResources().getString(R.string.view));

                holder.tvTitle.setText("Batch");
                holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", data.getCreated_at()));

                // Only a paytm gateway shows the amount raw; any other value, including null or
                // empty, is divided by 100, e.g. 12345 shows as 123.45.
                if(!TextUtils.isEmpty(data.getGateway_type()) && data.getGateway_type().equalsIgnoreCase("paytm")){
                    holder.tvTestSeriesPrice.setText(
                            context.getResources().getString(R.string.AMOUNT_Rs) + ": " +
                                    data.getAmount() );
                }else {
                    float amount=data.getAmount()/100.0f;
                    holder.tvTestSeriesPrice.setText(
                            context.getResources().getString(R.string.AMOUNT_Rs) + ": " +
                                    amount );
                }

            }

// The match ignores case, so "SUCCESS" is green and every other status is red; a null status
// throws and leaves the status text and validity unchanged.
if(data.getStatus().equalsIgnoreCase("success")){
    holder.tvTestSeriesStatus.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_green500));
}else{
    holder.tvTestSeriesStatus.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_red500));
}
                holder.tvTestSeriesStatus.setText(
                        context.getResources().getString(R.string.Status) + ": " +
                                data.getStatus() );

            // Validity is hidden on every bound row of a known type.
            holder.tvTestSeriesValidity.setVisibility(View.GONE);
        }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
