/*
 * Covers the student's live class screens: the schedule and recordings lists, the watch screen
 * with its question chat and attachments, the end of a class and the hand-over to the YouTube
 * player. `liveClass` inserts classes whose `started`, `ended`, `show_later` and `free` flags
 * decide which list shows them and whether they are locked. `holdVideo` gives the backend one mp4
 * stream for the class video, so the watch screen plays in ExoPlayer; without it the screen opens
 * `WatchLiveClassYoutubeDetailActivity`. The teacher side is a socket from `socketOf` that joins
 * the class room and emits `new_message`, `new_material` and `end_stream`, while `endAsTeacher`
 * calls `endLiveStream` over HTTP. Some tests reach private or static fields by reflection.
 */
package com.melderio.example.student.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.socketio.client.Socket;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.backend.Jwt;
import com.melderio.example.R;
import com.melderio.example.student.dao.WatchLiveClassData;
import com.melderio.example.student.networking.LiveClassAPICall;
import com.melderio.example.student.view.activity.liveclass.AttachmentListActivity;
import com.melderio.example.student.view.activity.liveclass.LiveClassActivity;
import com.melderio.example.student.view.activity.liveclass.WatchLiveClassDetailActivity;
import com.melderio.example.student.view.activity.liveclass.WatchLiveClassYoutubeDetailActivity;
import com.melderio.example.student.view.fragment.liveclass.LiveFragment;
import com.melderio.example.student.view.fragment.liveclass.StreamedClassFragment;
import com.melderio.example.views.BaseView.Env;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The student's live classes: the schedule and recordings of the chosen batch, joining a class to watch
 * it and ask the teacher, its attachments, and the end of the class.
 */
public class LiveClassStudentTest extends StudentClassTest {

    /**
     * The same id is put in the class's `yt_videoid` link and in the `youtube_videos` document, so
     * the lookup for the class's video finds `holdVideo`'s entry.
     */
    private static final String VIDEO = "abcdefghijk";

    /** A class as the teacher's schedule, go-live and end screens leave it (LiveClassArea). */
    private String liveClass(String name, boolean started, boolean ended, boolean showLater, boolean free) {
        // Returns the generated `_id`. Every class is type 0 in the test batch and taught by the
        // test teacher.
        return Json.str(store.insert("liveclasses", Json.obj("institute_id", INSTITUTE, "batch_id", batchId, "name", name,
                "description", "", "scheduled_time", "2030-03-05T09:00:00.000Z", "teacher_id", TEACHER_ID, "free", free,
                "type", 0, "yt_videoid", "https://youtu.be/" + VIDEO, "show_later", showLater, "started", started,
                "ended", ended, "created_at", Json.now())), "_id");
    }

    /** The video "YouTube" holds for the classes: one mp4 stream. */
    private void holdVideo() {
        // A single `adaptiveFormats` entry with an http url, which the watch test then expects as
        // the player's media source; `isLiveContent` is false.
        store.insert("youtube_videos", Json.obj("video_id", VIDEO, "videoDetails", Json.obj("isLiveContent", false),
                "streamingData", Json.obj("adaptiveFormats", Json.arr(Json.obj("itag", 134, "url", "http://media.test/134",
                        "mimeType", "video/mp4; codecs=\"avc1\"", "qualityLabel", "360p")))));
    }

