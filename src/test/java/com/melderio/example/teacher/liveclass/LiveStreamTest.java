/*
 * Drives the teacher's two live-class screens end to end against the test backend. The camera
 * screen is started directly with a scheduled class whose stream key points at a loopback address.
 * The YouTube screen is reached from the teacher's class list. A second socket, registered as a
 * student, acts as the audience: it joins, sends a question and records what the server relays.
 * The tests can then check the viewer count, the question list, the teacher's reply and the
 * end-of-stream event. Both tests close through Finish and its confirm dialog, then check that the
 * stored class is marked ended.
 */
package com.melderio.example.teacher.liveclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.dao.LiveClassAttachData;
import com.melderio.example.teacher.dao.LiveClassData;
import com.melderio.example.teacher.networking.LiveClassAPICall;
import com.melderio.example.teacher.views.activity.liveclass.AttachmentActivity;
import com.melderio.example.teacher.views.activity.liveclass.LiveClassTeacherActivity;
import com.melderio.example.teacher.views.activity.liveclass.LiveStreamActivity;
import com.melderio.example.teacher.views.activity.liveclass.LiveStreamRTMPActivity;

import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.antmedia.android.broadcaster.LiveVideoBroadcaster;
import io.antmedia.android.broadcaster.utils.Resolution;

/** The teacher's stream screens with a student on the other side of the socket. */
public class LiveStreamTest extends LiveClassTestBase {

    /** The class as the scheduled list hands it on, read through the app's own call. */
    private LiveClassData.ScheduledBean bean(String id) {
        // Fetches the scheduled classes through the app's API call and returns the first whose _id
        // matches. The stream screen is then started with a bean from the same source the list
        // uses.
        for (LiveClassData.ScheduledBean b : valueOf(LiveClassAPICall.getInstance().getLiveClassFromServer()).getScheduled())
            if (b.get_id().equals(id)) return b;
        // Reaching here means the class the test just created is not among the scheduled ones. The
        // id in the message tells which.
        throw new AssertionError(id);
    }

    /**
     * Builds the question payload a student's client emits: the class id, the text and a type
     * field. It is sent on the socket's new_message event.
     */
    private static void sendAsStudent(Socket socket, String liveClassId, String question) throws Exception {
        JSONObject m = new JSONObject();
        m.put("liveclass_id", liveClassId);
        m.put("message", question);
        m.put("type", 5);
        socket.emit("new_message", m);
    }

    /**
     * Idling the main looper first lets the click that opened the confirm dialog finish showing
     * it. Only then does getLatestAlertDialog return that dialog, whose positive button is
     * clicked.
     */
    private static void yes() {
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aCameraStreamMeetsItsStudentsUntilItEnds() throws Exception {
        // The scheduled time lies in 2030, so the class is still among the scheduled ones when
        // bean() reads it back below.
        String id = liveClass("Waves", "2030-03-06T09:00:00.000Z", 0, false, false);
        // Granted before setup, so the screen's permission checks pass without a system prompt
        // that nothing in the test could answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Binding to LiveVideoBroadcaster is answered with the binder of a service Robolectric
        // builds. The activity's bindService therefore connects to a real service object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LiveVideoBroadcaster.class),
                Robolectric.setupService(LiveVideoBroadcaster.class).onBind(null));
        LiveClassData.ScheduledBean bean = bean(id);
        bean.setSmtp_key("rtmp://127.0.0.1/live/" + id);
        // The extras are the bean under scheduledBean, a 640x360 Resolution and orientation 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamRTMPActivity.class)
                .putExtra("scheduledBean", bean).putExtra("resolution", new Resolution(640, 360)).putExtra("orientation", 1);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before the student joins.
        ActivityController<LiveStreamRTMPActivity> controller = Robolectric.buildActivity(LiveStreamRTMPActivity.class, intent).setup();
        LiveStreamRTMPActivity a = controller.get();

        // A student opens the class: the teacher sees one viewer, and the student's question.
        List<String> heard = heard();
        // Only new_message and end_stream are listened for, the two events the checks below look
        // for. Each entry in heard begins with its event name, as the startsWith checks rely on.
        Socket student = studentSocket(heard, "new_message", "end_stream");
        student.emit("register_user", new JSONObject().put("liveclass_id", id));
        // Joining with register_user is what the teacher's counter reflects; the wait ends when it
        // reads 1.
        await(() -> "1".equals(((TextView) a.findViewById(R.id.txtViewCount)).getText().toString()));
        sendAsStudent(student, id, "Why is the sky blue?");
        await(() -> a.findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE);
        // Advancing the clock 100 ms lets a layout pass run after the list becomes visible.
        // Without it, the height below could still be 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The test's qualifiers fix a 360x640 dp screen, the phone size this height check is
        // about.
        assertTrue("the questions show below the camera on a phone", a.findViewById(R.id.recycler_view).getHeight() > 0);
        RecyclerView questions = rows(a.findViewById(R.id.recycler_view), 1);
        assertEquals("Why is the sky blue?", text(questions.getChildAt(0), R.id.txtMessage));
        // The name is not in the socket message, which carries only class id, text and type. It
        // reaches the row from the student's record.
        assertEquals("Demo Student", text(questions.getChildAt(0), R.id.txtStudentName));

        // The teacher's answer reaches the student.
        ((EditText) a.findViewById(R.id.edtMessage)).setText("Scattering");
        a.findViewById(R.id.imvSend).performClick();
        // The relayed reply must carry the typed text and a from field equal to t.
        await(() -> heard.stream().anyMatch(h -> h.startsWith("new_message") && h.contains("Scattering") && h.contains("\"from\":\"t\"")));
        // Two stored messages: the student's question and the teacher's reply. Both paths persist
        // through the server.
        assertEquals(2, backend.store().count("liveclass_messages"));

        // Finish: the class ends on the server, and the students hear it once the screen closes.
        a.findViewById(R.id.mbFinish).performClick();
        yes();
        // The confirm click does not finish the screen at once, so the test waits rather than
        // checking immediately.
        await(a::isFinishing);
        // 104 is the same result code the new-class screen returns to the list.
        assertEquals(104, shadowOf(a).getResultCode());
        assertTrue(stored(id).get("ended").getAsBoolean());
        // The end_stream event is only heard after the activity goes through pause, stop and
        // destroy. Waiting without driving the lifecycle would not see it.
        controller.pause().stop().destroy();
        await(() -> heard.stream().anyMatch(h -> h.startsWith("end_stream")));
    }

