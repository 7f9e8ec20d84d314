/*
 * Robolectric tests for the student's profile fragment, shown inside a Host activity whose static
 * tab factory is set just before the host is built. Before each test the student's user document
 * gets an email, gender and personal info, and camera and storage permissions are granted on the
 * application. Edit screens are started for a result from the host: started() builds the started
 * screen from that intent and remembers it, and back() hands the screen's result to the host under
 * the same intent, so started() must run before back(). Assertions read the backend store to see
 * what each screen saved, and the host's views to see what it shows again.
 */
package com.melderio.example.student.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.melderio.example.student.adapter.profile.StudentProfileAttendanceTabAda;
import com.melderio.example.student.adapter.profile.StudentProfilePaymentsTabAda;
import com.melderio.example.student.adapter.profile.StudentProfilePurchasesTabAda;
import com.melderio.example.student.adapter.profile.StudentProfileTestTabAda;
import com.melderio.example.student.view.activity.test.TestWebStudentResultActivity;
import com.melderio.example.student.view.fragment.profile.StudentProfileAttentanceTab;
import com.melderio.example.student.view.fragment.profile.StudentProfilePaymentsFragment;
import com.melderio.example.student.view.fragment.profile.StudentProfilePurchaseFragment;
import com.melderio.example.student.view.fragment.profile.StudentProfileTestResultFragment;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.student.view.activity.AboutUsActivity;
import com.melderio.example.student.view.activity.editProfile.StudentBasicInfoEditingActivity;
import com.melderio.example.student.view.activity.editProfile.StudentEducationalDetailEditingActivity;
import com.melderio.example.student.view.activity.editProfile.StudentPersonalInfoEditingActivity;
import com.melderio.example.student.view.fragment.profile.StudentProfileFragment;
import com.melderio.example.student.view.fragment.profile.StudentProfileProfileTab;
import com.melderio.example.student.view.fragment.profile.StudentProfileSettingTab;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;
import java.io.File;

/**
 * The student dashboard's profile tab: the profile and its edit screens, the photo, settings, about and
 * log out.
 */
public class ProfileTest extends StudentScreenTest {

    /**
     * The activity open() builds; it is null until open() runs, so every helper using it assumes
     * open() came first.
     */
    private Host host;
    /**
     * The intent of the last screen started() built, which back() passes to receiveResult as the
     * request being answered.
     */
    private Intent lastStarted;

