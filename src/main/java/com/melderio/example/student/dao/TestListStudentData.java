/*
 * Declares no fields of its own and only groups TestsBean. Being a static nested class, TestsBean
 * can be serialized into an Intent extra without this outer class being Serializable.
 */
package com.melderio.example.student.dao;

import java.io.Serializable;

/**
 * Holder of the student's test entry. Only the nested TestsBean is used: it is passed to the test
 * screen as the "testData" extra, so it is Serializable.
 */
public class TestListStudentData {

    /**
     * One test: id, name and schedule time (ISO UTC). size is the list length the test list
     * adapters read from the first entry.
     */
    public static class TestsBean implements Serializable {

        private String _id;
        private String name;
        private String schedule_time;
        /**
         * size is stored on every entry rather than on a list, so a reader takes it from the first
         * entry; an empty list has no entry to read it from.
         */
        private int size;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getName() {
            return name;
        }

        public String getSchedule_time() {
            return schedule_time;
        }

        public int getSize() {
            return size;
        }
    }
}
