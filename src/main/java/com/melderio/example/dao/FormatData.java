/*
 * Holds one quality option as a mutable bean filled through setters.
 */
package com.melderio.example.dao;

/**
 * One playable quality of a video, built by the players from the extracted streams: its URL, its
 * label (e.g. "360p" or "Auto") and its position in the quality list. dash is never set by the
 * app, so it reads false.
 */
public class FormatData {

    private String url;
    private String format;
    /**
     * A plain int, so an entry never given a position reads 0, which is the same value as the
     * first position.
     */
    private int pos;
    private boolean dash;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public boolean isDash() {
        return dash;
    }
}
