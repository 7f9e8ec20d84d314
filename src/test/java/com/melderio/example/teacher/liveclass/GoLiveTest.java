/*
 * Drives GoLiveActivity from the upcoming tab for a class that has neither started nor ended.
 * goLive presses the row's Go live button and builds the screen from the exact intent it started,
 * so the extras are the list's own. choose selects dropdown entries by calling their listeners.
 * The camera path needs a quality before it opens LiveStreamRTMPActivity with the server's RTMP
 * address. The meeting-link path refuses until the meeting app's package is installed. The last
 * test removes the class from the store after the screen has opened.
 */
package com.melderio.example.teacher.liveclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.dao.LiveClassData;
import com.melderio.example.teacher.views.activity.liveclass.GoLiveActivity;
import com.melderio.example.teacher.views.activity.liveclass.LiveClassTeacherActivity;
import com.melderio.example.teacher.views.activity.liveclass.LiveStreamRTMPActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Going live from an upcoming class: with the phone's camera, or through a meeting app's link. */
public class GoLiveTest extends LiveClassTestBase {

    /**
     * Id of the seeded class, used to check the RTMP address and to read the record back through
     * stored.
     */
    private String id;

    @Before
    public void upcomingClass() {
        // Not started and not ended, so the list puts it in the upcoming tab.
        id = liveClass("Waves", "2030-03-06T09:00:00.000Z", 0, false, false);
        // Unlike the grants in the other tests, this set includes RECORD_AUDIO.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /** The go-live screen as the upcoming row's Go live button opens it. */
    private GoLiveActivity goLive() {
        LiveClassTeacherActivity list = Robolectric.buildActivity(LiveClassTeacherActivity.class).setup().get();
        // rows waits for the single seeded class to appear as one laid-out row before its button
        // is pressed.
        rows(list.findViewById(R.id.recycler_view_upcoming), 1).getChildAt(0).findViewById(R.id.mbGoLive).performClick();
        // getNextStartedActivity removes the intent from the queue, so it is read only once and
        // then reused.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(GoLiveActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GoLiveActivity.class, intent).setup().get();
    }

    /**
     * The position is passed as both position and id; calling the listener directly selects the
     * entry without opening its popup.
     */
    private static void choose(GoLiveActivity a, int view, int position) {
        AutoCompleteTextView list = a.findViewById(view);
        list.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    @Test
    public void theCameraStreamGoesToTheServersRtmpAddress() {
        GoLiveActivity a = goLive();
        // Position 1 is the entry that, once a quality is chosen, leads to LiveStreamRTMPActivity
        // below.
        choose(a, R.id.autoCompleteGoLive, 1);
        a.findViewById(R.id.btnGoLive).performClick();
        // The first press has no quality chosen, so it stops at this snackbar and starts nothing.
        assertEquals(a.getString(R.string.select_stream_quality), snackbar(a.findViewById(R.id.coordinatorLayout)));

        choose(a, R.id.autoCompleteQuality, 0);
        // Turning swtSave on is why show_later is expected true at the end.
        a.findViewById(R.id.swtSave).performClick();
        a.findViewById(R.id.btnGoLive).performClick();
        // The stream screen starts asynchronously after the press, so the test waits for it
        // instead of reading the queue at once.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent stream = shadowOf(a).getNextStartedActivity();
        assertEquals(LiveStreamRTMPActivity.class.getName(), stream.getComponent().getClassName());
        LiveClassData.ScheduledBean bean = (LiveClassData.ScheduledBean) stream.getSerializableExtra("scheduledBean");
        assertEquals("rtmp://127.0.0.1/live/" + id, bean.getSmtp_key());
        assertTrue(stored(id).get("show_later").getAsBoolean());
    }

    @Test
    public void aZoomClassOpensTheMeetingAndGoesLive() {
        GoLiveActivity a = goLive();
        // Position 4 is the meeting-link option; the link is typed without a scheme.
        choose(a, R.id.autoCompleteGoLive, 4);
        ((EditText) a.findViewById(R.id.edtVideoId)).setText("zoom.example/j/123");
        a.findViewById(R.id.btnGoLive).performClick();
        // Nothing is installed yet, so the first press stops at the not-installed message.
        assertEquals("This Application is not install in our mobile. Please install and Try again",
                snackbar(a.findViewById(R.id.coordinatorLayout)));

        // Registers the meeting app's package with Robolectric's package manager, so the second
        // press gets past the check.
        PackageInfo zoom = new PackageInfo();
        zoom.packageName = "us.zoom.videomeetings";
        shadowOf(a.getPackageManager()).installPackage(zoom);
        a.findViewById(R.id.btnGoLive).performClick();
        await(a::isFinishing);
        // The screen sets result code 104 and finishes after the meeting is opened.
        assertEquals(104, shadowOf(a).getResultCode());
        Intent meeting = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, meeting.getAction());
        assertEquals("https://zoom.example/j/123", meeting.getDataString());
        // The stored record moves to type 2, started, with the full link kept in yt_videoid.
        assertEquals(2, stored(id).get("type").getAsInt());
        assertTrue(stored(id).get("started").getAsBoolean());
        assertEquals("https://zoom.example/j/123", Json.str(stored(id), "yt_videoid"));
    }

    @Test
    public void aClassDeletedMeanwhileCannotGoLive() {
        GoLiveActivity a = goLive();
        // The record goes after the screen has loaded, so only the go-live request finds it
        // missing.
        backend.store().remove("liveclasses", id);
        choose(a, R.id.autoCompleteGoLive, 1);
        // A quality is chosen, so local checks pass and the request is actually sent.
        choose(a, R.id.autoCompleteQuality, 1);
        a.findViewById(R.id.btnGoLive).performClick();
        await(() -> a.getString(R.string.server_error).equals(snackbar(a.findViewById(R.id.coordinatorLayout))));
        assertFalse(a.isFinishing());
        // Null means no stream or meeting screen was started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
