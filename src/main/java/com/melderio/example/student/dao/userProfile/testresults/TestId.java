/*
 * Describes the test a result belongs to: its id, its name, an int type and its batch, all
 * read-only after parsing.
 */
package com.melderio.example.student.dao.userProfile.testresults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TestId {

    @SerializedName("batch_id")
    @Expose
    private BatchId batch_id;
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * The type has no named values here, and a missing key reads as 0.
     */
    @SerializedName("type")
    @Expose
    private int type;

    public BatchId getBatch_id() {
        return batch_id;
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
