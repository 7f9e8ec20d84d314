/*
 * Base for the institute screen tests, built on BackendTest's backend. A test seeds documents with
 * insert, which stamps the institute id, and adds any missing routes with serveIfMissing before it
 * opens a screen. It then drives the screen and reads the outcome through rows, snackbar, layout
 * and later, which run Robolectric's main looper or lay views out by hand.
 */
package com.melderio.example.teacher.institute;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.backend.Router;
import com.melderio.example.BackendTest;


import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Helpers of the teacher's institute tests: seeding what other areas' screens create, serving the
 * few calls of other areas these screens make (only while those areas do not serve them yet), and
 * reading what a screen shows.
 */
abstract class InstituteTest extends BackendTest {

    /**
     * ADMIN is the signed-in user's id, as the profile and referral tests read it back. insert
     * stamps INSTITUTE on every document that names no other institute.
     */
    static final String INSTITUTE = "64a000000000000000000001", ADMIN = "64a000000000000000000011",
            SEED_STUDENT = "64a000000000000000000012";

    /** Serves a call of another area unless that area already does. */
    void serveIfMissing(String method, String path, Router.Handler handler) {
        // A route is added only when none matches, so an area's own handler keeps priority and a
        // second call adds nothing.
        if (backend.router().match(method, path) == null) backend.router().add(method, path, handler);
    }

    /** userStudentsResponse, userTeachersResponse and allBatchesList, as their DAOs read them. */
    void serveUserLists() {
        // Each list filters the users collection by its type field, "S" for students and "T" for
        // teachers, and wraps the result with code 200.
        serveIfMissing("GET", "userStudentsResponse", req -> Json.obj("code", 200, "students",
                backend.store().find("users", u -> "S".equals(Json.str(u, "type")))));
        serveIfMissing("GET", "userTeachersResponse", req -> Json.obj("code", 200, "teachers",
                backend.store().find("users", u -> "T".equals(Json.str(u, "type")))));
        serveIfMissing("GET", "allBatchesList", req -> Json.obj("code", 200, "batches",
                backend.store().all("batches")));
    }

    JsonObject insert(String collection, Object... fields) {
        JsonObject doc = Json.obj(fields);
        // A caller's own institute_id wins; only documents without one get the default.
        if (!doc.has("institute_id")) doc.addProperty("institute_id", INSTITUTE);
        return backend.store().insert(collection, doc);
    }

    String id(JsonObject doc) {
        return Json.str(doc, "_id");
    }

    JsonObject stored(String collection, JsonObject doc) {
        return backend.store().findById(collection, id(doc));
    }

    /** Lets the screens' delayed steps (snackbar pauses before finish or reload) run. */
    static void later(long millis) {
        // idleFor advances the paused looper's clock, so tasks posted with a delay of up to millis
        // run; later(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lays the screen out now (selection callbacks of spinners run on layout). */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        // Idling after layout runs what layout posted, such as spinner selection callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows a list shows once it is laid out. */
    static List<View> rows(RecyclerView list) {
        // A RecyclerView creates its row views only during layout, so without this it has no
        // children. Only rows that fit in 4000 pixels are created, so a long list returns fewer
        // views than it has items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** A small real JPEG, as a picked or taken photo. */
    static File photo(File dir, String name) {
        File file = new File(dir, name);
        try {
            // An 8 by 8 RGB image is enough to make a decodable JPEG file.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** The text of the last snackbar shown on the activity, or null. */
    static String snackbar(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // When the tree holds several snackbar texts, the last one found depth-first is returned;
        // when it holds none, the result is null.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
    }
}
