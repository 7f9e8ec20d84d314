/*
 * Drives the student's assignment screens under Robolectric against the backend's store: each test
 * inserts assignments through `assignment`, launches a screen, acts on it and checks both the
 * views and the stored documents. Attaching a picture runs through the card's add tile, the
 * chooser dialog's gallery button and a delivered picker result, then waits for the tile list to
 * grow by one. Summary rows are reached only after `loaded` sees an adapter. Some tests switch the
 * signed-in user with `signInAs` to call the teacher's API, so later calls run as whoever signed
 * in last.
 */
package com.melderio.example.student.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.student.view.activity.assignment.AssignmentStudentActivity;
import com.melderio.example.student.view.activity.assignment.ViewAssignmentStudentActivity;
import com.melderio.example.teacher.networking.AssignmentAPICall;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * The batch's assignments by day, submitting one with a picture, editing the submission, and the
 * teacher's review as the student sees it.
 */
public class AssignmentStudentTest extends StudentClassTest {

    /** An assignment as CreateNewAssignment leaves it, with one PDF attached. */
    private String assignment(String name, String createdAt, String endDate) {
        // Stores a small PDF body through the backend; the returned link is what the assignment's
        // single attachment entry points to.
        String link = backend.storeFile("sheet.pdf", "%PDF-1.4".getBytes());
        // Returns the generated `_id`. `created_at` and `end_date` decide which tab lists the
        // assignment, as the first test traces.
        return Json.str(store.insert("assignments", Json.obj("batch_id", batchId, "institute_id", INSTITUTE, "name", name,
                "description", "Questions 1-10", "subject", "Physics", "end_date", endDate, "teacher_id", TEACHER_ID,
                "created_at", createdAt, "attachments", Json.arr(Json.obj("_id", "5f00000000000000000000a1", "link", link, "type", 0)))), "_id");
    }

    private ViewAssignmentStudentActivity open(String id) {
        // Both storage permissions are granted on the application shadow before launch, so the
        // picture flow in `attachPicture` runs with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launch(ViewAssignmentStudentActivity.class, new Intent().putExtra("assignmentID", id).putExtra("assignmentName", "Kinematics"));
    }

    /** The "add" tile of the student's card, the chooser's gallery, the system picker's answer. */
    private static void attachPicture(ViewAssignmentStudentActivity a, String name) throws Exception {
        RecyclerView summary = loaded(a);
        // The student's card is the second-to-last summary row, because the last row holds the
        // review button (see `button`). With 4 rows, for example, it is row 2. Its nested
        // `rvSubmittedDoc` list starts with the add tile at position 0.
        RecyclerView tiles = row(summary, summary.getAdapter().getItemCount() - 2).findViewById(R.id.rvSubmittedDoc);
        // The tile count is taken before the click, so the final wait can tell when exactly one
        // new picture tile has been added.
        int before = tiles.getAdapter().getItemCount();
        row(tiles, 0).findViewById(R.id.cvAssignment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallerydialogbtn).performClick();
        // The gallery button starts an `ACTION_PICK` activity for result; the shadow returns that
        // intent so a result can be delivered against it.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // A real file in the cache directory whose body is "picture " plus its name, which later
        // lets the tests compare the uploaded bytes with what was picked.
        File picture = new File(a.getCacheDir(), name);
        Files.write(picture.toPath(), ("picture " + name).getBytes());
        // Delivers the file's Uri as the picker's `RESULT_OK` answer, as the system picker would.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The tile is added asynchronously after the result, so the helper blocks until the count
        // is one higher.
        await(() -> tiles.getAdapter().getItemCount() == before + 1);
    }

    /** The summary once the assignment has been loaded. */
    private static RecyclerView loaded(ViewAssignmentStudentActivity a) {
        RecyclerView summary = a.findViewById(R.id.rvSummary);
        // The summary gets its adapter only once the assignment has loaded, so a non-null adapter
        // marks the load as done.
        await(() -> summary.getAdapter() != null);
        return summary;
    }

    private static View button(ViewAssignmentStudentActivity a) {
        RecyclerView summary = loaded(a);
        // The last summary row holds `mbReview`, whose text reads "Submit" or "Edit your
        // submission" and which is hidden once the teacher has reviewed.
        return row(summary, summary.getAdapter().getItemCount() - 1).findViewById(R.id.mbReview);
    }

    private JsonObject submission(String assignmentId) {
        // The stored submission document for the assignment, read back to check what the screen
        // sent.
        return store.findOne("assignment_submissions", "assignment_id", assignmentId);
    }

    private static String link(JsonObject update) {
        // Link of the first attachment of one update entry; the tests read the file behind it to
        // compare bytes.
        return Json.str(update.getAsJsonArray("attachments").get(0).getAsJsonObject(), "link");
    }

    @Test
    public void assignmentsAreSplitIntoTodayUpcomingAndPrevious() throws Exception {
        // The offsets place one assignment per tab. Created and due today goes to tab 0. Created 2
        // days ago and due in 7 goes to tab 1. Created 10 days ago and due 3 days ago goes to tab
        // 2, matching the order of `names`.
        String today = assignment("Kinematics", daysFromNow(0), daysFromNow(0));
        assignment("Dynamics", daysFromNow(-2), daysFromNow(7));
        assignment("Statics", daysFromNow(-10), daysFromNow(-3));
        AssignmentStudentActivity a = launch(AssignmentStudentActivity.class, null);
        ViewPager pager = a.findViewById(R.id.vpAssignment);
        String[] names = {"Kinematics", "Dynamics", "Statics"};
        for (int tab = 0; tab < 3; tab++) {
            RecyclerView list = page(pager, tab).getView().findViewById(R.id.recycler_view);
            assertEquals(names[tab], text(row(list, 0), R.id.txtAssignmentName));
            // Each tab holds exactly one row, so no assignment shows up in two tabs.
            assertEquals(1, count(list));
        }
        // The View button on today's row opens the detail screen with that assignment's id as the
        // `assignmentID` extra.
        row(page(pager, 0).getView().findViewById(R.id.recycler_view), 0).findViewById(R.id.btnView).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewAssignmentStudentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(today, opened.getStringExtra("assignmentID"));
    }

