/*
 * Gson maps the response into a status code and a list of batches. Each Batches entry is a pair of
 * strings.
 */
package com.melderio.example.dao;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer listing the institute's batches (or only its free ones) by id and name, for the batch
 * dropdowns. The list stays null when the key is absent.
 */
public class AllBatchesData {

    private int code;
    private ArrayList<Batches> batches;

    public int getCode() {
        return code;
    }

    public ArrayList<Batches> getBatches() {
        return batches;
    }

    /**
     * One batch: its id and its name.
     */
    public static class Batches {

        /**
         * Gson fills this field from the JSON key _id; renaming the field while keeping the
         * annotation leaves the mapping intact.
         */
        @SerializedName("_id")
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
