/*
 * A Gson model of one institute student. isSelect is its only mutable state: screens flip it
 * through setSelect while the object travels in Intents and Bundles. The flag is not transient, so
 * it survives Java serialization, and Gson writes it back out too.
 */
package com.melderio.example.dao.enroll;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A student of the institute with the names of the batches they are in, whether a fingerprint is
 * enrolled, and a selection flag for pick lists. Serializable, because it is passed whole through
 * Intents and Bundles.
 */
public class Student implements Serializable {

    /**
     * The Java field id reads the JSON key _id.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone_number")
    @Expose
    private String phone_number;
    @SerializedName("profileimage")
    @Expose
    private String profileimage;
    /**
     * Batch names as plain strings; null when the key is absent.
     */
    @SerializedName("batches")
    @Expose
    private List<String> batches;
    /**
     * A boxed Boolean, so it is null when the key is absent; unboxing it then throws.
     */
    @SerializedName("enrolled")
    @Expose
    private Boolean enrolled;
    /**
     * Starts false rather than null, as in FingerPrint.Teacher; Gson writes this key as well.
     */
    @SerializedName("isSelect")
    @Expose
    private Boolean isSelect = false;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getProfileimage() {
        return profileimage;
    }

    public List<String> getBatches() {
        return batches;
    }

    public Boolean getEnrolled() {
        return enrolled;
    }

    /**
     * A new or parsed object returns false when the key is absent, because the default constructor
     * runs the initializer. An explicit JSON null replaces it with null.
     */
    public Boolean getSelect() {
        return isSelect;
    }

    /**
     * A null argument is stored as is, so a later unboxing of getSelect() can throw.
     */
    public void setSelect(Boolean select) {
        isSelect = select;
    }
}
