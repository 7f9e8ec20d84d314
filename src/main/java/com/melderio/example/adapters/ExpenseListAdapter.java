/*
 * RecyclerView adapter for expense rows. Each row shows the teacher's name, a formatted amount,
 * the description, and the teacher's profile picture. The picture is loaded through the shared
 * ImageLoader with memory and disk caching. Rows are forced to full width and wrap their height.
 */
package com.melderio.example.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.ExpenseListData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExpenseListAdapter extends RecyclerView.Adapter<ExpenseListAdapter.QuestionMessageViewHolders> {

    /**
     * The caller's list is kept as given; getItemCount and binding read it directly.
     */
    private List<ExpenseListData.ExpensesBean.ListBean> list;
    private Context mContext;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;

    public ExpenseListAdapter(Context mContext, View.OnClickListener onClickListener,
                              List<ExpenseListData.ExpensesBean.ListBean> list) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
        // One options object is shared by all rows: it caches in memory and on disk and follows
        // the image's EXIF orientation.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expense_list_row, parent, false);
        // Replaces the layout params from inflation so each row fills the list's width.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(lp);
        return new QuestionMessageViewHolders(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionMessageViewHolders holder, int position) {
        try {
            ExpenseListData.ExpensesBean.ListBean bean = list.get(position);
            holder.txtName.setText(bean.getTeacher_id().getName());
            // Only positive amounts are written; otherwise the amount view keeps whatever text it
            // already holds.
            if (bean.getAmount() > 0) {
                // Amount text that has a decimal point, for example 250.5, is shown raw after the
                // rupee sign (U+20B9). Text without one, for example 250, is formatted by
                // Util.showInCurrency.
                if (String.valueOf(bean.getAmount()).contains(".")) {
                    holder.txtAmount.setText(" \u20B9 " + bean.getAmount());
                } else {
                    holder.txtAmount.setText(Util.showInCurrency(String.valueOf(bean.getAmount())));
                }
            }
            holder.txtDescription.setText(bean.getDescription());
            // The profile image path is appended to the base URL. Anything thrown in this bind is
            // caught and logged, leaving the row partly filled.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + bean.getTeacher_id().getProfileimage(), holder.civProfileImage, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Views are looked up once per inflated row and reused across binds.
     */
    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private CircleImageView civProfileImage;
        private TextView txtName, txtAmount, txtDescription;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            txtName = itemView.findViewById(R.id.txtName);

        }
    }


}
