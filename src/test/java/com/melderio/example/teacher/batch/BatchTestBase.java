/*
 * Runs the teacher's batch screens under Robolectric against the in-process backend store. setUp
 * signs in as the seed admin teacher before every test, so `teacher` is set before `batch()` reads
 * its id. The seed helpers insert batches, students and enrolments into one institute, and
 * `open()` starts screens with the extras they read. The read helpers lay out lists, find rows and
 * fetch texts, snackbars, dialogs, popups and started intents. The main looper only advances when
 * told, so helpers that read the UI call `idle()` or `later()` first to run posted work.
 */
package com.melderio.example.teacher.batch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.BatchArea;
import com.melderio.backend.Json;
import com.melderio.example.BackendTest;
import com.melderio.example.views.BaseView.BaseActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Seeds batches and enrolments the way the earlier screens leave them, signed in as the seed admin
 * teacher, and reads what the batch screens show.
 */
public abstract class BatchTestBase extends BackendTest {

    /**
     * Every seeded batch and student uses INSTITUTE, and touchBatches marks the same institute.
     * Tests use SEED_STUDENT as an existing student id without creating it through `student()`.
     */
    protected static final String INSTITUTE = "64a000000000000000000001", SEED_STUDENT = "64a000000000000000000012";
    protected JsonObject teacher;

    /** A plain host for fragments whose own host activity belongs to another area. */
    public static class Host extends BaseActivity {
        /**
         * Host handles no clicks of its own; the fragments placed in it carry the behaviour under
         * test.
         */
        @Override
        public void onClick(View v) {
        }
    }

    @Before
    public void setUp() {
        // Runs before every test, so `teacher` is never null by the time `batch()` reads its
        // `_id`.
        teacher = signInAs(TEACHER);
    }

    /** A batch as CreateBatchV2Activity sends it, with extra payment fields as "key", value pairs. */
    protected String batch(String name, String type, Object... payments) {
        // The "type" key is added after the pairs, so it replaces any "type" passed among them;
        // `batch("Crash course", "ot", "ot_amount", 4500, "validity", 1)` stores payments
        // `{ot_amount:4500, validity:1, type:"ot"}`.
        JsonObject p = Json.obj(payments);
        p.addProperty("type", type);
        // The teachers array holds only the signed-in teacher; the new document's `_id` is
        // returned for later lookups.
        return Json.str(backend.store().insert("batches", Json.obj("name", name, "description", name + " notes",
                "start_date", "2024-01-05T00:00:00.000Z", "teachers", Json.arr(Json.str(teacher, "_id")),
                "payments", p, "institute_id", INSTITUTE)), "_id");
    }

    protected String student(String name, String phone) {
        return Json.str(backend.store().insert("users", Json.obj("type", "S", "name", name, "phone_number", phone,
                "institute_id", INSTITUTE)), "_id");
    }

    /** An enrolment with its detail (free, priv, ot or sub) as "key", value pairs. */
    protected String enrol(String batchId, String studentId, String status, Object... detail) {
        JsonObject e = Json.obj("batch_id", batchId, "student_id", studentId, "status", status, "created_at", Json.now());
        // Reads `detail` as key/value pairs, so an odd count throws; `enrol(b, s, "active",
        // "free", Json.obj("joined_at", t))` adds a `free` object beside the status.
        for (int i = 0; i < detail.length; i += 2) e.add((String) detail[i], Json.of(detail[i + 1]));
        return Json.str(backend.store().insert("enrolments", e), "_id");
    }

    protected JsonObject enrolment(String batchId, String studentId) {
        // Tests assert null from this when no enrolment links the pair, for example after a
        // student was removed from a batch.
        return backend.store().findOne("enrolments", e -> batchId.equals(Json.str(e, "batch_id"))
                && studentId.equals(Json.str(e, "student_id")));
    }

    protected void touchBatches() {
        // Tests call this after seeding so the institute's batch list is marked on the server
        // side, which the cached-list tests then expect to trigger a reload.
        BatchArea.touch(backend.store(), INSTITUTE, "batches/list2", "");
    }

    /** A students screen as the batch's detail screen opens it. */
    protected static <T extends Activity> T open(Class<T> screen, String batchId) {
        // `setup()` takes the activity through create, start and resume; every screen gets the
        // fixed name "Batch".
        return Robolectric.buildActivity(screen, new Intent().putExtra("batch_id", batchId)
                .putExtra("batch_name", "Batch")).setup().get();
    }

    /** The list laid out on a phone-sized screen once it holds n rows. */
    protected static RecyclerView rows(View list, int n) {
        RecyclerView rv = (RecyclerView) list;
        // Layout runs inside every poll because a RecyclerView only creates child views when laid
        // out; both the adapter count and the child count must reach n.
        await(() -> {
            layout(rv);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && rv.getChildCount() == n;
        });
        return rv;
    }

    private static void layout(View v) {
        // A fixed 1080 by 5000 pixel size is tall enough for every row these tests seed to be laid
        // out at once.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 5000);
    }

    protected static View row(RecyclerView rv, int position) {
        layout(rv);
        // Returns a null holder for a position that was not laid out, so asking past the shown
        // rows throws.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown inside this view, or null. */
    protected static String snackbar(View root) {
        // Idles first so a snackbar posted to the main looper is attached before it is searched
        // for.
        idle();
        View t = root.findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : ((TextView) t).getText().toString();
    }

    protected static String snackbar(Activity activity) {
        return snackbar(activity.getWindow().getDecorView());
    }

    protected static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static PopupWindow popup() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Confirms the latest "Are you sure?" dialog. */
    protected static void yes() {
        // Either dialog class may be latest: the AppCompat one or the framework one, and the
        // positive button of whichever it is gets clicked.
        Dialog d = dialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void later(long millis) {
        // Moves the paused looper's clock forward so delayed posts run, such as the work tests
        // expect 600 ms after a success snackbar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Intent started(Activity activity) {
        // Each call takes the next started intent off the queue, so a second call sees a later
        // start or null.
        return shadowOf(activity).getNextStartedActivity();
    }

}
