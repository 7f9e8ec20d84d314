package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sunday entry of Time. Boxed fields, so each is null when the key is missing.
 */
public class Su {

    @SerializedName("time")
    @Expose
    public Integer time;
    @SerializedName("enable")
    @Expose
    public Boolean enable;

    /**
     * No args constructor for use in serialization
     */
    public Su() {
    }

    /**
     * @param enable
     * @param time
     */
    public Su(Integer time, Boolean enable) {
        super();
        this.time = time;
        this.enable = enable;
    }

}
