/*
 * Before each test, signs in the teacher, seeds two students and a free batch, and sets the
 * selected batch type. The first test goes from the month calendar to the take screen and back,
 * then retakes the day. The others cover the student-wise summary with its name and date filters,
 * the older one-day screen, and failures when the batch is removed or the backend is stopped.
 * Results are checked in the store's attendance collection; the tests expect one record per batch
 * and day, with students in enrolment order.
 */
package com.melderio.example.teacher.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.views.activity.AttendanceTeacherActivity;
import com.melderio.example.teacher.views.activity.attendance.AttendanceV2Activity;
import com.melderio.example.teacher.views.activity.attendance.SearchAttendanceActivity;
import com.melderio.example.teacher.views.activity.attendance.TakeAttendanceActivity;
import com.melderio.example.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Taking and retaking a batch's attendance from the month calendar, the student-wise summary and the
 * older one-day attendance screen.
 */
public class AttendanceTest extends AreaTest {

    /**
     * Set in seed() before every test.
     */
    private String asha, ravi, batchId;

    @Before
    public void seed() {
        signInAs(TEACHER);
        asha = student("Asha", "9111111111");
        ravi = student("Ravi", "9111111112");
        // Asha is enrolled before Ravi, and every students array asserted below lists them in that
        // order.
        batchId = batch("Physics", Json.obj("type", "free"), TEACHER_ID, asha, ravi);
        // The home screen's batch sheet leaves the chosen batch's type.
        Config.setSelectedBatchType("free");
    }

    /**
     * The calendar reads batchId, batchName and date extras, the date being today's.
     */
    private AttendanceV2Activity openCalendar() {
        Intent intent = new Intent().putExtra("batchId", batchId).putExtra("batchName", "Physics")
                .putExtra("date", Util.getTodayDate());
        return Robolectric.buildActivity(AttendanceV2Activity.class, intent).setup().get();
    }

    @Test
    public void teacherTakesTodaysAttendanceThenRetakesIt() {
        AttendanceV2Activity calendar = openCalendar();
        // Before any record, the day shows "0 %" with the action "Take".
        await(() -> backend.store().count("attendance") == 0 && text(calendar.findViewById(android.R.id.content), R.id.txtAttendance).equals("0 %"));
        assertEquals("Take", text(calendar.findViewById(android.R.id.content), R.id.txtEdit));

        calendar.findViewById(R.id.imbEdit).performClick();
        TakeAttendanceActivity take = next(calendar, TakeAttendanceActivity.class);
        RecyclerView list = take.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        assertEquals("Asha", text(first, R.id.txtName));
        // One tap marks Asha present; Ravi stays untouched and is saved as absent.
        first.findViewById(R.id.txtIsPresent).performClick();
        assertEquals("P", text(first, R.id.txtIsPresent));
        take.findViewById(R.id.imbDone).performClick();
        await(take::isFinishing);
        // The take screen finishes with result code 105 after a successful save; the calendar is
        // handed that code further on.
        assertEquals(105, shadowOf(take).getResultCode());

        JsonObject record = backend.store().findOne("attendance", "batch_id", batchId);
        assertEquals(TEACHER_ID, Json.str(record, "taken_by"));
        // One of two present is what the calendar then shows as "50.0%".
        assertEquals(Json.arr(Json.obj("id", asha, "present", true), Json.obj("id", ravi, "present", false)),
                record.get("students"));

        // Back on the calendar the day now shows who took it, and may be edited.
        shadowOf(calendar).receiveResult(shadowOf(calendar).getNextStartedActivityForResult().intent, 105, null);
        await(() -> text(calendar.findViewById(android.R.id.content), R.id.txtEdit).equals("Edit"));
        assertEquals("50.0%", text(calendar.findViewById(android.R.id.content), R.id.txtAttendance));
        assertTrue(text(calendar.findViewById(android.R.id.content), R.id.txtTakenBy).startsWith("Taken by Demo Teacher Sir on"));

        calendar.findViewById(R.id.imbEdit).performClick();
        TakeAttendanceActivity retake = next(calendar, TakeAttendanceActivity.class);
        RecyclerView marks = retake.findViewById(R.id.recycler_view);
        // The retake screen opens with the saved marks, so Asha is already "P".
        assertEquals("P", text(row(marks, 0), R.id.txtIsPresent));
        row(marks, 1).findViewById(R.id.txtIsPresent).performClick();
        retake.findViewById(R.id.imbDone).performClick();
        await(retake::isFinishing);
        JsonArray students = backend.store().findOne("attendance", "batch_id", batchId).getAsJsonArray("students");
        assertTrue(students.get(1).getAsJsonObject().get("present").getAsBoolean());
        // Still one record: retaking updates that day's record instead of adding a second.
        assertEquals(1, backend.store().count("attendance"));
    }

    @Test
    public void takingForABatchThatIsGoneKeepsTheScreenOpenWithAnError() {
        // This screen reads "type", "batch_id" and "date", unlike the calendar's batchId.
        Intent intent = new Intent().putExtra("type", "Take").putExtra("batch_id", batchId)
                .putExtra("date", Util.getTodayDate());
        TakeAttendanceActivity take = Robolectric.buildActivity(TakeAttendanceActivity.class, intent).setup().get();
        RecyclerView list = take.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The batch is removed after the list has loaded, so only the save fails.
        backend.store().remove("batches", batchId);
        take.findViewById(R.id.imbDone).performClick();
        await(() -> snackbar(take) != null);
        assertEquals(take.getString(R.string.server_error_try), snackbar(take));
        // On failure the screen stays open and nothing is written.
        assertFalse(take.isFinishing());
        assertEquals(0, backend.store().count("attendance"));
    }

