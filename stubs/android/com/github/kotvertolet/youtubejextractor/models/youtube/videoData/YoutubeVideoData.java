/* Plain stand-in for youtube-jextractor (YouTube cannot be reached here; the extractor reads stream data from the backend replacement): only the members this app calls. */
package com.github.kotvertolet.youtubejextractor.models.youtube.videoData;

import com.github.kotvertolet.youtubejextractor.models.youtube.playerResponse.StreamingData;
import com.github.kotvertolet.youtubejextractor.models.youtube.playerResponse.VideoDetails;

public class YoutubeVideoData {
    private final VideoDetails videoDetails;
    private final StreamingData streamingData;

    public YoutubeVideoData(VideoDetails videoDetails, StreamingData streamingData) {
        this.videoDetails = videoDetails;
        this.streamingData = streamingData;
    }

    public VideoDetails getVideoDetails() {
        return videoDetails;
    }

    public StreamingData getStreamingData() {
        return streamingData;
    }
}
