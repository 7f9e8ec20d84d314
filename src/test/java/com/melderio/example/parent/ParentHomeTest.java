/*
 * Exercises the parent's home activity, its manage-children screen and the fee tab against the
 * in-process backend. Each test begins signed in as the parent with a profile image and an empty
 * children list. Any child link must therefore be made within the test, either by writing to the
 * store directly or through the add-child popup. The page helper finds a fragment of a given class
 * once its view exists, because the fee tab's pages are created after the tab is selected. Two
 * tests use hangingServer and close it, so that requests fail after their screens are gone.
 */
package com.melderio.example.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melderio.backend.Json;
import com.melderio.backend.Store;
import com.melderio.example.EnumLabel;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.parent.adapter.ManageStudentListAdapter;
import com.melderio.example.parent.adapter.manageFeeForParent.FeeDuePaymentListAdapterParent;
import com.melderio.example.parent.adapter.manageFeeForParent.FeePaidPaymentListAdapterParent;
import com.melderio.example.parent.adapter.manageFeeForParent.FeeUpcomingPaymentListAdapterParent;
import com.melderio.example.parent.view.activity.ParentBasicActivity;
import com.melderio.example.parent.view.activity.ParentHomeActivity;
import com.melderio.example.parent.view.fragment.DuePaymentParent;
import com.melderio.example.parent.view.fragment.ParentLoginFragment;
import com.melderio.example.parent.view.fragment.PaidPaymentParent;
import com.melderio.example.parent.view.fragment.UpcomingPaymentParent;
import com.melderio.example.student.profile.StudentScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;

import java.time.Duration;

/**
 * The parent's dashboard: home, the children it follows, and a child's fees.
 */
public class ParentHomeTest extends StudentScreenTest {

    @Before
    public void signIn() {
        signInAs(PARENT);
        // Both changes go through one modify call; the empty children array is the starting point
        // that the fee and manage tests rely on.
        backend.store().modify("users", PARENT_ID, u -> {
            u.addProperty("profileimage", "uploads/parent.jpg");
            u.add("children", Json.arr());
        });
    }

    /**
     * Builds and fully starts a new home activity on each call; nothing is reused between calls.
     */
    private static ParentHomeActivity home() {
        return Robolectric.buildActivity(ParentHomeActivity.class).setup().get();
    }

    private static <T extends Fragment> View page(ParentHomeActivity home, Class<T> type) {
        // Waits for a matching fragment whose view exists, then reads the first match;
        // findFirst().get() cannot fail here because the wait has already seen one.
        await(() -> fragments(home.getSupportFragmentManager()).anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return fragments(home.getSupportFragmentManager()).filter(type::isInstance).findFirst().get().getView();
    }

    @Test
    public void homeShowsTheParentAndTheSheetOpensManageChildren() {
        ParentHomeActivity home = home();
        View root = home.getWindow().getDecorView();
        // The institute name arriving marks the end of the profile load; the parent's name,
        // Config's cached institute and the four grid tiles are read after it.
        await(() -> "Demo Coaching".equals(text(root, R.id.txtClassName)));
        assertEquals("Demo Parent", text(root, R.id.txtTeacherName));
        assertEquals("Demo Coaching", Config.getInstituteName());
        GridView grid = home.findViewById(R.id.grid_view);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(home.getString(R.string.Batches), grid.getAdapter().getItem(0));

        BottomNavigationView nav = home.findViewById(R.id.bottom_app_bar);
        // Selecting this navigation item is expected to expand the bottom sheet rather than switch
        // pages, so the wait is on the sheet's state.
        nav.setSelectedItemId(R.id.navigation);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(home.findViewById(R.id.nestedScrollView));
        await(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals("Demo Parent", text(root, R.id.user_name));
        home.findViewById(R.id.manageMyChildren).performClick();
        // Manage children is started for a result, with the manage_children_parent label under
        // frag; the basic activity picks its fragment from that extra.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ParentBasicActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(EnumLabel.manage_children_parent, started.getSerializableExtra("frag"));
    }

    @Test
    public void aParentSignedInWhileTheLoginScreenWasRecreatedStillGoesHome() {
        // This screen checks the number through userCheck, answered as the start screens' userCheckV3 is;
        // its PIN field takes four digits.
        backend.router().add("POST", "userCheck", backend.router().match("POST", "userCheckV3").handler());
        // The stored password is the hash of 4321, the four-digit PIN typed below.
        backend.store().modify("users", PARENT_ID, u -> u.addProperty("password", Store.hashPassword("4321")));
        // Host.tab is set before building, so the Host that is built shows a parent login
        // fragment.
        Host.tab = ParentLoginFragment::new;
        ActivityController<Host> shown = Robolectric.buildActivity(Host.class).setup();
        View login = shown.get().fragment.getView();
        ((EditText) login.findViewById(R.id.parent_mobile)).setText(PARENT);
        login.findViewById(R.id.parent_generate_otp).performClick();
        // The login button is awaited because it only appears once the number check has answered,
        // so the PIN is typed after that.
        await(() -> login.findViewById(R.id.login_button).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.pin_view)).setText("4321");
        login.findViewById(R.id.login_button).performClick();
        shown.recreate();   // turned while the reply is on its way
        // Peeking leaves the intent in place for the assertion below; the start is checked at
        // application level because the recreated activity is a new instance, not the one that
        // sent the request.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ParentHomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The recreated login activity must finish once home has been started.
        assertTrue(shown.get().isFinishing());
    }

    @Test
    public void leavingHomeAndFeesBeforeTheirRequestsFailStillSaysSo() throws Exception {
        // A current child is set, so the fee tab also has a child whose fees it can request.
        Config.setCurrentStudentId(STUDENT_ID);
        Closeable server = hangingServer();
        ActivityController<ParentHomeActivity> home = Robolectric.buildActivity(ParentHomeActivity.class).setup();
        ((BottomNavigationView) home.get().findViewById(R.id.bottom_app_bar)).setSelectedItemId(R.id.fee_management);
        // The activity is destroyed while its requests hang, and closing the server afterwards
        // makes them fail only after the screens are gone.
        home.pause().stop().destroy();
        server.close();
        String failed = home.get().getString(R.string.server_error);
        long settled = System.currentTimeMillis() + 500;   // both failures have arrived by then
        // The time mark and the toast must both hold, so the wait cannot end on an early toast
        // before 500 ms have passed.
        await(() -> System.currentTimeMillis() > settled && ShadowToast.showedToast(failed));
    }

    @Test
    public void parentAddsAChildByPhoneNumberWhichBecomesTheCurrentChild() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentBasicActivity.class)
                .putExtra("frag", EnumLabel.manage_children_parent);
        ParentBasicActivity manage = Robolectric.buildActivity(ParentBasicActivity.class, intent).setup().get();
        View root = manage.getWindow().getDecorView();
        assertEquals(manage.getString(R.string.manage_children), text(root, R.id.your_title));

