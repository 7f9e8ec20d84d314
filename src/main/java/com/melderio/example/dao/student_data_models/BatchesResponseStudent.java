/*
 * A Gson response model for a student's batches. Only the "today" array is mapped, so Gson ignores
 * any other keys in the JSON. Each Today entry nests its teacher as a TeacherIdBean, and callers
 * walk from the list to the batch to the teacher name through the getters.
 */
package com.melderio.example.dao.student_data_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A student's batches; only today's batches are read. The list stays null if the key is absent.
 */
public class BatchesResponseStudent {

    @SerializedName("today")
    @Expose
    private ArrayList<Today> today;

    public ArrayList<Today> getToday() {
        return today;
    }

    /**
     * One batch: its id, its picture path (relative to the API host) and its teacher.
     */
    public static class Today {

        /**
         * The Java field id reads the JSON key _id.
         */
        @SerializedName("_id")
        @Expose
        private String id;
        @SerializedName("picture")
        @Expose
        private String picture;
        /**
         * The Java field teacherId maps teacher_id, which holds an object with the teacher's name,
         * not a bare id.
         */
        @SerializedName("teacher_id")
        @Expose
        private TeacherIdBean teacherId;

        public String getId() {
            return id;
        }

        public String getPicture() {
            return picture;
        }

        /**
         * Null when the batch JSON has no teacher_id object, so reading the name needs a null
         * check first.
         */
        public TeacherIdBean getTeacherId() {
            return teacherId;
        }

        /**
         * The batch's teacher; only the name is read.
         */
        public static class TeacherIdBean {

            @SerializedName("name")
            @Expose
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
