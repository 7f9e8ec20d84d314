/*
 * Helpers shared by the start-screen tests, built on BackendTest and Robolectric shadows. Delayed
 * steps are advanced with pass(), and started activities are read from the application's queue.
 * follow() drains that queue until it meets the wanted activity, then builds that activity from
 * the same intent. The snackbar, dialog and list helpers inspect views directly. row() forces a
 * measure and layout pass so the RecyclerView has bound rows before a position is looked up.
 */
package com.melderio.example.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.BackendTest;
import com.melderio.example.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What the start screens' tests share: following the activity a screen starts, the snackbar or
 * dialog a screen shows, and the rows of a list.
 */
abstract class StartTest extends BackendTest {

    /**
     * Fixed object ids that the tests use both to seed records and to compare against them.
     */
    static final String INSTITUTE_ID = "64a000000000000000000001", TEACHER_ID = "64a000000000000000000011",
            STUDENT_ID = "64a000000000000000000012", PARENT_ID = "64a000000000000000000013";

    /** Lets that much time pass on the main looper (the screens' delayed steps). */
    static void pass(int millis) {
        // idleFor moves the looper clock forward and runs, in order, every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The intent of the activity the app started last (from any screen), or null. */
    static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one entry
        // and calling it twice skips one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app has started an activity of that type and launches it as the system would. */
    static <T extends Activity> T follow(Class<T> type) {
        // A one-element array lets the lambda hand the matched intent back out.
        Intent[] next = new Intent[1];
        await(() -> {
            Intent intent;
            // Intents for other activities, and those without a component, are discarded while
            // searching. When the queue runs empty, await retries later.
            while ((intent = started()) != null)
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    next[0] = intent;
                    return true;
                }
            return false;
        });
        // Building with the matched intent keeps its extras, as a real launch would.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The text of the snackbar shown last in the activity, or null. */
    static String snackbar(Activity activity) {
        // Pending main-looper tasks run first, so a snackbar that was posted but not yet attached
        // is in the tree.
        shadowOf(Looper.getMainLooper()).idle();
        return snackbarIn(activity.getWindow().getDecorView());
    }

    /**
     * A depth-first walk in which a later match overwrites an earlier one. The last snackbar text
     * in child order wins, and the result is null if there is none.
     */
    private static String snackbarIn(View view) {
        String found = null;
        if (view instanceof TextView && view.getId() == com.google.android.material.R.id.snackbar_text)
            found = ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String inner = snackbarIn(((ViewGroup) view).getChildAt(i));
                if (inner != null) found = inner;
            }
        return found;
    }

    /** The message of the dialog shown last (Util.showOKDialog). */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // If the dialog has no view with the platform message id, message is null and the next
        // line throws.
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Lays the list out on a phone-sized area and returns the row at that position. */
    static View row(RecyclerView list, int position) {
        // The exact 1080 by 2400 size gives the layout manager a phone-sized area to fill. A
        // position outside the rows laid out there returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The grid cell showing that title. */
    static View tile(RecyclerView grid, String title) {
        // Every cell is looked up through row(), which re-lays out the grid for each item. A
        // missing title ends in an AssertionError, never in null.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View cell = row(grid, i);
            if (title.equals(((TextView) cell.findViewById(R.id.txtTitle)).getText().toString())) return cell;
        }
        throw new AssertionError("no tile " + title);
    }
}
