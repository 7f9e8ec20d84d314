/*
 * Shows each online test in the given list as a row with the test name, one batch name shared by
 * every row, a localized "online till" schedule time and one shared profile image. The constructor
 * fixes the list, click listener, batch name, image path and image options. onCreateViewHolder
 * inflates a row, the view holder caches its views, and onBindViewHolder fills them for each
 * position. Each take-test button carries its test bean as its tag, so the single shared listener
 * can tell which test was tapped.
 */
package com.melderio.example.student.adapter.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.student.dao.TestListStudentData;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OnlineStudentTestAdapter extends RecyclerView.Adapter<OnlineStudentTestAdapter.QuestionMessageViewHolders> {
    private Context mContext;
    private View.OnClickListener onClickListener;
    private ArrayList<TestListStudentData.TestsBean> list;
    private String batchName, image;
    private DisplayImageOptions options;

    public OnlineStudentTestAdapter(Context mContext, View.OnClickListener onClickListener, ArrayList<TestListStudentData.TestsBean> list, String batchName,String image) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
        this.image = image;
        this.batchName = batchName;
        // Built once and reused for every row, so loaded images are cached in memory and on disk
        // and turned to match their EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }


    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_student_test_row, parent, false);
        // Replacing the layout params makes every row span the list width and wrap its content
        // height, whatever the inflated root declared.
        layoutView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new QuestionMessageViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(QuestionMessageViewHolders holder, int position) {
        try{
            TestListStudentData.TestsBean data = list.get(position);
            holder.txtTestTitle.setText(data.getName());
            holder.txtBatchName.setText(batchName);
            // The raw schedule string is passed with a source pattern whose 'T' and 'Z' are quoted
            // literals, plus a display pattern of day, short month, 12-hour time and AM/PM, and
            // the result follows the localized label.
            holder.txtDate.setText(mContext.getResources().getString(R.string.Online_till)+": "+Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM hh:mm aa",data.getSchedule_time()));
            // Every row loads the same picture, the API base URL joined with the image path given
            // to the constructor.
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + image, holder.civProfileImage, options);
            // The bean is set again on every bind, so a recycled holder's button always points at
            // the test it now shows.
            holder.mbTakeTest.setTag(data);
            holder.mbTakeTest.setOnClickListener(onClickListener);

        }catch (Exception e){
            // Any exception while binding is printed and swallowed, and the row keeps only the
            // values set before the failure.
            e.printStackTrace();
        }
    }

    /**
     * The count is the list size.
     */
    @Override
    public int getItemCount() {
       // Every branch yields list.size(). No try wraps this, so a null list throws here.
       if (list.size()==0)
           return 0;
        else if (list.size()==1)
            return 1;
        else if (list.size()==2)
            return 2;
        else
            return list.size();

    }

    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private CircleImageView civProfileImage;
        private TextView txtTestTitle,txtBatchName,txtDate;
        private MaterialButton mbTakeTest;

        public QuestionMessageViewHolders(View view) {
            super(view);
            civProfileImage = view.findViewById(R.id.civProfileImage);
            txtTestTitle = view.findViewById(R.id.txtTestTitle);
            txtBatchName = view.findViewById(R.id.txtBatchName);
            txtDate = view.findViewById(R.id.txtDate);
            mbTakeTest = view.findViewById(R.id.mbTakeTest);

        }
    }
}
