/*
 * Drives a student through buying batches from the batch tab, then checks what the backend stored
 * and what the teacher sees. Each test opens a fresh batch list and clicks a row's button. It
 * steps through the dialogs that appear in turn, then reads the resulting purchase from the store.
 * Payment is settled by marking the order paid on the backend and sending the same verification
 * the dashboard makes. The teacher's screen is opened last because teachersRow switches the
 * signed-in user for the rest of the test.
 */
package com.melderio.example.student.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.google.gson.Gson;
import com.melderio.example.dao.RazorPayCourseOrderData;
import com.melderio.example.student.view.activity.batch.BatchMaterialActivity;
import com.melderio.example.student.view.fragment.batch.AllBatchFragment;
import com.melderio.example.student.view.fragment.batch.ClassListStudentFragment;
import com.melderio.example.teacher.views.activity.batch.ManagePaidStudentActivity;
import com.melderio.example.teacher.views.activity.batch.ManageSubcriptionStudentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying a one-time or a monthly batch from the batch list, and the preview of its material.
 */
public class BatchPurchaseTest extends StoreTest {

    /**
     * Seeded batches, inserted again before every test; their _id fields come back from the
     * store's insert.
     */
    private JsonObject physics, chemistry;

    @Before
    public void seed() {
        signInAs(STUDENT);
        // One-time batch priced 1000 with tax 18; the test below shows the tax only as a label on
        // the bill, and the charged amount stays 1000.
        physics = batch("Physics", Json.obj("type", "ot", "ot_amount", 1000, "tax", 18, "validity", 6));
        // Monthly batch: the month "3" entry priced 600 is the one the dialog lists as April,
        // since checking April gives a bill of 600.0 and a purchase with month 3.
        chemistry = batch("Chemistry", Json.obj("type", "sub", "validity", 1, "monthly", Json.arr(
                Json.obj("month", "2", "year", 2024, "amount", 500), Json.obj("month", "3", "year", 2024, "amount", 600))));
        // Material used only by the preview test: subject Mechanics, chapter Motion, one file
        // named Notes.
        chapter(physics, "Mechanics", "Motion", material("Notes", 0, "uploads/notes.pdf", false));
    }

