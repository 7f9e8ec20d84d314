package com.melderio.backend;

/**
 * Attendance, fingerprint enrolment and matching, fee groups, payments and expenses.
 */
public class AttendanceFeeArea implements Area {

    @Override
    public void register(Backend b) {
    }
}
