/*
 * Lists chat conversations, one row per group or one-to-one student chat, with a name, image, last
 * message, time and an unread dot. Each row's outer layout carries its conversation bean as a tag
 * and shares one click listener from the caller. The listener can then read the tag to learn which
 * conversation was opened. The timestamp text is produced by Util from the message's creation
 * time.
 */
package com.melderio.example.teacher.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.ChatConversationData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatConversationTeacherAdapter extends RecyclerView.Adapter<ChatConversationTeacherAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<ChatConversationData.ConversationsBean> userStudentsResponses;
    private Context context;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;

    public ChatConversationTeacherAdapter(Context context, ArrayList<ChatConversationData.ConversationsBean> userStudentsResponses,
                                          View.OnClickListener onClickListener) {
        inflater = LayoutInflater.from(context);
        this.userStudentsResponses = userStudentsResponses;
        this.context = context;
        this.onClickListener = onClickListener;
        // Images are cached in memory and on disk and rotated by their EXIF data; one options
        // object serves every row.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public ChatConversationTeacherAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_row_item_layout, parent, false);
        return new ChatConversationTeacherAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatConversationTeacherAdapter.MyViewHolder holder, int position) {
        final ChatConversationData.ConversationsBean bean = userStudentsResponses.get(position);

        // One listener serves all rows; the bean set as the tag on the next line is what tells
        // rows apart when it runs.
        holder.llMain.setOnClickListener(onClickListener);
        holder.llMain.setTag(bean);
        // The type label is hidden on every row.
        holder.txtType.setVisibility(View.GONE);

        // Group rows show the group name with the image from Config.getUserImage() rather than a
        // per-group image.
        if (bean.isGroup()) {
            holder.txtStudentName.setText(bean.getGroup_name());
            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + Config.getUserImage(), holder.civProfileImage, options);
        } else {
            // For a one-to-one chat, the name and image are set only when the student object is
            // present.
            if (bean.getStudent_id() != null) {
                holder.txtStudentName.setText(bean.getStudent_id().getName());
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + bean.getStudent_id().getProfileimage(), holder.civProfileImage, options);
            }
        }

        // With no last message, both the message and the time are hidden, so a recycled row does
        // not show another chat's text.
        if (bean.getLast_message() != null) {
            holder.txtMessage.setVisibility(View.VISIBLE);
            holder.txtDate.setVisibility(View.VISIBLE);

            // The unread dot shows only for unread messages whose sender is "s"; a null getFrom
            // counts as not "s".
            if (!bean.getLast_message().isRead() && "s".equalsIgnoreCase(bean.getLast_message().getFrom())) {
                holder.viewRead.setVisibility(View.VISIBLE);
            } else {
                holder.viewRead.setVisibility(View.GONE);
            }

            holder.txtMessage.setText(bean.getLast_message().getMessage());
            // The input pattern matches a UTC-style timestamp with milliseconds. The output
            // pattern gives the day, a short month name and 12-hour time with an AM/PM marker.
            holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM hh:mm aa", bean.getLast_message().getCreated_at()));

        } else {
            holder.txtMessage.setVisibility(View.GONE);
            holder.txtDate.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The last row gets a 75 dp bottom margin. Every other row gets 8 raw pixels on each side;
        // for example, at a density of 3.0 the last row's margin becomes 225 px.
        if (position == userStudentsResponses.size() - 1) {
            int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, context.getResources().getDisplayMetrics());
            params.setMargins(0, 0, 0, pixel);
        } else {
            params.setMargins(8, 8, 8, 8);
        }
        holder.llMainLayout.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return userStudentsResponses.size();
    }

    /**
     * Looks up the row's views once, when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtMessage;
        private TextView txtStudentName;
        private TextView txtType;
        private TextView txtDate;
        private View viewRead;
        private LinearLayout llMain;
        private LinearLayout llMainLayout;
        private CircleImageView civProfileImage;

        public MyViewHolder(@NonNull View itemView) {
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
