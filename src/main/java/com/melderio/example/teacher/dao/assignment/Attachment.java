/*
 * Describes one attached file, either filled from JSON through the annotated fields or built
 * directly by one of the two constructors.
 */
package com.melderio.example.teacher.dao.assignment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A file attached to an assignment or to one of its updates: the upload's id, its link (a path
 * relative to the server) and its type, 0 for a document and 1 for an image. The screens also use
 * an Attachment whose id is "New" as the "add attachment" tile. Serializable because it travels
 * inside Assignment and Update extras.
 */
public class Attachment implements Serializable {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("link")
    @Expose
    private String link;
    /**
     * A plain int, so an absent type reads 0 and is taken for a document.
     */
    @SerializedName("type")
    @Expose
    private int type;

    /**
     * A placeholder with only an id and no link, such as the "New" tile.
     */
    public Attachment(String id) {
        // link stays null and type stays 0, the document value, so only the id tells this tile
        // apart from a real document.
        this.id = id;
    }

    public Attachment(String id, String link, int type) {
        this.id = id;
        this.link = link;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }
}
