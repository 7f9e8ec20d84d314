/*
 * Holds the teacher reference nested in a batch: _id, profileimage and name. The public fields can
 * be set directly, by Gson through the no-args constructor, or by the three-argument constructor.
 */
package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TeacherId {

    /**
     * Maps the "_id" key; a missing key leaves null.
     */
    @SerializedName("_id")
    @Expose
    public String id;
    @SerializedName("profileimage")
    @Expose
    public String profileimage;
    @SerializedName("name")
    @Expose
    public String name;

    /**
     * No args constructor for use in serialization
     */
    public TeacherId() {
    }

    /**
     * @param id
     * @param profileimage
     * @param name
     */
    public TeacherId(String id, String profileimage, String name) {
        super();
        this.id = id;
        this.profileimage = profileimage;
        this.name = name;
    }

}
