package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Friday entry of Time. Boxed fields, so each is null when the key is missing.
 */
public class Fr {

    @SerializedName("time")
    @Expose
    public Integer time;
    @SerializedName("enable")
    @Expose
    public Boolean enable;

    /**
     * No args constructor for use in serialization
     */
    public Fr() {
    }

    /**
     * @param enable
     * @param time
     */
    public Fr(Integer time, Boolean enable) {
        super();
        this.time = time;
        this.enable = enable;
    }

}
