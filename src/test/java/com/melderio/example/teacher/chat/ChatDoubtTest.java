/*
 * Base for the chat and doubt tests. Before each test it signs in the seed teacher and finds the
 * seed student. It then stores a free batch taught by that teacher, enrols the student and marks
 * the batch as chosen in Config. Subclasses open screens through launch, which records each
 * controller so the after-test step can tear every screen down. The static helpers wait for lists,
 * pager pages and on-screen text, and doubt stores a doubt record for the seeded batch and
 * student.
 */
package com.melderio.example.teacher.chat;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.backend.Store;
import com.melderio.example.BackendTest;
import com.melderio.example.config.Config;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * What the teacher's chat and doubt screens start from: the seed teacher signed in, a batch chosen on
 * the home screen (Config.selectedBatchId) with the seed student enrolled, as the batch screens leave
 * them in the store.
 */
public abstract class ChatDoubtTest extends BackendTest {

    /**
     * Shortcut to the backend's store, set first in seedBatch.
     */
    protected Store store;
    protected String teacherId, studentId, batchId;
    /**
     * Every controller that launch built, in order, including ones whose setup threw.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void seedBatch() {
        store = backend.store();
        // The teacher's id is needed before the batch is inserted, because the batch lists it in
        // teachers.
        teacherId = Json.str(signInAs(TEACHER), "_id");
        studentId = Json.str(store.findOne("users", "phone_number", STUDENT), "_id");
        batchId = Json.str(store.insert("batches", Json.obj("name", "Physics", "payment_type", "free",
                "institute_id", "64a000000000000000000001", "teachers", Json.arr(teacherId))), "_id");
        enrol(studentId);
        // Config holds the selected batch the screens read, so it is set last, once the batch
        // exists.
        Config.setSelectedBatchId(batchId);
    }

    /** Closes the screens a test opened (and with them their socket connections). */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : launched) {
            try {
                // Each screen is torn down on its own. A failure is swallowed so the remaining
                // screens still close.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that failed to open
            }
        }
    }

    /** Opens a screen with the extras its caller puts, as the program starts it. */
    protected <T extends Activity> T launch(Class<T> screen, Intent extras) {
        // An explicit intent for the screen's class, with the caller's extras copied onto it when
        // given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) intent.putExtras(extras);
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        // Registered before setup, so a screen whose setup throws is still torn down.
        launched.add(c);
        return c.setup().get();
    }

    /**
     * Enrols into the seeded batch with status active and the current time.
     */
    protected void enrol(String student) {
        store.insert("enrolments", Json.obj("batch_id", batchId, "student_id", student, "status", "active",
                "created_at", Json.now()));
    }

    /**
     * A student of the same institute who is not enrolled; callers enrol it themselves when
     * needed.
     */
    protected String newStudent(String name, String phone) {
        return Json.str(store.insert("users", Json.obj("type", "S", "name", name, "phone_number", phone,
                "institute_id", "64a000000000000000000001")), "_id");
    }

    /** The row at a position once the list has been laid out. */
    protected static View row(RecyclerView list, int position) {
        // past the skeleton's placeholder rows
        await(() -> list.getAdapter() != null && !list.getAdapter().getClass().getName().startsWith("com.ethanhua")
                && list.getAdapter().getItemCount() > position);
        // Rows get view holders only once the list has an exact measure and layout. The 8000-pixel
        // height lets many rows be laid out, so asking for position 2 needs an item count of at
        // least 3. A row outside the laid-out area has no holder, and the assertion reports its
        // position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /**
     * Throws ClassCastException when the view is not a TextView, and NullPointerException when no
     * view has the id.
     */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether a view or one of its children shows this text (a snackbar's, for one). */
    protected static boolean shows(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        // Searches the children depth first and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    protected static void awaitText(Activity screen, String text) {
        // Starts from the window's decor view, so text in views outside the content layout still
        // counts.
        await(() -> shows(screen.getWindow().getDecorView(), text));
    }

    /** The fragment a pager shows at a position (its adapter's getCurrentFrag), once its view is made. */
    protected static Fragment page(ViewPager pager, int position) throws Exception {
        Object adapter = pager.getAdapter();
        // Found by reflection because the pager adapters share no type. getMethod finds only a
        // public method; a missing one throws NoSuchMethodException before any wait.
        Method current = adapter.getClass().getMethod("getCurrentFrag", int.class);
        // Waits for both the fragment and its view, since the fragment can exist before its view
        // is made.
        await(() -> {
            try {
                Fragment f = (Fragment) current.invoke(adapter, position);
                return f != null && f.getView() != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // Invoked again after the wait to return the fragment that now has a view.
        return (Fragment) current.invoke(adapter, position);
    }

    protected JsonObject doubt(String question, boolean closed, JsonObject... replies) {
        // The question is the first entry of updates, sent from s by the student. closed_at is set
        // only for a closed doubt and is null otherwise.
        JsonObject d = Json.obj("institute_id", "64a000000000000000000001", "batch_id", batchId, "student_id", studentId,
                "closed", closed, "closed_at", closed ? Json.now() : null, "created_at", Json.now(),
                "updates", Json.arr(Json.obj("remarks", question, "attachments", Json.arr(), "from", "s",
                        "user_id", studentId, "created_at", Json.now())));
        // Replies follow the question in the order given.
        for (JsonObject r : replies) d.getAsJsonArray("updates").add(r);
        return store.insert("doubts", d);
    }
}
