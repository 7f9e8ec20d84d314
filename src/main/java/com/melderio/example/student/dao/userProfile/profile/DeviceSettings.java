/*
 * Holds three per-device boolean flags, for vibration, diagnostics and suggested notifications,
 * mapped to and from JSON under snake_case keys. It is Serializable so it can travel inside a
 * serialized User.
 */
package com.melderio.example.student.dao.userProfile.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceSettings implements Serializable {

    /**
     * Each flag is a primitive boolean, so a key missing from the JSON leaves it false rather than
     * null. Callers cannot tell "off" from "not sent".
     */
    @SerializedName("enable_vibration")
    @Expose
    private boolean enable_vibration;
    @SerializedName("enable_diagnostics")
    @Expose
    private boolean enable_diagnostics;
    @SerializedName("enable_suggested_notifications")
    @Expose
    private boolean enable_suggested_notifications;

    public boolean isEnable_vibration() {
        return enable_vibration;
    }

    /**
     * Each setter only changes this object; nothing here sends the new value anywhere.
     */
    public void setEnable_vibration(boolean enable_vibration) {
        this.enable_vibration = enable_vibration;
    }

    public boolean isEnable_diagnostics() {
        return enable_diagnostics;
    }

    public void setEnable_diagnostics(boolean enable_diagnostics) {
        this.enable_diagnostics = enable_diagnostics;
    }

    public boolean isEnable_suggested_notifications() {
        return enable_suggested_notifications;
    }

    public void setEnable_suggested_notifications(boolean enable_suggested_notifications) {
        this.enable_suggested_notifications = enable_suggested_notifications;
    }
}
