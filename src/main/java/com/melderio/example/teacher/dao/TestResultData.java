/*
 * Holds a status code and the list of a test's results, each result carrying its own marks and a
 * nested student with a name and a profile image. The nested types are separate from those of
 * TestReportTeacherData even though they have the same shape, so a change to one does not reach
 * the other.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * The results of one test.
 */
public class TestResultData {

    /**
     * Reads 0 when the answer carries no code.
     */
    private int code;
    private List<TestresultsBean> testresults;

    public int getCode() {
        return code;
    }

    public List<TestresultsBean> getTestresults() {
        return testresults;
    }

    /**
     * One result: its id, the student, when it was taken (ISO-8601 UTC) and the marks.
     */
    public static class TestresultsBean {

        private String _id;
        private StudentIdBean student_id;
        private String created_at;
        private float marks_scored;
        private float total_marks;

        public String get_id() {
            return _id;
        }

        public StudentIdBean getStudent_id() {
            return student_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public float getMarks_scored() {
            return marks_scored;
        }

        public float getTotal_marks() {
            return total_marks;
        }

        /**
         * The student the result belongs to.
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
