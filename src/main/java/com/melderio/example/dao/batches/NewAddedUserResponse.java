/*
 * A Gson response model holding only the status string, read through the getter; it is null if the
 * key is missing, which is not "success".
 */
package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to adding a new student; only a status of exactly "success" counts as added.
 */
public class NewAddedUserResponse {

    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
