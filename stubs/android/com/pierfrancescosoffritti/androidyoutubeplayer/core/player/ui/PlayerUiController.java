/* Plain stand-in for android-youtube-player core (not served by the registries used here): only the members this app calls; it plays nothing. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.ui;

/** Shows or hides parts of the player's built-in controls. */
public interface PlayerUiController {
    PlayerUiController showUi(boolean show);

    PlayerUiController showVideoTitle(boolean show);

    PlayerUiController showYouTubeButton(boolean show);

    PlayerUiController showFullscreenButton(boolean show);

    PlayerUiController showBufferingProgress(boolean show);
}
