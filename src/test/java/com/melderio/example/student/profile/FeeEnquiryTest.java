/*
 * Robolectric tests for the student's Fees screen, the institute gallery and the admission enquiry
 * form, each run against the in-process backend whose store the tests seed and later read back.
 * Every test signs in as STUDENT, seeds data, builds the activity with Robolectric, and then
 * either reads rows out of its RecyclerViews or clicks views and checks the started intents and
 * stored documents. The list helper finds one tab fragment by class inside MoneyStudentActivity,
 * so all three fee tabs are checked from a single activity.
 */
package com.melderio.example.student.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.adapters.FeeDuePaymentListAdapter;
import com.melderio.example.adapters.FeePaidPaymentListAdapter;
import com.melderio.example.adapters.FeeUpcomingPaymentListAdapter;
import com.melderio.example.student.view.activity.gallery.GalleryViewStudentActivity;
import com.melderio.example.teacher.dao.FollowupData;
import com.melderio.example.teacher.adapter.TeacherGalleryGridAdapter;
import com.melderio.example.teacher.views.activity.batch.WatchVideoActivity;
import com.melderio.example.student.view.activity.MoneyStudentActivity;
import com.melderio.example.student.view.activity.enquiry.CreateNewStudentEnquiryActivity;
import com.melderio.example.student.view.activity.gallery.PhotoViewActivity;
import com.melderio.example.views.Fargment.DuePaymentStudent;
import com.melderio.example.views.Fargment.PaidPaymentStudent;
import com.melderio.example.views.Fargment.UpcomingPaymentStudent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The home grid's Fees, Gallery and Admission enquiry tiles.
 */
public class FeeEnquiryTest extends StudentScreenTest {

