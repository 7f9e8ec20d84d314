/*
 * Carries three on/off device flags that Gson reads from JSON keys for vibration, diagnostics and
 * suggested notifications.
 */
package com.melderio.example.dao.parent_login_response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceSettings {

    /**
     * Boxed Boolean rather than boolean, so a key missing from the JSON leaves null here. Unboxing
     * a getter result straight into an if or a boolean variable then throws NullPointerException,
     * so callers should compare with Boolean.TRUE.equals instead.
     */
    @SerializedName("enable_vibration")
    @Expose
    private Boolean enableVibration;
    @SerializedName("enable_diagnostics")
    @Expose
    private Boolean enableDiagnostics;
    @SerializedName("enable_suggested_notifications")
    @Expose
    private Boolean enableSuggestedNotifications;

    public Boolean getEnableVibration() {
        return enableVibration;
    }

    public void setEnableVibration(Boolean enableVibration) {
        this.enableVibration = enableVibration;
    }

    public Boolean getEnableDiagnostics() {
        return enableDiagnostics;
    }

    public void setEnableDiagnostics(Boolean enableDiagnostics) {
        this.enableDiagnostics = enableDiagnostics;
    }

    public Boolean getEnableSuggestedNotifications() {
        return enableSuggestedNotifications;
    }

    public void setEnableSuggestedNotifications(Boolean enableSuggestedNotifications) {
        this.enableSuggestedNotifications = enableSuggestedNotifications;
    }

}
