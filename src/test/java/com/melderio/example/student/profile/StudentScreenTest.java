/*
 * Base class for every student-side screen test. It fixes the seed ids, writes store records in
 * the shape the teacher side leaves them, and supplies helpers for dates, list layout, text,
 * snackbars and test images. Seeding writes straight to backend.store(), and seedBatch also sets
 * the selected batch in Config, so screens that read the current batch see it without any
 * navigation. rows reports -1 until the expected adapter type is attached, and row forces a
 * measure and layout so the layout manager has views to return. Host lets one dashboard fragment
 * run inside an activity and receive activity results.
 */
package com.melderio.example.student.profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.backend.Store;
import com.melderio.example.BackendTest;
import com.melderio.example.config.Config;
import com.melderio.example.views.BaseView.BaseActivity;


import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/**
 * What the student's and parent's screens start from: a device on line, the seed student enrolled in a
 * batch of the seed institute that the seed teacher runs, and what the teacher side records for it.
 */
public abstract class StudentScreenTest extends BackendTest {

    /**
     * Ids used to link seeded records to the institute, teacher, student and parent. Tests that
     * need a foreign institute use a different id.
     */
    public static final String INSTITUTE_ID = "64a000000000000000000001", TEACHER_ID = "64a000000000000000000011",
            STUDENT_ID = "64a000000000000000000012", PARENT_ID = "64a000000000000000000013";

    /** A batch as the batches area stores it, the seed student enrolled and chosen on the home screen. */
    protected String seedBatch(String name) {
        // The batch is stored as free, so it does not appear among an institute's private batches.
        JsonObject batch = backend.store().insert("batches", Json.obj("name", name, "institute_id", INSTITUTE_ID,
                "payment_type", "free", "teachers", Json.arr(TEACHER_ID), "created_at", Json.now()));
        String id = Json.str(batch, "_id");
        // The active enrolment is what ties the seed student to this batch.
        backend.store().insert("enrolments", Json.obj("batch_id", id, "student_id", STUDENT_ID, "status", "active",
                "created_at", Json.now()));
        // Config keeps one selected batch, so when a test seeds several batches the last one
        // seeded is the selected one.
        Config.setSelectedBatchId(id);
        Config.setSelectedBatchName(name);
        return id;
    }

    /** A day's attendance of the batch as the teacher's attendance screen leaves it (dates to the minute). */
    protected void seedAttendance(String batchId, String date, boolean present) {
        // The students array holds only the seed student, so each call adds one attendance day for
        // that student. The teacher is always marked present.
        backend.store().insert("attendance", Json.obj("institute_id", INSTITUTE_ID, "batch_id", batchId, "date", date,
                "status", 1, "students", Json.arr(Json.obj("id", STUDENT_ID, "present", present)),
                "teacher", Json.obj("id", TEACHER_ID, "present", true), "taken_by", TEACHER_ID, "taken_at", Json.now()));
    }

    /**
     * A fee group holding the seed student, as the teacher's fee screens leave it: an installment due
     * 5 days ago, one paid (recorded by the teacher) and one due in 10 days.
     */
    protected void seedFees() {
        // The installment ids are created in advance so the payment record can point at the paid
        // installment through installment_id.
        String due = Store.newId(), paid = Store.newId(), upcoming = Store.newId();
        JsonObject group = backend.store().insert("fee_groups", Json.obj("institute_id", INSTITUTE_ID, "name", "Term fee",
                "students", Json.arr(STUDENT_ID), "installments", Json.arr(
                        Json.obj("_id", due, "amount", 1500, "due_date", daysFromNow(-5)),
                        Json.obj("_id", paid, "amount", 1000, "due_date", daysFromNow(-20)),
                        Json.obj("_id", upcoming, "amount", 2500, "due_date", daysFromNow(10))),
                "created_by", TEACHER_ID, "created_at", Json.now()));
        // Only this payment marks the middle installment as paid, since the installments carry no
        // paid flag. It is dated one day before that installment's due date.
        backend.store().insert("fee_payments", Json.obj("institute_id", INSTITUTE_ID, "fee_group_id", Json.str(group, "_id"),
                "installment_id", paid, "student_id", STUDENT_ID, "amount", 1000, "marked_by", TEACHER_ID,
                "marked_at", daysFromNow(-21)));
    }

    /** An ISO-8601 UTC time that many days from now, as the server stores dates. */
    protected static String daysFromNow(int days) {
        // Whole days are added to the current Instant as 24-hour periods, and the result is
        // formatted in UTC with milliseconds and a literal Z. Negative values give past times.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                .format(Instant.now().plus(days, ChronoUnit.DAYS));
    }

    /** The attendance screens' form of a date: "yyyy-MM-dd'T'HH:mm'Z'". */
    protected static String attendanceDate(int daysFromNow) {
        // The first 16 characters keep the date, hours and minutes, and a Z is appended, so the
        // seconds and milliseconds are dropped.
        return daysFromNow(daysFromNow).substring(0, 16) + "Z";
    }

    /** Lays the list out on a phone-sized area and returns the row at that position. */
    protected static View row(RecyclerView list, int position) {
        // Exact specs of 1080 by 2400 pixels, followed by layout(), make the layout manager bind
        // views. findViewByPosition returns null for a position that does not fit in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Number of rows once the list holds an adapter of that type (not the loading skeleton's). */
    protected static int rows(RecyclerView list, Class<?> adapterType) {
        // -1 tells a missing or different adapter, such as a loading placeholder, apart from a
        // real empty list, which gives 0.
        return adapterType.isInstance(list.getAdapter()) ? list.getAdapter().getItemCount() : -1;
    }

    protected static String text(View root, int id) {
        // Throws if the id is missing under root or does not name a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown last in that view hierarchy, or null. */
    protected static String snackbar(View root) {
        // Runs the main looper's pending tasks first, so a snackbar posted by a click or callback
        // is already in the hierarchy.
        shadowOf(Looper.getMainLooper()).idle();
        return snackbarIn(root);
    }

    private static String snackbarIn(View view) {
        // A depth-first walk in which later matches overwrite earlier ones, so the last snackbar
        // text in child order is returned. It returns null if there is none.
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

    /** A small JPEG, as the camera or the gallery hands one over. */
    protected static File photo(File dir, String name) {
        File file = new File(dir, name);
        try {
            // Writes a real JPEG of 8 by 8 RGB pixels. An IOException is rethrown unchecked so
            // callers need no throws clause.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /**
     * Stands in for a dashboard (not in the build yet) as the host of one of its tabs: it shows the
     * fragment and forwards activity results to it.
     */
    public static class Host extends BaseActivity {

        /**
         * Static so a test can choose the fragment before Robolectric builds the activity. It
         * stays set between tests until reassigned.
         */
        public static Supplier<Fragment> tab;
        public Fragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate so the fragment's views inflate with
            // AppTheme.
            setTheme(com.melderio.example.R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The fragment transaction needs a container id, and a generated one avoids clashing
            // with ids in the app's layouts.
            root.setId(View.generateViewId());
            setContentView(root);
            fragment = tab.get();
            // commitNow attaches the fragment before onCreate returns, so tests can use fragment
            // and its view as soon as setup() completes.
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results delivered to the host are passed straight to the fragment with the same
            // request code.
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Clicks routed to the host itself do nothing.
         */
        @Override
        public void onClick(View v) {
        }
    }
}