    @Test
    public void aYouTubeClassShowsItsQuestionsAndAttachmentsAndEnds() throws Exception {
        // Unlike the camera test, this class is created with the fourth argument true. The list's
        // View button then starts LiveStreamActivity, as asserted below.
        String id = liveClass("Heat", "2030-03-05T09:00:00.000Z", 0, true, false);
        // The question is already on the server before the screen opens, stored with from s for
        // the test student. The screen has to load it instead of hearing it live.
        backend.store().insert("liveclass_messages", Json.obj("liveclass_id", id, "student_id", STUDENT_ID, "from", "s",
                "type", 5, "message", "Is heat energy?", "link", "", "created_at", "2030-03-05T09:05:00.000Z"));
        backend.store().insert("liveclass_attachments", Json.obj("liveclass_id", id, "name", "Notes",
                "link", "uploads/notes.pdf", "type", 0));
        LiveClassTeacherActivity list = Robolectric.buildActivity(LiveClassTeacherActivity.class).setup().get();
        // The list must show exactly one row. Its View button only records a started intent, which
        // the test replays into a fresh activity.
        rows(list.findViewById(R.id.recycler_view), 1).getChildAt(0).findViewById(R.id.mbView).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(LiveStreamActivity.class.getName(), intent.getComponent().getClassName());
        LiveStreamActivity a = Robolectric.buildActivity(LiveStreamActivity.class, intent).setup().get();

        assertEquals("Heat", ((TextView) a.findViewById(R.id.txtClassName)).getText().toString());
        RecyclerView questions = rows(a.findViewById(R.id.recycler_view), 1);
        assertEquals("Is heat energy?", text(questions.getChildAt(0), R.id.txtMessage));

        // The attachment list, loaded with the questions, is handed on to the attachments screen.
        Intent[] attach = new Intent[1];
        // Each check clicks the button anew and keeps the latest started intent. A click made
        // before the attachments are loaded can carry an empty list. Retrying until the list is
        // non-empty keeps the test independent of when that load finishes.
        await(() -> {
            a.findViewById(R.id.mbAttachment).performClick();
            attach[0] = shadowOf(a).getNextStartedActivity();
            return !((ArrayList<?>) attach[0].getBundleExtra("BUNDLE").getSerializable("ARRAYLIST")).isEmpty();
        });
        assertEquals(AttachmentActivity.class.getName(), attach[0].getComponent().getClassName());
        assertEquals(id, attach[0].getStringExtra("id"));
        ArrayList<?> material = (ArrayList<?>) attach[0].getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
        // The list's elements are the app's MaterialBean objects, carried as a Serializable
        // ArrayList inside the bundle.
        assertEquals("Notes", ((LiveClassAttachData.MaterialBean) material.get(0)).getName());

        a.findViewById(R.id.mbFinish).performClick();
        yes();
        await(a::isFinishing);
        assertEquals(104, shadowOf(a).getResultCode());
        // Same ending as the camera test: confirm, wait for finishing, result 104, and ended set
        // on the stored class.
        assertTrue(stored(id).get("ended").getAsBoolean());
    }
}