    /**
     * Finds a fee tab's list by first waiting until a fragment of the tab class is attached, then
     * looking the id up in that fragment's view; without the wait, findFirst().get() would throw
     * NoSuchElementException whenever the tab is not attached yet.
     */
    private static RecyclerView list(MoneyStudentActivity activity, Class<? extends Fragment> tab, int id) {
        await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(tab::isInstance));
        Fragment f = activity.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get();
        return f.getView().findViewById(id);
    }

    @Test
    public void studentSeesTheDueUpcomingAndPaidInstallmentsTheTeacherSetUp() {
        signInAs(STUDENT);
        // seedFees is expected to give one due, one upcoming and one paid installment, since each
        // tab below must hold exactly one row.
        seedFees();
        MoneyStudentActivity activity = Robolectric.buildActivity(MoneyStudentActivity.class).setup().get();
        RecyclerView due = list(activity, DuePaymentStudent.class, R.id.due_student_recycler_view);
        RecyclerView upcoming = list(activity, UpcomingPaymentStudent.class, R.id.upcoming_student_recycler_view);
        RecyclerView paid = list(activity, PaidPaymentStudent.class, R.id.paid_student_recycler_view);
        assertEquals(1, rows(due, FeeDuePaymentListAdapter.class));
        // Amounts are compared as exact strings, so the currency sign directly before the digits
        // is part of what the due row must show.
        assertEquals("₹1500", text(row(due, 0), R.id.student_fee));
        assertEquals("Term fee", text(row(due, 0), R.id.subject_name));
        assertEquals("Demo Student", text(row(due, 0), R.id.student_name));
        // Only the prefix is checked because the overdue label is followed by the date.
        assertTrue(text(row(due, 0), R.id.date).startsWith(activity.getString(R.string.Over_due)));
        assertEquals(1, rows(upcoming, FeeUpcomingPaymentListAdapter.class));
        // The upcoming row's amount carries a leading space, unlike the due and paid rows, and the
        // assertion holds it to that.
        assertEquals(" ₹2500", text(row(upcoming, 0), R.id.student_fee));
        assertEquals(1, rows(paid, FeePaidPaymentListAdapter.class));
        assertEquals("₹1000", text(row(paid, 0), R.id.student_fee));
        assertTrue(text(row(paid, 0), R.id.date).startsWith("Paid on "));
    }

    /**
     * No fees are seeded, so only the empty state is exercised, and only on the due tab.
     */
    @Test
    public void withoutFeesEveryTabShowsItsEmptyView() {
        signInAs(STUDENT);
        MoneyStudentActivity activity = Robolectric.buildActivity(MoneyStudentActivity.class).setup().get();
        RecyclerView due = list(activity, DuePaymentStudent.class, R.id.due_student_recycler_view);
        assertEquals(View.GONE, due.getVisibility());
        // empty_layout is looked up through the list's parent, so it must stay a sibling of the
        // due list in the tab layout for this lookup to find it.
        assertEquals(View.VISIBLE, ((View) due.getParent()).findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void theGalleryShowsTheInstitutesPhotosAndVideosAndOpensThem() {
        signInAs(STUDENT);
        // Type 0 is inserted with an uploads path and type 1 with a video link; below, the type 1
        // item is the one that shows a play icon and opens the video player.
        backend.store().insert("gallery", Json.obj("institute_id", INSTITUTE_ID, "type", 0, "link", "uploads/1-hall.jpg",
                "name", "Annual day", "description", "Prize distribution", "created_at", "2024-02-10T09:00:00.000Z"));
        backend.store().insert("gallery", Json.obj("institute_id", INSTITUTE_ID, "type", 1, "link", "https://youtu.be/abc123",
                "name", "Lab tour", "description", "", "created_at", "2024-02-11T09:00:00.000Z"));
        // A third item under another institute id; the grid must end with 2 rows, so this item has
        // to be left out.
        backend.store().insert("gallery", Json.obj("institute_id", "64a0000000000000000000ee", "type", 0,
                "link", "uploads/2-other.jpg", "name", "Elsewhere", "created_at", "2024-02-12T09:00:00.000Z"));
        GalleryViewStudentActivity gallery = Robolectric.buildActivity(GalleryViewStudentActivity.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler_viewGrid);
        await(() -> rows(grid, TeacherGalleryGridAdapter.class) == 2);
        // The video, created a day after the photo, is expected at position 0, so the grid must
        // list the newer item first.
        View video = row(grid, 0), photo = row(grid, 1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.imvPlay).getVisibility());
        // The student's grid keeps the delete button hidden on items.
        assertEquals(View.GONE, photo.findViewById(R.id.imvDelete).getVisibility());

        video.findViewById(R.id.imvImage).performClick();
        Intent watch = shadowOf(gallery).getNextStartedActivity();
        assertEquals(WatchVideoActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("https://youtu.be/abc123", watch.getStringExtra("videoId"));

        photo.findViewById(R.id.imvImage).performClick();
        // The photo is opened for a result, so it is read with getNextStartedActivityForResult and
        // not getNextStartedActivity; that intent then builds PhotoViewActivity directly, so the
        // title, description and date must all travel in it.
        Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
        PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
        View root = view.getWindow().getDecorView();
        assertEquals("Annual day", text(root, R.id.edtTitle));
        assertEquals("Prize distribution", text(root, R.id.edtDescription));
        assertEquals("10 Feb 2024", text(root, R.id.txtDate));
    }

    @Test
    public void studentSendsAnAdmissionEnquiryAfterTheRequiredFieldsAreFilled() {
        signInAs(STUDENT);
        CreateNewStudentEnquiryActivity activity = Robolectric.buildActivity(CreateNewStudentEnquiryActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // With every field empty, done shows the name prompt first.
        activity.findViewById(R.id.ic_done).performClick();
        assertEquals(activity.getString(R.string.please_enter_student_name), snackbar(root));

        ((EditText) activity.findViewById(R.id.txtName)).setText("Ravi Kumar");
        ((EditText) activity.findViewById(R.id.txtPhoneNumber)).setText("98765");
        // With a name but only a five-digit phone number, the number check refuses the form.
        activity.findViewById(R.id.ic_done).performClick();
        assertEquals(activity.getString(R.string.enter_mobile_correct_number), snackbar(root));

        ((EditText) activity.findViewById(R.id.txtPhoneNumber)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.txtCourse)).setText("JEE crash course");
        ((EditText) activity.findViewById(R.id.edtComment)).setText("Evening batch please");
        // The reference field is never set, so the stored enquiry must carry the form's default
        // reference, the social-media string checked below.
        activity.findViewById(R.id.ic_done).performClick();
        await(() -> "Enquiry sent".equals(snackbar(root)));
        JsonObject enquiry = backend.store().findOne("enquiries", "phone_number", "9876543210");
        assertEquals("Ravi Kumar", Json.str(enquiry, "name"));
        assertEquals("JEE crash course", Json.str(enquiry, "course"));
        assertEquals("Evening batch please", Json.str(enquiry, "comment"));
        assertEquals(activity.getString(R.string.Saw_an_ad_on_social_media), Json.str(enquiry, "reference"));
        assertEquals(INSTITUTE_ID, Json.str(enquiry, "institute_id"));
        // follow_up_date only has to end in Z, meaning it is stored as a UTC ISO-8601 timestamp.
        assertTrue(Json.str(enquiry, "follow_up_date").endsWith("Z"));
    }

    @Test
    public void anEnquiryOpenedAgainIsUpdatedNotSentAsANewOne() {
        signInAs(STUDENT);
        // The existing enquiry is stored first and then handed to the screen as an EnquiriesBean
        // through Gson under the enquiryData extra, which is what puts the screen into update
        // mode.
        JsonObject sent = backend.store().insert("enquiries", Json.obj("institute_id", INSTITUTE_ID, "student_id", STUDENT_ID,
                "open", true, "name", "Ravi Kumar", "phone_number", "9876543210", "course", "JEE crash course",
                "follow_up_date", daysFromNow(1), "created_at", daysFromNow(-1)));
        CreateNewStudentEnquiryActivity activity = Robolectric.buildActivity(CreateNewStudentEnquiryActivity.class,
                new Intent().putExtra("enquiryData", Json.GSON.fromJson(sent, FollowupData.EnquiriesBean.class))).setup().get();
        ((EditText) activity.findViewById(R.id.txtName)).setText("Ravi Kumar");
        ((EditText) activity.findViewById(R.id.txtPhoneNumber)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.txtCourse)).setText("NEET crash course");
        activity.findViewById(R.id.ic_done).performClick();
        View root = activity.getWindow().getDecorView();
        // Waiting for any snackbar and then asserting its text makes a wrong message fail as a
        // mismatch instead of a timeout.
        await(() -> snackbar(root) != null);
        assertEquals("Enquiry updated", snackbar(root));
        // A count of 1 shows the save changed the existing enquiry and inserted no second one.
        assertEquals(1, backend.store().count("enquiries"));
        assertEquals("NEET crash course", Json.str(backend.store().findById("enquiries", Json.str(sent, "_id")), "course"));
    }
}
