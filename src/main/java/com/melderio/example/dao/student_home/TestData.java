package com.melderio.example.dao.student_home;

/**
 * One test in the "tests" list of the student home response; the home screen reads no field of
 * it.
 */
public class TestData {
}
