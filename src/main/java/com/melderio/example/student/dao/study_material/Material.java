/*
 * Sits at the bottom of the Subject, Category, Material tree, and Gson fills it from each material
 * object. saved and date are the only fields with setters, so they are the only values changed
 * after parsing; every other value stays as the server sent it.
 */
package com.melderio.example.student.dao.study_material;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One study material of a chapter. type 0 is a document (a PDF path), 1 a photo (a path), 2 a
 * video (a YouTube id or link) and 4 an audio file; link holds that path or id. locked is true
 * when the student may not open it yet; saved is the student's bookmark; attempts is the number
 * of views allowed (0 = unlimited). date is transient, not JSON: the documents screen sets a
 * "MMMM yyyy" label from created_at to group the cards.
 */
public class Material implements Serializable {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("locked")
    @Expose
    private boolean locked;
    @SerializedName("saved")
    @Expose
    private boolean saved;
    /**
     * A primitive, so a missing key also reads as 0, which counts as unlimited.
     */
    @SerializedName("attempts")
    @Expose
    private int attempts;
    /**
     * A nested object that must be Serializable too, or passing the Material in an Intent would
     * fail.
     */
    @SerializedName("teacher_id")
    @Expose
    private TeacherIdBean teacherId;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    /**
     * transient also keeps it out of Java serialization, so a Material received through an Intent
     * has a null date until it is set again.
     */
    private transient String date;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public boolean getLocked() {
        return locked;
    }

    public boolean getSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public int getAttempts() {
        return attempts;
    }

    public TeacherIdBean getTeacherId() {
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
     * The teacher who added the material; only the name is read.
     */
    public static class TeacherIdBean implements Serializable {

        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }
}
