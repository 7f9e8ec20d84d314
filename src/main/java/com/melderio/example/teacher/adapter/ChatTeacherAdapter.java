/*
 * Shows a chat conversation in a RecyclerView, one row per ChatsBean, using one of two row
 * layouts. getItemViewType decides per row whether it is type 0 (chat_sender_row) or type 1
 * (chat_receiver_row), and onCreateViewHolder inflates the matching layout. onBindViewHolder fills
 * in the message, time, date header and, for some rows, the sender's name and picture. The isGroup
 * flag is fixed at construction and switches both methods between group rules, which read
 * from_id_t / from_id_s, and one-to-one rules, which use the profile_image string passed in. The
 * list is stored by reference, so the caller's changes appear once the adapter is notified.
 */
package com.melderio.example.teacher.adapter;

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
import com.melderio.example.teacher.dao.ChatTeacherData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatTeacherAdapter extends RecyclerView.Adapter<ChatTeacherAdapter.MyViewHolder> {

    private ArrayList<ChatTeacherData.ChatsBean> chatsBeans;
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener onClickListener;
    /**
     * Built once in the constructor and reused on every bind: images are cached in memory and on
     * disk, and EXIF orientation is honoured.
     */
    private DisplayImageOptions options;
    /**
     * Chooses the group or the one-to-one rule set in both getItemViewType and onBindViewHolder,
     * so the two always agree for a given adapter.
     */
    private boolean isGroup;
    /**
     * Relative path that is appended to APIClient.getBaseUrl(), used only in one-to-one chats for
     * rows whose from is not "t".
     */
    private String profile_image;

    public ChatTeacherAdapter(Context context, ArrayList<ChatTeacherData.ChatsBean> chatsBeans, View.OnClickListener onClickListener, String profile_image, boolean isGroup) {
        inflater = LayoutInflater.from(context);
        this.chatsBeans = chatsBeans;
        this.context = context;
        this.isGroup = isGroup;
        this.profile_image = profile_image;
        this.onClickListener = onClickListener;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getItemViewType(int position) {
        if (isGroup) {
            // Type 1 when from is "s" (any case), or when from is "t" with a from_id_t whose
            // non-empty id differs from Config.getUserId(); every other row is 0. Example: from
            // "T", id "abc", user "xyz" gives 1, while the same row with user "abc" gives 0, so
            // the current user's own messages use the other layout.
            if (TextUtils.isEmpty(chatsBeans.get(position).getFrom()) || !chatsBeans.get(position).getFrom().equalsIgnoreCase("s") &&
                    (!chatsBeans.get(position).getFrom().equalsIgnoreCase("t") || (chatsBeans.get(position).getFrom_id_t() == null || TextUtils.isEmpty(chatsBeans.get(position).getFrom_id_t().get_id())) ||
                            chatsBeans.get(position).getFrom_id_t().get_id().equalsIgnoreCase(Config.getUserId()))) {
                return 0;
            } else {
                return 1;
            }
        } else {
            // In one-to-one chats only "s" rows get type 1; "t", any other value, or an empty from
            // gives type 0.
            if (TextUtils.isEmpty(chatsBeans.get(position).getFrom()) || !chatsBeans.get(position).getFrom().equalsIgnoreCase("s")) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        LayoutInflater layout = LayoutInflater.from(context);
        // getItemViewType yields only 0 or 1, so one of these two branches picks the layout.
        if (viewType == 0) {
            view = layout.inflate(R.layout.chat_sender_row, parent,false);
        } else if (viewType == 1) {
            view = layout.inflate(R.layout.chat_receiver_row, parent,false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ChatTeacherData.ChatsBean rowBean = chatsBeans.get(position);

        // The first row always shows its date, and later rows hide it when the date matches the
        // previous row's ignoring case, so a run of same-day messages shows one header. Visibility
        // is set in every branch because holders are recycled.
        if (position == 0) {
            holder.txtDate.setVisibility(View.VISIBLE);
            holder.txtDate.setText(rowBean.getDate());
        } else {
            if (rowBean.getDate().equalsIgnoreCase(chatsBeans.get(position - 1).getDate())) {
                holder.txtDate.setVisibility(View.GONE);
            } else {
                holder.txtDate.setVisibility(View.VISIBLE);
                holder.txtDate.setText(rowBean.getDate());
            }
        }

        // The branches are tried in order: the current user's own "t" message, a "t" row with
        // neither sender object, another teacher's message, a student message, then everything
        // else.
        if (isGroup) {//t inside chat
            // A null getFrom(), or a row no other branch matches, is bound by the final else.
            if ("t".equalsIgnoreCase(chatsBeans.get(position).getFrom()) && (chatsBeans.get(position).getFrom_id_t() != null) && !TextUtils.isEmpty(chatsBeans.get(position).getFrom_id_t().get_id()) && chatsBeans.get(position).getFrom_id_t().get_id().equalsIgnoreCase(Config.getUserId())) {
            holder.txtMessage.setText(rowBean.getMessage());
            // Reformats created_at from the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' to hh:mm aa, a
            // 12-hour time with an AM/PM marker.
            holder.txtTime.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa", rowBean.getCreated_at()));
            // Hidden explicitly because a recycled holder may still show a name from a branch that
            // made it visible.
            holder.txtName.setVisibility(View.GONE);
//            t outside chat
        } else if ("t".equalsIgnoreCase(chatsBeans.get(position).getFrom()) && (chatsBeans.get(position).getFrom_id_t() == null) && (chatsBeans.get(position).getFrom_id_s() == null)) {
                holder.txtMessage.setText(rowBean.getMessage());
                // This row has no created_at lookup; it shows the current clock time instead.
                holder.txtTime.setText(Util.getCurrentDate("hh:mm aa"));
                holder.txtName.setVisibility(View.GONE);
            } else if ("t".equalsIgnoreCase(chatsBeans.get(position).getFrom()) && (chatsBeans.get(position).getFrom_id_t() != null) && !TextUtils.isEmpty(chatsBeans.get(position).getFrom_id_t().get_id()) && !chatsBeans.get(position).getFrom_id_t().get_id().equalsIgnoreCase(Config.getUserId())) {
                holder.txtMessage.setText(rowBean.getMessage());
                holder.txtName.setText(rowBean.getFrom_id_t().getName());
                holder.txtName.setVisibility(View.VISIBLE);
                holder.txtTime.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa", rowBean.getCreated_at()));
                // The picture URL is the API base URL followed by the sender's relative
                // profileimage path.
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + rowBean.getFrom_id_t().getProfileimage(), holder.civProfileImage, options);
            } else if ("s".equalsIgnoreCase(chatsBeans.get(position).getFrom())) {
                holder.txtMessage.setText(rowBean.getMessage());
                holder.txtName.setVisibility(View.VISIBLE);
                holder.txtName.setText(rowBean.getFrom_id_s().getName());
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + rowBean.getFrom_id_s().getProfileimage(), holder.civProfileImage, options);
                holder.txtTime.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa", rowBean.getCreated_at()));
            } else {
                holder.txtMessage.setText(rowBean.getMessage());
                holder.txtTime.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa", rowBean.getCreated_at()));
                holder.txtName.setVisibility(View.GONE);
            }
            // Applied after setText, since it turns web URLs in the text already set into
            // clickable links.
            Linkify.addLinks(holder.txtMessage, Linkify.WEB_URLS);
        } else {
            // The "t" check runs on the constant, so a null from still takes this branch and loads
            // profile_image; "t" rows load no picture.
            if (!"t".equalsIgnoreCase(rowBean.getFrom())) {
                ImageLoader.getInstance().displayImage(APIClient.getBaseUrl() + profile_image, holder.civProfileImage, options);
            }
            holder.txtMessage.setText(rowBean.getMessage());
            Linkify.addLinks(holder.txtMessage, Linkify.WEB_URLS);

            // An empty or null created_at falls back to the current time, formatted the same way.
            if (!TextUtils.isEmpty(rowBean.getCreated_at())) {
                holder.txtTime.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa", rowBean.getCreated_at()));
            } else {
                holder.txtTime.setText(Util.getCurrentDate("hh:mm aa"));
            }
        }

    }

    @Override
    public int getItemCount() {
        return chatsBeans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtDate;
        private TextView txtTime;
        private TextView txtMessage;
        private TextView txtName;
        private CircleImageView civProfileImage;

        /**
         * Each view is looked up once per holder, so binding avoids repeated findViewById calls.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            civProfileImage = (CircleImageView) itemView.findViewById(R.id.civProfileImage);
        }
    }
}
