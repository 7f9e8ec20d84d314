/*
 * Holds a batch id with an add list and a remove list of StudentIdData entries. The lists are kept
 * as given, so nothing here stops the same entry appearing in both.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

public class ManageStudentRequest {

    private String batch_id;
    private List<StudentIdData> add;
    private List<StudentIdData> remove;

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public List<StudentIdData> getAdd() {
        return add;
    }

    public void setAdd(List<StudentIdData> add) {
        this.add = add;
    }

    public List<StudentIdData> getRemove() {
        return remove;
    }

    public void setRemove(List<StudentIdData> remove) {
        this.remove = remove;
    }
}
