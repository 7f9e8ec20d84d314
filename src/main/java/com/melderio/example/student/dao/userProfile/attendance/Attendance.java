/*
 * Carries a present count and a total count parsed from JSON, with no setters.
 */
package com.melderio.example.student.dao.userProfile.attendance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attendance {

    /**
     * Both counts are primitive ints, so a missing key reads as 0. A caller dividing present by
     * total must check total for zero first.
     */
    @SerializedName("present")
    @Expose
    private int present;
    @SerializedName("total")
    @Expose
    private int total;

    public int getPresent() {
        return present;
    }

    public int getTotal() {
        return total;
    }
}
