/*
 * Robolectric tests for the student batch screen, ClassListStudentFragment, with its all-batches
 * and enrolled-batches pages, hosted through StoreTest's host helper. Each test starts from three
 * seeded batches: a free one, a private one that takes requests, and a paid one the student is
 * already actively enrolled in. The tests click a row's button and check the row's label, the
 * enrolment document written to the store, and the dialog or message shown. Two more tests remove
 * a screen while its refresh check, answered with 401, is still pending, and expect the error text
 * in the removed view.
 */
package com.melderio.example.student.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.student.view.fragment.HomeFragment;
import com.melderio.example.student.view.fragment.batch.AllBatchFragment;
import com.melderio.example.student.view.fragment.batch.ClassListStudentFragment;
import com.melderio.example.student.view.fragment.batch.EnrolledBatchFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The batch tab: all and enrolled batches, joining a free batch, asking for a private one.
 */
public class BatchStudentTest extends StoreTest {

    /**
     * The seeded free and private batches, kept so tests can find their enrolments by _id.
     */
    private JsonObject free, priv;

    @Before
    public void seed() {
        signInAs(STUDENT);
        free = batch("Algebra", Json.obj("type", "free"));
        priv = batch("Olympiad", Json.obj("type", "priv", "request", true));
        // The paid batch is enrolled as active, so it shows Enrolled on the all page and is the
        // only row on the enrolled page.
        enrol(batch("Physics", Json.obj("type", "ot", "ot_amount", 1000, "validity", 6)), "active");
    }

    /**
     * Finds the given page through StoreTest's page helper and returns its list.
     */
    private RecyclerView list(Host host, Class<? extends androidx.fragment.app.Fragment> tab) {
        return page(host, tab).getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void listsAllAndEnrolledBatchesAndJoinsAFreeOne() {
        Host host = host(new ClassListStudentFragment(""));
        // A count of 3 means all seeded batches have loaded.
        await(() -> list(host, AllBatchFragment.class).getChildCount() == 3);
        RecyclerView all = list(host, AllBatchFragment.class);
        assertTrue(shows(row(all, "Physics"), "Enrolled"));
        assertTrue(shows(row(all, "Olympiad"), "Private"));
        await(() -> list(host, EnrolledBatchFragment.class).getChildCount() == 1);
        assertTrue(shows(list(host, EnrolledBatchFragment.class), "Physics"));

        // Joining the free batch takes one click: the row turns Enrolled and an active enrolment
        // is stored.
        row(all, "Algebra").findViewById(R.id.mbView).performClick();
        await(() -> rowShows(list(host, AllBatchFragment.class), "Algebra", "Enrolled"));
        JsonObject enrolment = backend.store().findOne("enrolments", "batch_id", Json.str(free, "_id"));
        assertEquals("active", Json.str(enrolment, "status"));
    }

    @Test
    public void asksOnceToJoinAPrivateBatch() {
        Host host = host(new ClassListStudentFragment(""));
        await(() -> list(host, AllBatchFragment.class).getChildCount() == 3);
        row(list(host, AllBatchFragment.class), "Olympiad").findViewById(R.id.mbView).performClick();
        // A private batch is not joined but requested, and the enrolment is stored with status
        // requested.
        await(() -> rowShows(list(host, AllBatchFragment.class), "Olympiad", "Requested"));
        assertEquals("requested", Json.str(backend.store().findOne("enrolments", "batch_id", Json.str(priv, "_id")), "status"));

        // A second click on the requested batch shows the already-sent dialog, and the store still
        // holds a single enrolment for it.
        row(list(host, AllBatchFragment.class), "Olympiad").findViewById(R.id.mbView).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "You have already sent a request for this batch."));
        assertEquals(1, backend.store().find("enrolments", "batch_id", Json.str(priv, "_id")).size());
    }

    @Test
    public void aBlockedStudentCannotJoinAgain() {
        // The blocked enrolment is stored before the screen opens, and the click must leave its
        // status as blocked.
        enrol(free, "blocked");
        Host host = host(new ClassListStudentFragment(""));
        await(() -> list(host, AllBatchFragment.class).getChildCount() == 3);
        row(list(host, AllBatchFragment.class), "Algebra").findViewById(R.id.mbView).performClick();
        await(() -> shows(host.getWindow().getDecorView(), "You are blocked"));
        assertEquals("blocked", Json.str(backend.store().findOne("enrolments", "batch_id", Json.str(free, "_id")), "status"));
    }

    @Test
    public void leavingTheEnrolledBatchesBeforeTheRefreshCheckIsRefusedStillSaysSo() {
        leaveBeforeTheRefusedRefreshCheck(new EnrolledBatchFragment());
    }

    @Test
    public void leavingHomeBeforeTheRefreshCheckIsRefusedStillSaysSo() {
        leaveBeforeTheRefusedRefreshCheck(new HomeFragment());
    }

    /** Removes the screen before the refresh check's 401 is handled; the error still shows in the left view. */
    private void leaveBeforeTheRefusedRefreshCheck(Fragment screen) {
        // An empty stored batch list is set before the screen is hosted.
        Config.setAllBatchStudent("[]");
        Config.setJwtToken("expired");   // the check answers 401
        Host host = host(screen);
        // The view is kept before removal because getView() returns null once the fragment's view
        // is destroyed.
        View left = screen.getView();
        host.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        await(() -> shows(left, host.getString(R.string.server_error_try)));
    }
}
