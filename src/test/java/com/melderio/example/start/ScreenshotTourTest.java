/*
 * Walks the app by touch from the splash activity through login, every dashboard tab, the batch
 * sheet and the announcement list, saving a numbered PNG of each screen reached. The single test
 * seeds a batch and an active enrolment, then alternates touch, next, await and save. touch checks
 * that a control is shown, sized, inside the root view and pressed before it sends the lift. next
 * builds whichever activity the app started last, and save draws the decor view into a bitmap. The
 * shots counter is the only state shared between calls, and it orders the file names.
 */
package com.melderio.example.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.SplashScreenV2;
import com.melderio.example.student.view.activity.StudentAnnouncementListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app as a person starts it (README, "Running the app") on a phone of 360 by 740 dp: the
 * launcher with the backend replacement running, then by touch the login, the student's dashboard,
 * each of its tabs, the batch sheet and a list. A control that is 0 px, off the screen or that a
 * touch at its centre does not reach fails the walk. Each screen reached is saved as
 * target/screenshots/NN-Activity.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-mdpi")
public class ScreenshotTourTest extends StartTest {

    /**
     * Counts saves so far; save increments it before formatting, so the first file is 01-… and
     * file names sort in visit order. JUnit creates a fresh instance per test, so it starts at
     * zero each run.
     */
    private int shots;

    @Test
    public void fromTheLauncherToTheStudentHome() throws IOException {
        // The batch's _id is kept so it can be compared with the selected batch after the sheet's
        // first row is touched; the enrolment links STUDENT_ID to that batch.
        String batch = Json.str(backend.store().insert("batches", Json.obj("name", "Physics", "institute_id", INSTITUTE_ID,
                "payments", Json.obj("type", "free"), "teachers", Json.arr(TEACHER_ID), "created_at", Json.now())), "_id");
        backend.store().insert("enrolments", Json.obj("batch_id", batch, "student_id", STUDENT_ID, "status", "active",
                "created_at", Json.now()));
        // setup drives the splash activity through create, start and resume, so its decor view has
        // a size before the first save.
        Activity screen = Robolectric.buildActivity(SplashScreenV2.class).setup().get();
        save(screen, "");
        pass(3000);
        screen = next();                                   // the login screen
        save(screen, "");
        ((EditText) screen.findViewById(R.id.txtMobileNumber)).setText(STUDENT);
        touch(screen.findViewById(R.id.btnContinue));
        View password = screen.findViewById(R.id.flPassword);
        await(() -> password.getVisibility() == View.VISIBLE);
        save(screen, "-password");
        ((EditText) screen.findViewById(R.id.txtPassword)).setText("234567");
        touch(screen.findViewById(R.id.btnContinue));
        Activity dashboard = next();                       // the student's dashboard and home
        TextView name = dashboard.findViewById(R.id.txtName);
        await(() -> name != null && name.getText().length() > 0);
        save(dashboard, "");

        // Home is touched last so that the batch-name steps below run on the home tab; each file
        // gets the tab's entry name as its suffix, e.g. -store.
        for (int tab : new int[] {R.id.store, R.id.batch, R.id.profile, R.id.home}) {
            touch(dashboard.findViewById(tab));
            pass(500);
            save(dashboard, "-" + dashboard.getResources().getResourceEntryName(tab));
        }

        TextView batchName = dashboard.findViewById(R.id.txtBatchName);
        await(() -> "Physics".equals(batchName.getText().toString()));
        touch(dashboard.findViewById(R.id.rlBatchName));   // the batch sheet and its first row
        pass(1000);
        save(dashboard, "-batches");
        RecyclerView sheet = dashboard.findViewById(R.id.batch_recycler_view);
        // The layout manager returns null for a row that is not laid out, so an empty or unlaid
        // sheet ends the walk with a NullPointerException rather than an assertion.
        touch(sheet.getLayoutManager().findViewByPosition(0).findViewById(R.id.llMain));
        pass(1000);
        // Written fully qualified because the Robolectric Config annotation is imported under the
        // same simple name.
        assertEquals(batch, com.melderio.example.config.Config.getSelectedBatchId());

        RecyclerView grid = dashboard.findViewById(R.id.recycler_viewGrid);
        touch(tile(grid, "Announcement"));
        Activity announcements = next();
        assertEquals(StudentAnnouncementListActivity.class, announcements.getClass());
        save(announcements, "");
    }

    /**
     * Touches the centre of the view as a finger would, after checking that it is laid out with a
     * size, lies inside the window and is what the touch reaches: pressed before the finger lifts.
     */
    private static void touch(View view) {
        pass(100);                                         // the frame that lays out what just changed
        assertTrue("not shown: " + view, view.isShown());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        // Window coordinates match the root view's, so a control partly outside the root fails the
        // check below: a 100 px wide view at x 300 in the 360 px root ends at 400.
        Rect bounds = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        assertTrue("0 px: " + view, view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue("off the screen: " + view + " at " + bounds.toShortString(),
                new Rect(0, 0, root.getWidth(), root.getHeight()).contains(bounds));
        float x = bounds.exactCenterX(), y = bounds.exactCenterY();
        // Both events carry this down time, and the up is stamped 250 ms later, so the pair reads
        // as one gesture.
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        pass(200);                                         // a scrolling parent presses after a tap timeout
        // Being pressed between down and up proves the view itself received the down, not an
        // overlapping sibling or an intercepting parent.
        assertTrue("a touch does not reach " + view, view.isPressed());
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 250, MotionEvent.ACTION_UP, x, y, 0));
        pass(100);
    }

    /** Launches the activity the app started last, as the system would. */
    private static Activity next() {
        Intent[] intent = new Intent[1];
        // The one-element array lets the lambda keep the intent that ended the wait, since a
        // lambda cannot assign a local variable.
        await(() -> (intent[0] = started()) != null);
        return Robolectric.buildActivity(activityClass(intent[0]), intent[0]).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A class missing from the classpath becomes an AssertionError, so the walk ends as a
            // test failure.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void save(Activity activity, String suffix) throws IOException {
        pass(100);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size; a 0-px decor view makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(String.format("target/screenshots/%02d-%s%s.png", ++shots,
                activity.getClass().getSimpleName(), suffix));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // compress returns false when the PNG cannot be written, which fails the test; PNG is
            // lossless, so the quality of 100 is ignored.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
    }
}
