package com.melderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * The teacher's batches, their students and join requests. A batch's payments.type is "free", "ot"
 * (pay once), "sub" (monthly subscription) or "priv" (private); one enrolment per batch and student.
 */
public class BatchArea implements Area {

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    @Override
    public void register(Backend b) {
        Store store = b.store();

        b.get("getClassList", req -> {
            String institute = instituteOf(req);
            JsonArray batches = new JsonArray();
            for (JsonObject batch : store.find("batches", "institute_id", institute)) batches.add(view(store, batch));
            return Json.obj("code", 200, "ts", System.currentTimeMillis(), "batches", batches);
        });

        // Whether a cached list is older than the last change marked for its route (see touch).
        b.get("checkRefresh", req -> {
            String institute = instituteOf(req), route = req.param("route", ""), batchId = req.param("batch_id", "");
            JsonObject mark = store.findOne("refresh_marks", m -> institute.equals(Json.str(m, "institute_id"))
                    && route.equals(Json.str(m, "route")) && batchId.equals(Json.str(m, "batch_id")));
            long ts = Long.parseLong(req.param("ts", "0"));
            return Json.obj("code", 200, "status", "success", "refresh", mark == null || mark.get("ts").getAsLong() >= ts);
        });

        b.post("createBatchV2", req -> {
            JsonObject body = req.jsonObject();
            if (Json.str(body, "name") == null || Json.str(body, "name").isBlank()) throw new ApiError(400, "name is required");
            JsonObject fields = batchFields(body);
            fields.addProperty("institute_id", instituteOf(req));
            fields.addProperty("created_by", req.userId());
            fields.addProperty("created_at", Json.now());
            JsonObject batch = store.insert("batches", fields);
            touchBatches(store, instituteOf(req));
            return Json.obj("code", 200, "status", "Batch created", "new_batch", batch);
        });

        b.post("editBatchV2", req -> {
            JsonObject batch = batch(store, req, req.requireParam("batch_id"));
            store.update("batches", Json.str(batch, "_id"), batchFields(req.jsonObject()));
            touchBatches(store, instituteOf(req));
            return Json.obj("code", 200, "status", "Batch updated");
        });

        b.post("deleteBatchByID", req -> {
            String id = Json.str(batch(store, req, req.requireParam("batch_id")), "_id");
            store.remove("batches", id);
            store.removeWhere("enrolments", e -> id.equals(Json.str(e, "batch_id")));
            touchBatches(store, instituteOf(req));
            return Json.obj("code", 200, "status", "Batch deleted");
        });

        b.get("getClassDetails", req -> {
            JsonObject batch = batch(store, req, req.requireParam("batch_id"));
            String id = Json.str(batch, "_id");
            JsonArray pending = new JsonArray();
            enrolments(store, id, "requested").forEach(e -> pending.add(Json.str(e, "_id")));
            return Json.obj("code", 200, "batch", view(store, batch),
                    "enrollments", enrolments(store, id, "active").size(), "blocked", enrolments(store, id, "blocked").size(),
                    "purchases", store.find("purchases", "batch_id", id).size(), "pending_requests", pending);
        });

        b.get("userTeachersResponse", req -> Json.obj("code", 200, "teachers", users(store, instituteOf(req), "T")));

        b.get("userStudentsResponse", req -> {
            JsonArray students = users(store, instituteOf(req), "S");
            for (JsonElement s : students) {
                JsonArray names = new JsonArray();
                for (JsonObject e : store.find("enrolments", e -> Json.matches(e.get("student_id"), Json.str(s.getAsJsonObject(), "_id"))
                        && "active".equals(Json.str(e, "status")))) {
                    JsonObject batch = store.findById("batches", Json.str(e, "batch_id"));
                    if (batch != null) names.add(Json.str(batch, "name"));
                }
                s.getAsJsonObject().add("batches", names);
            }
            return Json.obj("code", 200, "students", students);
        });

        // A student added by a teacher has no password yet: the login screens let them set one.
        b.post("userNewStudentResponse", req -> {
            String phone = req.requireParam("phone").replaceAll("\\s", "");
            if (store.findOne("users", "phone_number", phone) != null) throw new ApiError(400, "This number is already registered");
            store.insert("users", Json.obj("type", "S", "admin", false, "name", req.requireParam("name"), "phone_number", phone,
                    "institute_id", instituteOf(req), "created_at", Json.now()));
            return Json.obj("code", 200, "status", "success");
        });

        b.get("getFreeEnrollStudent", req -> Json.obj("code", 200,
                "enrollments", rows(store, batch(store, req, req.requireParam("batch_id")), "active", "free")));

        b.get("getFreeBlockStudent", req -> {
            JsonArray blocked = new JsonArray();
            for (JsonObject e : enrolments(store, Json.str(batch(store, req, req.requireParam("batch_id")), "_id"), "blocked"))
                blocked.add(Json.obj("_id", Json.str(e, "_id"), "student_id", student(store, Json.str(e, "student_id"))));
            return Json.obj("code", 200, "blocked", blocked);
        });

        b.post("blockStudent", req -> setStatus(store, req, "active", "blocked"));
        b.post("unblockStudent", req -> setStatus(store, req, "blocked", "active"));

        b.get("getPrivateStudent", req -> students(store, req, "priv"));
        b.get("getPaidOtStudent", req -> students(store, req, "ot"));
        b.get("getPaidSubStudent", req -> students(store, req, "sub"));

        b.get("getPurchaseStudent", req -> {
            JsonObject batch = batch(store, req, req.requireParam("batch_id"));
            JsonArray purchases = new JsonArray();
            for (JsonObject p : store.find("purchases", "batch_id", Json.str(batch, "_id"))) {
                p.add("batch", Json.obj("batch_id", Json.obj("_id", Json.str(batch, "_id"), "name", Json.str(batch, "name"))));
                p.add("student_id", student(store, Json.str(p, "student_id")));
                purchases.add(p);
            }
            return Json.obj("code", 200, "purchases", purchases);
        });

        b.post("manageStudent", req -> {
            JsonObject batch = batch(store, req, req.requireParam("batch_id"));
            String batchId = Json.str(batch, "_id");
            JsonObject payments = batch.getAsJsonObject("payments");
            String type = Json.str(payments, "type");
            JsonObject teacher = req.requireUser();
            JsonObject by = Json.obj("_id", Json.str(teacher, "_id"), "name", Json.str(teacher, "name"),
                    "profileimage", Json.str(teacher, "profileimage"));
            JsonObject body = req.jsonObject();
            for (JsonElement r : list(body, "remove")) {
                String studentId = Json.str(r.getAsJsonObject(), "id");
                store.removeWhere("enrolments", e -> batchId.equals(Json.str(e, "batch_id")) && Json.matches(e.get("student_id"), studentId));
            }
            for (JsonElement a : list(body, "add")) {
                JsonObject add = a.getAsJsonObject();
                String studentId = Json.str(add, "id");
                if (store.findById("users", studentId) == null) throw new ApiError(404, "Student not found");
                JsonObject e = enrolment(store, batchId, studentId);
                if (e == null) e = Json.obj("batch_id", batchId, "student_id", studentId, "created_at", Json.now());
                e.addProperty("status", "active");
                JsonObject added = Json.obj("added", true, "added_by", by, "added_at", Json.now(), "purchased", false);
                switch (type) {
                    case "free" -> e.add("free", Json.obj("joined_at", Json.now()));
                    case "priv" -> e.add("priv", Json.obj("added_at", Json.now(), "added_by", by));
                    case "ot" -> {
                        added.addProperty("valid_till", ISO.format(ZonedDateTime.now(ZoneOffset.UTC)
                                .plusMonths(Math.max(1, payments.get("validity").getAsInt()))));
                        e.add("ot", added);
                    }
                    default -> addMonth(e, added, add.get("month").getAsInt(), add.get("year").getAsInt());
                }
                store.save("enrolments", e);
            }
            touchBatches(store, instituteOf(req));
            return Json.obj("code", 200, "status", "Students updated");
        });

        // Requests: a student's request to join a batch (a "requested" enrolment, type 1) and a
        // new-device request (device_requests, type 2).
        b.get("getNotificationAction", req -> {
            String institute = instituteOf(req);
            JsonArray actions = new JsonArray();
            for (JsonObject e : store.find("enrolments", "status", "requested")) {
                JsonObject batch = store.findById("batches", Json.str(e, "batch_id"));
                if (batch == null || !institute.equals(Json.str(batch, "institute_id"))) continue;
                actions.add(Json.obj("_id", Json.str(e, "_id"), "type", 1, "student_id", student(store, Json.str(e, "student_id")),
                        "batch_id", Json.obj("_id", Json.str(batch, "_id"), "name", Json.str(batch, "name"))));
            }
            for (JsonObject r : store.find("device_requests", "status", "pending")) {
                JsonObject user = store.findById("users", Json.str(r, "user_id"));
                if (user != null && institute.equals(Json.str(user, "institute_id")))
                    actions.add(Json.obj("_id", Json.str(r, "_id"), "type", 2, "student_id", student(store, Json.str(r, "user_id"))));
            }
            return Json.obj("code", 200, "actions", actions);
        });

        b.post("acceptAction", req -> {
            for (String id : req.params("action_ids")) {
                JsonObject e = store.findById("enrolments", id);
                if (e != null && "requested".equals(Json.str(e, "status"))) {
                    JsonObject batch = store.findById("batches", Json.str(e, "batch_id"));
                    boolean free = batch != null && "free".equals(Json.str(batch.getAsJsonObject("payments"), "type"));
                    store.update("enrolments", id, free ? Json.obj("status", "active", "free", Json.obj("joined_at", Json.now()))
                            : Json.obj("status", "active", "priv", Json.obj("added_at", Json.now())));
                } else {
                    store.update("device_requests", id, Json.obj("status", "approved"));
                }
            }
            touchBatches(store, instituteOf(req));
            return Json.obj("code", 200, "status", "Accepted");
        });

        b.post("rejectAction", req -> {
            for (String id : req.params("action_ids")) {
                if (!store.remove("enrolments", id)) store.update("device_requests", id, Json.obj("status", "rejected"));
            }
            return Json.obj("code", 200, "status", "Dismissed");
        });
    }

