/*
 * Wraps the referral list answer: an int code, which is 0 when absent, and the list under the JSON
 * key "teacherReferralDataModel", which is camelCase, unlike most keys in these models.
 */
package com.melderio.example.teacher.dao.refer_and_earn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The teacher's earlier referrals. The list stays null when the field is absent.
 */
public class TeacherReferralListResponse {

    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("teacherReferralDataModel")
    @Expose
    private List<TeacherReferralDataModel> teacherReferralDataModel;

    public int getCode() {
        return code;
    }

    public List<TeacherReferralDataModel> getTeacherReferralDataModel() {
        return teacherReferralDataModel;
    }
}
