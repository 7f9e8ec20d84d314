/*
 * Gson target for a batch create or edit reply, holding a status string, a numeric code and the
 * NewBatchClass under "batch". Only batch has a getter and setter.
 */
package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewEditBatchResponse {

    /**
     * Bound to the JSON key spelled "ststus", so only a key with that exact spelling fills this
     * field.
     */
    @Expose
    @SerializedName("ststus")
    String status;

    /**
     * Primitive int, so a missing "code" key reads as 0.
     */
    @Expose
    @SerializedName("code")
    int code;
    @Expose
    @SerializedName("batch")
    NewBatchClass  batch;

    public NewEditBatchResponse(String status, int code, NewBatchClass  batch) {
        this.status = status;
        this.code = code;
        this.batch = batch;
    }

    public NewBatchClass  getBatch() {
        return batch;
    }

    public void setBatch(NewBatchClass  batch) {
        this.batch = batch;
    }

}
