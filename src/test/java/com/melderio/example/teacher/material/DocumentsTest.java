/*
 * Tests the chapter documents screen and its upload screen against the study material the backend
 * stores. Every test seeds one materials record for the selected batch. It opens chapter Motion
 * through the list screen, so the documents screen gets the intent the app builds, then acts
 * through a grid card's popup menu, the dialogs or the upload form. Results are read back from the
 * server through files(chapter), where 0 is Motion and 1 is Waves, and from what the screens show.
 */
package com.melderio.example.teacher.material;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.views.activity.batch.StudyMaterialDocumentsActivity;
import com.melderio.example.teacher.views.activity.batch.StudyMaterialUploadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A chapter's files (StudyMaterialDocumentsActivity): uploading a file or a video link
 * (StudyMaterialUploadActivity), renaming, copying, moving and deleting them.
 */
public class DocumentsTest extends MaterialTest {

    private StudyMaterialDocumentsActivity openDocuments(String chapter) {
        return Robolectric.buildActivity(StudyMaterialDocumentsActivity.class, openChapter(chapter)).setup().get();
    }

    /** The upload screen as the documents screen's add button opens it, with a file type picked. */
    private StudyMaterialUploadActivity openUpload(int fileType, String name) {
        // Always chapter Motion, so uploads land in files(0).
        StudyMaterialDocumentsActivity documents = openDocuments("Motion");
        documents.findViewById(R.id.fabFile).performClick();
        // The add button only records a started intent for the upload screen; it is replayed into
        // a new activity with its extras.
        Intent intent = shadowOf(documents).getNextStartedActivity();
        StudyMaterialUploadActivity upload = Robolectric.buildActivity(StudyMaterialUploadActivity.class, intent).setup().get();
        // The tests use position 2 for a document and 1 for a video link. The stored type differs
        // from the position: position 2 stores "0", position 1 stores "2".
        pick(upload.findViewById(R.id.autoCompleteFile), fileType);
        ((TextView) upload.findViewById(R.id.name_edittext)).setText(name);
        return upload;
    }

    private void menu(Activity documents, String title, int button) {
        card(documents, title).findViewById(R.id.ibMenuBar).performClick();
        // Clicks a button of the popup menu the card's menu icon just opened.
        popup(button);
    }

