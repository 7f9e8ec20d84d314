package com.melderio.example.dao.student_home;

/**
 * One recommended course in the "courses" list of the student home response. The home screen
 * takes its courses from the store call instead, so no field of this object is read.
 */
public class CourseData {
}
