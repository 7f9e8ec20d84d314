/*
 * Shared base for the store tests. It seeds the backend with batches, enrolments, material and
 * courses shaped as the teacher's screens store them. It hosts fragments in a bare activity and
 * finds views by the exact text they show. Tests call the seeding helpers in their setup, open a
 * screen with host or Robolectric, then poll with await until lists and dialogs reflect the
 * backend. The tall screen qualifier lets lists lay out every row, so child counts cover all
 * items. The payment helpers build what the checkout would report and send the verification
 * request directly.
 */
package com.melderio.example.student.store;


import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.backend.Store;
import com.melderio.example.BackendTest;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.RazorPayCourseOrderData;
import com.melderio.example.dao.RazorPayVerifyOrderRequest;
import com.melderio.example.views.BaseView.BaseActivity;
import com.melderio.example.views.BaseView.Env;
import com.razorpay.PaymentData;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the store area's tests share: a plain host for the fragments (the dashboard is another
 * area's), the documents the teacher's screens would have stored, and view lookups.
 */
@org.robolectric.annotation.Config(qualifiers = "w400dp-h2000dp")
abstract class StoreTest extends BackendTest {

    /**
     * Fixed ids tie the seeded documents together: every batch and course uses INSTITUTE, batches
     * list TEACHER_ID as their teacher, and enrolments belong to STUDENT_ID.
     */
    static final String INSTITUTE = "64a000000000000000000001", TEACHER_ID = "64a000000000000000000011",
            STUDENT_ID = "64a000000000000000000012";

    /** A plain activity hosting one fragment, as the dashboard does. */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the views created afterwards use it.
            setTheme(com.melderio.example.R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // A generated id lets host add a fragment into this frame by id.
            frame.setId(View.generateViewId());
            setContentView(frame);
        }

