/*
 * Write-only body for both creating and editing a batch; it only has setters, and the caller fills
 * them before sending.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * Request body for creating a batch, and for editing one (then with batch_id): name, description,
 * teacher ids, ISO start date and payment settings.
 */
public class CreateBatchRequest {

    /**
     * Left null when creating and set only for an edit, which lets one class serve both calls.
     */
    private String batch_id;
    private String name;
    private String description;
    /**
     * Teacher ids, not names.
     */
    private List<String> teachers;
    private String start_date;
    private ClassPaymentData payments;

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTeachers(List<String> teachers) {
        this.teachers = teachers;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setPayments(ClassPaymentData payments) {
        this.payments = payments;
    }
}
