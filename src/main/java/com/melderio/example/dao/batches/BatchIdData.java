/*
 * Wraps one batch_id string as a single-key JSON object; the public field can also be set
 * directly.
 */
package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BatchIdData {

    @SerializedName("batch_id")
    @Expose
    public String batch_id;

    public BatchIdData(String batch_id) {
        this.batch_id = batch_id;
    }

}
