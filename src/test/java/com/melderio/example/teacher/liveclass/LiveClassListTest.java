/*
 * Exercises the teacher's live-class list and the two edit screens reached from it. Each test
 * seeds classes with liveClass, builds a fresh LiveClassTeacherActivity, and follows the intents
 * its buttons start into EditLiveClassActivity or StreamedEditLiveClassActivity, building those
 * from the same intent. Timing runs on idle, later and await instead of real sleeps, because the
 * screens post snackbars, results and finishes after server replies. One test checks which stored
 * states land in which tab; the others edit and delete a scheduled class, rename a recorded one,
 * and request a camera photo for a thumbnail.
 */
package com.melderio.example.teacher.liveclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.views.activity.liveclass.EditLiveClassActivity;
import com.melderio.example.teacher.views.activity.liveclass.LiveClassTeacherActivity;
import com.melderio.example.teacher.views.activity.liveclass.StreamedEditLiveClassActivity;
import com.melderio.example.teacher.views.fragment.liveclass.StreamedFragment;
import com.melderio.example.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The scheduled and streamed tabs, editing and deleting a scheduled class, and editing a recorded one. */
public class LiveClassListTest extends LiveClassTestBase {

    /**
     * Each call builds a new activity up to resumed, so it loads whatever the store holds at that
     * moment.
     */
    private LiveClassTeacherActivity list() {
        return Robolectric.buildActivity(LiveClassTeacherActivity.class).setup().get();
    }

