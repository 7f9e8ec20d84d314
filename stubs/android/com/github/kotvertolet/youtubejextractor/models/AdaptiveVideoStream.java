/* Plain stand-in for youtube-jextractor (YouTube cannot be reached here; the extractor reads stream data from the backend replacement): only the members this app calls. */
package com.github.kotvertolet.youtubejextractor.models;

/** A video-only stream. getExtension() is the subtype of the mime type ("video/mp4; ..." -> "mp4"). */
public class AdaptiveVideoStream {
    private final String mimeType;
    private final String codecs;
    private final int bitrate;
    private final int iTag;
    private final String url;
    private final int averageBitrate;
    private final int width;
    private final int height;
    private final String quality;
    private final String qualityLabel;
    private final String projectionType;

    public AdaptiveVideoStream(String mimeType, String codecs, int bitrate, int iTag, String url,
                               int averageBitrate, int width, int height, String quality,
                               String qualityLabel, String projectionType) {
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.iTag = iTag;
        this.url = url;
        this.averageBitrate = averageBitrate;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.qualityLabel = qualityLabel;
        this.projectionType = projectionType;
    }

    public String getUrl() {
        return url;
    }

    public String getQualityLabel() {
        return qualityLabel;
    }

    public String getExtension() {
        if (mimeType == null) return "";
        String type = mimeType;
        int semicolon = type.indexOf(';');
        if (semicolon >= 0) type = type.substring(0, semicolon);
        int slash = type.indexOf('/');
        return (slash >= 0 ? type.substring(slash + 1) : type).trim();
    }

    @Override
    public String toString() {
        return "AdaptiveVideoStream[itag=" + iTag + ", " + qualityLabel + ", " + mimeType + ", " + width + "x" + height + "]";
    }
}
