/*
 * Reads one page of view history for a material, together with the all-time view count. Because
 * total_views counts every view and history holds only the current page, the count can exceed the
 * size of the list.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * Who viewed a study material: the total number of views and a page of views, newest first.
 */
public class MaterialReportData {

    private int code;
    private int total_views;
    /**
     * Null when nothing assigned it; an empty page and an absent one are different cases.
     */
    private List<HistoryBean> history;

    public int getCode() {
        return code;
    }

    public int getTotal_views() {
        return total_views;
    }

    public List<HistoryBean> getHistory() {
        return history;
    }

    /**
     * One view: the student, its ISO time and the seconds spent.
     */
    public static class HistoryBean {

        /**
         * Holds only a name and an image path, with no id to look the student up.
         */
        private StudentIdBean student_id;
        private String created_at;
        /**
         * Seconds spent in that view, as a whole number.
         */
        private int time;

        public StudentIdBean getStudent_id() {
            return student_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getTime() {
            return time;
        }

        /**
         * The student who viewed: name and profile image path.
         */
        public static class StudentIdBean {

            private String name;
            private String profileimage;

            public String getName() {
                return name;
            }

            public String getProfileimage() {
                return profileimage;
            }
        }
    }
}