    /**
     * Advances virtual main-looper time so work posted with a delay, such as a late result or
     * finish, runs.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theTabsSplitUpcomingRunningAndRecordedClasses() {
        // Four states: Waves not started, Heat running, Light an ended type 0 stream, Sound an
        // ended type 2 class.
        liveClass("Waves", "2030-03-06T09:00:00.000Z", 0, false, false);
        liveClass("Heat", "2030-03-05T09:00:00.000Z", 0, true, false);
        liveClass("Light", "2030-03-04T09:00:00.000Z", 0, true, true);
        liveClass("Sound", "2030-03-03T09:00:00.000Z", 2, true, true);
        LiveClassTeacherActivity a = list();

        // The first tab lists the three started classes, ended or not. Sound has the earliest time
        // and comes first; Heat has the latest and comes third.
        RecyclerView live = rows(a.findViewById(R.id.recycler_view), 3);
        assertEquals("Sound", text(live.getChildAt(0), R.id.txtClassName));
        // The type indicator is visible on the type 2 row.
        assertEquals(View.VISIBLE, live.getChildAt(0).findViewById(R.id.imvType).getVisibility());
        assertEquals("Heat", text(live.getChildAt(2), R.id.txtClassName));
        RecyclerView upcoming = rows(a.findViewById(R.id.recycler_view_upcoming), 1);
        assertEquals("Waves", text(upcoming.getChildAt(0), R.id.txtClassName));

        // Only the ended in-app stream is a recording; the list is cached for the next visit.
        ((ViewPager) a.findViewById(R.id.vpLiveClass)).setCurrentItem(1);
        // Only Light, the ended type 0 class, reaches the streamed tab; the ended type 2 class
        // does not.
        RecyclerView streamed = rows(streamedTab(a).findViewById(R.id.recycler_view), 1);
        assertEquals("Light", text(streamed.getChildAt(0), R.id.txtClassName));
        // The cache key is the batch id followed by _liveclass_stream_teacher.
        assertTrue(Config.preferences.getString(batchId + "_liveclass_stream_teacher", "").contains("Light"));
    }

    private static View streamedTab(LiveClassTeacherActivity a) {
        // Idling lets the ViewPager's pending fragment transactions run, so the streamed page is
        // attached before the search.
        idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof StreamedFragment) return f.getView();
        // The test fails here if no StreamedFragment is attached after idling.
        throw new AssertionError("no streamed tab");
    }

    @Test
    public void aScheduledClassIsEditedThenDeleted() {
        // An afternoon class (14:30 on this device): renaming it keeps its time.
        String time = Util.changeDateFormatUTC("dd/MM/yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "06/03/2030 14:30");
        // The time is the UTC form of that local time; the saved scheduled_time is later compared
        // with this exact string, so any shift in the round trip would show.
        String id = liveClass("Waves", time, 0, false, false);
        // The teacher and batch lists are put in preferences, in the shapes the app stores them,
        // before the edit screen opens; the saved batch_id is checked against batchId.
        Config.editor.putString("all_teacher", "[{\"_id\":\"" + TEACHER_ID + "\",\"name\":\"Demo Teacher\"}]").commit();
        Config.setAllBatchTeacher("[{\"_id\":\"" + batchId + "\",\"name\":\"Physics\",\"payments\":{\"type\":\"free\"}}]");
        LiveClassTeacherActivity a = list();
        // mbEdit on the upcoming row starts EditLiveClassActivity with the class in its extras.
        rows(a.findViewById(R.id.recycler_view_upcoming), 1).getChildAt(0).findViewById(R.id.mbEdit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditLiveClassActivity.class.getName(), edit.getComponent().getClassName());

        EditLiveClassActivity e = Robolectric.buildActivity(EditLiveClassActivity.class, edit).setup().get();
        // Idling lets the screen's posted work fill the form before the name is read.
        idle();
        assertEquals("Waves", ((EditText) e.findViewById(R.id.txtName)).getText().toString());
        ((EditText) e.findViewById(R.id.txtName)).setText("Waves and sound");
        // On this screen fbCreateNew is the save action.
        e.findViewById(R.id.fbCreateNew).performClick();
        await(() -> "Waves and sound".equals(Json.str(stored(id), "name")));
        assertEquals(time, Json.str(stored(id), "scheduled_time"));
        assertEquals(batchId, Json.str(stored(id), "batch_id"));
        await(() -> e.getString(R.string.Edit_Successfully).equals(snackbar(e.findViewById(R.id.coordinatorLayout))));
        // After the success snackbar, half a second of looper time lets the delayed result code be
        // set.
        later(500);
        assertEquals(104, shadowOf(e).getResultCode());

        // A second instance from the same edit intent, because the first has already been used.
        EditLiveClassActivity d = Robolectric.buildActivity(EditLiveClassActivity.class, edit).setup().get();
        d.findViewById(R.id.mbDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Live class deleted".equals(snackbar(d.findViewById(R.id.coordinatorLayout))));
        // Null from stored means the record is gone.
        assertNull(stored(id));
        later(500);
        // The screen finishes itself only after a delay, so time is advanced before this check.
        assertTrue(d.isFinishing());

        // Deleting it again (another teacher was faster): the server's error is shown.
        EditLiveClassActivity again = Robolectric.buildActivity(EditLiveClassActivity.class, edit).setup().get();
        // The class is already deleted, so this request fails and its error text is the message
        // expected.
        again.findViewById(R.id.mbDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> again.getString(R.string.server_error_try).equals(snackbar(again.findViewById(R.id.coordinatorLayout))));
        // On failure the screen stays open.
        assertFalse(again.isFinishing());
    }

    @Test
    public void aRecordedClassIsRenamedAndOfferedForLater() {
        // An ended type 0 stream, the only kind the streamed tab lists.
        String id = liveClass("Light", "2030-03-04T09:00:00.000Z", 0, true, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LiveClassTeacherActivity a = list();
        ((ViewPager) a.findViewById(R.id.vpLiveClass)).setCurrentItem(1);
        // mbEdit on the streamed row starts StreamedEditLiveClassActivity.
        rows(streamedTab(a).findViewById(R.id.recycler_view), 1).getChildAt(0).findViewById(R.id.mbEdit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();

        StreamedEditLiveClassActivity e = Robolectric.buildActivity(StreamedEditLiveClassActivity.class, edit).setup().get();
        // The form fills asynchronously, so the test waits for the loaded name before typing over
        // it.
        await(() -> "Light".equals(((EditText) e.findViewById(R.id.txtName)).getText().toString()));
        ((EditText) e.findViewById(R.id.txtName)).setText("Light, recorded");
        // swtSave turns show_later on, which is asserted after the save.
        e.findViewById(R.id.swtSave).performClick();
        // ic_done is this screen's save action.
        e.findViewById(R.id.ic_done).performClick();
        await(() -> "Light, recorded".equals(Json.str(stored(id), "name")));
        assertTrue(stored(id).get("show_later").getAsBoolean());
        await(() -> e.getString(R.string.Edit_Successfully).equals(snackbar(e.findViewById(R.id.coordinatorLayout))));
        // Two seconds of virtual time let the delayed result be set.
        later(2000);
        // This screen reports 106, where the scheduled-class editor reported 104.
        assertEquals(106, shadowOf(e).getResultCode());
    }

    @Test
    public void aThumbnailPhotoIsTakenThroughTheAppsFileProvider() {
        liveClass("Light", "2030-03-04T09:00:00.000Z", 0, true, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LiveClassTeacherActivity a = list();
        ((ViewPager) a.findViewById(R.id.vpLiveClass)).setCurrentItem(1);
        rows(streamedTab(a).findViewById(R.id.recycler_view), 1).getChildAt(0).findViewById(R.id.mbEdit).performClick();
        StreamedEditLiveClassActivity e = Robolectric.buildActivity(StreamedEditLiveClassActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();

        // imbAdd opens the dialog that chooses the thumbnail's source.
        e.findViewById(R.id.imbAdd).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The camera button starts an image-capture intent, which is read from the started queue.
        chooser.findViewById(R.id.cameradialogbtn).performClick();
        Intent capture = shadowOf(e).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's authority is the package name plus ".provider", so the photo is written
        // through the app's FileProvider.
        assertEquals(e.getPackageName() + ".provider", output.getAuthority());
    }
}
