/*
 * A response model for a video's extracted streams: a code plus a list of FormatsBean, each filled
 * from JSON by field name with no setters. Nothing here filters, orders or deduplicates the
 * streams, so choosing a quality or an audio itag happens wholly in the code that reads
 * getFormats().
 */
package com.melderio.example.dao;

import java.util.List;

/**
 * The streams of a video as the server extracted them; the players keep webm video formats as
 * qualities and pick an audio stream by itag.
 */
public class VideoPlayData {

    private int code;
    private List<FormatsBean> formats;

    public int getCode() {
        return code;
    }

    public List<FormatsBean> getFormats() {
        return formats;
    }

    /**
     * One stream: its URL, container (e.g. "webm"), itag (a string such as "251") and quality
     * label (e.g. "720p"; empty for audio). The same stream is also described by ext, format_id
     * and format_note (the label), which one of the store parsers reads instead; live marks a
     * live stream.
     */
    public static class FormatsBean {

        private String url;
        private String container;
        /**
         * Kept as a String, so it is matched as text such as "251" and never parsed as a number
         * here.
         */
        private String itag;
        private String qualityLabel;
        private String ext;
        /**
         * The underscored name is the JSON key itself, since no annotation renames it; renaming
         * the field would break the mapping.
         */
        private String format_id;
        private String format_note;
        /**
         * Primitive, so a missing key reads as false.
         */
        private boolean live;

        public String getUrl() {
            return url;
        }

        public String getContainer() {
            return container;
        }

        public String getItag() {
            return itag;
        }

        public String getQualityLabel() {
            return qualityLabel;
        }

        public String getExt() {
            return ext;
        }

        public String getFormat_id() {
            return format_id;
        }

        public String getFormat_note() {
            return format_note;
        }

        public boolean isLive() {
            return live;
        }
    }
}