    /**
     * Marks a cached list as changed: checkRefresh then tells an app holding an older copy of that
     * route (and batch id, "" for none) to reload it. Any area may call this for its own routes.
     */
    public static void touch(Store store, String instituteId, String route, String batchId) {
        store.removeWhere("refresh_marks", m -> route.equals(Json.str(m, "route")) && batchId.equals(Json.str(m, "batch_id"))
                && instituteId.equals(Json.str(m, "institute_id")));
        store.insert("refresh_marks", Json.obj("institute_id", instituteId, "route", route, "batch_id", batchId,
                "ts", System.currentTimeMillis()));
    }

    /** Batch or enrolment changes: the teacher's and the students' cached batch lists. */
    private static void touchBatches(Store store, String instituteId) {
        touch(store, instituteId, "batches/list2", "");
        touch(store, instituteId, "batches_alt/list2", "");
    }

    private static String instituteOf(Request req) {
        return Json.str(req.requireUser(), "institute_id");
    }

    /** The batch fields a create or edit request sends; each subscription month gets an _id. */
    private static JsonObject batchFields(JsonObject body) {
        JsonObject fields = new JsonObject();
        for (String f : List.of("name", "description", "start_date", "teachers", "payments"))
            if (body.has(f)) fields.add(f, body.get(f));
        if (fields.has("payments") && fields.getAsJsonObject("payments").has("monthly")) {
            for (JsonElement m : fields.getAsJsonObject("payments").getAsJsonArray("monthly")) {
                JsonObject month = m.getAsJsonObject();
                month.addProperty("_id", Store.newId());
                month.addProperty("month", Integer.parseInt(month.get("month").getAsString()));
            }
        }
        return fields;
    }

