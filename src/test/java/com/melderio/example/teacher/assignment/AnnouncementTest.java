/*
 * Drives the teacher's announcement list for one batch against the test backend. Rows rendered by
 * AnnouncementListAdapter are compared with records written to or read from the store. Clicks
 * drive the create dialog and each row's popup menu. The second test covers both input validation
 * in the dialog and a refusal from the server.
 */
package com.melderio.example.teacher.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.adapters.AnnouncementListAdapter;
import com.melderio.example.teacher.views.activity.TeacherAnnouncementListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home grid's Announcement tile: the batch's announcements, posting one and deleting one.
 */
public class AnnouncementTest extends TeacherScreenTest {

    /**
     * The activity gets only the batch id and a subject name. The batch id decides which
     * announcements are fetched and which batch a new one is posted to.
     */
    private TeacherAnnouncementListActivity open(String batchId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherAnnouncementListActivity.class)
                .putExtra("batch_id_announcement", batchId).putExtra("batch_subject_name", "Physics");
        return Robolectric.buildActivity(TeacherAnnouncementListActivity.class, intent).setup().get();
    }

    @Test
    public void teacherPostsAndDeletesAnnouncements() {
        String batchId = seedBatch();
        // One announcement already exists before the screen opens, so the first load must show
        // exactly one row.
        backend.store().insert("announcements", Json.obj("batch_id", batchId, "announcement", "Holiday on Friday",
                "teacher_id", TEACHER_ID, "created_at", "2024-01-05T10:00:00.000Z"));
        TeacherAnnouncementListActivity activity = open(batchId);
        RecyclerView list = activity.findViewById(R.id.announcement_list);
        await(() -> rows(list, AnnouncementListAdapter.class) == 1);
        // The row's author name comes from the seeded teacher's record, not from the announcement
        // text.
        assertEquals("Demo Teacher", ((TextView) row(list, 0).findViewById(R.id.txtTeacherName)).getText().toString());

        activity.findViewById(R.id.fbCreateNew).performClick();
        // The dialog's root view is reached from a view known to be inside it, so the dialog's
        // other views can be looked up.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.announcement_text).getRootView();
        ((EditText) dialog.findViewById(R.id.announcement_text)).setText("Test on Monday");
        dialog.findViewById(R.id.create_announcement).performClick();
        await(() -> rows(list, AnnouncementListAdapter.class) == 2);
        // The new announcement appears at position 0, ahead of the older seeded one.
        assertEquals("Test on Monday", ((TextView) row(list, 0).findViewById(R.id.announcement_msg)).getText().toString());
        JsonObject stored = backend.store().findOne("announcements", "announcement", "Test on Monday");
        assertEquals(TEACHER_ID, Json.str(stored, "teacher_id"));
        assertEquals(batchId, Json.str(stored, "batch_id"));

        // Row 0 is the announcement just posted, so this deletes the new one and leaves the seeded
        // one.
        row(list, 0).findViewById(R.id.llMore).performClick();
        inPopup(R.id.mbDelete).performClick();
        await(() -> rows(list, AnnouncementListAdapter.class) == 1);
        // Deletion must also remove the record from the store, not just the row.
        assertNull(backend.store().findById("announcements", Json.str(stored, "_id")));
        assertEquals("Holiday on Friday", ((TextView) row(list, 0).findViewById(R.id.announcement_msg)).getText().toString());
    }

    @Test
    public void anEmptyOrRefusedAnnouncementIsReported() {
        String batchId = seedBatch();
        TeacherAnnouncementListActivity activity = open(batchId);
        // Waits for the empty load to finish; with no announcements the search button ends up
        // GONE.
        await(() -> activity.findViewById(R.id.imbSearch).getVisibility() == View.GONE);
        activity.findViewById(R.id.fbCreateNew).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.announcement_text).getRootView();
        ((EditText) dialog.findViewById(R.id.announcement_text)).setText("   ");
        dialog.findViewById(R.id.create_announcement).performClick();
        // Text of only spaces counts as empty. The error is shown in the dialog, and no post is
        // made.
        assertEquals(activity.getString(R.string.Announcement_filed_is_empty), snackbar(dialog));

        // The batch is gone meanwhile: the server refuses the post.
        backend.store().remove("batches", batchId);
        ((EditText) dialog.findViewById(R.id.announcement_text)).setText("Exam on Monday");
        dialog.findViewById(R.id.create_announcement).performClick();
        String failed = activity.getString(R.string.Announcement_Create_Failed);
        await(() -> failed.equals(snackbar(activity)));
        // The refused post stores nothing, and the earlier empty attempt stored nothing either.
        assertEquals(0, backend.store().count("announcements"));
    }
}
