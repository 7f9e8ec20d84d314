/*
 * Maps many different outcome answers onto one class. Each call fills only the keys it sends, and
 * every other field keeps its default of 0, false or null. Only code and status have setters, so
 * those two can also be set locally.
 */
package com.melderio.example.dao;

/**
 * The common answer of calls that only report an outcome: a code (200 on success), a status text
 * and the few flags or ids that some of those calls add.
 */
public class GenericData {

    private int code;
    private String status;
    private String type;
    /**
     * Booleans read false when a call does not send them, so a false value cannot tell an absent
     * flag from a false that was sent.
     */
    private boolean new_user;
    private boolean v2;
    private boolean pass;
    private String reason;
    /**
     * Kept as a string like the other ids, and null unless the call returns it.
     */
    private String request_id;
    private boolean refresh;
    private String upload_id;
    private String link;
    private String phone_number;
    private String details;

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

    public String getType() {
        return type;
    }

    public boolean isNew_user() {
        return new_user;
    }

    public boolean isV2() {
        return v2;
    }

    public boolean isPass() {
        return pass;
    }

    public String getReason() {
        return reason;
    }

    public String getRequest_id() {
        return request_id;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public String getUpload_id() {
        return upload_id;
    }

    /**
     * Path of an uploaded file, sent back by the upload call.
     */
    public String getLink() {
        return link;
    }

    /**
     * Phone number of the account-details answer.
     */
    public String getPhone_number() {
        return phone_number;
    }

    /**
     * Free text of the account-details answer.
     */
    public String getDetails() {
        return details;
    }
}
