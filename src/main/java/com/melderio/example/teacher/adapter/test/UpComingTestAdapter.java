/*
 * Lists tests that are not yet published, one testv2_teacher_list_row per test. Each row shows the
 * test's name, its type label, the time it will be published and its tags. The option button and
 * the publish-now button of each row both carry the row's bean as their tag and send clicks to the
 * caller's single listener, which has to tell them apart by the clicked view. Every row is
 * coloured with the primary colour and the txtType label is hidden. Any exception during binding
 * is printed and leaves the rest of that row unbound.
 */
package com.melderio.example.teacher.adapter.test;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.TestAllData;
import com.melderio.example.utils.Util;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class UpComingTestAdapter extends RecyclerView.Adapter<UpComingTestAdapter.QuestionMessageViewHolders>{
    private Context mContext;
    private List<TestAllData.TestsBean> list;
    /**
     * Shared by the option button and the publish-now button of every row.
     */
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;

    public UpComingTestAdapter(Context mContext, View.OnClickListener onClickListener, List<TestAllData.TestsBean> list) {
        this.mContext = mContext;
        this.onClickListener=onClickListener;
        this.list=list;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @NonNull
    @Override
    public QuestionMessageViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.testv2_teacher_list_row,parent,false);
        RecyclerView.LayoutParams layoutParams=new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(layoutParams);
        QuestionMessageViewHolders gvh=new QuestionMessageViewHolders(layoutView);
        return gvh;
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionMessageViewHolders holder, int position) {
        try{
            TestAllData.TestsBean single=list.get(position);

            /*all tags start*/
            holder.imbOption.setOnClickListener(onClickListener);
            // Tags are reset on every bind because holders are recycled; a stale tag would make
            // the listener act on another row's test.
            holder.imbOption.setTag(single);
            /*all tags end*/

            /*all tags start*/
            holder.mbButton.setTag(single);
            holder.mbButton.setOnClickListener(onClickListener);
            /*all tags end*/

            holder.txtType.setVisibility(View.GONE);
            holder.txtTestType.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.txtTestTime.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.txtTestTags.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            // The button is labelled publish_now, so the caller's listener can publish the tagged
            // test at once instead of waiting for the scheduled time.
            holder.mbButton.setText(mContext.getResources().getString(R.string.publish_now));
            holder.txtTestName.setText(single.getName());
            // publish_at is read through publish_settings. A test with no publish settings throws
            // here, and the catch skips the type and tags below.
            holder.txtTestTime.setText("Will be published automatically at "+Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM hh:mm aa",single.getPublish_settings().getPublish_at()));
            // Type codes 0 to 3 map to fixed English labels; any other code sets no text.
            switch (single.getType()) {
                case 0://Quiz
                    holder.txtTestType.setText("Quiz");
                    break;
                case 1://Practice/Mock
                    holder.txtTestType.setText("Practice/Mock");
                    break;
                case 2://Last Year
                    holder.txtTestType.setText("Last Year");
                    break;
                case 3://Live
                    holder.txtTestType.setText("Live Test");
                    break;
            }

            // A null or empty tag list hides the tag line, so a bare Tags: label never shows.
            if(single.getTags()!=null && single.getTags().size()>0){
                String tags="Tags: ";
                for (TestAllData.TestsBean.TagsBean strTag: single.getTags()) {
                    // Each name is followed by a comma and a space; the lines below strip them
                    // from the end.
                    tags+=strTag.getName()+", ";
                }
                // For tags a and b the text is "Tags: a, b, ". trim removes the final space, and
                // the check below drops the trailing comma, giving "Tags: a, b".
                tags=tags.trim();
                if(tags.endsWith(",")){
                    tags=tags.substring(0,tags.length()-1);
                }
                SpannableString spanString = new SpannableString(tags);
                // Underlines the whole text, from index 0 to its length, with no span flags.
                spanString.setSpan(new UnderlineSpan(), 0, tags.length(), 0);
                holder.txtTestTags.setText(spanString);
                holder.txtTestTags.setVisibility(View.VISIBLE);

            }else{
                holder.txtTestTags.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind reuses them.
     */
    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private ImageButton imbOption;
        private TextView txtTestName,txtTestType, txtTestTime, txtTestTags,txtType;
        private MaterialButton mbButton;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);
            imbOption=itemView.findViewById(R.id.imbOption);
            txtTestName=itemView.findViewById(R.id.txtTestName);
            txtTestType=itemView.findViewById(R.id.txtTestType);
            txtTestTime=itemView.findViewById(R.id.txtTestTime);
            txtTestTags=itemView.findViewById(R.id.txtTestTags);
            txtType=itemView.findViewById(R.id.txtType);
            mbButton=itemView.findViewById(R.id.mbButton);
        }
    }
}
