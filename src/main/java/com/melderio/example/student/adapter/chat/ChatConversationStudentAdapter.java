/*
 * Binds a list of conversation beans into RecyclerView rows. Each row shows a title, an avatar,
 * the last message with its time, and an unread marker. The constructor keeps the caller's list
 * and builds one set of image options that every bind reuses. onBindViewHolder reads the bean at
 * the given position and getItemCount reports that same list's size, so the caller must notify the
 * adapter whenever the list changes. Clicks on any row go to the single listener passed in, and
 * the row's bean is attached as the view's tag.
 */
package com.melderio.example.student.adapter.chat;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.student.dao.ConversationStudentData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatConversationStudentAdapter extends RecyclerView.Adapter<ChatConversationStudentAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    /**
     * The caller's list is stored by reference, not copied, so items the caller adds or removes
     * show up only after the adapter is notified.
     */
    private ArrayList<ConversationStudentData.ConversationsBean> filterArrayList;
    private Context context;
    private View.OnClickListener onClickListener;

    private DisplayImageOptions options;

    public ChatConversationStudentAdapter(Context context, ArrayList<ConversationStudentData.ConversationsBean> filterArrayList, View.OnClickListener onClickListener) {
        inflater = LayoutInflater.from(context);
        this.filterArrayList = filterArrayList;
        this.context = context;
        this.onClickListener    = onClickListener;
        // Images are cached both in memory and on disk. EXIF orientation is applied when decoding,
        // so rotated photos appear upright.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_row_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ConversationStudentData.ConversationsBean conversationsBean = filterArrayList.get(position);
        // Every row gets the same listener, and the bean set as the tag is what lets a click be
        // traced back to its conversation.
        holder.llMain.setOnClickListener(onClickListener);
        holder.llMain.setTag(conversationsBean);

        // This view is hidden on every bind so that a recycled holder never shows it.
        holder.txtType.setVisibility(View.GONE);

        // Group rows show the group name with the image path from Config.getUserImage(). Other
        // rows take the name and picture from the teacher_id object, and the URL is the API base
        // URL followed by the stored path.
        if (conversationsBean.isGroup()){
            holder.txtStudentName.setText(conversationsBean.getGroup_name());
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+Config.getUserImage(), holder.civProfileImage, options);
        }else {
            if (conversationsBean.getTeacher_id()!=null){
                holder.txtStudentName.setText(conversationsBean.getTeacher_id().getName());
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+conversationsBean.getTeacher_id().getProfileimage(), holder.civProfileImage, options);
            }
        }
        if (conversationsBean.getLast_message()!=null){
            holder.txtMessage.setVisibility(View.VISIBLE);
            holder.txtDate.setVisibility(View.VISIBLE);

            // The marker appears only when the last message is unread and its from value is "t",
            // compared ignoring case. Every other combination hides it, which also clears a marker
            // left on a recycled holder.
            if (!conversationsBean.getLast_message().isRead() && "t".equalsIgnoreCase(conversationsBean.getLast_message().getFrom())){
                holder.viewRead.setVisibility(View.VISIBLE);
            }else {
                holder.viewRead.setVisibility(View.GONE);
            }

            holder.txtMessage.setText(conversationsBean.getLast_message().getMessage());
            // Converts the server timestamp pattern (date, time with milliseconds, literal Z) into
            // day, short month name, 12-hour time and an AM/PM marker.
            holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM hh:mm aa",conversationsBean.getLast_message().getCreated_at()));
        }else {
            // Without a last message, both text views are hidden and only the title and avatar
            // remain.
            holder.txtMessage.setVisibility(View.GONE);
            holder.txtDate.setVisibility(View.GONE);
        }
        // A fresh parameter object is built on each bind, so margins from an earlier position
        // never carry over.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,  // width, height
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Only the final row gets a 65dp bottom margin, converted to pixels with the screen
        // density; at density 2.0 that gives 130 px. Other rows are reset to zero because a holder
        // that was last before may be reused in the middle of the list.
        if (position == filterArrayList.size()-1){
            params.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  65,
                    context.getResources().getDisplayMetrics()));
        }else {
            params.setMargins(0, 0, 0, 0);
        }
        holder.llMainLayout.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return filterArrayList.size();
    }


    /**
     * The row's views are looked up once per inflated layout, so binding does not search the view
     * tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtStudentName;
        private TextView txtType;
        private TextView txtMessage;
        private TextView txtDate;
        private CircleImageView civProfileImage;
        private LinearLayout llMain;
        private View viewRead;
        private LinearLayout llMainLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtStudentName = itemView.findViewById(R.id.txtStudentName);
            txtType = itemView.findViewById(R.id.txtType);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            txtDate = itemView.findViewById(R.id.txtDate);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            llMain = itemView.findViewById(R.id.llMain);
            viewRead = itemView.findViewById(R.id.viewRead);
            llMainLayout = itemView.findViewById(R.id.llMainLayout);
        }
    }
}
