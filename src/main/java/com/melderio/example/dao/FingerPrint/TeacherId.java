/*
 * A Gson-mapped record with a teacher's _id, profileimage, name, institute_id, fp_data and an
 * enrolled flag, read and changed through getters and setters. Unlike Id and Teacher in this
 * package, enrolled is a primitive boolean, so it is never null: a missing key or a no-args
 * instance reads false.
 */
package com.melderio.example.dao.FingerPrint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TeacherId {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("profileimage")
    @Expose
    private String profileimage;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("institute_id")
    @Expose
    private String institute_id;
    @SerializedName("fp_data")
    @Expose
    private String fp_data;
    /**
     * Primitive, so isEnrolled always returns true or false, and an absent JSON key leaves false.
     */
    @SerializedName("enrolled")
    @Expose
    private boolean enrolled;


    /**
     * Used by Gson before it fills the fields; every String starts null and enrolled starts false.
     */
    public TeacherId() {
    }


    /**
     * Sets all six fields, fp_data included, so an instance built this way needs no setters to be
     * complete.
     */
    public TeacherId(String id, String profileimage, String name, String institute_id, String fp_data, boolean enrolled) {
        this.id = id;
        this.profileimage = profileimage;
        this.name = name;
        this.institute_id = institute_id;
        this.fp_data = fp_data;
        this.enrolled = enrolled;
    }

    public String getInstitute_id() {
        return institute_id;
    }

    public void setInstitute_id(String institute_id) {
        this.institute_id = institute_id;
    }

    public String getFp_data() {
        return fp_data;
    }

    public void setFp_data(String fp_data) {
        this.fp_data = fp_data;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProfileimage() {
        return profileimage;
    }

    public void setProfileimage(String profileimage) {
        this.profileimage = profileimage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
