/*
 * Holds the data for creating a group: a name plus lists of teacher ids and student ids. Each
 * value is stored and returned as the same object, with no copying or checks.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

public class CreateGroupRequest {

    private String group_name;
    private List<String> teacher_ids;
    private List<String> student_ids;

    // Reads and writes the group name
    public String getBatch_id() {
        return group_name;
    }

    public void setBatch_id(String batch_id) {
        this.group_name = batch_id;
    }

    public List<String> getTeacher() {
        return teacher_ids;
    }

    public void setTeacher(List<String> teacher) {
        this.teacher_ids = teacher;
    }

    public List<String> getStudent() {
        return student_ids;
    }

    public void setStudent(List<String> student) {
        this.student_ids = student;
    }
}
