package com.melderio.example.dao.reports;

/**
 * One batch of the teacher in a teacher report (the "batches" list of TeacherResponse); no screen
 * reads a field of it yet.
 */
public class TeacherBatches {
}
