/*
 * Drives the teacher dashboard's profile area inside a FragmentHost activity. open() sets the
 * TeacherProfileFragment factory and builds the host, and tab() returns the view of a child
 * fragment. Edit screens that the host starts for a result are built by started(). returnToHost()
 * then answers them using lastStarted, so the two calls must come in that order for the same
 * screen. Photo flows go through pickAndCrop(), which returns a picked file and then a cropped
 * file as activity results. Each test checks views against the backend store once the server has
 * handled the requests.
 */
package com.melderio.example.teacher.institute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.views.activity.editProfile.TeacherBasicInfoEditingActivity;
import com.melderio.example.teacher.views.activity.editProfile.TeacherEducationalDetailEditingActivity;
import com.melderio.example.teacher.views.activity.editProfile.TeacherInstituteInfoEditingActivity;
import com.melderio.example.teacher.views.activity.editProfile.TeacherPersonalInfoEditingActivity;
import com.melderio.example.teacher.views.activity.editProfile.TeacherProfileStudentHomeEditingActivity;
import com.melderio.example.teacher.views.fragment.SecurityFragment;
import com.melderio.example.teacher.views.fragment.TeacherProfileFragment;
import com.melderio.example.teacher.views.fragment.TeacherProfileInstituteTab;
import com.melderio.example.teacher.views.fragment.TeacherProfileTab;
import com.melderio.example.views.BaseView.Env;
import com.melderio.example.views.Fargment.TeacherProfileSettingTabFragment;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;
import java.io.File;

/**
 * The profile tab of the teacher dashboard: own profile and photo, institute info, logo and
 * student-home banners, security switches and settings.
 */
public class ProfileTest extends InstituteTest {

    /**
     * Set by open() or built directly by a test; tab(), started() and returnToHost() all work on
     * it.
     */
    private FragmentHost host;

    @Before
    public void openProfile() {
        signInAs(TEACHER);
        // Camera and storage permissions are granted up front, so photo pickers start without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void open() {
        // FragmentHost.tab is static, so it must be set before the host is built and stays in
        // effect for later builds in the same test.
        FragmentHost.tab = TeacherProfileFragment::new;
        host = Robolectric.buildActivity(FragmentHost.class).setup().get();
    }

