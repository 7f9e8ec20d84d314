/*
 * Covers a free batch's student screens against the seeded store. The list screen shows active
 * enrolments, and blocking one through its row popup and a confirm dialog sets the stored status
 * to "blocked" and drops the row. The blocked screen reverses that. The manage screen toggles
 * students in or out and saves them together, then finishes with result code 103.
 */
package com.melderio.example.teacher.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.views.activity.batch.FreeBatchBlockStudentsActivity;
import com.melderio.example.teacher.views.activity.batch.FreeBatchStudentsActivity;
import com.melderio.example.teacher.views.activity.batch.ManageFreeStudentActivity;

import org.junit.Test;

/**
 * A free batch's students: the list and blocking (FreeBatchStudentsActivity), unblocking
 * (FreeBatchBlockStudentsActivity), adding and removing (ManageFreeStudentActivity).
 */
public class FreeBatchStudentsTest extends BatchTestBase {

    @Test
    public void listsTheStudentsAndBlocksOne() {
        String free = batch("Physics 11", "free");
        String asha = student("Asha", "9100000001");
        // The two `joined_at` times are a day apart, with Asha first, matching the row order
        // asserted below.
        enrol(free, asha, "active", "free", Json.obj("joined_at", "2024-02-01T10:00:00.000Z"));
        enrol(free, student("Ravi", "9100000002"), "active", "free", Json.obj("joined_at", "2024-02-02T10:00:00.000Z"));
        FreeBatchStudentsActivity a = open(FreeBatchStudentsActivity.class, free);
        RecyclerView rv = rows(a.findViewById(R.id.recycler_view), 2);
        assertEquals("Asha", text(row(rv, 0), R.id.txtName));

        row(rv, 0).findViewById(R.id.imvBlock).performClick();
        // The row's block icon opens a popup whose button names the student.
        MaterialButton block = popup().getContentView().findViewById(R.id.mbBlock);
        assertEquals("Block Asha", block.getText().toString());
        block.performClick();
        // Blocking asks "Are you sure?" first; the change is only sent after confirmation.
        yes();
        await(() -> "blocked".equals(Json.str(enrolment(free, asha), "status")));
        // The blocked student leaves the list of active students, so only Ravi remains.
        rv = rows(rv, 1);
        assertEquals("Ravi", text(row(rv, 0), R.id.txtName));

        a.findViewById(R.id.imbBack).performClick();
        // Going back returns result code 103 with a `size` extra of 1, the count of remaining
        // students.
        assertEquals(103, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("size", -1));
    }

    @Test
    public void unblocksAStudent() {
        String free = batch("Physics 11", "free");
        String ravi = student("Ravi", "9100000002");
        enrol(free, ravi, "blocked", "free", Json.obj("joined_at", "2024-02-02T10:00:00.000Z"));
        FreeBatchBlockStudentsActivity a = open(FreeBatchBlockStudentsActivity.class, free);
        RecyclerView rv = rows(a.findViewById(R.id.recycler_view), 1);
        row(rv, 0).findViewById(R.id.imvBlock).performClick();
        MaterialButton unblock = popup().getContentView().findViewById(R.id.mbBlock);
        assertEquals("Unblock Ravi", unblock.getText().toString());
        unblock.performClick();
        yes();
        await(() -> "active".equals(Json.str(enrolment(free, ravi), "status")));
        // After unblocking, the blocked list is empty and shows the txtNoChat view.
        await(() -> a.findViewById(R.id.txtNoChat).getVisibility() == View.VISIBLE);
    }

    @Test
    public void addsAndRemovesStudentsWhoThenShowInTheList() {
        String free = batch("Physics 11", "free");
        String asha = student("Asha", "9100000001");
        String ravi = student("Ravi", "9100000002");
        enrol(free, asha, "active", "free", Json.obj("joined_at", "2024-02-01T10:00:00.000Z"));
        ManageFreeStudentActivity manage = open(ManageFreeStudentActivity.class, free);
        // the batch's students (selected) come first, then every other student of the institute
        RecyclerView rv = rows(manage.findViewById(R.id.recycler_view), 3);
        // The batch chip narrows the list to the one enrolled student.
        manage.findViewById(R.id.chipBatch).performClick();
        assertEquals("Asha", text(row(rows(rv, 1), 0), R.id.txtName));
        manage.findViewById(R.id.chipAll).performClick();
        rv = rows(rv, 3);
        assertEquals("Asha", text(row(rv, 0), R.id.txtName));
        assertEquals("Ravi", text(row(rv, 2), R.id.txtName));
        row(rv, 0).findViewById(R.id.image).performClick();
        // Tapping a row's image toggles it: Asha, selected, becomes unselected and is removed;
        // Ravi, at position 2, becomes selected and is added.
        row(rv, 2).findViewById(R.id.image).performClick();
        manage.findViewById(R.id.fbCreateNew).performClick();
        // The save finishes the screen with result code 103; the test polls for it because the
        // save goes to the backend first.
        await(() -> shadowOf(manage).getResultCode() == 103);
        assertNull(enrolment(free, asha));
        // The new enrolment records a `joined_at` time under `free`.
        assertNotNull(enrolment(free, ravi).getAsJsonObject("free").get("joined_at"));

        // A fresh list screen shows only Ravi, proving the stored changes, not the manage screen's
        // state, drive the list.
        FreeBatchStudentsActivity list = open(FreeBatchStudentsActivity.class, free);
        rv = rows(list.findViewById(R.id.recycler_view), 1);
        assertEquals("Ravi", text(row(rv, 0), R.id.txtName));
    }
}
