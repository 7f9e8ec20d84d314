/*
 * Drives the parent's child screens in Robolectric against the in-process backend that the
 * inherited test base exposes as backend. Each test seeds or changes stored records, then builds
 * an activity. It waits for the screen to settle and reads its views, toasts, snackbars or stored
 * fields. The @Before step signs in as the parent and makes STUDENT_ID the current child in
 * Config. Tests that need another state overwrite Config or the parent's stored children before
 * building the next activity.
 */
package com.melderio.example.parent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.EnumLabel;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.BatchesResponseData;
import com.melderio.example.parent.adapter.attendance.SelectedStudentBatchAttendance;
import com.melderio.example.parent.adapter.batch.TodayTimeTableParentAdapter;
import com.melderio.example.parent.view.activity.ParentBasicActivity;
import com.melderio.example.parent.view.activity.ParentHomeActivity;
import com.melderio.example.parent.view.activity.ParentProfileActivity;
import com.melderio.example.parent.view.activity.StudentReportDetailsFromParent;
import com.melderio.example.student.profile.StudentScreenTest;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent's sheet and batch jobs for the current child: its report, its timetable and a batch's
 * attendance history; and the parent's own profile.
 */
public class ParentChildTest extends StudentScreenTest {

    /**
     * Runs before each test, so every screen built below starts from a signed-in parent with
     * STUDENT_ID already set as the current child.
     */
    @Before
    public void signIn() {
        signInAs(PARENT);
        Config.setCurrentStudentId(STUDENT_ID);
    }

    @Test
    public void theReportShowsTheCurrentChildOnlyWhenItIsTheParents() {
        // Gives the report a batch named Physics, which is expected as the first row of its batch
        // list.
        seedBatch("Physics");
        StudentReportDetailsFromParent report = Robolectric.buildActivity(StudentReportDetailsFromParent.class).setup().get();
        // The data layout turning visible marks the end of loading; reading the name earlier could
        // see an empty layout.
        await(() -> report.findViewById(R.id.dataLayout).getVisibility() == View.VISIBLE);
        assertEquals("Demo Student", text(report.getWindow().getDecorView(), R.id.studenNameInReports));
        assertEquals("Physics", text(row(report.findViewById(R.id.batchRecyclerView), 0), R.id.batch_name_info));

        // Clearing the parent's children keeps the current child id in Config but removes the
        // link, so the next report is expected to fail with the server-error toast and show the
        // no-data view.
        backend.store().modify("users", PARENT_ID, u -> u.add("children", Json.arr()));
        StudentReportDetailsFromParent refused = Robolectric.buildActivity(StudentReportDetailsFromParent.class).setup().get();
        await(() -> refused.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.noDataAvailable).getVisibility());

