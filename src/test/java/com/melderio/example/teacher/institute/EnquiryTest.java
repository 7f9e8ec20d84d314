/*
 * These tests run the enquiry screens against the backend from InstituteTest, signed in as a
 * teacher. enquiry() writes a record straight into the "enquiries" collection, and tab() finds a
 * page of the management activity by its fragment type. Each action is followed by an await on a
 * snackbar text or on the stored documents, because saving and loading go over the network
 * asynchronously. later() advances time so that delayed finishes and list reloads run before the
 * next step.
 */
package com.melderio.example.teacher.institute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.dao.FollowupData;
import com.melderio.example.teacher.views.activity.enquiry.CreateNewEnquiryActivity;
import com.melderio.example.teacher.views.activity.enquiry.EnquiryManagementActivity;
import com.melderio.example.teacher.views.fragment.enquiry.EnquiriesFragment;
import com.melderio.example.teacher.views.fragment.enquiry.FollowUpFragment;
import com.melderio.example.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Enquiries and follow-ups: create, edit, close, delete and add to a batch.
 */
public class EnquiryTest extends InstituteTest {

    @Before
    public void signIn() {
        // Every test in this class runs signed in as a teacher.
        signInAs(TEACHER);
    }

    /**
     * Dates are passed in the stored ISO form. Passing open=false seeds a closed enquiry. Course
     * and reference are fixed because no test checks them.
     */
    private JsonObject enquiry(String name, String phone, String date, boolean open) {
        return insert("enquiries", "name", name, "phone_number", phone, "course", "Maths", "reference", "Other",
                "follow_up_date", date, "open", open, "created_at", Json.now());
    }

    private Fragment tab(EnquiryManagementActivity activity, Class<? extends Fragment> type) {
        // Looks through the activity's attached fragments; a missing type fails at once with its
        // name instead of a later null view.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void newEnquiryIsSavedAndTheScreenReturns104() {
        // setup() takes the activity through create, start and resume, so the form is ready to
        // fill.
        CreateNewEnquiryActivity screen = Robolectric.buildActivity(CreateNewEnquiryActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtPhoneNumber)).setText("9876543210");
        ((EditText) screen.findViewById(R.id.txtCourse)).setText("Physics");
        // The name is still empty here, so the done button must show the name prompt and store
        // nothing, which the count of 0 confirms.
        screen.findViewById(R.id.ic_done).performClick();
        await(() -> snackbar(screen) != null);
        assertEquals(screen.getString(R.string.please_enter_student_name), snackbar(screen));
        assertEquals(0, backend.store().count("enquiries"));

