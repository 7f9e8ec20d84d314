/* Stand-in for the audio player view library (not served by any registry): only the members this app calls. */
package com.rygelouv.audiosensei.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * A small audio player: play/pause button and a seek bar, playing the target URL or path with
 * MediaPlayer. The play button carries the app's id "button_play" (looked up by name, as a
 * library resource merged into the app would be), so registerViewClickListener can replace its
 * click handling.
 */
public class AudioSenseiPlayerView extends FrameLayout {

    private final LinearLayout rootView;
    private final ImageButton playButton;
    private final SeekBar seekBar;
    private MediaPlayer player;
    private String audioTarget;
    private boolean prepared;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared) {
                seekBar.setMax(player.getDuration());
                seekBar.setProgress(player.getCurrentPosition());
                if (player.isPlaying()) {
                    postDelayed(this, 500);
                }
            }
        }
    };

    public AudioSenseiPlayerView(Context context) {
        this(context, null);
    }

    public AudioSenseiPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSenseiPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setGravity(Gravity.CENTER_VERTICAL);

        playButton = new ImageButton(context);
        int playId = getResources().getIdentifier("button_play", "id", context.getPackageName());
        playButton.setId(playId != 0 ? playId : View.generateViewId());
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setBackground(null);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        rootView.addView(playButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null && prepared) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        rootView.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** URL or file path to play. A new target drops any playback of the previous one. */
    public void setAudioTarget(String target) {
        if (target != null && target.equals(audioTarget)) {
            return;
        }
        release();
        audioTarget = target;
        seekBar.setProgress(0);
    }

    /** Makes a click on the child view with this id go to the listener instead. */
    public void registerViewClickListener(int viewId, final OnPlayerViewClickListener listener) {
        View view = rootView.findViewById(viewId);
        if (view == null) {
            Log.w("AudioSenseiPlayerView", "No view with id " + viewId + " in the player");
            return;
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayerViewClick(v);
            }
        });
    }

    /** The layout holding the player's controls. */
    public View getPlayerRootView() {
        return rootView;
    }

    private void togglePlayback() {
        if (audioTarget == null) {
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                    seekBar.setProgress(0);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    release();
                    return true;
                }
            });
            try {
                player.setDataSource(audioTarget);
                player.prepareAsync();
            } catch (IOException | RuntimeException e) {
                release();
            }
        } else if (prepared) {
            if (player.isPlaying()) {
                player.pause();
                playButton.setImageResource(android.R.drawable.ic_media_play);
            } else {
                start();
            }
        }
    }

    private void start() {
        player.start();
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        removeCallbacks(progressTick);
        post(progressTick);
    }

    private void release() {
        removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
