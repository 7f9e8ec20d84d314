/*
 * Base for the material tests. Before each test it signs in the teacher and stores a free batch of
 * that teacher's institute with the teacher in it. It selects that batch in Config and grants
 * camera and storage permissions. Subclasses seed one materials record with seedMaterial, open
 * screens through openList and openChapter, and read the server side back through subjects and
 * files. The static helpers find views by their visible text, walking the view tree. They also
 * drive the latest popup, the top AlertDialog and dropdowns the way taps do.
 */
package com.melderio.example.teacher.material;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.backend.Store;
import com.melderio.example.BackendTest;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.views.activity.batch.StudyMaterialListActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A signed-in admin teacher with a batch chosen on the home screen (Config.selectedBatch*), and
 * helpers to seed the batch's study material and to drive dialogs and popups.
 */
public abstract class MaterialTest extends BackendTest {

    /**
     * Id of the batch stored before each test, also written to Config and passed to the list
     * screen.
     */
    protected String batchId;

    @Before
    public void teacherWithBatch() {
        JsonObject teacher = signInAs(TEACHER);
        // insert returns the stored document, whose generated _id becomes batchId.
        batchId = Json.str(backend.store().insert("batches", Json.obj("name", "Class 10", "payment_type", "free",
                "institute_id", Json.str(teacher, "institute_id"), "teachers", Json.arr(Json.str(teacher, "_id")))), "_id");
        Config.setSelectedBatchId(batchId);
        Config.setSelectedBatchType("free");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Subject "Physics" with chapters "Motion" (holding the files) and "Waves", as the server keeps them. */
    protected void seedMaterial(JsonObject... files) {
        // One record per batch with one subject and two chapters, each with a fresh id. The cast
        // to Object[] spreads the files as separate elements of the Motion array rather than one
        // nested array.
        backend.store().insert("materials", Json.obj("batch_id", batchId, "subjects", Json.arr(Json.obj("_id", Store.newId(),
                "name", "Physics", "categories", Json.arr(
                        Json.obj("_id", Store.newId(), "name", "Motion", "materials", Json.arr((Object[]) files)),
                        Json.obj("_id", Store.newId(), "name", "Waves", "materials", Json.arr())))), "__v", 0, "ts", 1));
    }

    protected static JsonObject file(String name, int type, String link) {
        // attempts 0 is what the report screen shows as Unlimited in OpenMaterialTest.
        return Json.obj("_id", Store.newId(), "name", name, "type", type, "link", link, "free", false, "attempts", 0,
                "teacher_id", Json.obj("name", "Demo Teacher"), "created_at", "2024-03-05T10:00:00.000Z");
    }

    /** The files of a chapter of the first subject on the server. */
    protected JsonArray files(int chapter) {
        // chapter indexes the categories array in seeded order: 0 is Motion, 1 is Waves.
        return subjects().get(0).getAsJsonObject().getAsJsonArray("categories").get(chapter).getAsJsonObject()
                .getAsJsonArray("materials");
    }

    protected JsonArray subjects() {
        // findOne looks the record up by batch_id, so it only works after seedMaterial has run.
        return backend.store().findOne("materials", "batch_id", batchId).getAsJsonArray("subjects");
    }

    /** The list screen as the home screen's Material button opens it. */
    protected StudyMaterialListActivity openList() {
        // The same two extras the home screen's Material button passes: the batch id and its name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyMaterialListActivity.class)
                .putExtra("batchid_view", batchId).putExtra("batch_name", "Class 10");
        return Robolectric.buildActivity(StudyMaterialListActivity.class, intent).setup().get();
    }

    /** Opens a chapter of the first subject from the list screen; the intent it starts. */
    protected Intent openChapter(String chapter) {
        StudyMaterialListActivity list = openList();
        // The list loads from the server, so wait until the chapter's name is on screen before
        // looking it up.
        await(() -> find(list.getWindow().getDecorView(), chapter) != null);
        View row = find(list.getWindow().getDecorView(), chapter);
        while (row.getId() != R.id.chapterRootLayout) row = (View) row.getParent();
        row.performClick();
        // Returns the intent the row click started, for the caller to replay into the documents
        // screen.
        return shadowOf(list).getNextStartedActivity();
    }

    /** The grid card (a RecyclerView row) showing this file name. */
    protected static View card(Activity activity, String title) {
        View card = find(activity.getWindow().getDecorView(), title);
        while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
        return card;
    }

    /** The dialog on top, once shown (its buttons get their handlers in onShow). */
    protected static AlertDialog dialog() {
        // Idling first runs the pending show, so the dialog is showing and its buttons are wired.
        shadowOf(Looper.getMainLooper()).idle();
        // reduce keeps the last showing AlertDialog in the shown list, the most recent one. With
        // none showing it fails with AssertionError.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing())
                .reduce((a, b) -> b).orElseThrow(AssertionError::new);
    }

    /** Clicks a button of the popup menu the app showed last. */
    protected static void popup(int button) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
    }

    /** Picks an entry of a dropdown as a tap on it does. */
    protected static void pick(AutoCompleteTextView dropdown, int position) {
        // setText with filtering off writes the entry without opening the dropdown. The item click
        // listener is then called directly, with the position as both position and id and null
        // views, as a tap would trigger.
        dropdown.setText(dropdown.getAdapter().getItem(position).toString(), false);
        dropdown.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    /** Whether the screen (or a dialog) shows this text, e.g. in a snackbar. */
    protected static boolean shows(Activity activity, String text) {
        // The screen's own view tree is searched first, then every dialog that is still showing.
        if (find(activity.getWindow().getDecorView(), text) != null) return true;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return true;
        }
        return false;
    }

    protected static View find(View view, String text) {
        // Invisible or gone views and their subtrees are skipped, so hidden text never counts as
        // shown.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares against any CharSequence, including spanned text, without
        // converting it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