    @Before
    public void openProfile() {
        signInAs(STUDENT);
        // The student's user document is patched in the store before any screen opens, so the
        // profile's first load already sees the email and the father's name.
        backend.store().modify("users", STUDENT_ID, u -> {
            u.addProperty("email", "student@demo.example");
            u.addProperty("gender", "Male");
            u.add("personal_info", Json.obj("father_name", "Mohan", "address_pin_code", "110001"));
        });
        // Camera and storage are granted before any test opens a screen, so the photo dialog and
        // picker used by pickAndCrop run with these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void open() {
        // Setting the static factory to StudentProfileFragment before building the host is what
        // makes the host show the profile fragment.
        Host.tab = StudentProfileFragment::new;
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private View tab(Class<? extends Fragment> type) {
        // A fragment can be attached before its view exists, so the wait covers both; getView() on
        // the found fragment is non-null by the time it returns.
        await(() -> fragments(host.getSupportFragmentManager()).anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return fragments(host.getSupportFragmentManager()).filter(type::isInstance).findFirst().get().getView();
    }

    /** Runs the screen the host started for a result. */
    private <T extends Activity> T started(Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        // Fails at once when the host started some other screen than the one the test expects.
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        lastStarted = next.intent;
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** The edit screen's back button, and its result handed back to the host. */
    private void back(Activity screen) {
        screen.findViewById(R.id.backBtn).performClick();
        // receiveResult delivers the result code and intent the screen set to the host's
        // onActivityResult as the reply to lastStarted.
        shadowOf(host).receiveResult(lastStarted, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private JsonObject student() {
        // Read fresh from the store on every call, so the awaits below see saves that land later.
        return backend.store().findById("users", STUDENT_ID);
    }

    @Test
    public void studentEditsBasicPersonalAndEducationalInfo() {
        open();
        View profile = tab(StudentProfileProfileTab.class);
        // Waits until the profile tab shows the seeded email, so its data has loaded before the
        // father's name is read.
        await(() -> "student@demo.example".equals(text(profile, R.id.tvEmail)));
        assertEquals("Mohan", text(profile, R.id.tvFatherName));

        profile.findViewById(R.id.basicProfileEditBtn).performClick();
        StudentBasicInfoEditingActivity basic = started(StudentBasicInfoEditingActivity.class);
        View basicRoot = basic.getWindow().getDecorView();
        // Saving with nothing changed is refused with the no-changes message.
        basic.findViewById(R.id.saveBtn).performClick();
        assertEquals(basic.getString(R.string.No_changes_detected_Pleas_provide_proper_data), snackbar(basicRoot));
        ((EditText) basic.findViewById(R.id.tvEmail)).setText("no-email");
        // The malformed value no-email is refused with the email message and nothing is saved.
        basic.findViewById(R.id.saveBtn).performClick();
        assertEquals(basic.getString(R.string.Please_Enter_Proper_Email_Address), snackbar(basicRoot));
        ((EditText) basic.findViewById(R.id.tvEmail)).setText("ravi@demo.example");
        ((EditText) basic.findViewById(R.id.tvUsername)).setText("Ravi Student");
        basic.findViewById(R.id.saveBtn).performClick();
        await(() -> basic.getString(R.string.Updated_Successfully).equals(snackbar(basicRoot)));
        assertEquals("Ravi Student", Json.str(student(), "name"));
        assertEquals("ravi@demo.example", Json.str(student(), "email"));
        back(basic);
        // The host fragment's header name is checked right after the result arrives, while the
        // profile tab's own copy is awaited instead.
        assertEquals("Ravi Student", text(host.fragment.getView(), R.id.tvUserName));
        await(() -> "Ravi Student".equals(text(profile, R.id.tvUsername)));

        profile.findViewById(R.id.personalInfoEditBtn).performClick();
        StudentPersonalInfoEditingActivity personal = started(StudentPersonalInfoEditingActivity.class);
        ((EditText) personal.findViewById(R.id.tvAddressPinCode)).setText("110002");
        ((EditText) personal.findViewById(R.id.tvMotherName)).setText("Sita");
        personal.findViewById(R.id.saveBtn).performClick();
        // Waiting for mother_name shows the save landed; father_name, which the form never
        // touched, must still read Mohan, so saving keeps the personal_info keys already stored.
        await(() -> student().getAsJsonObject("personal_info").has("mother_name"));
        assertEquals("Sita", Json.str(student().getAsJsonObject("personal_info"), "mother_name"));
        assertEquals("110002", Json.str(student().getAsJsonObject("personal_info"), "address_pin_code"));
        assertEquals("Mohan", Json.str(student().getAsJsonObject("personal_info"), "father_name"));

        profile.findViewById(R.id.educationalInfoEditBtn).performClick();
        StudentEducationalDetailEditingActivity education = started(StudentEducationalDetailEditingActivity.class);
        ((EditText) education.findViewById(R.id.tv12Marks)).setText("85.5");
        ((EditText) education.findViewById(R.id.tvSchoolName)).setText("City School");
        education.findViewById(R.id.saveBtn).performClick();
        await(() -> education.getString(R.string.Updated_Successfully).equals(snackbar(education.getWindow().getDecorView())));
        // marks_12 is stored as a number: 85.5 typed as text comes back as the double 85.5,
        // compared with zero tolerance.
        assertEquals(85.5, student().getAsJsonObject("educational_info").get("marks_12").getAsDouble(), 0);
        back(education);
        await(() -> "City School".equals(text(profile, R.id.tvSchoolName)));
        assertEquals("85.5", text(profile, R.id.tv12Marks));
    }

    /** A photo picked from the gallery goes through the crop screen, whose copy is then uploaded. */
    private void pickAndCrop() {
        host.fragment.getView().findViewById(R.id.editProfileImage).performClick();
        // The photo dialog's gallery button starts the picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallerydialogbtn).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        // A file from photo() in the cache directory is returned as the picked image; the host
        // then starts the crop screen, read next.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(host.getCacheDir(), "pick.jpg"))));
        Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
        File cropped = photo(host.getCacheDir(), "cropped.jpg");
        // The cropped file is returned under UCrop.EXTRA_OUTPUT_URI, the extra UCrop's output URI
        // travels in, and this file is the copy that gets uploaded.
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
    }

    @Test
    public void aPickedAndCroppedPhotoBecomesTheProfilePhoto() {
        open();
        pickAndCrop();
        // Waits for the upload to set profileimage on the user document.
        await(() -> student().has("profileimage"));
        String path = Json.str(student(), "profileimage");
        // The path saved on the user must also become Config's stored user image.
        await(() -> path.equals(Config.getUserImage()));
        // The backend must hold non-empty bytes at that path.
        assertTrue(backend.readFile(path).length > 0);
    }

    @Test
    public void settingsAreSavedAboutShowsTheInstituteAndLogOutClearsTheSession() {
        open();
        // The institute's contact email is added after the profile opens; About reads it only when
        // it is opened later.
        backend.store().modify("institutes", INSTITUTE_ID, i -> i.add("contact_info", Json.obj("email", "office@demo.example")));
        ((ViewPager) host.fragment.getView().findViewById(R.id.pager)).setCurrentItem(5);
        // Page 5 of the pager is the settings tab, which is awaited until its view exists.
        View settings = tab(StudentProfileSettingTab.class);
        View vibrate = settings.findViewById(R.id.sVibrateOnNotification);
        // The switch is marked pressed before the click, as a user's touch would leave it.
        vibrate.setPressed(true);
        vibrate.performClick();
        await(() -> student().has("device_settings"));
        // Turning vibration on is saved as enable_vibration true under device_settings.
        assertTrue(student().getAsJsonObject("device_settings").get("enable_vibration").getAsBoolean());
        await(() -> host.getString(R.string.Setting_Update_Successfully).equals(snackbar(settings)));

        settings.findViewById(R.id.btnAbout).performClick();
        // About is started plainly, not for a result, so getNextStartedActivity reads it.
        Intent about = shadowOf(host).getNextStartedActivity();
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        View root = aboutUs.getWindow().getDecorView();
        await(() -> "Demo Coaching".equals(text(root, R.id.txtName)));
        assertEquals("office@demo.example", text(root, R.id.txtEmail));

        settings.findViewById(R.id.btnLogout).performClick();
        // Log out empties the JWT token and starts the splash screen.
        assertEquals("", Config.getJwtToken());
        assertEquals("com.melderio.example.SplashScreenV2", shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheProfileBeforeItsRequestsAndASettingFailIsQuiet() throws Exception {
        Config.setUserName("");
        // The server handed back by hangingServer is closed only after the profile fragment is
        // removed, so the settings save and photo upload started here fail while no fragment is
        // left to take their answers.
        Closeable server = hangingServer();
        open();
        ((ViewPager) host.fragment.getView().findViewById(R.id.pager)).setCurrentItem(5);
        View vibrate = tab(StudentProfileSettingTab.class).findViewById(R.id.sVibrateOnNotification);
        vibrate.setPressed(true);
        vibrate.performClick();
        pickAndCrop();   // the photo's upload is under way too
        // commitNow removes the fragment at once, before the server is closed.
        host.getSupportFragmentManager().beginTransaction().remove(host.fragment).commitNow();
        server.close();
        // The test has no assertion of its own: it passes if nothing throws during the 500 ms that
        // follow.
        long settled = System.currentTimeMillis() + 500;   // every failure has arrived by then
        await(() -> System.currentTimeMillis() > settled);
    }

    /**
     * Moves the pager to the position, waits for that tab's view, then waits until the list holds
     * at least one row from the given adapter.
     */
    private RecyclerView page(int position, Class<? extends Fragment> type, int listId, Class<?> adapter) {
        ((ViewPager) host.fragment.getView().findViewById(R.id.pager)).setCurrentItem(position);
        RecyclerView list = tab(type).findViewById(listId);
        await(() -> rows(list, adapter) > 0);
        return list;
    }

    @Test
    public void theTabsShowAttendanceTestResultsPurchasesAndPaymentsOfTheStudent() {
        String batchId = seedBatch("Physics");
        // One present and one absent day for the same batch give the 1/2 shown in the attendance
        // row.
        seedAttendance(batchId, attendanceDate(-2), true);
        seedAttendance(batchId, attendanceDate(-1), false);
        // The test and its result are inserted so the result tab has a row whose _id the view
        // button must pass on.
        JsonObject test = backend.store().insert("tests", Json.obj("batch_id", batchId, "name", "Unit test 1", "type", 1,
                "status", 3, "created_at", daysFromNow(-3)));
        JsonObject result = backend.store().insert("test_results", Json.obj("test_id", Json.str(test, "_id"),
                "student_id", STUDENT_ID, "marks_scored", 42, "total_marks", 50, "created_at", daysFromNow(-3)));
        JsonObject course = backend.store().insert("courses", Json.obj("institute_id", INSTITUTE_ID, "name", "JEE Maths"));
        // The purchase amount 49900 shows as 499.0, so the tab divides the stored amount by 100.
        backend.store().insert("purchases", Json.obj("type", "course", "course_id", Json.str(course, "_id"),
                "student_id", STUDENT_ID, "institute_id", INSTITUTE_ID, "amount", 49900, "gateway_type", "razorpay",
                "status", "success", "created_at", daysFromNow(-4)));
        // An installment of 1200 for the Physics batch, shown on the payments tab with the batch
        // name and the plain amount.
        backend.store().insert("batch_fee_payments", Json.obj("institute_id", INSTITUTE_ID, "batch_id", batchId,
                "student_id", STUDENT_ID, "installment", 1, "complete", false, "type", 1, "amount", 1200,
                "marked_by", TEACHER_ID, "marked_at", daysFromNow(-6)));
        open();

        // Pages 1 to 4 are attendance, test results, purchases and payments, each opened through
        // page().
        RecyclerView attendance = page(1, StudentProfileAttentanceTab.class, R.id.rvAttendance, StudentProfileAttendanceTabAda.class);
        assertEquals("1/2", text(row(attendance, 0), R.id.tvAttendance));
        assertEquals("Physics", text(row(attendance, 0), R.id.tvBatchName));
        assertEquals(host.getString(R.string.Teacher_Name) + ": Demo Teacher", text(row(attendance, 0), R.id.tvTeacherName));

        RecyclerView results = page(2, StudentProfileTestResultFragment.class, R.id.rvTestResult, StudentProfileTestTabAda.class);
        // Marks of 42 out of 50 show as 42.0/50.0, so both numbers are formatted as doubles.
        assertEquals("42.0/50.0", text(row(results, 0), R.id.tvTestScore));
        row(results, 0).findViewById(R.id.btnTestViewResult).performClick();
        Intent opened = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(TestWebStudentResultActivity.class.getName(), opened.getComponent().getClassName());
        // The result screen is started with the result document's _id as resultId.
        assertEquals(Json.str(result, "_id"), opened.getStringExtra("resultId"));

        RecyclerView purchases = page(3, StudentProfilePurchaseFragment.class, R.id.rvTest, StudentProfilePurchasesTabAda.class);
        assertEquals("JEE Maths", text(row(purchases, 0), R.id.tvTestSeriesName));
        assertEquals(host.getString(R.string.AMOUNT_Rs) + ": 499.0", text(row(purchases, 0), R.id.tvTestSeriesPrice));

        RecyclerView payments = page(4, StudentProfilePaymentsFragment.class, R.id.rvPayment, StudentProfilePaymentsTabAda.class);
        assertEquals(host.getString(R.string.Batch_Name) + ": Physics", text(row(payments, 0), R.id.tvBatchName));
        assertEquals(host.getString(R.string.Rs) + " 1200", text(row(payments, 0), R.id.tvPrice));
    }
}
