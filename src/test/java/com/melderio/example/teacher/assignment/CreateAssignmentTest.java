/*
 * Drives the create-assignment activity under Robolectric against the backend that BackendTest
 * provides. One test goes the whole way: it picks a PDF through the chooser dialog and the
 * document picker, fills the form and saves, then checks the stored assignment and the uploaded
 * file's bytes. The other presses save on an empty form and then on a filled form with no
 * attachment, checking each snackbar and that nothing was stored. Both call seedBatch first,
 * because it signs in and sets the selected batch before the activity is built.
 */
package com.melderio.example.teacher.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.example.R;
import com.melderio.example.teacher.views.activity.assignment.CreateNewAssignment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The Assignment screen's create button: a new assignment with a PDF attached
 * (FileUploader.uploadAssignment) for the selected batch.
 */
public class CreateAssignmentTest extends TeacherScreenTest {

    private CreateNewAssignment open() {
        // The grant comes before the activity is built, because setup() runs create, start and
        // resume at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(CreateNewAssignment.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void teacherAttachesAPdfAndPublishes() throws Exception {
        String batchId = seedBatch();
        CreateNewAssignment activity = open();
        RecyclerView tiles = activity.findViewById(R.id.rvAssignment);

        // The "add" tile, the chooser's PDF option, the system picker's answer.
        row(tiles, 0).findViewById(R.id.cvAssignment).performClick();
        // The dialog shown last is the chooser that the add tile's click just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogPDF).performClick();
        // Idling runs the work posted by the click, so the picker intent is recorded before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The same Intent is handed back to receiveResult, so the shadow can match the result to
        // the request it was started with.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // A real file in the cache directory gives the file Uri readable content, and its bytes
        // are compared with the uploaded copy at the end.
        File pdf = new File(activity.getCacheDir(), "worksheet.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 worksheet".getBytes());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // Two tiles means the add tile plus the attached PDF; the count changes only after the
        // result is handled.
        await(() -> tiles.getAdapter().getItemCount() == 2);

        type(activity, R.id.edtName, "Kinematics");
        type(activity, R.id.edtDescription, "Questions 1-10");
        type(activity, R.id.edtSubject, "Physics");
        // Only the month and year of this date are checked below, so a stored UTC time on a
        // neighbouring day still passes, e.g. local midnight of the 20th stored as the 19th.
        type(activity, R.id.txtEndDate, "20/12/2031");
        activity.findViewById(R.id.mbSave).performClick();
        // The screen finishes only after the save has gone through, so waiting here orders the
        // store checks after it.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        JsonObject stored = backend.store().findOne("assignments", "name", "Kinematics");
        assertEquals(batchId, Json.str(stored, "batch_id"));
        assertEquals(TEACHER_ID, Json.str(stored, "teacher_id"));
        assertEquals("Questions 1-10", Json.str(stored, "description"));
        assertTrue(Json.str(stored, "end_date").startsWith("2031-12-"));
        JsonArray attachments = stored.getAsJsonArray("attachments");
        assertEquals(1, attachments.size());
        String link = Json.str(attachments.get(0).getAsJsonObject(), "link");
        // readFile returns the stored bytes behind the attachment link, proving the picked file's
        // content was uploaded unchanged.
        assertEquals("%PDF-1.4 worksheet", new String(backend.readFile(link)));
    }

    @Test
    public void requiredFieldsAndAnAttachmentAreAskedFor() {
        seedBatch();
        CreateNewAssignment activity = open();
        // With every field empty, the name check is the one reported.
        activity.findViewById(R.id.mbSave).performClick();
        assertEquals(activity.getString(R.string.please_enter_assignment_name), snackbar(activity));
        type(activity, R.id.edtName, "Kinematics");
        type(activity, R.id.edtDescription, "Questions 1-10");
        type(activity, R.id.edtSubject, "Physics");
        type(activity, R.id.txtEndDate, "20/12/2031");
        activity.findViewById(R.id.mbSave).performClick();
        // With all text fields filled, the missing attachment is the next check to fail.
        assertEquals(activity.getString(R.string.please_add_assignment_attachment_files), snackbar(activity));
        // A count of zero shows neither rejected save reached the store.
        assertEquals(0, backend.store().count("assignments"));
    }
}
