/*
 * Holds one JSON record that Gson reads or writes: an id, a name, a profileimage value, an fp_data
 * string and an enrolled flag. Each @SerializedName gives the JSON key for its field, so a Java
 * field can be renamed without changing the JSON, but editing an annotation changes which key is
 * read and written. Gson fills an instance through the no-args constructor. Code that builds one
 * itself uses the four-argument constructor, which leaves fp_data unset.
 */
package com.melderio.example.dao.FingerPrint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Id {

    @SerializedName("fp_data")
    @Expose
    private String fp_data;
    /**
     * The key is "_id" with a leading underscore, not "id".
     */
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("profileimage")
    @Expose
    private String profileimage;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Boxed Boolean, so a missing key leaves this null and getEnrolled can return null rather than
     * false.
     */
    @SerializedName("enrolled")
    @Expose
    private Boolean enrolled;

    /**
     * No args constructor for use in serialization
     */
    public Id() {
    }

    /**
     * @param id
     * @param profileimage
     * @param name
     */
    public Id(String id, String profileimage, String name, Boolean enrolled) {
        // fp_data is not a parameter, so it stays null until setFp_data is called.
        super();
        this.id = id;
        this.profileimage = profileimage;
        this.name = name;
        this.enrolled = enrolled;
    }

    public String getFp_data() {
        return fp_data;
    }

    public void setFp_data(String fp_data) {
        this.fp_data = fp_data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProfileimage() {
        return profileimage;
    }

    public void setProfileimage(String profileimage) {
        this.profileimage = profileimage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getEnrolled() {
        return enrolled;
    }

    public void setEnrolled(Boolean enrolled) {
        this.enrolled = enrolled;
    }


}
