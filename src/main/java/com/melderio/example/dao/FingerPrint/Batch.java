/*
 * Maps one batch of the fingerprint answer with Gson annotations. Every field carries Expose, so
 * each stays included even when the Gson instance is built to skip fields without that annotation.
 */
package com.melderio.example.dao.FingerPrint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A batch offered for fingerprint attendance: its teacher and its students, each carrying the
 * enrolled fingerprint data to match against.
 */
public class Batch {

    /**
     * Renames the JSON key _id to id.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("picture")
    @Expose
    private String picture;
    /**
     * Minutes since midnight; boxed, so it is null when the key is absent.
     */
    @SerializedName("time")
    @Expose
    private Integer time;
    @SerializedName("teacher_id")
    @Expose
    private TeacherId teacherId;
    /**
     * Null when the key is absent; the getter hands out the parsed list itself.
     */
    @SerializedName("students")
    @Expose
    private List<Student> students;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getPicture() {
        return picture;
    }

    public Integer getTime() {
        return time;
    }

    public TeacherId getTeacherId() {
        return teacherId;
    }

    public List<Student> getStudents() {
        return students;
    }
}
