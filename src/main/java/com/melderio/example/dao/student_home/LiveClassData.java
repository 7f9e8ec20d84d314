package com.melderio.example.dao.student_home;

/**
 * One live class in the "live_class" list of the student home response; the home screen reads no
 * field of it.
 */
public class LiveClassData {
}
