/*
 * Holds one test's report for the teacher as plain read-only fields: a single summary object that
 * nests the aggregate figures, a list of attempt entries that each point to their student, and a
 * list of students with no attempt. Nothing here computes or validates anything. With no setters
 * or constructor, the fields are only ever set reflectively, so a renamed field stops receiving
 * its value wherever mapping goes by field name.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * The report of one test for the teacher: the summary of attempts and results.
 */
public class TestReportTeacherData {

    /**
     * Stays null when the summary is absent, so callers must check it before reaching any figure.
     */
    private SummaryBean summary;

    public SummaryBean getSummary() {
        return summary;
    }

    /**
     * attempts is the number of attempts made, allowed_attempts the limit per student (0 for no
     * limit), free is "Free" for a free test, and average_result the average score. The students
     * who attempted (one entry per attempt) and those who did not are listed apart.
     */
    public static class SummaryBean {

        private int attempts;
        /**
         * An absent value also reads as 0, so a missing limit cannot be told apart from the
         * no-limit case.
         */
        private int allowed_attempts;
        private String free;
        private float average_result;
        /**
         * A student who tried twice appears twice here, so size() counts attempts, not students;
         * the list is null, not empty, when the key is absent.
         */
        private List<AttemptedTestsBean> attempted_tests;
        private List<NotAttemptedStudentsBean> not_attempted_students;

        public int getAttempts() {
            return attempts;
        }

        public int getAllowed_attempts() {
            return allowed_attempts;
        }

        public String getFree() {
            return free;
        }

        public float getAverage_result() {
            return average_result;
        }

        public List<AttemptedTestsBean> getAttempted_tests() {
            return attempted_tests;
        }

        public List<NotAttemptedStudentsBean> getNot_attempted_students() {
            return not_attempted_students;
        }

        /**
         * One attempt: its id (the result id), the student, when it was taken (ISO-8601 UTC) and
         * the marks.
         */
        public static class AttemptedTestsBean {

            private String _id;
            private StudentIdBean student_id;
            private String created_at;
            /**
             * A percentage such as 7 of 10 = 70% comes from marks_scored / total_marks;
             * total_marks reads 0 when absent, so that division needs a guard against 0.
             */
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
             * The student who made the attempt.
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

        /**
         * A student of the batch who has not attempted the test.
         */
        public static class NotAttemptedStudentsBean {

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
