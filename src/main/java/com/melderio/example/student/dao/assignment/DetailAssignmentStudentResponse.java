/*
 * Holds one parsed server reply for a student's view of an assignment: a numeric code, a status
 * string, the assignment itself and the student's own update record. The assignment reuses the
 * teacher-side Assignment type. Gson fills each field from the JSON key named in its
 * @SerializedName, and callers read or replace the fields through plain getters and setters that
 * do no checks.
 */
package com.melderio.example.student.dao.assignment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melderio.example.teacher.dao.assignment.Assignment;

public class DetailAssignmentStudentResponse {
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("assignment")
    @Expose
    private Assignment assignment;
    /**
     * The JSON key is "update" while the Java field is studentUpdate, so renaming the field is
     * harmless but changing the key string stops it from being filled.
     */
    @SerializedName("update")
    @Expose
    private AssignmentUpdateStudentModel studentUpdate;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Assignment getAssignment() {
        return assignment;
    }

    public void setAssignment(Assignment assignment) {
        this.assignment = assignment;
    }

    public AssignmentUpdateStudentModel getStudentUpdate() {
        return studentUpdate;
    }

    public void setStudentUpdate(AssignmentUpdateStudentModel studentUpdate) {
        this.studentUpdate = studentUpdate;
    }
}
