/*
 * Represents one entry of the submission timeline, read from JSON or built through the all-fields
 * constructor. That constructor takes attachments, id, type, teacherId, remarks and date in that
 * order, and five of those parameters are Strings, so swapped arguments still compile without any
 * error.
 */
package com.melderio.example.teacher.dao.assignment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One step in the exchange about a submitted assignment: a submission by the student (type
 * "student") or a review by the teacher (type "teacher", with remarks), with its attachments and
 * its date as an ISO-8601 UTC string. The screens also build one by hand to show the assignment
 * itself as the first step. Serializable because it travels inside a Submitted extra.
 */
public class Update implements Serializable {

    @SerializedName("attachments")
    @Expose
    private List<Attachment> attachments;
    @SerializedName("_id")
    @Expose
    private String id;
    /**
     * Free text from the server or from the caller; only "student" and "teacher" have a meaning,
     * and nothing here checks the value.
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("teacher_id")
    @Expose
    private String teacherId;
    @SerializedName("remarks")
    @Expose
    private String remarks;
    @SerializedName("date")
    @Expose
    private String date;

    /**
     * Nothing is copied: the list passed in is kept as it is, so later changes to that list show
     * through this object.
     */
    public Update(List<Attachment> attachments, String id, String type, String teacherId, String remarks, String date) {
        this.attachments = attachments;
        this.id = id;
        this.type = type;
        this.teacherId = teacherId;
        this.remarks = remarks;
        this.date = date;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getDate() {
        return date;
    }
}
