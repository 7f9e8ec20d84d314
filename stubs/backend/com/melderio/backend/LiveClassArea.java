package com.melderio.backend;

import com.corundumstudio.socketio.SocketIOClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Live classes: schedule, streams, questions and attachments.
 * <p>
 * A class is one "liveclasses" document. It is scheduled (time.started/ended false), goes live (goLive,
 * startLiveStream*), and ends (endLiveStream); an ended in-app stream (type 0/1) is listed as streamed.
 * Over socket.io, the teacher's stream screen (register_teacher) and the students' watch screens
 * (register_user) meet in the room {@code liveclass:<id>}: questions (new_message) go to the others in the
 * room, the end of the stream (end_stream) to the students, and the teacher hears who watches
 * (viewers_list). new_material and refresh reach the users of the batch / institute in their user rooms.
 */
public class LiveClassArea implements Area {

    /** Per live class: the students' socket sessions that registered and who they are. */
    private final Map<String, Map<UUID, JsonObject>> viewers = new ConcurrentHashMap<>();

    @Override
    public void register(Backend b) {
        Store store = b.store();

        b.get("allBatchesList", req -> {
            JsonArray batches = new JsonArray();
            for (JsonObject batch : store.find("batches", "institute_id", instituteOf(req)))
                batches.add(Json.obj("_id", Json.str(batch, "_id"), "name", Json.str(batch, "name")));
            return Json.obj("code", 200, "batches", batches);
        });

        b.post("createNewLiveClass", req -> create(store, req));
        b.post("createNewLiveClassSub", req -> create(store, req));
        b.post("editLiveClass", req -> edit(store, req));
        b.post("editLiveClassSub", req -> edit(store, req));

        b.post("deleteLiveClass", req -> {
            JsonObject lc = liveClass(store, req, req.requireParam("live_class_id"));
            String id = Json.str(lc, "_id");
            store.remove("liveclasses", id);
            store.removeWhere("liveclass_messages", m -> id.equals(Json.str(m, "liveclass_id")));
            store.removeWhere("liveclass_attachments", m -> id.equals(Json.str(m, "liveclass_id")));
            touch(store, lc);
            return Json.obj("code", 200, "status", "Live class deleted");
        });

        b.get("getLiveCLassByBatch", req -> {
            String batchId = batch(store, req, req.requireParam("batch_id"));
            List<JsonObject> classes = store.find("liveclasses", "batch_id", batchId);
            classes.sort(Comparator.comparing(c -> Json.str(c, "scheduled_time")));
            JsonArray scheduled = new JsonArray(), streamed = new JsonArray();
            for (JsonObject c : classes) {
                scheduled.add(scheduledView(store, c));
                if (flag(c, "ended") && c.get("type").getAsInt() <= 1) streamed.add(streamedView(store, c));
            }
            return Json.obj("code", 200, "ts", System.currentTimeMillis(), "scheduled", scheduled, "streamed", streamed);
        });

        // The go-live screen saves the video URL (or meeting link) and whether the stream stays for later.
        b.post("updateVideoId", req -> change(store, req, c -> {
            c.addProperty("yt_videoid", req.param("video_url", ""));
            c.addProperty("show_later", Boolean.parseBoolean(req.param("show_later", "false")));
        }, "Saved"));

        b.post("goLive", req -> change(store, req, c -> {
            c.addProperty("type", req.intParam("type", 0));
            c.addProperty("started", true);
        }, "Class is live"));

        // The camera stream pushes to this server's RTMP address; the stream is named after the class.
        b.get("isSMTPEnable", req -> {
            JsonObject lc = liveClass(store, req, req.requireParam("live_class_id"));
            return Json.obj("code", 200, "setup", true, "data", Json.obj("ingestionAddress",
                    "rtmp://" + b.baseUrl().replaceAll("^http://|:\\d+/$", "") + "/live", "streamName", Json.str(lc, "_id")));
        });

        b.post("startLiveStream", req -> change(store, req, c -> c.addProperty("started", true), "Stream started"));
        b.post("startLiveStream2", req -> change(store, req, c -> c.addProperty("started", true), "Stream is live"));
        b.post("endLiveStream", req -> change(store, req, c -> {
            c.addProperty("ended", true);
            c.addProperty("ended_at", Json.now());
        }, "Live class ended"));

        b.get("getMessages", req -> {
            String id = Json.str(liveClass(store, req, req.requireParam("live_class_id")), "_id");
            JsonArray messages = new JsonArray();
            for (JsonObject m : store.find("liveclass_messages", "liveclass_id", id)) messages.add(messageView(store, m));
            return Json.obj("code", 200, "messages", messages);
        });

        b.get("getLiveClassAttachment", req -> {
            String id = Json.str(liveClass(store, req, req.requireParam("live_class_id")), "_id");
            JsonArray material = new JsonArray();
            for (JsonObject a : store.find("liveclass_attachments", "liveclass_id", id))
                material.add(Json.obj("_id", Json.str(a, "_id"), "name", Json.str(a, "name"),
                        "link", Json.str(a, "link"), "type", a.get("type")));
            return Json.obj("code", 200, "material", material);
        });

        // FileUploader.uploadAttachment: fields type (0 document, 1 image), liveclass_id, name and the file.
        b.post("uploadAttachment", req -> {
            JsonObject lc = liveClass(store, req, req.requireParam("liveclass_id"));
            Request.Upload file = req.file("file");
            if (file == null || file.size() == 0) throw new ApiError(400, "file is required");
            String link = b.storeFile(file);
            store.insert("liveclass_attachments", Json.obj("liveclass_id", Json.str(lc, "_id"),
                    "name", req.requireParam("name"), "link", link, "type", req.intParam("type", 0), "created_at", Json.now()));
            return Json.obj("code", 200, "status", "Uploaded", "link", link);
        });

        b.post("deleteAttachment", req -> {
            JsonObject a = store.findById("liveclass_attachments", req.requireParam("attachment_id"));
            if (a == null) throw new ApiError(404, "Attachment not found");
            liveClass(store, req, Json.str(a, "liveclass_id"));
            store.remove("liveclass_attachments", Json.str(a, "_id"));
            return Json.obj("code", 200, "status", "Attachment deleted");
        });

        b.post("streamedEditLiveClass", req -> streamedEdit(b, req));
        b.post("streamedEditLiveClassWithFile", req -> streamedEdit(b, req));

        sockets(b);
    }

