/*
 * Shows the messages of one chat as RecyclerView rows and adds a date header whenever the date
 * changes. getItemViewType picks a sender or receiver layout from the message's from value and, in
 * group chats, from whether the sender id matches Config.getUserId(). onCreateViewHolder inflates
 * the matching row and onBindViewHolder fills it. The isGroup flag, fixed at construction,
 * switches both methods between the group rules and the one-to-one rules. In one-to-one chats
 * every incoming avatar comes from the single image path given to the constructor.
 */
package com.melderio.example.student.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.student.dao.ChatStudentData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatStudentAdapter extends RecyclerView.Adapter<ChatStudentAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<ChatStudentData.ChatsBean> chatsBeans;
    private Context context;
    private View.OnClickListener onClickListener;

    private DisplayImageOptions options;
    /**
     * Image path for the other party in one-to-one chats; group chats ignore it and read each
     * sender's own path.
     */
    private String profile_iamge;
    private boolean isGroup;

    public ChatStudentAdapter(Context context, ArrayList<ChatStudentData.ChatsBean> chatsBeans, View.OnClickListener onClickListener, String profile_iamge, boolean isGroup) {
        inflater = LayoutInflater.from(context);
        this.chatsBeans = chatsBeans;
        this.context = context;
        this.isGroup = isGroup;
        this.onClickListener    = onClickListener;
        this.profile_iamge      = profile_iamge;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This stays null if viewType is neither 0 nor 1, but getItemViewType only ever returns
        // those two values.
        View view    = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // view type 0: own message (sender row), 1: other's message (receiver row)
        if (viewType == 0){
            view = inflater.inflate(R.layout.chat_sender_row, parent, false);
        }else if (viewType == 1){
            view = inflater.inflate(R.layout.chat_receiver_row, parent, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ChatStudentData.ChatsBean bean = chatsBeans.get(position);
        // The first message always shows its date. Later ones show it only when it differs,
        // ignoring case, from the previous message's date, so if positions 3, 4 and 5 share a
        // date, only position 3 gets a header. getDate must not return null past position 0,
        // because equalsIgnoreCase is called on it.
        if (position == 0){
            holder.txtDate.setVisibility(View.VISIBLE);
            holder.txtDate.setText(bean.getDate());
        }else {
            if (bean.getDate().equalsIgnoreCase(chatsBeans.get(position-1).getDate())){
                holder.txtDate.setVisibility(View.GONE);
            }else{
                holder.txtDate.setVisibility(View.VISIBLE);
                holder.txtDate.setText(bean.getDate());
            }
        }

        if (isGroup){

            // This is an own message: from is "s" and the sender id equals the current user id
            // ignoring case. No name is shown and the time comes from created_at.
            if ("s".equalsIgnoreCase(chatsBeans.get(position).getFrom()) && chatsBeans.get(position).getFrom_id_s()!=null && !TextUtils.isEmpty(chatsBeans.get(position).getFrom_id_s().get_id()) && chatsBeans.get(position).getFrom_id_s().get_id().equalsIgnoreCase(Config.getUserId())){
                holder.txtMessage.setText(bean.getMessage());
                holder.txtTime.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","hh:mm aa",bean.getCreated_at()));
                holder.txtName.setVisibility(View.GONE);
            }else if ("s".equalsIgnoreCase(chatsBeans.get(position).getFrom()) && chatsBeans.get(position).getFrom_id_s() == null && chatsBeans.get(position).getFrom_id_s() == null) {
                holder.txtMessage.setText(bean.getMessage());
                holder.txtTime.setText(Util.getCurrentDate("hh:mm aa"));
                holder.txtName.setVisibility(View.GONE);
            } else if ("s".equalsIgnoreCase(chatsBeans.get(position).getFrom()) && chatsBeans.get(position).getFrom_id_s()!=null && !TextUtils.isEmpty(chatsBeans.get(position).getFrom_id_s().get_id()) && !chatsBeans.get(position).getFrom_id_s().get_id().equalsIgnoreCase((Config.getUserId()))){
                holder.txtMessage.setText(bean.getMessage());
                holder.txtName.setText(bean.getFrom_id_s().getName());
                holder.txtName.setVisibility(View.VISIBLE);

                holder.txtTime.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","hh:mm aa",bean.getCreated_at()));
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+bean.getFrom_id_s().getProfileimage(), holder.civProfileImage, options);
            }else if ("t".equalsIgnoreCase(chatsBeans.get(position).getFrom())){
                holder.txtMessage.setText(bean.getMessage());
                holder.txtName.setVisibility(View.VISIBLE);
                holder.txtName.setText(bean.getFrom_id_t().getName());
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+bean.getFrom_id_t().getProfileimage(), holder.civProfileImage, options);
                holder.txtTime.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","hh:mm aa",bean.getCreated_at()));
            }else {
                holder.txtMessage.setText(bean.getMessage());
                holder.txtTime.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","hh:mm aa",bean.getCreated_at()));
                holder.txtName.setVisibility(View.GONE);
            }
            // This runs after setText because Linkify turns web addresses in the text the view
            // currently holds into clickable links; text set later would get none.
            Linkify.addLinks(holder.txtMessage, Linkify.WEB_URLS);
        }else {
            // Only messages whose from value is not "s" load an avatar, using the constructor's
            // image path.
            if (!"s".equalsIgnoreCase(bean.getFrom())){
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+profile_iamge, holder.civProfileImage, options);
            }
            holder.txtMessage.setText(bean.getMessage());
            Linkify.addLinks(holder.txtMessage, Linkify.WEB_URLS);
            // A message with an empty or null created_at gets the current time, formatted as
            // 12-hour time with AM/PM.
            if (!TextUtils.isEmpty(bean.getCreated_at())){
                holder.txtTime.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","hh:mm aa",bean.getCreated_at()));
            }else {
                holder.txtTime.setText(Util.getCurrentDate("hh:mm aa"));
            }
        }

    }

    @Override
    public int getItemCount() {
        return chatsBeans.size();
    }


    @Override
    public int getItemViewType(int position) {
        // In groups, from "t" gives 1. From "s" with sender id "abc" while the user id is "ABC"
        // gives 0, since the match ignores case. From "s" with a different non-empty id gives 1,
        // and an empty or null from gives 0.
        if (isGroup){
            if (TextUtils.isEmpty(chatsBeans.get(position).getFrom())){
                return 0;
            }else if (chatsBeans.get(position).getFrom().equalsIgnoreCase("t") || (chatsBeans.get(position).getFrom().equalsIgnoreCase("s") && chatsBeans.get(position).getFrom_id_s()!=null && !TextUtils.isEmpty(chatsBeans.get(position).getFrom_id_s().get_id()) && !chatsBeans.get(position).getFrom_id_s().get_id().equalsIgnoreCase(Config.getUserId()))){
                return 1;
            } else {
                return 0;
            }
        }else {
            // In one-to-one chats, only "t" in any case gives the receiver layout; an empty, null
            // or any other value gives 0.
            if (TextUtils.isEmpty(chatsBeans.get(position).getFrom()) || !chatsBeans.get(position).getFrom().equalsIgnoreCase("t")){
                return 0;
            }else {
                return 1;
            }
        }
    }

    /**
     * Looks up the same five ids in whichever of the two row layouts was inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtDate;
        private TextView txtTime;
        private TextView txtMessage;
        private CircleImageView civProfileImage;
        private TextView txtName;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtName = itemView.findViewById(R.id.txtName);
        }
    }
}
