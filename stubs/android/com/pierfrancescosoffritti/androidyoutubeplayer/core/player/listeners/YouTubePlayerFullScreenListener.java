/* Plain stand-in for android-youtube-player core (not served by the registries used here): only the members this app calls; it plays nothing. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

public interface YouTubePlayerFullScreenListener {
    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
