/*
 * Wraps a list answer as code, status and the AssignmentListModel items; only code and status have
 * setters, which is all the error path needs.
 */
package com.melderio.example.teacher.dao.assignment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The assignments of a batch. On an error the callers build one by hand holding the server's
 * error text as status and a negative code.
 */
public class AssignmentResponse {

    /**
     * An int, so an answer without a code reads 0 rather than null.
     */
    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("assignments")
    @Expose
    private List<AssignmentListModel> assignments;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<AssignmentListModel> getAssignments() {
        return assignments;
    }
}
