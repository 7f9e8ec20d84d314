/*
 * Base for the attendance tests. It inserts users, batches and enrolments in the shapes that the
 * batch screens leave in the store. It registers GET handlers for three calls owned by other
 * areas, only where none is registered yet. It also has small view helpers for rows, texts, the
 * snackbar and the next started screen. Handlers read the store on every request, so data inserted
 * after registration is still served.
 */
package com.melderio.example.teacher.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.backend.Router;
import com.melderio.example.BackendTest;

import org.robolectric.Robolectric;

/**
 * What the batch screens of another area leave in the store (STORE.md: users, batches, enrolments),
 * and small ways to reach the rows of a list and the screens an activity starts.
 */
abstract class AreaTest extends BackendTest {

    static final String INSTITUTE = "64a000000000000000000001", TEACHER_ID = "64a000000000000000000011",
            STUDENT_ID = "64a000000000000000000012";

    /**
     * Returns the new user's store _id; the institute is always INSTITUTE, so the student belongs
     * with the batches made here.
     */
    String student(String name, String phone) {
        return Json.str(backend.store().insert("users", Json.obj("type", "S", "admin", false, "name", name,
                "phone_number", phone, "institute_id", INSTITUTE)), "_id");
    }

    /** A batch of the seed teacher with its students enrolled (active). */
    String batch(String name, JsonObject payments, String teacherId, String... studentIds) {
        // payments is stored as given, e.g. {"type": "free"} in AttendanceTest, and the start date
        // is fixed.
        String id = Json.str(backend.store().insert("batches", Json.obj("institute_id", INSTITUTE, "name", name,
                "teachers", Json.arr(teacherId), "payments", payments, "start_date", "2024-01-01T09:30:00.000Z")), "_id");
        // Each listed student gets its own active enrolment; with no ids the batch has none.
        for (String s : studentIds) {
            backend.store().insert("enrolments", Json.obj("batch_id", id, "student_id", s, "status", "active",
                    "created_at", Json.now()));
        }
        return id;
    }

    /**
     * Calls of other areas that these screens make: the institute's students and teachers (batches area:
     * GET userStudentsResponse, userTeachersResponse) and its batches (live classes area: GET allBatchesList),
     * answered here, with the print this area keeps on a user, only while those areas do not answer them.
     */
    void callsOfOtherAreas() {
        for (String path : new String[]{"userStudentsResponse", "userTeachersResponse", "allBatchesList"}) {
            // A path that is already routed is left alone, so another area's real handler keeps
            // answering it.
            if (backend.router().list().contains("GET /" + path)) continue;
            // For allBatchesList this gives "T", but that branch reads batches and never uses the
            // type.
            String type = path.equals("userStudentsResponse") ? "S" : "T";
            Router.Handler answer = req -> {
                JsonArray list = new JsonArray();
                for (JsonObject o : path.equals("allBatchesList") ? backend.store().all("batches") : backend.store().find("users", "type", type)) {
                    list.add(Json.obj("_id", Json.str(o, "_id"), "name", Json.str(o, "name"), "phone_number",
                            Json.str(o, "phone_number"), "enrolled", o.has("fp_data")));
                }
                // The list's key follows the path: allBatchesList gives "batches",
                // userStudentsResponse gives "students" and userTeachersResponse gives "teachers".
                return Json.obj("code", 200, path.equals("allBatchesList") ? "batches" : type.equals("S") ? "students" : "teachers", list);
            };
            backend.get(path, answer);
        }
    }

    /** The row at a position, laid out. */
    static View row(RecyclerView list, int position) {
        // The 4000-pixel height binds more rows than TeacherScreenTest's 2400, and rows are read
        // through their view holders by adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar the activity shows, or null. */
    static String snackbar(Activity activity) {
        // Unlike TeacherScreenTest, this takes the first matching view and does not idle the
        // looper, so callers poll it with await.
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Starts the screen the activity asked for, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next start the activity recorded and builds that screen with the same intent
        // and its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
