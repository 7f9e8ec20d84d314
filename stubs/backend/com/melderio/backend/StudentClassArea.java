package com.melderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The student's side of live classes, tests, quizzes, assignments, doubts and chats.
 * <p>
 * Live classes, their questions and attachments are LiveClassArea's collections, seen as a student of the
 * class's batch: a class that is not free is locked for a student without an active enrolment. A test is
 * attempted on the HTML page startTest / startTestV2 serve: its form posts the answers to submitTest (with
 * the caller's token) and then calls the screen's Android.submit(). Submissions, doubts and chats go to
 * the collections the teacher's screens read (assignment_submissions, doubts, conversations / chats).
 */
public class StudentClassArea implements Area {

    @Override
    public void register(Backend b) {
        Store store = b.store();

        // ---- live classes

        b.get("getLiveClassUsingBatch", req -> {
            JsonObject student = req.requireUser();
            JsonObject batch = batch(store, req.param("batch_id"));
            boolean member = member(store, id(batch), id(student));
            List<JsonObject> classes = store.find("liveclasses", "batch_id", id(batch));
            classes.sort(Comparator.comparing(c -> String.valueOf(Json.str(c, "scheduled_time"))));
            JsonArray scheduled = new JsonArray(), streamed = new JsonArray();
            for (JsonObject c : classes) {
                JsonObject view = Json.obj("_id", id(c), "name", Json.str(c, "name"), "yt_videoid", Json.str(c, "yt_videoid"),
                        "locked", !flag(c, "free") && !member, "teacher_id", Json.obj("name", name(store, Json.str(c, "teacher_id"))),
                        "time", Json.obj("scheduled_time", Json.str(c, "scheduled_time"), "started", flag(c, "started"),
                                "ended", flag(c, "ended")));
                scheduled.add(with(view, "type", c.get("type")));
                // A recording the teacher let the students watch later.
                if (flag(c, "ended") && c.get("type").getAsInt() <= 1 && flag(c, "show_later")) streamed.add(view);
            }
            return Json.obj("code", 200, "ts", System.currentTimeMillis(), "scheduled", scheduled, "streamed", streamed);
        });

        // The student's own questions and the teacher's answers, oldest first.
        b.get("getStudentMessages", req -> {
            String me = req.userId();
            JsonObject lc = liveClass(store, req);
            JsonArray messages = new JsonArray();
            for (JsonObject m : oldestFirst(store.find("liveclass_messages", "liveclass_id", id(lc)))) {
                if (!"t".equals(Json.str(m, "from")) && !me.equals(Json.str(m, "student_id"))) continue;
                JsonObject v = Json.obj("_id", id(m), "liveclass_id", id(lc), "message", text(m, "message"),
                        "type", m.get("type"), "link", text(m, "link"), "from", Json.str(m, "from"),
                        "created_at", Json.str(m, "created_at"), "__v", 0);
                if ("s".equals(Json.str(m, "from"))) v.add("student_id", person(store, me));
                messages.add(v);
            }
            return Json.obj("code", 200, "messages", messages);
        });

        b.get("getLiveClassAttachmentList", req -> {
            JsonObject lc = liveClass(store, req);
            JsonArray material = new JsonArray();
            for (JsonObject a : store.find("liveclass_attachments", "liveclass_id", id(lc)))
                material.add(Json.obj("_id", id(a), "name", Json.str(a, "name"), "link", Json.str(a, "link"), "type", a.get("type")));
            return Json.obj("code", 200, "material", material);
        });

        // A picture or voice question's file (type 1 image, 4 audio): the watch screen then sends its link.
        b.post("uploadFile", req -> {
            req.requireUser();
            Request.Upload file = req.file("file");
            if (file == null || file.size() == 0) throw new ApiError(400, "file is required");
            return Json.obj("code", 200, "status", "Uploaded", "link", b.storeFile(file));
        });

        // ---- tests

        b.get("getTestListingStudent", req -> {
            JsonObject student = req.requireUser();
            JsonObject batch = batch(store, req.param("batch_id"));
            boolean member = member(store, id(batch), id(student));
            JsonArray tests = new JsonArray();
            for (JsonObject t : store.find("tests", "batch_id", id(batch))) {
                if (status(t) != 2) continue;
                tests.add(Json.obj("_id", id(t), "name", Json.str(t, "name"), "type", t.get("type"),
                        "attempted", attempts(store, id(t), id(student)).size(), "purchased", false, "join", member,
                        "publish_settings", t.get("publish_settings"), "tags", t.get("tags")));
            }
            return Json.obj("code", 200, "status", "success", "ts", System.currentTimeMillis(), "tests", tests);
        });

        b.get("startTest", req -> testPage(store, req));
        b.get("startTestV2", req -> testPage(store, req));

        // The test page's form: answer_<n> for each question, the test_id and the caller's token.
        b.post("submitTest", req -> {
            JsonObject student = req.requireUser();
            JsonObject t = openTest(store, req, student);
            double scored = 0, total = 0;
            JsonArray answers = new JsonArray();
            JsonArray questions = questions(t);
            for (int i = 0; i < questions.size(); i++) {
                JsonObject q = questions.get(i).getAsJsonObject();
                String answer = req.param("answer_" + i, "");
                boolean correct = answer.equals(Json.str(q, "answer"));
                double marks = q.has("marks") ? q.get("marks").getAsDouble() : 1;
                total += marks;
                if (correct) scored += marks;
                answers.add(Json.obj("question", Json.str(q, "question"), "answer", answer, "correct", correct));
            }
            JsonObject r = store.insert("test_results", Json.obj("test_id", id(t), "student_id", id(student),
                    "marks_scored", scored, "total_marks", total, "answers", answers, "created_at", Json.now()));
            return Json.obj("code", 200, "status", "Test submitted", "result_id", id(r));
        });

        // The student's attempts of a test: best percentage, rank of that best among the students' bests.
        b.get("getTestReportStudentV2", req -> {
            JsonObject student = req.requireUser();
            JsonObject t = test(store, req.param("test_id"));
            Map<String, Double> best = new HashMap<>();
            for (JsonObject r : store.find("test_results", "test_id", id(t)))
                best.merge(Json.str(r, "student_id"), percent(r), Math::max);
            JsonArray results = new JsonArray();
            double sum = 0;
            List<JsonObject> mine = attempts(store, id(t), id(student));
            for (JsonObject r : oldestFirst(mine)) {
                sum += percent(r);
                results.add(Json.obj("_id", id(r), "student_id", person(store, id(student)), "created_at", Json.str(r, "created_at"),
                        "marks_scored", r.get("marks_scored"), "total_marks", r.get("total_marks")));
            }
            Double myBest = best.get(id(student));
            int rank = myBest == null ? 0 : 1 + (int) best.values().stream().filter(p -> p > myBest).count();
            return Json.obj("code", 200, "summary", Json.obj("attempts", mine.size(),
                    "max_percentage", myBest == null ? 0 : round(myBest), "max_rank", rank,
                    "average", mine.isEmpty() ? "0%" : round(sum / mine.size()) + "%"), "results", results);
        });

        // ---- assignments

        b.get("fetchStudentAssignmentListFromServer", req -> {
            req.requireUser();
            JsonObject batch = batch(store, req.param("batch_id"));
            JsonArray out = new JsonArray();
            List<JsonObject> list = store.find("assignments", "batch_id", id(batch));
            list.sort(Comparator.comparing((JsonObject a) -> String.valueOf(Json.str(a, "created_at"))).reversed());
            for (JsonObject a : list)
                out.add(Json.obj("_id", id(a), "name", Json.str(a, "name"), "subject", Json.str(a, "subject"),
                        "created_at", Json.str(a, "created_at"), "end_date", Json.str(a, "end_date")));
            return Json.obj("code", 200, "status", "success", "assignments", out);
        });

        // The assignment and, once the student has submitted, their submission as "update".
        b.get("fetchStudentAssignmentDetailFromApi", req -> {
            String me = req.userId();
            JsonObject a = assignment(store, req.param("assignment_id"));
            JsonObject out = Json.obj("code", 200, "status", "success", "assignment", a);
            JsonObject s = submission(store, id(a), me);
            if (s != null) out.add("update", s);
            return out;
        });

        // A first submission, or a new one after the teacher asked for changes.
        b.post("sendStudentAssignmentOnServer", req -> {
            String me = req.userId();
            JsonObject a = assignment(store, req.param("assignment_id"));
            JsonArray attachments = attachments(store, req);
            JsonObject update = Json.obj("_id", Store.newId(), "type", "student", "remarks", "", "date", Json.now(),
                    "attachments", attachments);
            JsonObject s = submission(store, id(a), me);
            if (s == null) {
                store.insert("assignment_submissions", Json.obj("assignment_id", id(a), "student_id", me, "status", 1,
                        "created_at", Json.now(), "updates", Json.arr(update)));
            } else {
                if (s.has("status") && s.get("status").getAsInt() == 3) throw new ApiError(400, "This assignment is already checked");
                store.modify("assignment_submissions", id(s), x -> {
                    x.addProperty("status", 1);
                    x.getAsJsonArray("updates").add(update);
                });
            }
            return Json.obj("code", 200, "status", "Assignment submitted");
        });

        // Editing the submission not yet checked: update_id names the submission, submission_id its update.
        b.post("updateStudentAssignmentOnServer", req -> {
            String me = req.userId();
            JsonObject s = store.findById("assignment_submissions", req.requireParam("update_id"));
            if (s == null || !me.equals(Json.str(s, "student_id"))) throw new ApiError(404, "Submission not found");
            JsonArray attachments = attachments(store, req);
            String updateId = req.requireParam("submission_id");
            JsonArray updates = s.getAsJsonArray("updates");
            JsonElement last = updates.size() == 0 ? null : updates.get(updates.size() - 1);
            if (last == null || !updateId.equals(Json.str(last.getAsJsonObject(), "_id")))
                throw new ApiError(400, "Only the last submission can be edited");
            store.modify("assignment_submissions", id(s), x -> {
                JsonArray u = x.getAsJsonArray("updates");
                JsonObject edited = u.get(u.size() - 1).getAsJsonObject();
                edited.add("attachments", attachments);
                edited.addProperty("date", Json.now());
            });
            return Json.obj("code", 200, "status", "Submission updated");
        });

        // ---- doubts

        b.get("getDoubtsStudent", req -> {
            String me = req.userId();
            JsonObject batch = batch(store, req.param("batch_id"));
            JsonArray doubts = new JsonArray();
            for (JsonObject d : store.find("doubts", x -> id(batch).equals(Json.str(x, "batch_id")) && me.equals(Json.str(x, "student_id")))) {
                d.add("student_id", person(store, me));
                doubts.add(d);
            }
            return Json.obj("code", 200, "doubts", doubts);
        });

        b.post("uploadFileDoubtsStudent", req -> {
            String me = req.userId();
            Request.Upload file = req.file("file");
            if (file == null || file.size() == 0) throw new ApiError(400, "file is required");
            JsonObject up = store.insert("doubt_uploads", Json.obj("user_id", me, "link", b.storeFile(file)));
            return Json.obj("code", 200, "status", "Uploaded", "upload_id", id(up));
        });

        b.post("newDoubtStudent", req -> {
            JsonObject student = req.requireUser();
            JsonObject batch = batch(store, req.param("batch_id"));
            String text = req.requireParam("description");
            store.insert("doubts", Json.obj("institute_id", Json.str(student, "institute_id"), "batch_id", id(batch),
                    "student_id", id(student), "closed", false, "closed_at", null, "created_at", Json.now(),
                    "updates", Json.arr(doubtUpdate(store, req, text, id(student)))));
            return Json.obj("code", 200, "status", "Doubt posted");
        });

        b.post("doubtReplyStudent", req -> {
            String me = req.userId();
            JsonObject d = ChatDoubtArea.doubt(store, req);
            if (!me.equals(Json.str(d, "student_id"))) throw new ApiError(404, "Doubt not found");
            JsonObject reply = doubtUpdate(store, req, req.requireParam("reply"), me);
            store.modify("doubts", id(d), x -> x.getAsJsonArray("updates").add(reply));
            return Json.obj("code", 200, "status", "Reply sent");
        });

        // ---- chat with a teacher

        b.get("getBatchTeacher", req -> {
            req.requireUser();
            JsonObject batch = batch(store, req.param("batch_id"));
            JsonArray teachers = new JsonArray();
            for (JsonElement t : batch.has("teachers") ? batch.getAsJsonArray("teachers") : new JsonArray()) {
                JsonObject p = person(store, t.getAsString());
                if (p != null) teachers.add(p);
            }
            return Json.obj("code", 200, "teachers", teachers);
        });

        b.get("chatConversationListStudent", req -> {
            String me = req.userId();
            JsonArray list = new JsonArray();
            for (JsonObject c : store.find("conversations", c -> ChatDoubtArea.members(c).contains(me))) {
                JsonObject last = ChatDoubtArea.lastMessage(store, c);
                list.add(Json.obj("_id", id(c), "group", c.get("group"), "group_name", Json.str(c, "group_name"),
                        "teacher_id", person(store, Json.str(c, "teacher_id")), "last_message", last == null ? null
                                : Json.obj("read", last.get("read"), "from", Json.str(last, "from"),
                                "message", Json.str(last, "message"), "created_at", Json.str(last, "created_at"))));
            }
            return Json.obj("code", 200, "ts", System.currentTimeMillis(), "conversations", list);
        });

        // The student's chat with a teacher of the institute: the same row the teacher's side starts.
        b.post("startNewChatStudent", req -> {
            JsonObject student = req.requireUser();
            String me = id(student);
            JsonObject teacher = store.findById("users", req.requireParam("teacher_id"));
            if (teacher == null || !"T".equals(Json.str(teacher, "type"))
                    || !Json.matches(teacher.get("institute_id"), Json.str(student, "institute_id")))
                throw new ApiError(404, "Teacher not found");
            JsonObject c = store.findOne("conversations", x -> !x.get("group").getAsBoolean()
                    && id(teacher).equals(Json.str(x, "teacher_id")) && me.equals(Json.str(x, "student_id")));
            if (c == null) {
                c = store.insert("conversations", Json.obj("institute_id", Json.str(student, "institute_id"), "group", false,
                        "teacher_id", id(teacher), "student_id", me, "created_at", Json.now()));
            }
            return Json.obj("code", 200, "conversation", Json.obj("_id", id(c), "teacher_id", person(store, id(teacher))));
        });

        b.get("getChatHistoryStudent", req -> {
            String me = req.userId();
            JsonObject c = store.findById("conversations", req.requireParam("chat_id"));
            if (c == null || !ChatDoubtArea.members(c).contains(me)) throw new ApiError(404, "Chat not found");
            JsonArray chats = new JsonArray();
            for (JsonObject m : ChatDoubtArea.messages(store, id(c))) {
                if (!me.equals(ChatDoubtArea.sender(m)) && !m.get("read").getAsBoolean())
                    store.modify("chats", id(m), x -> x.addProperty("read", true));
                chats.add(ChatDoubtArea.withSender(store, m));
            }
            return Json.obj("code", 200, "conversation", Json.obj("_id", id(c), "group", c.get("group"),
                    "teacher_id", person(store, Json.str(c, "teacher_id"))), "chats", chats);
        });
    }

    // ---- helpers

    private static String id(JsonObject doc) {
        return Json.str(doc, "_id");
    }

    private static boolean flag(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsBoolean();
    }

    private static String text(JsonObject o, String field) {
        return Json.str(o, field) == null ? "" : Json.str(o, field);
    }

    private static JsonObject with(JsonObject o, String field, JsonElement value) {
        JsonObject c = Json.copy(o);
        c.add(field, value);
        return c;
    }

    private static String name(Store store, String userId) {
        return Json.str(userId == null ? null : store.findById("users", userId), "name");
    }

    private static JsonObject person(Store store, String userId) {
        return ChatDoubtArea.person(store, userId);
    }

    private static JsonObject batch(Store store, String batchId) {
        JsonObject batch = batchId == null ? null : store.findById("batches", batchId);
        if (batch == null) throw new ApiError(404, "Batch not found");
        return batch;
    }

    /** Whether the student has an active enrolment in the batch. */
    private static boolean member(Store store, String batchId, String studentId) {
        return store.findOne("enrolments", e -> batchId.equals(Json.str(e, "batch_id"))
                && studentId.equals(Json.str(e, "student_id")) && "active".equals(Json.str(e, "status"))) != null;
    }

    /** The live class named by live_class_id, of the caller's institute, or 404. */
    private static JsonObject liveClass(Store store, Request req) {
        JsonObject lc = store.findById("liveclasses", req.requireParam("live_class_id"));
        if (lc == null || !Json.matches(lc.get("institute_id"), Json.str(req.requireUser(), "institute_id")))
            throw new ApiError(404, "Live class not found");
        return lc;
    }

    private static List<JsonObject> oldestFirst(List<JsonObject> docs) {
        docs.sort(Comparator.comparing((JsonObject d) -> String.valueOf(Json.str(d, "created_at"))));
        return docs;
    }

    private static JsonObject test(Store store, String testId) {
        JsonObject t = testId == null ? null : store.findById("tests", testId);
        if (t == null) throw new ApiError(404, "Test not found");
        return t;
    }

    /** A test the student may attempt now: published and with attempts left, else 403. */
    private static JsonObject openTest(Store store, Request req, JsonObject student) {
        JsonObject t = test(store, req.param("test_id"));
        if (status(t) != 2) throw new ApiError(403, "This test is not open");
        JsonObject settings = t.getAsJsonObject("publish_settings");
        int allowed = settings != null && settings.has("attempts") ? settings.get("attempts").getAsInt() : 0;
        if (allowed > 0 && attempts(store, id(t), id(student)).size() >= allowed) throw new ApiError(403, "No attempts left");
        return t;
    }

    private static List<JsonObject> attempts(Store store, String testId, String studentId) {
        return store.find("test_results", r -> testId.equals(Json.str(r, "test_id")) && studentId.equals(Json.str(r, "student_id")));
    }

    private static JsonArray questions(JsonObject t) {
        return t.has("questions") && t.get("questions").isJsonArray() ? t.getAsJsonArray("questions") : new JsonArray();
    }

    /** As the teacher's list shows it: the stored status, moved on once the publish settings' times have passed. */
    private static int status(JsonObject test) {
        int status = test.has("status") ? test.get("status").getAsInt() : 1;
        JsonObject settings = test.getAsJsonObject("publish_settings");
        String publishAt = Json.str(settings, "publish_at"), unpublishAt = Json.str(settings, "unpublish_at");
        if (status == 1 && publishAt != null && !Instant.parse(publishAt).isAfter(Instant.now())) status = 2;
        if (status == 2 && unpublishAt != null && flag(settings, "auto_unpublish") && !Instant.parse(unpublishAt).isAfter(Instant.now()))
            status = 3;
        return status;
    }

    private static double percent(JsonObject result) {
        double total = result.get("total_marks").getAsDouble();
        return total == 0 ? 0 : result.get("marks_scored").getAsDouble() * 100 / total;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The attempt page: one radio group per question in a form that posts to submitTest, then closes the screen. */
    private static Response testPage(Store store, Request req) {
        JsonObject student = req.requireUser();
        JsonObject t = openTest(store, req, student);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Test</title></head><body><h2>")
                .append(esc(Json.str(t, "name"))).append("</h2><form id=\"test\" method=\"post\" action=\"http://")
                .append(esc(req.header("Host"))).append("/submitTest\"><input type=\"hidden\" name=\"token\" value=\"")
                .append(esc(req.token())).append("\"><input type=\"hidden\" name=\"test_id\" value=\"").append(id(t)).append("\"><ol>");
        JsonArray questions = questions(t);
        for (int i = 0; i < questions.size(); i++) {
            JsonObject q = questions.get(i).getAsJsonObject();
            html.append("<li><p>").append(esc(Json.str(q, "question"))).append("</p>");
            for (JsonElement o : q.has("options") ? q.getAsJsonArray("options") : new JsonArray())
                html.append("<label><input type=\"radio\" name=\"answer_").append(i).append("\" value=\"").append(esc(o.getAsString()))
                        .append("\">").append(esc(o.getAsString())).append("</label>");
            html.append("</li>");
        }
        html.append("</ol><button type=\"submit\">Submit</button></form><script>document.getElementById('test').onsubmit = function (e) {"
                + " e.preventDefault(); fetch(this.action, {method: 'POST', body: new URLSearchParams(new FormData(this))})"
                + ".then(function () { Android.submit(); }); };</script></body></html>");
        return Response.bytes("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject assignment(Store store, String assignmentId) {
        JsonObject a = assignmentId == null ? null : store.findById("assignments", assignmentId);
        if (a == null) throw new ApiError(404, "Assignment not found");
        return a;
    }

    private static JsonObject submission(Store store, String assignmentId, String studentId) {
        return store.findOne("assignment_submissions", s -> assignmentId.equals(Json.str(s, "assignment_id"))
                && studentId.equals(Json.str(s, "student_id")));
    }

    /** The uploads the body's "attachments[0]", "attachments[1]", ... name; at least one. */
    private static JsonArray attachments(Store store, Request req) {
        JsonArray out = new JsonArray();
        for (int i = 0; req.param("attachments[" + i + "]") != null; i++) {
            JsonObject up = store.findById("assignment_uploads", req.param("attachments[" + i + "]"));
            if (up == null) throw new ApiError(400, "Unknown attachment");
            out.add(Json.obj("_id", id(up), "link", Json.str(up, "link"), "type", up.get("type")));
        }
        if (out.size() == 0) throw new ApiError(400, "Please add attachment files");
        return out;
    }

    /** A question or reply of the student's, with the pictures uploadFileDoubtsStudent stored. */
    private static JsonObject doubtUpdate(Store store, Request req, String remarks, String studentId) {
        JsonArray attachments = new JsonArray();
        for (String uploadId : req.params("attachments")) {
            JsonObject up = store.findById("doubt_uploads", uploadId);
            if (up == null) throw new ApiError(400, "Unknown attachment");
            attachments.add(Json.obj("link", Json.str(up, "link")));
        }
        return Json.obj("remarks", remarks, "attachments", attachments, "from", "s", "user_id", studentId, "created_at", Json.now());
    }
}
