/*
 * Shows the messages of a question thread as chat rows, choosing one of six row layouts from each
 * message's type code and sender. getItemViewType turns a message into a view-type code: a student
 * ("s") message keeps its raw type, and a teacher ("t") message gets its type plus 10.
 * onCreateViewHolder inflates the layout for that code, and onBindViewHolder fills the row by
 * switching on the raw type. Image rows pass taps to the caller's click listener, with the message
 * set as the view tag. All audio rows share one MediaPlayer field, which
 * onDetachedFromRecyclerView stops and releases.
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

public class QuestionMessageAdapter  extends RecyclerView.Adapter<QuestionMessageAdapter.QuestionMessageViewHolders> {
    private Context mContext;
    /**
     * Holds the caller's list by reference; item count, view types and binding all read it
     * directly, so the caller changes it and notifies the adapter.
     */
    private List<QuestionMessageData.MessagesBean> list;
    private View.OnClickListener onClickListener;
    /**
     * Avatar loading options: cached in memory and on disk, with EXIF orientation applied. They
     * are built once and reused for every row.
     */
    private DisplayImageOptions options;
    /**
     * One player shared by every audio row in this adapter. A tap in any row replaces it, so at
     * most one player is held at a time.
     */
    public MediaPlayer mediaPlayer = null;

    public QuestionMessageAdapter(Context mContext, View.OnClickListener onClickListener, List<QuestionMessageData.MessagesBean> list) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.list = list;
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

        // Only codes 1, 4, 5 and their +10 forms have a layout. Any other code gets an empty
        // view, so a new message type needs a branch here to be shown.
        if (viewType == 5) {
            layoutView = inflater.inflate(R.layout.question_message_row, parent, false);
        } else if (viewType == 1) {
            layoutView = inflater.inflate(R.layout.question_teacher_image_row, parent, false);
        } else if (viewType == 4) {
            layoutView = inflater.inflate(R.layout.question_teacher_audio_row, parent, false);
        } else if (viewType == 15) {
            layoutView = inflater.inflate(R.layout.question_message_row_right, parent, false);
        } else if (viewType == 11) {
            layoutView = inflater.inflate(R.layout.question_teacher_image_row_right, parent, false);
        } else if (viewType == 14) {
            layoutView = inflater.inflate(R.layout.question_teacher_audio_row_right, parent, false);
        } else {
            // Fallback row for codes with no layout, such as 0 for a null type or 2 from a
            // student. Every holder field is then null, and binding such a row either matches no
            // case or throws into the catch below.
            layoutView = new View(mContext);
        }

        return new QuestionMessageViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionMessageViewHolders holder, int position) {
        try {
            QuestionMessageData.MessagesBean bean = list.get(position);

            // Switches on the raw type rather than the view type, so a teacher's type-5 message
            // (view type 15) still binds through case 5 on the right-aligned layout. A null type
            // throws on unboxing and is caught below.
            switch (bean.getType()) {
                case 5:
                    holder.txtMessage.setText(bean.getMessage());

                    // Unlike getItemViewType, this check does not guard against a null sender. A
                    // null sender throws, and the outer catch ends binding for the row.
                    if (bean.getFrom().equalsIgnoreCase("s")) {
                        if (bean.getStudent_id() != null) {
                            holder.txtStudentName.setText(bean.getStudent_id().getName());
                            // The avatar URL is the API base URL followed by the student's
                            // relative profile-image path.
                            ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+ bean.getStudent_id().getProfileimage(), holder.civProfileImage, options);
                        }

                        // Visibility is set again on every bind because a recycled holder of the
                        // same view type may have been hidden by the else branch. A sender other
                        // than "s" or "t" still maps to view type 5.
                        holder.txtStudentName.setVisibility(View.VISIBLE);
                        holder.txtDate.setVisibility(View.VISIBLE);
                        holder.civProfileImage.setVisibility(View.VISIBLE);

                        // Converts the server's UTC timestamp pattern into day/month/year with a
                        // 12-hour clock and an AM/PM marker.
                        holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", bean.getCreated_at()));
                    } else {
                        holder.txtStudentName.setVisibility(View.GONE);
                        holder.txtDate.setVisibility(View.GONE);
                        holder.civProfileImage.setVisibility(View.GONE);
                    }
                    break;

                case 1:
                    // The name and avatar are set before the sender is checked, so the avatar load
                    // starts even when the branch below hides it.
                    if (bean.getStudent_id() != null) {
                        holder.txtStudentName.setText(bean.getStudent_id().getName());
                        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+ bean.getStudent_id().getProfileimage(), holder.civProfileImage, options);
                    }

                    holder.txtStudentName.setVisibility(View.VISIBLE);
                    holder.txtDate.setVisibility(View.VISIBLE);
                    holder.civProfileImage.setVisibility(View.VISIBLE);

                    // The shared listener gets the tapped message from the llImage tag, because
                    // one listener serves every row.
                    holder.llImage.setOnClickListener(onClickListener);
                    holder.llImage.setTag(bean);

                    if (bean.getFrom().equalsIgnoreCase("s")) {
                        holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", bean.getCreated_at()));

                        if (bean.getStudent_id() != null) {
                            holder.txtStudentName.setText(bean.getStudent_id().getName());
                        }
                    } else {
                        holder.txtStudentName.setVisibility(View.GONE);
                        holder.txtDate.setVisibility(View.GONE);
                        holder.civProfileImage.setVisibility(View.GONE);
                    }

                    break;
                case 4:
                    if (bean.getStudent_id() != null) {
                        holder.txtStudentName.setText(bean.getStudent_id().getName());
                        ImageLoader.getInstance().displayImage(APIClient.getBaseUrl()+ bean.getStudent_id().getProfileimage(), holder.civProfileImage, options);
                    }

                    holder.txtStudentName.setVisibility(View.VISIBLE);
                    holder.txtDate.setVisibility(View.VISIBLE);
                    holder.civProfileImage.setVisibility(View.VISIBLE);

                    // Only student audio rows show the name, date and avatar. Other senders hide
                    // all three after they were made visible above.
                    if (bean.getFrom().equalsIgnoreCase("s")) {
                        holder.txtDate.setText(Util.changeDateFormatLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy hh:mm aa", bean.getCreated_at()));

                    } else {
                        holder.txtStudentName.setVisibility(View.GONE);
                        holder.txtDate.setVisibility(View.GONE);
                        holder.civProfileImage.setVisibility(View.GONE);
                    }

                    // Each play tap releases the previous MediaPlayer before creating a new one,
                    // so only the most recent one remains for onDetachedFromRecyclerView.
                    holder.audio_player.setAudioTarget(APIClient.getBaseUrl() + bean.getLink());
                    holder.audio_player.registerViewClickListener(R.id.button_play, new OnPlayerViewClickListener() {
                        @Override
                        public void onPlayerViewClick(View view) {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            // The anonymous listener writes the adapter's field, not a per-row
                            // player, so starting audio in one row drops the player of any other
                            // row.
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(APIClient.getBaseUrl() + bean.getLink());
                                // prepareAsync() buffers off the UI thread and playback starts once
                                // prepared. Failures are ignored silently.
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mp.start();
                                    }
                                });
                                mediaPlayer.prepareAsync();

                            } catch (Exception e) {

                            }
                        }
                    });


                    break;
            }
        } catch (Exception e) {
            // Any failure while binding is printed, and the row keeps whatever was set before the
            // failure.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the result when the type is null, and 0 falls through to the empty fallback view.
        int type = 0;

        if (list.get(position).getType() != null) {
            type = list.get(position).getType();

            // Teacher messages use the right-aligned layouts (type + 10)
            if (!TextUtils.isEmpty(list.get(position).getFrom()) && list.get(position).getFrom().equalsIgnoreCase("s")) {

            } else if (!TextUtils.isEmpty(list.get(position).getFrom()) && list.get(position).getFrom().equalsIgnoreCase("t")) {
                // Example: type 4 from "t" or "T" gives 14, the right-aligned audio layout. An
                // empty or unknown sender keeps the raw type.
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
     * Looks up every child view any layout might have. Ids missing from the inflated layout leave
     * their fields null, for example audio_player in a text row.
     */
    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private TextView txtStudentName, txtDate, txtMessage;
        private CircleImageView civProfileImage;
        private LinearLayout llImage;
        public AudioSenseiPlayerView audio_player;

        public QuestionMessageViewHolders(@NonNull View itemView) {
            super(itemView);
            civProfileImage = itemView.findViewById(R.id.civProfileImage);
            txtStudentName = itemView.findViewById(R.id.txtStudentName);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            llImage = itemView.findViewById(R.id.llImage);
            audio_player = itemView.findViewById(R.id.audio_player);
        }
    }
    /**
     * Releases the shared player when the adapter leaves its RecyclerView, so audio does not keep
     * playing for a screen that is gone.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // The player is stopped if it is still playing and released in every case.
        if(mediaPlayer != null){
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Cleared so that a later tap creates a fresh player instead of releasing this one a
            // second time.
            mediaPlayer = null;
        }
    }
}
