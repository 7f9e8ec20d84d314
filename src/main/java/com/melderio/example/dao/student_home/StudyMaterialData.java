package com.melderio.example.dao.student_home;

/**
 * One study material entry in the "study_material" list of the student home response; the home
 * screen reads no field of it.
 */
public class StudyMaterialData {
}
