/*
 * Tests of refer and earn for the signed-in teacher. The add screen validates and saves a
 * referral. The list screen shows only this user's referrals and removes a pending one after a
 * confirmation.
 */
package com.melderio.example.teacher.institute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.views.activity.refer_and_earn.AddEntryToReferNewTeacher;
import com.melderio.example.teacher.views.activity.refer_and_earn.ReferNewTeacher;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Refer and earn: the earlier referrals, a new one, and removing a pending one.
 */
public class ReferTest extends InstituteTest {

    @Before
    public void signIn() {
        signInAs(TEACHER);
    }

    @Test
    public void aNewReferralIsSavedAsPending() {
        AddEntryToReferNewTeacher screen = Robolectric.buildActivity(AddEntryToReferNewTeacher.class).setup().get();
        ((EditText) screen.findViewById(R.id.etTeacherName)).setText("Meera");
        ((EditText) screen.findViewById(R.id.etPhoneNumber)).setText("98765");
        screen.findViewById(R.id.imvDone).performClick();
        // A five-digit number is refused with the ten-digit message.
        await(() -> screen.getString(R.string.please_enter_proper_10_digit_mobile_number).equals(snackbar(screen)));

        ((EditText) screen.findViewById(R.id.etPhoneNumber)).setText("9876543210");
        ((EditText) screen.findViewById(R.id.etInstituteName)).setText("Star Classes");
        ((EditText) screen.findViewById(R.id.etAddress)).setText("Pune");
        screen.findViewById(R.id.imvDone).performClick();
        // Exactly one document shows that the refused attempt saved nothing.
        await(() -> backend.store().count("referrals") == 1);
        JsonObject referral = backend.store().all("referrals").get(0);
        // A new referral starts in the Pending state and carries the signed-in user's id as
        // user_id.
        assertEquals("Pending", Json.str(referral, "state"));
        assertEquals("Star Classes", Json.str(referral, "institute"));
        assertEquals(ADMIN, Json.str(referral, "user_id"));
        // After saving, the screen finishes on its own with RESULT_OK.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aPendingReferralIsRemovedFromTheList() {
        // Three referrals are seeded: two by ADMIN, one Pending and one Finalised, and one by
        // SEED_STUDENT, which must not be listed.
        JsonObject pending = insert("referrals", "user_id", ADMIN, "name", "Meera", "institute", "Star",
                "phone_number", "9876543210", "state", "Pending");
        insert("referrals", "user_id", ADMIN, "name", "Karan", "institute", "Nova",
                "phone_number", "9876543211", "state", "Finalised");
        insert("referrals", "user_id", SEED_STUDENT, "name", "Other", "institute", "X",
                "phone_number", "9876543212", "state", "Pending");
        ReferNewTeacher screen = Robolectric.buildActivity(ReferNewTeacher.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.referList);
        await(() -> list.getAdapter() != null);
        List<View> rows = rows(list);
        // There are two rows because only ADMIN's referrals are listed.
        assertEquals(2, rows.size());
        // The phone number is shown with a +91 prefix before the stored digits.
        assertEquals("+91 9876543210", ((TextView) rows.get(0).findViewById(R.id.tvUserPhoneNumber)).getText().toString());

        // The row's action button asks for a confirmation, and the dialog's positive button
        // deletes the referral.
        rows.get(0).findViewById(R.id.ibAction).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        // The pending referral is gone from the store, while the other two remain, the other
        // user's among them.
        assertTrue(backend.store().findById("referrals", id(pending)) == null);
        assertEquals(2, backend.store().count("referrals"));
    }
}
