/*
 * Renders a question thread as chat rows of text, image or audio, placed on the right for student
 * messages and on the left for teacher messages. getItemViewType folds each message's type and
 * sender into a view type, and onCreateViewHolder inflates the matching layout. onBindViewHolder
 * then fills that layout according to the raw message type. Image rows send taps to the listener
 * passed in, and audio rows stream from the API server through one MediaPlayer held on the
 * adapter.
 */
package com.melderio.example.student.adapter.liveclass;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.teacher.dao.QuestionMessageData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.rygelouv.audiosensei.player.AudioSenseiPlayerView;
import com.rygelouv.audiosensei.player.OnPlayerViewClickListener;

import java.util.List;

public class QuestionMessageAdapter extends RecyclerView.Adapter<QuestionMessageAdapter.QuestionMessageViewHolders> {
    private Context mContext;
    private List<QuestionMessageData.MessagesBean> list;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;
    /**
     * Every audio row shares this one player, so starting audio on any row releases whatever was
     * playing before. It is public so code outside the adapter can reach it.
     */
    public MediaPlayer mediaPlayer = null;

    public QuestionMessageAdapter(Context context, View.OnClickListener onClickListener, List<QuestionMessageData.MessagesBean> rideList) {
        this.mContext = context;
        this.onClickListener = onClickListener;
        this.list = rideList;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

    }

    @Override
    public QuestionMessageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A view type is the message type, plus 10 for teacher messages. So 5, 1 and 4 are student
        // text, image and audio rows, and 15, 11 and 14 are their teacher versions.
        if (viewType == 5) {
            layoutView = inflater.inflate(R.layout.question_student_message_row, parent, false);
        } else if (viewType == 1) {
            layoutView = inflater.inflate(R.layout.question_student_image_row, parent, false);
        } else if (viewType == 4) {
            layoutView = inflater.inflate(R.layout.question_student_audio_row, parent, false);
        } else if (viewType == 15) {
            layoutView = inflater.inflate(R.layout.question_student_message_row_left, parent, false);
        } else if (viewType == 11) {
            layoutView = inflater.inflate(R.layout.question_student_image_row_left, parent, false);
        } else if (viewType == 14) {
            layoutView = inflater.inflate(R.layout.question_student_audio_row_left, parent, false);
        } else {
            layoutView = new View(mContext);
        }
        // Any other view type gets an empty view, so the holder has no child views.
        QuestionMessageViewHolders rcv = new QuestionMessageViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(QuestionMessageViewHolders holder, int position) {
        try {
            QuestionMessageData.MessagesBean data = list.get(position);
            // Binding switches on the message type, not the view type, so a teacher image (view
            // type 11) still takes case 1. Holder fields whose id is absent from the inflated
            // layout are null.
            int type = data.getType();

            switch (type) {
                case 1:
                    holder.llImage.setOnClickListener(onClickListener);
                    // The listener gets the whole MessagesBean through the plain tag.
                    holder.llImage.setTag(data);
                    break;
                case 4:
                    // The player view gets the full URL, the base URL plus the relative link, as
                    // its audio target.
                    holder.audio_player.setAudioTarget(APIClient.getBaseUrl()+data.getLink());
                    // The play button is routed here so that playback goes through the adapter's
                    // shared MediaPlayer.
                    holder.audio_player.registerViewClickListener(R.id.button_play, new OnPlayerViewClickListener() {
                        @Override
                        public void onPlayerViewClick(View view) {
                            // Each tap creates a new MediaPlayer in the public field, releasing
                            // the earlier one first.
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(APIClient.getBaseUrl()+data.getLink());
                                // prepareAsync() loads the remote audio off the thread that
                                // handles the click, and playback starts once it is prepared.
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mp.start();
                                    }
                                });
                                mediaPlayer.prepareAsync();

                            }catch (Exception e) {
                            }
                        }
                    });
                    break;
                case 5:
                    holder.txtMessage.setText(data.getMessage());
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null message type stays 0, which onCreateViewHolder maps to the empty view.
        int type = 0;
        if (list.get(position).getType() != null) {
            type = list.get(position).getType();
            // messages from the teacher use the left-aligned layouts
            if (!TextUtils.isEmpty(list.get(position).getFrom()) && list.get(position).getFrom().equalsIgnoreCase("s")) {
            } else if (!TextUtils.isEmpty(list.get(position).getFrom()) && list.get(position).getFrom().equalsIgnoreCase("t")) {
                // Any sender other than "t" (case-insensitive), including an empty one, keeps the
                // base type. For example, type 4 from "T" becomes 14, which selects the left audio
                // layout.
                type = type + 10;
            }
        }

        return type;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class QuestionMessageViewHolders extends RecyclerView.ViewHolder {
        private TextView txtMessage;
        private LinearLayout llImage;
        public AudioSenseiPlayerView audio_player;

        public QuestionMessageViewHolders(View itemView) {
            super(itemView);
            txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
            llImage = (LinearLayout) itemView.findViewById(R.id.llImage);
            audio_player = (AudioSenseiPlayerView) itemView.findViewById(R.id.audio_player);
        }
    }
}
