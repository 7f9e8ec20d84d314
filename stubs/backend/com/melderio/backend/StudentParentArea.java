package com.melderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * The student's home, announcements, attendance, fees, gallery, enquiry and profile, and the parent's calls.
 * <p>
 * It reads what the teacher screens record: {@code announcements}, {@code attendance} (one record per batch
 * and day, {@code status} 1 once taken, {@code students} [{@code id}, {@code present}]), {@code fee_groups}
 * ({@code students}, {@code installments} [{@code _id}, {@code amount}, {@code due_date}]), {@code fee_payments}
 * ({@code installment_id}, {@code student_id}, {@code marked_at}), {@code batch_fee_payments}, {@code gallery},
 * {@code purchases} and {@code test_results}. A parent follows the students in its {@code children}.
 */
public class StudentParentArea implements Area {

    private static final Set<String> BASIC = Set.of("name", "email", "gender", "joining_date");
    private static final Set<String> PERSONAL_INFO = Set.of("dob", "father_name", "mother_name", "address",
            "address_pin_code");
    private static final Set<String> EDUCATIONAL_INFO = Set.of("college_name", "college_stream", "school_name",
            "marks_10", "marks_12");
    private static final Set<String> DEVICE_SETTINGS = Set.of("enable_vibration", "enable_diagnostics",
            "enable_suggested_notifications");
    private static final Set<String> ENQUIRY_FIELDS = Set.of("name", "phone_number", "address", "course", "reference",
            "comment", "follow_up_date");

