/*
 * Fills the CreateBatchV2Activity form through its own views, submits it, and checks the payments
 * object that the backend stored for each payment type: free, private, one-time with tax, and
 * subscription with a month. open() waits for the teacher drop-down to get its adapter from the
 * server before picking from it. create() submits, waits for the success snackbar, reads the
 * started detail intent, and checks that the stored teachers array holds the seeded teacher. The
 * last two tests cover the form's validation messages and picking a teacher from a list filtered
 * by typed letters.
 */
package com.melderio.example.teacher.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.views.activity.batch.ClassDetailTeacherActivity;
import com.melderio.example.teacher.views.activity.batch.CreateBatchV2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

/**
 * Creating a batch of each payment type (CreateBatchV2Activity -> createBatchV2).
 */
public class CreateBatchTest extends BatchTestBase {

    private CreateBatchV2Activity activity;

    /** Opens the screen (the teacher list comes from the server) and fills name, description and teacher. */
    private void open(String name) {
        // The teacher list loads asynchronously, so the adapter is awaited before any teacher can
        // be picked.
        activity = Robolectric.buildActivity(CreateBatchV2Activity.class).setup().get();
        AutoCompleteTextView teachers = activity.findViewById(R.id.autoCompleteTeacher);
        await(() -> teachers.getAdapter() != null);
        ((EditText) activity.findViewById(R.id.batch_name_Text)).setText(name);
        ((EditText) activity.findViewById(R.id.batch_desc)).setText(name + " notes");
        pick(teachers, 0);
    }

    /**
     * setListSelection only acts on a popup that is showing, so the drop-down is shown and idled
     * first. performCompletion then commits the selected row the way a tap would.
     */
    private static void pick(AutoCompleteTextView view, int position) {
        view.showDropDown();
        idle();
        view.setListSelection(position);
        view.performCompletion();
    }

    /** Sends the form; the created batch opens in the detail screen. */
    private JsonObject create() {
        activity.findViewById(R.id.fbCreateNew).performClick();
        await(() -> "Batch Created Successfully".equals(snackbar(activity)));
        // The detail screen starts after the success snackbar, so the started intent is read only
        // after later(600).
        later(600);
        Intent detail = started(activity);
        assertEquals(ClassDetailTeacherActivity.class.getName(), detail.getComponent().getClassName());
        // The batch is looked up by the id the app passed to the detail screen, so it is the
        // record that was just created.
        JsonObject batch = backend.store().findById("batches", detail.getStringExtra("batch_id"));
        assertEquals(Json.arr(Json.str(teacher, "_id")), batch.get("teachers"));
        return batch.getAsJsonObject("payments");
    }

    @Test
    public void createsAFreeBatch() {
        open("Physics 11");
        // Position 0 of the type drop-down gives type "free".
        pick(activity.findViewById(R.id.autoComplete), 0);
        assertEquals("free", Json.str(create(), "type"));
    }

    @Test
    public void createsAPrivateBatchThatTakesRequests() {
        open("Olympiad");
        // Position 2 is a private batch. Month position 5 is stored as validity 6, since positions
        // count from 0.
        pick(activity.findViewById(R.id.autoComplete), 2);
        pick(activity.findViewById(R.id.autoCompleteTypeMonth), 5);
        activity.findViewById(R.id.swtRequest).performClick();
        JsonObject payments = create();
        assertEquals("priv", Json.str(payments, "type"));
        assertEquals(6, payments.get("validity").getAsInt());
        assertTrue(payments.get("request").getAsBoolean());
    }

    @Test
    public void createsAOneTimePaidBatchWithTax() {
        open("Crash course");
        // Position 1 followed by sub-type position 0 gives the one-time type "ot".
        pick(activity.findViewById(R.id.autoComplete), 1);
        pick(activity.findViewById(R.id.autoCompleteType), 0);
        ((EditText) activity.findViewById(R.id.edtAmount)).setText("4500");
        // The tax switch turns on the tax field, so its value is sent only after this click.
        activity.findViewById(R.id.swtText).performClick();
        ((EditText) activity.findViewById(R.id.edtTax)).setText("18");
        JsonObject payments = create();
        assertEquals("ot", Json.str(payments, "type"));
        assertEquals(4500, payments.get("ot_amount").getAsInt());
        assertEquals(18, payments.get("tax").getAsInt());
    }

