/*
 * Models the store's course list as a teacher sees it, parsed either from a live response or from
 * the cached JSON. Each CoursesBean, along with its nested cost and teacher beans, is
 * Serializable, so a course can be handed to another screen whole. Adding a field of a
 * non-Serializable type would make that hand-off fail with NotSerializableException. No class
 * declares serialVersionUID, so Java computes one from the class shape, and changing the fields
 * changes it.
 */
package com.melderio.example.teacher.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The institute's store as a teacher sees it: the list of courses. The list is also cached as JSON
 * and read back into the same beans.
 */
public class StoreData {

    private int code;
    private String status;
    /**
     * Null when the response or cache has no courses list; check it before looping.
     */
    private List<CoursesBean> courses;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public List<CoursesBean> getCourses() {
        return courses;
    }

    /**
     * One course of the store. It is passed to the course screens as an Intent extra, so it and
     * its nested beans are Serializable. type is "free" for free courses; picture is an image path
     * relative to the server.
     */
    public static class CoursesBean implements Serializable {

        private String _id;
        private String name;
        private String picture;
        /**
         * Compare with "free".equals(type), which also copes with a type that is null because it
         * was absent.
         */
        private String type;
        /**
         * A primitive, so a missing flag reads as false.
         */
        private boolean published;
        /**
         * Null when absent; check it before reading base or discount.
         */
        private CostBean cost;
        private TeacherIdBean teacher_id;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getType() {
            return type;
        }

        public boolean isPublished() {
            return published;
        }

        public CostBean getCost() {
            return cost;
        }

        public TeacherIdBean getTeacher_id() {
            return teacher_id;
        }

        /**
         * The price: base in whole rupees and discount as a percentage of it (0 to 100).
         */
        public static class CostBean implements Serializable {

            private int base;
            /**
             * Example: base 500 and discount 20 take off 500 * 20 / 100 = 100, leaving 400; in int
             * arithmetic multiply before dividing, since 20 / 100 alone is 0.
             */
            private int discount;

            public int getBase() {
                return base;
            }

            public int getDiscount() {
                return discount;
            }
        }

        /**
         * The teacher who runs the course.
         */
        public static class TeacherIdBean implements Serializable {

            private String _id;

            public String get_id() {
                return _id;
            }
        }
    }
}