    @Override
    public void register(Backend b) {
        Store store = b.store();

        // ---- student: announcements, attendance, fees, gallery, enquiry

        b.get("studentannouncementList", req -> {
            req.requireUser();
            JsonObject batch = batch(store, req.param("batch_id"));
            List<JsonObject> list = store.find("announcements", "batch_id", id(batch));
            list.sort(Comparator.comparing((JsonObject a) -> String.valueOf(Json.str(a, "created_at"))).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject a : list) {
                out.add(Json.obj("_id", id(a), "announcement", Json.str(a, "announcement"),
                        "teacher_id", person(store, Json.str(a, "teacher_id")), "created_at", Json.str(a, "created_at")));
            }
            return Json.obj("code", 200, "status", "success", "ts", System.currentTimeMillis(), "announcements", out);
        });

        // The calendar of one month: the student's mark of each taken attendance between the two days.
        b.get("getStudentAttendanceList", req -> {
            String me = req.userId();
            JsonObject batch = batch(store, req.param("batch_id"));
            String from = day(req.requireParam("start_date")), to = day(req.requireParam("end_date"));
            JsonArray attendance = new JsonArray();
            int present = 0;
            for (JsonObject r : taken(store, id(batch), me)) {
                if (day(Json.str(r, "date")).compareTo(from) < 0 || day(Json.str(r, "date")).compareTo(to) > 0) continue;
                boolean p = mark(r, me);
                present += p ? 1 : 0;
                attendance.add(Json.obj("date", iso(Json.str(r, "date")), "student", Json.obj("present", p)));
            }
            return Json.obj("code", 200, "status", "success", "percentage", percent(present, attendance.size()),
                    "attendance", attendance);
        });

        b.get("getStudentAttendance", req -> history(store, req.userId(), req.param("batch_id"), req.param("date")));

        b.get("feeResponse", req -> {
            JsonObject me = req.requireUser();
            JsonObject out = Json.obj("code", 200, "status", "success", "due", new JsonArray(),
                    "upcoming", new JsonArray(), "paid", new JsonArray());
            for (Fee f : fees(store, me)) {
                JsonObject fee = Json.obj("student", person(store, id(me)),
                        "fee_group", Json.obj("_id", id(f.group()), "name", Json.str(f.group(), "name")),
                        "installment", Json.obj("_id", Json.str(f.installment(), "_id"), "amount", f.installment().get("amount"),
                                "due_date", iso(Json.str(f.installment(), "due_date"))));
                if (f.payment() != null) fee.add("fee_payment", Json.obj("amount", f.payment().get("amount"),
                        "details", Json.obj("marked_at", Json.str(f.payment(), "marked_at"))));
                out.getAsJsonArray(f.state()).add(fee);
            }
            return out;
        });

        b.get("getAllGalleryStudentPhotos", req -> {
            JsonObject me = req.requireUser();
            List<JsonObject> uploads = store.find("gallery", "institute_id", Json.str(me, "institute_id"));
            uploads.sort(Comparator.comparing((JsonObject g) -> String.valueOf(Json.str(g, "created_at"))).reversed());
            return Json.obj("code", 200, "status", "success", "uploads", Json.arr(uploads));
        });

        b.post("createNewStudentEnquiry", req -> {
            JsonObject me = req.requireUser();
            req.requireParam("name");
            req.requireParam("phone_number");
            req.requireParam("follow_up_date");
            JsonObject enquiry = Json.obj("institute_id", Json.str(me, "institute_id"), "student_id", id(me),
                    "open", true, "created_at", Json.now());
            for (String f : ENQUIRY_FIELDS) if (req.param(f) != null) enquiry.addProperty(f, req.param(f));
            store.insert("enquiries", enquiry);
            return Json.obj("code", 200, "status", "Enquiry sent");
        });

        // First-time onboarding: the institute's private batches a student can ask to join.
        b.get("getPrivateBatch", req -> {
            JsonObject me = req.requireUser();
            JsonArray batches = new JsonArray();
            for (JsonObject batch : store.find("batches", x -> Json.str(me, "institute_id").equals(Json.str(x, "institute_id"))
                    && ("private".equals(Json.str(x, "payment_type")) || x.has("payments") && x.get("payments").isJsonObject()
                    && "priv".equals(Json.str(x.getAsJsonObject("payments"), "type"))))) {
                batches.add(Json.obj("_id", id(batch), "name", Json.str(batch, "name")));
            }
            return Json.obj("code", 200, "status", "success", "private_batches", batches, "courses_offered", new JsonArray());
        });

        // ---- student: profile and its tabs

        b.get("userProfileResponseStudent", req -> Json.obj("code", 200, "status", "success",
                "user", profile(store, req.requireUser())));

        b.post("studentProfileUpdateResponse", req -> {
            JsonObject body = req.fields();
            store.modify("users", req.userId(), u -> {
                for (String f : BASIC) if (body.has(f)) u.add(f, body.get(f));
                section(u, "personal_info", body, PERSONAL_INFO);
                section(u, "educational_info", body, EDUCATIONAL_INFO);
                section(u, "device_settings", body, DEVICE_SETTINGS);
            });
            return Json.obj("code", 200, "status", "success", "message", "Profile updated");
        });

        b.post("studentDocumentUpdateResponse", req -> {
            String me = req.userId();
            String path = b.storeFile(image(req));
            store.modify("users", me, u -> u.addProperty("profileimage", path));
            return Json.obj("code", 200, "url", path);
        });

        b.get("userProfileAttendanceResponseStudent", req -> {
            String me = req.userId();
            JsonArray data = new JsonArray();
            for (JsonObject e : store.find("enrolments", e -> me.equals(Json.str(e, "student_id"))
                    && "active".equals(Json.str(e, "status")))) {
                JsonObject batch = store.findById("batches", Json.str(e, "batch_id"));
                if (batch == null) continue;
                List<JsonObject> records = taken(store, id(batch), me);
                int present = 0;
                for (JsonObject r : records) present += mark(r, me) ? 1 : 0;
                List<String> teachers = strings(batch.get("teachers"));
                data.add(Json.obj("batch", Json.obj("name", Json.str(batch, "name"), "teacher_name",
                                teachers.isEmpty() ? null : Json.str(store.findById("users", teachers.get(0)), "name")),
                        "attendance", Json.obj("present", present, "total", records.size())));
            }
            return Json.obj("code", 200, "status", "success", "data", data);
        });

        b.get("userProfileTestResultResponseStudent", req -> {
            String me = req.userId();
            List<JsonObject> results = store.find("test_results", "student_id", me);
            results.sort(Comparator.comparing((JsonObject r) -> String.valueOf(Json.str(r, "created_at"))).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject r : results) {
                JsonObject test = store.findById("tests", Json.str(r, "test_id"));
                JsonObject batch = test == null ? null : store.findById("batches", Json.str(test, "batch_id"));
                out.add(Json.obj("_id", id(r), "student_id", person(store, me), "marks_scored", r.get("marks_scored"),
                        "total_marks", r.get("total_marks"), "created_at", Json.str(r, "created_at"),
                        "test_id", test == null ? null : Json.obj("_id", id(test), "name", Json.str(test, "name"),
                                "type", test.get("type"), "batch_id", Json.obj("name", Json.str(batch, "name")))));
            }
            return Json.obj("code", 200, "status", "success", "testresults", out);
        });

        b.get("userProfilePurchasesResponseStudent", req -> {
            String me = req.userId();
            List<JsonObject> purchases = store.find("purchases", "student_id", me);
            purchases.sort(Comparator.comparing((JsonObject p) -> String.valueOf(Json.str(p, "created_at"))).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject p : purchases) {
                JsonObject course = Json.str(p, "course_id") == null ? null : store.findById("courses", Json.str(p, "course_id"));
                out.add(Json.obj("type", Json.str(p, "type"), "batch", Json.str(p, "batch_id"),
                        "course_id", course == null ? null : Json.obj("_id", id(course), "name", Json.str(course, "name")),
                        "amount", p.get("amount"), "gateway_type", Json.str(p, "gateway_type"),
                        "created_at", Json.str(p, "created_at"), "status", Json.str(p, "status")));
            }
            return Json.obj("code", 200, "status", "success", "purchases", out);
        });

        // The batch fees a teacher marked as paid; status "0" is a successful payment.
        b.get("userProfilePaymentsResponseStudent", req -> {
            String me = req.userId();
            List<JsonObject> payments = store.find("batch_fee_payments", "student_id", me);
            payments.sort(Comparator.comparing((JsonObject p) -> String.valueOf(Json.str(p, "marked_at"))).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject p : payments) {
                JsonObject batch = store.findById("batches", Json.str(p, "batch_id"));
                out.add(Json.obj("installment_details", Json.obj("id", p.get("installment"), "complete", p.get("complete"),
                                "batch_id", Json.obj("name", Json.str(batch, "name"))),
                        "amount", String.valueOf(p.get("amount")), "created_at", Json.str(p, "marked_at"), "status", "0",
                        "type", p.get("type"), "mode", "offline"));
            }
            return Json.obj("code", 200, "status", "success", "payments", out);
        });

        b.get("getAbout", req -> {
            JsonObject institute = store.findById("institutes", Json.str(req.requireUser(), "institute_id"));
            if (institute == null) throw new ApiError(404, "Institute not found");
            return Json.obj("code", 200, "status", "success", "institute", institute);
        });

        // ---- parent

        b.get("parentsideprofile", req -> Json.obj("code", 200, "status", "success", "user", profile(store, parent(req))));

        // A student of the parent's institute with that number joins the parent's children: 281 when
        // there is none, 499 for a caller who is not a parent (codes the screen reads from the body).
        b.post("newStudentAddedByParentTOManageIt", req -> {
            JsonObject me = req.requireUser();
            if (!"P".equals(Json.str(me, "type"))) return Json.obj("code", 499, "status", "Not authorized");
            String phone = req.param("phone_number", "").replaceAll("\\D", "");
            if (phone.length() > 10) phone = phone.substring(phone.length() - 10);
            String number = phone;
            JsonObject student = store.findOne("users", u -> "S".equals(Json.str(u, "type"))
                    && number.equals(Json.str(u, "phone_number")) && Json.str(me, "institute_id").equals(Json.str(u, "institute_id")));
            if (number.isEmpty() || student == null) return Json.obj("code", 281, "status", "No user found with such number");
            store.modify("users", id(me), u -> {
                List<String> children = strings(u.get("children"));
                if (!children.contains(id(student))) children.add(id(student));
                u.add("children", Json.arr(children.toArray()));
            });
            return Json.obj("code", 200, "status", "success", "user", person(store, id(student)));
        });

        b.get("Parentfeelistreponse", req -> {
            JsonObject child = child(store, req, req.param("student_id"));
            JsonObject lists = Json.obj("duelist", new JsonArray(), "upcominglist", new JsonArray(), "paidlist", new JsonArray());
            for (Fee f : fees(store, child)) {
                lists.getAsJsonArray(f.state() + "list").add(Json.obj("amount", f.installment().get("amount"),
                        "batch", Json.str(f.group(), "name"),
                        "date", f.payment() != null ? Json.str(f.payment(), "marked_at") : iso(Json.str(f.installment(), "due_date")),
                        "name", Json.str(child, "name"), "profileimage", Json.str(child, "profileimage")));
            }
            return Json.obj("code", 200, "status", "success", "feeDetails", lists);
        });

        b.post("fetchCurrentAttendence", req -> {
            JsonObject child = child(store, req, req.param("student_id"));
            return history(store, id(child), req.param("batch_id"), req.param("date"));
        });

        b.get("studentReportDetailsResponseFromPraent", req -> {
            JsonObject child = child(store, req, req.param("student_id"));
            JsonArray batches = new JsonArray();
            for (JsonObject e : store.find("enrolments", e -> id(child).equals(Json.str(e, "student_id"))
                    && "active".equals(Json.str(e, "status")))) {
                JsonObject batch = store.findById("batches", Json.str(e, "batch_id"));
                if (batch != null) batches.add(Json.obj("_id", id(batch), "name", Json.str(batch, "name")));
            }
            return Json.obj("code", 200, "status", "success", "student", Json.obj("_id", id(child),
                    "name", Json.str(child, "name"), "profileimage", Json.str(child, "profileimage"), "batches", batches));
        });

        // Name, messaging token and email; a non-empty "file" part becomes the new photo.
        b.post("parentProfileUpdateResponse", req -> {
            JsonObject me = parent(req);
            String email = req.param("email", "");
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                throw new ApiError(400, "Please enter a proper email address");
            Request.Upload file = req.file("file");
            String path = file == null || file.size() == 0 ? null : b.storeFile(file);
            store.modify("users", id(me), u -> {
                if (!email.isEmpty()) u.addProperty("email", email);
                if (!req.param("name", "").isBlank()) u.addProperty("name", req.param("name"));
                if (!req.param("fcm_token", "").isBlank()) u.addProperty("fcm_token", req.param("fcm_token"));
                if (path != null) u.addProperty("profileimage", path);
            });
            return Json.obj("code", 200, "status", "success", "message", "Profile updated");
        });
    }

