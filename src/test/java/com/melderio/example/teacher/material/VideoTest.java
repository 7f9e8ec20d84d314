/*
 * Checks which stream each video screen plays by seeding the store with a video's formats and
 * reading the URI the ExoPlayer was prepared with. Every seeded format's URL ends in its itag, so
 * the played URI names the stream the screen chose. watch() opens the screen as a material card
 * does. With no record seeded, the screen hands off to the YouTube player screen, and the test
 * lets the background extraction finish to prove the hand-off happens once. A downloaded copy is
 * played straight from its file path.
 */
package com.melderio.example.teacher.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.views.activity.batch.WatchOfflineVideoActivity;
import com.melderio.example.teacher.views.activity.batch.WatchVideoActivity;
import com.melderio.example.teacher.views.activity.batch.WatchYouTubeVideoActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Watching a video material: the streams are found through the server's formats
 * (getVideoFormat2), else the stream extractor, else the YouTube player plays the video itself.
 */
public class VideoTest extends MaterialTest {

    /**
     * Eleven characters, the length of a YouTube video id.
     */
    private static final String ID = "abcdefghijk";

    private static JsonObject stream(int itag, String mimeType, String label) {
        return Json.obj("itag", itag, "url", "http://media.test/" + itag, "mimeType", mimeType, "qualityLabel", label);
    }

    /**
     * Stores one record for ID, not live, whose adaptiveFormats are the given streams; a test that
     * never calls this leaves the video without any record.
     */
    private void holdVideo(JsonObject... adaptiveFormats) {
        backend.store().insert("youtube_videos", Json.obj("video_id", ID, "videoDetails", Json.obj("isLiveContent", false),
                "streamingData", Json.obj("adaptiveFormats", Json.arr((Object[]) adaptiveFormats))));
    }

    /** The screen as a video card opens it: the material's link and id. */
    private WatchVideoActivity watch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchVideoActivity.class)
                .putExtra("videoId", "https://youtu.be/" + ID).putExtra("id", "m1");
        // setup() takes the activity through create, start and resume, so the screen has begun
        // looking for streams when this returns.
        return Robolectric.buildActivity(WatchVideoActivity.class, intent).setup().get();
    }

    /** The Uri the player was last prepared with. */
    private static String playing(Activity screen) {
        PlayerView view = screen.findViewById(R.id.playerView);
        // Waits until a player is attached and has a media source, since the stream is chosen
        // after the screen is up.
        await(() -> view.getPlayer() != null && ((SimpleExoPlayer) view.getPlayer()).getMediaSource() != null);
        return ((SimpleExoPlayer) view.getPlayer()).getMediaSource().getUri().toString();
    }

    @Test
    public void playsThe360pWebmStreamTheServerListsWithItsAudio() {
        // Four formats: 240p, 360p and 720p vp9 webm video, plus one opus audio stream.
        holdVideo(stream(242, "video/webm; codecs=\"vp9\"", "240p"), stream(243, "video/webm; codecs=\"vp9\"", "360p"),
                stream(247, "video/webm; codecs=\"vp9\"", "720p"), stream(251, "audio/webm; codecs=\"opus\"", null));
        WatchVideoActivity screen = watch();
        // 243, the 360p one, wins over the lower and the higher resolution.
        assertEquals("http://media.test/243", playing(screen));
        // The audio format's URL appears in the same source, so the video plays together with
        // audio 251.
        assertTrue(((SimpleExoPlayer) ((PlayerView) screen.findViewById(R.id.playerView)).getPlayer())
                .getMediaSource().toString().contains("http://media.test/251"));
    }

    /** The stream extractor's choice without a 360p stream is its first one (the fallback reader's is the last). */
    @Test
    public void withoutWebmStreamsTheExtractorFindsTheMp4Ones() {
        // No webm video and no 360p here: only 240p, 480p and 720p mp4 video plus the opus audio.
        holdVideo(stream(133, "video/mp4; codecs=\"avc1.4d4015\"", "240p"), stream(135, "video/mp4; codecs=\"avc1.4d401e\"", "480p"),
                stream(136, "video/mp4; codecs=\"avc1.4d401f\"", "720p"), stream(251, "audio/webm; codecs=\"opus\"", null));
        // 133 is the first listed video, the 240p one.
        assertEquals("http://media.test/133", playing(watch()));
    }

    @Test
    public void aVideoNoStreamsCanBeFoundForGoesToTheYouTubePlayer() throws Exception {
        // Nothing is seeded for ID, so no formats can be found.
        WatchVideoActivity screen = watch();
        // peek leaves the intent queued; the get below takes it off, so the later null check sees
        // only starts made after this one.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(WatchYouTubeVideoActivity.class.getName(), intent.getComponent().getClassName());
        // Opened once: the extraction task is over when a task queued after it has run, then its result arrives.
        CountDownLatch over = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in queue order, so this countdown runs only
        // after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(over::countDown);
        assertTrue(over.await(10, TimeUnit.SECONDS));
        // Runs the main-thread messages the finished task posted, which is where a second start
        // would happen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The captured intent is replayed, so the YouTube screen gets exactly what the first
        // screen sent.
        WatchYouTubeVideoActivity youTube = Robolectric.buildActivity(WatchYouTubeVideoActivity.class, intent).setup().get();
        // A one-slot array, because the lambda can only capture an effectively final variable.
        YouTubePlayer[] player = new YouTubePlayer[1];
        ((YouTubePlayerView) youTube.findViewById(R.id.youtube_player_view)).getYouTubePlayerWhenReady(p -> player[0] = p);
        // The player must end up with the bare id, not the youtu.be link the first screen was
        // given.
        await(() -> player[0] != null && ID.equals(player[0].getVideoId()));
    }

    @Test
    public void aDownloadedCopyPlaysFromItsFile() {
        // A file named after the id, in the app's cache folder.
        String path = "/data/user/0/com.melderio.example/cache/" + ID + ".mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchOfflineVideoActivity.class).putExtra("videoId", path);
        // The path is played as given: the prepared URI equals it.
        assertEquals(path, playing(Robolectric.buildActivity(WatchOfflineVideoActivity.class, intent).setup().get()));
    }
}
