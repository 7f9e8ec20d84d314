/*
 * Binds a list of view-history records into rows that show which student viewed a material, when,
 * and for how long. The constructor keeps the caller's list and builds one set of image options.
 * onCreateViewHolder inflates report_material_row, and the holder looks up its four child views
 * once. onBindViewHolder then fills those views from the record at each position. Photos are
 * fetched through the shared ImageLoader singleton, using APIClient's base URL joined with the
 * student's profile image path.
 */
package com.melderio.example.teacher.adapter.batches;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.MaterialReportData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReportMaterialAdapter extends RecyclerView.Adapter<ReportMaterialAdapter.QuestionMessageViewHolders> {
    private View.OnClickListener onClickListener;
    private Context mContext;
    private List<MaterialReportData.HistoryBean> list;
    /**
     * Built once in the constructor and reused for every row. Images are cached in memory and on
     * disk, and EXIF orientation data is applied when decoding.
     */
    private DisplayImageOptions options;

    public ReportMaterialAdapter(Context mContext, View.OnClickListener onClickListener, List<MaterialReportData.HistoryBean> list) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_material_row, parent, false);
        // Replaces whatever layout params the row's root declared with full width and content
        // height, so each row spans the list.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        QuestionMessageViewHolders rcv = new QuestionMessageViewHolders(layoutView);
        return rcv;
    }


    @Override
    public void onBindViewHolder(final QuestionMessageViewHolders holder, int position) {
        // Any exception in the steps below is caught and printed, and the remaining steps for this
        // row are skipped. An example is a date string that does not match the input pattern.
        try {
            MaterialReportData.HistoryBean enrollmentsBean = list.get(position);
            // Name and photo are guarded separately, so a record without a student reference still
            // gets its date and duration filled in.
            if (enrollmentsBean.getStudent_id() != null) {
                holder.txtStudentName.setText(enrollmentsBean.getStudent_id().getName());

                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + enrollmentsBean.getStudent_id().getProfileimage(), holder.civProfileImage, options);
            }
            // Parses the stored timestamp with the ISO-style input pattern. The output pattern
            // asks for 12-hour time with an AM/PM marker, then day, full month name and year.
            String createdDate = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa dd MMMM yyyy", enrollmentsBean.getCreated_at());

            holder.txtDate.setText("Viewed at " + createdDate);

            // Values under 60 are shown as seconds, so 45 gives "45 Sec.". From 60 up, integer
            // division is used: 125 gives "2 min." and the leftover 5 is dropped.
            if (enrollmentsBean.getTime() < 60) {
                holder.txtView.setText(enrollmentsBean.getTime() + " Sec.");
            } else {
                int min = enrollmentsBean.getTime() / 60;
                holder.txtView.setText(min + " min.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list itself, which the constructor stores by reference. Items added
        // to or removed from it show only after the caller notifies this adapter.
        return list.size();
    }

    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private CircleImageView civProfileImage;
        private TextView txtStudentName;
        private TextView txtDate;
        private TextView txtView;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);

            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtStudentName = itemView.findViewById(R.id.txtStudentName);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtView = itemView.findViewById(R.id.txtView);
        }

    }
}
