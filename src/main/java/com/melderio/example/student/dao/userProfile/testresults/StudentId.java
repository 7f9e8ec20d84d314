package com.melderio.example.student.dao.userProfile.testresults;

/**
 * The student a test result belongs to (key "student_id"). The profile screen shows the signed-in
 * student's own results, so no field of it is read.
 */
public class StudentId {
}
