/*
 * Gson maps the announcement listing response into this tree: a code, status, timestamp and list
 * of Announcement, each naming its teacher through a nested TeacherIdBean. The underscore keys
 * reach the camelCase fields only through @SerializedName.
 */
package com.melderio.example.dao;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A batch's announcements, with the server timestamp (ts) that the cache keeps to ask later
 * whether the list has changed.
 */
public class AnnouncementListResponseData {

    private int code;
    private String status;
    /**
     * A missing key leaves this at 0, since Gson does not touch absent primitive fields.
     */
    private long ts;
    /**
     * Null when the key is absent, so check before iterating.
     */
    private List<Announcement> announcements;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public long getTs() {
        return ts;
    }

    public List<Announcement> getAnnouncements() {
        return announcements;
    }

    /**
     * One announcement: its id, text, author and creation time (an ISO UTC string). The list is
     * cached as JSON of these objects.
     */
    public static class Announcement {

        @SerializedName("_id")
        private String id;
        private String announcement;
        /**
         * The key teacher_id must hold an object to map onto TeacherIdBean; a plain string there
         * makes Gson fail the whole parse.
         */
        @SerializedName("teacher_id")
        private TeacherIdBean teacherId;
        /**
         * Stored as received, with no parsing here, so a malformed value shows up only where it is
         * read.
         */
        @SerializedName("created_at")
        private String createdAt;

        public String getId() {
            return id;
        }

        public String getAnnouncement() {
            return announcement;
        }

        public TeacherIdBean getTeacherId() {
            return teacherId;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        /**
         * The teacher who posted the announcement; only the name is read.
         */
        public static class TeacherIdBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
