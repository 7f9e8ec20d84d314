/*
 * Wraps the answer for one assignment: code and status plus the Assignment and its Summary, with
 * setters only for code and status.
 */
package com.melderio.example.teacher.dao.assignment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One assignment with the summary of who has and has not submitted it. On an error the caller
 * builds one by hand holding the server's error text as status and a negative code.
 */
public class DetailedAssignmentResponse {

    /**
     * Unlike the list response this is a boxed Integer, so getCode returns null when the key is
     * absent, and comparing that with an int would throw on unboxing.
     */
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("assignment")
    @Expose
    private Assignment assignment;
    @SerializedName("summary")
    @Expose
    private Summary summary;

    public Integer getCode() {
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

    public Assignment getAssignment() {
        return assignment;
    }

    public Summary getSummary() {
        return summary;
    }
}
