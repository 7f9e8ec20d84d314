package com.melderio.backend;

/**
 * The student's home, announcements, attendance, fees, gallery, enquiry and profile, and the parent's calls.
 */
public class StudentParentArea implements Area {

    @Override
    public void register(Backend b) {
    }
}
