/*
 * Holds a conversation_id alongside a group name and lists of teacher ids and student ids. Every
 * value is stored as given and returned as the same object.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

public class EditGroupRequest {

    /**
     * Null until set; nothing here checks that it is present before the request is used.
     */
    private String conversation_id;
    private String group_name;
    private List<String> teacher_ids;
    private List<String> student_ids;

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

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
