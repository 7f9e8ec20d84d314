/*
 * Exercises the student search screen. It is opened with a bundle of already picked student ids
 * and a batch name, filters the institute's students by batch chip and by search text, and returns
 * the picks as its result. The second test goes through the add-student popup. The popup must
 * refuse a short mobile number and, once a full one is saved, reload the list with the new
 * student.
 */
package com.melderio.example.teacher.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.dao.batches.StudentBatchModel;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.teacher.views.activity.batch.SearchStudentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Finding students of the institute by batch and text, and adding a new one (SearchStudentActivity ->
 * userStudentsResponse, userNewStudentResponse).
 */
public class SearchStudentTest extends BatchTestBase {

    /**
     * Gson turns each id into a StudentBatchModel holding only _id. The list goes into the bundle
     * under studentData and the bundle into the intent under BUNDLE, so open(asha) starts with
     * Asha already picked.
     */
    private SearchStudentActivity open(String... selectedIds) {
        ArrayList<StudentBatchModel> selected = new ArrayList<>();
        for (String id : selectedIds) selected.add(new Gson().fromJson("{\"_id\":\"" + id + "\"}", StudentBatchModel.class));
        Bundle bundle = new Bundle();
        bundle.putSerializable("studentData", selected);
        bundle.putString("batchName", "Physics 11");
        return Robolectric.buildActivity(SearchStudentActivity.class, new Intent().putExtra("BUNDLE", bundle)).setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void findsStudentsByBatchAndNameAndReturnsThePicked() {
        String physics = batch("Physics 11", "free");
        String asha = student("Asha", "9100000001");
        String ravi = student("Ravi", "9100000002");
        enrol(physics, asha, "active");
        SearchStudentActivity a = open(asha);
        // Three students are listed before any filter. The chip group fills in afterwards, hence
        // the wait for its four chips.
        RecyclerView rv = rows(a.findViewById(R.id.rvStudent), 3);
        ChipGroup chips = a.findViewById(R.id.chipGroup);
        await(() -> chips.getChildCount() == 4);
        // Chip 1 keeps only Asha, the one enrolled in Physics 11. Chip 0 later clears the batch
        // filter, so the text query alone narrows the list to Ravi.
        chips.getChildAt(1).performClick();
        rv = rows(rv, 1);
        assertEquals("Asha", text(row(rv, 0), R.id.txtName));
        chips.getChildAt(2).performClick();
        rv = rows(rv, 2);
        chips.getChildAt(0).performClick();
        ((SearchView) a.findViewById(R.id.searchView)).setQuery("rav", false);
        rv = rows(rv, 1);
        // Picking Ravi adds to the preselected Asha. The result therefore holds two students, with
        // the preselected one first.
        row(rv, 0).findViewById(R.id.rel_new).performClick();
        a.findViewById(R.id.ic_done).performClick();
        assertEquals(106, shadowOf(a).getResultCode());
        List<Student> picked = (List<Student>) shadowOf(a).getResultIntent().getSerializableExtra("studentList");
        assertEquals(2, picked.size());
        assertEquals(asha, picked.get(0).getId());
        assertEquals(ravi, picked.get(1).getId());
    }

    @Test
    public void addsANewStudentWithAFullNumberOnly() {
        SearchStudentActivity a = open();
        RecyclerView rv = rows(a.findViewById(R.id.rvStudent), 1);
        a.findViewById(R.id.fab).performClick();
        PopupWindow popup = popup();
        View form = popup.getContentView();
        ((EditText) form.findViewById(R.id.edtName)).setText("Kiran");
        ((EditText) form.findViewById(R.id.edtMobileNumber)).setText("91000");
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("Please enter correct mobile number", snackbar(form));
        assertNull(backend.store().findOne("users", "phone_number", "91000"));

        ((EditText) form.findViewById(R.id.edtMobileNumber)).setText("9100000009");
        form.findViewById(R.id.btnOk).performClick();
        await(() -> "Student added successfully".equals(snackbar(form)));
        assertEquals("S", Json.str(backend.store().findOne("users", "phone_number", "9100000009"), "type"));
        // The list reloads only after the clock moves on, and then shows Kiran after the existing
        // row.
        later(1000);
        rv = rows(rv, 2);
        assertEquals("Kiran", text(row(rv, 1), R.id.txtName));
    }
}
