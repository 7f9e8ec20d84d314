/*
 * Write-only request body: it has setters only, so a reflective writer is its only reader.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * Request body that creates a fee group: its name, the ids of its students and its installments.
 * Unset fields stay null and are left out of the JSON.
 */
public class NewFeeGroupRequest {

    private String name;
    /**
     * Student ids as text, not student objects.
     */
    private List<String> students;
    /**
     * The amounts inside are text, so they are sent as strings.
     */
    private List<FeeInstallments> installments;

    public void setName(String name) {
        this.name = name;
    }

    public void setStudents(List<String> students) {
        this.students = students;
    }

    public void setInstallments(List<FeeInstallments> installments) {
        this.installments = installments;
    }
}
