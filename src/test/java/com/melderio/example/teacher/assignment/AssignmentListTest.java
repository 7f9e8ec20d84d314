/*
 * Drives the teacher's assignment screen under Robolectric against the test backend. It seeds one
 * batch with three assignments whose set and due dates fall today, later and in the past, plus one
 * assignment in another batch, and checks that each tab lists exactly its own one. It then
 * exercises the Today card's actions in a fixed order: view, then delete with the empty state it
 * leaves. Last it checks the create button. The helpers find a tab's list through the activity's
 * fragment manager and read a card's name, while waiting and row lookup come from
 * TeacherScreenTest.
 */
package com.melderio.example.teacher.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.adapter.assignment.PreviousAssignmentTeacherAdopter;
import com.melderio.example.teacher.adapter.assignment.TodayAssignmentTeacherAdaptor;
import com.melderio.example.teacher.adapter.assignment.UpComingAssignmentTeacherAdopter;
import com.melderio.example.teacher.views.activity.assignment.AssignmentTeacher;
import com.melderio.example.teacher.views.activity.assignment.CreateNewAssignment;
import com.melderio.example.teacher.views.activity.assignment.ViewPublishedAssignmentTeacherActivity;
import com.melderio.example.teacher.views.fragment.assignment.PreviousAssignmentFragment;
import com.melderio.example.teacher.views.fragment.assignment.TodayAssignmentFragment;
import com.melderio.example.teacher.views.fragment.assignment.UpComingAssignmentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The home grid's Assignment tile: the batch's assignments in the Today, Upcoming and Previous tabs.
 */
public class AssignmentListTest extends TeacherScreenTest {

    /**
     * Finds the tab by fragment class rather than by pager position. The fragment's view must
     * already exist, which setup and idling the main looper provide before the first call.
     */
    private static RecyclerView list(AssignmentTeacher activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recycler_view);
        // Reached only when no attached fragment is of the requested class, failing with the tab's
        // simple name instead of returning a null list.
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /**
     * Reads the name on the card at the given adapter position. The cast expects the row layout to
     * hold a TextView with that id.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txtAssignmentName)).getText().toString();
    }

    @Test
    public void tabsSortAssignmentsByDateAndOneIsDeleted() {
        String batchId = seedBatch();
        // Today's is set and due today, the upcoming one was set earlier and is due later, the
        // previous one is past its end date.
        seedAssignment(batchId, "Kinematics", daysFromNow(0), daysFromNow(0));
        seedAssignment(batchId, "Optics", daysFromNow(-2), daysFromNow(9));
        seedAssignment(batchId, "Units", daysFromNow(-10), daysFromNow(-3));
        // This batch's assignment falls in the Today window too, so the one-row counts below also
        // show that only the seeded batch's assignments are listed.
        JsonObject other = backend.store().insert("batches", Json.obj("name", "Chemistry"));
        seedAssignment(Json.str(other, "_id"), "Acids", daysFromNow(0), daysFromNow(7));

        // setup() runs create, start and resume. Idling the main looper then lets the fragment
        // transactions finish, so each tab's view exists before list() searches for it.
        AssignmentTeacher activity = Robolectric.buildActivity(AssignmentTeacher.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView today = list(activity, TodayAssignmentFragment.class);
        RecyclerView upcoming = list(activity, UpComingAssignmentFragment.class);
        RecyclerView previous = list(activity, PreviousAssignmentFragment.class);
        // The lists fill only after the backend replies, so this waits until all three adapters,
        // of the expected classes, hold one row each.
        await(() -> rows(today, TodayAssignmentTeacherAdaptor.class) == 1
                && rows(upcoming, UpComingAssignmentTeacherAdopter.class) == 1
                && rows(previous, PreviousAssignmentTeacherAdopter.class) == 1);
        assertEquals("Kinematics", name(today, 0));
        assertEquals("Optics", name(upcoming, 0));
        assertEquals("Units", name(previous, 0));

        // View opens the assignment.
        row(today, 0).findViewById(R.id.btnView).performClick();
        // The click is only recorded by the shadow activity and the next screen is not launched,
        // so just its component class is compared.
        assertEquals(ViewPublishedAssignmentTeacherActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The card's menu deletes it.
        String id = Json.str(backend.store().findOne("assignments", "name", "Kinematics"), "_id");
        row(today, 0).findViewById(R.id.imbOption).performClick();
        inPopup(R.id.mbDelete).performClick();
        // With Today's only assignment gone, the list is hidden. Its sibling empty-state text,
        // reached through the list's parent, becomes visible.
        await(() -> today.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, ((View) today.getParent()).findViewById(R.id.txtNoAssignment).getVisibility());
        assertNull(backend.store().findById("assignments", id));
        assertEquals("Assignment deleted", snackbar(activity));

        // The create button opens the new-assignment screen.
        activity.findViewById(R.id.fbCreateNew).performClick();
        assertEquals(CreateNewAssignment.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
