/*
 * Shows question-thread messages as chat rows for a live stream. The type-plus-sender view codes
 * match the question thread list, but student rows use live-stream layouts. Student name, avatar
 * and time sit in one llInfo container, which is shown or hidden as a unit, and the time is shown
 * without a date. Image rows pass taps to the caller's listener with the message as the tag. Audio
 * rows share one MediaPlayer field, created on each play tap and released when the adapter is
 * detached. The constructor also stores an isStudent flag.
 */
package com.melderio.example.teacher.adapter.liveclass;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.R;
import com.melderio.example.custom.CircleImageView;
import com.melderio.example.teacher.dao.QuestionMessageData;
import com.melderio.example.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rygelouv.audiosensei.player.AudioSenseiPlayerView;
import com.rygelouv.audiosensei.player.OnPlayerViewClickListener;

import java.util.List;

public class QuestionMessageLiveStreamAdapter extends RecyclerView.Adapter<QuestionMessageLiveStreamAdapter.QuestionMessageViewHolders> {
    private Context mContext;
    /**
     * The caller's list, held by reference; every adapter method reads it directly.
     */
    private List<QuestionMessageData.MessagesBean> list;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;
    /**
     * One player shared by all audio rows, replaced on each play tap and released on detach.
     */
    public MediaPlayer mediaPlayer = null;
    private boolean isStudent = false;

    public QuestionMessageLiveStreamAdapter(Context mContext, View.OnClickListener onClickListener, List<QuestionMessageData.MessagesBean> list, boolean isStudent) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
        this.isStudent = isStudent;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @NonNull
    @Override
    public QuestionMessageViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // The view-type codes must match getItemViewType. Any unlisted code gets an empty view
        // with no child views.
        if (viewType == 5) {
            layoutView = inflater.inflate(R.layout.question_message_live_stream_row, parent, false);
        } else if (viewType == 1) {
            layoutView = inflater.inflate(R.layout.question_teacher_image_live_stream_row, parent, false);
        } else if (viewType == 4) {
            layoutView = inflater.inflate(R.layout.question_teacher_audio__live_stream_row, parent, false);
        } else if (viewType == 15) {
            layoutView = inflater.inflate(R.layout.question_message_row_right, parent, false);
        } else if (viewType == 11) {
            layoutView = inflater.inflate(R.layout.question_teacher_image_row_right, parent, false);
        } else if (viewType == 14) {
            layoutView = inflater.inflate(R.layout.question_teacher_audio_row_right, parent, false);
        } else {
            // Empty row for a null type (code 0) or an unlisted code; all holder fields then stay
            // null.
            layoutView = new View(mContext);
        }

