/*
 * Flattens a course's sections and lessons into one row type. Header rows use section_name; lesson
 * rows use name, description, count and the three content beans; type decides which set applies.
 * Rows are filled through setters rather than parsed, and selected is the field that changes as
 * playback moves between lessons.
 */
package com.melderio.example.student.dao;

/**
 * One row of a course playlist, built on the device from the course detail (not received as
 * such): type 0 is a section header (section_name), type 1 a lesson with its running number
 * (count) within the section and its material, test and video. section_id orders the rows;
 * selected marks the lesson being played.
 */
public class PlaylistData {

    private String _id;
    private String name;
    private String description;
    private String section_name;
    /**
     * A header and the lessons of its section share this number. For example, a section with id 2
     * and three lessons yields four rows with section_id 2, and the lessons are counted 1 to 3.
     */
    private int section_id;
    private int type;
    private int count;
    private boolean selected;
    /**
     * The setters store the reference they are given, so a row and the StoreDetailData lesson it
     * came from point at the same bean. All three stay null until set.
     */
    private StoreDetailData.CourseBean.LessonsBean.MaterialBean material;
    private StoreDetailData.CourseBean.LessonsBean.TestBean test;
    private StoreDetailData.CourseBean.LessonsBean.VideoBean video;

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public int getSection_id() {
        return section_id;
    }

    public void setSection_id(int section_id) {
        this.section_id = section_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public StoreDetailData.CourseBean.LessonsBean.MaterialBean getMaterial() {
        return material;
    }

    public void setMaterial(StoreDetailData.CourseBean.LessonsBean.MaterialBean material) {
        this.material = material;
    }

    public StoreDetailData.CourseBean.LessonsBean.TestBean getTest() {
        return test;
    }

    public void setTest(StoreDetailData.CourseBean.LessonsBean.TestBean test) {
        this.test = test;
    }

    public StoreDetailData.CourseBean.LessonsBean.VideoBean getVideo() {
        return video;
    }

    public void setVideo(StoreDetailData.CourseBean.LessonsBean.VideoBean video) {
        this.video = video;
    }
}
