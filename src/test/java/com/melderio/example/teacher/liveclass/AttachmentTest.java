/*
 * Drives AttachmentActivity for a class that has started but not ended, opened with an empty
 * attachment list. Setup builds the same intent extras the list screen passes. uploadDialog fills
 * the create dialog and hands a picked file back through onActivityResult, and each test then
 * decides whether to press OK. The upload test checks the new row, the stored record and its file
 * bytes, and the socket event a student hears, then deletes the attachment through the row menu.
 * The second test shows that a blank name stores nothing.
 */
package com.melderio.example.teacher.liveclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.views.activity.liveclass.AttachmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A class's attachments: uploaded (students are told), deleted, and refused without a name. */
public class AttachmentTest extends LiveClassTestBase {

    /**
     * Id of the class seeded in setup; the upload test compares it with the stored attachment's
     * liveclass_id and with the socket payload.
     */
    private String id;
    private AttachmentActivity a;

    @Before
    public void openAttachments() {
        // Type 0, started and not ended: a running in-app class.
        id = liveClass("Heat", "2030-03-05T09:00:00.000Z", 0, true, false);
        // Granted before the activity is built, so its permission checks find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The extras LiveStreamActivity puts: the class and its (here empty) attachment list.
        Bundle args = new Bundle();
        args.putSerializable("ARRAYLIST", new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachmentActivity.class)
                .putExtra("BUNDLE", args).putExtra("id", id).putExtra("name", "Heat");
        // setup() takes the activity through create, start and resume, so the button and list
        // exist before any test touches them.
        a = Robolectric.buildActivity(AttachmentActivity.class, intent).setup().get();
    }

    /** The upload dialog, filled in as the teacher does; the document comes back from the file picker. */
    private View uploadDialog(String name, File document) {
        // fbCreateNew opens the upload dialog, and getLatestDialog finds it because it is the most
        // recent dialog shown.
        a.findViewById(R.id.fbCreateNew).performClick();
        // btnOk is looked up only to reach the dialog's root view, where the other fields are
        // found.
        View d = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnOk).getRootView();
        ((EditText) d.findViewById(R.id.edtName)).setText(name);
        AutoCompleteTextView type = d.findViewById(R.id.autoCompleteType);
        // The listener is called directly at position 1, so no dropdown has to open; the upload
        // test then expects stored type 0.
        type.getOnItemClickListener().onItemClick(null, null, 1, 1);
        // This starts the file picker, which never runs here, so its result is delivered by hand
        // just below.
        d.findViewById(R.id.file_upload_edittxt).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(document.getAbsolutePath());
        // The picker's reply is given as RC_FILE_PICKER_PERM with RESULT_OK and a SELECTED_DOCS
        // list holding one absolute path.
        a.onActivityResult(AttachmentActivity.RC_FILE_PICKER_PERM, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_DOCS", picked));
        // OK is not pressed here, so each test chooses whether and when to submit.
        return d;
    }

    @Test
    public void aDocumentIsUploadedShownToldAndDeleted() throws Exception {
        // The list is shared with socket callbacks that add to it from the client's own thread.
        List<String> heard = heard();
        // The student connects before the upload so the new_material broadcast cannot arrive
        // before anyone listens.
        studentSocket(heard, "new_material");
        File notes = new File(a.getCacheDir(), "notes.pdf");
        // These exact bytes are read back from the backend later to prove the file content was
        // uploaded unchanged.
        Files.write(notes.toPath(), "%PDF-1.4 notes".getBytes());

        uploadDialog("Heat notes", notes).findViewById(R.id.btnOk).performClick();
        // rows waits until the adapter holds one item and one child is laid out.
        RecyclerView cards = rows(a.findViewById(R.id.download_data_recycler_view), 1);
        assertEquals("Heat notes", text(cards.getChildAt(0), R.id.tvTitle));
        // get(0) is the upload's record, since the store held no attachments before it.
        JsonObject stored = backend.store().all("liveclass_attachments").get(0);
        assertEquals(id, Json.str(stored, "liveclass_id"));
        assertEquals(0, stored.get("type").getAsInt());
        assertEquals("%PDF-1.4 notes", new String(backend.readFile(Json.str(stored, "link"))));
        // The expected string is the event name, a space, then the first argument's JSON text, as
        // studentSocket records it.
        await(() -> heard.contains("new_material {\"liveclass_id\":\"" + id + "\"}"));

        // The row's menu button opens a popup window, which Robolectric's shadow application
        // remembers as the latest one.
        cards.getChildAt(0).findViewById(R.id.ibMenuBar).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.mbDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the store to empty first means the UI checks below run after the delete has
        // reached the server.
        await(() -> backend.store().count("liveclass_attachments") == 0);
        // Advances virtual main-looper time by 2.5 seconds, so delayed work posted after the
        // delete runs before the empty-state check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        await(() -> a.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.download_data_recycler_view).getVisibility());
    }

    @Test
    public void anAttachmentNeedsAName() throws Exception {
        File notes = new File(a.getCacheDir(), "notes.pdf");
        Files.write(notes.toPath(), "%PDF-1.4".getBytes());
        // An empty name with a valid file picked, so only the name check can refuse it.
        uploadDialog("", notes).findViewById(R.id.btnOk).performClick();
        assertEquals("Please enter file name", snackbar(a.findViewById(R.id.coordinatorLayout)));
        // Zero records: the refused upload never reached the store.
        assertEquals(0, backend.store().count("liveclass_attachments"));
        // The empty view is still showing, since no upload ever succeeded.
        assertTrue(a.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
    }
}
