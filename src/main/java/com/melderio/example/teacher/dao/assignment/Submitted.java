/*
 * Models one submission as its id, the submitting student and the list of updates, all filled from
 * JSON through the annotated keys. The nested StudentId is Serializable too, because serializing a
 * Submitted walks into it, and a non-Serializable member would make the Intent extra fail.
 */
package com.melderio.example.teacher.dao.assignment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One student's submission of an assignment: the student, when it was made (ISO-8601 UTC) and the
 * updates exchanged since, oldest first. Serializable because it is passed to the review screen as
 * an Intent extra.
 */
public class Submitted implements Serializable {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("student_id")
    @Expose
    private StudentId studentId;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    /**
     * Null when the key is absent; because each Update is Serializable, the whole list travels
     * with the Submitted extra.
     */
    @SerializedName("updates")
    @Expose
    private List<Update> updates;

    public String getId() {
        return id;
    }

    public StudentId getStudentId() {
        return studentId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public List<Update> getUpdates() {
        return updates;
    }

    /**
     * The student who submitted: name and profile image path.
     */
    public static class StudentId implements Serializable {

        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("profileimage")
        @Expose
        private String profileimage;

        public String getName() {
            return name;
        }

        public String getProfileimage() {
            return profileimage;
        }
    }
}
