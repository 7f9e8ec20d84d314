/*
 * Carries a JSON body with one attendance_id and a list of students. Each list entry has type
 * AttendanceUpdateData from the parent package. A non-static inner Student class pairs an "id" key
 * with a boxed present flag.
 */
package com.melderio.example.dao.attendence;

import com.melderio.example.dao.AttendanceUpdateData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReAttendanceV2UpdateData {

    @SerializedName("attendance_id")
    @Expose
    private String attendance_id;
    @SerializedName("students")
    @Expose
    private List<AttendanceUpdateData> students = null;

    /**
     * The accessor is named in camel case while the field and JSON key are attendance_id.
     */
    public String getAttendanceId() {
        return attendance_id;
    }

    public void setAttendanceId(String attendance_id) {
        this.attendance_id = attendance_id;
    }

    public List<AttendanceUpdateData> getStudents() {
        return students;
    }

    public void setStudents(List<AttendanceUpdateData> students) {
        this.students = students;
    }

    /**
     * Non-static, so creating a Student with new needs an enclosing ReAttendanceV2UpdateData
     * instance.
     */
    public class Student {

        @SerializedName("id")
        @Expose
        private String id;
        /**
         * Boxed, so a missing key leaves null instead of false.
         */
        @SerializedName("present")
        @Expose
        private Boolean present;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Boolean getPresent() {
            return present;
        }

        public void setPresent(Boolean present) {
            this.present = present;
        }

    }
}
