/*
 * Drives the teacher's request screens against the test backend and checks the stored records.
 * Each test seeds a batch that takes join requests, a student waiting to join it, and a second
 * student with a pending device request. The first test follows the whole path: the notification
 * screen's count, accepting and dismissing on the action screen, the result going back to the
 * notification screen, and the batch's student list. The other tests cover an empty selection, a
 * select-all dismissal and a screen with no requests at all.
 */
package com.melderio.example.teacher.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.views.activity.batch.PrivateBatchStudentsActivity;
import com.melderio.example.teacher.views.activity.notification.ActionTeacherActivity;
import com.melderio.example.teacher.views.activity.notification.NotificationTeacherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Join and device requests (NotificationTeacherActivity, ActionTeacherActivity ->
 * getNotificationAction, acceptAction, rejectAction).
 */
public class RequestsTest extends BatchTestBase {

    /**
     * Ids set by seed and read by the assertions; request holds the device request's record id.
     */
    private String priv, asha, request;

    /**
     * Opens a fresh action screen and expects n rows in its list. Each call replaces current, so
     * later lookups reach only the newest screen.
     */
    private RecyclerView actions(int n) {
        ActionTeacherActivity a = Robolectric.buildActivity(ActionTeacherActivity.class).setup().get();
        current = a;
        return rows(a.findViewById(R.id.recycler_view), n);
    }

    private ActionTeacherActivity current;

    /**
     * This makes two requests in all: Asha's join enrolment stays in the requested state and
     * Ravi's device request is pending. That is why the action screen first lists two rows.
     */
    private void seed() {
        priv = batch("Olympiad", "priv", "request", true);
        asha = student("Asha", "9100000001");
        enrol(priv, asha, "requested");
        String ravi = student("Ravi", "9100000002");
        request = Json.str(backend.store().insert("device_requests", Json.obj("user_id", ravi, "imei", "3579",
                "status", "pending")), "_id");
    }

    @Test
    public void acceptsAJoinRequestAndDismissesADeviceRequest() {
        seed();
        // The notification screen takes its count from Config, so 2 yields the "2 New Students"
        // label.
        Config.setNotificationCount(2);
        NotificationTeacherActivity notifications = Robolectric.buildActivity(NotificationTeacherActivity.class).setup().get();
        assertEquals("2 New Students", text(notifications, R.id.txtStudentCount));
        notifications.findViewById(R.id.rlStudent).performClick();
        Intent open = shadowOf(notifications).getNextStartedActivityForResult().intent;
        assertEquals(ActionTeacherActivity.class.getName(), open.getComponent().getClassName());

        RecyclerView rv = actions(2);
        // The batch chip narrows the list to join requests, which leaves only Asha's row.
        current.findViewById(R.id.chipBatch).performClick();
        rv = rows(rv, 1);
        assertEquals("Asha", text(row(rv, 0), R.id.txtName));
        assertEquals("Olympiad", text(row(rv, 0), R.id.txtDate));
        ((CheckBox) row(rv, 0).findViewById(R.id.student_name_checkbox)).setChecked(true);
        current.findViewById(R.id.fabSelect).performClick();
        await(() -> "Accept Successfully".equals(snackbar(current)));
        assertEquals("active", Json.str(enrolment(priv, asha), "status"));
        // The result code is checked only after the clock moves on 2000 ms, so the screen sets it
        // some time after the success snackbar.
        later(2000);
        assertEquals(110, shadowOf(current).getResultCode());

        // With Asha accepted, a reopened screen lists only Ravi's device request.
        rv = actions(1);
        assertEquals("Ravi", text(row(rv, 0), R.id.txtName));
        ((CheckBox) row(rv, 0).findViewById(R.id.student_name_checkbox)).setChecked(true);
        current.findViewById(R.id.fabDismiss).performClick();
        await(() -> "rejected".equals(Json.str(backend.store().findById("device_requests", request), "status")));

        // Handing the action screen's result code back to the notification screen makes it reload.
        // After that the count reaches zero and the main block is hidden.
        shadowOf(notifications).receiveResult(open, 110, null);
        await(() -> Config.getNotificationCount() == 0);
        assertEquals(View.GONE, notifications.findViewById(R.id.llMain).getVisibility());

        // the accepted student is now in the batch's list
        PrivateBatchStudentsActivity students = Robolectric.buildActivity(PrivateBatchStudentsActivity.class,
                new Intent().putExtra("batch_id", priv)).setup().get();
        rv = rows(students.findViewById(R.id.recycler_view), 1);
        assertEquals("Asha", text(row(rv, 0), R.id.txtName));
    }

    @Test
    public void nothingIsSentWithoutASelectionAndARejectedJoinIsGone() {
        seed();
        RecyclerView rv = actions(2);
        // With nothing ticked, the accept button only shows a snackbar, and the enrolment keeps
        // its requested state.
        current.findViewById(R.id.fabSelect).performClick();
        assertEquals("Please select atleast one request", snackbar(current));
        assertEquals("requested", Json.str(enrolment(priv, asha), "status"));

        // Select all then dismiss rejects both kinds of request. The join enrolment is deleted
        // outright, while the device request stays in the store marked rejected.
        current.findViewById(R.id.imvSelectAll).performClick();
        current.findViewById(R.id.fabDismiss).performClick();
        await(() -> enrolment(priv, asha) == null);
        assertNotNull(backend.store().findById("device_requests", request));
        assertEquals("rejected", Json.str(backend.store().findById("device_requests", request), "status"));
        assertNull(backend.store().findOne("enrolments", "status", "requested"));
    }

    @Test
    public void theFiltersWorkWhenThereAreNoRequests() {
        // Nothing is seeded here, so the list is hidden once loading ends. The filter and
        // select-all taps must still leave the empty-state block showing.
        ActionTeacherActivity a = Robolectric.buildActivity(ActionTeacherActivity.class).setup().get();
        await(() -> a.findViewById(R.id.recycler_view).getVisibility() == View.GONE);
        a.findViewById(R.id.chipBatch).performClick();
        a.findViewById(R.id.imvSelectAll).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llNoData).getVisibility());
    }
}
