/*
 * Maps the timetable answer into three day lists whose elements share one shape. Today, Tomorrow
 * and Yesterday hold the same fields, and each renames _id and teacher_id through SerializedName,
 * so the Java names differ from the JSON keys. All three use TeacherIdBean.
 */
package com.melderio.example.dao;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A student's timetable: the batches held yesterday, today and tomorrow. No list is read from
 * this object directly; the three beans are what the timetable adapters show.
 */
public class BatchesResponseData {

    /**
     * Each list is null when its key is absent, not empty.
     */
    private List<Yesterday> yesterday;
    private List<Today> today;
    private List<Tomorrow> tomorrow;

    /**
     * A batch on today's timetable. time is minutes since midnight and can be null.
     */
    public static class Today {

        /**
         * Maps the JSON key _id onto id; Tomorrow and Yesterday repeat this mapping, so a key
         * change must be made in all three.
         */
        @SerializedName("_id")
        private String id;
        private String name;
        private String picture;
        /**
         * Boxed, so a missing time stays null, and unboxing it without a check throws a
         * NullPointerException; for example, 570 is 9 × 60 + 30, which is 9:30.
         */
        private Integer time;
        /**
         * Maps teacher_id onto a nested object, not a string.
         */
        @SerializedName("teacher_id")
        private TeacherIdBean teacherId;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public Integer getTime() {
            return time;
        }

        public TeacherIdBean getTeacherId() {
            return teacherId;
        }
    }

    /**
     * A batch on tomorrow's timetable, with the same keys as Today.
     */
    public static class Tomorrow {

        @SerializedName("_id")
        private String id;
        private String name;
        private String picture;
        /**
         * Uses the same boxed minutes as Today.time; for example, 1080 is 18:00.
         */
        private Integer time;
        @SerializedName("teacher_id")
        private TeacherIdBean teacherId;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public Integer getTime() {
            return time;
        }

        public TeacherIdBean getTeacherId() {
            return teacherId;
        }
    }

    /**
     * A batch on yesterday's timetable, with the same keys as Today.
     */
    public static class Yesterday {

        @SerializedName("_id")
        private String id;
        private String name;
        private String picture;
        /**
         * Null when absent, as in the other two day beans.
         */
        private Integer time;
        @SerializedName("teacher_id")
        private TeacherIdBean teacherId;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public Integer getTime() {
            return time;
        }

        public TeacherIdBean getTeacherId() {
            return teacherId;
        }
    }

    /**
     * The teacher of a timetable batch; only the name is read.
     */
    public static class TeacherIdBean {

        /**
         * Gson skips keys that have no matching field, so any other keys of the teacher object are
         * dropped.
         */
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * One entry of a batch's teachers list (see NewBatchClass). No member of it is read.
     */
    public static class Teachers {
    }
}
