/* Plain stand-in for ExoPlayer 2.10 (the served versions lack the API this app uses): only the members this app calls; it plays nothing. */
package com.google.android.exoplayer2.source;

/** Only a listener parameter type here. */
public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}
