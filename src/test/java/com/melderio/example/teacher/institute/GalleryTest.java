/*
 * These tests cover the gallery screens, signed in as a teacher with camera and storage
 * permissions granted. Uploads are seeded in the "gallery" collection: type 0 is a photo whose
 * link points at a file in the backend's file store, and type 1 is a YouTube link. The checks
 * cover the grid, the image download through ImageLoader's disk cache, the round trip of an
 * uploaded picture's bytes, and the edit and delete screens, which finish with result 105. edit()
 * opens the editor straight from a stored record, with the same extra the grid passes.
 */
package com.melderio.example.teacher.institute;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.dao.GalleryData;
import com.melderio.example.teacher.views.activity.batch.WatchVideoActivity;
import com.melderio.example.teacher.views.activity.gallery.EditPhotoActivity;
import com.melderio.example.teacher.views.activity.gallery.GalleryViewActivity;
import com.melderio.example.teacher.views.activity.gallery.NewPhotoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The gallery: upload a photo and a video, edit and delete an upload.
 */
public class GalleryTest extends InstituteTest {

    @Before
    public void signIn() {
        signInAs(TEACHER);
        // The permissions are granted before any screen starts, so picking a photo goes straight
        // to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void theGridShowsUploadsPlaysAVideoAndDeletesAPhoto() throws Exception {
        File picture = photo(RuntimeEnvironment.getApplication().getCacheDir(), "x.jpg");
        // The picture's bytes go into the backend's file store; the returned link is what the
        // gallery record stores.
        String link = backend.storeFile("x.jpg", Files.readAllBytes(picture.toPath()));
        // The photo is a day older than the video, so the grid shows the video at row 0 and the
        // photo at row 1.
        JsonObject photo = insert("gallery", "type", 0, "link", link, "name", "Photo",
                "description", "Text", "created_at", "2024-03-05T10:00:00.000Z");
        insert("gallery", "type", 1, "link", "https://youtu.be/dQw4w9WgXcQ", "name", "Video",
                "description", "Text", "created_at", "2024-03-06T10:00:00.000Z");
        GalleryViewActivity screen = Robolectric.buildActivity(GalleryViewActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recycler_viewGrid);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);

