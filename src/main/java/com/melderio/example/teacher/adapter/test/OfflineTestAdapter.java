/*
 * Shows scheduled offline tests in a RecyclerView. Each row has the test name, its batch's name
 * and picture, the scheduled time and an edit button. Clicks on the edit button go to the listener
 * passed to the constructor, with the row's TestsBean as the tag. Batch data comes from
 * getBatch_id, and the picture URL is the API base URL joined with the batch's picture path.
 */
package com.melderio.example.teacher.adapter.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.TestListData;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OfflineTestAdapter extends RecyclerView.Adapter<OfflineTestAdapter.QuestionMessageViewHolders> {
    private Context mContext;
    private ArrayList<TestListData.TestsBean> list;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;

    public OfflineTestAdapter(Context context, View.OnClickListener onClickListener, ArrayList<TestListData.TestsBean> list) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = list;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_test_row, parent, false);
        // Replacing the layout params makes the row match the list's width and wrap its content
        // height.
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new QuestionMessageViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(final QuestionMessageViewHolders holders, final int position) {
        try {
            TestListData.TestsBean testsBean = list.get(position);
            holders.txtTestTitle.setText(testsBean.getName());
            holders.mbEdit.setTag(testsBean);
            // The listener gets the TestsBean from getTag() with no key.
            holders.mbEdit.setOnClickListener(onClickListener);
            // getBatch_id may be null. If it is, the batch name and picture are cleared for this row.
            holders.txtBatchName.setText(testsBean.getBatch_id() != null ? testsBean.getBatch_id().getName() : "");

            // The input pattern reads a timestamp with milliseconds and a literal Z. The output
            // pattern gives a two-digit day, a short month name, 12-hour time and an am/pm marker.
            String publishedAt = Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM hh:mm aa", testsBean.getSchedule_time());
            // The label is the Scheduled_at string, then ": ", then the formatted time.
            holders.txtDate.setText(mContext.getResources().getString(R.string.Scheduled_at) + ": " + publishedAt);

            // The shared options serve a batch picture from the memory or disk cache once it has
            // been loaded.
            ImageLoader.getInstance().displayImage(testsBean.getBatch_id() != null ? APIClient.getBaseUrl() + testsBean.getBatch_id().getPicture() : null, holders.civProfileImage, options);
        } catch (Exception e) {
            // An exception is printed, and the row keeps the values set before it was thrown.
            e.printStackTrace();
        }
    }

    /**
     * The count is the list size.
     */
    @Override
    public int getItemCount() {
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

    /**
     * Looks up the five views of the offline row once per holder, so binding does not search the
     * layout again.
     */
    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private TextView txtTestTitle, txtBatchName, txtDate;
        private MaterialButton mbEdit;
        private CircleImageView civProfileImage;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtTestTitle = itemView.findViewById(R.id.txtTestTitle);
            txtBatchName = itemView.findViewById(R.id.txtBatchName);
            txtDate = itemView.findViewById(R.id.txtDate);
            mbEdit = itemView.findViewById(R.id.mbEdit);
        }
    }
}