    /** The batch of the caller's institute, or 404. */
    private static JsonObject batch(Store store, Request req, String id) {
        JsonObject batch = store.findById("batches", id);
        if (batch == null || !instituteOf(req).equals(Json.str(batch, "institute_id"))) throw new ApiError(404, "Batch not found");
        return batch;
    }

    /** A batch as the app reads it: the teachers' ids replaced by their name and picture. */
    private static JsonObject view(Store store, JsonObject batch) {
        JsonArray teachers = new JsonArray();
        for (JsonElement id : list(batch, "teachers")) {
            JsonObject t = store.findById("users", id.getAsString());
            if (t != null) teachers.add(Json.obj("_id", Json.str(t, "_id"), "name", Json.str(t, "name"),
                    "profileimage", Json.str(t, "profileimage")));
        }
        batch.add("teachers", teachers);
        return batch;
    }

    private static JsonArray list(JsonObject o, String field) {
        return o != null && o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
    }

    private static JsonArray users(Store store, String instituteId, String type) {
        JsonArray out = new JsonArray();
        for (JsonObject u : store.find("users", u -> type.equals(Json.str(u, "type")) && instituteId.equals(Json.str(u, "institute_id")))) {
            u.remove("password");
            // Whether a fingerprint is enrolled (AttendanceFeeArea keeps the template as fp_data).
            u.addProperty("enrolled", u.has("fp_data"));
            out.add(u);
        }
        return out;
    }

