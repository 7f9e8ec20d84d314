/*
 * Maps one referral record from JSON, each field bound to its key by @SerializedName and exposed
 * only through getters.
 */
package com.melderio.example.teacher.dao.refer_and_earn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A teacher the user has referred: the referred person's name, institute and phone number (ten
 * digits, without +91), the referral's id and its state, one of "Pending", "Processing",
 * "Finalised", "Completed" or "Closed".
 */
public class TeacherReferralDataModel {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("institute")
    @Expose
    private String institute;
    /**
     * A String, so the ten digits stay exactly as sent and no leading zero is lost; any +91 prefix
     * needed for dialling must be added by the caller.
     */
    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;
    @SerializedName("state")
    @Expose
    private String state;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInstitute() {
        return institute;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getState() {
        return state;
    }
}