        /**
         * The host has no clickable views of its own, so clicks are ignored.
         */
        @Override
        public void onClick(View v) {
        }
    }

    static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The frame is the content view's first child, as set in onCreate.
        View frame = ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        // commitNow attaches the fragment at once, so its view exists when host returns.
        host.getSupportFragmentManager().beginTransaction().add(frame.getId(), fragment).commitNow();
        return host;
    }

    /** The host's fragment of that class (a pager's page), once it has its view. */
    static <T extends Fragment> T page(Host host, Class<T> type) {
        // Pager pages appear after their parent fragment, so this waits until one of the class
        // exists and has its view, then returns the first match.
        await(() -> fragments(host.getSupportFragmentManager()).anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(fragments(host.getSupportFragmentManager()).filter(type::isInstance).findFirst().get());
    }

    JsonObject batch(String name, JsonObject payments) {
        // payments carries the type and price fields exactly as each test gives them; start date
        // and teacher are the same for every batch.
        return backend.store().insert("batches", Json.obj("name", name, "description", name + " batch",
                "institute_id", INSTITUTE, "start_date", "2024-01-01T10:00:00.000Z", "teachers", Json.arr(TEACHER_ID),
                "payments", payments));
    }

    void enrol(JsonObject batch, String status) {
        // Enrols STUDENT_ID with the given status, stamped with the current time.
        backend.store().insert("enrolments", Json.obj("batch_id", Json.str(batch, "_id"), "student_id", STUDENT_ID,
                "status", status, "created_at", Json.now()));
    }

    /** A subject with one chapter of these files in the batch's material, as the teacher's screens leave it. */
    void chapter(JsonObject batch, String subject, String chapter, JsonObject... files) {
        String batchId = Json.str(batch, "_id");
        // One materials document per batch: created on the first call and reused afterwards.
        if (backend.store().findOne("materials", "batch_id", batchId) == null) {
            backend.store().insert("materials", Json.obj("batch_id", batchId, "institute_id", INSTITUTE, "ts", 1,
                    "__v", 0, "subjects", Json.arr()));
        }
        // Each file is changed in place to carry the fields the material screens read: an id, an
        // attempt count, the teacher and a creation time.
        for (JsonObject m : files) {
            m.addProperty("_id", Store.newId());
            m.addProperty("attempts", 0);
            m.add("teacher_id", Json.obj("_id", TEACHER_ID, "name", "Demo Teacher"));
            m.addProperty("created_at", "2024-03-05T10:00:00.000Z");
        }
        JsonObject doc = backend.store().findOne("materials", "batch_id", batchId);
        // Each call appends a new subject with a single chapter, so two calls with the same
        // subject name give two subjects.
        backend.store().modify("materials", Json.str(doc, "_id"), d -> d.getAsJsonArray("subjects").add(Json.obj(
                "_id", Store.newId(), "name", subject, "categories", Json.arr(Json.obj(
                        "_id", Store.newId(), "name", chapter, "materials", Json.arr((Object[]) files))))));
    }

    /** A published course with one section of one lesson holding a document and two tests. */
    JsonObject course(String name, String type) {
        // The same test object is listed twice, so a lesson shows two tests with one id.
        JsonObject test = Json.obj("_id", Store.newId(), "name", "Unit test", "total_time", 150,
                "questions", Json.arr("q1", "q2"));
        // section_id 1 matches the only section's id, and the document's fixed _id d1 is what the
        // playlist test looks for in reports.
        JsonObject lesson = Json.obj("_id", Store.newId(), "name", "Motion", "description", "Speed and time",
                "section_id", 1, "material", Json.obj("enabled", true, "links", Json.arr(Json.obj("_id", "d1", "link", "uploads/notes.pdf"))),
                "test", Json.obj("enabled", true, "ids", Json.arr(test, test)), "video", Json.obj("enabled", false, "link", ""));
        // cost gives base 1000 and discount 20, which the store shows as 800.0.
        return backend.store().insert("courses", Json.obj("name", name, "description", name + " course", "type", type,
                "published", true, "institute_id", INSTITUTE, "teacher_id", TEACHER_ID, "picture", "uploads/course.png",
                "duration", "3 months", "skill_level", "Beginner", "cost", Json.obj("base", 1000, "discount", 20),
                "tags", Json.obj("enabled", false, "link", ""), "intro_video", Json.obj("enabled", false, "link", ""),
                "sections", Json.arr(Json.obj("id", 1, "name", "Mechanics")), "lessons", Json.arr(lesson)));
    }

    static JsonObject material(String name, int type, String link, boolean free) {
        return Json.obj("name", name, "type", type, "link", link, "free", free);
    }

    /** What the gateway hands the checkout's listener after a payment of that order. */
    static PaymentData payment(String orderId, String paymentId) throws Exception {
        PaymentData data = new PaymentData();
        List<Field> fields = new ArrayList<>();
        // No field name of the library class is relied on: each String field is first set to its
        // own name, so the getters below reveal which field backs the order id, payment id and
        // signature.
        for (Field f : PaymentData.class.getDeclaredFields()) {
            if (f.getType() == String.class) {
                f.setAccessible(true);
                f.set(data, f.getName());
                fields.add(f);
            }
        }
        for (Field f : fields) {
            String name = f.getName();
            // Those three fields get the given values and a fixed signature, and every other
            // String field is set to null.
            f.set(data, name.equals(data.getOrderId()) ? orderId : name.equals(data.getPaymentId()) ? paymentId
                    : name.equals(data.getSignature()) ? "signature" : null);
        }
        return data;
    }

    /** The order the batch list asks for when a one-time batch is bought (doPaymentBatch). */
    static RazorPayCourseOrderData buyBatch(JsonObject batch) throws IOException {
        return APIClient.createService(APIInterface.class).doPaymentBatch(Config.getJwtToken(), Json.str(batch, "_id"))
                .execute().body();
    }

    /** The dashboard's verification once checkout reports the order paid; the HTTP status. */
    static int verifyBatch(RazorPayCourseOrderData order) throws IOException {
        // Sends the verification with a fixed payment id and signature; in the tests it answers
        // 402 before the order is marked paid and 200 after.
        RazorPayVerifyOrderRequest request = new RazorPayVerifyOrderRequest();
        request.setPurchase_id(order.getOrder().getNotes().getPurchase_id());
        request.setRazorpay_order_id(order.getOrder().getId());
        request.setRazorpay_payment_id("pay_1");
        request.setRazorpay_signature("signature");
        // Returns the HTTP status, not the body, so callers can assert a refusal.
        return APIClient.createService(APIInterface.class).verifyOrderBatch(Config.getJwtToken(), request).execute().code();
    }

    /** A pull on the list: what the refresh gesture hands the screen's listener. */
    static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The first view of that type under root. */
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a TextView under root shows exactly this text. */
    static boolean shows(View root, String text) {
        // Matches the whole text exactly, not part of it, searching depth-first.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The activity in front (the screens start the next one from it). */
    static Activity current() {
        // Screens start their next activity from this one, so tests read started intents from it.
        return Env.currentActivity;
    }

    /** The row (direct child of the list) that shows this text. */
    /** Whether the row showing rowText also shows text; false while the list is being refilled. */
    static boolean rowShows(ViewGroup list, String rowText, String text) {
        // Only the first row showing rowText is checked; if no row shows it yet the answer is
        // false, so an await keeps polling.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), rowText)) {
                return shows(list.getChildAt(i), text);
            }
        }
        return false;
    }

    /**
     * Fails the test at once with an AssertionError when no direct child of the list shows the
     * text.
     */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
