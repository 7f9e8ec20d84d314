/*
 * Lists batch materials in batch_material_list_row rows. Each row shows labelled name, subject and
 * category lines, plus the creation date as the day and the full month name. Binding only reads
 * from the list handed to the constructor and writes text into four views per row.
 */
package com.melderio.example.student.adapter.batch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.dao.BatchMaterialData;
import com.melderio.example.utils.Util;

import java.util.List;

public class BatchMaterailAdapter extends RecyclerView.Adapter<BatchMaterailAdapter.ScheduledAdapterViewHolders> {

    private Context mContext;
    private View.OnClickListener onClickListener;
    private List<BatchMaterialData.MaterialsBean> materialsList;

    public BatchMaterailAdapter(Context mContext, View.OnClickListener onClickListener, List<BatchMaterialData.MaterialsBean> materialsList) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.materialsList = materialsList;
    }

    @NonNull
    @Override
    public ScheduledAdapterViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.batch_material_list_row, parent, false);
        // Overrides the inflated params so each row fills the list width and wraps its content
        // height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ScheduledAdapterViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduledAdapterViewHolders holder, int position) {
        try {
            BatchMaterialData.MaterialsBean model = materialsList.get(position);

            // Values are concatenated as they are, so a null field shows as the text null after
            // its label.
            holder.txtName.setText("Name: " + model.getName());
            holder.txtSubject.setText("Subject: " + model.getSub_name());
            holder.txtChapter.setText("Category: " + model.getChap_name());
            // Converted from the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' pattern to the day and full month
            // name.
            holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM", model.getCreated_at()));
        } catch (Exception e) {
            // An exception is printed, and views not yet set keep the text from an earlier bind of
            // this holder.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return materialsList.size();
    }

    public class ScheduledAdapterViewHolders extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtSubject;
        private TextView txtChapter;
        private TextView txtDate;

        /**
         * Views are found once per holder so that repeated binds only set text.
         */
        public ScheduledAdapterViewHolders(@NonNull View itemView) {
            super(itemView);

            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtSubject = (TextView) itemView.findViewById(R.id.txtSubject);
            txtChapter = (TextView) itemView.findViewById(R.id.txtChapter);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
        }
    }
}
