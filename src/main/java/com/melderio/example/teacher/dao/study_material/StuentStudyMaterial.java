/*
 * Describes one file of a chapter as read from JSON, plus one field that the screen computes. Only
 * name and date can be changed after reading, so a screen can relabel a file or group it by month
 * without touching the server's values.
 */
package com.melderio.example.teacher.dao.study_material;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One file of a chapter. type tells its kind: 1 an image, 2 a video (link is then a video link or
 * an 11-character video id), 4 audio, and 0 a document (the report screen calls 3 a document);
 * otherwise link is a path relative to the server. attempts is how many times each student may
 * open it, 0 meaning no limit; free is shown as Yes/No on the report screen. Serializable because
 * it is passed to the report screen as an Intent extra.
 */
public class StuentStudyMaterial implements Serializable {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * A plain int, so an absent type reads 0 and is handled as a document.
     */
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("link")
    @Expose
    private String link;
    /**
     * A boolean that reads false when the key is absent, so the file is shown as No.
     */
    @SerializedName("free")
    @Expose
    private boolean free;
    @SerializedName("attempts")
    @Expose
    private int attempts;
    @SerializedName("teacher_id")
    @Expose
    private TeacherId teacherId;
    /**
     * The source of the month held in date; it stays a string and is not parsed here.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    /**
     * Not part of the server's answer: the screen fills it with the month of created_at (e.g.
     * "March 2021") to group the cards.
     */
    private String date;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public boolean getFree() {
        return free;
    }

    public int getAttempts() {
        return attempts;
    }

    public TeacherId getTeacherId() {
        return teacherId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The teacher who uploaded the file; only the name is shown.
     */
    public static class TeacherId implements Serializable {

        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }
}