    /** Picks the target subject and chapter in the copy/move dialog and confirms. */
    private void pickTarget(int chapter) {
        AlertDialog dialog = dialog();
        // Subject position 0 is Physics, the only seeded subject; chapter position 1 is Waves.
        pick(dialog.findViewById(R.id.acSubjectList), 0);
        pick(dialog.findViewById(R.id.acChapterList), chapter);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void uploadsAFile() throws Exception {
        seedMaterial();
        StudyMaterialUploadActivity upload = openUpload(2, "Notes");
        // A real temp file, so the upload sends actual bytes. The last assert compares them with
        // what the backend kept under the stored link.
        File pdf = File.createTempFile("notes", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 notes".getBytes());
        ArrayList<String> picked = new ArrayList<>(List.of(pdf.getPath()));
        // onActivityResult is called directly with the picker's result: a SELECTED_DOCS list of
        // paths under the picker request code.
        upload.onActivityResult(StudyMaterialUploadActivity.RC_FILE_PICKER_PERM, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_DOCS", picked));
        upload.findViewById(R.id.imvDone).performClick();

        await(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        JsonObject file = files(0).get(0).getAsJsonObject();
        assertEquals("Notes", Json.str(file, "name"));
        // Picked at position 2, stored as type "0".
        assertEquals("0", Json.str(file, "type"));
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), backend.readFile(Json.str(file, "link")));
    }

    @Test
    public void uploadsAVideoLinkOfAVideoYouTubeHolds() {
        seedMaterial();
        // The backend's youtube_videos entry makes this video id known, with empty streamingData.
        // The next test shows an id missing from it is refused.
        backend.store().insert("youtube_videos", Json.obj("video_id", "abcdefghijk", "streamingData", Json.obj()));
        StudyMaterialUploadActivity upload = openUpload(1, "Intro");
        ((TextView) upload.findViewById(R.id.file_upload_edittxt)).setText("https://youtu.be/abcdefghijk");
        upload.findViewById(R.id.imvDone).performClick();

        await(upload::isFinishing);
        JsonObject file = files(0).get(0).getAsJsonObject();
        assertEquals("Intro", Json.str(file, "name"));
        // Picked at position 1, stored as type "2", with the link kept as typed.
        assertEquals("2", Json.str(file, "type"));
        assertEquals("https://youtu.be/abcdefghijk", Json.str(file, "link"));
    }

    @Test
    public void refusesAnUnknownVideoAndAMissingName() {
        seedMaterial();
        StudyMaterialUploadActivity upload = openUpload(1, "");
        upload.findViewById(R.id.imvDone).performClick();
        // With no name the form stops at the name message.
        await(() -> shows(upload, upload.getString(R.string.Please_select_a_file_name)));

        ((TextView) upload.findViewById(R.id.name_edittext)).setText("Intro");
        ((TextView) upload.findViewById(R.id.file_upload_edittxt)).setText("https://youtu.be/zzzzzzzzzzz");
        upload.findViewById(R.id.imvDone).performClick();
        await(() -> shows(upload, upload.getString(R.string.Youtube_video_url_or_video_id_is_Invalid)));
        assertEquals(0, files(0).size());
    }

    @Test
    public void renamesAndCopiesAFile() {
        seedMaterial(file("Notes", 0, "uploads/1-notes.pdf"));
        StudyMaterialDocumentsActivity documents = openDocuments("Motion");

        menu(documents, "Notes", R.id.mbEdit);
        AlertDialog rename = dialog();
        ((TextView) rename.findViewById(R.id.name_edittext)).setText("Chapter notes");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // First wait for the server, then for the grid to show the new name. The next menu call
        // finds the card by its visible text.
        await(() -> Json.str(files(0).get(0).getAsJsonObject(), "name").equals("Chapter notes"));
        await(() -> find(documents.getWindow().getDecorView(), "Chapter notes") != null);

        menu(documents, "Chapter notes", R.id.mbCopy);
        // Copy leaves the original in place: Waves gains one file and Motion still holds one.
        pickTarget(1);
        await(() -> files(1).size() == 1);
        assertEquals("Chapter notes", Json.str(files(1).get(0).getAsJsonObject(), "name"));
        assertEquals(1, files(0).size());
    }

    @Test
    public void movesAndDeletesFiles() {
        seedMaterial(file("Notes", 0, "uploads/1-notes.pdf"), file("Song", 4, "uploads/2-song.mp3"));
        StudyMaterialDocumentsActivity documents = openDocuments("Motion");
        RecyclerView grid = documents.findViewById(R.id.download_data_recycler_view);

        menu(documents, "Notes", R.id.mbMove);
        pickTarget(1);
        // The grid dropping from two items to one shows Notes left Motion; the server check shows
        // it reached Waves.
        await(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("Notes", Json.str(files(1).get(0).getAsJsonObject(), "name"));

        menu(documents, "Song", R.id.mbDelete);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting Song empties Motion, so the empty-state text becomes visible.
        await(() -> documents.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        assertTrue(shows(documents, "Material deleted"));
        assertEquals(0, files(0).size());
    }

    @Test
    public void aFileGoneFromTheServerShowsAServerError() {
        seedMaterial(file("Notes", 0, "uploads/1-notes.pdf"));
        StudyMaterialDocumentsActivity documents = openDocuments("Motion");
        // Every materials record is removed after the screen loaded, so the grid still shows Notes
        // while the server has nothing to delete.
        backend.store().removeWhere("materials", d -> true);

        menu(documents, "Notes", R.id.mbDelete);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shows(documents, documents.getString(R.string.server_error)));
        // The card stays on screen after the failed delete.
        assertTrue(shows(documents, "Notes"));
    }
}
