/* Plain stand-in for ExoPlayer 2.10 (the served versions lack the API this app uses): only the members this app calls; it plays nothing. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);

    void retry();
}
