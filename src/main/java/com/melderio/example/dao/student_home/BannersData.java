/*
 * Holds an id and five banner strings, with each banner read from its own numbered
 * student_home_banner key in the JSON.
 */
package com.melderio.example.dao.student_home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannersData {

    /**
     * Filled from the "_id" key, not "id".
     */
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("student_home_banner_1")
    @Expose
    private String studentHomeBanner1;
    @SerializedName("student_home_banner_2")
    @Expose
    private String studentHomeBanner2;
    @SerializedName("student_home_banner_3")
    @Expose
    private String studentHomeBanner3;
    @SerializedName("student_home_banner_4")
    @Expose
    private String studentHomeBanner4;
    @SerializedName("student_home_banner_5")
    @Expose
    private String studentHomeBanner5;

    public String getStudentHomeBanner4() {
        return studentHomeBanner4;
    }

    public void setStudentHomeBanner4(String studentHomeBanner4) {
        this.studentHomeBanner4 = studentHomeBanner4;
    }

    public String getStudentHomeBanner5() {
        return studentHomeBanner5;
    }

    public void setStudentHomeBanner5(String studentHomeBanner5) {
        this.studentHomeBanner5 = studentHomeBanner5;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudentHomeBanner1() {
        return studentHomeBanner1;
    }

    public void setStudentHomeBanner1(String studentHomeBanner1) {
        this.studentHomeBanner1 = studentHomeBanner1;
    }

    public String getStudentHomeBanner2() {
        return studentHomeBanner2;
    }

    public void setStudentHomeBanner2(String studentHomeBanner2) {
        this.studentHomeBanner2 = studentHomeBanner2;
    }

    public String getStudentHomeBanner3() {
        return studentHomeBanner3;
    }

    public void setStudentHomeBanner3(String studentHomeBanner3) {
        this.studentHomeBanner3 = studentHomeBanner3;
    }

}
