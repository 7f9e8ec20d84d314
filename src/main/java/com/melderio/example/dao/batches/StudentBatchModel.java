/*
 * A Gson model that carries just the student id, mapped from the JSON key _id.
 */
package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A student already in a batch, identified by id only. Serializable, because a list of them is
 * handed to the student search screen inside a Bundle.
 */
public class StudentBatchModel implements Serializable {

    /**
     * Adding a non-serializable field would make putting the list into a Bundle throw
     * NotSerializableException.
     */
    @SerializedName("_id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
