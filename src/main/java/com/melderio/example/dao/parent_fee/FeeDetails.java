/*
 * Holds the three fee lists of a parsed response (upcoming, due and paid), each read from its own
 * JSON key. Gson fills the fields by reflection using the @SerializedName keys, and the getters
 * and setters only pass the lists through.
 */
package com.melderio.example.dao.parent_fee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeeDetails {

    /**
     * Stays null, not empty, when the JSON has no such key or has it set to null, so check for
     * null before iterating any of the three lists.
     */
    @SerializedName("upcominglist")
    @Expose
    private ArrayList<Upcominglist> upcominglist = null;
    @SerializedName("duelist")
    @Expose
    private ArrayList<Duelist> duelist = null;
    @SerializedName("paidlist")
    @Expose
    private ArrayList<Paidlist> paidlist = null;

    public ArrayList<Upcominglist> getUpcominglist() {
        return upcominglist;
    }

    public void setUpcominglist(ArrayList<Upcominglist> upcominglist) {
        this.upcominglist = upcominglist;
    }

    public ArrayList<Duelist> getDuelist() {
        return duelist;
    }

    public void setDuelist(ArrayList<Duelist> duelist) {
        this.duelist = duelist;
    }

    public ArrayList<Paidlist> getPaidlist() {
        return paidlist;
    }

    public void setPaidlist(ArrayList<Paidlist> paidlist) {
        this.paidlist = paidlist;
    }

}
