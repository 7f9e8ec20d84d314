/* Plain stand-in for ExoPlayer 2.10 (the served versions lack the API this app uses): only the members this app calls; it plays nothing. */
package com.google.android.exoplayer2;

/** Only a listener parameter type here: the stand-in player never fails. */
public final class ExoPlaybackException extends Exception {
    private ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
