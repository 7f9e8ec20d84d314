/*
 * Seeds private and one-time batches with enrolments, opens the batch screens with open(class,
 * batchId), and works their rows, filter chips, dialogs and save button. It then reads enrolments
 * back from the backend store. A private-batch save that succeeds ends with result code 103, while
 * a failed save keeps the screen open and stores no enrolment. The one-time tests check the row
 * captions, an access dialog whose valid_till follows the batch's validity in months, the split of
 * the tabs by valid_till, and that the tabs come back after the activity is recreated.
 */
package com.melderio.example.teacher.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.adapter.batches.PaidBatchViewPagerAdapter;
import com.melderio.example.teacher.views.activity.batch.ManagePaidStudentActivity;
import com.melderio.example.teacher.views.activity.batch.ManagePrivateStudentActivity;
import com.melderio.example.teacher.views.activity.batch.PaidBatchStudentsActivity;
import com.melderio.example.teacher.views.activity.batch.PrivateBatchStudentsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * Private batches (PrivateBatchStudentsActivity, ManagePrivateStudentActivity) and one-time paid
 * batches (PaidBatchStudentsActivity with its active and expired tabs, ManagePaidStudentActivity).
 */
public class PrivateAndPaidStudentsTest extends BatchTestBase {

    /**
     * These valid_till values lie on either side of the current time, so an enrolment lands in the
     * expired or the active tab.
     */
    static final String PAST = "2020-01-01T00:00:00.000Z", FUTURE = "2099-01-01T00:00:00.000Z";

    @Test
    public void addsAndRemovesStudentsOfAPrivateBatch() {
        String priv = batch("Olympiad", "priv");
        String asha = student("Asha", "9100000001");
        String ravi = student("Ravi", "9100000002");
        enrol(priv, asha, "active", "priv", Json.obj("added_at", "2024-02-01T10:00:00.000Z"));
        enrol(priv, SEED_STUDENT, "active", "priv", Json.obj("added_at", "2024-02-01T10:00:00.000Z"));
        ManagePrivateStudentActivity manage = open(ManagePrivateStudentActivity.class, priv);
        // the batch's students (selected) come first, then those not added
        RecyclerView rv = rows(manage.findViewById(R.id.recycler_view), 3);
        // The not-in-batch chip leaves only Ravi, and row 0 below is therefore Ravi.
        manage.findViewById(R.id.chipNotBatch).performClick();
        assertEquals("Ravi", text(row(rows(rv, 1), 0), R.id.txtName));
        row(rv, 0).findViewById(R.id.image).performClick();
        // Saving enrols the ticked Ravi, and the screen sets result code 103 when it finishes.
        manage.findViewById(R.id.fbCreateNew).performClick();
        await(() -> shadowOf(manage).getResultCode() == 103);
        // added_by records the signed-in teacher's name.
        assertEquals("Demo Teacher", Json.str(enrolment(priv, ravi).getAsJsonObject("priv").getAsJsonObject("added_by"), "name"));

        // every student is in the batch now: they are still listed and one can be taken out
        ManagePrivateStudentActivity again = open(ManagePrivateStudentActivity.class, priv);
        rv = rows(again.findViewById(R.id.recycler_view), 3);
        assertEquals("Asha", text(row(rv, 0), R.id.txtName));
        // Row 0 is Asha, who is already selected, so tapping her takes her out and saving deletes
        // her enrolment.
        row(rv, 0).findViewById(R.id.image).performClick();
        again.findViewById(R.id.fbCreateNew).performClick();
        await(() -> shadowOf(again).getResultCode() == 103);
        assertNull(enrolment(priv, asha));

        PrivateBatchStudentsActivity list = open(PrivateBatchStudentsActivity.class, priv);
        // Two students are left in the batch, and Ravi, added last, is in the second row.
        rv = rows(list.findViewById(R.id.recycler_view), 2);
        assertEquals("Ravi", text(row(rv, 1), R.id.txtName));
    }

    @Test
    public void aFailedSaveKeepsTheScreenOpen() {
        String priv = batch("Olympiad", "priv");
        student("Asha", "9100000001");
        ManagePrivateStudentActivity manage = open(ManagePrivateStudentActivity.class, priv);
        RecyclerView rv = rows(manage.findViewById(R.id.recycler_view), 2);
        row(rv, 1).findViewById(R.id.image).performClick();
        // Deleting the batch after the tick makes the server refuse the save.
        backend.store().remove("batches", priv);
        manage.findViewById(R.id.fbCreateNew).performClick();
        await(() -> snackbar(manage) != null);
        assertEquals("Server error, please try again", snackbar(manage));
        // The screen stays open with the error shown, and no enrolment is written.
        assertTrue(!manage.isFinishing());
        assertEquals(0, backend.store().count("enrolments"));
    }

