/*
 * A Gson model whose public fields are mapped through @SerializedName, so the Java field id reads
 * the JSON key _id. The setters let code build a reference by hand before it is sent or shown.
 */
package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Short student reference held by a batch Student: id, name, picture and phone number. The fields
 * are public and are also read directly.
 */
public class Id {

    @SerializedName("_id")
    @Expose
    public String id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("profileimage")
    @Expose
    public String profileimage;
    @SerializedName("phone_number")
    @Expose
    public String phone_number;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileimage(String profileimage) {
        this.profileimage = profileimage;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
