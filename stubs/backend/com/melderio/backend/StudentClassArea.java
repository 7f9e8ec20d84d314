package com.melderio.backend;

/**
 * The student's side of live classes, tests, quizzes, assignments, doubts and chats.
 */
public class StudentClassArea implements Area {

    @Override
    public void register(Backend b) {
    }
}
