/*
 * Describes a timing state with three flags, "scheduled", "started" and "ended", each paired with
 * a time string, all parsed by Gson from JSON.
 */
package com.melderio.example.dao.student_home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeData {

    @SerializedName("started")
    @Expose
    private Boolean isStarted;
    /**
     * Every time value is kept as the raw JSON string. Nothing here parses these strings or checks
     * their order against the flags.
     */
    @SerializedName("start_time")
    @Expose
    private String startTime;
    @SerializedName("ended")
    @Expose
    private Boolean isEnded;
    /**
     * The key is "ended_time", not "end_time" to match "start_time". Only a JSON field with
     * exactly this name fills the value, and otherwise it stays null.
     */
    @SerializedName("ended_time")
    @Expose
    private String endedTime;
    @SerializedName("scheduled")
    @Expose
    private Boolean isScheduled;
    @SerializedName("scheduled_time")
    @Expose
    private String scheduledTime;

    /**
     * The Boolean getters return null for flags missing from the JSON, so unboxing the results in
     * a condition can throw NullPointerException.
     */
    public Boolean getStarted() {
        return isStarted;
    }

    public void setStarted(Boolean isStarted) {
        this.isStarted = isStarted;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Boolean getEnded() {
        return isEnded;
    }

    public void setEnded(Boolean isEnded) {
        this.isEnded = isEnded;
    }

    public String getEndedTime() {
        return endedTime;
    }

    public void setEndedTime(String endedTime) {
        this.endedTime = endedTime;
    }

    public Boolean getScheduled() {
        return isScheduled;
    }

    public void setScheduled(Boolean isScheduled) {
        this.isScheduled = isScheduled;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(String scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

}