        // Tapping a video cell starts WatchVideoActivity with the stored link as the "videoId"
        // extra.
        rows(grid).get(0).findViewById(R.id.imvImage).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(WatchVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://youtu.be/dQw4w9WgXcQ", play.getStringExtra("videoId"));
        // The photo's cell asks the base URL for it, and the server answers with the picture.
        File fetched = ImageLoader.getInstance().getDiskCache().get(backend.baseUrl() + link);
        // The disk cache is keyed by the base URL plus the relative link. The file appearing, and
        // decoding as an image, shows that the cell downloaded the picture from the backend.
        await(fetched::exists);
        assertNotNull(ImageIO.read(fetched));

        rows(grid).get(1).findViewById(R.id.imvDelete).performClick();
        // Delete happens only after the confirmation's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> backend.store().findById("gallery", id(photo)) == null);
        await(() -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aPickedPhotoIsUploadedWithItsTitle() throws Exception {
        NewPhotoActivity screen = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        type(screen, R.id.name_edittext, "Annual day");
        type(screen, R.id.edtDescription, "On stage");
        // With no picture picked, the done button shows the pick_image prompt instead of
        // uploading.
        screen.findViewById(R.id.imbDone).performClick();
        await(() -> snackbar(screen) != null);
        assertEquals(screen.getString(R.string.pick_image), snackbar(screen));

        screen.findViewById(R.id.file_upload_edittxt).performClick();
        // The chooser dialog's gallery button starts an ACTION_PICK activity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallerydialogbtn).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = photo(screen.getCacheDir(), "stage.jpg");
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // A file URI to a real picture is handed back as the pick's result, as the system picker
        // would do.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        screen.findViewById(R.id.imbDone).performClick();

        await(() -> backend.store().count("gallery") == 1);
        JsonObject upload = backend.store().all("gallery").get(0);
        assertEquals(0, upload.get("type").getAsInt());
        assertEquals("Annual day", Json.str(upload, "name"));
        assertEquals("On stage", Json.str(upload, "description"));
        // The stored file must hold exactly the picked bytes.
        assertArrayEquals(bytes, backend.readFile(Json.str(upload, "link")));
        await(() -> "Photo uploaded".equals(snackbar(screen)));
        // The screen finishes a second after "Photo uploaded", with result 105.
        later(1000);
        assertTrue(screen.isFinishing());
        assertEquals(105, shadowOf(screen).getResultCode());
    }

    @Test
    public void aVideoNeedsAProperYouTubeLink() {
        NewPhotoActivity screen = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        AutoCompleteTextView fileType = screen.findViewById(R.id.autoCompleteFile);
        // Position 1 of the file type dropdown switches the form to a video, so the file field
        // becomes a typed link.
        fileType.getOnItemClickListener().onItemClick(null, null, 1, 1);
        type(screen, R.id.name_edittext, "Lecture");
        type(screen, R.id.edtDescription, "Chapter 1");
        // "abc" is not a YouTube link, so the done button must show enter_correct_yutube_url and
        // store nothing.
        type(screen, R.id.file_upload_edittxt, "abc");
        screen.findViewById(R.id.imbDone).performClick();
        await(() -> screen.getString(R.string.enter_correct_yutube_url).equals(snackbar(screen)));

        type(screen, R.id.file_upload_edittxt, "https://youtu.be/dQw4w9WgXcQ");
        screen.findViewById(R.id.imbDone).performClick();
        await(() -> backend.store().count("gallery") == 1);
        JsonObject upload = backend.store().all("gallery").get(0);
        assertEquals(1, upload.get("type").getAsInt());
        // A video is stored with type 1 and the link exactly as typed.
        assertEquals("https://youtu.be/dQw4w9WgXcQ", Json.str(upload, "link"));
    }

    private EditPhotoActivity edit(JsonObject upload) {
        // Converting the stored JSON with the shared Gson gives the bean its stored _id, as the
        // grid would pass it.
        GalleryData.UploadsBean bean = Json.GSON.fromJson(upload, GalleryData.UploadsBean.class);
        return Robolectric.buildActivity(EditPhotoActivity.class, new Intent().putExtra("data", bean)).setup().get();
    }

    @Test
    public void anEditedUploadKeepsItsNewTitleAndDescription() {
        JsonObject upload = insert("gallery", "type", 0, "link", "uploads/x.jpg", "name", "Old",
                "description", "Old text", "created_at", Json.now());
        GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler_viewGrid);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        // A long press opens the editor for a result; the same intent is then used to build the
        // editor and to return its result.
        rows(grid).get(0).findViewById(R.id.imvImage).performLongClick();
        Intent opened = shadowOf(gallery).getNextStartedActivityForResult().intent;
        EditPhotoActivity screen = Robolectric.buildActivity(EditPhotoActivity.class, opened).setup().get();
        assertEquals("Old", ((EditText) screen.findViewById(R.id.edtTitle)).getText().toString());
        type(screen, R.id.edtTitle, "Sports day");
        type(screen, R.id.edtDescription, "Relay race");
        ViewGroup menu = screen.findViewById(R.id.fabUpload);
        View edit = screen.findViewById(R.id.fabEdit);
        // The Edit action starts hidden; its visibility is captured before the menu's last child,
        // the "+", is pressed, so the assertion proves that the press revealed it.
        boolean hidden = !edit.isShown();
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        assertTrue("the menu's \"+\" shows its Edit item", hidden && edit.isShown());
        edit.performClick();
        await(() -> "Sports day".equals(Json.str(stored("gallery", upload), "name")));
        assertEquals("Relay race", Json.str(stored("gallery", upload), "description"));
        await(() -> "Updated successfully".equals(snackbar(screen)));
        later(1000);
        assertEquals(105, shadowOf(screen).getResultCode());
        // Handing result 105 back to the gallery reloads the grid; each cell's image view carries
        // its bean as the tag, which shows the new name.
        shadowOf(gallery).receiveResult(opened, 105, null);
        await(() -> "Sports day".equals(((GalleryData.UploadsBean) rows(grid).get(0).findViewById(R.id.imvImage).getTag()).getName()));

        EditPhotoActivity empty = edit(upload);
        // A fresh editor with the description cleared must refuse to save and show
        // please_enter_desc.
        type(empty, R.id.edtDescription, "");
        empty.findViewById(R.id.fabEdit).performClick();
        await(() -> empty.getString(R.string.please_enter_desc).equals(snackbar(empty)));
    }

    @Test
    public void aDeletedUploadIsGoneAndAMissingOneShowsAnError() {
        JsonObject upload = insert("gallery", "type", 0, "link", "uploads/x.jpg", "name", "Old",
                "description", "Old text", "created_at", Json.now());
        EditPhotoActivity screen = edit(upload);
        // The record is removed after the editor has opened, so the delete request fails and
        // server_error_try is shown.
        backend.store().remove("gallery", id(upload));
        screen.findViewById(R.id.fabDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> screen.getString(R.string.server_error_try).equals(snackbar(screen)));

        JsonObject other = insert("gallery", "type", 1, "link", "https://youtu.be/dQw4w9WgXcQ", "name", "Video",
                "description", "Text", "created_at", Json.now());
        EditPhotoActivity second = edit(other);
        // A record that still exists is deleted normally; the screen reports it and finishes a
        // second later with result 105.
        second.findViewById(R.id.fabDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Deleted successfully".equals(snackbar(second)));
        later(1000);
        assertEquals(105, shadowOf(second).getResultCode());
    }
}
