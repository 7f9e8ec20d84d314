/*
 * Drives the launcher through stored login states and checks which activity it opens once its
 * delay has passed. Each case sets values on Config, builds a fresh launcher through route(),
 * advances the main looper three seconds and reads the intent it started. The Config changes
 * accumulate: every setting stays in force for the assertions after it, so the order of the steps
 * decides each expected screen.
 */
package com.melderio.example.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.melderio.example.SplashScreenV2;
import com.melderio.example.config.Config;
import com.melderio.example.parent.view.activity.ParentHomeActivity;
import com.melderio.example.student.view.activity.StudentDashboardActivity;
import com.melderio.example.teacher.views.activity.TeacherDashboardActivity;
import com.melderio.example.views.activities.NewDeviceAlert;
import com.melderio.example.views.activities.RequestAccess;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The launcher routes by the role and device state a login left.
 */
public class SplashTest extends StartTest {

    /** The screen the launcher opens once its delay has passed. */
    private static String route() {
        // A new launcher on every call, so each route reflects the Config values set just before
        // the call.
        Robolectric.buildActivity(SplashScreenV2.class).setup();
        assertNull("opened before its delay", started());
        // The assertion above proves nothing starts early; 3000 ms of looper time is then expected
        // to cover the whole delay.
        pass(3000);
        Intent next = started();
        // A null intent yields null, so a launcher that opens nothing fails the equality check
        // instead of throwing.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theLauncherRoutesByStoredRoleAndDeviceState() {
        Config.setUserType("T");
        assertEquals(TeacherDashboardActivity.class.getName(), route());
        Config.setUserType("P");
        assertEquals(ParentHomeActivity.class.getName(), route());

        // A student: the dashboard, unless this device still waits for the institute's approval.
        Config.setUserType("S");
        assertEquals(StudentDashboardActivity.class.getName(), route());
        // With single-device mode and its check both on, a device flagged new goes to the alert,
        // and clearing the flag returns the student to the dashboard.
        Config.setSingleDeviceMode(true);
        Config.setSingleDeviceModeCheck(true);
        Config.setNewDevice(true);
        assertEquals(NewDeviceAlert.class.getName(), route());
        Config.setNewDevice(false);
        assertEquals(StudentDashboardActivity.class.getName(), route());
        Config.setSingleDeviceMode(false);
        // A request one minute old is expected to route to RequestAccess, while one six minutes
        // old no longer does.
        Config.setRequestTime(System.currentTimeMillis() - 60_000);
        assertEquals(RequestAccess.class.getName(), route());
        Config.setRequestTime(System.currentTimeMillis() - 6 * 60_000);
        assertEquals(StudentDashboardActivity.class.getName(), route());
        // With boarding off, even a request made this instant leads to the dashboard.
        Config.setIsBoarding(false);
        Config.setRequestTime(System.currentTimeMillis());
        assertEquals(StudentDashboardActivity.class.getName(), route());
    }
}
