/*
 * Carries one assignment's full details, each field bound by @SerializedName to its JSON key, so
 * the Java names can change freely while the keys must match the server's answer. There are no
 * setters, so objects are only filled by deserialization.
 */
package com.melderio.example.teacher.dao.assignment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An assignment in full, as shown to the teacher who set it. Dates are ISO-8601 UTC strings.
 * Serializable because the screens pass it to each other as an Intent extra.
 */
public class Assignment implements Serializable {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("teacher_id")
    @Expose
    private String teacherId;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("end_date")
    @Expose
    private String endDate;
    /**
     * Each element is an Attachment, which is Serializable; the whole object graph must stay
     * Serializable, or putting an Assignment into an Intent fails at run time.
     */
    @SerializedName("attachments")
    @Expose
    private List<Attachment> attachments;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEndDate() {
        return endDate;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }
}