    @Test
    public void createsASubscriptionBatchWithItsMonths() {
        open("Regular 12");
        pick(activity.findViewById(R.id.autoComplete), 1);
        // Sub-type position 1 gives a subscription. Month position 2 is stored as validity 3.
        pick(activity.findViewById(R.id.autoCompleteType), 1);
        pick(activity.findViewById(R.id.autoCompleteTypeMonth), 2);
        // The add button opens a dialog, and its positive button adds one month row whose amount
        // is typed below.
        activity.findViewById(R.id.mbAdd).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView months = rows(activity.findViewById(R.id.recycler_view), 1);
        ((EditText) row(months, 0).findViewById(R.id.edtAmount)).setText("1200");
        JsonObject payments = create();
        assertEquals("sub", Json.str(payments, "type"));
        assertEquals(3, payments.get("validity").getAsInt());
        JsonObject month = payments.getAsJsonArray("monthly").get(0).getAsJsonObject();
        Calendar now = Calendar.getInstance();
        // The stored month is compared with Calendar.MONTH, which counts from 0, so March is
        // stored as 2.
        assertEquals(now.get(Calendar.MONTH), month.get("month").getAsInt());
        assertEquals(now.get(Calendar.YEAR), month.get("year").getAsInt());
        assertEquals(1200, month.get("amount").getAsInt());
    }

    @Test
    public void aFormWithoutTypeOrAValidAmountIsNotSent() {
        open("Physics 11");
        activity.findViewById(R.id.fbCreateNew).performClick();
        assertEquals("Select batch type", snackbar(activity));
        pick(activity.findViewById(R.id.autoComplete), 1);
        pick(activity.findViewById(R.id.autoCompleteType), 0);
        activity.findViewById(R.id.fbCreateNew).performClick();
        assertEquals("Enter the amount", snackbar(activity));
        ((EditText) activity.findViewById(R.id.edtAmount)).setText("4500.50");
        activity.findViewById(R.id.fbCreateNew).performClick();
        assertEquals("Enter the valid amount", snackbar(activity));
        assertEquals(0, backend.store().count("batches"));
        assertNull(started(activity));
    }

    @Test
    public void theTeacherPickedFromTypedLettersIsTheOneStored() {
        // A second teacher in the institute gives the drop-down two entries, which the await on
        // the next lines relies on.
        String meera = Json.str(backend.store().insert("users", Json.obj("type", "T", "admin", false, "name", "Meera",
                "phone_number", "9111111119", "institute_id", INSTITUTE)), "_id");
        activity = Robolectric.buildActivity(CreateBatchV2Activity.class).setup().get();
        AutoCompleteTextView teachers = activity.findViewById(R.id.autoCompleteTeacher);
        await(() -> teachers.getAdapter() != null && teachers.getAdapter().getCount() == 2);
        ((EditText) activity.findViewById(R.id.batch_name_Text)).setText("Chemistry");
        ((EditText) activity.findViewById(R.id.batch_desc)).setText("Chemistry notes");
        // typed as keys do: the cursor stays at the end of the text
        teachers.setText("Me");
        // The cursor is placed at the end of "Me", so append adds the "e" after it, as typing
        // would.
        teachers.setSelection(2);
        teachers.append("e");
        // The text "Mee" filters the list down to Meera alone.
        await(() -> teachers.getAdapter().getCount() == 1);
        pick(teachers, 0);
        pick(activity.findViewById(R.id.autoComplete), 0);
        activity.findViewById(R.id.fbCreateNew).performClick();
        await(() -> "Batch Created Successfully".equals(snackbar(activity)));
        // The stored teachers array holds Meera's id, so the pick came from the filtered list and
        // not from position 0 of the full one.
        assertEquals(Json.arr(meera), backend.store().findOne("batches", "name", "Chemistry").get("teachers"));
    }
}
