/*
 * Callback handing the implementer a chosen name, a teacher id and its list position.
 */
package com.melderio.example.Interface.fingerprint;

public interface TeacherInterface {
    void updateTeacherListView(String selectedName, String teacher_id, int position);
}
