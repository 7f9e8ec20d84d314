/* Plain stand-in for youtube-jextractor (YouTube cannot be reached here; the extractor reads stream data from the backend replacement): only the members this app calls. */
package com.github.kotvertolet.youtubejextractor.models.youtube.playerResponse;

import com.github.kotvertolet.youtubejextractor.models.AdaptiveAudioStream;
import com.github.kotvertolet.youtubejextractor.models.AdaptiveVideoStream;

import java.util.ArrayList;
import java.util.List;

/** Stream lists are mutable copies (the app clears and refills them). Manifest urls may be null. */
public class StreamingData {
    private final List<MuxedStream> muxedStreams;
    private final List<AdaptiveVideoStream> adaptiveVideoStreams;
    private final List<AdaptiveAudioStream> adaptiveAudioStreams;
    private final String dashManifestUrl;
    private final String hlsManifestUrl;

    public StreamingData(List<MuxedStream> muxedStreams, List<AdaptiveVideoStream> adaptiveVideoStreams,
                         List<AdaptiveAudioStream> adaptiveAudioStreams, String dashManifestUrl,
                         String hlsManifestUrl) {
        this.muxedStreams = muxedStreams == null ? new ArrayList<MuxedStream>() : new ArrayList<>(muxedStreams);
        this.adaptiveVideoStreams = adaptiveVideoStreams == null
                ? new ArrayList<AdaptiveVideoStream>() : new ArrayList<>(adaptiveVideoStreams);
        this.adaptiveAudioStreams = adaptiveAudioStreams == null
                ? new ArrayList<AdaptiveAudioStream>() : new ArrayList<>(adaptiveAudioStreams);
        this.dashManifestUrl = dashManifestUrl;
        this.hlsManifestUrl = hlsManifestUrl;
    }

    public List<MuxedStream> getMuxedStreams() {
        return muxedStreams;
    }

    public List<AdaptiveVideoStream> getAdaptiveVideoStreams() {
        return adaptiveVideoStreams;
    }

    public List<AdaptiveAudioStream> getAdaptiveAudioStreams() {
        return adaptiveAudioStreams;
    }

    public String getDashManifestUrl() {
        return dashManifestUrl;
    }

    public String getHlsManifestUrl() {
        return hlsManifestUrl;
    }
}
