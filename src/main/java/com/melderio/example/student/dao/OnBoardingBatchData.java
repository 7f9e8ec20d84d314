/*
 * Holds the two onboarding choice lists as parsed. Each entry pairs a server id with a display
 * name, and nothing here is changed after parsing.
 */
package com.melderio.example.student.dao;

import java.util.List;

/**
 * What a new student can pick during onboarding: the institute's private batches (to request) and
 * the courses it offers (to mark as interests).
 */
public class OnBoardingBatchData {

    /**
     * Either list stays null, not empty, when its key is absent from the response, so check it
     * before iterating.
     */
    private List<PrivateBatchesBean> private_batches;
    private List<CourseOfferedBean> courses_offered;

    public List<PrivateBatchesBean> getPrivate_batches() {
        return private_batches;
    }

    public List<CourseOfferedBean> getCourses_offered() {
        return courses_offered;
    }

    /**
     * A private batch: id and name.
     */
    public static class PrivateBatchesBean {

        private String _id;
        private String name;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * An offered course: id and name.
     */
    public static class CourseOfferedBean {

        /**
         * Has the same shape as PrivateBatchesBean but is a distinct class, so a batch entry
         * cannot be placed in the course list.
         */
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
