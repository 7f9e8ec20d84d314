/*
 * Drives the fingerprint screen BiometricAttendance with Robolectric against the test backend
 * store. Built with a user extra, the screen enrols that user's print; built without extras, it
 * lists batches and teachers and marks attendance for a matched print. Before each scan, a test
 * places a named finger on MFS100 and then clicks the scan button. Because the screen and store
 * update asynchronously, each test waits with await for them to agree. Attendance tests enrol
 * first and wait for the enrol screen to finish, so the print is stored before the attendance
 * screen loads.
 */
package com.melderio.example.teacher.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mantra.mfs100.MFS100;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.dao.FingerPrint.Teacher;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.views.activities.BiometricAttendance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.Serializable;

/**
 * Fingerprint enrolment (a card of the student or teacher tab opens the scan screen with that user)
 * and attendance by a print matched against the enrolled ones of the chosen batch or teacher.
 */
public class BiometricTest extends AreaTest {

    /**
     * Id of the student created in seed. JUnit makes a new instance for each test method, so every
     * test gets its own student.
     */
    private String asha;

    /**
     * Runs before every test, so each test starts signed in as the teacher with one fresh student.
     */
    @Before
    public void seed() {
        signInAs(TEACHER);
        asha = student("Asha", "9111111111");
    }

    /**
     * Resets the finger after every test, so a finger placed in one test is not left for the scan
     * of the next.
     */
    @After
    public void liftFinger() {
        MFS100.placeFinger(null);
    }

    /** The scan screen as a card of the enrol tabs opens it: the user under "studentAda" or "teacherAda". */
    private BiometricAttendance enrolScreen(String key, Serializable user) {
        // setup() runs create, start and resume, so the returned screen has already read the extra
        // and shows its scan button.
        return Robolectric.buildActivity(BiometricAttendance.class, new Intent().putExtra(key, user)).setup().get();
    }

    /**
     * Builds the Student by passing a JSON object through Gson, so its fields are filled from the
     * same keys the server uses; enrolled starts false.
     */
    private Student studentCard(String id, String name) {
        return new Gson().fromJson(Json.obj("_id", id, "name", name, "phone_number", "9111111111",
                "enrolled", false).toString(), Student.class);
    }

    /**
     * Places the finger first, then asserts that the scan button is enabled before clicking. A
     * screen that is not ready fails here instead of silently ignoring the click.
     */
    private void scan(BiometricAttendance screen, String finger) {
        MFS100.placeFinger(finger);
        View scan = screen.findViewById(R.id.scanBtn);
        assertTrue(scan.isEnabled());
        scan.performClick();
    }

