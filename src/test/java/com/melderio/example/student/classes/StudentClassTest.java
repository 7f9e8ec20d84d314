/*
 * Gives the student tests of this area a shared start and end. Before each test it signs the
 * student in, inserts a free batch taught by TEACHER_ID with an active enrolment of STUDENT_ID,
 * and records that batch in Config. After each test it closes every screen and socket the test
 * made, because launch and socketOf record them in two lists that closeScreens walks. The other
 * helpers read screens as a user would see them: rows of a laid-out list, text anywhere in a
 * window, and a pager's page, each polled through await until it is ready.
 */
package com.melderio.example.student.classes;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.melderio.backend.Json;
import com.melderio.backend.Jwt;
import com.melderio.backend.Store;
import com.melderio.example.BackendTest;
import com.melderio.example.config.Config;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * What the student's screens of this area start from: the seed student signed in and on line, a batch of
 * the institute (taught by the seed teacher, the student's enrolment active) chosen on the home screen's
 * batch sheet, as the batch screens leave them in the store. Screens and sockets a test opens are closed
 * after it.
 */
public abstract class StudentClassTest extends BackendTest {

    protected static final String INSTITUTE = "64a000000000000000000001", TEACHER_ID = "64a000000000000000000011",
            STUDENT_ID = "64a000000000000000000012";
    protected Store store;
    protected String batchId;
    /**
     * Every controller that launch built, so closeScreens can close each screen even when a test
     * fails partway.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();
    private final List<Socket> sockets = new ArrayList<>();

    @Before
    public void studentWithABatch() {
        // Robolectric's shadow media player needs media info for a data source before it can
        // prepare it; giving default info for every source lets a screen play its tone without
        // failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());  // message tones
        store = backend.store();
        signInAs(STUDENT);
        // The generated _id is read back from the inserted row, so the enrolment and the Config
        // selection both point at this batch.
        batchId = Json.str(store.insert("batches", Json.obj("name", "Physics", "institute_id", INSTITUTE,
                "teachers", Json.arr(TEACHER_ID), "payments", Json.obj("type", "free"), "created_at", Json.now())), "_id");
        store.insert("enrolments", Json.obj("batch_id", batchId, "student_id", STUDENT_ID, "status", "active",
                "created_at", Json.now()));
        // Set only after the batch row exists, so the id, name and payment type all describe the
        // same row.
        Config.setSelectedBatchId(batchId);
        Config.setSelectedBatchName("Physics");
        Config.setSelectedBatchType("free");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : launched) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        for (Socket s : sockets) s.disconnect();
    }

    /** Opens a screen with the extras its caller puts, as the program starts it. */
    protected <T extends Activity> T launch(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) intent.putExtras(extras);
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        // Recorded before setup, so the screen is still closed afterwards if its creation throws.
        launched.add(c);
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // already showing.
        return c.setup().get();
    }

    /** Opens the screen another one started. */
    protected <T extends Activity> T launch(Intent started) throws ClassNotFoundException {
        // Class.forName yields a Class<?>, so the cast is unchecked; the class named by the
        // started intent's component is loaded and launched with that intent as its extras.
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(started.getComponent().getClassName());
        return launch(screen, started);
    }

    /** A socket of the seed teacher (or another user), connected, as the teacher's screens open one. */
    protected Socket socketOf(String userId) {
        IO.Options options = new IO.Options();
        // forceNew gives each call its own connection rather than one manager shared per URL, so
        // two users' sockets stay apart.
        options.forceNew = true;
        // The user row is read from the store and signed into a token, which is sent in the query
        // string.
        options.query = "token=" + Jwt.issue(store.findById("users", userId));
        options.transports = new String[]{"websocket"};
        try {
            Socket socket = IO.socket(backend.baseUrl(), options);
            sockets.add(socket);
            return socket;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An ISO-8601 UTC time that many days from now, as the server stores dates. */
    protected static String daysFromNow(int days) {
        // The pattern gives millisecond precision and a literal Z, and the zone is fixed to UTC; a
        // negative count gives a past time, as daysFromNow(-2) does.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                .format(Instant.now().plus(days, ChronoUnit.DAYS));
    }

    /** The row at a position once the list (not its loading skeleton) holds it, laid out on a phone screen. */
    protected static View row(RecyclerView list, int position) {
        // Waits until the real adapter has replaced the placeholder adapter, whose class lies
        // under the package prefix checked here, and holds more than position items.
        await(() -> list.getAdapter() != null && !list.getAdapter().getClass().getName().startsWith("com.ethanhua")
                && list.getAdapter().getItemCount() > position);
        // Holders exist only for rows that are laid out, so the list is measured and laid out at
        // 1080 by 8000 pixels; without this, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /**
     * Returns -1 while there is no adapter or only the placeholder, so an unloaded list can be
     * told apart from an empty one, which returns 0.
     */
    protected static int count(RecyclerView list) {
        return list.getAdapter() == null || list.getAdapter().getClass().getName().startsWith("com.ethanhua")
                ? -1 : list.getAdapter().getItemCount();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the view tree depth first; contentEquals compares styled text by its characters
     * only.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Until the screen shows this text (a snackbar's, for one). */
    protected static void awaitText(Activity screen, String text) {
        // Starts from the decor view, so text outside the content view is found as well.
        await(() -> shows(screen.getWindow().getDecorView(), text));
    }

    /** The fragment a pager shows at a position (its adapter's getCurrentFrag), once its view is made. */
    protected static Fragment page(ViewPager pager, int position) {
        // A one-element array lets the lambda hand the fragment back out.
        Fragment[] page = new Fragment[1];
        await(() -> {
            try {
                Object adapter = pager.getAdapter();
                if (adapter == null) return false;
                // The adapter's class is not known here, so getCurrentFrag is looked up by
                // reflection; a missing method fails the test at once instead of being polled
                // again.
                Method current = adapter.getClass().getMethod("getCurrentFrag", int.class);
                page[0] = (Fragment) current.invoke(adapter, position);
                return page[0] != null && page[0].getView() != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        return page[0];
    }

}