    private static JsonObject student(Store store, String id) {
        JsonObject u = store.findById("users", id);
        return u == null ? null : Json.obj("_id", id, "name", Json.str(u, "name"), "profileimage", Json.str(u, "profileimage"),
                "phone_number", Json.str(u, "phone_number"));
    }

    private static List<JsonObject> enrolments(Store store, String batchId, String status) {
        return store.find("enrolments", e -> batchId.equals(Json.str(e, "batch_id")) && status.equals(Json.str(e, "status")));
    }

    private static JsonObject enrolment(Store store, String batchId, String studentId) {
        return store.findOne("enrolments", e -> batchId.equals(Json.str(e, "batch_id")) && Json.matches(e.get("student_id"), studentId));
    }

    /** A batch's enrolments of one status with their student and the given detail (free, priv, ot, sub). */
    private static JsonArray rows(Store store, JsonObject batch, String status, String detail) {
        JsonArray rows = new JsonArray();
        for (JsonObject e : enrolments(store, Json.str(batch, "_id"), status))
            rows.add(Json.obj("_id", Json.str(e, "_id"), "student_id", student(store, Json.str(e, "student_id")), detail, e.get(detail)));
        return rows;
    }

    /** The enrolled students of a batch with their detail, and the institute's students not in it. */
    /** Appends a subscription month (month 0-11, January = 0, and year) to the enrolment, valid to that month's end. */
    static void addMonth(JsonObject e, JsonObject entry, int month, int year) {
        entry.addProperty("month", month);
        entry.addProperty("year", year);
        entry.addProperty("valid_till", ISO.format(LocalDate.of(year, month + 1, 1).plusMonths(1).atStartOfDay(ZoneOffset.UTC)));
        JsonArray sub = e.has("sub") ? e.getAsJsonArray("sub") : new JsonArray();
        sub.add(entry);
        e.add("sub", sub);
    }

    private static JsonObject students(Store store, Request req, String detail) {
        JsonObject batch = batch(store, req, req.requireParam("batch_id"));
        JsonArray notAdded = new JsonArray();
        for (JsonElement s : users(store, instituteOf(req), "S")) {
            String id = Json.str(s.getAsJsonObject(), "_id");
            JsonObject e = enrolment(store, Json.str(batch, "_id"), id);
            if (e == null || !"active".equals(Json.str(e, "status"))) notAdded.add(student(store, id));
        }
        return Json.obj("code", 200, "enrollments", rows(store, batch, "active", detail), "not_added", notAdded);
    }

    private static JsonObject setStatus(Store store, Request req, String from, String to) {
        JsonObject batch = batch(store, req, req.requireParam("batch_id"));
        JsonObject e = enrolment(store, Json.str(batch, "_id"), req.requireParam("student_id"));
        if (e == null || !from.equals(Json.str(e, "status"))) throw new ApiError(404, "Student not found in this batch");
        store.update("enrolments", Json.str(e, "_id"), Json.obj("status", to));
        touchBatches(store, instituteOf(req));
        return Json.obj("code", 200, "status", "success");
    }
}