    private void sockets(Backend b) {
        Store store = b.store();
        Sockets s = b.sockets();

        s.on("register_teacher", (client, data, ack) -> {
            String id = classId(data);
            if (id == null) return;
            s.join(client, room(id));
            s.join(client, room(id) + ":teacher");
            s.emit(client, "viewers_list", viewersList(id));
        });

        s.on("register_user", (client, data, ack) -> {
            String id = classId(data);
            JsonObject user = s.user(client);
            if (id == null || user == null) return;
            s.join(client, room(id));
            viewers.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).put(client.getSessionId(), Json.obj(
                    "_id", Json.str(user, "_id"), "name", Json.str(user, "name"), "profileimage", Json.str(user, "profileimage")));
            s.emitToRoom(room(id) + ":teacher", "viewers_list", viewersList(id));
        });

        s.server().addDisconnectListener(client -> viewers.forEach((id, sessions) -> {
            if (sessions.remove(client.getSessionId()) != null) s.emitToRoom(room(id) + ":teacher", "viewers_list", viewersList(id));
        }));

        // A question or answer: kept for getMessages, and sent to the others watching the class.
        s.on("new_message", (client, data, ack) -> {
            JsonObject user = s.user(client);
            String id = classId(data);
            if (user == null || id == null || store.findById("liveclasses", id) == null) return;
            JsonObject in = data.getAsJsonObject();
            boolean student = "S".equals(Json.str(user, "type"));
            JsonObject m = store.insert("liveclass_messages", Json.obj("liveclass_id", id,
                    "student_id", student ? Json.str(user, "_id") : null, "from", student ? "s" : "t",
                    "type", in.has("type") ? in.get("type").getAsInt() : 5, "message", Json.str(in, "message"),
                    "link", Json.str(in, "link"), "created_at", Json.now()));
            toOthers(b, client, room(id), "new_message", messageView(store, m));
        });

        s.on("end_stream", (client, data, ack) -> toOthers(b, client, room(classId(data)), "end_stream", Json.obj("liveclass_id", classId(data))));

        // New attachments: every student of the class's batch is told (attachment lists and watch screens).
        s.on("new_material", (client, data, ack) -> {
            JsonObject lc = store.findById("liveclasses", classId(data));
            if (lc == null) return;
            for (JsonObject e : store.find("enrolments", "batch_id", Json.str(lc, "batch_id")))
                if ("active".equals(Json.str(e, "status")))
                    s.emitToUser(Json.str(e, "student_id"), "new_material", Json.obj("liveclass_id", Json.str(lc, "_id")));
        });

