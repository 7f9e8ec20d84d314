/*
 * Represents the whole student home-screen response. It holds a code and status; lists of courses,
 * batches, announcements, tests, study material and live classes; two flags; and a banners object.
 * Gson fills every field from its JSON key, building AnnouncementData and BannersData as nested
 * objects from this package. The accessors pass values through unchanged.
 */
package com.melderio.example.dao.student_home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StudentHomeData {

    /**
     * Boxed Integer, so a missing "code" key leaves null. An unboxing comparison such as getCode()
     * == 200 then throws NullPointerException.
     */
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("courses")
    @Expose
    private ArrayList<CourseData> cours = null;
    /**
     * Like every list here, this defaults to null rather than empty. An empty JSON array yields an
     * empty list, while a missing key or JSON null yields null.
     */
    @SerializedName("batches")
    @Expose
    private ArrayList<BatchData> batchData = null;

    @SerializedName("announcements")
    @Expose
    private ArrayList<AnnouncementData> announcementData = null;
    /**
     * Boxed Boolean that is null when the key is absent, so test it with Boolean.TRUE.equals
     * rather than unboxing it directly.
     */
    @SerializedName("share_app")
    @Expose
    private Boolean shareApp;
    @SerializedName("complete_profile")
    @Expose
    private Boolean completeProfile;

    /**
     * JSON key "tests" maps to the testData list.
     */
    @SerializedName("tests")
    @Expose
    private ArrayList<TestData> testData = null;

    @SerializedName("study_material")
    @Expose
    private ArrayList<StudyMaterialData> studyMaterialData = null;

    @SerializedName("live_class")
    @Expose
    private ArrayList<LiveClassData> liveClassData = null;

    /**
     * A single object rather than a list. Its five banner slots each stay null when the JSON omits
     * them.
     */
    @SerializedName("banners")
    @Expose
    private BannersData bannersData;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<CourseData> getCours() {
        return cours;
    }

    public void setCours(ArrayList<CourseData> cours) {
        this.cours = cours;
    }

    public ArrayList<BatchData> getBatchData() {
        return batchData;
    }

    public void setBatchData(ArrayList<BatchData> batchData) {
        this.batchData = batchData;
    }

    public ArrayList<AnnouncementData> getAnnouncementData() {
        return announcementData;
    }

    public void setAnnouncementData(ArrayList<AnnouncementData> announcementData) {
        this.announcementData = announcementData;
    }

    public Boolean getShareApp() {
        return shareApp;
    }

    public void setShareApp(Boolean shareApp) {
        this.shareApp = shareApp;
    }

    public Boolean getCompleteProfile() {
        return completeProfile;
    }

    public void setCompleteProfile(Boolean completeProfile) {
        this.completeProfile = completeProfile;
    }

    public ArrayList<TestData> getTestData() {
        return testData;
    }

    public void setTestData(ArrayList<TestData> testData) {
        this.testData = testData;
    }

    public ArrayList<StudyMaterialData> getStudyMaterialData() {
        return studyMaterialData;
    }

    public void setStudyMaterialData(ArrayList<StudyMaterialData> studyMaterialData) {
        this.studyMaterialData = studyMaterialData;
    }

    public ArrayList<LiveClassData> getLiveClassData() {
        return liveClassData;
    }

    public void setLiveClassData(ArrayList<LiveClassData> liveClassData) {
        this.liveClassData = liveClassData;
    }

    public BannersData getBannersData() {
        return bannersData;
    }

    public void setBannersData(BannersData bannersData) {
        this.bannersData = bannersData;
    }
}
