/*
 * Maps the gallery answer into a list of uploads. Only UploadsBean is Serializable, which lets a
 * single upload travel between screens without the list that wraps it.
 */
package com.melderio.example.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The institute's gallery: every uploaded photo and video.
 */
public class GalleryData {

    private List<UploadsBean> uploads;

    public List<UploadsBean> getUploads() {
        return uploads;
    }

    /**
     * One upload. type 0 is a photo whose link is a file path, type 1 a video whose link is a
     * video id or URL. Serializable, as it is passed to the photo screens as an extra.
     */
    public static class UploadsBean implements Serializable {

        private String _id;
        /**
         * A plain int, so an absent type reads 0, which is the photo value.
         */
        private int type;
        private String link;
        private String name;
        private String description;
        /**
         * Kept as the raw string from the JSON; no date parsing happens here.
         */
        private String created_at;

        public String get_id() {
            return _id;
        }

        public int getType() {
            return type;
        }

        public String getLink() {
            return link;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
