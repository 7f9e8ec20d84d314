/*
 * A nested response model for a batch's attendance. The top level carries code and percentage,
 * each AttendanceBean carries one day with its teacher and per-student marks, and each mark nests
 * the student's IdBean. The whole tree comes from deserialization, since there are only getters.
 * Every nested level must stay Serializable because the day record is passed whole between
 * screens.
 */
package com.melderio.example.dao.attendence;

import java.io.Serializable;
import java.util.List;

/**
 * Attendance records of a batch over a date range: a status code (200 on success), the
 * attendance percentage and one record per day on which attendance was taken. The list stays
 * null if the field is absent.
 */
public class AttendanceListV2Data {

    private int code;
    /**
     * A float, so a percentage such as 87.5 keeps its fraction; a missing key reads as 0.
     */
    private float percentage;
    private List<AttendanceBean> attendance;

    public int getCode() {
        return code;
    }

    public float getPercentage() {
        return percentage;
    }

    public List<AttendanceBean> getAttendance() {
        return attendance;
    }

    /**
     * One day's attendance record: its own _id, the date, when and by whom it was taken, and the
     * marks of each student. Serializable, because the edit screen receives it as an Intent
     * extra; its nested beans are serializable too.
     */
    public static class AttendanceBean implements Serializable {

        /**
         * These underscored names are the JSON keys as written, since no annotation renames them,
         * and a renamed field would no longer be filled.
         */
        private String _id;
        private String date;
        private String taken_at;
        /**
         * TakenByBean must stay Serializable, or serializing the day record throws
         * NotSerializableException when it is put into an Intent.
         */
        private TakenByBean taken_by;
        /**
         * Null if the day has no students key; each element nests the student object under id
         * rather than giving a plain id string.
         */
        private List<StudentsBean> students;

        public String get_id() {
            return _id;
        }

        public String getDate() {
            return date;
        }

        public String getTaken_at() {
            return taken_at;
        }

        public TakenByBean getTaken_by() {
            return taken_by;
        }

        public List<StudentsBean> getStudents() {
            return students;
        }

        /**
         * The teacher who took the attendance; only the name is read.
         */
        public static class TakenByBean implements Serializable {

            private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * One student's mark: the student under "id" and whether they were present.
         */
        public static class StudentsBean implements Serializable {

            /**
             * Named id but holds a whole IdBean object, matching the JSON where the student
             * reference sits under the id key.
             */
            private IdBean id;
            private boolean present;

            public IdBean getId() {
                return id;
            }

            /**
             * Primitive, so a mark with no present key reads as absent.
             */
            public boolean isPresent() {
                return present;
            }

            /**
             * Minimal student details: id, name and profile image path.
             */
            public static class IdBean implements Serializable {

                /**
                 * Together with name and profileimage, this field is stored inside the serialized
                 * day record, so adding a non-serializable field here breaks passing that record.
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