    /** A taken record on a day of this month, as the take screen leaves it. */
    private void taken(String day, boolean ashaPresent, boolean raviPresent) {
        // The date is built from the current year and month plus the given day, so the records
        // fall in the month being shown whenever the test runs.
        backend.store().insert("attendance", Json.obj("institute_id", INSTITUTE, "batch_id", batchId,
                "date", Util.getCurrentDate("yyyy-MM-") + day + "T10:00Z", "status", 1, "taken_by", TEACHER_ID,
                "taken_at", Json.now(), "students", Json.arr(Json.obj("id", asha, "present", ashaPresent),
                        Json.obj("id", ravi, "present", raviPresent))));
    }

    @Test
    public void summaryCountsEachStudentsDaysAndFiltersByNameAndDates() {
        // Worked: Asha is present on both days (100.0%), while Ravi is present only on day 02 (1
        // of 2, 50.0%).
        taken("01", true, false);
        taken("02", true, true);
        Intent intent = new Intent().putExtra("batchId", batchId).putExtra("batchName", "Physics");
        SearchAttendanceActivity search = Robolectric.buildActivity(SearchAttendanceActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Asha", text(row(list, 0), R.id.txtName));
        assertEquals("100.0%", text(row(list, 0), R.id.txtScore));
        assertEquals("50.0%", text(row(list, 1), R.id.txtScore));

        search.findViewById(R.id.imbSearch).performClick();
        ((androidx.appcompat.widget.SearchView) search.findViewById(R.id.searchView)).setQuery("ra", false);
        // The name filter applies at once, with no server call; "ra" matches Ravi and not Asha.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ravi", text(row(list, 0), R.id.txtName));

        // Only the first day: Ravi was absent then.
        search.findViewById(R.id.txtFilterDate).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Applying with no dates chosen is refused with the select_date snackbar.
        dialog.findViewById(R.id.btnApply).performClick();
        assertEquals(search.getString(R.string.select_date), awaitSnackbar(search));
        // The first day of this month, in the dd/MM/yyyy form the dialog's fields hold, is used as
        // both start and end.
        String day = Util.getCurrentDate("01/MM/yyyy");
        ((android.widget.TextView) dialog.findViewById(R.id.txtStartDate)).setText(day);
        ((android.widget.TextView) dialog.findViewById(R.id.txtEndDate)).setText(day);
        dialog.findViewById(R.id.btnApply).performClick();
        // Worked: counting day 01 alone, Asha was present (100.0%) and Ravi absent (0.0%); both
        // rows show again after the reload.
        await(() -> list.getAdapter().getItemCount() == 2 && text(row(list, 1), R.id.txtScore).equals("0.0%"));
        assertEquals("100.0%", text(row(list, 0), R.id.txtScore));
    }

    /**
     * AreaTest.snackbar neither idles nor waits, so this polls until a snackbar exists.
     */
    private static String awaitSnackbar(android.app.Activity activity) {
        await(() -> snackbar(activity) != null);
        return snackbar(activity);
    }

    @Test
    public void olderScreenMarksTeacherAndStudentsOfTheDay() {
        Intent intent = new Intent().putExtra("batchId", batchId).putExtra("batchName", "Physics")
                .putExtra("date", Util.getTodayDate());
        AttendanceTeacherActivity day = Robolectric.buildActivity(AttendanceTeacherActivity.class, intent).setup().get();
        RecyclerView list = day.findViewById(R.id.attendance_list_recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        android.widget.CheckBox teacher = day.findViewById(R.id.chbTeacher);
        assertEquals("Demo Teacher", teacher.getText().toString());
        // The teacher's checkbox marks the teacher present, and row 1 marks Ravi.
        teacher.performClick();
        row(list, 1).findViewById(R.id.student_name_checkbox).performClick();
        day.findViewById(R.id.imvSave).performClick();

        // After saving, the screen shows a notice naming the teacher who took the day.
        await(() -> day.findViewById(R.id.noAuthorityText).getVisibility() == View.VISIBLE);
        assertTrue(text(day.findViewById(android.R.id.content), R.id.noAuthorityText).contains("Demo Teacher"));
        JsonObject record = backend.store().findOne("attendance", "batch_id", batchId);
        assertEquals(1, record.get("status").getAsInt());
        assertTrue(record.getAsJsonObject("teacher").get("present").getAsBoolean());
        // Asha was not ticked, so she is saved absent and Ravi present.
        assertEquals(Json.arr(Json.obj("id", asha, "present", false), Json.obj("id", ravi, "present", true)),
                record.get("students"));
    }

    @Test
    public void searchingBeforeTheSummaryHasLoadedKeepsTheScreen() {
        // With the backend stopped, the summary never loads, so the search runs before any data is
        // there.
        backend.stop();
        Intent intent = new Intent().putExtra("batchId", batchId).putExtra("batchName", "Physics");
        SearchAttendanceActivity search = Robolectric.buildActivity(SearchAttendanceActivity.class, intent).setup().get();
        search.findViewById(R.id.imbSearch).performClick();
        ((androidx.appcompat.widget.SearchView) search.findViewById(R.id.searchView)).setQuery("ra", false);
        // The adapter is still null: the search had no list to filter.
        assertNull(((RecyclerView) search.findViewById(R.id.recycler_view)).getAdapter());
    }
}
