/* Plain stand-in for youtube-jextractor (YouTube cannot be reached here; the extractor reads stream data from the backend replacement): only the members this app calls. */
package com.github.kotvertolet.youtubejextractor.models;

/** An audio-only stream. */
public class AdaptiveAudioStream {
    private final int iTag;
    private final String url;

    public AdaptiveAudioStream(int iTag, String url) {
        this.iTag = iTag;
        this.url = url;
    }

    public int getiTag() {
        return iTag;
    }

    public String getUrl() {
        return url;
    }
}