    /** The batch list of a fresh batch tab, once loaded. */
    private RecyclerView batches() {
        // A new host on each call, so every list is loaded from the backend afresh.
        Host host = host(new ClassListStudentFragment(""));
        AllBatchFragment all = page(host, AllBatchFragment.class);
        // Waits until both seeded batches are bound before any row is looked up by its text.
        await(() -> ((RecyclerView) all.getView().findViewById(R.id.recycler_view)).getChildCount() == 2);
        return all.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Only the newest dialog counts, and it must show exactly this text, so the price dialog (₹
     * 1000) and the bill after it (₹ 1000.0) are told apart by their text.
     */
    private static Dialog dialogShowing(String text) {
        await(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        return ShadowDialog.getLatestDialog();
    }

    private JsonObject purchase() {
        // Each test makes exactly one purchase, and the checkout is only read once the backend has
        // stored it.
        await(() -> backend.store().count("purchases") == 1);
        return backend.store().all("purchases").get(0);
    }

    /** The gateway's order for the purchase, as the checkout hands it back. */
    private static RazorPayCourseOrderData order(JsonObject purchase) {
        // Gson fills only the two values verifyBatch reads: the order id and the purchase id in
        // the order's notes.
        return new Gson().fromJson(Json.obj("order", Json.obj("id", Json.str(purchase, "order_id"),
                "notes", Json.obj("purchase_id", Json.str(purchase, "_id")))), RazorPayCourseOrderData.class);
    }

    /** The buyer's row on the teacher's screen for managing the batch's students. */
    private View teachersRow(Class<? extends Activity> screen, JsonObject batch) {
        // The session stays the teacher's afterwards, so this is called after every student step.
        signInAs(TEACHER);
        Activity manage = Robolectric.buildActivity(screen, new Intent().putExtra("batch_id", Json.str(batch, "_id"))).setup().get();
        RecyclerView rows = manage.findViewById(R.id.recycler_view);
        // One row is expected: the buyer.
        await(() -> rows.getChildCount() == 1);
        return rows.getChildAt(0);
    }

    @Test
    public void buysAOneTimeBatchWhichEnrolsOnlyOncePaid() throws Exception {
        // The row's button opens a price dialog, and confirming that dialog opens the bill.
        row(batches(), "Physics").findViewById(R.id.mbView).performClick();
        dialogShowing("₹ 1000").findViewById(R.id.btnOk).performClick();
        Dialog bill = dialogShowing("₹ 1000.0");
        assertTrue(shows(bill.getWindow().getDecorView(), "Taxes (GST@18%)"));
        bill.findViewById(R.id.btnOk).performClick();

        JsonObject purchase = purchase();
        assertEquals(Json.str(physics, "_id"), Json.str(purchase, "batch_id"));
        // Amounts sent to the backend are 100 times the price, so 1000 becomes 100000 with no tax
        // added.
        assertEquals(100000, purchase.get("amount").getAsInt());
        // The fragment keeps the purchase id in a static field for the verification after
        // checkout; waiting for it means the checkout has been started.
        await(() -> Json.str(purchase, "_id").equals(AllBatchFragment.purchaseId));
        // The checkout is started from the front activity, with its options as a JSON string
        // extra.
        JSONObject checkout = new JSONObject(shadowOf(current()).getNextStartedActivity().getStringExtra("OPTIONS"));
        assertEquals(Json.str(purchase, "order_id"), checkout.getString("order_id"));
        assertEquals(100000, checkout.getInt("amount"));

        RazorPayCourseOrderData order = order(purchase);
        // Before the order is paid, verification answers 402 and enrols nobody.
        assertEquals(402, verifyBatch(order));
        assertTrue(backend.store().find("enrolments", "batch_id", Json.str(physics, "_id")).isEmpty());
        backend.markOrderPaid(Json.str(purchase, "order_id"));
        // Once the backend marks the order paid, the same request succeeds and creates an active
        // enrolment.
        assertEquals(200, verifyBatch(order));
        JsonObject enrolment = backend.store().findOne("enrolments", "batch_id", Json.str(physics, "_id"));
        assertEquals("active", Json.str(enrolment, "status"));
        // valid_till is compared as a string with the current time and must lie after it.
        assertTrue(Json.str(enrolment, "valid_till").compareTo(Json.now()) > 0);
        assertEquals("success", Json.str(backend.store().findById("purchases", Json.str(purchase, "_id")), "status"));
        TextView bought = teachersRow(ManagePaidStudentActivity.class, physics).findViewById(R.id.txtMobileNumber);
        // A one-time purchase shows its date on the teacher's row: two digits, then a word.
        assertTrue(bought.getText().toString().matches("Purchased on \\d\\d \\w+"));
    }

    @Test
    public void buysOneMonthOfASubscriptionBatch() throws Exception {
        // A monthly batch opens a dialog that shows the batch name and lists its months.
        row(batches(), "Chemistry").findViewById(R.id.mbView).performClick();
        Dialog months = dialogShowing("Chemistry");
        months.findViewById(R.id.btnOk).performClick();
        // Confirming with no month checked is refused with a toast, and the dialog stays open.
        assertEquals("Please select month and year", ShadowToast.getTextOfLatestToast());

        LinearLayout rows = months.findViewById(R.id.llMonthPayment);
        ((CheckBox) row(rows, "April").findViewById(R.id.chBox)).setChecked(true);
        months.findViewById(R.id.btnOk).performClick();
        // The bill totals only the checked month: 600.0.
        Dialog bill = dialogShowing("₹ 600.0");
        assertTrue(shows(bill.getWindow().getDecorView(), "April"));
        bill.findViewById(R.id.btnOk).performClick();

        JsonObject purchase = purchase();
        assertEquals(Json.str(chemistry, "_id"), Json.str(purchase, "batch_id"));
        assertEquals(3, purchase.get("month").getAsInt());
        // 600 × 100 = 60000.
        assertEquals(60000, purchase.get("amount").getAsInt());
        backend.markOrderPaid(Json.str(purchase, "order_id"));
        assertEquals(200, verifyBatch(order(purchase)));
        View row = teachersRow(ManageSubcriptionStudentActivity.class, chemistry);
        // A subscription purchase leaves the date text empty and tags the row with the bought
        // month and year instead.
        assertEquals("Purchased on ", ((TextView) row.findViewById(R.id.txtMobileNumber)).getText().toString());
        assertTrue(shows(row.findViewById(R.id.llBatchTag), "April 2024"));
    }

    @Test
    public void previewsTheMaterialOfABatchBeforeBuying() {
        row(batches(), "Physics").findViewById(R.id.mbView).performClick();
        // The price dialog's txtBy view opens the batch's material without buying.
        dialogShowing("₹ 1000").findViewById(R.id.txtBy).performClick();
        Intent preview = shadowOf(current()).getNextStartedActivity();
        assertEquals(BatchMaterialActivity.class.getName(), preview.getComponent().getClassName());

        // The started intent is replayed so the material screen gets the same extras.
        BatchMaterialActivity screen = Robolectric.buildActivity(BatchMaterialActivity.class, preview).setup().get();
        ViewPager pager = screen.findViewById(R.id.vpLiveClass);
        await(() -> pager.getAdapter() != null);
        // The third page lists the material, with the seeded subject and chapter.
        pager.setCurrentItem(2);
        await(() -> shows(pager, "Name: Notes"));
        assertTrue(shows(pager, "Subject: Mechanics"));
        assertTrue(shows(pager, "Category: Motion"));
    }
}
