/*
 * Shows ClassListData.BatchesBean entries as RecyclerView rows from batch_home_list_row, with
 * batch name, a comma-joined teacher list, a payment label, a selected state and an image loaded
 * over the network. Edit and select buttons share the caller's click listener, and each carries
 * the bean and its position under separate tag keys. Selection lives in each bean's isSelected
 * flag, so the row's text and background follow whatever that flag holds when the row is next
 * bound.
 */
package com.melderio.example.teacher.adapter.batches;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.ClassListData;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BatchesHomeAdapter extends RecyclerView.Adapter<BatchesHomeAdapter.ScheduledAdapterViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<ClassListData.BatchesBean> list;
    private DisplayImageOptions options;


    public BatchesHomeAdapter(Context mContext, View.OnClickListener onClickListener, List<ClassListData.BatchesBean> list) {

        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;

        // Built once and reused for every row, these options keep loaded images in memory and on
        // disk and apply EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {
        private LinearLayout llMain;
        private TextView txtType;
        private TextView txtCount;
        private MaterialButton mbEdit;
        private CircleImageView civProfileImage4;
        private CircleImageView civProfileImage3;
        private CircleImageView civProfileImage2;
        private CircleImageView civProfileImage1;
        private ShapeableImageView imvBatch;
        private TextView txtBatchName;
        private TextView txtSubjectName;
        private MaterialButton mbSelect;

        public ScheduledAdapterViewHolders(View view) {
            super(view);
            txtType = view.findViewById(R.id.txtType);
            txtCount = view.findViewById(R.id.txtCount);
            mbEdit = view.findViewById(R.id.mbEdit);
            txtSubjectName = view.findViewById(R.id.txtSubjectName);
            txtBatchName = view.findViewById(R.id.txtBatchName);
            mbSelect = view.findViewById(R.id.mbSelect);
            imvBatch = view.findViewById(R.id.imvBatch);
            llMain = view.findViewById(R.id.llMain);
            civProfileImage4 = view.findViewById(R.id.civProfileImage4);
            civProfileImage3 = view.findViewById(R.id.civProfileImage3);
            civProfileImage2 = view.findViewById(R.id.civProfileImage2);
            civProfileImage1 = view.findViewById(R.id.civProfileImage1);
        }
    }

    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.batch_home_list_row, parent, false);
        // Replaces the inflated root's params so each row fills the RecyclerView's width and wraps
        // its height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ScheduledAdapterViewHolders(view);
    }

    @Override
    public void onBindViewHolder(ScheduledAdapterViewHolders holder, int position) {

        try {

            ClassListData.BatchesBean batchesBean = list.get(position);

            // The edit button carries the bean under R.id.txt_subject and the position under
            // R.id.txt_Subject_name, and the select button uses R.id.txt_subject_parent and
            // R.id.txt_teacher_name. The listener must use these exact keys to read them back.
            holder.mbEdit.setTag(R.id.txt_subject, batchesBean);
            holder.mbEdit.setTag(R.id.txt_Subject_name, position);
            holder.mbSelect.setTag(R.id.txt_subject_parent, batchesBean);
            holder .mbSelect.setTag(R.id.txt_teacher_name, position);
            holder.mbEdit.setOnClickListener(onClickListener);
            holder.mbSelect.setOnClickListener(onClickListener);

            holder.txtBatchName.setText(batchesBean.getName());

            // Each teacher name is appended with ", " and the trailing separator is cut off. For
            // teachers A and B this builds "A, B, ", then "A, B", and the row shows " (A, B)".
            // With no teachers it shows " ()".
            String teachers = "";
            if (batchesBean.getTeachers() != null) {
                for (ClassListData.BatchesBean.TeachersBean batche : batchesBean.getTeachers()){

                    teachers += batche.getName() + ", ";
                }
            }

            if (teachers.contains(", ")){

                teachers = teachers.substring(0, teachers.length() - 2);
            }

            holder.txtSubjectName.setText(" (" + teachers + ")");

            // "priv" maps to Private, "ot" and "sub" map to Paid, and "free" maps to Free. A
            // missing payments object or an empty type also shows Free. Any other non-empty type
            // leaves txtType with whatever text the recycled holder already had.
            if (batchesBean.getPayments() != null && !TextUtils.isEmpty(batchesBean.getPayments().getType())){

                switch (batchesBean.getPayments().getType()){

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
            }else {

                holder.txtType.setText("Free");
            }

            // Both the button text and the row background are set in both branches, so a recycled
            // row never keeps the previous bean's selection look.
            holder.mbSelect.setText(batchesBean.isSelected() ? "Selected" : "Select");
            if (batchesBean.isSelected()){

                holder.llMain.setBackground(mContext.getResources().getDrawable(R.drawable.border_ll_select));
            }else {

                holder.llMain.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }

            // The image URL is APIClient's base URL with the bean's picture path appended
            // directly, with no separator added.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + batchesBean.getPicture(),
                    holder.imvBatch, options);

            // The _5sdp dimension is applied as the radius of all four corners on every bind,
            // rebuilt from the image view's current shape model.
            float radius = mContext.getResources().getDimension(R.dimen._5sdp);
            holder.imvBatch.setShapeAppearanceModel(holder.imvBatch.getShapeAppearanceModel()
                    .toBuilder()
                    .setAllCorners(CornerFamily.ROUNDED, radius)
                    .build());

        } catch (Exception ex) {

            // Exceptions are printed only, so views after the failing step keep values from the
            // holder's previous use.
            ex.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
