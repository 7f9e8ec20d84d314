/* Plain stand-in for ExoPlayer 2.10 (the served versions lack the API this app uses): only the members this app calls; it plays nothing. */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    /** The playback speed factor. */
    public final float speed;

    public PlaybackParameters(float speed) {
        if (speed <= 0) throw new IllegalArgumentException("speed must be > 0");
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "PlaybackParameters[speed=" + speed + "]";
    }
}
