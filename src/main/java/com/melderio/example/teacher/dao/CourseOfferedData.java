/*
 * Parsed list of courses offered during onboarding. Each course carries its own id and name plus a
 * nested BatchIdBean naming the batch it maps to, so a chosen course also yields its batch's id
 * and name.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * The courses offered at onboarding, each tied to a free batch.
 */
public class CourseOfferedData {

    private List<CoursesOfferedBean> courses_offered;

    public List<CoursesOfferedBean> getCourses_offered() {
        return courses_offered;
    }

    /**
     * One offered course: its name and the batch it leads to.
     */
    public static class CoursesOfferedBean {

        private String _id;
        private String name;
        /**
         * Distinct from the course's own _id.
         */
        private BatchIdBean batch_id;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public BatchIdBean getBatch_id() {
            return batch_id;
        }

        /**
         * Id and name of the batch.
         */
        public static class BatchIdBean {

            private String _id;
            private String name;

            public String get_id() {
                return _id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
