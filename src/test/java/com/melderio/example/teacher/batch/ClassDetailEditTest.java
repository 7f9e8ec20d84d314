/*
 * Exercises a batch's detail screen and the edit screen it opens, against the test backend.
 * Batches of the types free, priv, ot and sub are stored with their students, enrolments or
 * purchases. Each detail screen is checked for its type label, its counts and the students screen
 * each row starts. The edit tests open EditBatchV2Activity from the intent the detail screen's
 * edit button records, then check the snackbar, the stored batch and the result code after saving
 * or deleting. Invalid input must be refused before anything is stored or started.
 */
package com.melderio.example.teacher.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.dao.ClassDetailsData;
import com.melderio.example.teacher.views.activity.batch.ClassDetailTeacherActivity;
import com.melderio.example.teacher.views.activity.batch.EditBatchV2Activity;
import com.melderio.example.teacher.views.activity.batch.FreeBatchBlockStudentsActivity;
import com.melderio.example.teacher.views.activity.batch.FreeBatchStudentsActivity;
import com.melderio.example.teacher.views.activity.batch.PaidBatchStudentsActivity;
import com.melderio.example.teacher.views.activity.batch.PaidPurchaseStudentsActivity;
import com.melderio.example.teacher.views.activity.batch.PaidSubcriptionBatchStudentsActivity;
import com.melderio.example.teacher.views.activity.batch.PrivateBatchStudentsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A batch's details (ClassDetailTeacherActivity -> getClassDetails) and editing or deleting it
 * (EditBatchV2Activity -> editBatchV2, deleteBatchByID).
 */
public class ClassDetailEditTest extends BatchTestBase {

    /**
     * Opens the detail screen for a batch id and waits until the name is shown, so callers always
     * get loaded details.
     */
    private ClassDetailTeacherActivity detail(String batchId) {
        ClassDetailTeacherActivity activity = Robolectric.buildActivity(ClassDetailTeacherActivity.class,
                new Intent().putExtra("batch_id", batchId)).setup().get();
        TextView name = activity.findViewById(R.id.txtBatchName);
        await(() -> name.getText().length() > 0);
        return activity;
    }

