/*
 * A response model filled only by deserialization. total is a double, so a percentage such as 92.5
 * keeps its fraction, and a missing key reads as 0.
 */
package com.melderio.example.dao.attendence;

import java.util.List;

/**
 * One student's attendance: a status code (200 on success), the overall percentage in total and
 * one AttendenceData per day. The list stays null if the field is absent.
 */
public class IndividualStudentAttendeceData {

    private int code;
    private double total;
    private List<AttendenceData> attendance;

    public int getCode() {
        return code;
    }

    public double getTotal() {
        return total;
    }

    public List<AttendenceData> getAttendance() {
        return attendance;
    }
}
