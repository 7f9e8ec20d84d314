/* Plain stand-in for android-youtube-player core (not served by the registries used here): only the members this app calls; it plays nothing. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

/**
 * Only onReady exists here; the real class has empty versions of every player event.
 */
public abstract class AbstractYouTubePlayerListener {
    /** Called on the main thread once the player can accept commands. */
    public void onReady(YouTubePlayer youTubePlayer) {
    }
}