    /**
     * Clicks a row and compares the component of the intent it started, which the shadow records
     * without launching.
     */
    private static void opens(ClassDetailTeacherActivity activity, int row, Class<?> screen) {
        activity.findViewById(row).performClick();
        assertEquals(screen.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void eachTypeShowsItsCountsAndOpensItsStudentsScreen() {
        String free = batch("Physics 11", "free");
        enrol(free, student("Asha", "9100000001"), "active");
        // One active and one blocked enrolment are counted on separate rows, so both the student
        // and block counts read 1.
        enrol(free, student("Ravi", "9100000002"), "blocked");
        ClassDetailTeacherActivity a = detail(free);
        assertEquals("Free", text(a, R.id.txtType));
        assertEquals("1", text(a, R.id.txtStudentCount));
        assertEquals("1", text(a, R.id.txtBlock));
        opens(a, R.id.llStudents, FreeBatchStudentsActivity.class);
        opens(a, R.id.llBlock, FreeBatchBlockStudentsActivity.class);

        String priv = batch("Olympiad", "priv", "request", true);
        // A requested enrolment in the priv batch shows under the request count.
        enrol(priv, student("Mira", "9100000003"), "requested");
        a = detail(priv);
        assertEquals("Private", text(a, R.id.txtType));
        assertEquals("1", text(a, R.id.txtRequestCount));
        opens(a, R.id.llStudents, PrivateBatchStudentsActivity.class);

        String ot = batch("Crash course", "ot", "ot_amount", 4500, "validity", 1);
        // One successful batch purchase gives the ot batch a payment count of 1.
        backend.store().insert("purchases", Json.obj("batch_id", ot, "type", "batch", "status", "success"));
        a = detail(ot);
        assertEquals("1", text(a, R.id.txtPaymentCount));
        opens(a, R.id.llStudents, PaidBatchStudentsActivity.class);
        opens(a, R.id.llMonthPayment, PaidPurchaseStudentsActivity.class);

        // The sub batch's monthly entry reaches the students screen inside the serialized
        // paymentsBean extra, read back below to check month 3.
        String sub = batch("Regular 12", "sub", "validity", 3, "monthly", Json.arr(Json.obj("_id", "m1", "month", 3, "year", 2030)));
        a = detail(sub);
        assertEquals("Paid", text(a, R.id.txtType));
        a.findViewById(R.id.llStudents).performClick();
        Intent students = started(a);
        assertEquals(PaidSubcriptionBatchStudentsActivity.class.getName(), students.getComponent().getClassName());
        ClassDetailsData.BatchBean.PaymentsBean payments =
                (ClassDetailsData.BatchBean.PaymentsBean) students.getSerializableExtra("paymentsBean");
        assertEquals(3, payments.getMonthly().get(0).getMonth());
    }

    @Test
    public void anUnknownBatchShowsAServerError() {
        // An id with no stored batch makes the details request fail, and the screen shows the
        // server-error snackbar.
        ClassDetailTeacherActivity a = Robolectric.buildActivity(ClassDetailTeacherActivity.class,
                new Intent().putExtra("batch_id", "64b000000000000000000099")).setup().get();
        await(() -> snackbar(a) != null);
        assertEquals("Server error, please try again", snackbar(a));
    }

    /** The edit screen as the detail screen's edit button opens it. */
    private EditBatchV2Activity edit(String batchId) {
        // Opening through the detail screen gives the edit screen the same extras the app sends;
        // the test then waits for the name field to fill.
        ClassDetailTeacherActivity a = detail(batchId);
        a.findViewById(R.id.imbEdit).performClick();
        EditBatchV2Activity edit = Robolectric.buildActivity(EditBatchV2Activity.class, started(a)).setup().get();
        EditText name = edit.findViewById(R.id.batch_name_Text);
        await(() -> name.getText().length() > 0);
        return edit;
    }

    @Test
    public void editsABatchAndSaysSo() {
        String ot = batch("Crash course", "ot", "ot_amount", 4500, "tax", 0, "validity", 1);
        EditBatchV2Activity edit = edit(ot);
        // The stored ot_amount of 4500 appears as the amount field's text.
        assertEquals("4500", ((EditText) edit.findViewById(R.id.edtAmount)).getText().toString());
        ((EditText) edit.findViewById(R.id.batch_name_Text)).setText("Crash course 2");
        ((EditText) edit.findViewById(R.id.edtAmount)).setText("5000");
        edit.findViewById(R.id.imbDone).performClick();
        // The save is confirmed by the snackbar, then by the stored name and payments.ot_amount.
        await(() -> "Batch Updated Successfully".equals(snackbar(edit)));
        assertEquals("Crash course 2", Json.str(backend.store().findById("batches", ot), "name"));
        assertEquals(5000, backend.store().findById("batches", ot).getAsJsonObject("payments").get("ot_amount").getAsInt());
        // The screen sets its result and finishes only after a delay, so later(600) runs that
        // first; then result code 105 is read.
        later(600);
        assertEquals(105, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void deletesABatchWithItsEnrolments() {
        String free = batch("Physics 11", "free");
        enrol(free, student("Asha", "9100000001"), "active");
        EditBatchV2Activity edit = edit(free);
        edit.findViewById(R.id.imbDelete).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Batch delete Successfully".equals(snackbar(edit)));
        assertNull(backend.store().findById("batches", free));
        // Deleting the batch also removes its one enrolment.
        assertEquals(0, backend.store().count("enrolments"));
        later(600);
        assertEquals(105, shadowOf(edit).getResultCode());
    }

    @Test
    public void anEmptyNameIsNotSent() {
        String free = batch("Physics 11", "free");
        EditBatchV2Activity edit = edit(free);
        ((EditText) edit.findViewById(R.id.batch_name_Text)).setText("");
        edit.findViewById(R.id.imbDone).performClick();
        assertEquals("Please select batch name", snackbar(edit));
        assertEquals("Physics 11", Json.str(backend.store().findById("batches", free), "name"));
        assertNull(started(edit));
    }

    @Test
    public void anAmountOutOfRangeAsksForAValidOne() {
        String ot = batch("Crash course", "ot", "ot_amount", 4500, "tax", 0, "validity", 1);
        EditBatchV2Activity edit = edit(ot);
        ((EditText) edit.findViewById(R.id.edtAmount)).setText("10000000000");
        edit.findViewById(R.id.imbDone).performClick();
        assertEquals("Enter the valid amount", snackbar(edit));
    }
}