    @Test
    public void studentSubmitsAPictureAndTheTeacherSeesTheSubmission() throws Exception {
        String id = assignment("Kinematics", daysFromNow(0), daysFromNow(5));
        ViewAssignmentStudentActivity a = open(id);
        // With no submission stored yet, the button offers "Submit".
        assertEquals("Submit", text(button(a), R.id.mbReview));
        attachPicture(a, "page1.jpg");
        button(a).performClick();
        // A successful submit finishes the screen with `RESULT_OK`.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        JsonObject s = submission(id);
        assertEquals(STUDENT_ID, Json.str(s, "student_id"));
        JsonArray updates = s.getAsJsonArray("updates");
        // The first update is tagged "student", and the file behind its attachment holds exactly
        // the picked file's content.
        assertEquals("student", Json.str(updates.get(0).getAsJsonObject(), "type"));
        assertEquals("picture page1.jpg", new String(backend.readFile(link(updates.get(0).getAsJsonObject()))));

        signInAs(TEACHER);
        // Signed in as the teacher, the assignment detail's summary lists exactly one submitted
        // entry.
        assertEquals(1, valueOf(AssignmentAPICall.getInstance().fetchAssignmentDetailFromApi(id)).getSummary().getSubmitted().size());
    }

    @Test
    public void studentEditsTheSubmissionThenSeesTheTeachersReview() throws Exception {
        String id = assignment("Kinematics", daysFromNow(0), daysFromNow(5));
        String old = backend.storeFile("old.jpg", new byte[]{1});
        // Seeds an existing submission with one student update carrying old.jpg, so the screen
        // opens in its edit state.
        store.insert("assignment_submissions", Json.obj("assignment_id", id, "student_id", STUDENT_ID, "status", 1,
                "created_at", daysFromNow(0), "updates", Json.arr(Json.obj("_id", "5f00000000000000000000b1", "type", "student",
                        "remarks", "", "date", daysFromNow(0), "attachments", Json.arr(Json.obj("_id", "5f00000000000000000000b2",
                                "link", old, "type", 1))))));
        ViewAssignmentStudentActivity a = open(id);
        // An existing submission makes the button read "Edit your submission"; clicking it turns
        // the card editable and the button back into "Submit".
        assertEquals("Edit your submission", text(button(a), R.id.mbReview));
        button(a).performClick();
        assertEquals("Submit", text(button(a), R.id.mbReview));
        attachPicture(a, "page2.jpg");
        button(a).performClick();
        await(a::isFinishing);
        JsonArray updates = submission(id).getAsJsonArray("updates");
        // After the edit there is still a single update, and its attachment is the new picture, so
        // the edit replaced the old update instead of appending one.
        assertEquals(1, updates.size());
        assertEquals("picture page2.jpg", new String(backend.readFile(link(updates.get(0).getAsJsonObject()))));

        // The teacher's review (as ViewSubmittedAssignmentTeacherActivity sends it) reaches the student.
        signInAs(TEACHER);
        HashMap<String, Object> review = new HashMap<>();
        // The review's `update_id` is the submission document's own `_id`.
        review.put("update_id", Json.str(submission(id), "_id"));
        review.put("remarks", "Well done");
        review.put("status", 3);
        review.put("marks_scored", "8");
        review.put("marks_total", "10");
        // The teacher's result call has to answer 200 before the student's side is checked.
        assertEquals(200, valueOf(AssignmentAPICall.getInstance().callAPIToSubmitAssignmentResult(review)).getCode());
        signInAs(STUDENT);
        ViewAssignmentStudentActivity again = open(id);
        // On the reopened screen, summary row 2 carries the review: its status line, the remark
        // and the marks shown as scored/total, "8/10".
        View checked = row(loaded(again), 2);
        assertEquals("Your assignment is checked", text(checked, R.id.txtSubmittedDateTimeInstruction));
        assertEquals("Well done", text(checked, R.id.txtTeacherRemark));
        assertEquals("8/10", text(checked, R.id.txtStudentMark));
        // Once reviewed, the submit/edit button is hidden.
        assertEquals(View.GONE, button(again).getVisibility());
    }

    @Test
    public void aSubmissionNeedsAPictureAndAVanishedAssignmentShowsTheServerError() {
        String id = assignment("Kinematics", daysFromNow(0), daysFromNow(5));
        ViewAssignmentStudentActivity a = open(id);
        // Submitting without an attachment only shows the warning; the final assertion confirms
        // nothing was stored.
        button(a).performClick();
        awaitText(a, "Please add assignment attachment files");
        // With the assignment removed from the store, reopening the screen shows the server's
        // "Assignment not found" text.
        store.remove("assignments", id);
        awaitText(open(id), "Assignment not found");
        assertTrue(store.all("assignment_submissions").isEmpty());
    }
}
