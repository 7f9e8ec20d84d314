/*
 * Maps the study-material answer into a status string and a list of Material entries, each with
 * its uploader as a nested TeacherIdBean read from teacher_id.
 */
package com.melderio.example.dao;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The materials of one study-material entry, with a status ("success" when found).
 */
public class MaterialResponseData {

    /**
     * Compared as text, unlike the numeric codes of other answers; null when the key is absent.
     */
    private String status;
    private ArrayList<Material> material;

    public String getStatus() {
        return status;
    }

    public ArrayList<Material> getMaterial() {
        return material;
    }

    /**
     * One material. type 0 is a document, 1 an image, 2 a video; it is boxed and can be null.
     */
    public static class Material {

        /**
         * Boxed, so callers must null-check it before comparing it with 0, 1 or 2, because
         * unboxing a null throws.
         */
        private Integer type;
        private String name;
        private String link;
        /**
         * Maps the JSON key teacher_id onto a nested object rather than a string.
         */
        @SerializedName("teacher_id")
        private TeacherIdBean teacherId;
        private String created_at;

        public Integer getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getLink() {
            return link;
        }

        public TeacherIdBean getTeacherId() {
            return teacherId;
        }

        public String getCreated_at() {
            return created_at;
        }

        /**
         * The uploading teacher; only the name is read.
         */
        public static class TeacherIdBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
