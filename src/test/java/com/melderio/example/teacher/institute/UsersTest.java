/*
 * Covers the user-management screens for students and teachers. The @Before method signs in as the
 * teacher and serves the user lists; each test seeds collections with insert() and builds screens
 * with Robolectric. Tests then follow the intents each screen starts, from a list to a report and
 * on to detail screens. fragment() waits until a fragment of a class is attached and returns it,
 * so a tab's views are read only after it exists. Several tests remove a fragment while its
 * request is pending or failing, then wait for the progress dialog to close and check the stored
 * record is unchanged.
 */
package com.melderio.example.teacher.institute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.enroll.Student;
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.teacher.adapter.usermanagment.UserTeacherAdapter;
import com.melderio.example.teacher.views.activity.usermanagement.AttendanceStudentActivity;
import com.melderio.example.teacher.views.activity.usermanagement.StudentManagementActivity;
import com.melderio.example.teacher.views.activity.usermanagement.StudentReportDetail;
import com.melderio.example.teacher.views.activity.usermanagement.TeacherManagementActivity;
import com.melderio.example.teacher.views.activity.usermanagement.TeacherReportDetail;
import com.melderio.example.teacher.views.activity.usermanagement.TestDetailStudentActivity;
import com.melderio.example.teacher.views.fragment.StudentReportFragment;
import com.melderio.example.teacher.views.fragment.usermanagment.PermissionFragment;
import com.melderio.example.teacher.views.fragment.usermanagment.PurchaseFragment;
import com.melderio.example.teacher.views.fragment.usermanagment.ReportProfileFragment;
import com.melderio.example.teacher.views.fragment.usermanagment.ReportStudentFragment;
import com.melderio.example.teacher.views.fragment.usermanagment.ReportTeacherFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * Your students and your faculty: the lists, a student's report with attendance, tests, fees,
 * purchases and profile, adding a teacher with permissions, a teacher's report, permissions and
 * removal.
 */
public class UsersTest extends InstituteTest {

    @Before
    public void signIn() {
        signInAs(TEACHER);
        serveUserLists();
    }

