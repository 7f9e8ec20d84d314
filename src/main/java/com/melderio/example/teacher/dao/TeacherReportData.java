/*
 * Models a teacher's report: for each batch, the classes attended and the attendance records, plus
 * the teacher's name, image and permission flags. Report rows are Serializable, so one can be
 * passed to the attendance screen after teacherName and teacherProfile are filled in. TeacherBean
 * itself is not Serializable; only its AllowBean is, through the class it extends.
 */
package com.melderio.example.teacher.dao;

import com.melderio.example.dao.UserProfileResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * A teacher's report: per batch, the classes the teacher attended (data.report), and the teacher's
 * own details with the permission flags (teacher).
 */
public class TeacherReportData {

    /**
     * A primitive, so a missing code reads as 0.
     */
    private int code;
    /**
     * Null when the response has no data; check it before getReport().
     */
    private DataBean data;
    /**
     * Null when absent; check it before reading the name, the image or the allow flags.
     */
    private TeacherBean teacher;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public TeacherBean getTeacher() {
        return teacher;
    }

    /**
     * Holds the per-batch report rows.
     */
    public static class DataBean {

        private List<ReportBean> report;

        public List<ReportBean> getReport() {
            return report;
        }

        /**
         * One batch of the teacher: its name, the classes attended as display text (it goes
         * straight to setText), whether attendance is kept for it, and the attendance records.
         * teacherName and teacherProfile are not sent: the screen sets them before passing the
         * row to the attendance screen as an Intent extra, hence Serializable.
         */
        public static class ReportBean implements Serializable {

            private String batch_name;
            private String classes_attended;
            /**
             * A primitive, so a missing flag reads as false.
             */
            private boolean enable_attendance;
            /**
             * Null when absent; check it before looping.
             */
            private List<AttendanceBean> attendance;
            /**
             * Stays null until setTeacherName is called, so set both names before passing the row
             * on, or the next screen receives nulls.
             */
            private String teacherName;
            private String teacherProfile;

            public String getBatch_name() {
                return batch_name;
            }

            public String getClasses_attended() {
                return classes_attended;
            }

            public boolean isEnable_attendance() {
                return enable_attendance;
            }

            public List<AttendanceBean> getAttendance() {
                return attendance;
            }

            public String getTeacherName() {
                return teacherName;
            }

            public void setTeacherName(String teacherName) {
                this.teacherName = teacherName;
            }

            public String getTeacherProfile() {
                return teacherProfile;
            }

            public void setTeacherProfile(String teacherProfile) {
                this.teacherProfile = teacherProfile;
            }

            /**
             * One class of the batch: its date, shown as received, and the teacher's entry in it.
             */
            public static class AttendanceBean implements Serializable {

                private String date;
                /**
                 * Null when absent; check it before calling isPresent().
                 */
                private PresenceBean teacher;

                public String getDate() {
                    return date;
                }

                public PresenceBean getTeacher() {
                    return teacher;
                }

                /**
                 * Whether the teacher was present at that class.
                 */
                public static class PresenceBean implements Serializable {

                    private boolean present;

                    public boolean isPresent() {
                        return present;
                    }
                }
            }
        }
    }

    /**
     * The teacher the report is about: name, profile image path and permission flags.
     */
    public static class TeacherBean {

        private String name;
        private String profileimage;
        /**
         * Null when the response has no allow object; check it before calling its is... getters.
         */
        private AllowBean allow;

        public String getName() {
            return name;
        }

        public String getProfileimage() {
            return profileimage;
        }

        public AllowBean getAllow() {
            return allow;
        }

        /**
         * The teacher's permission flags. They are the same "allow" object as in the user's own
         * profile, so the flags and their is... getters come from
         * UserProfileResponseData.UserBean.AllowBean instead of being declared again. That class
         * is Serializable, as the Serializable FingerPrint Teacher that holds an AllowBean needs.
         */
        public static class AllowBean extends UserProfileResponseData.UserBean.AllowBean {
        }
    }
}
