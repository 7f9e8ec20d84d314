/*
 * Parses the reply into a status code and a flat list of teachers, each with an id, a name and an
 * image path, all read through getters only.
 */
package com.melderio.example.student.dao;

import java.util.List;

/**
 * The teachers of the student's selected batch, offered when starting a new chat.
 */
public class TeacherData {

    private int code;
    /**
     * Null rather than empty when the key is missing, so check it before iterating.
     */
    private List<TeachersBean> teachers;

    public int getCode() {
        return code;
    }

    public List<TeachersBean> getTeachers() {
        return teachers;
    }

    /**
     * One teacher: id, name and profile image path.
     */
    public static class TeachersBean {

        private String _id;
        private String name;
        private String profileimage;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getProfileimage() {
            return profileimage;
        }
    }
}
