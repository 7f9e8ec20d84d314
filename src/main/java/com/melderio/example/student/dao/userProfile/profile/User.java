/*
 * Models a student's profile as parsed from JSON: identity strings, contact details, an enrollment
 * flag and four nested objects for personal, educational, device and institute data. Gson maps
 * each field from the snake_case key in its @SerializedName. Each getter and setter pair only
 * reads or replaces one field, with no checks. Because the class is Serializable, writing a User
 * also writes every nested object it holds.
 */
package com.melderio.example.student.dao.userProfile.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melderio.example.dao.UserProfileResponseData.UserBean.InstituteIdBean;

import java.io.Serializable;

/**
 * Serializable so a User can be passed whole; PersonalInfo and InstituteIdBean must stay serializable
 * too or writing it fails.
 */
public class User implements Serializable {
    /**
     * This and the other String fields are null when their keys are absent, and nothing here
     * validates or trims them.
     */
    @SerializedName("fp_data")
    @Expose
    private String fp_data;
    @SerializedName("firebase_uid")
    @Expose
    private String firebase_uid;
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * The joining date is kept as raw text, so callers must parse it themselves and handle null.
     */
    @SerializedName("joining_date")
    @Expose
    private String joining_date;
    /**
     * Nested objects are held by reference. getPersonal_info, getEducational_info and
     * getDevice_settings return the stored instance, so changing it through its own setters
     * changes this User too.
     */
    @SerializedName("personal_info")
    @Expose
    private PersonalInfo personal_info;
    @SerializedName("educational_info")
    @Expose
    private EducationalInfo educational_info;
    @SerializedName("device_settings")
    @Expose
    private DeviceSettings device_settings;
    @SerializedName("device_token_fcm")
    @Expose
    private String device_token_fcm;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * The server key is "_id" and the accessors are get_id and set_id. Changing the key string
     * breaks parsing, and renaming the accessors breaks callers.
     */
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("profileimage")
    @Expose
    private String profileimage;
    @SerializedName("phone_number")
    @Expose
    private String phone_number;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * InstituteIdBean is the type nested in UserProfileResponseData.UserBean, so this profile and
     * that response share one institute shape.
     */
    @SerializedName("institute_id")
    @Expose
    private InstituteIdBean institute_id;
    /**
     * This is a primitive boolean, so a reply without "enrolled" parses as false, the same as an
     * explicit false.
     */
    @SerializedName("enrolled")
    @Expose
    private boolean enrolled;

    public String getFirebase_uid() {
        return firebase_uid;
    }

    public void setFirebase_uid(String firebase_uid) {
        this.firebase_uid = firebase_uid;
    }

    public String getFp_data() {
        return fp_data;
    }

    public void setFp_data(String fp_data) {
        this.fp_data = fp_data;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getJoining_date() {
        return joining_date;
    }

    public void setJoining_date(String joining_date) {
        this.joining_date = joining_date;
    }

    public PersonalInfo getPersonal_info() {
        return personal_info;
    }

    public void setPersonal_info(PersonalInfo personal_info) {
        this.personal_info = personal_info;
    }

    public EducationalInfo getEducational_info() {
        return educational_info;
    }

    public void setEducational_info(EducationalInfo educational_info) {
        this.educational_info = educational_info;
    }

    public DeviceSettings getDevice_settings() {
        return device_settings;
    }

    public void setDevice_settings(DeviceSettings device_settings) {
        this.device_settings = device_settings;
    }

    public String getDevice_token_fcm() {
        return device_token_fcm;
    }

    public void setDevice_token_fcm(String device_token_fcm) {
        this.device_token_fcm = device_token_fcm;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getProfileimage() {
        return profileimage;
    }

    public void setProfileimage(String profileimage) {
        this.profileimage = profileimage;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public InstituteIdBean getInstitute_id() {
        return institute_id;
    }

    public void setInstitute_id(InstituteIdBean institute_id) {
        this.institute_id = institute_id;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }
}
