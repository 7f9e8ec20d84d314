package com.melderio.example.dao.reports;

/**
 * One batch of a student in the parent's report; the screen only keeps the list and reads no
 * field of it.
 */
public class StudentBatches {
}
