package com.melderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Announcements, assignments and their submissions, tests and the daily quiz.
 */
public class AssignmentTestArea implements Area {

    @Override
    public void register(Backend b) {
        Store store = b.store();

        // ---- announcements

        b.get("announcementList", req -> {
            req.requireUser();
            JsonObject batch = batch(store, req.param("batch_id"));
            JsonArray out = new JsonArray();
            for (JsonObject a : newestFirst(store.find("announcements", "batch_id", id(batch)))) {
                out.add(Json.obj("_id", id(a), "announcement", Json.str(a, "announcement"),
                        "teacher_id", person(store, Json.str(a, "teacher_id")), "created_at", Json.str(a, "created_at")));
            }
            return Json.obj("code", 200, "status", "success", "ts", System.currentTimeMillis(), "announcements", out);
        });

        b.post("newannouncementcreate", req -> {
            JsonObject teacher = teacher(req);
            JsonObject batch = batch(store, req.param("batch_id"));
            store.insert("announcements", Json.obj("batch_id", id(batch), "institute_id", Json.str(teacher, "institute_id"),
                    "announcement", req.requireParam("announcement"), "teacher_id", id(teacher), "created_at", Json.now()));
            return Json.obj("code", 200, "status", "success");
        });

        b.post("deleteAnnouncement", req -> {
            teacher(req);
            if (!store.remove("announcements", req.requireParam("announcement_id")))
                throw new ApiError(404, "Announcement not found");
            return Json.obj("code", 200, "status", "success");
        });

        // ---- assignments: uploads, the teacher's calls

        b.post("uploadAssignment", req -> upload(b, req));
        b.post("uploadAssignmentStudent", req -> upload(b, req));

        b.post("addNewAssignmentToServer", req -> {
            JsonObject teacher = teacher(req);
            JsonObject batch = batch(store, req.param("batch_id"));
            JsonArray attachments = attachments(store, req);
            if (attachments.size() == 0) throw new ApiError(400, "Please add attachment files");
            JsonObject a = store.insert("assignments", Json.obj("batch_id", id(batch),
                    "institute_id", Json.str(teacher, "institute_id"), "name", req.requireParam("name"),
                    "description", req.requireParam("description"), "subject", req.requireParam("subject"),
                    "end_date", req.requireParam("end_date"), "teacher_id", id(teacher), "created_at", Json.now(),
                    "attachments", attachments));
            return Json.obj("code", 200, "status", "success", "message", "Assignment created", "assignment_id", id(a));
        });

        b.get("fetchAssignmentListFromServer", req -> {
            req.requireUser();
            JsonObject batch = batch(store, req.param("batch_id"));
            JsonArray out = new JsonArray();
            for (JsonObject a : newestFirst(store.find("assignments", "batch_id", id(batch)))) {
                out.add(Json.obj("_id", id(a), "name", Json.str(a, "name"), "subject", Json.str(a, "subject"),
                        "created_at", Json.str(a, "created_at"), "end_date", Json.str(a, "end_date")));
            }
            return Json.obj("code", 200, "status", "success", "assignments", out);
        });

        b.get("fetchAssignmentDetailFromApi", req -> {
            req.requireUser();
            JsonObject a = assignment(store, req.param("assignment_id"));
            JsonArray submitted = new JsonArray();
            Set<String> submitters = new HashSet<>();
            for (JsonObject s : store.find("assignment_submissions", "assignment_id", id(a))) {
                submitters.add(Json.str(s, "student_id"));
                s.add("student_id", person(store, Json.str(s, "student_id")));
                submitted.add(s);
            }
            JsonArray notSubmitted = new JsonArray();
            for (JsonObject student : students(store, Json.str(a, "batch_id")))
                if (!submitters.contains(id(student))) notSubmitted.add(person(store, id(student)));
            return Json.obj("code", 200, "status", "success", "assignment", a,
                    "summary", Json.obj("submitted", submitted, "not_submitted", notSubmitted));
        });

        b.post("updateAssignmentOnServer", req -> {
            teacher(req);
            JsonObject a = assignment(store, req.param("assignment_id"));
            JsonArray attachments = attachments(store, req);
            store.modify("assignments", id(a), doc -> {
                for (String field : new String[]{"name", "description", "subject", "end_date"})
                    if (req.param(field) != null && !req.param(field).isBlank()) doc.addProperty(field, req.param(field));
                if (attachments.size() > 0) doc.add("attachments", attachments);
            });
            return Json.obj("code", 200, "status", "success", "message", "Assignment updated");
        });

        b.post("deleteAssignment", req -> {
            teacher(req);
            JsonObject a = assignment(store, req.param("assignment_id"));
            store.remove("assignments", id(a));
            store.removeWhere("assignment_submissions", s -> id(a).equals(Json.str(s, "assignment_id")));
            return Json.obj("code", 200, "status", "Assignment deleted");
        });

        // The teacher's review of a submission: update_id is the submission's _id.
        b.post("updateAssignmentResultOnServer", req -> {
            JsonObject teacher = teacher(req);
            String submissionId = req.requireParam("update_id");
            if (store.findById("assignment_submissions", submissionId) == null)
                throw new ApiError(404, "Submission not found");
            String remarks = req.requireParam("remarks");
            int status = req.intParam("status", 0);
            store.modify("assignment_submissions", submissionId, s -> {
                s.addProperty("status", status);
                if (status == 3) {
                    s.add("marks_scored", Json.of(number(req.requireParam("marks_scored"))));
                    s.add("marks_total", Json.of(number(req.requireParam("marks_total"))));
                }
                s.getAsJsonArray("updates").add(Json.obj("_id", Store.newId(), "type", "teacher",
                        "teacher_id", id(teacher), "remarks", remarks, "date", Json.now(), "attachments", new JsonArray()));
            });
            return Json.obj("code", 200, "status", "success", "message", "Review saved");
        });

        // ---- tests

        b.get("getTestListing", req -> {
            req.requireUser();
            JsonObject batch = batch(store, req.param("batch_id"));
            JsonArray out = new JsonArray();
            for (JsonObject t : newestFirst(store.find("tests", "batch_id", id(batch)))) {
                out.add(Json.obj("_id", id(t), "name", Json.str(t, "name"), "type", t.get("type"),
                        "status", status(t), "publish_settings", t.get("publish_settings"), "tags", t.get("tags")));
            }
            return Json.obj("code", 200, "status", "success", "ts", System.currentTimeMillis(), "tests", out);
        });

        b.post("publishTestV2", req -> setTestStatus(store, req, 2, "Test published"));
        b.post("unPublishTestV2", req -> setTestStatus(store, req, 3, "Test unpublished"));

        b.post("deleteTestV2", req -> {
            teacher(req);
            JsonObject t = test(store, req.param("test_id"));
            store.remove("tests", id(t));
            store.removeWhere("test_results", r -> id(t).equals(Json.str(r, "test_id")));
            return Json.obj("code", 200, "status", "Test deleted");
        });

        b.get("getTestReportV2", req -> {
            req.requireUser();
            JsonObject t = test(store, req.param("test_id"));
            JsonArray attempted = results(store, id(t));
            Set<String> attempters = new HashSet<>();
            double sum = 0;
            for (JsonElement r : attempted) {
                attempters.add(Json.str(r.getAsJsonObject().getAsJsonObject("student_id"), "_id"));
                sum += r.getAsJsonObject().get("marks_scored").getAsDouble();
            }
            JsonArray notAttempted = new JsonArray();
            for (JsonObject student : students(store, Json.str(t, "batch_id")))
                if (!attempters.contains(id(student))) notAttempted.add(person(store, id(student)));
            JsonObject settings = t.getAsJsonObject("publish_settings");
            return Json.obj("code", 200, "status", "success", "summary", Json.obj("attempts", attempted.size(),
                    "allowed_attempts", settings != null && settings.has("attempts") ? settings.get("attempts").getAsInt() : 0,
                    "free", "0".equals(Json.str(settings, "type")) ? "Free" : "Paid",
                    "average_result", attempted.size() == 0 ? 0 : Math.round(sum / attempted.size() * 100) / 100.0,
                    "attempted_tests", attempted, "not_attempted_students", notAttempted));
        });

        b.get("getTestResult", req -> {
            req.requireUser();
            return Json.obj("code", 200, "status", "success",
                    "testresults", results(store, id(test(store, req.param("test_id")))));
        });

        b.get("testResult", req -> resultPage(store, req));
        b.get("testResultV2", req -> resultPage(store, req));
    }

