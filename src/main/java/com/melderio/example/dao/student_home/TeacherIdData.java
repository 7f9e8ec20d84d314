package com.melderio.example.dao.student_home;

/**
 * The teacher object sent under an announcement's "teacher_id" key; nothing reads a field of it
 * yet.
 */
public class TeacherIdData {
}
