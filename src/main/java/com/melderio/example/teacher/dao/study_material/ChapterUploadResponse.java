/*
 * Adds a chapter id, cid, to the shared response type; nothing in this class assigns it, so it
 * stays null unless deserialization fills it.
 */
package com.melderio.example.teacher.dao.study_material;

import com.melderio.example.dao.batches.ResponceClass;

public class ChapterUploadResponse extends ResponceClass {

    String cid;

    public ChapterUploadResponse(String status, String message, int errorCode) {
        super(status, message, errorCode);
    }

    public String getCid() {
        return cid;
    }
}