        ((EditText) screen.findViewById(R.id.txtName)).setText("Ravi Kumar");
        screen.findViewById(R.id.ic_done).performClick();
        // The save is asynchronous, so the test waits for the record to appear before reading it.
        await(() -> backend.store().count("enquiries") == 1);
        JsonObject saved = backend.store().all("enquiries").get(0);
        assertEquals("Ravi Kumar", Json.str(saved, "name"));
        assertEquals("Physics", Json.str(saved, "course"));
        // A new enquiry is stored as open.
        assertTrue(saved.get("open").getAsBoolean());
        // today's date as the form shows it, sent in the stored form
        assertEquals(Util.changeDateFormatUTC("dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Util.getCurrentDate("dd/MM/yyyy")), Json.str(saved, "follow_up_date"));
        await(() -> "Enquiry saved".equals(snackbar(screen)));
        // The screen finishes some time after "Enquiry saved"; later(2000) lets that delay pass
        // before the finish and result 104 are checked.
        later(2000);
        assertTrue(screen.isFinishing());
        assertEquals(104, shadowOf(screen).getResultCode());
    }

    @Test
    public void editedEnquiryKeepsItsIdAndState() {
        // A follow-up date far in the future keeps this enquiry out of today's follow-ups.
        JsonObject e = enquiry("Asha", "9876500000", "2030-01-02T00:00:00.000Z", true);
        // The bean is converted from the stored JSON with the shared Gson, so the extra carries
        // the record's stored _id.
        FollowupData.EnquiriesBean bean = Json.GSON.fromJson(e, FollowupData.EnquiriesBean.class);
        CreateNewEnquiryActivity screen = Robolectric.buildActivity(CreateNewEnquiryActivity.class,
                new Intent().putExtra("enquiryData", bean)).setup().get();
        assertEquals("Asha", ((EditText) screen.findViewById(R.id.txtName)).getText().toString());
        ((EditText) screen.findViewById(R.id.txtAddress)).setText("MG Road");
        screen.findViewById(R.id.ic_done).performClick();
        // The address appearing on the record looked up through e, together with the count staying
        // at 1 below, shows an update rather than a second insert.
        await(() -> "MG Road".equals(Json.str(stored("enquiries", e), "address")));
        assertEquals(1, backend.store().count("enquiries"));
        // Editing does not change the open flag.
        assertTrue(stored("enquiries", e).get("open").getAsBoolean());
    }

    @Test
    public void todaysFollowUpsAndOpenEnquiriesAreListed() {
        // Builds 10:00 today in local time and converts it to the stored UTC form, so the
        // follow-up date falls on today.
        String today = Util.changeDateFormatUTC("yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Util.getCurrentDate("yyyy-MM-dd") + " 10:00");
        // Two open enquiries and one closed one are seeded: the follow-up count must read (2), the
        // open list must show 2 rows, and the closed chip must read 1.
        enquiry("Today Open", "9876500001", today, true);
        enquiry("Later Open", "9876500002", "2031-05-05T10:00:00.000Z", true);
        enquiry("Closed One", "9876500003", today, false);
        EnquiryManagementActivity screen = Robolectric.buildActivity(EnquiryManagementActivity.class).setup().get();

        View follow = tab(screen, FollowUpFragment.class).getView();
        // The follow-up tab writes its count as "(n)" and fills it once its load finishes, so the
        // test waits for the text.
        await(() -> "(2)".equals(((TextView) follow.findViewById(R.id.tvCount)).getText().toString()));
        View enquiries = tab(screen, EnquiriesFragment.class).getView();
        RecyclerView list = enquiries.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 2);
        // The closed chip's label is the closed_enquiries string followed by the closed count in
        // brackets.
        assertEquals(screen.getString(R.string.closed_enquiries) + " (1)",
                ((TextView) enquiries.findViewById(R.id.chipClose)).getText().toString());
    }

    @Test
    public void anEnquiryIsClosedAddedToABatchAndDeletedFromItsDetails() {
        serveUserLists();
        // This is the only batch, so it is item 0 in the batch dropdown later on.
        JsonObject batch = insert("batches", "name", "Batch A", "teachers", Json.arr(ADMIN));
        JsonObject e = enquiry("Neha", "9876500009", "2030-01-02T00:00:00.000Z", true);
        EnquiryManagementActivity screen = Robolectric.buildActivity(EnquiryManagementActivity.class).setup().get();
        RecyclerView list = tab(screen, EnquiriesFragment.class).getView().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 1);

        // move to closed
        rows(list).get(0).findViewById(R.id.llMid).performClick();
        // Tapping the row's middle opens the details as an AlertDialog, taken here as the latest
        // dialog.
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        // The details show the stored number with a +91 prefix.
        assertEquals("+91 9876500009", ((TextView) details.findViewById(R.id.txtPhoneNumber)).getText().toString());
        // The move button turns the open enquiry into a closed one.
        details.findViewById(R.id.mbMove).performClick();
        await(() -> "Enquiry updated".equals(snackbar(screen)));
        assertFalse(stored("enquiries", e).get("open").getAsBoolean());

        // add to a batch: a new student with the enquiry's name joins it
        View tab = tab(screen, EnquiriesFragment.class).getView();
        // Lets the list reload after the update, so the closed chip can reach (1).
        later(2000);
        await(() -> ((TextView) tab.findViewById(R.id.chipClose)).getText().toString().endsWith("(1)"));
        // Switching to the closed chip makes the same RecyclerView show the enquiry just closed.
        tab.findViewById(R.id.chipClose).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        rows(list).get(0).findViewById(R.id.llMid).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView batches = again.findViewById(R.id.autoCompleteBatches);
        await(() -> batches.getAdapter() != null);
        batches.setText("Batch A");
        batches.performCompletion();
        // Position 0 selects the only batch in the adapter, as a tap on it would.
        batches.getOnItemClickListener().onItemClick(null, null, 0, 0);
        again.findViewById(R.id.mbAddToBatch).performClick();
        await(() -> screen.getString(R.string.Updated_Successfully).equals(snackbar(screen)));
        // Adding to the batch creates a student user from the enquiry's name and phone with type
        // "S", and one enrolment that links that student to the batch.
        assertEquals(1, backend.store().count("enrolments"));
        JsonObject student = backend.store().findOne("users", "phone_number", "9876500009");
        assertEquals("Neha", Json.str(student, "name"));
        assertEquals("S", Json.str(student, "type"));
        JsonObject enrolment = backend.store().all("enrolments").get(0);
        assertEquals(id(batch), Json.str(enrolment, "batch_id"));
        assertEquals(id(student), Json.str(enrolment, "student_id"));

        // delete
        later(2000);
        // After the reload the closed list is empty; switching to Open and back to Closed reloads
        // it so the enquiry row can be tapped again.
        await(() -> list.getAdapter().getItemCount() == 0);
        tab.findViewById(R.id.chipOpen).performClick();
        tab.findViewById(R.id.chipClose).performClick();
        rows(list).get(0).findViewById(R.id.llMid).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.mbDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> backend.store().count("enquiries") == 0);
        await(() -> screen.getString(R.string.Deleted_Successfully).equals(snackbar(screen)));
    }

    @Test
    public void addingToAMissingBatchShowsTheServerError() {
        serveUserLists();
        // The batch exists while the dialog loads its list, so it can be selected.
        insert("batches", "name", "Gone", "teachers", Json.arr(ADMIN));
        enquiry("Neha", "9876500009", "2030-01-02T00:00:00.000Z", true);
        EnquiryManagementActivity screen = Robolectric.buildActivity(EnquiryManagementActivity.class).setup().get();
        RecyclerView list = tab(screen, EnquiriesFragment.class).getView().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 1);
        rows(list).get(0).findViewById(R.id.llMid).performClick();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView batches = details.findViewById(R.id.autoCompleteBatches);
        await(() -> batches.getAdapter() != null);
        batches.setText("Gone");
        batches.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Every batch is removed after selection, so the add request refers to a batch the server
        // no longer has.
        backend.store().removeWhere("batches", b -> true);
        details.findViewById(R.id.mbAddToBatch).performClick();
        await(() -> screen.getString(R.string.server_error).equals(snackbar(screen)));
        // After the failure there is no enrolment and no student user created from the enquiry.
        assertEquals(0, backend.store().count("enrolments"));
        assertNull(backend.store().findOne("users", "phone_number", "9876500009"));
    }
}
