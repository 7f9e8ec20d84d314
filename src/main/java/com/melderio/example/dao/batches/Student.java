/*
 * A Gson model that pairs an Id with a selection flag. The setters let screens toggle selected in
 * place, and the public fields are also read directly.
 */
package com.melderio.example.dao.batches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One student of a batch: the student reference under "id" and a selected flag (on the attendance
 * screen: marked present). The flag is a primitive, so a missing key reads as false.
 */
public class Student {

    /**
     * Holds a nested Id object, not an id string, even though the key is "id".
     */
    @SerializedName("id")
    @Expose
    public Id id;
    /**
     * setSelected changes only this object; the new value reaches the server only if the object is
     * serialized again.
     */
    @SerializedName("selected")
    @Expose
    public boolean selected;

    public Id getId() {
        return id;
    }

    public void setId(Id id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
