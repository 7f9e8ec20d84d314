/*
 * Exercises the teacher's money screens with Robolectric against the backend store. The tests
 * cover creating a fee group, recording installment payments in a popup and seeing them move
 * between the due, upcoming and paid tabs, and the older screen's totals, expenses and batch fee
 * entries. Where a screen only reads data, the tests seed the store directly. Dialogs are found
 * through ShadowDialog and dropdown entries are picked through the application's latest list
 * popup. Screen work is asynchronous, so each step waits with await for a view or store row.
 * Results from child screens are fed back with receiveResult and result code 105.
 */
package com.melderio.example.teacher.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.dao.StudentIdData;
import com.melderio.example.teacher.views.activity.money.FeeDetailActivity;
import com.melderio.example.teacher.views.activity.money.FeeManagementActivity;
import com.melderio.example.teacher.views.activity.money.ManageFeeGroupActivity;
import com.melderio.example.teacher.views.activity.money.ManageFeeStudentsActivity;
import com.melderio.example.teacher.views.activity.money.MoneyTeacherActivity;
import com.melderio.example.teacher.views.activity.money.NewFeeGroupActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Fee groups, recording a payment of an installment, the due / upcoming / paid lists with a
 * student's details, and the older money screen with its expenses.
 */
public class FeeTest extends AreaTest {

    /**
     * The two dates lie far before and after any run, so the first installment is overdue and the
     * second is upcoming.
     */
    private static final String PAST = "2024-01-05T00:00:00.000Z", FUTURE = "2099-01-05T00:00:00.000Z";
    /**
     * Id of the student created in seed, made fresh for every test.
     */
    private String asha;

    @Before
    public void seed() {
        signInAs(TEACHER);
        asha = student("Asha", "9111111111");
    }

    /** A fee group as the new-group screen leaves it: one installment past due, one to come. */
    private JsonObject group() {
        // Inserted straight into the store with fixed installment ids i1 and i2, so tests can find
        // payments by installment_id. Of the 500 and 700 amounts, 500 is due and 700 is upcoming.
        return backend.store().insert("fee_groups", Json.obj("institute_id", INSTITUTE, "name", "Term fees",
                "students", Json.arr(asha), "installments", Json.arr(
                        Json.obj("_id", "i1", "amount", 500, "due_date", PAST),
                        Json.obj("_id", "i2", "amount", 700, "due_date", FUTURE)),
                "created_by", TEACHER_ID, "created_at", Json.now()));
    }

    /** Picks an entry of a dropdown as a tap on it does. */
    private static void pick(AutoCompleteTextView field, int position) {
        // showDropDown and then idling the looper creates the list popup, which the shadow
        // application records as its latest. Clicking an item there runs the field's item listener
        // as a real tap would.
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(position);
    }

