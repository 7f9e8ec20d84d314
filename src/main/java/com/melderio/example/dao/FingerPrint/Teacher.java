/*
 * Models a teacher record exchanged as JSON through Gson and also passed around as a Java
 * Serializable object. It carries identity and profile fields, institute_id, fp_data, enrolled, a
 * permissions list of strings, a phone number, an allow value and a local isSelect flag. Callers
 * read and change the state through plain getters and setters. The six-argument constructor covers
 * only the identity, profile, institute, enrolled and permissions fields; every other field stays
 * at its default until a setter or Gson sets it.
 */
package com.melderio.example.dao.FingerPrint;

import com.melderio.example.teacher.dao.TeacherReportData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing fields changes it.
 */
public class Teacher implements Serializable {

    @SerializedName("allow")
    @Expose
    private TeacherReportData.TeacherBean.AllowBean allow;
    @SerializedName("phone_number")
    @Expose
    private String phone_number;
    /**
     * The initializer runs in both constructors, so every instance starts unselected; if the JSON
     * has no "isSelect" key, the value stays false.
     */
    @SerializedName("isSelect")
    @Expose
    private Boolean isSelect = false;
    @SerializedName("fp_data")
    @Expose
    private String fp_data;
    @SerializedName("institute_id")
    @Expose
    private String instituteId;
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("profileimage")
    @Expose
    private String profileimage;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Boxed, so a missing "enrolled" key gives null, not false.
     */
    @SerializedName("enrolled")
    @Expose
    private Boolean enrolled;
    /**
     * The list is kept as given and returned as the same object, so changes made through
     * getPermissions or by the caller who passed it show up in this Teacher.
     */
    @SerializedName("permissions")
    @Expose
    private ArrayList<String> permissions;

    /**
     * No args constructor for use in serialization
     */
    public Teacher() {
    }

    /**
     * @param id
     * @param permissions
     * @param profileimage
     * @param name
     * @param instituteId
     */
    public Teacher(String id, String profileimage, String name, String instituteId, Boolean enrolled, ArrayList<String> permissions) {
        // Leaves allow, phone_number and fp_data null and isSelect false; none of them is a
        // parameter.
        super();
        this.id = id;
        this.profileimage = profileimage;
        this.name = name;
        this.instituteId = instituteId;
        this.enrolled = enrolled;
        this.permissions = permissions;
    }

    public TeacherReportData.TeacherBean.AllowBean getAllow() {
        return allow;
    }

    public void setAllow(TeacherReportData.TeacherBean.AllowBean allow) {
        this.allow = allow;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getFp_data() {
        return fp_data;
    }

    public void setFp_data(String fp_data) {
        this.fp_data = fp_data;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(ArrayList<String> permissions) {
        this.permissions = permissions;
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

    public String getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    public Boolean getEnrolled() {
        return enrolled;
    }

    public void setEnrolled(Boolean enrolled) {
        this.enrolled = enrolled;
    }

    /**
     * getSelect and setSelect read and write the isSelect field; the JavaBean-style name drops the
     * "is".
     */
    public Boolean getSelect() {
        return isSelect;
    }

    public void setSelect(Boolean select) {
        isSelect = select;
    }

}
