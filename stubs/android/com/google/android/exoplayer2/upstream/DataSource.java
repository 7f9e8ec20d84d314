/* Plain stand-in for ExoPlayer 2.10 (the served versions lack the API this app uses): only the members this app calls; it plays nothing. */
package com.google.android.exoplayer2.upstream;

/** The stand-in reads no data; factories only say where data would come from. */
public interface DataSource {
    interface Factory {
    }
}
