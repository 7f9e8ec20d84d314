/*
 * A plain holder of five strings, each with a getter and a setter, so an instance can be built or
 * changed field by field after parsing. Since it holds only Strings, Java serialization carries
 * all of its values when it is passed inside User or on its own.
 */
package com.melderio.example.student.dao.userProfile.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Personal details of a user: date of birth (ISO string as the server sends it), parents' names
 * and address with pin code. Serializable, because it travels inside User and on its own as an
 * Intent extra. Each field is null when its key is missing.
 */
public class PersonalInfo implements Serializable {

    /**
     * Kept as the ISO string rather than a date type, so it must be parsed before any date
     * arithmetic.
     */
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("father_name")
    @Expose
    private String father_name;
    @SerializedName("mother_name")
    @Expose
    private String mother_name;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * A String, so a pin code that starts with a zero keeps that zero, which an int would drop.
     */
    @SerializedName("address_pin_code")
    @Expose
    private String address_pin_code;

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getFather_name() {
        return father_name;
    }

    public void setFather_name(String father_name) {
        this.father_name = father_name;
    }

    public String getMother_name() {
        return mother_name;
    }

    public void setMother_name(String mother_name) {
        this.mother_name = mother_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress_pin_code() {
        return address_pin_code;
    }

    public void setAddress_pin_code(String address_pin_code) {
        this.address_pin_code = address_pin_code;
    }
}
