package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Saturday entry of Time. The constructor argument order is (enable, time), unlike the other days.
 */
public class Sa {

    @SerializedName("enable")
    @Expose
    public Boolean enable;

    @SerializedName("time")
    @Expose
    public Integer time;

    /**
     * No args constructor for use in serialization
     */
    public Sa() {
    }

    /**
     * @param enable
     * @param time
     */
    public Sa(Boolean enable, int time) {
        super();
        this.enable = enable;
        this.time = time;
    }

}
