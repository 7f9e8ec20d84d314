/*
 * Opens the test list activity for a seeded batch, finds each tab fragment's list, and checks how
 * the tests land in ongoing, upcoming and completed by status and publish time. It then presses
 * the row buttons and popup items to filter by tag, open a report, unpublish, publish and delete,
 * checking both the lists and the store. The second test removes a test behind the screen's back
 * so the publish call fails. The helpers depend on each other: row and name lay out a list before
 * reading it, and open waits for the fragments to attach so their lists can be found.
 */
package com.melderio.example.teacher.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.adapter.test.CompletedTestAdapter;
import com.melderio.example.teacher.adapter.test.OnGoingTestAdapter;
import com.melderio.example.teacher.adapter.test.UpComingTestAdapter;
import com.melderio.example.teacher.views.activity.test.TestReportActivity;
import com.melderio.example.teacher.views.activity.test.TestV2Activity;
import com.melderio.example.teacher.views.fragment.test.CompletedTestFragment;
import com.melderio.example.teacher.views.fragment.test.OnGoingTestFragment;
import com.melderio.example.teacher.views.fragment.test.UpComingTestFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen's Test button: the batch's tests by state; publish, unpublish and delete.
 */
public class TestListTest extends TeacherScreenTest {

    /**
     * Tabs are matched by fragment class among the attached fragments; an absent tab fails with
     * its name instead of a null list.
     */
    private static RecyclerView list(TestV2Activity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recycler_view);
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txtTestName)).getText().toString();
    }

    /**
     * The batch arrives through the batch_id and batchName extras, not through the Config
     * selection alone.
     */
    private static TestV2Activity open(String batchId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestV2Activity.class)
                .putExtra("batch_id", batchId).putExtra("batchName", "Physics");
        TestV2Activity activity = Robolectric.buildActivity(TestV2Activity.class, intent).setup().get();
        // Fragments may attach after setup() returns; waiting for them and then idling lets their
        // first loads land.
        await(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void testsMoveBetweenTabsAsTheyArePublishedUnpublishedAndDeleted() {
        String batchId = seedBatch();
        // Worked cases: the quiz, status 1 with publish in two days, is upcoming; the mock, status
        // 2 published yesterday, and the status 1 test whose publish time is past are both
        // ongoing; the paper, status 3, is completed.
        String quiz = Json.str(seedTest(batchId, "Algebra quiz", 1, "0", daysFromNow(2), "Maths"), "_id");
        String mock = Json.str(seedTest(batchId, "Mechanics mock", 2, "1", daysFromNow(-1), "Physics"), "_id");
        seedTest(batchId, "Started on time", 1, "0", daysFromNow(-1), "Maths");
        String paper = Json.str(seedTest(batchId, "Optics paper", 3, "1", daysFromNow(-9), "Physics"), "_id");

        TestV2Activity activity = open(batchId);
        RecyclerView ongoing = list(activity, OnGoingTestFragment.class);
        RecyclerView upcoming = list(activity, UpComingTestFragment.class);
        RecyclerView completed = list(activity, CompletedTestFragment.class);
        // A test whose publish time has passed is ongoing.
        assertEquals(2, rows(ongoing, OnGoingTestAdapter.class));
        assertEquals(1, rows(upcoming, UpComingTestAdapter.class));
        assertEquals("Algebra quiz", name(upcoming, 0));
        assertEquals(1, rows(completed, CompletedTestAdapter.class));
        assertEquals("Optics paper", name(completed, 0));

        // The tag chips filter a tab.
        ChipGroup chips = ((View) ongoing.getParent().getParent()).findViewById(R.id.chipGroup);
        for (int i = 0; i < chips.getChildCount(); i++)
            if ("Physics".contentEquals(((TextView) chips.getChildAt(i)).getText())) chips.getChildAt(i).performClick();
        // The Physics chip leaves only the mock, since the other ongoing test is tagged Maths.
        assertEquals(1, rows(ongoing, OnGoingTestAdapter.class));
        assertEquals("Mechanics mock", name(ongoing, 0));

        // View report opens the test's report.
        row(ongoing, 0).findViewById(R.id.mbButton).performClick();
        // The row's button starts the report for a result, with the test's id in the test_id
        // extra.
        Intent report = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TestReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(mock, report.getStringExtra("test_id"));

        row(ongoing, 0).findViewById(R.id.imbOption).performClick();
        inPopup(R.id.mbUnpublish).performClick();
        // The Physics chip stays picked, so the reloaded tab lists no ongoing test: the other one is Maths.
        await(() -> ongoing.getVisibility() == View.GONE);
        // Unpublishing stores status 3, which is what makes the mock count as completed on the
        // reload.
        assertEquals(3, backend.store().findById("tests", mock).get("status").getAsInt());

        // An upcoming row's main button publishes; the list hides once empty, and the stored
        // status becomes 2.
        row(upcoming, 0).findViewById(R.id.mbButton).performClick();
        await(() -> upcoming.getVisibility() == View.GONE);
        assertEquals(2, backend.store().findById("tests", quiz).get("status").getAsInt());
        assertEquals("Test published", snackbar(activity));

        row(completed, 0).findViewById(R.id.imbOption).performClick();
        inPopup(R.id.mbDelete).performClick();
        // With the paper deleted, the completed tab holds only the mock, which was unpublished
        // above.
        await(() -> rows(completed, CompletedTestAdapter.class) == 1 && "Mechanics mock".equals(name(completed, 0)));
        assertNull(backend.store().findById("tests", paper));
    }

    @Test
    public void aPublishTheServerRefusesShowsAnError() {
        String batchId = seedBatch();
        // A publish time in two days makes it the single upcoming row.
        String quiz = Json.str(seedTest(batchId, "Algebra quiz", 1, "0", daysFromNow(2), "Maths"), "_id");
        TestV2Activity activity = open(batchId);
        RecyclerView upcoming = list(activity, UpComingTestFragment.class);
        assertEquals(1, rows(upcoming, UpComingTestAdapter.class));

        // Deleted elsewhere in the meantime, so the server refuses to publish it.
        backend.store().remove("tests", quiz);
        row(upcoming, 0).findViewById(R.id.mbButton).performClick();
        // Polled, since the error snackbar appears only after the server's answer.
        await(() -> "Something went wrong".equals(snackbar(activity)));
    }
}
