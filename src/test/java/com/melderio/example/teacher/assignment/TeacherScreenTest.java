/*
 * Base for this package's teacher tests: fixed ids, seeding helpers that insert documents into the
 * backend store in the shapes the screens read, and view helpers for Robolectric. The view helpers
 * lay out a RecyclerView so its rows exist, walk a view tree for snackbar text, and reach the
 * latest popup's views. Order matters: seedBatch signs in and sets the Config selection, so it has
 * to run before an activity is set up, and the other seeders take the batch id it returns.
 */
package com.melderio.example.teacher.assignment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.BackendTest;
import com.melderio.example.config.Config;


import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import org.robolectric.RuntimeEnvironment;

/**
 * What the teacher's screens of this area start from: the seed teacher signed in, a batch of the
 * institute holding the seed student, chosen on the home screen's batch sheet.
 */
abstract class TeacherScreenTest extends BackendTest {

    /**
     * Shared ids written into batches, enrolments, assignments and uploads; CreateAssignmentTest
     * expects the signed-in teacher's stored id to be TEACHER_ID.
     */
    static final String INSTITUTE_ID = "64a000000000000000000001", TEACHER_ID = "64a000000000000000000011",
            STUDENT_ID = "64a000000000000000000012";

    /** The batch, as the batches area stores it, with the seed student enrolled; returns its _id. */
    protected String seedBatch() {
        // Signing in comes first so that everything seeded afterwards is read as this teacher.
        signInAs(TEACHER);
        JsonObject batch = backend.store().insert("batches", Json.obj("name", "Physics", "institute_id", INSTITUTE_ID,
                "payment_type", "free", "teachers", Json.arr(TEACHER_ID), "created_at", Json.now()));
        // The _id comes from the store's insert, so the enrolment and the Config selection point
        // at the batch just created.
        String id = Json.str(batch, "_id");
        backend.store().insert("enrolments", Json.obj("batch_id", id, "student_id", STUDENT_ID, "status", "active",
                "created_at", Json.now()));
        // Setting the selection here, as the home screen's batch sheet would, is what lets screens
        // built without extras know their batch.
        Config.setSelectedBatchId(id);
        Config.setSelectedBatchName("Physics");
        return id;
    }

    /** An ISO-8601 UTC time that many days from now, as the server stores dates. */
    protected static String daysFromNow(int days) {
        // withZone is needed because an Instant has no calendar fields of its own; formatting it
        // with year or hour patterns throws without a zone. A negative count gives a past time,
        // which the test lists use for tests already published.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                .format(Instant.now().plus(days, ChronoUnit.DAYS));
    }

    /** An assignment of the batch as CreateNewAssignment leaves it on the server, with one PDF attached. */
    protected JsonObject seedAssignment(String batchId, String name, String createdAt, String endDate) {
        // The stored file's link is shared by the upload record and the attachment entry, and the
        // attachment's _id is the upload's, so both documents describe the same file.
        String link = backend.storeFile("sheet.pdf", "%PDF-1.4".getBytes());
        JsonObject upload = backend.store().insert("assignment_uploads", Json.obj("user_id", TEACHER_ID, "link", link,
                "type", 0, "name", "sheet.pdf", "created_at", createdAt));
        return backend.store().insert("assignments", Json.obj("batch_id", batchId, "institute_id", INSTITUTE_ID,
                "name", name, "description", "Chapter 3, questions 1-10", "subject", "Physics", "end_date", endDate,
                "teacher_id", TEACHER_ID, "created_at", createdAt, "attachments",
                Json.arr(Json.obj("_id", Json.str(upload, "_id"), "link", link, "type", 0))));
    }

    /** A test of the batch as the test tools leave it on the server; publishAt may be null. */
    protected JsonObject seedTest(String batchId, String name, int status, String free, String publishAt, String tag) {
        // status and the publish type are stored exactly as passed; publish_at may be null, while
        // unpublish_at is always null and created_at always five days back.
        return backend.store().insert("tests", Json.obj("batch_id", batchId, "name", name, "type", 1, "status", status,
                "publish_settings", Json.obj("type", free, "attempts", 2, "price", 0, "publish_at", publishAt,
                        "auto_unpublish", false, "unpublish_at", null),
                "tags", Json.arr(Json.obj("name", tag)), "created_at", daysFromNow(-5)));
    }

    /** Lays the list out on a phone-sized area and returns the row at that position. */
    protected static View row(RecyclerView list, int position) {
        // A RecyclerView under Robolectric binds rows only once measured and laid out; the fixed
        // 1080 by 2400 area decides which positions have views, and a position beyond it returns
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Number of rows once the list holds an adapter of that type (not the loading skeleton's). */
    protected static int rows(RecyclerView list, Class<?> adapterType) {
        // The -1 tells "a different adapter still attached" apart from an empty list; e.g. while a
        // skeleton adapter holds placeholder items this returns -1, not their count.
        return adapterType.isInstance(list.getAdapter()) ? list.getAdapter().getItemCount() : -1;
    }

    /** The text of the snackbar the activity shows last, or null. */
    protected static String snackbar(Activity activity) {
        return snackbar(activity.getWindow().getDecorView());
    }

    /** The text of the snackbar shown last in that view hierarchy (a dialog's), or null. */
    protected static String snackbar(View root) {
        // Idling first lets a snackbar posted to the main looper be added to the tree before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        return snackbarIn(root);
    }

    /**
     * A depth-first walk in which every later match overwrites the earlier one, so the result is
     * the last snackbar text in child order, or null when none is found.
     */
    private static String snackbarIn(View view) {
        String found = null;
        if (view instanceof TextView && view.getId() == com.google.android.material.R.id.snackbar_text)
            found = ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String inner = snackbarIn(((ViewGroup) view).getChildAt(i));
                if (inner != null) found = inner;
            }
        return found;
    }

    /** The view of that id in the popup window shown last. */
    protected static <T extends View> T inPopup(int id) {
        // Reads the popup window Robolectric recorded as shown last, so call it right after the
        // click that opens the popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }
}
