/* Plain stand-in for ExoPlayer 2.10 (the served versions lack the API this app uses): only the members this app calls; it plays nothing. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that decodes nothing. It records the media source it was prepared with, tracks
 * playWhenReady, window index, position (advancing with SystemClock while READY and playing, scaled
 * by the playback speed) and state, and reports to its listeners on the main thread:
 * prepare() moves to STATE_BUFFERING at once and posts onPlayerStateChanged(BUFFERING) followed by
 * the move to STATE_READY and onPlayerStateChanged(READY). It never fails and never ends.
 * Test hooks: getMediaSource() (the source last prepared; MediaSource.getUri() gives its Uri),
 * getPlaybackParameters(); also getPlayWhenReady(), getPlaybackState() (used by the player view).
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Context context;
    private final DefaultTrackSelector trackSelector;
    private final LoadControl loadControl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();

    private MediaSource mediaSource;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private int windowIndex;
    private long basePositionMs;
    private long advancingSinceMs = -1;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f);
    private int generation;

    SimpleExoPlayer(Context context, DefaultTrackSelector trackSelector, LoadControl loadControl) {
        this.context = context;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
    }

    @Override
    public void addListener(Player.EventListener listener) {
        if (listener != null && !released) listeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) return;
        settlePosition();
        this.mediaSource = mediaSource;
        if (resetPosition) {
            windowIndex = 0;
            basePositionMs = 0;
        }
        state = STATE_BUFFERING;
        updateClock();
        final int token = ++generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (token != generation || released) return;
                for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, STATE_BUFFERING);
                if (token != generation || released) return;
                settlePosition();
                state = STATE_READY;
                updateClock();
                for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, STATE_READY);
            }
        });
    }

    /** Re-prepares the last media source when the player is idle. */
    @Override
    public void retry() {
        if (!released && state == STATE_IDLE && mediaSource != null) {
            prepare(mediaSource, false, false);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) return;
        settlePosition();
        this.playWhenReady = playWhenReady;
        updateClock();
        for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (released) return;
        // Throws IllegalArgumentException for a negative index, where ExoPlayer throws
        // IllegalSeekPositionException; an index past the end is accepted because there is no
        // timeline to check against.
        if (windowIndex < 0) throw new IllegalArgumentException("windowIndex " + windowIndex);
        this.windowIndex = windowIndex;
        basePositionMs = Math.max(0, positionMs);
        advancingSinceMs = -1;
        updateClock();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                for (Player.EventListener l : listeners) l.onSeekProcessed();
            }
        });
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        if (released) return;
        settlePosition();
        this.playbackParameters = playbackParameters != null ? playbackParameters : new PlaybackParameters(1f);
        updateClock();
        final PlaybackParameters reported = this.playbackParameters;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                for (Player.EventListener l : listeners) l.onPlaybackParametersChanged(reported);
            }
        });
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getCurrentPosition() {
        if (advancingSinceMs < 0) return basePositionMs;
        long elapsed = SystemClock.elapsedRealtime() - advancingSinceMs;
        // The position grows without limit because there is no media duration; ExoPlayer's
        // position stops at the end of the media and the state moves to ENDED.
        return basePositionMs + (long) (elapsed * playbackParameters.speed);
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    /** There is no video surface; nothing to clear. */
    public void clearVideoSurface() {
    }

    @Override
    public void release() {
        if (released) return;
        settlePosition();
        released = true;
        generation++;
        state = STATE_IDLE;
        updateClock();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /** Test hook: the media source passed to the last prepare(), or null. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** STATE_IDLE, STATE_BUFFERING or STATE_READY. */
    @Override
    @Player.State
    public int getPlaybackState() {
        return state;
    }

    /** Test hook. */
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    private void settlePosition() {
        basePositionMs = getCurrentPosition();
        advancingSinceMs = -1;
    }

    private void updateClock() {
        boolean advancing = !released && state == STATE_READY && playWhenReady;
        if (advancing && advancingSinceMs < 0) {
            advancingSinceMs = SystemClock.elapsedRealtime();
        } else if (!advancing && advancingSinceMs >= 0) {
            settlePosition();
        }
    }
}