    // ---- helpers

    private static String id(JsonObject doc) {
        return Json.str(doc, "_id");
    }

    private static JsonObject teacher(Request req) {
        JsonObject user = req.requireUser();
        if (!"T".equals(Json.str(user, "type"))) throw new ApiError(403, "Only a teacher can do this");
        return user;
    }

    private static JsonObject batch(Store store, String batchId) {
        JsonObject batch = batchId == null ? null : store.findById("batches", batchId);
        if (batch == null) throw new ApiError(404, "Batch not found");
        return batch;
    }

    private static JsonObject assignment(Store store, String assignmentId) {
        JsonObject a = assignmentId == null ? null : store.findById("assignments", assignmentId);
        if (a == null) throw new ApiError(404, "Assignment not found");
        return a;
    }

    private static JsonObject test(Store store, String testId) {
        JsonObject t = testId == null ? null : store.findById("tests", testId);
        if (t == null) throw new ApiError(404, "Test not found");
        return t;
    }

    /** A user as the screens show one: _id, name and profile image path. */
    private static JsonObject person(Store store, String userId) {
        JsonObject u = userId == null ? null : store.findById("users", userId);
        return Json.obj("_id", userId, "name", Json.str(u, "name"), "profileimage", Json.str(u, "profileimage"));
    }