        return new QuestionMessageViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionMessageViewHolders holder, int position) {
        try {
            QuestionMessageData.MessagesBean bean = list.get(position);

            // Switches on the raw type, so student and teacher messages of the same type bind
            // through one case. A null type throws on unboxing and is caught at the end.
            switch (bean.getType()) {
                case 5:
                    holder.txtMessage.setText(bean.getMessage());

                    if (bean.getFrom().equalsIgnoreCase("s")) {
                        // Showing llInfo brings back the name, avatar and time together, including
                        // on holders hidden by an earlier bind.
                        holder.llInfo.setVisibility(View.VISIBLE);

                        if (bean.getStudent_id() != null) {
                            holder.txtStudentName.setText(bean.getStudent_id().getName());
                            holder.civProfileImage.setVisibility(View.GONE);
                            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+ bean.getStudent_id().getProfileimage(), holder.civProfileImage, options);
                        }
                        // Converts the server's UTC timestamp to hour, minute and AM/PM only.
                        holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa", bean.getCreated_at()));
                    } else {
                        // A null sender throws at the check above instead of reaching this branch.
                        holder.llInfo.setVisibility(View.GONE);
                    }
                    break;

                case 1:

                    if (bean.getFrom().equalsIgnoreCase("s")) {
                        holder.llInfo.setVisibility(View.VISIBLE);

                        if (bean.getStudent_id() != null) {
                            holder.txtStudentName.setText(bean.getStudent_id().getName());
                            holder.civProfileImage.setVisibility(View.GONE);
                            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+ bean.getStudent_id().getProfileimage(), holder.civProfileImage, options);
                        }

                        holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa", bean.getCreated_at()));


                    } else {
                        holder.llInfo.setVisibility(View.GONE);
                    }

                    // Image taps are wired for every sender, after the info block, and the tag
                    // tells the shared listener which message was tapped.
                    holder.llImage.setOnClickListener(onClickListener);
                    holder.llImage.setTag(bean);

                    break;
                case 4: {
                    if (bean.getFrom().equalsIgnoreCase("s")) {
                        holder.llInfo.setVisibility(View.VISIBLE);

                        if (bean.getStudent_id() != null) {
                            holder.txtStudentName.setText(bean.getStudent_id().getName());
                            holder.civProfileImage.setVisibility(View.GONE);
                            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+ bean.getStudent_id().getProfileimage(), holder.civProfileImage, options);
                        }
                        holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa", bean.getCreated_at()));

                    } else {
                        holder.llInfo.setVisibility(View.GONE);
                    }


                    // Tints the player's root view with a translucent colour resource on every
                    // bind.
                    holder.audio_player.getPlayerRootView().setBackgroundColor(mContext.getResources().getColor(R.color.transparentBlack_light_thin));
                    holder.audio_player.setAudioTarget(APIClient.getBaseUrl() + bean.getLink());
                    holder.audio_player.registerViewClickListener(R.id.button_play, new OnPlayerViewClickListener() {
                        @Override
                        public void onPlayerViewClick(View view) {
                            // A new player is created on each tap and replaces the field, so the
                            // earlier player is released first.
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            // The player is created per tap, not per row, and is stored in the
                            // adapter field that onDetachedFromRecyclerView cleans up.
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(APIClient.getBaseUrl() + bean.getLink());
                                // prepareAsync() buffers off the UI thread and playback starts
                                // once prepared. Errors are swallowed.
                                mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                                mediaPlayer.prepareAsync();

                            } catch (Exception e) {

                            }
                        }
                    });

                    break;
                }
            }
        } catch (Exception e) {
            // A failure during binding is printed, and the row keeps the fields set before it.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Stays 0 for a null type, which onCreateViewHolder maps to an empty view.
        int type = 0;

        if (list.get(position).getType() != null) {
            type = list.get(position).getType();

            // Teacher messages use the right-aligned layouts (type + 10)
            if (!TextUtils.isEmpty(list.get(position).getFrom()) && list.get(position).getFrom().equalsIgnoreCase("s")) {

            } else if (!TextUtils.isEmpty(list.get(position).getFrom()) && list.get(position).getFrom().equalsIgnoreCase("t")) {
                // Example: type 1 from "t" gives 11, the right-aligned image layout. Sender "s"
                // keeps 1, and an empty sender keeps the raw type.
                type = 10 + type;
            }
        }

        return type;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up every child id any of the layouts may contain; an id absent from the inflated
     * layout leaves its field null.
     */
    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private TextView txtStudentName, txtDate, txtMessage;
        private CircleImageView civProfileImage;
        private LinearLayout llImage, llInfo;
        public AudioSenseiPlayerView audio_player;

        public QuestionMessageViewHolders(@NonNull View itemView) {
            super(itemView);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtStudentName = itemView.findViewById(R.id.txtStudentName);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            llImage = itemView.findViewById(R.id.llImage);
            audio_player = itemView.findViewById(R.id.audio_player);
            llInfo = itemView.findViewById(R.id.llInfo);
        }
    }

    /**
     * Frees the shared player once the adapter is detached from its RecyclerView.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Cleanup runs for any remaining player. Playback is stopped first if it is still playing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Cleared so the next play tap starts from a new player.
            mediaPlayer = null;
        }
    }
}