    // ---- helpers

    private static String id(JsonObject doc) {
        return Json.str(doc, "_id");
    }

    private static JsonObject batch(Store store, String batchId) {
        JsonObject batch = batchId == null ? null : store.findById("batches", batchId);
        if (batch == null) throw new ApiError(404, "Batch not found");
        return batch;
    }

    private static JsonObject person(Store store, String userId) {
        JsonObject u = userId == null ? null : store.findById("users", userId);
        return Json.obj("_id", userId, "name", Json.str(u, "name"), "profileimage", Json.str(u, "profileimage"));
    }

    private static JsonObject parent(Request req) {
        JsonObject me = req.requireUser();
        if (!"P".equals(Json.str(me, "type"))) throw new ApiError(403, "Only a parent can do this");
        return me;
    }

    /** One of the calling parent's children, else 403. */
    private static JsonObject child(Store store, Request req, String studentId) {
        JsonObject me = parent(req);
        JsonObject child = studentId == null ? null : store.findById("users", studentId);
        if (child == null || !strings(me.get("children")).contains(studentId))
            throw new ApiError(403, "This student is not your child");
        return child;
    }

    /** A user as the profile screens read one: without the password, with the institute in place of its id. */
    private static JsonObject profile(Store store, JsonObject user) {
        JsonObject out = Json.copy(user);
        out.remove("password");
        out.remove("fp_data");
        out.addProperty("enrolled", user.has("fp_data"));
        JsonObject institute = store.findById("institutes", Json.str(user, "institute_id"));
        out.add("institute_id", institute == null ? null : institute);
        return out;
    }