        // An empty id is the no-child case; the assertions follow setup with no wait, so the
        // prompt toast and the hidden data layout are expected as soon as the screen is set up.
        Config.setCurrentStudentId("");
        StudentReportDetailsFromParent none = Robolectric.buildActivity(StudentReportDetailsFromParent.class).setup().get();
        assertEquals(none.getString(R.string.Child_not_selected_Please_select_one), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, none.findViewById(R.id.dataLayout).getVisibility());
    }

    @Test
    public void aTimetableRowOpensTheChildsAttendanceHistoryOfThatBatch() {
        String batchId = seedBatch("Physics");
        // Three days are seeded, two present and one absent, giving 2 / 3 = 66.666…%, which the
        // history shows rounded as 66.67%; the third, absent record is expected in the list's
        // third row.
        seedAttendance(batchId, attendanceDate(-3), true);
        seedAttendance(batchId, attendanceDate(-2), true);
        seedAttendance(batchId, attendanceDate(-1), false);
        // The test expects time 810 to be read as minutes after midnight: 810 = 13 × 60 + 30,
        // shown as 1:30 followed by the pm string.
        JsonObject entry = Json.obj("_id", batchId, "name", "Physics", "time", 810, "teacher_id", Json.obj("name", "Demo Teacher"));
        List<BatchesResponseData.Today> today = new ArrayList<>(List.of(Json.GSON.fromJson(entry, BatchesResponseData.Today.class)));

        // The built activity serves as the adapter's context and as the activity whose started
        // intents are captured by its shadow.
        Activity home = Robolectric.buildActivity(ParentBasicActivity.class, new Intent().putExtra("frag", EnumLabel.attendanceHistory)).setup().get();
        // The timetable is a bare RecyclerView that is never attached to the screen, so the
        // adapter is checked on its own.
        RecyclerView timetable = new RecyclerView(home);
        timetable.setLayoutManager(new LinearLayoutManager(home));
        timetable.setAdapter(new TodayTimeTableParentAdapter(home, new ArrayList<>(today), null));
        assertEquals("1:30" + home.getString(R.string.pm), text(row(timetable, 0), R.id.time));
        assertEquals("Demo Teacher", text(row(timetable, 0), R.id.txt_teacher_name));
        // Clicking the row's attendance button starts an activity whose intent must carry the
        // batch id under parent_batch_id.
        row(timetable, 0).findViewById(R.id.take_attendance).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(batchId, opened.getStringExtra("parent_batch_id"));

        // Building the history from the captured intent replays exactly what the click would have
        // opened.
        ParentBasicActivity history = Robolectric.buildActivity(ParentBasicActivity.class, opened).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView_history_parent);
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(history.getString(R.string.Attendance), text(history.getWindow().getDecorView(), R.id.your_title));
        assertEquals("66.67%", text(history.getWindow().getDecorView(), R.id.due_Payment_total));
        assertEquals("Physics", text(row(list, 0), R.id.subjectNameTv));
        assertEquals(history.getString(R.string.ABSENT), text(row(list, 2), R.id.isPresentTV));
        // The adapter class confirms that the list is the per-batch attendance view of the chosen
        // child.
        assertEquals(SelectedStudentBatchAttendance.class, list.getAdapter().getClass());

        // Turning the device keeps the one history screen that the system restores.
        ParentBasicActivity turned = Robolectric.buildActivity(ParentBasicActivity.class, opened).setup().recreate().get();
        // Counting fragments after recreate() catches a screen that adds its fragment again on
        // every create.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theParentsNameShowsWithoutAPhoto() {
        // The cached user name is blanked, so the name shown must come from the server's profile
        // reply, not from Config.
        Config.setUserName("");
        ParentProfileActivity profile = Robolectric.buildActivity(ParentProfileActivity.class).setup().get();
        await(() -> "Demo Parent".equals(text(profile.getWindow().getDecorView(), R.id.txtName)));
        // Blanked again before the home screen, so that its name is also checked against a fresh
        // load and not a value left in Config by the profile visit.
        Config.setUserName("");
        View home = Robolectric.buildActivity(ParentHomeActivity.class).setup().get().getWindow().getDecorView();
        await(() -> "Demo Parent".equals(text(home, R.id.txtTeacherName)));
        assertEquals("Demo Coaching", text(home, R.id.txtClassName));
    }

    @Test
    public void parentChangesEmailAndPhotoAndLogsOut() {
        // A known old image path lets the test detect the upload later by waiting for the stored
        // path to change.
        backend.store().modify("users", PARENT_ID, u -> u.addProperty("profileimage", "uploads/old.jpg"));
        // Camera and storage rights are granted up front, so the photo flow below runs without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ParentProfileActivity profile = Robolectric.buildActivity(ParentProfileActivity.class).setup().get();
        View root = profile.getWindow().getDecorView();
        assertEquals("Demo Parent", text(root, R.id.txtName));

        ((EditText) profile.findViewById(R.id.student_email)).setText("parent@demo.example");
        profile.findViewById(R.id.updateBtn).performClick();
        // Success shows as a snackbar; after it, both the stored user and Config's cached email
        // must hold the new address.
        await(() -> profile.getString(R.string.Updated_Successfully).equals(snackbar(root)));
        assertEquals("parent@demo.example", Json.str(backend.store().findById("users", PARENT_ID), "email"));
        assertEquals("parent@demo.example", Config.getEmail());

        profile.findViewById(R.id.ibUpdateProfilePicture).performClick();
        // The gallery button starts a pick whose result is a file URI; the screen then starts a
        // crop whose result carries the cropped file under UCrop.EXTRA_OUTPUT_URI. Each result is
        // fed back by hand through the shadow, in that order.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallerydialogbtn).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(profile.getCacheDir(), "pick.jpg"))));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo(profile.getCacheDir(), "cropped.jpg"))));
        await(() -> !"uploads/old.jpg".equals(Json.str(backend.store().findById("users", PARENT_ID), "profileimage")));
        // The greedy pattern removes everything up to the last hyphen, so any prefix the server
        // puts before the file name is ignored; for example a-b-cropped.jpg becomes cropped.jpg.
        assertEquals("cropped.jpg", backend.store().findById("users", PARENT_ID).get("profileimage").getAsString().replaceAll(".*-", ""));

        // The token and the current child are read straight after the click, so logout must clear
        // both without any wait.
        profile.findViewById(R.id.btnLogout).performClick();
        assertEquals("", Config.getJwtToken());
        assertEquals("", Config.getCurrentStudentId());
    }
}
