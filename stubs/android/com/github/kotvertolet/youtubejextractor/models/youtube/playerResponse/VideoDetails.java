/* Plain stand-in for youtube-jextractor (YouTube cannot be reached here; the extractor reads stream data from the backend replacement): only the members this app calls. */
package com.github.kotvertolet.youtubejextractor.models.youtube.playerResponse;

public class VideoDetails {
    private final boolean liveContent;

    public VideoDetails(boolean liveContent) {
        this.liveContent = liveContent;
    }

    public boolean isLiveContent() {
        return liveContent;
    }
}