    @Test
    public void givesAStudentAccessToAOneTimeBatch() {
        String ot = batch("Crash course", "ot", "ot_amount", 4500, "validity", 2);
        enrol(ot, student("Asha", "9100000001"), "active", "ot",
                Json.obj("purchased", true, "purchased_at", "2024-02-01T10:00:00.000Z", "valid_till", FUTURE));
        enrol(ot, SEED_STUDENT, "active", "ot",
                Json.obj("purchased", true, "purchased_at", "2024-02-01T10:00:00.000Z", "valid_till", FUTURE));
        String ravi = student("Ravi", "9100000002");
        ManagePaidStudentActivity manage = open(ManagePaidStudentActivity.class, ot);
        RecyclerView rv = rows(manage.findViewById(R.id.recycler_view), 3);
        // A purchased enrolment shows "Purchased on ..." and a student who is not enrolled shows
        // the not-yet text.
        assertTrue(text(row(rv, 0), R.id.txtMobileNumber).startsWith("Purchased on"));
        assertEquals("Not yet purchased or added", text(row(rv, 2), R.id.txtMobileNumber));
        manage.findViewById(R.id.chipNotBatch).performClick();
        assertEquals("Ravi", text(row(rows(rv, 1), 0), R.id.txtName));
        manage.findViewById(R.id.chipAll).performClick();
        // Switching back to all waits for the three rows again before row 2 is tapped.
        rows(rv, 3);
        // The row opens an access dialog, where imvCheck ticks access and btnOk grants it.
        row(rv, 2).findViewById(R.id.rel_new).performClick();
        View access = dialog().findViewById(R.id.imvCheck);
        access.performClick();
        dialog().findViewById(R.id.btnOk).performClick();
        await(() -> enrolment(ot, ravi) != null);
        JsonObject given = enrolment(ot, ravi).getAsJsonObject("ot");
        assertTrue(given.get("added").getAsBoolean());
        Instant till = Instant.parse(Json.str(given, "valid_till"));
        // The batch's validity is 2 months, so valid_till falls 59 to 62 days ahead. The window of
        // 55 to 63 days allows for that.
        assertTrue(till.isAfter(Instant.now().plus(55, ChronoUnit.DAYS)) && till.isBefore(Instant.now().plus(63, ChronoUnit.DAYS)));
        // Ravi was the last student not in the batch: the reloaded list still shows the batch
        RecyclerView reloaded = rv;
        await(() -> text(row(reloaded, 2), R.id.txtMobileNumber).startsWith("Added by Demo Teacher on"));
        assertEquals("Ravi", text(row(rv, 2), R.id.txtName));
    }

    @Test
    public void tabsSplitActiveFromExpiredAccess() {
        String ot = batch("Crash course", "ot", "ot_amount", 4500, "validity", 1);
        enrol(ot, student("Asha", "9100000001"), "active", "ot",
                Json.obj("purchased", true, "purchased_at", "2024-02-01T10:00:00.000Z", "valid_till", FUTURE));
        enrol(ot, student("Ravi", "9100000002"), "active", "ot", Json.obj("added", true, "added_at", PAST,
                "added_by", Json.obj("name", "Demo Teacher"), "valid_till", PAST));
        PaidBatchStudentsActivity a = open(PaidBatchStudentsActivity.class, ot);
        PaidBatchViewPagerAdapter tabs = (PaidBatchViewPagerAdapter) ((ViewPager) a.findViewById(R.id.vpLiveClass)).getAdapter();
        // Both tab fragments must exist before their lists can be read.
        await(() -> tabs.getCurrentFrag(1) != null);
        RecyclerView active = rows(tabs.getCurrentFrag(0).getView().findViewById(R.id.recycler_view), 1);
        assertEquals("Asha", text(row(active, 0), R.id.txtName));
        assertEquals("Active", text(row(active, 0), R.id.txtActive));
        RecyclerView expired = rows(tabs.getCurrentFrag(1).getView().findViewById(R.id.recycler_view), 1);
        assertEquals("Ravi", text(row(expired, 0), R.id.txtName));
        assertEquals("EXPIRED", text(row(expired, 0), R.id.txtActive));
        // The expired tab prefixes "Mr." to the added_by name.
        assertEquals("Added by Mr. Demo Teacher", text(row(expired, 0), R.id.txtBy));

        // The add button starts the one-time manage screen.
        a.findViewById(R.id.btnAddNew).performClick();
        assertEquals(ManagePaidStudentActivity.class.getName(), started(a).getComponent().getClassName());

        // Turned, the screen comes back with the tabs of the same batch.
        PaidBatchStudentsActivity turned = Robolectric.buildActivity(PaidBatchStudentsActivity.class, a.getIntent())
                .setup().recreate().get();
        PaidBatchViewPagerAdapter restored = (PaidBatchViewPagerAdapter) ((ViewPager) turned.findViewById(R.id.vpLiveClass)).getAdapter();
        await(() -> restored.getCurrentFrag(1) != null && restored.getCurrentFrag(1).getView() != null);
        assertEquals("Ravi", text(row(rows(restored.getCurrentFrag(1).getView().findViewById(R.id.recycler_view), 1), 0), R.id.txtName));
    }
}
