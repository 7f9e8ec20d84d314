/*
 * Holds a batch's material in two forms that callers join by id: the flat materials list, and the
 * subject and chapter tree in which each chapter names material ids. To show where a material is
 * filed, a caller finds the chapter whose id list contains the material's _id. It then copies that
 * chapter's name and its subject's name into the material's transient fields.
 */
package com.melderio.example.student.dao;

import java.util.List;

/**
 * The material of one batch: the flat list of materials and, under "material_cat", the subject and
 * chapter tree whose chapters list the ids of the materials they hold.
 */
public class BatchMaterialData {

    private List<MaterialsBean> materials;
    private MaterialCatBean material_cat;

    public List<MaterialsBean> getMaterials() {
        return materials;
    }

    public MaterialCatBean getMaterial_cat() {
        return material_cat;
    }

    /**
     * One material. type 0 is a document, 1 a photo and 2 a video. sub_name and chap_name are not
     * sent by the server (transient); the screen fills them from the material_cat tree.
     */
    public static class MaterialsBean {

        private String _id;
        private String name;
        /**
         * An int defaulting to 0, so a material without a type reads as a document.
         */
        private int type;
        private String created_at;
        /**
         * transient keeps these two out of parsing, so they stay null until a caller sets them
         * from the tree.
         */
        private transient String sub_name;
        private transient String chap_name;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getSub_name() {
            return sub_name;
        }

        public void setSub_name(String sub_name) {
            this.sub_name = sub_name;
        }

        public String getChap_name() {
            return chap_name;
        }

        public void setChap_name(String chap_name) {
            this.chap_name = chap_name;
        }
    }

    /**
     * The subject tree of the batch's material.
     */
    public static class MaterialCatBean {

        /**
         * Null if the answer sends no material_cat or no subjects, so callers walking the tree
         * check each level.
         */
        private List<SubjectsBean> subjects;

        public List<SubjectsBean> getSubjects() {
            return subjects;
        }

        /**
         * A subject with its chapters (categories).
         */
        public static class SubjectsBean {

            private String name;
            private List<CategoriesBean> categories;

            public String getName() {
                return name;
            }

            public List<CategoriesBean> getCategories() {
                return categories;
            }

            /**
             * A chapter: its name and the _id values of the materials filed under it.
             */
            public static class CategoriesBean {

                private String name;
                /**
                 * These are ids, not material objects, and each entry matches a MaterialsBean _id
                 * in the flat list.
                 */
                private List<String> materials;

                public String getName() {
                    return name;
                }

                public List<String> getMaterials() {
                    return materials;
                }
            }
        }
    }
}
