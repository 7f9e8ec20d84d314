/*
 * Binds test beans into online_test_row rows of a RecyclerView. Each row shows the test's name,
 * its batch name and picture, the time it stays online and whether it is published. Both buttons
 * in a row carry the row's bean as their tag and send clicks to the one listener the caller passes
 * in, so the caller reads the tag to know which test was chosen. The constructor stores the
 * caller's list reference without copying it, and rows read it when they bind.
 */
package com.melderio.example.teacher.adapter.test;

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
import com.melderio.example.teacher.dao.TestListData;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OnlineTestAdapter extends RecyclerView.Adapter<OnlineTestAdapter.QuestionMessageViewHolders>{
    private Context mContext;
    private ArrayList<TestListData.TestsBean> list;
    /**
     * Shared by both buttons in every row. It receives the clicked view, whose tag is that row's
     * TestsBean.
     */
    private View.OnClickListener onClickListener;
    /**
     * Built once and reused for every image load in this adapter: images are cached in memory and
     * on disk, and EXIF orientation is applied.
     */
    private DisplayImageOptions options;

    public OnlineTestAdapter(Context mContext, View.OnClickListener onClickListener, ArrayList<TestListData.TestsBean> list) {
        this.mContext = mContext;
        this.onClickListener=onClickListener;
        this.list=list;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @NonNull
    @Override
    public QuestionMessageViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the row is not added to the parent here;
        // RecyclerView attaches it itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_test_row,parent,false);
        // Replaces the root's XML params so each row spans the full width and is only as tall as
        // its content.
        RecyclerView.LayoutParams layoutParams=new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(layoutParams);
        QuestionMessageViewHolders gvh=new QuestionMessageViewHolders(layoutView);
        return gvh;
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionMessageViewHolders holder, int position) {
        // Any exception while binding, such as a bean missing a field, is printed and the
        // remaining steps for this row are skipped, so the list keeps scrolling.
        try{
            final TestListData.TestsBean single=list.get(position);

            holder.txtTestTitle.setText(single.getName());
            // A test with no batch shows an empty batch name instead of throwing. The image load
            // below also passes a null URI in that case.
            holder.txtBatchName.setText(single.getBatch_id()!=null ? single.getBatch_id().getName() : "");
            // The schedule time is parsed with an ISO pattern ending in a literal Z and shown as
            // day, short month and 12-hour time after the Online_till label.
            holder.txtDate.setText(mContext.getResources().getString(R.string.Online_till)+": "+ Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM hh:mm aa",single.getSchedule_time()));
            // The picture path is appended to the base URL, so it must be a relative path with
            // no leading host.
            ImageLoader.getInstance().displayImage(single.getBatch_id()!=null ? APIClient.getBaseUrl()+single.getBatch_id().getPicture() : null,holder.civProfileImage,options);

            // The button always offers the opposite of the current state. A published test reads
            // Published in green with the button reading Unpublished, and an unpublished test is
            // the reverse in red.
            if(single.isPublished()){//published
                holder.txtPublished.setText(mContext.getResources().getString(R.string.Published));
                holder.mbUnpublish.setText(mContext.getResources().getString(R.string.Unpublished));
                holder.txtPublished.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_green500));
            }else{//unpublished
                holder.txtPublished.setText(mContext.getResources().getString(R.string.Unpublished));
                holder.mbUnpublish.setText(mContext.getResources().getString(R.string.Published));
                holder.txtPublished.setTextColor(Env.currentActivity.getResources().getColor(R.color.material_red500));
            }

            /*all tags start*/
            holder.mbUnpublish.setTag(single);
            // Both buttons are retagged on every bind because holders are recycled; a stale tag
            // would make the listener act on the test of a row that scrolled away.
            holder.mbResult.setTag(single);
            /*all tags end*/

            holder.mbUnpublish.setOnClickListener(onClickListener);
            holder.mbResult.setOnClickListener(onClickListener);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The count is always the list size, so every position has a bean to bind.
        if(list.size()==0){
            return 0;
        }else if(list.size()==1){
            return 1;
        }else if(list.size()==2){
            return 2;
        }else{
            return list.size();
        }

    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not search the
     * view tree each time.
     */
    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private CircleImageView civProfileImage;
        private TextView txtTestTitle, txtBatchName, txtDate, txtPublished;
        private MaterialButton mbUnpublish,mbResult;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);
            civProfileImage=itemView.findViewById(R.id.civProfileImage);
            txtTestTitle=itemView.findViewById(R.id.txtTestTitle);
            txtBatchName=itemView.findViewById(R.id.txtBatchName);
            txtDate=itemView.findViewById(R.id.txtDate);
            txtPublished=itemView.findViewById(R.id.txtPublished);
            mbUnpublish=itemView.findViewById(R.id.mbUnpublish);
            mbResult=itemView.findViewById(R.id.mbResult);
        }
    }
}
