/*
 * Lists ClassListData.BatchesBean entries as class_teacher_list_row rows in a RecyclerView,
 * showing the batch name, an optional description, a payment label, a start-date line and a
 * selected background. The whole row and its view button both pass the bean to the caller's click
 * listener through the view's plain tag. The final row gets extra bottom space, and the list is
 * read by reference for binding and for the count.
 */
package com.melderio.example.teacher.adapter.batches;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.ClassListData;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ClassesTeacherAdapter extends RecyclerView.Adapter<ClassesTeacherAdapter.ScheduledAdapterViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<ClassListData.BatchesBean> list;
    private DisplayImageOptions options;


    public ClassesTeacherAdapter(Context mContext, View.OnClickListener onClickListener, List<ClassListData.BatchesBean> list) {

        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private TextView txtType;
        private TextView txtDescription;
        private MaterialButton mbView;
        private TextView txtDate;
        private TextView txtBatchName;
        private LinearLayout llMain;
        private RelativeLayout rlMain;

        public ScheduledAdapterViewHolders(View view) {
            super(view);
            txtType = view.findViewById(R.id.txtType);
            txtDescription = view.findViewById(R.id.txtDescription);
            mbView = view.findViewById(R.id.mbView);
            txtDate = view.findViewById(R.id.txtDate);
            txtBatchName = view.findViewById(R.id.txtBatchName);
            llMain = view.findViewById(R.id.llMain);
            rlMain = view.findViewById(R.id.rlMain);
        }
    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.class_teacher_list_row, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ScheduledAdapterViewHolders(view);
    }

    @Override
    public void onBindViewHolder(ScheduledAdapterViewHolders holder, int position) {

        try {

            ClassListData.BatchesBean batchesBean = list.get(position);

            // The row and the button both use the default tag slot, so the listener can call
            // getTag on either view and get the same bean.
            holder.llMain.setTag(batchesBean);
            holder.mbView.setTag(batchesBean);
            holder.llMain.setOnClickListener(onClickListener);
            holder.mbView.setOnClickListener(onClickListener);

            holder.txtBatchName.setText(batchesBean.getName());

            // An empty or null description hides the view entirely rather than leaving a blank
            // line.
            if (!TextUtils.isEmpty(batchesBean.getDescription())){

                holder.txtDescription.setText(batchesBean.getDescription());
                holder.txtDescription.setVisibility(View.VISIBLE);

            } else {

                holder.txtDescription.setVisibility(View.GONE);
            }

            // Only "priv", "ot", "sub" and "free" set the label. When there are no payments, the
            // type is empty, or the type is unknown, txtType keeps its current text, which may
            // come from a previously bound bean.
            if (batchesBean.getPayments() != null && !TextUtils.isEmpty(batchesBean.getPayments().getType())) {

                switch (batchesBean.getPayments().getType()) {

                    case "priv":

                        holder.txtType.setText("Private");
                        break;

                    case "ot":
                    case "sub":

                        holder.txtType.setText("Paid");
                        break;

                    case "free":

                        holder.txtType.setText("Free");
                        break;

                }

            }

            // The start date is parsed with the same UTC-style pattern and compared with the
            // current time. A later date reads "Starts from: " and an earlier or equal one reads
            // "Started on: ", both in "dd MMM" form. An empty start date leaves txtDate untouched.
            if (!TextUtils.isEmpty(batchesBean.getStart_date())) {

                if (Util.convertDateTimeToMilliSeconds(batchesBean.getStart_date(),
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") > System.currentTimeMillis()) {

                    holder.txtDate.setText("Starts from: " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            "dd MMM", batchesBean.getStart_date()));
                } else {

                    holder.txtDate.setText("Started on: " + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            "dd MMM", batchesBean.getStart_date()));
                }
            }

            // Both branches set the background so recycled rows do not keep a stale highlight.
            if (batchesBean.isSelected()) {

                holder.llMain.setBackground(mContext.getResources().getDrawable(R.drawable.border_ll_select));
            } else {

                holder.llMain.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }

            // Only the last position gets a 65dp bottom margin, and others are reset to zero
            // because holders are reused. At density 3.0 the margin is 195px. These LinearLayout
            // params replace rlMain's params with wrap-content width and height.
            LinearLayout.LayoutParams lot = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (position == list.size() - 1){

                int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, mContext.getResources().getDisplayMetrics());
                lot.setMargins(0, 0, 0, i);
            }else {

                lot.setMargins(0, 0, 0, 0);
            }
            holder.rlMain.setLayoutParams(lot);

        } catch (Exception ex) {

            // A failure is logged and swallowed, so the rest of the row keeps what the reused
            // holder showed before.
            ex.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