    /** The dialog now showing that holds the view: progress dialogs come and go meanwhile. */
    private static Dialog dialogWith(int id) {
        // The one-element array lets the lambda hand back the dialog it finds, since a captured
        // local must be effectively final.
        Dialog[] found = new Dialog[1];
        await(() -> {
            // Looks through every dialog shown so far and keeps only one that is still showing and
            // contains the view. If several match, the last in the list wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static RecyclerView tab(FeeManagementActivity screen, int position) {
        // Selecting the page and idling lets the pager build it. Pages are then read by child
        // index, which these tests take to equal the tab position.
        ViewPager pager = screen.findViewById(R.id.vpLiveClass);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) pager.getChildAt(position).findViewById(R.id.recycler_view);
    }

    @Test
    public void newGroupIsCreatedFromItsNameInstallmentsAndStudentsThenListedAndShown() {
        ManageFeeGroupActivity groups = Robolectric.buildActivity(ManageFeeGroupActivity.class).setup().get();
        // The store has no fee groups yet, so the screen first shows its empty text.
        await(() -> groups.findViewById(R.id.txtNoLiveClass).getVisibility() == View.VISIBLE);
        groups.findViewById(R.id.fbCreateNew).performClick();
        NewFeeGroupActivity form = next(groups, NewFeeGroupActivity.class);

        // Saving before a name is entered must be refused with a snackbar.
        form.findViewById(R.id.fbCreateNew).performClick();
        await(() -> "Please enter group name".equals(snackbar(form)));
        ((EditText) form.findViewById(R.id.txtName)).setText("Term fees");
        form.findViewById(R.id.mbAdd).performClick();
        // After mbAdd the list has two installment rows, which are filled with 500 and 700.
        RecyclerView installments = form.findViewById(R.id.recycler_view);
        ((EditText) row(installments, 0).findViewById(R.id.edtAmount)).setText("500");
        ((EditText) row(installments, 1).findViewById(R.id.edtAmount)).setText("700");
        // The students picked on the students screen come back under "data".
        form.findViewById(R.id.llStudents).performClick();
        // The picked list is built from ids only, in the form the students screen returns it.
        ArrayList<StudentIdData> picked = new ArrayList<>();
        for (String id : new String[]{asha, STUDENT_ID}) {
            StudentIdData s = new StudentIdData();
            s.setId(id);
            picked.add(s);
        }
        // Feeds the picked students back as the result of the activity just launched, using code
        // 105, the code the students screen itself returns in
        // studentsScreenReturnsTheGroupsPickedStudents.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, 105,
                new Intent().putExtra("data", picked));
        assertEquals("2", text(form.findViewById(android.R.id.content), R.id.txtStudentCount));
        form.findViewById(R.id.fbCreateNew).performClick();
        await(() -> "Group Created".equals(snackbar(form)));
        // The form finishes after a delay once the group is created. Idling the looper for 1.5
        // seconds runs that delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(form.isFinishing());

        JsonObject stored = backend.store().findOne("fee_groups", "name", "Term fees");
        assertEquals(Json.arr(asha, STUDENT_ID), stored.get("students"));
        assertEquals(700, stored.getAsJsonArray("installments").get(1).getAsJsonObject().get("amount").getAsInt());

        // Coming back from the form with code 105 makes the list reload, and it now holds the one
        // new group.
        shadowOf(groups).receiveResult(shadowOf(groups).getNextStartedActivityForResult().intent, 105, null);
        RecyclerView list = groups.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Term fees", text(row(list, 0), R.id.txtName));
        assertEquals("2 Students", text(row(list, 0), R.id.txtCount));
        row(list, 0).findViewById(R.id.rlMain).performClick();
        FeeDetailActivity detail = next(groups, FeeDetailActivity.class);
        assertEquals("2", text(detail.findViewById(android.R.id.content), R.id.txtStudentCount));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void recordedPaymentMovesTheInstallmentFromDueToPaid() {
        group();
        FeeManagementActivity fees = Robolectric.buildActivity(FeeManagementActivity.class).setup().get();
        RecyclerView due = tab(fees, 0);
        // Only the overdue installment counts as due, so the single student gives one row for 500;
        // the future installment is left out.
        await(() -> due.getAdapter() != null && due.getAdapter().getItemCount() == 1);
        assertEquals("Asha", text(row(due, 0), R.id.txtName));
        assertEquals("\u20b9500", text(row(due, 0), R.id.txtAmount));

        ViewGroup menu = fees.findViewById(R.id.fabs);
        View entry = fees.findViewById(R.id.fabNewEntry);
        // New entry starts hidden. Clicking the last child of the fab menu, its "+" button, must
        // reveal it.
        boolean hidden = !entry.isShown();
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        assertTrue("the menu's \"+\" shows its New entry item", hidden && entry.isShown());

        // The installment's own amount is no penalty change; another amount is.
        for (int installment = 0; installment < 2; installment++) {
            fees.findViewById(R.id.fabNewEntry).performClick();
            Dialog popup = dialogWith(R.id.autoCompleteGroup);
            // Group and student each take index 0, the only entry, while the installment takes the
            // loop index. The two passes therefore pay i1 and then i2.
            pick(popup.findViewById(R.id.autoCompleteGroup), 0);
            pick(popup.findViewById(R.id.autoCompleteStudent), 0);
            pick(popup.findViewById(R.id.autoCompleteInstallment), installment);
            EditText amount = popup.findViewById(R.id.edtAmount);
            // Picking an installment fills in its amount. Changing it to 750 on the second pass is
            // what sets penalty_changed for i2.
            assertEquals(installment == 0 ? "500" : "700", amount.getText().toString());
            if (installment == 1) amount.setText("750");
            popup.findViewById(R.id.mbCreate).performClick();
            await(() -> !popup.isShowing());
        }
        // The next entry picks its student and installment anew.
        fees.findViewById(R.id.fabNewEntry).performClick();
        Dialog next = dialogWith(R.id.autoCompleteGroup);
        // Only a group is picked here, so saving must be refused for the missing student, which
        // shows that earlier picks do not carry over.
        pick(next.findViewById(R.id.autoCompleteGroup), 0);
        ((EditText) next.findViewById(R.id.edtAmount)).setText("500");
        next.findViewById(R.id.mbCreate).performClick();
        await(() -> "Please select student".equals(snackbar(fees)));
        JsonObject first = backend.store().findOne("fee_payments", "installment_id", "i1");
        assertEquals(asha, Json.str(first, "student_id"));
        assertEquals(500, first.get("amount").getAsInt());
        assertFalse(first.get("penalty_changed").getAsBoolean());
        assertTrue(backend.store().findOne("fee_payments", "installment_id", "i2").get("penalty_changed").getAsBoolean());

        // A fresh screen reloads from the store. With both installments paid, the due list is
        // hidden and the paid tab lists the two payments.
        FeeManagementActivity again = Robolectric.buildActivity(FeeManagementActivity.class).setup().get();
        RecyclerView dueNow = tab(again, 0);
        await(() -> dueNow.getVisibility() == View.GONE);
        RecyclerView paid = tab(again, 2);
        await(() -> paid.getAdapter() != null && paid.getAdapter().getItemCount() == 2);
        assertEquals("(Mark by Demo Teacher)", text(row(paid, 0), R.id.txtMark));
    }

    @Test
    public void dueRowOpensTheStudentsInstallmentsWithWhatIsPaid() {
        JsonObject group = group();
        // Only the upcoming installment i2 is paid. The due row's popup should therefore show i1
        // as overdue and i2 as marked paid.
        backend.store().insert("fee_payments", Json.obj("institute_id", INSTITUTE, "fee_group_id", Json.str(group, "_id"),
                "installment_id", "i2", "student_id", asha, "amount", 700, "penalty_changed", false,
                "marked_by", TEACHER_ID, "marked_at", Json.now()));
        FeeManagementActivity fees = Robolectric.buildActivity(FeeManagementActivity.class).setup().get();
        RecyclerView due = tab(fees, 0);
        await(() -> due.getAdapter() != null && due.getAdapter().getItemCount() == 1);
        row(due, 0).findViewById(R.id.rel_new).performClick();
        Dialog popup = dialogWith(R.id.recycler_viewFee);
        assertEquals("Asha", text(popup.getWindow().getDecorView(), R.id.txtName));
        RecyclerView installments = popup.findViewById(R.id.recycler_viewFee);
        assertTrue(text(row(installments, 0), R.id.txtGroupName).startsWith(fees.getString(R.string.Over_due)));
        assertTrue(text(row(installments, 1), R.id.txtGroupName).startsWith("Marked paid by Demo Teacher on"));
    }

    @Test
    public void moneyScreenShowsTheFeeTotalsAndAddsExpenses() {
        group();
        MoneyTeacherActivity money = Robolectric.buildActivity(MoneyTeacherActivity.class).setup().get();
        ViewPager pager = money.findViewById(R.id.viewpager);
        // Four built pages mean the screen has loaded. Idling once more lets the pages bind their
        // totals.
        await(() -> pager.getAdapter() != null && pager.getChildCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        // The totals come from the seeded group: 500 overdue and 700 upcoming.
        assertEquals("\u20b9 500", text(pager, R.id.due_Payment_total));
        assertEquals("\u20b9 700", text(pager, R.id.upcoming_Payment_total));

        money.findViewById(R.id.btnAddExpense).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View form = popup.getContentView();
        // OK on the empty form must show the amount error inside the popup's own view.
        form.findViewById(R.id.btnOk).performClick();
        await(() -> form.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(money.getString(R.string.Please_enter_amount), text(form, com.google.android.material.R.id.snackbar_text));
        ((EditText) form.findViewById(R.id.edtAmount)).setText("250.5");
        ((EditText) form.findViewById(R.id.edtDescription)).setText("Chalk");
        form.findViewById(R.id.btnOk).performClick();
        RecyclerView expenses = pager.findViewById(R.id.rvExpense);
        await(() -> expenses.getAdapter() != null && expenses.getAdapter().getItemCount() == 1);
        assertFalse(popup.isShowing());
        assertEquals("Chalk", text(row(expenses, 0), R.id.txtDescription));
        assertTrue(text(pager, R.id.txtTotal).endsWith("250.5"));
        // The amount is stored as a float. 250.5 is exact in binary, so comparing with a delta of
        // 0 holds.
        assertEquals(250.5f, backend.store().findOne("expenses", "description", "Chalk").get("amount").getAsFloat(), 0);
    }

    @Test
    public void studentsScreenReturnsTheGroupsPickedStudents() {
        callsOfOtherAreas();
        ArrayList<StudentIdData> current = new ArrayList<>();
        StudentIdData picked = new StudentIdData();
        picked.setId(asha);
        current.add(picked);
        // Batch id and name are empty, and one student comes in already picked. The list should
        // load both students.
        Intent intent = new Intent().putExtra("batch_id", "").putExtra("batch_name", "").putExtra("data", current);
        ManageFeeStudentsActivity screen = Robolectric.buildActivity(ManageFeeStudentsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Demo Student", text(row(list, 0), R.id.txtName));
        // Tapping the first row picks that student, and tapping the already picked row below
        // unpicks it. The result should then hold only the first student.
        row(list, 0).findViewById(R.id.image).performClick();
        ((com.google.android.material.chip.Chip) screen.findViewById(R.id.chipBatch)).setChecked(true);
        // Both picked students are listed (the search that the chip clears lists them once more).
        assertEquals("Asha", text(row(list, 1), R.id.txtName));
        row(list, 1).findViewById(R.id.image).performClick();
        screen.findViewById(R.id.fbCreateNew).performClick();

        // The screen answers with result code 105 and returns the picked list under data.
        assertEquals(105, shadowOf(screen).getResultCode());
        ArrayList<?> result = (ArrayList<?>) shadowOf(screen).getResultIntent().getSerializableExtra("data");
        assertEquals(1, result.size());
        assertEquals(STUDENT_ID, ((StudentIdData) result.get(0)).getId());
    }

    @Test
    public void moneyScreenRecordsAPaymentOfABatchsInstallments() {
        callsOfOtherAreas();
        // A sub batch with two monthly amounts, 300 and 400, which the popup offers as two
        // installments.
        String batchId = batch("Physics", Json.obj("type", "sub", "monthly", Json.arr(Json.obj("month", "0", "year", 2024,
                "amount", 300), Json.obj("month", "1", "year", 2024, "amount", 400))), TEACHER_ID, asha);
        MoneyTeacherActivity money = Robolectric.buildActivity(MoneyTeacherActivity.class).setup().get();
        ViewPager pager = money.findViewById(R.id.viewpager);
        await(() -> pager.getAdapter() != null && pager.getChildCount() == 4);
        money.findViewById(R.id.feeFab).performClick();
        Dialog popup = dialogWith(R.id.add_person_editext);
        await(() -> ((AutoCompleteTextView) popup.findViewById(R.id.add_person_editext)).getAdapter() != null
                && ((AutoCompleteTextView) popup.findViewById(R.id.add_person_subject_editext)).getAdapter() != null);
        // The second person entry is the student from seed, and the batch is the only subject.
        pick(popup.findViewById(R.id.add_person_editext), 1);
        pick(popup.findViewById(R.id.add_person_subject_editext), 0);
        await(() -> popup.findViewById(R.id.second_installment).getVisibility() == View.VISIBLE);
        // Ticking both installments sums them into the collected field: 300 + 400 = 700.
        popup.findViewById(R.id.first_installment).performClick();
        popup.findViewById(R.id.second_installment).performClick();
        assertEquals("700", ((EditText) popup.findViewById(R.id.editext_fee_collected)).getText().toString());
        popup.findViewById(R.id.btnOk).performClick();
        await(() -> !popup.isShowing());

        JsonObject payment = backend.store().findOne("batch_fee_payments", "batch_id", batchId);
        assertEquals(asha, Json.str(payment, "student_id"));
        assertEquals(700, payment.get("amount").getAsInt());
        assertTrue(payment.get("complete").getAsBoolean());
        // The paid total on the pager is recomputed once the payment is stored, so it is awaited.
        await(() -> pager.getChildCount() == 4 && "\u20b9 700".equals(text(pager, R.id.paid_Payment_total)));

        // The next entry starts empty: OK without picks records nothing more.
        money.findViewById(R.id.feeFab).performClick();
        Dialog next = dialogWith(R.id.add_person_editext);
        next.findViewById(R.id.btnOk).performClick();
        // Waits a full second of wall time, giving a late save room to land before the count is
        // checked.
        long until = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > until);
        assertTrue(next.isShowing());
        assertEquals(1, backend.store().count("batch_fee_payments"));
    }
}
