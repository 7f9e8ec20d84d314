/*
 * Callback handing the implementer a chosen name, a student id and its list position.
 */
package com.melderio.example.Interface.fingerprint;

public interface StudentInterface {
    void updateStudentListView(String selectedName, String student_id, int position);
}