    /** Copies the given keys of a request into a nested object of the user (flags and marks as their types). */
    private static void section(JsonObject doc, String name, JsonObject body, Set<String> keys) {
        JsonObject section = doc.has(name) && doc.get(name).isJsonObject() ? doc.getAsJsonObject(name) : new JsonObject();
        boolean changed = false;
        for (String k : keys) {
            if (!body.has(k) || body.get(k).isJsonNull()) continue;
            String v = body.get(k).getAsString();
            if (k.startsWith("enable_")) section.addProperty(k, Boolean.parseBoolean(v));
            else if (k.startsWith("marks_")) section.addProperty(k, Double.parseDouble(v));
            else section.addProperty(k, v);
            changed = true;
        }
        if (changed) doc.add(name, section);
    }

    private static Request.Upload image(Request req) {
        Request.Upload file = req.file("file");
        if (file == null || file.size() == 0) throw new ApiError(400, "Please pick an image");
        return file;
    }

    /** The batch's taken attendance records that list the student, oldest first. */
    private static List<JsonObject> taken(Store store, String batchId, String studentId) {
        List<JsonObject> out = store.find("attendance", r -> batchId.equals(Json.str(r, "batch_id"))
                && Json.matches(r.get("status"), 1) && marked(r, studentId) != null);
        out.sort(Comparator.comparing((JsonObject r) -> String.valueOf(Json.str(r, "date"))));
        return out;
    }

