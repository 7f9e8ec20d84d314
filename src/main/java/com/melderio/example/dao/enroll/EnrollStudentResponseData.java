/*
 * A Gson response model whose list is read through the getter or directly from the public field.
 */
package com.melderio.example.dao.enroll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The institute's students: a status code (200 on success) and the student list. The list is
 * public and is also read directly; it stays null if the field is absent.
 */
public class EnrollStudentResponseData {

    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("students")
    @Expose
    public ArrayList<Student> students = null;

    public int getCode() {
        return code;
    }

    public ArrayList<Student> getStudents() {
        return students;
    }
}
