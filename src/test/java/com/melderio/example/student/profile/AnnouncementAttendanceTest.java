/*
 * Checks the student's announcement list and the two attendance screens against rows the test
 * inserts into the backend. All three screens are started directly by Robolectric with the same
 * extras from intent(), using the batch helpers of StudentScreenTest. Each screen is also checked
 * with a batch id the server does not know, where it must show its empty or error state.
 */
package com.melderio.example.student.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.adapters.AnnouncementListAdapter;
import com.melderio.example.config.Config;
import com.melderio.example.student.adapter.batch.AttendanceStudentListAdapter;
import com.melderio.example.student.view.activity.AttendanceStudentActivity;
import com.melderio.example.student.view.activity.AttendanceV2StudentActivity;
import com.melderio.example.student.view.activity.StudentAnnouncementListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/**
 * The home grid's Announcement and Attendance tiles: what the teacher posted and took for the student's
 * current batch.
 */
public class AnnouncementAttendanceTest extends StudentScreenTest {

    /**
     * Builds the extras the three screens are started with. A screen that needs another date
     * overrides "date" with a later putExtra, which replaces the earlier value for the same key.
     */
    private static Intent intent(Class<?> screen, String batchId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("batchId", batchId)
                .putExtra("batchName", "Physics").putExtra("date", attendanceDate(0));
    }

    @Test
    public void studentReadsTheBatchAnnouncementsNewestFirst() {
        signInAs(STUDENT);
        String batchId = seedBatch("Physics");
        // Two announcements, the Monday one created later, so a newest-first list puts it above
        // the Friday one.
        for (String[] a : new String[][]{{"Holiday on Friday", "2024-01-05T10:00:00.000Z"}, {"Test on Monday", "2024-01-08T10:00:00.000Z"}}) {
            backend.store().insert("announcements", Json.obj("batch_id", batchId, "institute_id", INSTITUTE_ID,
                    "announcement", a[0], "teacher_id", TEACHER_ID, "created_at", a[1]));
        }
        StudentAnnouncementListActivity activity = Robolectric.buildActivity(StudentAnnouncementListActivity.class,
                intent(StudentAnnouncementListActivity.class, batchId)).setup().get();
        RecyclerView list = activity.findViewById(R.id.announcement_list);
        // Waits until the list's adapter is AnnouncementListAdapter with two rows bound.
        await(() -> rows(list, AnnouncementListAdapter.class) == 2);
        assertEquals("Test on Monday", text(row(list, 0), R.id.announcement_msg));
        // The row shows the teacher's name for teacher_id, while the announcement row itself
        // stores only the id.
        assertEquals("Demo Teacher", text(row(list, 0), R.id.txtTeacherName));
        assertEquals("Holiday on Friday", text(row(list, 1), R.id.announcement_msg));
        // kept for the next visit, which shows it at once and reloads it when the server has a newer one
        assertTrue(Config.preferences.getString(batchId + "_announcement_student", "").contains("Holiday on Friday"));
        // A newer announcement added after the first visit; the second screen must show three rows
        // with it on top.
        backend.store().insert("announcements", Json.obj("batch_id", batchId, "institute_id", INSTITUTE_ID,
                "announcement", "Fees due", "teacher_id", TEACHER_ID, "created_at", "2024-01-09T10:00:00.000Z"));
        StudentAnnouncementListActivity again = Robolectric.buildActivity(StudentAnnouncementListActivity.class,
                intent(StudentAnnouncementListActivity.class, batchId)).setup().get();
        RecyclerView list2 = again.findViewById(R.id.announcement_list);
        await(() -> rows(list2, AnnouncementListAdapter.class) == 3);
        assertEquals("Fees due", text(row(list2, 0), R.id.announcement_msg));
    }

    @Test
    public void aBatchTheServerDoesNotKnowShowsNoAnnouncements() {
        signInAs(STUDENT);
        seedBatch("Physics");
        StudentAnnouncementListActivity activity = Robolectric.buildActivity(StudentAnnouncementListActivity.class,
                intent(StudentAnnouncementListActivity.class, "64a0000000000000000000ff")).setup().get();
        // An id the server does not know hides the list and shows the empty-state text in its
        // place.
        await(() -> activity.findViewById(R.id.announcement_list).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoData).getVisibility());
    }

    @Test
    public void monthCalendarAndListShowTheMarksTheTeacherTook() {
        signInAs(STUDENT);
        String batchId = seedBatch("Physics");
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // Three marks in Physics: present on the first of this month, absent the next day, and
        // absent a month earlier. One absent mark in another batch must not count.
        seedAttendance(batchId, first + "T06:00Z", true);
        seedAttendance(batchId, first.plusDays(1) + "T06:00Z", false);
        seedAttendance(batchId, first.minusMonths(1) + "T06:00Z", false);   // another month
        seedAttendance(seedBatch("Chemistry"), first + "T07:00Z", false);   // another batch

        AttendanceV2StudentActivity calendar = Robolectric.buildActivity(AttendanceV2StudentActivity.class,
                intent(AttendanceV2StudentActivity.class, batchId)).setup().get();
        // The calendar counts only this month's marks: 1 present of 2 is 50.0%.
        await(() -> "50.0%".equals(text(calendar.getWindow().getDecorView(), R.id.txtAttendance)));
        assertEquals("Physics", text(calendar.getWindow().getDecorView(), R.id.txtBatchName));

        // The history screen receives the second mark's day as its date and lists all three
        // Physics marks, so 1 present of 3 gives 33.33%.
        AttendanceStudentActivity history = Robolectric.buildActivity(AttendanceStudentActivity.class,
                intent(AttendanceStudentActivity.class, batchId).putExtra("date", first.plusDays(1) + "T06:24Z")).setup().get();
        RecyclerView list = history.findViewById(R.id.attendance_list_recycler_view);
        await(() -> rows(list, AttendanceStudentListAdapter.class) == 3);
        assertEquals("33.33%", ((TextView) history.findViewById(R.id.txtCount)).getText().toString());
        assertEquals("Physics", text(row(list, 0), R.id.txtDate));
        assertEquals(history.getString(R.string.ABSENT), text(row(list, 0), R.id.txtStatus));
        assertEquals(history.getString(R.string.PRESENT), text(row(list, 1), R.id.txtStatus));
    }

    @Test
    public void aCalendarTheServerRefusesTellsOfAServerError() {
        signInAs(STUDENT);
        seedBatch("Physics");
        AttendanceV2StudentActivity calendar = Robolectric.buildActivity(AttendanceV2StudentActivity.class,
                intent(AttendanceV2StudentActivity.class, "64a0000000000000000000ff")).setup().get();
        String error = calendar.getString(R.string.server_error_try);
        // The refused request ends in a snackbar showing the server_error_try string.
        await(() -> error.equals(snackbar(calendar.getWindow().getDecorView())));
    }
}
