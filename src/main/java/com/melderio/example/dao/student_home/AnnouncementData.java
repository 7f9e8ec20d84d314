/*
 * Models one announcement parsed from JSON: its id, text and creation time, plus the teacher and
 * batch it belongs to, which come as nested objects.
 */
package com.melderio.example.dao.student_home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnnouncementData {

    /**
     * Filled from the "_id" key, not "id".
     */
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("announcement")
    @Expose
    private String announcement;
    /**
     * Although the key is "teacher_id", Gson maps a JSON object here into TeacherIdData. A plain
     * string at this key makes Gson fail with a syntax error because it expects an object. The
     * same holds for "batch_id" and BatchIdData.
     */
    @SerializedName("teacher_id")
    @Expose
    private TeacherIdData teacherIdData;
    @SerializedName("batch_id")
    @Expose
    private BatchIdData batchIdData;
    /**
     * Kept as the raw JSON string, and nothing in this class parses it into a date.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public TeacherIdData getTeacherIdData() {
        return teacherIdData;
    }

    public void setTeacherIdData(TeacherIdData teacherIdData) {
        this.teacherIdData = teacherIdData;
    }

    public BatchIdData getBatchIdData() {
        return batchIdData;
    }

    public void setBatchIdData(BatchIdData batchIdData) {
        this.batchIdData = batchIdData;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

}
