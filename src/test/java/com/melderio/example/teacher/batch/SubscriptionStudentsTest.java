/*
 * Subscription-batch tests. subscriptionBatch() stores a batch with two months of 2030 at 1200
 * each and keeps its id in sub, which students(), enrol and enrolment read, so each test calls it
 * first. The students screen is reached as a user would reach it: the detail activity's students
 * row is tapped, and its started intent is used to build the next activity. The tests cover giving
 * a month through the manage screen's dialog, the tab split by valid_till, and the purchases list
 * filtered by status.
 */
package com.melderio.example.teacher.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.adapter.batches.PaidSubscriptionBatchViewPagerAdapter;
import com.melderio.example.teacher.views.activity.batch.ClassDetailTeacherActivity;
import com.melderio.example.teacher.views.activity.batch.ManageSubcriptionStudentActivity;
import com.melderio.example.teacher.views.activity.batch.PaidPurchaseStudentsActivity;
import com.melderio.example.teacher.views.activity.batch.PaidSubcriptionBatchStudentsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Subscription batches: the active and expired tabs (PaidSubcriptionBatchStudentsActivity), giving
 * a month (ManageSubcriptionStudentActivity) and the batch's purchases (PaidPurchaseStudentsActivity).
 */
public class SubscriptionStudentsTest extends BatchTestBase {

    private String sub;

    private String subscriptionBatch() {
        // The assignment both stores the id in the field and returns it.
        return sub = batch("Regular 12", "sub", "validity", 2, "monthly", Json.arr(
                Json.obj("_id", "64c000000000000000000001", "month", 3, "year", 2030, "amount", 1200),
                Json.obj("_id", "64c000000000000000000002", "month", 4, "year", 2030, "amount", 1200)));
    }

    /** The students screen as the batch's detail screen opens it. */
    private PaidSubcriptionBatchStudentsActivity students() {
        ClassDetailTeacherActivity detail = Robolectric.buildActivity(ClassDetailTeacherActivity.class,
                new Intent().putExtra("batch_id", sub)).setup().get();
        // The batch name appears only once the detail has loaded, and the students row is tapped
        // after that.
        await(() -> detail.<android.widget.TextView>findViewById(R.id.txtBatchName).length() > 0);
        detail.findViewById(R.id.llStudents).performClick();
        // Building from started(detail) gives the students screen exactly the extras the detail
        // screen put in.
        return Robolectric.buildActivity(PaidSubcriptionBatchStudentsActivity.class, started(detail)).setup().get();
    }

    /**
     * added and purchased are always opposite, while year, added_at and added_by are fixed.
     */
    private static JsonObject month(int month, String validTill, boolean added) {
        return Json.obj("month", month, "year", 2030, "added", added, "purchased", !added, "valid_till", validTill,
                "added_at", "2024-02-01T10:00:00.000Z", "added_by", Json.obj("name", "Demo Teacher"));
    }

    @Test
    public void givesAStudentAMonth() {
        subscriptionBatch();
        // The seed student already holds month 3, valid until 2099.
        enrol(sub, SEED_STUDENT, "active", "sub", Json.arr(month(3, "2099-01-01T00:00:00.000Z", true)));
        String asha = student("Asha", "9100000001");
        PaidSubcriptionBatchStudentsActivity students = students();
        students.findViewById(R.id.btnAddNew).performClick();
        ManageSubcriptionStudentActivity manage = Robolectric.buildActivity(ManageSubcriptionStudentActivity.class,
                started(students)).setup().get();
        // Two rows are shown, and Asha, who is not enrolled, is row 1.
        RecyclerView rv = rows(manage.findViewById(R.id.recycler_view), 2);
        assertEquals("Asha", text(row(rv, 1), R.id.txtName));
        manage.findViewById(R.id.chipNotBatch).performClick();
        assertEquals("Asha", text(row(rows(rv, 1), 0), R.id.txtName));
        manage.findViewById(R.id.chipAll).performClick();
        rows(rv, 2);
        // A month ticked in a cancelled dialog is not given.
        row(rv, 1).findViewById(R.id.rel_new).performClick();
        Dialog cancelled = dialog();
        ((ViewGroup) cancelled.findViewById(R.id.llMonthPayment)).getChildAt(0).findViewById(R.id.chBox).performClick();
        cancelled.findViewById(R.id.btnCancel).performClick();
        row(rv, 1).findViewById(R.id.rel_new).performClick();
        dialog().findViewById(R.id.btnOk).performClick();
        assertEquals("Please select month do you want to add", snackbar(manage));
        assertNull(enrolment(sub, asha));
        row(rv, 1).findViewById(R.id.rel_new).performClick();
        Dialog months = dialog();
        ViewGroup list = months.findViewById(R.id.llMonthPayment);
        assertEquals(2, list.getChildCount());
        // Stored month 3 is shown as "April 2030", so months are counted from 0 here.
        assertEquals("April 2030", text(list.getChildAt(0), R.id.txtName));
        list.getChildAt(0).findViewById(R.id.chBox).performClick();
        months.findViewById(R.id.btnOk).performClick();
        await(() -> enrolment(sub, asha) != null);
        JsonObject given = enrolment(sub, asha).getAsJsonArray("sub").get(0).getAsJsonObject();
        assertEquals(3, given.get("month").getAsInt());
        // Access to April 2030 runs until the first moment of May 2030.
        assertEquals("2030-05-01T00:00:00.000Z", Json.str(given, "valid_till"));
        // Asha was the last student not in the batch: the reloaded list still shows the batch
        await(() -> text(row(rv, 1), R.id.txtMobileNumber).startsWith("Added by Demo Teacher on"));
        assertEquals("Asha", text(row(rv, 1), R.id.txtName));
    }