        // A class was created or edited: the other users of the institute reload their class lists.
        s.on("refresh", (client, data, ack) -> {
            JsonObject user = s.user(client);
            if (user == null) return;
            for (JsonObject u : store.find("users", "institute_id", Json.str(user, "institute_id")))
                if (!Json.str(u, "_id").equals(Json.str(user, "_id"))) s.emitToUser(Json.str(u, "_id"), "refresh", Json.obj("route", "liveclass"));
        });
    }

    private static String room(String liveClassId) {
        return "liveclass:" + liveClassId;
    }

    private static String classId(JsonElement data) {
        return data != null && data.isJsonObject() ? Json.str(data.getAsJsonObject(), "liveclass_id") : null;
    }

    private static void toOthers(Backend b, SocketIOClient sender, String room, String event, JsonObject data) {
        b.socket().getRoomOperations(room).sendEvent(event, sender, Sockets.toSocket(data));
    }

    private JsonObject viewersList(String id) {
        Map<String, JsonObject> byUser = new LinkedHashMap<>();
        for (JsonObject v : viewers.getOrDefault(id, Map.of()).values()) byUser.put(Json.str(v, "_id"), v);
        return Json.obj("liveclass_id", id, "students", Json.arr(byUser.values()));
    }

    // ---- REST helpers

    private static JsonObject create(Store store, Request req) {
        JsonObject fields = classFields(store, req);
        fields.addProperty("institute_id", instituteOf(req));
        fields.addProperty("type", 0);
        fields.addProperty("yt_videoid", "");
        fields.addProperty("show_later", false);
        fields.addProperty("started", false);
        fields.addProperty("ended", false);
        fields.addProperty("created_by", req.userId());
        fields.addProperty("created_at", Json.now());
        touch(store, store.insert("liveclasses", fields));
        return Json.obj("code", 200, "status", "Live class scheduled");
    }

    private static JsonObject edit(Store store, Request req) {
        JsonObject lc = liveClass(store, req, req.requireParam("live_class_id"));
        touch(store, lc);
        touch(store, store.update("liveclasses", Json.str(lc, "_id"), classFields(store, req)));
        return Json.obj("code", 200, "status", "Live class updated");
    }

    /** The fields the schedule and edit screens send; "free" or "true" in is_free make the class free. */
    private static JsonObject classFields(Store store, Request req) {
        String name = req.requireParam("name").trim();
        String time = req.requireParam("scheduled_time");
        String teacherId = req.requireParam("teacher_id");
        JsonObject teacher = store.findById("users", teacherId);
        if (teacher == null || !"T".equals(Json.str(teacher, "type")) || !instituteOf(req).equals(Json.str(teacher, "institute_id")))
            throw new ApiError(404, "Teacher not found");
        String isFree = req.param("is_free", "false");
        JsonObject f = Json.obj("name", name, "description", req.param("description", "").trim(), "scheduled_time", time,
                "teacher_id", teacherId, "batch_id", batch(store, req, req.requireParam("batch_id")),
                "free", isFree.equals("free") || isFree.equals("true"));
        if (req.param("month") != null) {
            f.addProperty("month", req.intParam("month", 0));
            f.addProperty("year", req.intParam("year", 0));
        }
        return f;
    }

    private static JsonObject change(Store store, Request req, java.util.function.Consumer<JsonObject> change, String status) {
        JsonObject lc = liveClass(store, req, req.requireParam("live_class_id"));
        touch(store, store.modify("liveclasses", Json.str(lc, "_id"), change));
        return Json.obj("code", 200, "status", status);
    }

    /** A recorded class: new name, whether students may watch it later, its batch, and a thumbnail if one was sent. */
    private static JsonObject streamedEdit(Backend b, Request req) {
        Store store = b.store();
        JsonObject lc = liveClass(store, req, req.requireParam("live_class_id"));
        String name = req.requireParam("name").trim();
        String batchId = req.param("batch_id", "");
        String batch = batchId.isBlank() ? Json.str(lc, "batch_id") : batch(store, req, batchId);
        Request.Upload file = req.file("file");
        touch(store, lc);
        touch(store, store.modify("liveclasses", Json.str(lc, "_id"), c -> {
            c.addProperty("name", name);
            c.addProperty("show_later", Boolean.parseBoolean(req.param("show_later", "false")));
            c.addProperty("batch_id", batch);
            if (file != null && file.size() > 0) c.addProperty("thumbnail", b.storeFile(file));
        }));
        return Json.obj("code", 200, "status", "Live class updated");
    }

    /** A live class of the caller's institute, or 404. */
    private static JsonObject liveClass(Store store, Request req, String id) {
        JsonObject lc = store.findById("liveclasses", id);
        if (lc == null || !instituteOf(req).equals(Json.str(lc, "institute_id"))) throw new ApiError(404, "Live class not found");
        return lc;
    }

    /** The id of a batch of the caller's institute, or 404. */
    private static String batch(Store store, Request req, String id) {
        JsonObject batch = store.findById("batches", id);
        if (batch == null || !instituteOf(req).equals(Json.str(batch, "institute_id"))) throw new ApiError(404, "Batch not found");
        return id;
    }

    private static String instituteOf(Request req) {
        return Json.str(req.requireUser(), "institute_id");
    }

    private static boolean flag(JsonObject o, String field) {
        return o.has(field) && o.get(field).getAsBoolean();
    }

    /** Marks the class lists of the class's batch as changed, for checkRefresh (teacher and student routes). */
    private static void touch(Store store, JsonObject lc) {
        String institute = Json.str(lc, "institute_id"), batchId = Json.str(lc, "batch_id");
        for (String route : new String[]{"liveclass", "liveclass_alt/v2"}) {
            store.removeWhere("refresh_marks", m -> route.equals(Json.str(m, "route")) && batchId.equals(Json.str(m, "batch_id"))
                    && institute.equals(Json.str(m, "institute_id")));
            store.insert("refresh_marks", Json.obj("institute_id", institute, "route", route, "batch_id", batchId,
                    "ts", System.currentTimeMillis()));
        }
    }

    // ---- answers in the shape of the DAOs (teacher.dao.LiveClassData, QuestionMessageData)

    private static JsonObject teacherOf(Store store, JsonObject c) {
        JsonObject t = store.findById("users", Json.str(c, "teacher_id"));
        return Json.obj("_id", Json.str(c, "teacher_id"), "name", t == null ? "" : Json.str(t, "name"));
    }

    private static JsonObject time(JsonObject c) {
        return Json.obj("scheduled_time", Json.str(c, "scheduled_time"), "started", flag(c, "started"), "ended", flag(c, "ended"));
    }

    private static JsonObject scheduledView(Store store, JsonObject c) {
        return Json.obj("_id", Json.str(c, "_id"), "name", Json.str(c, "name"), "type", c.get("type"),
                "teacher_id", teacherOf(store, c), "batch_id", Json.str(c, "batch_id"), "free", flag(c, "free"),
                "time", time(c), "yt_videoid", Json.str(c, "yt_videoid"));
    }

    private static JsonObject streamedView(Store store, JsonObject c) {
        return Json.obj("_id", Json.str(c, "_id"), "name", Json.str(c, "name"), "teacher_id", teacherOf(store, c),
                "batch_id", Json.str(c, "batch_id"), "time", time(c), "yt_videoid", Json.str(c, "yt_videoid"),
                "thumbnail", Json.str(c, "thumbnail"), "show_later", flag(c, "show_later"));
    }

    /** A message; a student's carries its sender, a teacher's none (the screens read a missing student_id as the teacher). */
    private static JsonObject messageView(Store store, JsonObject m) {
        JsonObject v = Json.obj("_id", Json.str(m, "_id"), "liveclass_id", Json.str(m, "liveclass_id"),
                "message", Json.str(m, "message") == null ? "" : Json.str(m, "message"), "type", m.get("type"),
                "link", Json.str(m, "link") == null ? "" : Json.str(m, "link"), "from", Json.str(m, "from"),
                "created_at", Json.str(m, "created_at"), "__v", 0);
        JsonObject student = Json.str(m, "student_id") == null ? null : store.findById("users", Json.str(m, "student_id"));
        if (student != null) v.add("student_id", Json.obj("_id", Json.str(student, "_id"),
                "institute_id", Json.str(student, "institute_id"), "name", Json.str(student, "name"),
                "profileimage", Json.str(student, "profileimage") == null ? "" : Json.str(student, "profileimage")));
        return v;
    }
}
