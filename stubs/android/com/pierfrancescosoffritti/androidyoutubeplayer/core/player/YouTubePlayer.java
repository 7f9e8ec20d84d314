/* Plain stand-in for android-youtube-player core (not served by the registries used here): only the members this app calls; it plays nothing. */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

/**
 * Records what it was asked to do. Test hooks: getVideoId() (the id last loaded or cued),
 * getStartSeconds(), isPlaying().
 */
public class YouTubePlayer {
    private String videoId;
    private float startSeconds;
    private boolean playing;

    /**
     * This is a public class here; in the real library YouTubePlayer is an interface that the
     * library implements.
     */
    public YouTubePlayer() {
    }

    /** Loads the video and starts playing it. */
    public void loadVideo(String videoId, float startSeconds) {
        this.videoId = videoId;
        this.startSeconds = startSeconds;
        this.playing = true;
    }

    public void play() {
        if (videoId != null) playing = true;
    }

    public void pause() {
        playing = false;
    }

    /** Test hook. */
    public String getVideoId() {
        return videoId;
    }

    /** Test hook. */
    public float getStartSeconds() {
        return startSeconds;
    }

    /** Test hook. */
    public boolean isPlaying() {
        return playing;
    }
}