    /** The batch's active students. */
    private static List<JsonObject> students(Store store, String batchId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : store.find("enrolments", en -> Json.matches(en.get("batch_id"), batchId)
                && Json.matches(en.get("status"), "active"))) {
            JsonObject u = store.findById("users", Json.str(e, "student_id"));
            if (u != null) out.add(u);
        }
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> docs) {
        docs.sort(Comparator.comparing((JsonObject d) -> String.valueOf(Json.str(d, "created_at"))).reversed());
        return docs;
    }

    private static Number number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Marks must be numbers");
        }
    }

    /** A file the assignment screens upload before they save; answers {"upload": {_id, link, type}}. */
    private static JsonObject upload(Backend b, Request req) {
        JsonObject user = req.requireUser();
        Request.Upload file = req.file("file");
        if (file == null) throw new ApiError(400, "file is required");
        JsonObject up = b.store().insert("assignment_uploads", Json.obj("user_id", id(user), "link", b.storeFile(file),
                "type", req.intParam("type", 0), "name", file.filename(), "created_at", Json.now()));
        return Json.obj("code", 200, "status", "success", "upload",
                Json.obj("_id", id(up), "link", Json.str(up, "link"), "type", up.get("type")));
    }

    /** The uploads named by the body's "attachments[0]", "attachments[1]", ... in order. */
    private static JsonArray attachments(Store store, Request req) {
        JsonArray out = new JsonArray();
        for (int i = 0; req.param("attachments[" + i + "]") != null; i++) {
            JsonObject up = store.findById("assignment_uploads", req.param("attachments[" + i + "]"));
            if (up == null) throw new ApiError(400, "Unknown attachment");
            out.add(Json.obj("_id", id(up), "link", Json.str(up, "link"), "type", up.get("type")));
        }
        return out;
    }

    /**
     * 1 upcoming, 2 ongoing, 3 completed: the stored status (set by publish and unpublish), moved on by
     * the publish settings' times once they have passed.
     */
    private static int status(JsonObject test) {
        int status = test.has("status") ? test.get("status").getAsInt() : 1;
        JsonObject settings = test.getAsJsonObject("publish_settings");
        String publishAt = Json.str(settings, "publish_at"), unpublishAt = Json.str(settings, "unpublish_at");
        if (status == 1 && publishAt != null && !Instant.parse(publishAt).isAfter(Instant.now())) status = 2;
        if (status == 2 && unpublishAt != null && settings.has("auto_unpublish")
                && settings.get("auto_unpublish").getAsBoolean() && !Instant.parse(unpublishAt).isAfter(Instant.now())) status = 3;
        return status;
    }

    private static JsonObject setTestStatus(Store store, Request req, int status, String message) {
        teacher(req);
        JsonObject t = test(store, req.param("test_id"));
        store.modify("tests", id(t), doc -> doc.addProperty("status", status));
        return Json.obj("code", 200, "status", message);
    }

    /** The test's attempts, oldest first, with the student in place of the id. */
    private static JsonArray results(Store store, String testId) {
        JsonArray out = new JsonArray();
        List<JsonObject> results = store.find("test_results", "test_id", testId);
        results.sort(Comparator.comparing((JsonObject d) -> String.valueOf(Json.str(d, "created_at"))));
        for (JsonObject r : results) {
            out.add(Json.obj("_id", id(r), "student_id", person(store, Json.str(r, "student_id")),
                    "created_at", Json.str(r, "created_at"), "marks_scored", r.get("marks_scored"),
                    "total_marks", r.get("total_marks")));
        }
        return out;
    }

    /** One attempt as a small HTML page; its Close button calls the screen's Android.submit(). */
    private static Response resultPage(Store store, Request req) {
        req.requireUser();
        JsonObject r = req.param("result_id") == null ? null : store.findById("test_results", req.param("result_id"));
        if (r == null) throw new ApiError(404, "Result not found");
        JsonObject t = store.findById("tests", Json.str(r, "test_id"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Result</title>"
                + "</head><body><h2>").append(esc(Json.str(t, "name"))).append("</h2><p id=\"student\">")
                .append(esc(Json.str(person(store, Json.str(r, "student_id")), "name"))).append("</p><p id=\"score\">Scored: ")
                .append(r.get("marks_scored")).append('/').append(r.get("total_marks")).append("</p><ol>");
        if (r.has("answers")) {
            for (JsonElement e : r.getAsJsonArray("answers")) {
                JsonObject a = e.getAsJsonObject();
                html.append("<li>").append(esc(Json.str(a, "question"))).append(": ").append(esc(Json.str(a, "answer")))
                        .append(a.has("correct") && a.get("correct").getAsBoolean() ? " (correct)" : " (wrong)").append("</li>");
            }
        }
        html.append("</ol><button onclick=\"Android.submit()\">Close</button></body></html>");
        return Response.bytes("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
