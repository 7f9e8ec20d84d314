/*
 * Reads the material list of a live class. Each MaterialBean is read-only and Serializable, so a
 * list of them can be stored in a Bundle and read back on another screen.
 */
package com.melderio.example.teacher.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The study material attached to a live class.
 */
public class LiveClassAttachData {

    private int code;
    private List<MaterialBean> material;

    public int getCode() {
        return code;
    }

    public List<MaterialBean> getMaterial() {
        return material;
    }

    /**
     * One attachment: name, path relative to the API host and type (0 document, 1 image). Lists
     * of them go into a Bundle, hence Serializable.
     */
    public static class MaterialBean implements Serializable {

        /**
         * The key for a single attachment; name may repeat across entries.
         */
        private String _id;
        private String name;
        /**
         * A path, not a full URL, so the host must be prefixed before opening it.
         */
        private String link;
        /**
         * Stored as sent; nothing here checks that it is 0 or 1.
         */
        private int type;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getLink() {
            return link;
        }

        public int getType() {
            return type;
        }
    }
}
