/* Plain stand-in for ExoPlayer 2.10 (the served versions lack the API this app uses): only the members this app calls; it plays nothing. */
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;

/**
 * Mirrors the player's state into the media session (STATE_NONE / BUFFERING / PLAYING / PAUSED)
 * and routes the session's prepare/play/pause/seek commands to the player.
 */
public final class MediaSessionConnector {
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_PREPARE;

    private final MediaSessionCompat mediaSession;
    private Player player;
    private PlaybackPreparer playbackPreparer;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public void setPlayer(final Player player, PlaybackPreparer playbackPreparer) {
        this.player = player;
        this.playbackPreparer = playbackPreparer;
        if (player == null) {
            mediaSession.setCallback(null);
            publishState();
            return;
        }
        // The listener is never removed from a previously set player; ExoPlayer's connector
        // detaches from the old player, while here the identity checks only silence its events.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (MediaSessionConnector.this.player == player) publishState();
            }

            @Override
            public void onSeekProcessed() {
                if (MediaSessionConnector.this.player == player) publishState();
            }
        });
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPrepare() {
                PlaybackPreparer preparer = MediaSessionConnector.this.playbackPreparer;
                if (preparer != null && player.getPlaybackState() == Player.STATE_IDLE) preparer.preparePlayback();
            }

            @Override
            public void onPlay() {
                onPrepare();
                player.setPlayWhenReady(true);
            }

            @Override
            public void onPause() {
                player.setPlayWhenReady(false);
            }

            @Override
            public void onSeekTo(long pos) {
                player.seekTo(pos);
            }
        });
        publishState();
    }

    private void publishState() {
        Player p = player;
        int state;
        long position = 0;
        // The speed is fixed at 1 while playing; ExoPlayer's connector publishes the player's own
        // playback speed, so a changed speed is not mirrored here.
        float speed = 0f;
        if (p == null || p.getPlaybackState() == Player.STATE_IDLE) {
            state = PlaybackStateCompat.STATE_NONE;
        } else if (p.getPlaybackState() == Player.STATE_BUFFERING) {
            state = PlaybackStateCompat.STATE_BUFFERING;
        } else if (p.getPlayWhenReady()) {
            state = PlaybackStateCompat.STATE_PLAYING;
            speed = 1f;
        } else {
            state = PlaybackStateCompat.STATE_PAUSED;
        }
        if (p != null) position = p.getCurrentPosition();
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(p == null ? 0 : ACTIONS)
                .setState(state, position, speed)
                .build());
    }
}
