/*
 * Extends StartTest, whose follow, pass, started and snackbar helpers move from screen to screen
 * and read the results. Before each test the device's ANDROID_ID is set to "this-device", which
 * the app reports as its device id. The first test walks from a rejected login on a new device
 * through a pending request to approval. The second presses the report button on the logged-out
 * screen and checks the session is cleared.
 */
package com.melderio.example.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.SplashScreenV2;
import com.melderio.example.config.Config;
import com.melderio.example.student.view.activity.StudentDashboardActivity;
import com.melderio.example.views.activities.NewDeviceAlert;
import com.melderio.example.views.activities.RequestAccess;
import com.melderio.example.views.activities.SecurityLoggedOut;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A student whose institute allows one device per student: a new device asks for access, the
 * institute approves it, and a forced logout.
 */
public class DeviceTest extends StartTest {

    @Before
    public void thisDevice() {
        // Written per test into the secure settings, where the app reads it as the device's
        // identity.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "this-device");
    }

    @Test
    public void aNewDeviceAsksForAccessUntilApproved() {
        // Both single-device settings are turned on for the institute.
        backend.store().modify("institutes", INSTITUTE_ID, i -> i.add("settings",
                Json.obj("student_single_device", true, "single_device_permission", true)));
        // The stored device differs from "this-device", so this device counts as new.
        backend.store().modify("users", STUDENT_ID, u -> u.addProperty("device_imei", "first-phone"));
        signInAs(STUDENT);
        Robolectric.buildActivity(StudentDashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentDashboardActivity.class).putExtra("login", true)).setup();
        // Opening the dashboard with "login" set leads to the new-device alert.
        NewDeviceAlert alert = follow(NewDeviceAlert.class);
        assertTrue(Config.getSingleDeviceMode());
        // Both flags are stored in Config by the time the alert shows.
        assertTrue(Config.getNewDevice());

        alert.findViewById(R.id.mbRequest).performClick();
        String sent = alert.getString(R.string.Device_Register_Successfully);
        await(() -> sent.equals(snackbar(alert)));
        // The request is stored as pending with this device's id, and Config keeps its _id for
        // later checks.
        JsonObject request = backend.store().findOne("device_requests", "user_id", STUDENT_ID);
        assertEquals("this-device", Json.str(request, "imei"));
        assertEquals("pending", Json.str(request, "status"));
        assertEquals(Json.str(request, "_id"), Config.getRequestId());
        pass(2000);
        // After pass(2000), the next screen is RequestAccess.
        RequestAccess access = follow(RequestAccess.class);

        access.findViewById(R.id.mbCheck).performClick();
        // While the request is pending, each check answers with this message.
        await(() -> "Your request is still pending".equals(snackbar(access)));

        // The institute approves the request (the teacher's requests screen, acceptAction).
        backend.store().update("device_requests", Json.str(request, "_id"), Json.obj("status", "approved"));
        // After approval, the same check shows the registration message.
        access.findViewById(R.id.mbCheck).performClick();
        await(() -> sent.equals(snackbar(access)));
        pass(2000);
        follow(StudentDashboardActivity.class);
        // Approval moves this device onto the user and resets the request time to 0.
        assertEquals("this-device", Json.str(backend.store().findById("users", STUDENT_ID), "device_imei"));
        assertEquals(0, Config.getRequestTime());
    }

    @Test
    public void aForcedLogoutClearsTheSessionAndStartsAgain() {
        signInAs(STUDENT);
        SecurityLoggedOut screen = Robolectric.buildActivity(SecurityLoggedOut.class).setup().get();
        screen.findViewById(R.id.mbReport).performClick();
        // The report button starts the next screen; started() returns its intent.
        Intent next = started();
        assertEquals(SplashScreenV2.class.getName(), next.getComponent().getClassName());
        // The AND picks out CLEAR_TASK among any other flags, so the new start replaces the whole
        // task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Config.getJwtToken());
        assertEquals("", Config.getUserType());
        // The session is emptied and the screen finishes.
        assertTrue(screen.isFinishing());
    }
}
