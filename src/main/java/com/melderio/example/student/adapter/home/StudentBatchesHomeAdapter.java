/*
 * Lists the student's batches in the home screen's batch sheet. Each row shows the batch picture,
 * the name and a Private, Paid or Free label, and highlights the batch marked selected. The row
 * stores its batch as a keyed tag and shares one click listener from the caller, which reads that
 * tag to learn which batch was tapped. A new selection shows only after the beans' selected flags
 * change and the rows are bound again.
 */
package com.melderio.example.student.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.student.dao.ClassStudentsData;
import com.google.android.material.imageview.ShapeableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The rows of the student home's batch sheet. A row carries its batch under the
 * txt_subject_parent tag key; HomeFragment's listener makes it the current batch.
 */
public class StudentBatchesHomeAdapter extends RecyclerView.Adapter<StudentBatchesHomeAdapter.ScheduledAdapterViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<ClassStudentsData.BatchesBean> list;
    private DisplayImageOptions options;

    public StudentBatchesHomeAdapter(Context mContext, View.OnClickListener onClickListener, List<ClassStudentsData.BatchesBean> list) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
        // One options object serves all rows. Memory and disk caching avoid reloading pictures as
        // rows scroll back, and EXIF orientation is honoured.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private LinearLayout llMain;
        private ShapeableImageView imvBatch;
        private TextView txtBatchName;
        private TextView txtType;

        public ScheduledAdapterViewHolders(View view) {
            super(view);
            llMain = view.findViewById(R.id.llMain);
            imvBatch = view.findViewById(R.id.imvBatch);
            txtBatchName = view.findViewById(R.id.txtBatchName);
            txtType = view.findViewById(R.id.txtType);
        }
    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_batch_home_list_row, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ScheduledAdapterViewHolders(view);
    }

    @Override
    public void onBindViewHolder(ScheduledAdapterViewHolders holder, int position) {
        // An error while binding a row is printed and leaves that row as far as it got.
        try {
            ClassStudentsData.BatchesBean batchesBean = list.get(position);
            // Using the R.id.txt_subject_parent key keeps the batch apart from any plain tag on
            // the row, and the listener must read it with the same key.
            holder.llMain.setTag(R.id.txt_subject_parent, batchesBean);
            holder.llMain.setOnClickListener(onClickListener);
            holder.txtBatchName.setText(batchesBean.getName());

            // As in the batch list: a batch without payments is free.
            String type = batchesBean.getPayments() != null ? batchesBean.getPayments().getType() : "free";
            // priv shows Private, ot and sub both show Paid, and any other type, including free,
            // shows Free.
            switch (type) {
                case "priv":
                    holder.txtType.setText("Private");
                    break;
                case "ot":
                case "sub":
                    holder.txtType.setText("Paid");
                    break;
                default:
                    holder.txtType.setText("Free");
            }

            // Both branches set the background because rows are recycled. Without the else, a
            // reused row would keep an earlier selected border.
            if (batchesBean.isSelected()) {
                holder.llMain.setBackground(mContext.getResources().getDrawable(R.drawable.border_ll_select));
            } else {
                holder.llMain.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }

            // The picture is fetched from the server base URL plus the batch's picture path, using
            // the shared cached options.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + batchesBean.getPicture(),
                    holder.imvBatch, options);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
