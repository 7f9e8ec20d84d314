/*
 * Tests the teacher's and the student's dashboards against the in-process backend. Local helpers
 * seed batches, optionally with an active enrolment of the test student, and store courses. A
 * further helper walks the application's registered receivers to tell whether a screen has
 * registered its own ConnectivityReceiver for CONNECTIVITY_CHANGE. Each test seeds data before
 * signing in and building the dashboard, so the first load already sees it. A chosen batch is then
 * read back from Config and from the extras of the intent that the next tap starts.
 */
package com.melderio.example.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.receiver.ConnectivityReceiver;
import com.melderio.example.student.view.activity.AttendanceV2StudentActivity;
import com.melderio.example.student.dao.StoreStudentData;
import com.melderio.example.student.view.activity.StudentDashboardActivity;
import com.melderio.example.student.view.activity.doubt.DoubtStudentActivity;
import com.melderio.example.student.view.activity.store.StoreDetailsStudentActivity;
import com.melderio.example.teacher.dao.LiveClassData;
import com.melderio.example.teacher.views.activity.TeacherDashboardActivity;
import com.melderio.example.teacher.views.activity.liveclass.LiveStreamRTMPActivity;
import com.melderio.example.teacher.views.activity.test.TestV2Activity;
import com.melderio.example.teacher.views.fragment.store.StoreTeacherFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.Closeable;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The teacher's and the student's home screens: the batch sheet, the quick buttons and grid tiles
 * that open a batch's jobs, their permission and enrolment rules, the course slider, and
 * connectivity changes.
 */
public class HomeTest extends StartTest {

    /**
     * Inserts a free batch taught by the test teacher and returns its generated _id. When enrolled
     * is true, it also adds an active enrolment for the test student, which the student
     * dashboard's enrolment checks read.
     */
    private String seedBatch(String name, boolean enrolled) {
        String id = Json.str(backend.store().insert("batches", Json.obj("name", name, "institute_id", INSTITUTE_ID,
                "payment_type", "free", "teachers", Json.arr(TEACHER_ID), "created_at", Json.now())), "_id");
        if (enrolled) backend.store().insert("enrolments", Json.obj("batch_id", id, "student_id", STUDENT_ID,
                "status", "active", "created_at", Json.now()));
        return id;
    }

    /** A course of the institute's store, as the teacher's store screens leave it. */
    private void seedCourse(String name, int price) {
        // A price above zero makes the course paid and zero makes it free; the price is stored as
        // the base cost with no discount, so a price of 499 is expected to show as ₹ 499.
        backend.store().insert("courses", Json.obj("name", name, "institute_id", INSTITUTE_ID, "type",
                price > 0 ? "paid" : "free", "published", true, "cost", Json.obj("base", price, "discount", 0),
                "teacher_id", TEACHER_ID, "created_at", Json.now()));
    }

