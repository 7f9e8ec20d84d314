/*
 * Describes one installment parsed from JSON: whether it is complete, its int id, and a nested
 * batch object that exposes only a name. Payment embeds it under the "installment_details" key.
 */
package com.melderio.example.student.dao.userProfile.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstallmentDetails {

    @SerializedName("complete")
    @Expose
    private boolean complete;
    @SerializedName("batch_id")
    @Expose
    private BatchId batchId;
    @SerializedName("id")
    @Expose
    private int id;

    public boolean isComplete() {
        return complete;
    }

    public BatchId getBatchId() {
        return batchId;
    }

    public int getId() {
        return id;
    }

    /**
     * Only the "name" key of the nested "batch_id" object is kept; Gson skips any other keys in
     * it.
     */
    public class BatchId {

        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }
}