        // The fab opens a popup window, read from the application shadow as the latest popup and
        // not from the activity's views.
        manage.findViewById(R.id.fab).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.child_number_edit_text)).setText("9111111111");
        // This number belongs to no user, so the attempt ends in the not-found snackbar; the
        // parent's children are checked later to hold only the student.
        popup.findViewById(R.id.ok).performClick();
        String none = manage.getString(R.string.No_user_found_with_such_number);
        await(() -> none.equals(snackbar(root)));

        manage.findViewById(R.id.fab).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.child_number_edit_text)).setText(STUDENT);
        popup.findViewById(R.id.ok).performClick();
        RecyclerView list = manage.findViewById(R.id.recyclerView_manage_parent);
        // The row count is awaited first; the extra 100 ms idle then lets the list lay out its row
        // before its child views are counted.
        await(() -> rows(list, ManageStudentListAdapter.class) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("the child's row shows", 1, list.getChildCount());
        assertEquals("Demo Student", text(row(list, 0), R.id.remove_student_name));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.selectedStudent).getVisibility());
        // Adding the first child makes it current in Config and stores its id as the parent's only
        // child.
        assertEquals(STUDENT_ID, Config.getCurrentStudentId());
        assertEquals(Json.arr(STUDENT_ID), backend.store().findById("users", PARENT_ID).get("children"));

        // the list is kept: the next visit shows it at once
        ParentBasicActivity again = Robolectric.buildActivity(ParentBasicActivity.class, intent).setup().get();
        assertEquals(1, rows(again.findViewById(R.id.recyclerView_manage_parent), ManageStudentListAdapter.class));
    }

    @Test
    public void theFeeTabListsTheCurrentChildsDueUpcomingAndPaidFees() {
        // With no children and no current child, the fee tab is expected to show its no-data view
        // as soon as it is selected.
        ParentHomeActivity noChild = home();
        ((BottomNavigationView) noChild.findViewById(R.id.bottom_app_bar)).setSelectedItemId(R.id.fee_management);
        assertEquals(View.VISIBLE, noChild.findViewById(R.id.noDataAvailable).getVisibility());

        backend.store().modify("users", PARENT_ID, u -> u.add("children", Json.arr(STUDENT_ID)));
        Config.setCurrentStudentId(STUDENT_ID);
        // The child link, the current child and the fee records are all set before the second home
        // is built, so its fee tab loads this child's fees.
        seedFees();
        ParentHomeActivity home = home();
        ((BottomNavigationView) home.findViewById(R.id.bottom_app_bar)).setSelectedItemId(R.id.fee_management);
        // The due and upcoming pages are read without paging; the paid page, third in the pager,
        // is read only after setCurrentItem(2), because a ViewPager by default creates only the
        // pages next to the current one.
        RecyclerView due = page(home, DuePaymentParent.class).findViewById(R.id.due_recycler_parent);
        RecyclerView upcoming = page(home, UpcomingPaymentParent.class).findViewById(R.id.recycler_view_upcoming);
        assertEquals(1, rows(due, FeeDuePaymentListAdapterParent.class));
        assertEquals("1500", text(row(due, 0), R.id.student_fee));
        assertEquals("Term fee", text(row(due, 0), R.id.subject_name));
        assertEquals("Demo Student", text(row(due, 0), R.id.student_name));
        // The due row's date text starts with the overdue label, so the seeded due fee is expected
        // to be past its date.
        assertTrue(text(row(due, 0), R.id.date).startsWith(home.getString(R.string.Over_due)));
        assertEquals(1, rows(upcoming, FeeUpcomingPaymentListAdapterParent.class));
        assertEquals("2500", text(row(upcoming, 0), R.id.student_fee));

        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.viewpager_parent)).setCurrentItem(2);
        RecyclerView paid = page(home, PaidPaymentParent.class).findViewById(R.id.paid_parent_recycler_view);
        assertEquals(1, rows(paid, FeePaidPaymentListAdapterParent.class));
        assertEquals("1000", text(row(paid, 0), R.id.student_fee));
    }
}