    /** Whether the screen registered a receiver of connectivity changes (not only the manifest's). */
    private static boolean connectivityReceiverRegistered() {
        // Only receivers registered at run time are listed here, and both the receiver's class and
        // the filter's action must match.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (w.broadcastReceiver instanceof ConnectivityReceiver
                    && w.intentFilter.hasAction("android.net.conn.CONNECTIVITY_CHANGE")) return true;
        return false;
    }

    @Test
    public void teacherChoosesABatchAndOpensItsTests() {
        // Physics is seeded first and is expected as the dashboard's starting batch; Maths, the
        // second, is the one chosen later from the sheet.
        seedBatch("Physics", true);
        String maths = seedBatch("Maths", true);
        seedCourse("Mechanics", 0);
        signInAs(TEACHER);
        ActivityController<TeacherDashboardActivity> screen = Robolectric.buildActivity(TeacherDashboardActivity.class).setup();
        TeacherDashboardActivity dashboard = screen.get();
        TextView batchName = dashboard.findViewById(R.id.txtBatchName);
        await(() -> "Physics".equals(batchName.getText().toString()));

        // The dashboard hears connectivity changes through its own receiver.
        assertTrue(connectivityReceiverRegistered());
        dashboard.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals("Connected", snackbar(dashboard));

        // The edit button opens the batch sheet that lists the teacher's batches.
        dashboard.findViewById(R.id.imbEdit).performClick();
        RecyclerView sheet = dashboard.findViewById(R.id.recycler_view);
        // The sheet's rows may not be ready at once, so each round of the wait lets 500 ms pass
        // and clicks the second row's select button, until Config holds the Maths id.
        await(() -> {
            pass(500);
            row(sheet, 1).findViewById(R.id.mbSelect).performClick();
            return maths.equals(Config.getSelectedBatchId());
        });
        assertEquals("Maths", batchName.getText().toString());
        // The chosen batch's payment type is cached too; seedBatch makes every batch free.
        assertEquals("free", Config.getSelectedBatchType());

        // The test button starts the tests screen with the chosen batch's id and name as extras.
        dashboard.findViewById(R.id.imvTest).performClick();
        Intent tests = started();
        assertEquals(TestV2Activity.class.getName(), tests.getComponent().getClassName());
        assertEquals(maths, tests.getStringExtra("batch_id"));
        assertEquals("Maths", tests.getStringExtra("batchName"));

        // The course slider's card opens the store tab.
        ViewPager courses = dashboard.findViewById(R.id.viewPager);
        // One course was seeded, so the slider has exactly one page.
        assertEquals(1, courses.getAdapter().getCount());
        courses.getChildAt(0).findViewById(R.id.rlMain).performClick();
        pass(500);
        // The course card switches the dashboard's own frame to the store fragment instead of
        // starting an activity; 500 ms are let pass first for the fragment change.
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof StoreTeacherFragment);

        // The receiver goes with the dashboard.
        screen.pause().stop().destroy();
        assertFalse(connectivityReceiverRegistered());
    }

    @Test
    public void leavingTheTeachersHomeBeforeItsRequestsFailIsQuiet() throws Exception {
        signInAs(TEACHER);
        Closeable server = hangingServer();
        // The dashboard is destroyed while its requests hang; closing the server then makes them
        // all fail afterwards.
        Robolectric.buildActivity(TeacherDashboardActivity.class).setup().pause().stop().destroy();
        server.close();
        long settled = System.currentTimeMillis() + 500;   // every failure has arrived by then
        // The only check is that nothing breaks while the late failures arrive; there is no
        // assertion beyond the wait.
        await(() -> System.currentTimeMillis() > settled);
    }

    @Test
    public void aTeacherWithoutRightsOrBatchesIsStopped() throws Exception {
        // A teacher with admin false and no batches: the batch name falls back to Create Batch,
        // and both the live button and the Fees tile refuse.
        JsonObject teacher = backend.store().insert("users", Json.obj("type", "T", "admin", false, "name", "New Teacher",
                "phone_number", "9555555555", "institute_id", INSTITUTE_ID));
        signInAs("9555555555");
        TeacherDashboardActivity dashboard = Robolectric.buildActivity(TeacherDashboardActivity.class).setup().get();
        TextView batchName = dashboard.findViewById(R.id.txtBatchName);
        await(() -> "Create Batch".equals(batchName.getText().toString()));
        dashboard.findViewById(R.id.imvLive).performClick();
        assertEquals("Please select your batch first", snackbar(dashboard));

        RecyclerView grid = dashboard.findViewById(R.id.recycler_viewGrid);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 12);   // no attendance tile
        // The tiles' icons are asked for under the base URL, and the server answers with pictures.
        tile(grid, "Chats");
        for (String icon : new String[]{"uploads/icons/announcement.png", "/uploads/icons/chat.png"}) {
            // One icon path is relative and the other starts with a slash; both are expected under
            // the cache key baseUrl() plus the path exactly as written.
            File fetched = ImageLoader.getInstance().getDiskCache().get(backend.baseUrl() + icon);
            await(fetched::exists);
            // ImageIO.read returns null for bytes it cannot decode, so a non-null result means the
            // cached file is a picture.
            assertNotNull(ImageIO.read(fetched));
        }
        tile(grid, "Fees").performClick();
        assertEquals(dashboard.getString(R.string.no_permission), dialogMessage());
        // The user id in Config is the new teacher's, so the dashboard ran as that user.
        assertEquals(Json.str(teacher, "_id"), Config.getUserId());
    }

    @Test
    public void studentChoosesABatchAndTheGridFollowsIt() {
        String physics = seedBatch("Physics", true);
        // Maths has no enrolment, so choosing it turns the enrolment flag off and limits what its
        // tiles open.
        String maths = seedBatch("Maths", false);
        seedCourse("Optics", 499);
        signInAs(STUDENT);
        StudentDashboardActivity dashboard = Robolectric.buildActivity(StudentDashboardActivity.class).setup().get();
        TextView batchName = dashboard.findViewById(R.id.txtBatchName);
        await(() -> "Physics".equals(batchName.getText().toString()));
        RecyclerView grid = dashboard.findViewById(R.id.recycler_viewGrid);

        // Before any choice the grid works on Physics, the first batch, so the doubt screen gets
        // its id and name.
        tile(grid, "Doubt Sessions").performClick();
        Intent doubts = started();
        assertEquals(DoubtStudentActivity.class.getName(), doubts.getComponent().getClassName());
        assertEquals(physics, doubts.getStringExtra("batch_id"));
        assertEquals("Physics", doubts.getStringExtra("batchName"));

        dashboard.findViewById(R.id.rlBatchName).performClick();
        // One second is let pass for the sheet to show before its second row, Maths, is tapped.
        pass(1000);
        RecyclerView sheet = dashboard.findViewById(R.id.batch_recycler_view);
        row(sheet, 1).findViewById(R.id.llMain).performClick();
        assertEquals(maths, Config.getSelectedBatchId());
        assertEquals("Maths", batchName.getText().toString());
        assertFalse(Config.getIsEnrolledInBatch());

        // A recommended course not bought yet opens its store page.
        ViewPager courses = dashboard.findViewById(R.id.viewPager);
        // The slider fills from a request, so its page count is awaited; the single page is the
        // course priced at 499.
        await(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 1);
        assertEquals("₹ 499", ((TextView) courses.getChildAt(0).findViewById(R.id.txtPrice)).getText().toString());
        // Buy now on a course not yet bought opens its store details, with the course object
        // passed as a serializable extra.
        courses.getChildAt(0).findViewById(R.id.mbBuyNow).performClick();
        Intent course = started();
        assertEquals(StoreDetailsStudentActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("Optics", ((StoreStudentData.CoursesBean) course.getSerializableExtra("courseData")).getName());

        // Not enrolled in Maths: its announcements stay closed; its attendance opens for today.
        tile(grid, "Announcement").performClick();
        // The refusal shows as a dialog message; no screen is started.
        assertEquals("You are not enrolled in this batch", dialogMessage());
        tile(grid, "Attendance").performClick();
        Intent attendance = started();
        assertEquals(AttendanceV2StudentActivity.class.getName(), attendance.getComponent().getClassName());
        // Attendance opens without an enrolment and receives the batch id under batchId, not under
        // the batch_id key that the other screens use.
        assertEquals(maths, attendance.getStringExtra("batchId"));
    }

    @Test
    public void theLiveStreamHearsConnectivityChanges() {
        signInAs(TEACHER);
        // The scheduled class is built from JSON that holds only an id and a name.
        LiveClassData.ScheduledBean live = Json.GSON.fromJson("{\"_id\":\"live-1\",\"name\":\"Optics\"}",
                LiveClassData.ScheduledBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamRTMPActivity.class)
                .putExtra("scheduledBean", live);
        // Only create() runs, so the receiver is expected to be registered during creation, and
        // destroy() alone must unregister it.
        ActivityController<LiveStreamRTMPActivity> stream = Robolectric.buildActivity(LiveStreamRTMPActivity.class, intent).create();
        assertTrue(connectivityReceiverRegistered());
        stream.destroy();
        assertFalse(connectivityReceiverRegistered());
    }
}
