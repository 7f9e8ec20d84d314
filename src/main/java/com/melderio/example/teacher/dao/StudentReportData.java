package com.melderio.example.teacher.dao;

import com.melderio.example.student.dao.userProfile.profile.User;
import com.melderio.example.student.dao.userProfile.purchases.CourseId;

import java.io.Serializable;
import java.util.List;

/**
 * A student's report as a teacher sees it (StudentReportDetail): the student's profile
 * (StudentBean), the per-batch report rows (DataBean.ReportBean) and the purchases
 * (DataBean.PurchasesBean).
 */
public class StudentReportData {

    private int code;
    private DataBean data;
    private StudentBean student;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public StudentBean getStudent() {
        return student;
    }

    /**
     * The student's profile. It is the same user object as the student's own profile, so its
     * fields and getters (name, email, gender, phone_number, profileimage, joining_date,
     * personal_info, educational_info, _id, ...) come from User instead of being declared again.
     */
    public static class StudentBean extends User {
    }

    /**
     * Holds the per-batch report rows and the purchases.
     */
    public static class DataBean {

        private List<ReportBean> report;
        private List<PurchasesBean> purchases;

        public List<ReportBean> getReport() {
            return report;
        }

        public List<PurchasesBean> getPurchases() {
            return purchases;
        }

        /**
         * One batch of the student: its name, the attendance percentage, the test average (both
         * 0 to 100), whether a fee is due, the batch's teachers, the attendance records and the
         * test results. studentName and studentImage are not sent: the screens set them before
         * passing the row on as an Intent extra, hence Serializable.
         */
        public static class ReportBean implements Serializable {

            private String name;
            private double attendance_percentage;
            private double test_average;
            private boolean fee_due;
            private List<TeachersBean> teachers;
            private List<AttendanceBean> attendance;
            private List<TestResultsBean> test_results;
            private String studentName;
            private String studentImage;

            public String getName() {
                return name;
            }

            public double getAttendance_percentage() {
                return attendance_percentage;
            }

            public double getTest_average() {
                return test_average;
            }

            public boolean isFee_due() {
                return fee_due;
            }

            public List<TeachersBean> getTeachers() {
                return teachers;
            }

            public List<AttendanceBean> getAttendance() {
                return attendance;
            }

            public List<TestResultsBean> getTest_results() {
                return test_results;
            }

            public String getStudentName() {
                return studentName;
            }

            public void setStudentName(String studentName) {
                this.studentName = studentName;
            }

            public String getStudentImage() {
                return studentImage;
            }

            public void setStudentImage(String studentImage) {
                this.studentImage = studentImage;
            }

            /**
             * A teacher of the batch.
             */
            public static class TeachersBean implements Serializable {

                private String name;

                public String getName() {
                    return name;
                }
            }

            /**
             * One class of the batch: its date (ISO-8601 UTC) and the student's entry in it,
             * null when the student has none.
             */
            public static class AttendanceBean implements Serializable {

                private String date;
                private PresenceBean student;

                public String getDate() {
                    return date;
                }

                public PresenceBean getStudent() {
                    return student;
                }

                /**
                 * Whether the student was present at that class.
                 */
                public static class PresenceBean implements Serializable {

                    private boolean present;

                    public boolean isPresent() {
                        return present;
                    }
                }
            }

            /**
             * One test result of the student: its id, the marks, the test's name, when it was
             * taken (ISO-8601 UTC) and the batch's name.
             */
            public static class TestResultsBean implements Serializable {

                private String _id;
                private float marks_scored;
                private float total_marks;
                private String name;
                private String created_at;
                private String batch_name;

                public String get_id() {
                    return _id;
                }

                public float getMarks_scored() {
                    return marks_scored;
                }

                public float getTotal_marks() {
                    return total_marks;
                }

                public String getName() {
                    return name;
                }

                public String getCreated_at() {
                    return created_at;
                }

                public String getBatch_name() {
                    return batch_name;
                }
            }
        }

        /**
         * One purchase by the student: type "course" (with course_id) or a batch (with batch),
         * the amount as stored by the payment gateway named in gateway_type (in paise except for
         * some gateways, see PurchaseAdapter), its status ("success", "failed", or "init" for an
         * interrupted one) and when it was made (ISO-8601 UTC).
         */
        public static class PurchasesBean implements Serializable {

            private String type;
            private CourseId course_id;
            private BatchBean batch;
            private float amount;
            private String gateway_type;
            private String status;
            private String created_at;

            public String getType() {
                return type;
            }

            public CourseId getCourse_id() {
                return course_id;
            }

            public BatchBean getBatch() {
                return batch;
            }

            public float getAmount() {
                return amount;
            }

            public String getGateway_type() {
                return gateway_type;
            }

            public String getStatus() {
                return status;
            }

            public String getCreated_at() {
                return created_at;
            }

            /**
             * The batch bought, as a reference to the batch document.
             */
            public static class BatchBean implements Serializable {

                private BatchIdBean batch_id;

                public BatchIdBean getBatch_id() {
                    return batch_id;
                }

                /**
                 * The batch's name.
                 */
                public static class BatchIdBean implements Serializable {

                    private String name;

                    public String getName() {
                        return name;
                    }
                }
            }
        }
    }
}
