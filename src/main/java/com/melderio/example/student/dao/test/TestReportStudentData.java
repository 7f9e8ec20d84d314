/*
 * Pairs one SummaryBean covering all of a student's attempts with one ResultsBean per attempt, and
 * each result names its student through StudentIdBean. No SerializedName is used, so the field
 * names, underscores included, must match the JSON keys exactly.
 */
package com.melderio.example.student.dao.test;

import java.util.List;

/**
 * A student's report for one test: a summary over all attempts and one result per attempt. The
 * list stays null if the field is absent.
 */
public class TestReportStudentData {

    /**
     * Null when the key is missing, like results.
     */
    private SummaryBean summary;
    private List<ResultsBean> results;

    public SummaryBean getSummary() {
        return summary;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * Attempts used, best percentage, best rank (0 when there is none) and the average as text.
     */
    public static class SummaryBean {

        private int attempts;
        private float max_percentage;
        private int max_rank;
        /**
         * Text, not a number, so it is shown as sent and cannot be used in arithmetic without
         * parsing.
         */
        private String average;

        public int getAttempts() {
            return attempts;
        }

        public float getMax_percentage() {
            return max_percentage;
        }

        public int getMax_rank() {
            return max_rank;
        }

        public String getAverage() {
            return average;
        }
    }

    /**
     * One attempt: its _id (opens the result page), who took it, when, and the marks. The marks
     * are floats, so their ratio is not cut to an integer.
     */
    public static class ResultsBean {

        private String _id;
        private StudentIdBean student_id;
        /**
         * The attempt time as the raw string from the server.
         */
        private String created_at;
        /**
         * The score as a percentage is marks_scored / total_marks * 100, e.g. 7.5 of 10 gives
         * 75.0. A total of 0 yields Infinity or NaN in float division rather than an exception.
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
         * The student who made the attempt: name and profile image path.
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
