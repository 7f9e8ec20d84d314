/*
 * Walks each role through the real sign-in path. LoginTest.signIn types the number and password on
 * the login screen, follow builds the dashboard that login starts, and the test then checks the
 * greeting, the Config values written on sign-in and one screen reached from the home. The data
 * each home needs is put into backend.store() before signing in, because the home loads it as it
 * opens.
 */
package com.melderio.example.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.parent.view.activity.ParentHomeActivity;
import com.melderio.example.student.view.activity.StudentDashboardActivity;
import com.melderio.example.student.view.activity.batch.StudyMaterialStudentActivity;
import com.melderio.example.teacher.views.activity.TeacherAnnouncementListActivity;
import com.melderio.example.teacher.views.activity.TeacherDashboardActivity;

import org.junit.Test;

/**
 * Each role from the launcher through the login screen to its dashboard and on to one of its jobs.
 */
public class RoleTest extends StartTest {

    /**
     * Unlike HomeTest's helper, this one always enrols the student, which is why the student's
     * enrolment flag is true below.
     */
    private String seedBatch(String name) {
        JsonObject batch = backend.store().insert("batches", Json.obj("name", name, "institute_id", INSTITUTE_ID,
                "payment_type", "free", "teachers", Json.arr(TEACHER_ID), "created_at", Json.now()));
        String id = Json.str(batch, "_id");
        backend.store().insert("enrolments", Json.obj("batch_id", id, "student_id", STUDENT_ID, "status", "active",
                "created_at", Json.now()));
        return id;
    }

    @Test
    public void teacherReachesTheBatchsAnnouncements() {
        String batchId = seedBatch("Physics");
        // One announcement in the batch, so the list screen ends up with exactly one row carrying
        // this text.
        backend.store().insert("announcements", Json.obj("batch_id", batchId, "institute_id", INSTITUTE_ID,
                "announcement", "Holiday on Friday", "teacher_id", TEACHER_ID, "created_at", Json.now()));
        LoginTest.signIn(TEACHER, "123456");
        TeacherDashboardActivity dashboard = follow(TeacherDashboardActivity.class);

        // The home screen greets the teacher and takes the institute's first batch.
        TextView batchName = dashboard.findViewById(R.id.txtBatchName);
        await(() -> "Physics".equals(batchName.getText().toString()));
        assertEquals("Hello, Demo Teacher", ((TextView) dashboard.findViewById(R.id.txtName)).getText().toString());
        // The first batch is also written into Config as the selected one.
        assertEquals(batchId, Config.getSelectedBatchId());

        RecyclerView grid = dashboard.findViewById(R.id.recycler_viewGrid);
        // Thirteen tiles for a teacher with a batch, against twelve for HomeTest's teacher with no
        // rights or batches.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 13);
        tile(grid, "Announcement").performClick();
        TeacherAnnouncementListActivity announcements = follow(TeacherAnnouncementListActivity.class);
        // The announcement list receives the batch id under the key batch_id_announcement.
        assertEquals(batchId, announcements.getIntent().getStringExtra("batch_id_announcement"));
        RecyclerView list = announcements.findViewById(R.id.announcement_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Holiday on Friday",
                ((TextView) row(list, 0).findViewById(R.id.announcement_msg)).getText().toString());
    }

    @Test
    public void studentReachesTheBatchsMaterial() {
        String batchId = seedBatch("Chemistry");
        // The value returned by storeFile is set as the institute's student_home_banner_2, which
        // gives the banner pager exactly one page.
        String banner = backend.storeFile("banner.png", new byte[]{1, 2, 3});
        backend.store().modify("institutes", INSTITUTE_ID, i -> i.addProperty("student_home_banner_2", banner));
        LoginTest.signIn(STUDENT, "234567");
        StudentDashboardActivity dashboard = follow(StudentDashboardActivity.class);

        TextView batchName = dashboard.findViewById(R.id.txtBatchName);
        await(() -> "Chemistry".equals(batchName.getText().toString()));
        assertEquals("Hello, Demo Student", ((TextView) dashboard.findViewById(R.id.txtName)).getText().toString());
        assertTrue(Config.getIsEnrolledInBatch());
        ViewPager banners = dashboard.findViewById(R.id.viewPagerBanner);
        await(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 1);
        RecyclerView grid = dashboard.findViewById(R.id.recycler_viewGrid);
        // The student's grid has eleven tiles for an enrolled batch.
        assertEquals(11, grid.getAdapter().getItemCount());

        // The material button passes the batch id under batchid_view and its name under
        // batch_name.
        dashboard.findViewById(R.id.imvMaterial).performClick();
        StudyMaterialStudentActivity material = follow(StudyMaterialStudentActivity.class);
        Intent intent = material.getIntent();
        assertEquals(batchId, intent.getStringExtra("batchid_view"));
        assertEquals("Chemistry", intent.getStringExtra("batch_name"));
    }

    @Test
    public void parentReachesTheHome() {
        LoginTest.signIn(PARENT, "345678");
        ParentHomeActivity home = follow(ParentHomeActivity.class);
        assertEquals("Demo Parent", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals(PARENT_ID, Config.getUserId());

        // No child chosen yet: the fee tab shows the place to add one instead.
        home.findViewById(R.id.fee_management).performClick();
        // With no child chosen, the fee tab shows the no-data view and hides the frame container.
        assertEquals(View.VISIBLE, home.findViewById(R.id.noDataAvailable).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_frame_container).getVisibility());
    }
}
