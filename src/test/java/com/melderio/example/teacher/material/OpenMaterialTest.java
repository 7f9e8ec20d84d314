/*
 * Opens files the backend really stores from a chapter's grid and follows the started intent into
 * the viewer screens. The PDF viewer must cache the same bytes, and the audio screen must hand the
 * player the file's full URL. The report screen must show who viewed the file. openChapterWith
 * stores the bytes, seeds Motion with that one file and opens the chapter. tap clicks a view on
 * the file's card and returns the intent that click started.
 */
package com.melderio.example.teacher.material;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.views.activity.batch.MaterialReportActivity;
import com.melderio.example.teacher.views.activity.batch.PlayAudioActivity;
import com.melderio.example.teacher.views.activity.batch.StudyMaterialDocumentsActivity;
import com.melderio.example.teacher.views.activity.batch.ViewPdfTeacherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * Opening an uploaded file from a chapter's grid (PDF, audio) and the report of who viewed it.
 */
public class OpenMaterialTest extends MaterialTest {

    /**
     * Relative path returned by storeFile; full URLs are baseUrl() followed by this path.
     */
    private String link;
    private StudyMaterialDocumentsActivity documents;

    /** A file the server stores, in chapter Motion, and the chapter opened. */
    private void openChapterWith(String name, int type, String fileName, byte[] data) {
        link = backend.storeFile(fileName, data);
        seedMaterial(file(name, type, link));
        // The intent from openChapter is replayed so the documents screen opens on chapter Motion.
        documents = Robolectric.buildActivity(StudyMaterialDocumentsActivity.class, openChapter("Motion")).setup().get();
    }

    private Intent tap(int view, String title) {
        card(documents, title).findViewById(view).performClick();
        return shadowOf(documents).getNextStartedActivity();
    }

    @Test
    public void opensAnUploadedPdfAgain() throws Exception {
        byte[] pdf = "%PDF-1.4 notes".getBytes();
        openChapterWith("Notes", 0, "notes.pdf", pdf);
        Intent intent = tap(R.id.root, "Notes");
        // The grid hands the viewer the full URL, base plus stored link.
        assertEquals(backend.baseUrl() + link, intent.getStringExtra("url"));

        ViewPdfTeacherActivity viewer = Robolectric.buildActivity(ViewPdfTeacherActivity.class, intent).setup().get();
        // The cache file is named after the part of link following its last slash.
        File cached = new File(viewer.getCacheDir(), link.substring(link.lastIndexOf('/') + 1));
        // Waiting for the full length keeps the byte comparison from reading a partly written
        // file.
        await(() -> cached.length() == pdf.length);
        assertArrayEquals(pdf, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void playsAnUploadedAudio() {
        openChapterWith("Song", 4, "song.mp3", new byte[]{1, 2, 3});
        Intent intent = tap(R.id.root, "Song");
        String url = backend.baseUrl() + link;
        // Robolectric's MediaPlayer only accepts data sources registered beforehand. This entry
        // gives the file a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the audio screen creates, to read its data source
        // after the play click.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);

        PlayAudioActivity audio = Robolectric.buildActivity(PlayAudioActivity.class, intent).setup().get();
        assertEquals("Song", ((TextView) audio.findViewById(R.id.txtName)).getText().toString());
        audio.findViewById(R.id.button_play).performClick();
        assertEquals(DataSource.toDataSource(url), player[0].getDataSource());
    }

    @Test
    public void showsWhichStudentsViewedAFile() {
        openChapterWith("Notes", 0, "notes.pdf", new byte[]{1});
        String fileId = Json.str(files(0).get(0).getAsJsonObject(), "_id");
        // Two view reports of the same file, 125 seconds each. The screen shows 1 as the attempt
        // count.
        for (String user : new String[]{"64a000000000000000000012", "64a000000000000000000011"}) {
            backend.store().insert("reports", Json.obj("user_id", user, "type", 2, "seconds", 125, "item_id", fileId,
                    "created_at", "2024-03-05T10:00:00.000Z"));
        }
        Intent intent = tap(R.id.tvReport, "Notes");

        MaterialReportActivity report = Robolectric.buildActivity(MaterialReportActivity.class, intent).setup().get();
        await(() -> shows(report, "Demo Student"));
        assertEquals("1", ((TextView) report.findViewById(R.id.txtStudentAttempt)).getText().toString());
        // The seeded file has attempts 0, shown as Unlimited.
        assertEquals("Unlimited", ((TextView) report.findViewById(R.id.txtViews)).getText().toString());
        // 125 seconds shows as 2 min., the whole minutes: 125 / 60 = 2.
        await(() -> shows(report, "2 min."));
    }
}
