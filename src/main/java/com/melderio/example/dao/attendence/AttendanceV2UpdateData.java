/*
 * An outgoing request body built through its setters and serialized by field name, so the
 * snake-case field names are the keys sent to the server.
 */
package com.melderio.example.dao.attendence;

import com.melderio.example.dao.AttendanceUpdateData;

import java.util.List;

/**
 * Request body that records a new attendance: the id it is keyed by (the caller puts the batch
 * id here), the date, and one present/absent entry per student. Same keys as
 * ReAttendanceV2UpdateData plus the date.
 */
public class AttendanceV2UpdateData {

    private String attendance_id;
    private String date;
    private List<AttendanceUpdateData> students;

    /**
     * The setter is camelCase, but the value lands in attendance_id, whose name is the wire key.
     */
    public void setAttendanceId(String attendance_id) {
        this.attendance_id = attendance_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStudents(List<AttendanceUpdateData> students) {
        this.students = students;
    }
}
