/*
 * Covers a published assignment as the teacher sees it: the submitted and not-submitted lists,
 * grading a submission through the review dialog, editing then deleting the assignment, editing
 * one with no attachments, and a download tied to the screen's lifetime. seed() writes the shared
 * fixture straight into the backend store and keeps the assignment in a field. Screens started for
 * a result are rebuilt from the intent the shadow recorded and driven as real activities. After
 * each action both the views and the stored documents are checked.
 */
package com.melderio.example.teacher.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.adapter.assignment.AssignmentNotSubmittedStudentListAdaptor;
import com.melderio.example.teacher.adapter.assignment.AssignmentSubmittedStudentListAdaptor;
import com.melderio.example.teacher.views.activity.assignment.EditAssignmentActivity;
import com.melderio.example.teacher.views.activity.assignment.ViewPublishedAssignmentTeacherActivity;
import com.melderio.example.teacher.views.activity.assignment.ViewSubmittedAssignmentTeacherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * An assignment opened from its tab: who submitted, grading a submission, editing and deleting it.
 */
public class AssignmentReviewTest extends TeacherScreenTest {

    /**
     * Set by seed(). Tests that skip seed() take their assignment id from seedAssignment's return
     * value instead.
     */
    private JsonObject assignment;

    /** The batch, a second enrolled student, the assignment and the seed student's submission. */
    private void seed() {
        String batchId = seedBatch();
        // A second active enrolment gives the batch two students. With one submission, the counter
        // reads 1/2 and each chip lists one student.
        JsonObject second = backend.store().insert("users", Json.obj("type", "S", "name", "Second Student",
                "phone_number", "9000000004", "institute_id", INSTITUTE_ID));
        backend.store().insert("enrolments", Json.obj("batch_id", batchId, "student_id", Json.str(second, "_id"),
                "status", "active"));
        assignment = seedAssignment(batchId, "Kinematics", daysFromNow(-1), daysFromNow(6));
        // storeFile returns the link that the submission's single attachment refers to.
        String link = backend.storeFile("answer.jpg", new byte[]{1, 2, 3});
        // The submission starts with a single update of type student. Grading must append a
        // teacher update at index 1, which the end of teacherGradesASubmission reads.
        backend.store().insert("assignment_submissions", Json.obj("assignment_id", Json.str(assignment, "_id"),
                "student_id", STUDENT_ID, "status", 1, "created_at", daysFromNow(0), "updates", Json.arr(
                        Json.obj("_id", "5f0000000000000000000001", "type", "student", "date", daysFromNow(0),
                                "attachments", Json.arr(Json.obj("_id", "5f0000000000000000000002", "link", link, "type", 1))))));
    }

