/* Plain stand-in for ExoPlayer 2.10 (the served versions lack the API this app uses): only the members this app calls; it plays nothing. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** Repeats its child source. */
public final class LoopingMediaSource implements MediaSource {
    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        if (childSource == null) throw new NullPointerException("childSource");
        this.childSource = childSource;
    }

    @Override
    public Uri getUri() {
        return childSource.getUri();
    }

    @Override
    public String toString() {
        return "LoopingMediaSource[" + childSource + "]";
    }
}
