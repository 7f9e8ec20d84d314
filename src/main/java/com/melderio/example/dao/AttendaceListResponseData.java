/*
 * Maps the answer for one batch's attendance into nested beans: the outer code, then the record
 * with its taker, its teacher entry and its student entries. No field has a renaming annotation,
 * so with Gson each field takes the JSON key of the same name, and renaming a field changes which
 * key it reads. StudentsBean.present is the only value with a setter, so the student entries are
 * the one part meant to change after parsing.
 */
package com.melderio.example.dao;

import java.util.List;

/**
 * A batch's attendance record for one date: who took it, the teacher's own presence and each
 * student's presence. The attendance object is null when no record exists yet.
 */
public class AttendaceListResponseData {

    /**
     * A key absent from the JSON leaves this int at 0, which cannot be told apart from a 0 the
     * server sent.
     */
    private int code;
    /**
     * Every nested read goes through this object, so callers must null-check it before calling any
     * getter below.
     */
    private AttendanceBean attendance;

    public int getCode() {
        return code;
    }

    public AttendanceBean getAttendance() {
        return attendance;
    }

    /**
     * The record itself. status 1 means attendance has already been taken.
     */
    public static class AttendanceBean {

        /**
         * The record's own id, kept apart from the student ids in StudentsBean.IdBean.
         */
        private String _id;
        /**
         * A plain int, so an absent key reads 0, which is not the taken value 1.
         */
        private int status;
        /**
         * The underscore matches the JSON key because nothing renames it; the field is null when
         * the key is absent.
         */
        private TakenByBean taken_by;
        private TeacherBean teacher;
        /**
         * Null when the key is absent; the getter returns this parsed list itself, so a change to
         * an element shows through to every holder of the list.
         */
        private List<StudentsBean> students;

        public String get_id() {
            return _id;
        }

        public int getStatus() {
            return status;
        }

        public TakenByBean getTaken_by() {
            return taken_by;
        }

        public TeacherBean getTeacher() {
            return teacher;
        }

        public List<StudentsBean> getStudents() {
            return students;
        }

        /**
         * The user who took the attendance.
         */
        public static class TakenByBean {

            private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * The batch teacher's entry: the teacher (as id) and whether present.
         */
        public static class TeacherBean {

            /**
             * Holds a nested object under the JSON key id, not an id string; this IdBean has no
             * _id, so the teacher's id is not available from this answer.
             */
            private IdBean id;
            private boolean present;

            public IdBean getId() {
                return id;
            }

            public boolean isPresent() {
                return present;
            }

            /**
             * The teacher's name and profile image path.
             */
            public static class IdBean {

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
         * One student's entry: the student (as id) and whether present. present is changed in
         * place by the list's checkboxes before saving.
         */
        public static class StudentsBean {

            /**
             * Holds a nested object under the key id, and its _id is what identifies the student.
             */
            private IdBean id;
            /**
             * Holds the parsed value until setPresent overwrites it; it reads false when the key
             * is absent.
             */
            private boolean present;

            public IdBean getId() {
                return id;
            }

            public boolean isPresent() {
                return present;
            }

            public void setPresent(boolean present) {
                this.present = present;
            }

            /**
             * The student's id, name and profile image path.
             */
            public static class IdBean {

                /**
                 * Unlike the teacher's IdBean, this one carries an id, so each student can be
                 * named on their own.
                 */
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
    }
}
