/*
 * A Gson model with a single field, the batch name, which StudentBatchesAdapter reads for each
 * row.
 */
package com.melderio.example.dao.reports;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One batch of a student in the parent's report; its row shows the batch's name.
 */
public class StudentBatches {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
