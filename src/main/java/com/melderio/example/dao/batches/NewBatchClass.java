/*
 * Models a batch record in JSON through Gson, joining nested Time, TeacherId, Student, Fee and
 * BatchesResponseData.Teachers values with scalar fields for name, subject, status, dates and
 * three feature flags. Time groups seven day entries, each with its own time and enable values.
 * Every field is public, so callers may go through the getters and setters or use the fields
 * directly. id, status and instituteId have no accessors in this class and can be reached only
 * through the fields. NewEditBatchResponse wraps an instance of this class under its "batch" key.
 */
package com.melderio.example.dao.batches;

import com.melderio.example.dao.BatchesResponseData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewBatchClass {

    @SerializedName("_id")
    @Expose
    public String id;
    @SerializedName("time")
    @Expose
    public Time time;
    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("institute_id")
    @Expose
    public String instituteId;
    @SerializedName("subject")
    @Expose
    public String subject;
    /**
     * This is com.melderio.example.dao.batches.TeacherId, with only _id, profileimage and name,
     * not the FingerPrint TeacherId that also has institute_id, fp_data and enrolled.
     */
    @SerializedName("teacher_id")
    @Expose
    public TeacherId teacherId;
    @SerializedName("picture")
    @Expose
    public String picture;
    /**
     * Explicitly null, so getStudents returns null when the JSON has no "students" key.
     */
    @SerializedName("students")
    @Expose
    public List<Student> students = null;
    @SerializedName("fee")
    @Expose
    public Fee fee;
    /**
     * Start and end dates are kept as the raw strings from JSON and are not parsed or compared
     * here.
     */
    @SerializedName("start_date")
    @Expose
    public String startDate;
    @SerializedName("end_date")
    @Expose
    public String endDate;

    @SerializedName("teachers")
    @Expose
    public List<BatchesResponseData.Teachers> teachers = null;

    /**
     * The three flags are primitive booleans: an absent key, or an instance made by either
     * constructor, gives false until a setter or Gson sets them.
     */
    @SerializedName("free_batch")
    @Expose
    public boolean free_batch;

    @SerializedName("enable_fee")
    @Expose
    public boolean enable_fee;

    @SerializedName("enable_attendance")
    @Expose
    public boolean enable_attendance;


    public NewBatchClass() {
    }

    /**
     * @param startDate
     * @param id
     * @param time
     * @param endDate
     * @param students
     * @param fee
     * @param picture
     * @param name
     * @param status
     * @param instituteId
     * @param subject
     * @param teacherId
     */
    public NewBatchClass(String id, Time time, Integer status, String name, String instituteId, String subject, TeacherId teacherId, String picture, List<Student> students, Fee fee, String startDate, String endDate, List<BatchesResponseData.Teachers> teachers) {
        // The thirteen parameters set every field except free_batch, enable_fee and
        // enable_attendance, which stay false; teachers comes last, although its parameter is
        // missing from the list above.
        super();
        this.id = id;
        this.time = time;
        this.status = status;
        this.name = name;
        this.instituteId = instituteId;
        this.subject = subject;
        this.teacherId = teacherId;
        this.picture = picture;
        this.students = students;
        this.fee = fee;
        this.startDate = startDate;
        this.endDate = endDate;
        this.teachers = teachers;
    }


    public List<BatchesResponseData.Teachers> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<BatchesResponseData.Teachers> teachers) {
        this.teachers = teachers;
    }


    public boolean isFree_batch() {
        return free_batch;
    }

    public void setFree_batch(boolean free_batch) {
        this.free_batch = free_batch;
    }

    /**
     * Uses the "get" prefix for a boolean, while the other flags use "is".
     */
    public boolean getEnable_attendance() {
        return enable_attendance;
    }

    public void setEnable_attendance(boolean enable_attendance) {
        this.enable_attendance = enable_attendance;
    }

    public boolean isEnable_fee() {
        return enable_fee;
    }

    public void setEnable_fee(boolean enable_fee) {
        this.enable_fee = enable_fee;
    }

    public Time getTime() {
        return time;
    }

    public void setTime(Time time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public TeacherId getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(TeacherId teacherId) {
        this.teacherId = teacherId;
    }


    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public List<Student> getStudents() {
        return students;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
    }

    public Fee getFee() {
        return fee;
    }

    public void setFee(Fee fee) {
        this.fee = fee;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

}