    @Test
    public void tabsSplitActiveFromExpiredSubscriptions() {
        subscriptionBatch();
        enrol(sub, student("Asha", "9100000001"), "active", "sub", Json.arr(month(3, "2099-01-01T00:00:00.000Z", true)));
        // Ravi's month ended in 2020, so he lands in the expired tab, and with added false his
        // month counts as purchased.
        enrol(sub, student("Ravi", "9100000002"), "active", "sub", Json.arr(month(3, "2020-01-01T00:00:00.000Z", false)));
        PaidSubcriptionBatchStudentsActivity a = students();
        PaidSubscriptionBatchViewPagerAdapter tabs =
                (PaidSubscriptionBatchViewPagerAdapter) ((ViewPager) a.findViewById(R.id.vpLiveClass)).getAdapter();
        await(() -> tabs.getCurrentFrag(1) != null);
        RecyclerView active = rows(tabs.getCurrentFrag(0).getView().findViewById(R.id.recycler_view), 1);
        assertEquals("Asha", text(row(active, 0), R.id.txtName));
        // A month the teacher added shows who added it and when.
        assertTrue(text(row(active, 0), R.id.txtDate).startsWith("Demo Teacher added this student on"));
        RecyclerView expired = rows(tabs.getCurrentFrag(1).getView().findViewById(R.id.recycler_view), 1);
        assertEquals("Ravi", text(row(expired, 0), R.id.txtName));
        assertTrue(text(row(expired, 0), R.id.txtDate).startsWith("Expired subscription on"));

        // Turned, the screen comes back with the tabs of the same batch.
        PaidSubcriptionBatchStudentsActivity turned = Robolectric.buildActivity(PaidSubcriptionBatchStudentsActivity.class,
                a.getIntent()).setup().recreate().get();
        PaidSubscriptionBatchViewPagerAdapter restored =
                (PaidSubscriptionBatchViewPagerAdapter) ((ViewPager) turned.findViewById(R.id.vpLiveClass)).getAdapter();
        await(() -> restored.getCurrentFrag(1) != null && restored.getCurrentFrag(1).getView() != null);
        // After recreate() each tab again shows its own student: Asha in the active tab and Ravi
        // in the expired one.
        assertEquals("Asha", text(row(rows(restored.getCurrentFrag(0).getView().findViewById(R.id.recycler_view), 1), 0), R.id.txtName));
        assertEquals("Ravi", text(row(rows(restored.getCurrentFrag(1).getView().findViewById(R.id.recycler_view), 1), 0), R.id.txtName));
    }

    @Test
    public void listsTheBatchPurchasesByStatus() {
        subscriptionBatch();
        String asha = student("Asha", "9100000001");
        // Asha has two purchases of this batch, one that succeeded and one that failed.
        backend.store().insert("purchases", Json.obj("batch_id", sub, "student_id", asha, "type", "batch", "amount", 120000,
                "gateway_type", "razorpay", "status", "success", "created_at", "2024-02-01T10:00:00.000Z"));
        backend.store().insert("purchases", Json.obj("batch_id", sub, "student_id", asha, "type", "batch", "amount", 120000,
                "gateway_type", "razorpay", "status", "failed", "created_at", "2024-02-01T09:00:00.000Z"));
        PaidPurchaseStudentsActivity a = Robolectric.buildActivity(PaidPurchaseStudentsActivity.class,
                new Intent().putExtra("batch_id", sub).putExtra("batch_name", "Regular 12")).setup().get();
        // The screen is awaited until its chipFailed view can be found, and only then are the rows
        // and chips used.
        await(() -> a.findViewById(R.id.chipFailed) != null);
        // With no filter, both purchases are listed.
        RecyclerView rv = rows(a.findViewById(R.id.recycler_view), 2);
        // The name shown is "Regular 12", which is both the batch_name extra and the stored batch
        // name.
        assertEquals("Regular 12", text(row(rv, 0), R.id.tvTestSeriesName));
        // The failed chip narrows the list to the single failed purchase.
        a.findViewById(R.id.chipFailed).performClick();
        rv = rows(rv, 1);
        assertEquals("failed", text(row(rv, 0), R.id.tvTestSeriesStatus));
    }
}
