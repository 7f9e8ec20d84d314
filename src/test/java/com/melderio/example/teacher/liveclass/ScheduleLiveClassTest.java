/*
 * Checks the new-class screen against the backend: a free class, a class of a subscription batch,
 * and two refused attempts. Before each test the teacher and batch lists are written into Config
 * the way the screen caches them. The batches are a free one at spinner position 0 and a
 * subscription one with a single month at position 1. fill() opens the screen and enters batch,
 * name, date and time. Each test then presses create and reads what the server stored, the
 * screen's result, or its snackbar.
 */
package com.melderio.example.teacher.liveclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.views.activity.liveclass.LiveClassTeacherActivity;
import com.melderio.example.teacher.views.activity.liveclass.NewLiveClassActivity;
import com.melderio.example.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Scheduling a class from the live class screen: free, for a month of a subscription batch, and refused. */
public class ScheduleLiveClassTest extends LiveClassTestBase {

    /**
     * Id of the subscription batch created before each test; batchId, the free one, comes from the
     * base class.
     */
    private String subBatchId;

    @Before
    public void cacheTeachersAndBatches() {
        // The teacher and batch lists as the schedule screen caches them after its first load.
        subBatchId = batch("Chemistry", "sub");
        // commit() writes synchronously, so the teacher list is stored before any activity reads
        // it in setup.
        Config.editor.putString("all_teacher", "[{\"_id\":\"" + TEACHER_ID + "\",\"name\":\"Demo Teacher\"}]").commit();
        // Order sets the spinner positions: 0 is the free Physics batch, 1 the Chemistry batch.
        // Chemistry's only monthly entry, month 4 of 2030, is what the second test expects on the
        // stored class.
        Config.setAllBatchTeacher("[{\"_id\":\"" + batchId + "\",\"name\":\"Physics\",\"payments\":{\"type\":\"free\"}},"
                + "{\"_id\":\"" + subBatchId + "\",\"name\":\"Chemistry\",\"payments\":{\"type\":\"sub\","
                + "\"monthly\":[{\"month\":4,\"year\":2030}]}}]");
    }

    private NewLiveClassActivity fill(String name, int batch) {
        NewLiveClassActivity a = Robolectric.buildActivity(NewLiveClassActivity.class).setup().get();
        ((Spinner) a.findViewById(R.id.spnBatchName)).setSelection(batch);
        // Idling lets whatever reacts to the batch selection run before the other fields are set.
        idle();
        ((EditText) a.findViewById(R.id.txtName)).setText(name);
        ((TextView) a.findViewById(R.id.txtDate)).setText("05/03/2030");
        ((TextView) a.findViewById(R.id.txtTime)).setText("14:30");
        return a;
    }

    @Test
    public void aFreeClassIsScheduledAndListedAsUpcoming() throws Exception {
        ActivityController<LiveClassTeacherActivity> list = Robolectric.buildActivity(LiveClassTeacherActivity.class).setup();
        list.get().findViewById(R.id.fbCreateNew).performClick();
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(NewLiveClassActivity.class.getName(), next.getComponent().getClassName());

        // The students' class lists hear the screen's "refresh" once the class is stored.
        List<String> heard = heard();
        // The returned socket is not kept; only what it records into heard is checked.
        studentSocket(heard, "refresh");
        NewLiveClassActivity a = fill("Optics", 0);
        // The screen's socket is private, so reflection reads mSocket. Waiting until it is
        // connected keeps the refresh emitted after storing from being lost before the connection
        // exists.
        Field screenSocket = NewLiveClassActivity.class.getDeclaredField("mSocket");
        screenSocket.setAccessible(true);
        await(((Socket) screenSocket.get(a))::connected);
        a.findViewById(R.id.fbCreateNew).performClick();
        await(() -> backend.store().count("liveclasses") == 1);
        // A heard entry is the event name, a space and the JSON payload, so this matches the exact
        // refresh message for the liveclass route.
        await(() -> heard.contains("refresh {\"route\":\"liveclass\"}"));
        JsonObject lc = backend.store().all("liveclasses").get(0);
        assertEquals("Optics", Json.str(lc, "name"));
        assertEquals(batchId, Json.str(lc, "batch_id"));
        assertEquals(TEACHER_ID, Json.str(lc, "teacher_id"));
        assertTrue(lc.get("free").getAsBoolean());
        // The expected time is computed with the app's own converter from 05/03/2030 14:30. The
        // check then holds in whatever time zone the test runs.
        assertEquals(Util.changeDateFormatUTC("dd/MM/yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "05/03/2030 14:30"),
                Json.str(lc, "scheduled_time"));
        await(() -> snackbar(a.findViewById(R.id.coordinatorLayout)) != null);
        // The snackbar shows first and the screen finishes later, so the clock is advanced 500 ms
        // after it appears before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(a.isFinishing());
        assertEquals(104, shadowOf(a).getResultCode());

        // Back on the list, result 104 reloads the scheduled tab: the class is upcoming.
        shadowOf(list.get()).receiveResult(next, 104, null);
        RecyclerView upcoming = rows(list.get().findViewById(R.id.recycler_view_upcoming), 1);
        assertEquals("Optics", text(upcoming.getChildAt(0), R.id.txtClassName));
        assertEquals("By Demo Teacher", text(upcoming.getChildAt(0), R.id.txtTeacherName));
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.txtNoLiveClass).getVisibility());
    }

    @Test
    public void aClassOfASubscriptionBatchBelongsToTheChosenMonth() {
        NewLiveClassActivity a = fill("Acids", 1);
        // The month input is visible once the subscription batch at position 1 is selected, which
        // shows fill's selection reached the screen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtInput).getVisibility());
        a.findViewById(R.id.fbCreateNew).performClick();
        await(() -> backend.store().count("liveclasses") == 1);
        JsonObject lc = backend.store().all("liveclasses").get(0);
        assertEquals(subBatchId, Json.str(lc, "batch_id"));
        // Month 4 and year 2030 come from the batch's cached monthly entry, not from the March
        // date entered.
        assertEquals(4, lc.get("month").getAsInt());
        assertEquals(2030, lc.get("year").getAsInt());
        assertFalse(lc.get("free").getAsBoolean());
    }

    @Test
    public void aClassWithoutANameOrOfAnUnknownBatchIsRefused() {
        NewLiveClassActivity a = fill("", 0);
        a.findViewById(R.id.fbCreateNew).performClick();
        // No wait here: the empty name is refused on the screen itself, and the snackbar is
        // already shown when the click returns.
        assertEquals(a.getString(R.string.please_enter_class_name), snackbar(a.findViewById(R.id.coordinatorLayout)));

        // The cached batch was deleted meanwhile: the server answers with an error body.
        backend.store().remove("batches", batchId);
        ((EditText) a.findViewById(R.id.txtName)).setText("Optics");
        a.findViewById(R.id.fbCreateNew).performClick();
        await(() -> a.getString(R.string.server_error_try).equals(snackbar(a.findViewById(R.id.coordinatorLayout))));
        assertEquals(0, backend.store().count("liveclasses"));
        // After the server error nothing is stored and the screen stays open for another try.
        assertFalse(a.isFinishing());
    }
}
