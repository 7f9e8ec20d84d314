/*
 * Shared setup for the live-class tests. Before each test it signs in as the teacher, inserts a
 * free batch, selects it in Config, and enrols one active student in it. Subclasses seed classes
 * with liveClass and read them back with stored. studentSocket connects as that student and
 * records the named events into a list; every socket it opens is disconnected after the test. The
 * static helpers run Robolectric's main looper, force a RecyclerView through measure and layout
 * until it has the wanted rows, and read snackbar text.
 */
package com.melderio.example.teacher.liveclass;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.backend.Jwt;
import com.melderio.example.BackendTest;
import com.melderio.example.config.Config;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Signed in as the seed admin teacher, with a batch selected as the teacher home's batch sheet leaves it;
 * seeds live classes as the schedule screens store them and plays the student's side over socket.io.
 */
public abstract class LiveClassTestBase extends BackendTest {

    /**
     * Fixed ids: the institute goes on every seeded batch and class, the teacher owns the classes,
     * and the student is enrolled and signs the socket token.
     */
    protected static final String INSTITUTE = "64a000000000000000000001", TEACHER_ID = "64a000000000000000000011",
            STUDENT_ID = "64a000000000000000000012";
    /**
     * Id of the batch inserted for the current test, which is also set as the selected batch.
     */
    protected String batchId;
    private final List<Socket> sockets = new ArrayList<>();

    @Before
    public void signInWithABatch() {
        signInAs(TEACHER);
        batchId = batch("Physics", "free");
        Config.setSelectedBatchId(batchId);
        Config.setSelectedBatchName("Physics");
        Config.setSelectedBatchType("free");
        // The student enrolled here is the same one studentSocket signs in as.
        backend.store().insert("enrolments", Json.obj("batch_id", batchId, "student_id", STUDENT_ID, "status", "active"));
    }

    @After
    public void closeSockets() {
        // Disconnecting keeps sockets from one test from carrying into the next.
        for (Socket s : sockets) s.disconnect();
    }

    /**
     * Inserts a batch under INSTITUTE with the given payment type and returns the store's
     * generated _id.
     */
    protected String batch(String name, String type) {
        return Json.str(backend.store().insert("batches", Json.obj("name", name, "institute_id", INSTITUTE,
                "payments", Json.obj("type", type))), "_id");
    }

    /** A class as createNewLiveClass stores it, then moved on as goLive / endLiveStream leave it. */
    protected String liveClass(String name, String time, int type, boolean started, boolean ended) {
        // Every field is written: yt_videoid stays empty and show_later false until go-live or an
        // edit changes them, and free is always true.
        return Json.str(backend.store().insert("liveclasses", Json.obj("institute_id", INSTITUTE, "batch_id", batchId,
                "name", name, "description", "", "scheduled_time", time, "teacher_id", TEACHER_ID, "free", true,
                "type", type, "yt_videoid", "", "show_later", false, "started", started, "ended", ended)), "_id");
    }

    protected JsonObject stored(String id) {
        // Returns null when no class has this id; the delete test depends on that.
        return backend.store().findById("liveclasses", id);
    }

    /** A student's socket (as WatchLiveClassDetailActivity opens it) that records the events it hears. */
    protected Socket studentSocket(List<String> heard, String... events) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives each call its own connection instead of sharing one manager.
        options.forceNew = true;
        // The connection authenticates with a token query holding a JWT issued for the student's
        // user record.
        options.query = "token=" + Jwt.issue(backend.store().findById("users", STUDENT_ID));
        // Websocket only, so the connection never starts on long polling.
        options.transports = new String[]{"websocket"};
        Socket socket = IO.socket(backend.baseUrl(), options);
        // Each event is stored as its name, a space, then the first argument's string form, or
        // nothing if it has no arguments, e.g. "new_material {...}".
        for (String event : events) socket.on(event, args -> heard.add(event + " " + (args.length > 0 ? args[0] : "")));
        socket.connect();
        sockets.add(socket);
        // The method returns only once connected, so events the test triggers afterwards are
        // heard.
        await(socket::connected);
        return socket;
    }

    protected static List<String> heard() {
        // Copy-on-write because socket callbacks add from the client's thread while await polls
        // from the test thread.
        return new CopyOnWriteArrayList<>();
    }

    protected static void idle() {
        // Runs every task already due on the main looper without advancing time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list laid out on a phone-sized screen once it holds n rows. */
    protected static RecyclerView rows(View list, int n) {
        RecyclerView rv = (RecyclerView) list;
        await(() -> {
            // Each poll re-measures at exactly 1080 by 5000 pixels, tall enough for every row, and
            // lays out again so newly bound rows become children.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 5000);
            // Both counts must equal n: the data has arrived and that many rows are actually laid
            // out.
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && rv.getChildCount() == n;
        });
        return rv;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown inside this view, or null. */
    protected static String snackbar(View root) {
        // Idling first lets a snackbar posted to the main looper be shown before the lookup.
        idle();
        // Found through the material library's snackbar_text id; null when no snackbar is showing
        // under this root.
        View t = root.findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : ((TextView) t).getText().toString();
    }
}
