/*
 * A lighter form of Assignment for the list, using the same JSON keys for the fields it keeps but
 * without description, teacher or attachments, so a screen that needs those must load the full
 * Assignment. It is not Serializable, so as it stands it cannot be passed as an Intent extra.
 */
package com.melderio.example.teacher.dao.assignment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One assignment in the list of a batch, with just what the list shows. Dates are ISO-8601 UTC
 * strings.
 */
public class AssignmentListModel {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("end_date")
    @Expose
    private String endDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEndDate() {
        return endDate;
    }
}
