/*
 * Gson fills this from the JSON keys that match its field names; with no setters, only parsing
 * sets its values.
 */
package com.melderio.example.ytextractor.model;

/**
 * One stream of a video as the player response lists it: its itag (249-251 are the audio-only
 * ones), mime type such as "video/mp4; codecs=...", URL and quality label such as "360p" (none
 * for audio).
 */
public class YTMedia {

    /**
     * If a key is missing, itag stays 0 and the strings stay null.
     */
    private int itag;
    private String mimeType;
    private String url;
    private String qualityLabel;

    public int getItag() {
        return itag;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getQualityLabel() {
        return qualityLabel;
    }
}
