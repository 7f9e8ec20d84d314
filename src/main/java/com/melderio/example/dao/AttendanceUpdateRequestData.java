/*
 * Filled through setters and serialized as a request body; there are no getters.
 */
package com.melderio.example.dao;

import java.util.ArrayList;

/**
 * Request body that saves an existing attendance record: its id, whether the teacher was present
 * and each student's presence.
 */
public class AttendanceUpdateRequestData {

    /**
     * The field keeps the JSON key attendance_id while its setter is named setAttendanceId, so
     * renaming the field changes the key that is sent.
     */
    private String attendance_id;
    private boolean teacher;
    private ArrayList<AttendanceUpdateData> students;

    public void setAttendanceId(String attendance_id) {
        this.attendance_id = attendance_id;
    }

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }

    public void setStudents(ArrayList<AttendanceUpdateData> students) {
        this.students = students;
    }
}
