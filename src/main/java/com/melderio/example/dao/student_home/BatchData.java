package com.melderio.example.dao.student_home;

/**
 * One batch in the "batches" list of the student home response. The home screen loads its batch
 * list from a separate call, so no field of this object is read.
 */
public class BatchData {
}
