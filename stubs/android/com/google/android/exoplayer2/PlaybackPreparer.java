/* Plain stand-in for ExoPlayer 2.10 (the served versions lack the API this app uses): only the members this app calls; it plays nothing. */
package com.google.android.exoplayer2;

/** Called by the player view's play control when the player has no prepared source (idle). */
public interface PlaybackPreparer {
    void preparePlayback();
}
