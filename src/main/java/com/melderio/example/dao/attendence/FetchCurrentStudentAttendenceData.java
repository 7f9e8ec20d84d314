/*
 * An immutable request body set once in the constructor; with no getters, its fields are read only
 * by the serializer, under their snake-case names.
 */
package com.melderio.example.dao.attendence;

/**
 * Request body asking for one student's attendance in one batch for the given date.
 */
public class FetchCurrentStudentAttendenceData {

    private String batch_id;
    private String date;
    private String student_id;

    public FetchCurrentStudentAttendenceData(String batch_id, String date, String student_id) {
        this.batch_id = batch_id;
        this.date = date;
        this.student_id = student_id;
    }
}
