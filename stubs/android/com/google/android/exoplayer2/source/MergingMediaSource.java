/* Plain stand-in for ExoPlayer 2.10 (the served versions lack the API this app uses): only the members this app calls; it plays nothing. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.Arrays;

/** Plays its sources side by side (e.g. a video-only and an audio-only stream). */
public final class MergingMediaSource implements MediaSource {
    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        if (mediaSources == null || mediaSources.length == 0) throw new IllegalArgumentException("no sources");
        this.mediaSources = mediaSources.clone();
    }

    @Override
    public Uri getUri() {
        return mediaSources[0].getUri();
    }

    @Override
    public String toString() {
        return "MergingMediaSource" + Arrays.toString(mediaSources);
    }
}
