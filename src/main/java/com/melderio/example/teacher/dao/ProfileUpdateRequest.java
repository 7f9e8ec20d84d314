/*
 * Collects the edits a teacher makes to one student's profile so they can be sent as a single
 * request body. It has setters and no getters, so nothing in the class reads the values back; they
 * leave only through serialization of the fields.
 */
package com.melderio.example.teacher.dao;

/**
 * Request body with which a teacher edits a student's profile. Only the fields that were set are
 * sent; the others stay null and are left out of the JSON. Dates are ISO-8601 UTC strings and the
 * marks are plain numbers as text.
 */
public class ProfileUpdateRequest {

    /**
     * The only field that says whose profile the other fields apply to, so set it on every
     * request.
     */
    private String student_id;
    private String name;
    private String email;
    private String father_name;
    private String mother_name;
    private String address;
    /**
     * Kept as a String, so a code with a leading zero is sent digit for digit.
     */
    private String address_pin_code;
    private String college_name;
    private String college_stream;
    private String school_name;
    private String dob;
    private String joining_date;
    /**
     * Example: a score of 87.5 is set as "87.5", not as a number.
     */
    private String marks_10;
    private String marks_12;

    /**
     * Each setter overwrites its field, and passing null clears it again so that the field is
     * dropped from the body.
     */
    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFather_name(String father_name) {
        this.father_name = father_name;
    }

    public void setMother_name(String mother_name) {
        this.mother_name = mother_name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_pin_code(String address_pin_code) {
        this.address_pin_code = address_pin_code;
    }

    public void setCollege_name(String college_name) {
        this.college_name = college_name;
    }

    public void setCollege_stream(String college_stream) {
        this.college_stream = college_stream;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setJoining_date(String joining_date) {
        this.joining_date = joining_date;
    }

    public void setMarks_10(String marks_10) {
        this.marks_10 = marks_10;
    }

    public void setMarks_12(String marks_12) {
        this.marks_12 = marks_12;
    }
}