    private View tab(Class<? extends Fragment> type) {
        // Throws an AssertionError naming the class when no fragment of that type is found,
        // instead of returning null.
        return fragments(host.getSupportFragmentManager()).filter(type::isInstance).findFirst()
                .orElseThrow(() -> new AssertionError("no " + type.getSimpleName())).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private JsonObject institute() {
        return backend.store().findById("institutes", INSTITUTE);
    }

    /** Runs the screen the host started for a result, and hands its result back to the host. */
    private <T extends Activity> T started(Class<T> type) {
        // Takes the next start-for-result recorded on the host and checks its target before
        // building the screen from the same intent, so its extras arrive.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // Kept for returnToHost, because Robolectric matches a returned result to its request
        // through this intent.
        lastStarted = started.intent;
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private Intent lastStarted;

    private void returnToHost(Activity screen) {
        // Hands the screen's result code and data back to the host as if the screen had finished.
        shadowOf(host).receiveResult(lastStarted, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A picked photo goes through the crop screen; the cropped copy is what the screen then sends. */
    private void pickAndCrop(Activity screen, Activity cropHost) {
        // The picker's result carries the chosen file; the screen then starts the crop activity
        // from cropHost, whose result carries the cropped copy under UCrop.EXTRA_OUTPUT_URI.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = photo(screen.getCacheDir(), "pick.jpg");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(cropHost).getNextStartedActivityForResult().intent;
        File cropped = photo(screen.getCacheDir(), "cropped.jpg");
        shadowOf(cropHost).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
    }

    @Test
    public void ownProfileIsEditedAndANewPhotoUploaded() {
        open();
        View profile = tab(TeacherProfileTab.class);
        // The signed-in user's record is stored under ADMIN; an email is set here to exercise the
        // edit form's email field.
        backend.store().modify("users", ADMIN, u -> u.addProperty("email", "demo@example.com"));
        assertEquals("Demo Teacher", text(host.fragment.getView(), R.id.tvUserName));

        profile.findViewById(R.id.basicProfileEditBtn).performClick();
        TeacherBasicInfoEditingActivity edit = started(TeacherBasicInfoEditingActivity.class);
        ((EditText) edit.findViewById(R.id.tvEmail)).setText("not an email");
        edit.findViewById(R.id.saveBtn).performClick();
        // An invalid email blocks the save and shows this message.
        await(() -> edit.getString(R.string.Please_Enter_Proper_Email_Address).equals(snackbar(edit)));
        ((EditText) edit.findViewById(R.id.tvEmail)).setText("demo@example.com");
        ((EditText) edit.findViewById(R.id.tvUsername)).setText("Dr. Demo");
        edit.findViewById(R.id.saveBtn).performClick();
        await(() -> edit.getString(R.string.Updated_Successfully).equals(snackbar(edit)));
        assertEquals("Dr. Demo", Json.str(backend.store().findById("users", ADMIN), "name"));
        edit.findViewById(R.id.backBtn).performClick();
        // Returning the edit screen's result makes the profile reload: the header shows the new
        // name at once, and the tab after its reload.
        returnToHost(edit);
        assertEquals("Dr. Demo", text(host.fragment.getView(), R.id.tvUserName));
        await(() -> "Dr. Demo".equals(text(profile, R.id.tvUsername)));

        profile.findViewById(R.id.personalInfoEditBtn).performClick();
        TeacherPersonalInfoEditingActivity personal = started(TeacherPersonalInfoEditingActivity.class);
        ((EditText) personal.findViewById(R.id.tvAddress)).setText("12 Park Street");
        personal.findViewById(R.id.tvDateOfBirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 2 is the third month, which the profile later
        // shows by name.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date callback run before the save is pressed.
        later(0);
        personal.findViewById(R.id.saveBtn).performClick();
        await(() -> personal.getString(R.string.Updated_Successfully).equals(snackbar(personal)));
        assertEquals("12 Park Street", Json.str(backend.store().findById("users", ADMIN).getAsJsonObject("personal_info"), "address"));
        personal.findViewById(R.id.backBtn).performClick();
        returnToHost(personal);
        await(() -> "5-March-1990".equals(text(profile, R.id.tvDateOfBirth)));
        profile.findViewById(R.id.educationalInfoEditBtn).performClick();
        TeacherEducationalDetailEditingActivity educational = started(TeacherEducationalDetailEditingActivity.class);
        ((EditText) educational.findViewById(R.id.tvSchoolName)).setText("City School");
        ((EditText) educational.findViewById(R.id.tv10Marks)).setText("88");
        educational.findViewById(R.id.saveBtn).performClick();
        await(() -> educational.getString(R.string.Updated_Successfully).equals(snackbar(educational)));
        assertEquals("City School", Json.str(backend.store().findById("users", ADMIN).getAsJsonObject("educational_info"), "school_name"));
        educational.findViewById(R.id.backBtn).performClick();
        returnToHost(educational);
        // Marks come back as a number, so 88 typed in is shown as "88.0".
        await(() -> "88.0".equals(text(profile, R.id.tv10Marks)));

        host.fragment.getView().findViewById(R.id.editProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallerydialogbtn).performClick();
        // The host both starts the picker and receives the crop, because the profile fragment
        // inside it runs the photo flow.
        pickAndCrop(host, host);
        await(() -> backend.store().findById("users", ADMIN).has("profileimage"));
        // After the upload, Config's cached user image matches the stored path.
        await(() -> Json.str(backend.store().findById("users", ADMIN), "profileimage").equals(Config.getUserImage()));
    }

    @Test
    public void instituteInfoIsSavedAndAnInvalidEmailRefused() {
        open();
        View institute = tab(TeacherProfileInstituteTab.class);
        // Waits for the institute to load before opening its editor.
        await(() -> "Demo Coaching".equals(text(institute, R.id.tvUsername)));
        institute.findViewById(R.id.instituteInfoEditBtn).performClick();
        TeacherInstituteInfoEditingActivity edit = started(TeacherInstituteInfoEditingActivity.class);
        ((EditText) edit.findViewById(R.id.tvEmail)).setText("office@");
        edit.findViewById(R.id.saveBtn).performClick();
        await(() -> "Please enter correct Email id".equals(snackbar(edit)));

        ((EditText) edit.findViewById(R.id.tvEmail)).setText("office@demo.example");
        ((EditText) edit.findViewById(R.id.tvTicker)).setText("Admissions open");
        ((EditText) edit.findViewById(R.id.tvWebsite)).setText("https://demo.example");
        edit.findViewById(R.id.saveBtn).performClick();
        await(() -> edit.getString(R.string.Updated_Successfully).equals(snackbar(edit)));
        assertEquals("Admissions open", Json.str(institute(), "ticker"));
        // Contact and social fields are saved inside nested objects of the institute document.
        assertEquals("office@demo.example", Json.str(institute().getAsJsonObject("contact_info"), "email"));
        assertEquals("https://demo.example", Json.str(institute().getAsJsonObject("social_media"), "website"));

        edit.findViewById(R.id.uploadLogoBtn).performClick();
        pickAndCrop(edit, edit);
        await(() -> institute().has("picture"));
        edit.findViewById(R.id.backBtn).performClick();
        returnToHost(edit);
        await(() -> "Admissions open".equals(text(institute, R.id.tvTicker)));
    }

    @Test
    public void aNewBannerRefreshesTheInstituteTabOnReturn() {
        open();
        View institute = tab(TeacherProfileInstituteTab.class);
        await(() -> "Demo Coaching".equals(text(institute, R.id.tvUsername)));
        institute.findViewById(R.id.studentHomeEditBtn).performClick();
        TeacherProfileStudentHomeEditingActivity banners = started(TeacherProfileStudentHomeEditingActivity.class);
        banners.findViewById(R.id.ivBanner2).performClick();
        pickAndCrop(banners, banners);
        await(() -> institute().has("student_home_banner_2"));

        // The name is changed in the store while the banner screen is open, so seeing it after
        // return shows the tab reloaded rather than keeping its old data.
        backend.store().modify("institutes", INSTITUTE, i -> i.addProperty("name", "Demo Academy"));
        banners.findViewById(R.id.backBtn).performClick();
        returnToHost(banners);
        await(() -> "Demo Academy".equals(text(institute, R.id.tvUsername)));
    }

    @Test
    public void securitySwitchesAndSettingsAreSaved() {
        // An existing setting that must survive the screenshot toggle; the later check shows the
        // save keeps it.
        backend.store().modify("institutes", INSTITUTE, i -> i.add("settings", Json.obj("emulator_protection", true)));
        open();
        View security = tab(SecurityFragment.class);
        CompoundButton screenshot = security.findViewById(R.id.swtScreenshot);
        await(((CompoundButton) security.findViewById(R.id.swtEmulator))::isChecked);
        View settings = tab(TeacherProfileSettingTabFragment.class);
        CompoundButton vibrate = settings.findViewById(R.id.sVibrateOnNotification);
        // Marked pressed first, as a real touch leaves it, before the click toggles it.
        vibrate.setPressed(true);
        vibrate.performClick();
        screenshot.performClick();
        // The teacher leaves the profile before the server answers: what it accepted is kept.
        host.getSupportFragmentManager().beginTransaction().remove(host.fragment).commitNow();
        await(() -> backend.store().findById("users", ADMIN).has("device_settings"));
        assertTrue(backend.store().findById("users", ADMIN).getAsJsonObject("device_settings")
                .get("enable_vibration").getAsBoolean());

        await(() -> institute().has("settings") && institute().getAsJsonObject("settings").has("screenshot_protection"));
        JsonObject saved = institute().getAsJsonObject("settings");
        assertTrue(saved.get("screenshot_protection").getAsBoolean());
        assertTrue(saved.get("emulator_protection").getAsBoolean());
        // Config's screenshot mode also ends up on.
        await(Config::getScreenShotMode);
    }

    @Test
    public void theSettingsTabComesBackInANewProcess() {
        FragmentHost.tab = TeacherProfileFragment::new;
        ActivityController<FragmentHost> shown = Robolectric.buildActivity(FragmentHost.class).setup();
        Bundle saved = new Bundle();
        // Saves state and tears the activity down as the system does before the process dies.
        shown.pause().saveInstanceState(saved).stop().destroy();
        Env.currentActivity = null;   // a new process: no screen has set it yet
        FragmentHost.tab = Fragment::new;   // the profile comes back from the saved state alone
        host = Robolectric.buildActivity(FragmentHost.class).setup(saved).get();
        // The settings tab comes back with its own view, built only from the saved state.
        assertNotNull(tab(TeacherProfileSettingTabFragment.class).findViewById(R.id.sVibrateOnNotification));
    }

    @Test
    public void leavingTheProfileBeforeItsRequestsFailIsQuiet() throws Exception {
        Config.setUserName("");
        // server.close() comes after the fragment is removed, so the profile's requests fail only
        // once it is gone.
        Closeable server = hangingServer();
        open();
        host.fragment.getView().findViewById(R.id.editProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallerydialogbtn).performClick();
        pickAndCrop(host, host);   // the photo's upload is under way too
        host.getSupportFragmentManager().beginTransaction().remove(host.fragment).commitNow();
        server.close();
        // Waits half a second with nothing else to check, so any failure callback runs while the
        // test is still alive.
        long settled = System.currentTimeMillis() + 500;   // every failure has arrived by then
        await(() -> System.currentTimeMillis() > settled);
    }

    @Test
    public void aPhotoPermissionRefusedForGoodIsNotAskedForAgain() {
        open();
        int denied = PackageManager.PERMISSION_DENIED;
        // Answers request code 1 with all three permissions denied; the screen must not ask again.
        host.fragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{denied, denied, denied});
        assertNull(shadowOf(host).getLastRequestedPermission());
    }
}