    /**
     * Waits until an attached fragment matches, then returns the first match; the AssertionError
     * comes only if the fragment leaves between the wait and the loop.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aStudentsReportShowsBatchesPurchasesAndProfile() {
        JsonObject batch = insert("batches", "name", "Batch A", "teachers", Json.arr(ADMIN));
        insert("enrolments", "batch_id", id(batch), "student_id", SEED_STUDENT, "status", "active");
        // One day present and one absent gives the batch row its 50% attendance.
        insert("attendance", "batch_id", id(batch), "date", "2024-03-05T10:00:00.000Z",
                "students", Json.arr(Json.obj("id", SEED_STUDENT, "present", true)));
        insert("attendance", "batch_id", id(batch), "date", "2024-03-06T10:00:00.000Z",
                "students", Json.arr(Json.obj("id", SEED_STUDENT, "present", false)));
        JsonObject test = insert("tests", "batch_id", id(batch), "name", "Unit 1");
        // 45 out of 50 marks is shown as 90% for tests.
        insert("test_results", "test_id", id(test), "student_id", SEED_STUDENT, "marks_scored", 45, "total_marks", 50);
        // The student's fee group has an installment but no payment, so the batch row shows a fee
        // due.
        insert("fee_groups", "name", "Term", "students", Json.arr(SEED_STUDENT), "installments",
                Json.arr(Json.obj("_id", "i1", "amount", 500, "due_date", "2024-03-01T00:00:00.000Z")));
        insert("purchases", "student_id", SEED_STUDENT, "type", "batch", "batch_id", id(batch), "amount", 50000,
                "gateway_type", "razorpay", "status", "success", "created_at", "2024-03-01T10:00:00.000Z");

        StudentManagementActivity list = Robolectric.buildActivity(StudentManagementActivity.class).setup().get();
        RecyclerView students = fragment(list, StudentReportFragment.class).getView()
                .findViewById(R.id.reports_recycler_view_student);
        await(() -> students.getAdapter() != null);
        View row = rows(students).get(0);
        assertEquals("Demo Student", text(row, R.id.student_name_info));
        row.findViewById(R.id.llMainLayout).performClick();
        // The list starts the report for a result; its intent carries the chosen student.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;

        ActivityController<StudentReportDetail> shown = Robolectric.buildActivity(StudentReportDetail.class, open).setup();
        StudentReportDetail report = shown.get();
        assertEquals("Demo Student", text(report.getWindow().getDecorView(), R.id.txtName));
        TabLayout tabs = report.findViewById(R.id.tab_layout);
        // The three tabs are added only after the report data has loaded.
        await(() -> tabs.getTabCount() == 3);
        RecyclerView batches = fragment(report, ReportStudentFragment.class).getView().findViewById(R.id.recycler_view);
        await(() -> batches.getAdapter() != null);
        View batchRow = rows(batches).get(0);
        assertEquals("Batch A", text(batchRow, R.id.txtBatchName));
        assertEquals("50%", text(batchRow, R.id.txtClassAttend));
        // Marks as a percentage: 45 / 50 = 0.9, shown as 90%.
        assertEquals("90%", text(batchRow, R.id.txtTest));
        assertEquals("Yes", text(batchRow, R.id.txtFeeDue));
        batchRow.findViewById(R.id.rlAttendance).performClick();
        // Tapping the attendance cell opens the student's attendance screen.
        Intent attendance = shadowOf(report).getNextStartedActivity();
        assertEquals(AttendanceStudentActivity.class.getName(), attendance.getComponent().getClassName());

        RecyclerView purchases = fragment(report, PurchaseFragment.class).getView().findViewById(R.id.recycler_view);
        await(() -> purchases.getAdapter() != null);
        View purchase = rows(purchases).get(0);
        assertEquals("Batch A", text(purchase, R.id.tvTestSeriesName));
        assertEquals("success", text(purchase, R.id.tvTestSeriesStatus));

        View profile = fragment(report, ReportProfileFragment.class).getView();
        assertEquals("9000000002", text(profile, R.id.txtNumber));
        profile.findViewById(R.id.mbEditName).performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.edtName)).setText("Asha Rao");
        popup.findViewById(R.id.btnOk).performClick();
        // The name typed in the popup is saved to the student's user record.
        await(() -> "Asha Rao".equals(Json.str(backend.store().findById("users", SEED_STUDENT), "name")));

        // A photo path is set so removal has something to clear.
        backend.store().modify("users", SEED_STUDENT, u -> u.addProperty("profileimage", "uploads/p.jpg"));
        profile.findViewById(R.id.mbRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !backend.store().findById("users", SEED_STUDENT).has("profileimage"));

        // Another student's report, opened meanwhile, does not take this one's place when it comes back.
        Student other = Json.GSON.fromJson(Json.obj("_id", id(insert("users", "type", "S", "name", "Asha")), "name", "Asha"), Student.class);
        StudentReportDetail second = Robolectric.buildActivity(StudentReportDetail.class, new Intent().putExtra("StudentData", other)).setup().get();
        await(() -> ((TabLayout) second.findViewById(R.id.tab_layout)).getTabCount() == 3);
        // The first report is recreated after the second opened, and it must still list its own
        // student's batch.
        RecyclerView again = fragment(shown.recreate().get(), ReportStudentFragment.class).getView().findViewById(R.id.recycler_view);
        await(() -> again.getAdapter() != null);
        assertEquals("Batch A", text(rows(again).get(0), R.id.txtBatchName));
    }

    @Test
    public void aStudentsTestListNamesEachTestAndItsBatch() {
        JsonObject batch = insert("batches", "name", "Batch A", "teachers", Json.arr(ADMIN));
        insert("enrolments", "batch_id", id(batch), "student_id", SEED_STUDENT, "status", "active");
        JsonObject test = insert("tests", "batch_id", id(batch), "name", "Unit 1");
        insert("test_results", "test_id", id(test), "student_id", SEED_STUDENT, "marks_scored", 45, "total_marks", 50,
                "created_at", "2024-03-05T10:00:00.000Z");
        // Built with only id and name, the same shape the list passes to the report.
        Student student = Json.GSON.fromJson(Json.obj("_id", SEED_STUDENT, "name", "Demo Student"), Student.class);
        StudentReportDetail report = Robolectric.buildActivity(StudentReportDetail.class,
                new Intent().putExtra("StudentData", student)).setup().get();
        RecyclerView batches = fragment(report, ReportStudentFragment.class).getView().findViewById(R.id.recycler_view);
        await(() -> batches.getAdapter() != null);
        // Tapping the test cell of the batch row starts the student's test list.
        rows(batches).get(0).findViewById(R.id.rlTest).performClick();
        Intent open = shadowOf(report).getNextStartedActivity();

        TestDetailStudentActivity tests = Robolectric.buildActivity(TestDetailStudentActivity.class, open).setup().get();
        RecyclerView list = tests.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null);
        View row = rows(list).get(0);
        assertEquals("Unit 1", text(row, R.id.txtTestTitle));
        assertEquals("Batch A", text(row, R.id.txtBatchName));
    }

    @Test
    public void aStudentWithoutEducationalDetailsStillShowsTheRest() {
        // The bean has no educational fields; the join date, given as an ISO timestamp, must still
        // be shown as day/month/year.
        StudentReportData.StudentBean bare = Json.GSON.fromJson(Json.obj("_id", SEED_STUDENT, "name", "Demo Student",
                "joining_date", "2024-03-05T10:00:00.000Z"), StudentReportData.StudentBean.class);
        // Only the report bean is passed, with no Student.
        FragmentHost.tab = () -> ReportProfileFragment.newInstance(null, bare);
        FragmentHost host = Robolectric.buildActivity(FragmentHost.class).setup().get();
        await(() -> "05/03/2024".equals(text(host.fragment.getView(), R.id.txtJoinDate)));
    }

    /**
     * The opposite case: a Student only and no report bean, and edits must still reach the right
     * user.
     */
    private FragmentHost profileWithoutReport() {
        Student student = Json.GSON.fromJson(Json.obj("_id", SEED_STUDENT, "name", "Demo Student"), Student.class);
        FragmentHost.tab = () -> ReportProfileFragment.newInstance(student, null);
        return Robolectric.buildActivity(FragmentHost.class).setup().get();
    }

