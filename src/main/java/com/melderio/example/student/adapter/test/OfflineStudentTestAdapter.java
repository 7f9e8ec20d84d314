/*
 * Lists scheduled offline tests, one row per bean in the offline_student_test_row layout. Each row
 * shows the test's name and its scheduled time. The batch name and profile image given to the
 * constructor are shared by every row. The image path is appended to the API base URL and loaded
 * through Universal Image Loader's singleton with in-memory and on-disk caching. The list is kept
 * by reference, so later edits to it must be reported to the adapter.
 */
package com.melderio.example.student.adapter.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.student.dao.TestListStudentData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OfflineStudentTestAdapter extends RecyclerView.Adapter<OfflineStudentTestAdapter.QuestionMessageViewHolders> {
    private View.OnClickListener onClickListener;
    private Context mContext;
    private ArrayList<TestListStudentData.TestsBean> list;
    private DisplayImageOptions options;
    /**
     * One batch name and image path for the whole adapter, applied to every row.
     */
    private String batchName, image;

    public OfflineStudentTestAdapter(Context mContext, View.OnClickListener onClickListener, ArrayList<TestListStudentData.TestsBean> list,
                                     String batchName, String image) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
        this.batchName = batchName;
        this.image = image;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) //whether to cache pictures to memory
                .cacheOnDisk(true) //whether to cache pictures to SDcard
                .considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public QuestionMessageViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false since RecyclerView attaches the row, then given full
        // width and wrapped height.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_student_test_row, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new QuestionMessageViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionMessageViewHolders holder, int position) {
        try {
            TestListStudentData.TestsBean bean = list.get(position);
            holder.txtTestTitle.setText(bean.getName());
            holder.txtBatchName.setText(batchName);
            // Prefixes the localized Scheduled_at string and ": " to the time, which is converted
            // from an ISO-style UTC pattern to a day, short month, 12-hour time and am/pm display.
            holder.txtDate.setText(mContext.getResources().getString(R.string.Scheduled_at) + ": "
                    + Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM hh:mm aa", bean.getSchedule_time()));
            // Every row requests the same URL, base URL plus image path, and the caching options
            // let repeated rows reuse the loaded picture.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + image, holder.civProfileImage, options);

        } catch (Exception e) {
            // Any failure, such as a bad date or missing bean field, is printed and leaves the row
            // partly filled.
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // The count is always the list size, so every position has a bean to bind.
        if (list.size() == 0) {
            return 0;
        }
        if (list.size() == 1) {
            return 1;
        }
        if (list.size() == 2) {
            return 2;
        }
        return list.size();
    }

    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {

        private CircleImageView civProfileImage;
        private TextView txtTestTitle, txtBatchName, txtDate;


        /**
         * Caches the row's views once so binding does not search for them again.
         */
        public QuestionMessageViewHolders(@NonNull View itemView) {
            super(itemView);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtTestTitle = itemView.findViewById(R.id.txtTestTitle);
            txtBatchName = itemView.findViewById(R.id.txtBatchName);
            txtDate = itemView.findViewById(R.id.txtDate);

        }
    }
}
