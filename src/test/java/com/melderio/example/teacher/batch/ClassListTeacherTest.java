/*
 * Drives the teacher's batch-list fragment inside a Robolectric host activity, against batches
 * seeded through the base class. Each test attaches a new fragment with open(), which replaces the
 * host and view fields that the later lookups and snackbarWhenShown read. The tests cover drawing
 * and searching the list, the cached list and timestamp kept in Config, snackbars for an empty
 * list or a rejected token, and a failing reply that arrives after the fragment is removed.
 */
package com.melderio.example.teacher.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.views.activity.batch.ClassDetailTeacherActivity;
import com.melderio.example.teacher.views.fragment.batch.ClassListTeacherFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The batch tab (ClassListTeacherFragment): browse, search, the cached list and checkRefresh.
 */
public class ClassListTeacherTest extends BatchTestBase {

    private Host host;
    private View view;

    /**
     * Calling this again in one test swaps host and view, so later checks look only at the newest
     * fragment.
     */
    private void open() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        ClassListTeacherFragment fragment = new ClassListTeacherFragment();
        // commitNow attaches the fragment at once, so getView() on the next line already returns
        // its layout.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.getView();
    }

    @Test
    public void browsesSearchesAndOpensABatch() {
        batch("Physics 11", "free");
        // The returned id is kept so it can be compared with the batch_id extra of the detail
        // intent.
        String chem = batch("Chemistry 12", "ot", "ot_amount", 500, "validity", 1);
        open();
        RecyclerView rv = rows(view.findViewById(R.id.recycler_view), 2);
        assertEquals("Physics 11", text(row(rv, 0), R.id.txtBatchName));
        // The second row is the one-time batch, and its type label reads "Paid".
        assertEquals("Paid", text(row(rv, 1), R.id.txtType));

        view.findViewById(R.id.imbSearch).performClick();
        ((SearchView) view.findViewById(R.id.searchView)).setQuery("chem", false);
        // With the query "chem", only the Chemistry row is left.
        rv = rows(rv, 1);
        row(rv, 0).findViewById(R.id.mbView).performClick();
        Intent detail = started(host);
        assertEquals(ClassDetailTeacherActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(chem, detail.getStringExtra("batch_id"));
    }

    @Test
    public void aCachedListIsDrawnAtOnceAndReloadedWhenTheServerChanged() {
        // The cached list holds a batch that the server side does not have, stamped at time 1000.
        Config.setAllBatchTeacher("[{\"_id\":\"64b000000000000000000099\",\"name\":\"Deleted batch\","
                + "\"payments\":{\"type\":\"free\"}}]");
        Config.setAllBatchTeacherTs(1000);
        batch("Physics 11", "free");
        touchBatches();
        open();
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recycler_view);
        // This is checked before any wait, so the single cached row must be drawn as soon as the
        // fragment opens.
        assertEquals(1, rv.getAdapter().getItemCount());
        // The stored timestamp moving past 1000 shows that the fresh server list was fetched and
        // saved back into Config.
        await(() -> Config.getAllBatchTeacherTs() > 1000);
        rv = rows(rv, 1);
        assertEquals("Physics 11", text(row(rv, 0), R.id.txtBatchName));
        // The saved cache now holds the server's batch in place of the cached one.
        assertTrue(Config.getAllBatchTeacher().contains("Physics 11"));
    }

    @Test
    public void anEmptyListOrAServerErrorShowASnackbar() {
        Config.setAllBatchTeacher("[]");
        touchBatches();
        // A timestamp 60 000 ms ahead keeps the empty cached list counted as newer, so "[]" is
        // what gets shown.
        Config.setAllBatchTeacherTs(System.currentTimeMillis() + 60_000);
        open();
        assertEquals("No Batch Available Right Now", snackbarWhenShown());
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtNoChat).getVisibility());

        // An empty cache together with an expired token makes the load go to the server, and that
        // request fails.
        Config.setAllBatchTeacher("");
        Config.setJwtToken("expired");
        open();
        assertEquals("Server error, please try again", snackbarWhenShown());
    }

    @Test
    public void aServerErrorOfTheCheckArrivingAfterTheTabIsLeftIsQuiet() {
        Config.setAllBatchTeacher("[{\"_id\":\"64b000000000000000000099\",\"name\":\"Physics 11\","
                + "\"payments\":{\"type\":\"free\"}}]");
        Config.setJwtToken("expired");
        open();
        // The fragment is removed while its request is still pending, so the error reply arrives
        // after the tab has been left.
        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        // Waits without idling in the condition, where a crash in the reply would count as "not yet".
        await(() -> view.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        // The message is still set on the detached view, and the test passes only if handling the
        // reply did not crash.
        assertEquals("Server error, please try again", snackbar(view));
    }

    /**
     * Waits until a snackbar appears on the current view, then returns its text.
     */
    private String snackbarWhenShown() {
        await(() -> snackbar(view) != null);
        return snackbar(view);
    }
}
