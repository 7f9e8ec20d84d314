package com.melderio.backend;

/**
 * Announcements, assignments and their submissions, tests and the daily quiz.
 */
public class AssignmentTestArea implements Area {

    @Override
    public void register(Backend b) {
    }
}