    /**
     * With no extras the screen opens in attendance mode. The wait ends only when the batch
     * adapter holds exactly the expected count. Scan must still be disabled then, because nothing
     * has been chosen yet.
     */
    private BiometricAttendance attendanceScreen(int batches) {
        BiometricAttendance screen = Robolectric.buildActivity(BiometricAttendance.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.availableBatchesRV);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == batches);
        assertFalse(screen.findViewById(R.id.scanBtn).isEnabled());
        return screen;
    }

    /**
     * The name of the matched user appears in this indicator, which is read from the whole content
     * view.
     */
    private static String shown(BiometricAttendance screen) {
        return text(screen.findViewById(android.R.id.content), R.id.matchedFingerIndicatorText);
    }

    @Test
    public void enrolledStudentsPrintMarksThemPresentInTheChosenBatch() {
        // The batch has two students but only the first gets enrolled, so the record should hold
        // one present entry and one absent entry.
        String batchId = batch("Physics", Json.obj("type", "free"), TEACHER_ID, asha, student("Ravi", "9111111112"));
        BiometricAttendance enrol = enrolScreen("studentAda", studentCard(asha, "Asha"));
        scan(enrol, "asha-thumb");
        // The enrol screen finishes on success. Waiting for that ensures the print is in the store
        // before the check below.
        await(enrol::isFinishing);
        assertNotNull(Json.str(backend.store().findById("users", asha), "fp_data"));

        BiometricAttendance screen = attendanceScreen(1);
        RecyclerView batches = screen.findViewById(R.id.availableBatchesRV);
        assertEquals("Physics", text(row(batches, 0), R.id.subjectName));
        // Choosing the batch row is what enables scanning, and scan() asserts that it did.
        row(batches, 0).findViewById(R.id.parentTile).performClick();
        scan(screen, "asha-thumb");
        // The stored record and the on-screen name are updated separately, so the wait covers
        // both.
        await(() -> backend.store().findOne("attendance", "batch_id", batchId) != null && shown(screen).contains("Asha"));
        JsonObject record = backend.store().findOne("attendance", "batch_id", batchId);
        // The second student's id is read back from the record rather than fixed. Only its
        // position and its absent flag are checked.
        assertEquals(Json.arr(Json.obj("id", asha, "present", true), Json.obj("id", record.getAsJsonArray("students")
                .get(1).getAsJsonObject().get("id"), "present", false)), record.get("students"));
        assertEquals(1, record.get("status").getAsInt());
    }

    @Test
    public void anUnknownPrintCanBeScannedAgainAndARefusedMarkIsNotShownAsMarked() {
        String batchId = batch("Physics", Json.obj("type", "free"), TEACHER_ID, asha);
        BiometricAttendance enrol = enrolScreen("studentAda", studentCard(asha, "Asha"));
        scan(enrol, "asha-thumb");
        await(enrol::isFinishing);

        BiometricAttendance screen = attendanceScreen(1);
        RecyclerView batches = screen.findViewById(R.id.availableBatchesRV);
        row(batches, 0).findViewById(R.id.parentTile).performClick();
        View error = screen.findViewById(R.id.notMatchedFingerIndicatorText);
        // A print that was never enrolled shows the not-matched text and leaves the scan button
        // visible for another try.
        scan(screen, "stranger-thumb");
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scanBtn).getVisibility());

        // The batch is gone from the server by now, so it refuses the mark.
        backend.store().remove("batches", batchId);
        // This time the print matches, but the refused save must put the server error in the
        // not-matched slot and keep the matched indicator hidden.
        scan(screen, "asha-thumb");
        await(() -> screen.getString(R.string.server_error).equals(text(screen.findViewById(android.R.id.content),
                R.id.notMatchedFingerIndicatorText)));
        assertEquals(View.GONE, screen.findViewById(R.id.matchedFingerIndicatorText).getVisibility());
    }

    @Test
    public void teachersPrintIsMatchedAgainstTheTeacherChosenNotTheRowIndex() {
        // A second teacher is inserted straight into the store and made the batch's teacher, so
        // that teacher differs from the institute's first teacher.
        JsonObject second = backend.store().insert("users", Json.obj("type", "T", "admin", false, "name", "Meera",
                "phone_number", "9111111119", "institute_id", INSTITUTE));
        String meera = Json.str(second, "_id");
        String batchId = batch("Chemistry", Json.obj("type", "free"), meera, asha);
        Teacher card = new Gson().fromJson(Json.obj("_id", meera, "name", "Meera", "phone_number", "9111111119",
                "enrolled", false).toString(), Teacher.class);
        // Teachers are enrolled through the same screen, under the teacherAda key.
        BiometricAttendance enrol = enrolScreen("teacherAda", card);
        scan(enrol, "meera-thumb");
        await(enrol::isFinishing);

        // Row 0 of the teacher list is the batch's teacher Meera, while the institute's first teacher is
        // the seed teacher, who has no print.
        BiometricAttendance screen = attendanceScreen(1);
        RecyclerView teachers = screen.findViewById(R.id.teacherRecyler);
        assertEquals("Meera", text(row(teachers, 0), R.id.remove_student_name));
        row(teachers, 0).findViewById(R.id.seletedStudentCard).performClick();
        scan(screen, "meera-thumb");
        await(() -> shown(screen).contains("Meera"));
        // The teacher's present flag can land after the name is shown, so it is polled on its own.
        await(() -> {
            JsonObject record = backend.store().findOne("attendance", "batch_id", batchId);
            return record != null && record.getAsJsonObject("teacher").get("present").getAsBoolean();
        });
        assertEquals(meera, Json.str(backend.store().findOne("attendance", "batch_id", batchId).getAsJsonObject("teacher"), "id"));
    }

    @Test
    public void enrolmentTheServerRefusesStaysOnTheScreenWithTheError() {
        // No user in the store has this id, so the server refuses to store the print.
        BiometricAttendance enrol = enrolScreen("studentAda", studentCard("64a0000000000000000000ff", "Nobody"));
        scan(enrol, "nobody-thumb");
        View error = enrol.findViewById(R.id.notMatchedFingerIndicatorText);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(enrol.getString(R.string.server_error), text(enrol.findViewById(android.R.id.content), R.id.notMatchedFingerIndicatorText));
        // On failure the screen stays open with the error; on success it would finish.
        assertFalse(enrol.isFinishing());
    }

    @Test
    public void enrolTabsListStudentsAndTeachersAndOpenTheScanScreenForOne() {
        callsOfOtherAreas();
        batch("Physics", Json.obj("type", "free"), TEACHER_ID, asha);
        BiometricAttendance screen = attendanceScreen(1);
        // The fab switches to the enrol tabs. The wait polls until the first tab's list holds both
        // students, the one from AreaTest and the one from seed.
        screen.findViewById(R.id.fab).performClick();
        await(() -> {
            androidx.viewpager.widget.ViewPager tabs = screen.findViewById(R.id.pager);
            return tabs != null && tabs.getChildCount() > 0 && ((RecyclerView) tabs.getChildAt(0)
                    .findViewById(R.id.singlerecyclerView)).getAdapter().getItemCount() == 2;
        });
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.pager);
        RecyclerView students = pager.getChildAt(0).findViewById(R.id.singlerecyclerView);
        ((androidx.appcompat.widget.SearchView) screen.findViewById(R.id.searchBar_Styudentenroll)).setQuery("ash", false);
        assertEquals(1, students.getAdapter().getItemCount());
        assertEquals("Asha", text(row(students, 0), R.id.name));
        row(students, 0).findViewById(R.id.parent).performClick();
        // getNextStartedActivity returns the intent that the row click launched, which carries the
        // student as a Serializable under studentAda.
        Intent opened = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(asha, ((Student) opened.getSerializableExtra("studentAda")).getId());

        // Selecting the page and idling the main looper lets the pager build the teacher page
        // before it is read.
        pager.setCurrentItem(1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView teachers = pager.getChildAt(1).findViewById(R.id.singlerecyclerView);
        assertEquals("Demo Teacher", text(row(teachers, 0), R.id.name));
        row(teachers, 0).findViewById(R.id.parent).performClick();
        opened = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(TEACHER_ID, ((Teacher) opened.getSerializableExtra("teacherAda")).getId());

        // Back from the enrol tabs returns to the attendance layout instead of closing the screen.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.attendanceLL).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
