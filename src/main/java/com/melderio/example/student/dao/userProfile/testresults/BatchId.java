/*
 * Gson fills it from a one-key object, and with only a getter its name stays as parsed.
 */
package com.melderio.example.student.dao.userProfile.testresults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Batch of the test a result belongs to; only its name is shown. The name is null when the key is
 * missing.
 */
public class BatchId {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