    /**
     * Builds the intent the list screen would send, with the assignment id and a display name as
     * extras, and runs the activity through setup.
     */
    private ViewPublishedAssignmentTeacherActivity openPublished(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPublishedAssignmentTeacherActivity.class)
                .putExtra("assignmentID", id).putExtra("assignmentName", "Kinematics");
        return Robolectric.buildActivity(ViewPublishedAssignmentTeacherActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherGradesASubmission() {
        seed();
        ViewPublishedAssignmentTeacherActivity published = openPublished(Json.str(assignment, "_id"));
        RecyclerView students = published.findViewById(R.id.rvStudent);
        // The submitted list is showing before any chip is clicked, so this waits for the seed
        // student's row under the submitted adapter.
        await(() -> rows(students, AssignmentSubmittedStudentListAdaptor.class) == 1);
        assertEquals("1/2", ((TextView) published.findViewById(R.id.txtStudentSubmitted)).getText().toString());
        assertEquals("Demo Student", text(row(students, 0), R.id.txtStudentName));
        // Switching chips swaps the adapter class on the same RecyclerView. rows() is therefore
        // checked against the not-submitted adapter, and row 0 is now the second student.
        published.findViewById(R.id.chipNotSubmitted).performClick();
        assertEquals(1, rows(students, AssignmentNotSubmittedStudentListAdaptor.class));
        assertEquals("Second Student", text(row(students, 0), R.id.txtStudentName));
        published.findViewById(R.id.chipSubmitted).performClick();
        row(students, 0).findViewById(R.id.mbView).performClick();
        // mbView starts the submission screen for a result. Its recorded intent is built into a
        // real activity below so the grading flow can run.
        ShadowActivity.IntentForResult opened = shadowOf(published).getNextStartedActivityForResult();

        ViewSubmittedAssignmentTeacherActivity submitted = Robolectric.buildActivity(
                ViewSubmittedAssignmentTeacherActivity.class, opened.intent).setup().get();
        RecyclerView summary = submitted.findViewById(R.id.rvSummary);
        // Three summary rows: the published entry, the student's submission, and a last row
        // carrying the review button used below.
        assertEquals(3, summary.getAdapter().getItemCount());
        assertEquals(submitted.getString(R.string.assignment_was_published),
                text(row(summary, 0), R.id.txtSubmittedDateTimeInstruction));
        assertEquals("Demo Student " + submitted.getString(R.string.submitted_the_assignment),
                text(row(summary, 1), R.id.txtSubmittedDateTimeInstruction));

        row(summary, 2).findViewById(R.id.mbReview).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idling lets the dialog show before ShadowDialog reads it. The root view is taken from
        // the OK button so later lookups stay inside the dialog.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.mbOk).getRootView();
        // OK is pressed three times. First without a remark, then with Complete chosen but no
        // total mark, each refused with a snackbar on the screen beneath; finally with remark and
        // both marks filled in.
        dialog.findViewById(R.id.mbOk).performClick();
        assertEquals(submitted.getString(R.string.you_didnt_add_any_remark), snackbar(submitted));
        ((EditText) dialog.findViewById(R.id.txtRemark)).setText("Well done");
        dialog.findViewById(R.id.rbComplete).performClick();
        // Choosing Complete reveals the marks fields, which the next OK then requires.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llMarks).getVisibility());
        dialog.findViewById(R.id.mbOk).performClick();
        assertEquals(submitted.getString(R.string.total_mark_filed_is_empty), snackbar(submitted));
        ((EditText) dialog.findViewById(R.id.txtTotalMark)).setText("10");
        ((EditText) dialog.findViewById(R.id.txtStudentMark)).setText("8");
        dialog.findViewById(R.id.mbOk).performClick();
        // The screen finishes only once the review is saved, returning RESULT_OK to its caller.
        await(submitted::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(submitted).getResultCode());

        JsonObject graded = backend.store().findOne("assignment_submissions", "student_id", STUDENT_ID);
        // Status, both marks and the teacher update appended at index 1 together show the whole
        // review was stored.
        assertEquals(3, graded.get("status").getAsInt());
        assertEquals(8, graded.get("marks_scored").getAsInt());
        assertEquals(10, graded.get("marks_total").getAsInt());
        JsonObject review = graded.getAsJsonArray("updates").get(1).getAsJsonObject();
        assertEquals("teacher", Json.str(review, "type"));
        assertEquals("Well done", Json.str(review, "remarks"));
    }

    @Test
    public void teacherEditsThenDeletesAnAssignment() {
        seed();
        String id = Json.str(assignment, "_id");
        ViewPublishedAssignmentTeacherActivity published = openPublished(id);
        TextView description = published.findViewById(R.id.txtDescription);
        // A non-empty description signals that the assignment details have loaded.
        await(() -> description.getText().length() > 0);
        // The attached PDF opens in the viewer from the server's copy.
        row(published.findViewById(R.id.rvAssignment), 0).findViewById(R.id.cvAssignment).performClick();
        // The viewer must receive the backend's URL for the stored link, not the bare link from
        // the assignment.
        String link = Json.str(assignment.getAsJsonArray("attachments").get(0).getAsJsonObject(), "link");
        assertEquals(backend.fileUrl(link), shadowOf(published).getNextStartedActivity().getStringExtra("url"));

        published.findViewById(R.id.mbEdit).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(published).getNextStartedActivityForResult();

        EditAssignmentActivity edit = Robolectric.buildActivity(EditAssignmentActivity.class, opened.intent).setup().get();
        assertEquals("Kinematics", ((EditText) edit.findViewById(R.id.edtName)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtName)).setText("Kinematics II");
        edit.findViewById(R.id.mbSave).performClick();
        await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject stored = backend.store().findById("assignments", id);
        assertEquals("Kinematics II", Json.str(stored, "name"));
        // Renaming keeps the single attachment.
        assertEquals(1, stored.getAsJsonArray("attachments").size());

        // The edit screen's RESULT_OK is handed to the published screen by hand. The screen then
        // reloads and shows the new name in its toolbar.
        shadowOf(published).receiveResult(opened.intent, Activity.RESULT_OK, null);
        Toolbar toolbar = published.findViewById(R.id.toolbar);
        await(() -> "Kinematics II".contentEquals(toolbar.getTitle()));

        published.findViewById(R.id.mbDelete).performClick();
        await(published::isFinishing);
        // Deleting finishes the screen and also removes the assignment's submissions, leaving that
        // collection empty.
        assertNull(backend.store().findById("assignments", id));
        assertEquals(0, backend.store().count("assignment_submissions"));

        // Opened again (a stale list): the server's answer is shown.
        ViewPublishedAssignmentTeacherActivity stale = openPublished(id);
        await(() -> "Assignment not found".equals(snackbar(stale)));
    }

    @Test
    public void anAssignmentWithoutAttachmentsOffersTheAddTileWhenEdited() {
        String id = Json.str(seedAssignment(seedBatch(), "Kinematics", daysFromNow(-1), daysFromNow(6)), "_id");
        // The attachments field is replaced with an empty array, so the edit screen's attachment
        // list holds just the add tile, counted as one item below.
        backend.store().modify("assignments", id, a -> a.add("attachments", new JsonArray()));
        ViewPublishedAssignmentTeacherActivity published = openPublished(id);
        TextView description = published.findViewById(R.id.txtDescription);
        await(() -> description.getText().length() > 0);
        published.findViewById(R.id.mbEdit).performClick();
        EditAssignmentActivity edit = Robolectric.buildActivity(EditAssignmentActivity.class,
                shadowOf(published).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(1, ((RecyclerView) edit.findViewById(R.id.rvAssignment)).getAdapter().getItemCount());
    }

    @Test
    public void aDocumentDownloadEndsWithTheScreen() {
        String id = Json.str(seedAssignment(seedBatch(), "Kinematics", daysFromNow(-1), daysFromNow(6)), "_id");
        String link = backend.storeFile("notes.docx", new byte[]{1});
        backend.store().modify("assignments", id, a -> a.add("attachments",
                Json.arr(Json.obj("_id", "5f0000000000000000000003", "link", link, "type", 0))));
        // The controller is kept so the screen can later be driven through pause, stop and
        // destroy. This intent carries only the id extra.
        ActivityController<ViewPublishedAssignmentTeacherActivity> screen = Robolectric.buildActivity(
                ViewPublishedAssignmentTeacherActivity.class, new Intent().putExtra("assignmentID", id)).setup();
        RecyclerView attachments = screen.get().findViewById(R.id.rvAssignment);
        // The adapter may still be null until details arrive, hence the null check before
        // counting.
        await(() -> attachments.getAdapter() != null && attachments.getAdapter().getItemCount() == 1);
        row(attachments, 0).findViewById(R.id.cvAssignment).performClick();
        // Opening the document leaves a receiver for completed downloads registered; destroying
        // the screen must unregister it.
        assertTrue(downloadAwaited());
        screen.pause().stop().destroy();
        assertFalse(downloadAwaited());
    }

    /**
     * True while any receiver registered on the application listens for
     * DownloadManager.ACTION_DOWNLOAD_COMPLETE.
     */
    private static boolean downloadAwaited() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
