/* Plain stand-in for ExoPlayer 2.10 (the served versions lack the API this app uses): only the members this app calls; it plays nothing. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;

/**
 * Playback controls. The layout is the app's: the one named by a "controller_layout_id" attribute,
 * else an app layout called "exo_player_control_view"; with neither, a play and a pause button are
 * built in code. Views with the app ids "exo_play" / "exo_pause" (looked up by name) start / pause
 * the player; play on an idle player first asks the PlaybackPreparer to prepare it.
 */
public class PlayerControlView extends FrameLayout {
    private Player player;
    private PlaybackPreparer playbackPreparer;
    private View playButton;
    private View pauseButton;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, layoutFromAttributes(attrs));
    }

    /**
     * Unlike ExoPlayer's controller, there is no library layout, time bar, seek buttons or hiding
     * after a timeout; only app resources or two built buttons are used.
     */
    PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr, int layoutResId) {
        super(context, attrs, defStyleAttr);
        if (layoutResId == 0) layoutResId = appResource(context, "exo_player_control_view", "layout");
        if (layoutResId != 0) {
            LayoutInflater.from(context).inflate(layoutResId, this, true);
            playButton = findViewById(appResource(context, "exo_play", "id"));
            pauseButton = findViewById(appResource(context, "exo_pause", "id"));
        } else {
            LinearLayout bar = new LinearLayout(context);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            bar.setGravity(Gravity.CENTER);
            playButton = button(context, "exo_play", android.R.drawable.ic_media_play, "Play");
            pauseButton = button(context, "exo_pause", android.R.drawable.ic_media_pause, "Pause");
            bar.addView(playButton);
            bar.addView(pauseButton);
            addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        if (playButton != null) {
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Player p = player;
                    if (p == null) return;
                    if (p.getPlaybackState() == Player.STATE_IDLE && playbackPreparer != null) {
                        playbackPreparer.preparePlayback();
                    }
                    p.setPlayWhenReady(true);
                    updatePlayPause();
                }
            });
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) player.setPlayWhenReady(false);
                    updatePlayPause();
                }
            });
        }
        updatePlayPause();
    }

    /**
     * Package-private here, while ExoPlayer's PlayerControlView.setPlayer is public; the listener
     * stays on any earlier player, so the identity check drops that player's events.
     */
    void setPlayer(final Player player) {
        this.player = player;
        if (player != null) {
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    if (PlayerControlView.this.player == player) updatePlayPause();
                }
            });
        }
        updatePlayPause();
    }

    void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    private void updatePlayPause() {
        boolean playing = player != null && player.getPlayWhenReady();
        if (playButton != null) playButton.setVisibility(playing ? GONE : VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(playing ? VISIBLE : GONE);
    }

    private static ImageButton button(Context context, String idName, int icon, String description) {
        ImageButton b = new ImageButton(context);
        int id = appResource(context, idName, "id");
        b.setId(id != 0 ? id : View.generateViewId());
        b.setImageResource(icon);
        b.setContentDescription(description);
        return b;
    }

    /** Id of an app resource by name, or 0. */
    static int appResource(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The "controller_layout_id" attribute (any namespace), or 0. */
    static int layoutFromAttributes(AttributeSet attrs) {
        if (attrs == null) return 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name != null && (name.equals("controller_layout_id") || name.endsWith(":controller_layout_id"))) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }
}