    /** Opens the name editor and types the new name; the returned button sends it. */
    private static View rename(FragmentHost host) {
        host.fragment.getView().findViewById(R.id.mbEditName).performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.edtName)).setText("Asha Rao");
        return popup.findViewById(R.id.btnOk);
    }

    @Test
    public void anEditOnAProfileOpenedWithoutItsReportReachesTheStudent() {
        FragmentHost host = profileWithoutReport();
        rename(host).performClick();
        await(() -> "Asha Rao".equals(Json.str(backend.store().findById("users", SEED_STUDENT), "name")));

        backend.store().modify("users", SEED_STUDENT, u -> u.addProperty("profileimage", "uploads/p.jpg"));
        host.fragment.getView().findViewById(R.id.mbRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !backend.store().findById("users", SEED_STUDENT).has("profileimage"));
    }

    @Test
    public void anEditRefusedAfterTheProfileIsLeftIsQuiet() {
        FragmentHost host = profileWithoutReport();
        View ok = rename(host);
        Config.setJwtToken("expired");   // the update answers 401
        ok.performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        // The fragment goes away while the refused update is still being handled.
        host.getSupportFragmentManager().beginTransaction().remove(host.fragment).commitNow();
        await(() -> !sending.isShowing());   // the refusal has been handled
        // The refused edit leaves the stored name as it was.
        assertEquals("Demo Student", Json.str(backend.store().findById("users", SEED_STUDENT), "name"));
    }

    @Test
    public void aReportOfAStudentWhoIsGoneShowsAnError() {
        StudentManagementActivity list = Robolectric.buildActivity(StudentManagementActivity.class).setup().get();
        RecyclerView students = fragment(list, StudentReportFragment.class).getView()
                .findViewById(R.id.reports_recycler_view_student);
        await(() -> students.getAdapter() != null);
        rows(students).get(0).findViewById(R.id.llMainLayout).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        // The student is deleted after the list built its intent but before the report loads.
        backend.store().remove("users", SEED_STUDENT);
        StudentReportDetail report = Robolectric.buildActivity(StudentReportDetail.class, open).setup().get();
        await(() -> report.getString(R.string.server_error_try).equals(snackbar(report)));
        // On the error no tabs are added.
        assertEquals(0, ((TabLayout) report.findViewById(R.id.tab_layout)).getTabCount());
    }

    /**
     * Fills the add-teacher popup with the money permission switched on and confirms; the popup is
     * returned so a test can check whether it is still showing.
     */
    private PopupWindow addTeacher(TeacherManagementActivity screen, String name, String phone) {
        screen.findViewById(R.id.fbCreateNew).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View form = popup.getContentView();
        ((EditText) form.findViewById(R.id.teacherName)).setText(name);
        ((EditText) form.findViewById(R.id.teacherNo)).setText(phone);
        ((CompoundButton) form.findViewById(R.id.moneySwitch)).setChecked(true);
        form.findViewById(R.id.ok_confirm).performClick();
        return popup;
    }

    @Test
    public void anAdminAddsATeacherWithPermissions() {
        TeacherManagementActivity screen = Robolectric.buildActivity(TeacherManagementActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.reports_recycler_view_student);
        await(() -> list.getAdapter() instanceof UserTeacherAdapter && list.getAdapter().getItemCount() == 1);

        PopupWindow popup = addTeacher(screen, "Vikram", "98765");
        // Five digits is not a valid mobile number; the error may show on the screen or inside the
        // popup, so either one is accepted.
        await(() -> screen.getString(R.string.Invalid_mobile_field).equals(snackbar(screen)) || popupSnackbar(popup));
        // After the refusal the popup stays open.
        assertTrue(popup.isShowing());
        popup.dismiss();

        addTeacher(screen, "Vikram", "9876512345");
        await(() -> list.getAdapter().getItemCount() == 2);
        JsonObject teacher = backend.store().findOne("users", "phone_number", "9876512345");
        assertEquals("T", Json.str(teacher, "type"));
        // A new teacher is stored as a non-admin, with only the permission switched on in the
        // form.
        assertFalse(teacher.get("admin").getAsBoolean());
        assertTrue(teacher.getAsJsonObject("allow").get("money").getAsBoolean());
        assertFalse(teacher.getAsJsonObject("allow").get("tests_create").getAsBoolean());
        // The title counts the seeded teacher plus the new one.
        assertEquals("Your Faculty (2)", text(screen.getWindow().getDecorView(), R.id.txtTitle));

        // A number that is already stored is refused by the server, and no second user is saved.
        addTeacher(screen, "Again", "9876512345");
        await(() -> screen.getString(R.string.server_error).equals(snackbar(screen)));
        assertEquals(1, backend.store().find("users", "phone_number", "9876512345").size());
    }

    private static boolean popupSnackbar(PopupWindow popup) {
        // Looks for a Material snackbar's text view in the popup window's own view tree.
        View text = popup.getContentView().getRootView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text != null;
    }

    @Test
    public void permissionsThatCannotBeLoadedSaySo() throws IOException {
        // The permissions are requested from a server that is closed right after, so loading them
        // fails.
        Closeable server = hangingServer();
        FragmentHost.tab = () -> PermissionFragment.newInstance(ADMIN);
        FragmentHost host = Robolectric.buildActivity(FragmentHost.class).setup().get();
        server.close();
        await(() -> host.getString(R.string.server_error_try).equals(snackbar(host)));
    }

    @Test
    public void aRemovalFailingAfterThePermissionsAreLeftIsQuiet() throws IOException {
        JsonObject teacher = insert("users", "type", "T", "admin", false, "name", "Vikram", "phone_number", "9876512345",
                "allow", Json.obj("tests_create", true));
        FragmentHost.tab = () -> PermissionFragment.newInstance(id(teacher));
        FragmentHost host = Robolectric.buildActivity(FragmentHost.class).setup().get();
        View permissions = host.fragment.getView();
        // The switch reflects the stored tests_create permission once it has loaded.
        await(((CompoundButton) permissions.findViewById(R.id.testSwitch))::isChecked);
        Closeable server = hangingServer();
        permissions.findViewById(R.id.txtRemoveTeacher).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(0);   // the dialog hands on the click, and the removal is sent
        Dialog sending = ShadowDialog.getLatestDialog();
        host.getSupportFragmentManager().beginTransaction().remove(host.fragment).commitNow();
        server.close();
        await(() -> !sending.isShowing());   // the failure has been handled
        // The failed removal leaves the teacher in the store.
        assertNotNull(backend.store().findById("users", id(teacher)));
    }

    @Test
    public void aTeachersReportPermissionsAndRemoval() {
        JsonObject teacher = insert("users", "type", "T", "admin", false, "name", "Vikram", "phone_number", "9876512345",
                "allow", Json.obj("money", false, "tests_create", true));
        JsonObject batch = insert("batches", "name", "Batch B", "teachers", Json.arr(id(teacher)));
        // One attendance entry present and one absent for the teacher, reported as "1/2".
        insert("attendance", "batch_id", id(batch), "date", "2024-03-05T10:00:00.000Z",
                "teacher", Json.obj("id", id(teacher), "present", true));
        insert("attendance", "batch_id", id(batch), "date", "2024-03-06T10:00:00.000Z",
                "teacher", Json.obj("id", id(teacher), "present", false));

        TeacherManagementActivity faculty = Robolectric.buildActivity(TeacherManagementActivity.class).setup().get();
        RecyclerView list = faculty.findViewById(R.id.reports_recycler_view_student);
        await(() -> list.getAdapter() instanceof UserTeacherAdapter && list.getAdapter().getItemCount() == 2);
        // Row 1 opens the new teacher's report; row 0's intent is kept to open a second report
        // later.
        rows(list).get(1).performClick();
        Intent open = shadowOf(faculty).getNextStartedActivity();
        rows(list).get(0).performClick();
        Intent admin = shadowOf(faculty).getNextStartedActivity();

        TeacherReportDetail detail = Robolectric.buildActivity(TeacherReportDetail.class, open).setup().get();
        RecyclerView report = fragment(detail, ReportTeacherFragment.class).getView().findViewById(R.id.recycler_view);
        await(() -> report.getAdapter() != null);
        assertEquals("1/2", text(rows(report).get(0), R.id.txtClassScore));

        View permissions = fragment(detail, PermissionFragment.class).getView();
        CompoundButton money = permissions.findViewById(R.id.moneySwitch);
        CompoundButton tests = permissions.findViewById(R.id.testSwitch);
        // Waits until the stored tests_create permission has been applied to the switch.
        await(tests::isChecked);
        // Another teacher's permissions, opened meanwhile, do not take this screen's place.
        TeacherReportDetail other = Robolectric.buildActivity(TeacherReportDetail.class, admin).setup().get();
        fragment(other, PermissionFragment.class);
        // Only money is switched on here; the save must also keep tests_create on.
        money.setChecked(true);
        permissions.findViewById(R.id.mbSave).performClick();
        await(() -> backend.store().findById("users", id(teacher)).getAsJsonObject("allow").get("money").getAsBoolean());
        assertTrue(backend.store().findById("users", id(teacher)).getAsJsonObject("allow").get("tests_create").getAsBoolean());

        permissions.findViewById(R.id.txtRemoveTeacher).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed removal deletes the teacher's user record.
        await(() -> backend.store().findById("users", id(teacher)) == null);
    }
}