    private <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
        // Waits until a fragment of the type is attached and has a view, then returns the first
        // instance of that type.
        await(() -> host.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(host.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private WatchLiveClassData.ScheduledBean scheduled(String id) {
        // Fetches the batch's classes through the app's own API call and picks the scheduled entry
        // by id, so the detail screen gets a bean built the way the app builds it.
        return valueOf(LiveClassAPICall.getInstance().getWatchLiveClass(batchId)).getScheduled().stream()
                .filter(c -> c.get_id().equals(id)).findFirst().get();
    }

    @Test
    public void scheduleAndRecordingsAreListedAndOpenTheClass() throws Exception {
        // Traced flags: Optics started but not ended is live now, and Waves not started is
        // upcoming. Heat ended with `show_later` is a recording. Sound ended without `show_later`
        // appears in no list, which the counts of 1 confirm.
        String optics = liveClass("Optics", true, false, false, true);
        liveClass("Waves", false, false, false, false);
        String heat = liveClass("Heat", true, true, true, true);
        liveClass("Sound", true, true, false, true);
        LiveClassActivity a = launch(LiveClassActivity.class, null);

        View live = fragment(a, LiveFragment.class).getView();
        RecyclerView now = live.findViewById(R.id.recycler_view), upcoming = live.findViewById(R.id.recycler_view_upcoming);
        assertEquals("Optics", text(row(now, 0), R.id.txtClassName));
        assertEquals("By Demo Teacher", text(row(now, 0), R.id.txtTeacherName));
        assertEquals(1, count(now));
        assertEquals("Waves", text(row(upcoming, 0), R.id.txtClassName));
        assertEquals(1, count(upcoming));
        RecyclerView streamed = fragment(a, StreamedClassFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals("Heat", text(row(streamed, 0), R.id.txtClassName));
        assertEquals(1, count(streamed));

        row(now, 0).findViewById(R.id.mbJoin).performClick();
        Intent join = shadowOf(a).getNextStartedActivity();
        assertEquals(WatchLiveClassDetailActivity.class.getName(), join.getComponent().getClassName());
        // The join intent carries the whole scheduled bean as a serializable extra, and the watch
        // intent carries the streamed bean.
        assertEquals(optics, ((WatchLiveClassData.ScheduledBean) join.getSerializableExtra("scheduledBean")).get_id());
        row(streamed, 0).findViewById(R.id.mbWatch).performClick();
        Intent watch = shadowOf(a).getNextStartedActivity();
        assertEquals(heat, ((WatchLiveClassData.StreamedBean) watch.getSerializableExtra("streamBean")).get_id());
    }

    /** The teacher's end of a class (endLiveStream), which marks the batch's class lists as changed. */
    private void endAsTeacher(String id) throws Exception {
        // The 5 ms pauses on both sides of the call keep the end's change time apart from list
        // loads just before and after it.
        Thread.sleep(5);
        // Calls the teacher's end endpoint directly, authorised with a token issued for the
        // teacher's user document.
        new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "endLiveStream")
                .header("Authorization", Jwt.issue(store.findById("users", TEACHER_ID)))
                .post(new FormBody.Builder().add("live_class_id", id).build()).build()).execute().close();
        Thread.sleep(5);
    }

    /** A list fragment on its own, in a plain host: as the student dashboard may show it. */
    private View alone(Fragment list) {
        // A bare `AppCompatActivity` host. `Env.currentActivity` is pointed at it before the
        // fragment is added, and `commitNow` attaches the fragment synchronously.
        AppCompatActivity host = launch(AppCompatActivity.class, null);
        Env.currentActivity = host;
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        await(() -> list.getView() != null);
        return list.getView();
    }

    /** The schedule's refresh time is its own: loading it does not hide a new recording from the cached recordings. */
    @Test
    public void eachListAsksForChangesSinceItsOwnLoad() throws Exception {
        // Heat ends before the recordings list first loads, so that load shows one recording.
        endAsTeacher(liveClass("Heat", true, false, true, true));
        RecyclerView recordings = alone(new StreamedClassFragment()).findViewById(R.id.recycler_view);
        await(() -> count(recordings) == 1);
        // Waves ends after the recordings' load, and the schedule then loads after Waves ended.
        endAsTeacher(liveClass("Waves", true, false, true, true));
        liveClass("Sound", false, false, false, true);
        RecyclerView upcoming = alone(new LiveFragment()).findViewById(R.id.recycler_view_upcoming);
        assertEquals("Sound", text(row(upcoming, 0), R.id.txtClassName));
        Thread.sleep(5);

        // A fresh recordings list still finds Waves as its second row. It would miss Waves if the
        // schedule's later load time were taken as the recordings' last refresh.
        RecyclerView again = alone(new StreamedClassFragment()).findViewById(R.id.recycler_view);
        await(() -> count(again) == 2);
        assertEquals("Waves", text(row(again, 1), R.id.txtClassName));
    }

    /** Left before its socket has connected, the schedule closes the socket all the same. */
    @Test
    public void leavingTheScheduleClosesItsSocket() throws Exception {
        LiveFragment schedule = new LiveFragment();
        alone(schedule);
        // The schedule is removed right after being added, before its socket can connect.
        schedule.getParentFragmentManager().beginTransaction().remove(schedule).commitNow();
        // Reads the private `mSocket` by reflection; after waiting a second it must still be
        // disconnected.
        Field socket = LiveFragment.class.getDeclaredField("mSocket");
        socket.setAccessible(true);
        Thread.sleep(1000);
        assertFalse(((Socket) socket.get(schedule)).connected());
    }

    @Test
    public void aClassOfABatchNotJoinedIsLockedUnlessFree() {
        // Replaces all enrolments with one "requested" enrolment, so the student has not joined
        // the batch.
        store.removeWhere("enrolments", e -> true);
        store.insert("enrolments", Json.obj("batch_id", batchId, "student_id", STUDENT_ID, "status", "requested"));
        liveClass("Optics", true, false, false, false);
        liveClass("Heat", true, false, false, true);
        LiveClassActivity a = launch(LiveClassActivity.class, null);
        RecyclerView now = fragment(a, LiveFragment.class).getView().findViewById(R.id.recycler_view);
        // The non-free Optics row shows a "Locked" button instead of Join, while the free Heat row
        // keeps its Join button.
        assertEquals(View.VISIBLE, row(now, 0).findViewById(R.id.mbBuyNow).getVisibility());
        assertEquals("Locked", text(row(now, 0), R.id.mbBuyNow));
        assertEquals(View.GONE, row(now, 0).findViewById(R.id.mbJoin).getVisibility());
        assertEquals(View.VISIBLE, row(now, 1).findViewById(R.id.mbJoin).getVisibility());
    }

    @Test
    public void studentWatchesAsksAndHearsTheTeacherUntilTheClassEnds() throws Exception {
        holdVideo();
        String id = liveClass("Optics", true, false, false, true);
        // One question by this student and one by another student; only the student's own appears,
        // as the count of 1 shows. One attachment is stored for the label check.
        store.insert("liveclass_messages", Json.obj("liveclass_id", id, "student_id", STUDENT_ID, "from", "s", "type", 5,
                "message", "Is light a wave?", "created_at", "2030-03-05T09:01:00.000Z"));
        store.insert("liveclass_messages", Json.obj("liveclass_id", id, "student_id", "64a0000000000000000000aa", "from", "s",
                "type", 5, "message", "Another student's", "created_at", "2030-03-05T09:02:00.000Z"));
        store.insert("liveclass_attachments", Json.obj("liveclass_id", id, "name", "Notes", "link", "uploads/notes.pdf", "type", 0));
        // Copy-on-write because socket callbacks append on socket threads while the test thread
        // streams over the list.
        List<String> heard = new CopyOnWriteArrayList<>();
        Socket teacher = socketOf(TEACHER_ID);
        teacher.on("new_message", args -> heard.add(args[0].toString()));
        teacher.connect();
        await(teacher::connected);
        // `register_teacher` is emitted only after connecting, so the teacher's socket joins the
        // class room.
        teacher.emit("register_teacher", new JSONObject().put("liveclass_id", id));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WatchLiveClassDetailActivity a = launch(WatchLiveClassDetailActivity.class, new Intent().putExtra("scheduledBean", scheduled(id)));
        PlayerView player = a.findViewById(R.id.playerView);
        // Waits until ExoPlayer has a media source; its Uri must be the stream url from
        // `holdVideo`.
        await(() -> player.getPlayer() != null && ((SimpleExoPlayer) player.getPlayer()).getMediaSource() != null);
        assertEquals("http://media.test/134", ((SimpleExoPlayer) player.getPlayer()).getMediaSource().getUri().toString());
        assertEquals("Optics", text(a.findViewById(R.id.coordinatorLayout), R.id.txtClassName));
        RecyclerView questions = a.findViewById(R.id.recycler_view);
        assertEquals("Is light a wave?", text(row(questions, 0), R.id.txtMessage));
        assertEquals(1, count(questions));
        // The attachment button's label carries the stored attachment count.
        awaitText(a, "Attach study material (1)");

        // The question reaches the teacher; the teacher's answer reaches the student.
        await(() -> backend.socket().getRoomOperations("liveclass:" + id).getClients().size() == 2);
        ((EditText) a.findViewById(R.id.edtMessage)).setText("What is refraction?");
        a.findViewById(R.id.imvSend).performClick();
        await(() -> heard.stream().anyMatch(m -> m.contains("What is refraction?")));
        teacher.emit("new_message", new JSONObject().put("liveclass_id", id).put("message", "Bending of light").put("type", 5));
        // Three rows: the earlier own question, the one just sent and the teacher's answer. The
        // sent question is stored under the student's id.
        await(() -> count(questions) == 3);
        assertEquals("Bending of light", text(row(questions, 2), R.id.txtMessage));
        assertEquals(STUDENT_ID, Json.str(store.findOne("liveclass_messages", "message", "What is refraction?"), "student_id"));

        // A photo question: taken with the camera, uploaded (uploadFile), sent as its link. (FileProvider keeps
        // its roots in a static cache, and every test has another data directory.)
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        a.findViewById(R.id.imvCamera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // The camera intent names its output Uri; the test writes the fixed bytes decoded from the
        // Base64 literal to the file of that name under the files directory.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(a.getFilesDir(), photo.getLastPathSegment()).toPath(), java.util.Base64.getDecoder()
                .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        // The result carries no data; the screen uses the output file it gave the camera.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo question reaches the teacher as a type 1 message, and its stored link leads to
        // a non-empty uploaded file.
        await(() -> heard.stream().anyMatch(m -> m.contains("\"type\":1")));
        JsonObject sent = store.findOne("liveclass_messages", "type", 1);
        assertTrue(backend.readFile(Json.str(sent, "link")).length > 0);

        // `end_stream` shows the end-of-class layout and hides the media frame.
        teacher.emit("end_stream", new JSONObject().put("liveclass_id", id));
        await(() -> a.findViewById(R.id.rlEndClass).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.main_media_frame).getVisibility());
    }

    /** A recording opened from the streamed list shows its attachments (the mended attachment button) and reloads them on new material. */
    @Test
    public void aRecordingOpensItsAttachments() throws Exception {
        holdVideo();
        String id = liveClass("Heat", true, true, true, true);
        store.insert("liveclass_attachments", Json.obj("liveclass_id", id, "name", "Notes", "link", "uploads/notes.pdf", "type", 0));
        // The only recording in the batch is taken from the API's streamed list and passed as
        // `streamBean`.
        WatchLiveClassData.StreamedBean bean = valueOf(LiveClassAPICall.getInstance().getWatchLiveClass(batchId)).getStreamed().get(0);
        WatchLiveClassDetailActivity a = launch(WatchLiveClassDetailActivity.class, new Intent().putExtra("streamBean", bean));
        // A recording has no send bar.
        assertEquals(View.GONE, a.findViewById(R.id.llSend).getVisibility());
        awaitText(a, "Attach study material (1)");

        // The teacher adds material to the class (AttachmentActivity's new_material): the screen reloads it.
        await(() -> backend.socket().getRoomOperations("liveclass:" + id).getClients().size() == 1);
        // The second attachment is stored before `new_material`, so the reload counts 2.
        store.insert("liveclass_attachments", Json.obj("liveclass_id", id, "name", "Slides", "link", "uploads/slides.pdf", "type", 0));
        Socket teacher = socketOf(TEACHER_ID);
        teacher.connect();
        await(teacher::connected);
        teacher.emit("new_material", new JSONObject().put("liveclass_id", id));
        awaitText(a, "Attach study material (2)");

        // The attach button opens `AttachmentListActivity` with the class id, and clicking a card
        // starts a viewer whose `url` is the backend's base url plus the stored link.
        a.findViewById(R.id.llAttach).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(AttachmentListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("id"));
        AttachmentListActivity list = launch(opened);
        View card = row(list.findViewById(R.id.download_data_recycler_view), 0);
        card.findViewById(R.id.root).performClick();
        Intent pdf = shadowOf(list).getNextStartedActivity();
        assertEquals(backend.baseUrl() + "uploads/notes.pdf", pdf.getStringExtra("url"));
    }

    /** Without streams to extract, the class plays in the YouTube player, where questions work alike. */
    @Test
    public void aVideoWithoutStreamsPlaysInTheYouTubePlayer() throws Exception {
        // No `holdVideo` here, so no stream can be extracted for the class video.
        String id = liveClass("Optics", true, false, false, true);
        WatchLiveClassDetailActivity a = launch(WatchLiveClassDetailActivity.class,
                new Intent().putExtra("scheduledBean", scheduled(id)));
        Intent[] started = new Intent[1];
        // Polls for a started intent that names a component; the one-element array lets the lambda
        // keep it.
        await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null && started[0].getComponent() != null);
        Intent next = started[0];
        assertEquals(WatchLiveClassYoutubeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Opened once: the extraction task is over when a task queued after it has run, then its result arrives.
        CountDownLatch over = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(over::countDown);
        assertTrue(over.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // Any intent started afterwards names no component, so no second YouTube screen was
        // opened.
        for (Intent more; (more = shadowOf(a).getNextStartedActivity()) != null; ) assertNull(more.getComponent());

        WatchLiveClassYoutubeDetailActivity y = launch(next);
        YouTubePlayer[] player = new YouTubePlayer[1];
        ((YouTubePlayerView) y.findViewById(R.id.youtube_player_view)).getYouTubePlayerWhenReady(p -> player[0] = p);
        // Waits until the YouTube player is ready and has loaded the class video.
        await(() -> player[0] != null && VIDEO.equals(player[0].getVideoId()));
        // (the finished screen has not been destroyed yet: both are in the class's room)
        await(() -> backend.socket().getRoomOperations("liveclass:" + id).getClients().size() == 2);
        ((EditText) y.findViewById(R.id.edtMessage)).setText("What is a prism?");
        y.findViewById(R.id.imvSend).performClick();
        // A question typed on the YouTube screen is stored under the student's id and listed as
        // the first row.
        await(() -> store.findOne("liveclass_messages", "message", "What is a prism?") != null);
        assertEquals(STUDENT_ID, Json.str(store.findOne("liveclass_messages", "message", "What is a prism?"), "student_id"));
        assertEquals("What is a prism?", text(row(y.findViewById(R.id.recycler_view), 0), R.id.txtMessage));
    }
}