    private static JsonObject marked(JsonObject record, String studentId) {
        if (record.has("students") && record.get("students").isJsonArray()) {
            for (JsonElement e : record.getAsJsonArray("students")) {
                if (studentId.equals(Json.str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean mark(JsonObject record, String studentId) {
        JsonObject m = marked(record, studentId);
        return m != null && m.has("present") && m.get("present").getAsBoolean();
    }

    /** A student's attendance in a batch up to the day of the given date (all of it without one). */
    private static JsonObject history(Store store, String studentId, String batchId, String date) {
        JsonObject batch = batch(store, batchId);
        String until = date == null || date.isBlank() ? null : day(date);
        JsonArray attendance = new JsonArray();
        int present = 0;
        for (JsonObject r : taken(store, id(batch), studentId)) {
            if (until != null && day(Json.str(r, "date")).compareTo(until) > 0) continue;
            boolean p = mark(r, studentId);
            present += p ? 1 : 0;
            attendance.add(Json.obj("date", iso(Json.str(r, "date")), "batch_name", Json.str(batch, "name"), "present", p));
        }
        return Json.obj("code", 200, "status", "success",
                "total", attendance.size() == 0 ? 0 : present * 100.0 / attendance.size(), "attendance", attendance);
    }

    private static String percent(int present, int all) {
        return all == 0 ? "nan" : String.valueOf(Math.round(present * 10000.0 / all) / 100.0);
    }

    /** The "yyyy-MM-dd" of a date as the screens send or store it. */
    private static String day(String date) {
        return date == null ? "" : date.length() >= 10 ? date.substring(0, 10) : date;
    }

    /** A date in the form the screens parse ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); the attendance screens store minutes only. */
    private static String iso(String date) {
        return date != null && date.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\dZ") ? date.replace("Z", ":00.000Z") : date;
    }

    private static List<String> strings(JsonElement array) {
        List<String> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) for (JsonElement e : array.getAsJsonArray()) out.add(e.getAsString());
        return out;
    }

    /** An installment of a fee group for one student, its payment (or null) and its state. */
    private record Fee(JsonObject group, JsonObject installment, JsonObject payment, String state) {
    }

    /**
     * Every installment of the fee groups that hold the student, with its state: "paid" when the student has a
     * payment for it, else "due" once its due date has passed, else "upcoming".
     */
    private static List<Fee> fees(Store store, JsonObject student) {
        List<Fee> out = new ArrayList<>();
        String now = Json.now();
        for (JsonObject g : store.find("fee_groups", g -> strings(g.get("students")).contains(id(student)))) {
            for (JsonElement e : g.getAsJsonArray("installments")) {
                JsonObject i = e.getAsJsonObject();
                JsonObject p = store.findOne("fee_payments", x -> Json.str(i, "_id").equals(Json.str(x, "installment_id"))
                        && id(student).equals(Json.str(x, "student_id")));
                String due = iso(Json.str(i, "due_date"));
                out.add(new Fee(g, i, p, p != null ? "paid" : due != null && due.compareTo(now) < 0 ? "due" : "upcoming"));
            }
        }
        return out;
    }
}
