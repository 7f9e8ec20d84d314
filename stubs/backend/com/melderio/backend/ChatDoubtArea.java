package com.melderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Chats, group chats and doubts.
 * <p>
 * Chat over socket.io: a chat screen connects with its token and emits {@code register_chat} (no data), which
 * puts the connection in the room {@code chat:<user id>}. {@code new_chat} {conversation_id, message} from a
 * member stores the message in {@code chats} and sends it as {@code new_chat} (the stored message) to the
 * chat rooms of the conversation's other members; the sender's screens show it themselves.
 */
public class ChatDoubtArea implements Area {

    @Override
    public void register(Backend b) {
        Store store = b.store();

        // ---- chat (teacher side)

        b.get("getBatchStudent", req -> {
            req.requireUser();
            String batchId = req.requireParam("batch_id");
            if (store.findById("batches", batchId) == null) throw new ApiError(404, "Batch not found");
            JsonArray students = new JsonArray();
            for (JsonObject e : store.find("enrolments", x -> batchId.equals(Json.str(x, "batch_id"))
                    && "active".equals(Json.str(x, "status")))) {
                JsonObject s = store.findById("users", Json.str(e, "student_id"));
                if (s != null) students.add(Json.obj("_id", Json.str(s, "_id"), "name", Json.str(s, "name"),
                        "profileimage", Json.str(s, "profileimage"), "phone_number", Json.str(s, "phone_number")));
            }
            return Json.obj("code", 200, "students", students);
        });

        b.get("chatConversationList", req -> {
            String me = req.userId();
            JsonArray list = new JsonArray();
            for (JsonObject c : store.find("conversations", c -> members(c).contains(me))) {
                list.add(Json.obj("_id", Json.str(c, "_id"), "group", c.get("group"), "group_name", Json.str(c, "group_name"),
                        "student_id", person(store, Json.str(c, "student_id")), "last_message", lastMessage(store, c)));
            }
            return Json.obj("code", 200, "conversations", list);
        });

        b.post("startNewChatTeacher", req -> {
            JsonObject teacher = req.requireUser();
            String me = Json.str(teacher, "_id");
            JsonObject student = store.findById("users", req.requireParam("student_id"));
            if (student == null || !"S".equals(Json.str(student, "type"))) throw new ApiError(404, "Student not found");
            String studentId = Json.str(student, "_id");
            JsonObject c = store.findOne("conversations", x -> !x.get("group").getAsBoolean()
                    && me.equals(Json.str(x, "teacher_id")) && studentId.equals(Json.str(x, "student_id")));
            if (c == null) {
                c = store.insert("conversations", Json.obj("institute_id", Json.str(teacher, "institute_id"),
                        "group", false, "teacher_id", me, "student_id", studentId, "created_at", Json.now()));
            }
            return Json.obj("code", 200, "conversation", Json.obj("_id", Json.str(c, "_id"),
                    "student_id", person(store, studentId)));
        });

        b.get("getChatHistory", req -> {
            String me = req.userId();
            JsonObject c = store.findById("conversations", req.requireParam("chat_id"));
            if (c == null || !members(c).contains(me)) throw new ApiError(404, "Chat not found");
            String id = Json.str(c, "_id");
            JsonArray chats = new JsonArray();
            for (JsonObject m : messages(store, id)) {
                if (!me.equals(sender(m)) && !m.get("read").getAsBoolean()) {
                    store.modify("chats", Json.str(m, "_id"), x -> x.addProperty("read", true));
                }
                chats.add(withSender(store, m));
            }
            JsonObject conversation = Json.copy(c);
            conversation.add("student_id", Json.of(person(store, Json.str(c, "student_id"))));
            conversation.add("teacher_id", Json.of(person(store, Json.str(c, "teacher_id"))));
            return Json.obj("code", 200, "conversation", conversation, "chats", chats);
        });

        b.post("createGroupChat", req -> {
            JsonObject teacher = req.requireUser();
            store.insert("conversations", Json.obj("institute_id", Json.str(teacher, "institute_id"), "group", true,
                    "group_name", req.requireParam("group_name"), "teacher_ids", Json.arr(req.params("teacher_ids")),
                    "student_ids", Json.arr(req.params("student_ids")), "created_by", Json.str(teacher, "_id"),
                    "created_at", Json.now()));
            return Json.obj("code", 200, "status", "Group created");
        });

        b.post("editGroupChat", req -> {
            String me = req.userId();
            JsonObject c = store.findById("conversations", req.requireParam("conversation_id"));
            if (c == null || !c.get("group").getAsBoolean() || !members(c).contains(me))
                throw new ApiError(404, "Group not found");
            String name = req.requireParam("group_name");
            store.modify("conversations", Json.str(c, "_id"), x -> {
                x.addProperty("group_name", name);
                x.add("teacher_ids", Json.arr(req.params("teacher_ids")));
                x.add("student_ids", Json.arr(req.params("student_ids")));
            });
            return Json.obj("code", 200, "status", "Group updated");
        });

        b.sockets().on("register_chat", (client, data, ack) -> {
            String me = b.sockets().userId(client);
            if (me != null) b.sockets().join(client, "chat:" + me);
        });

        b.sockets().on("new_chat", (client, data, ack) -> {
            JsonObject user = b.sockets().user(client);
            if (user == null || data == null || !data.isJsonObject()) return;
            String me = Json.str(user, "_id");
            JsonObject c = store.findById("conversations", Json.str(data.getAsJsonObject(), "conversation_id"));
            String text = Json.str(data.getAsJsonObject(), "message");
            if (c == null || !members(c).contains(me) || text == null || text.isBlank()) return;
            String from = "T".equals(Json.str(user, "type")) ? "t" : "s";
            JsonObject m = store.insert("chats", Json.obj("conversation_id", Json.str(c, "_id"), "message", text,
                    "from", from, "from_id_" + from, me, "read", false, "created_at", Json.now(), "__v", 0));
            JsonObject out = withSender(store, m);
            for (String member : members(c)) {
                if (!member.equals(me)) b.sockets().emitToRoom("chat:" + member, "new_chat", out);
            }
        });

        // ---- doubts (teacher side)

        b.get("getDoubts", req -> {
            req.requireUser();
            String batchId = req.requireParam("batch_id");
            JsonArray doubts = new JsonArray();
            for (JsonObject d : store.find("doubts", "batch_id", batchId)) {
                d.add("student_id", Json.of(person(store, Json.str(d, "student_id"))));
                doubts.add(d);
            }
            return Json.obj("code", 200, "doubts", doubts);
        });

        b.post("doubtReply", req -> {
            String me = req.userId();
            JsonObject d = doubt(store, req);
            String reply = req.requireParam("reply");
            JsonArray attachments = new JsonArray();
            for (String id : req.params("attachments")) {
                JsonObject upload = store.findById("doubt_uploads", id);
                if (upload != null) attachments.add(Json.obj("link", Json.str(upload, "link")));
            }
            boolean open = !"false".equals(req.param("is_open"));
            store.modify("doubts", Json.str(d, "_id"), x -> {
                x.getAsJsonArray("updates").add(Json.obj("remarks", reply, "attachments", attachments, "from", "t",
                        "user_id", me, "created_at", Json.now()));
                if (!open) close(x);
            });
            return Json.obj("code", 200, "status", "Reply sent");
        });

        b.post("closeDoubts", req -> {
            req.requireUser();
            store.modify("doubts", Json.str(doubt(store, req), "_id"), ChatDoubtArea::close);
            return Json.obj("code", 200, "status", "Doubt marked as solved");
        });

        b.post("deleteDoubts", req -> {
            req.requireUser();
            store.remove("doubts", Json.str(doubt(store, req), "_id"));
            return Json.obj("code", 200, "status", "Doubt deleted");
        });
    }

    /** The users of a conversation, each once: the two sides of a one-to-one chat, or a group's members and creator. */
    static List<String> members(JsonObject c) {
        List<String> ids = new ArrayList<>();
        for (String f : new String[]{"teacher_id", "student_id", "created_by"}) {
            if (Json.str(c, f) != null) ids.add(Json.str(c, f));
        }
        for (String f : new String[]{"teacher_ids", "student_ids"}) {
            if (c.has(f)) for (JsonElement e : c.getAsJsonArray(f)) if (!ids.contains(e.getAsString())) ids.add(e.getAsString());
        }
        return ids;
    }

    /** A user as the chat and doubt answers show one: {_id, name, profileimage}, or null. */
    static JsonObject person(Store store, String id) {
        JsonObject u = id == null ? null : store.findById("users", id);
        return u == null ? null : Json.obj("_id", id, "name", Json.str(u, "name"), "profileimage", Json.str(u, "profileimage"));
    }

    /** A conversation's messages, oldest first. */
    static List<JsonObject> messages(Store store, String conversationId) {
        List<JsonObject> list = store.find("chats", "conversation_id", conversationId);
        list.sort(Comparator.comparing(m -> Json.str(m, "created_at")));
        return list;
    }

    static JsonObject lastMessage(Store store, JsonObject c) {
        List<JsonObject> list = messages(store, Json.str(c, "_id"));
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    static String sender(JsonObject m) {
        return Json.str(m, "from_id_" + Json.str(m, "from"));
    }

    /** A message with its sender as a person (from_id_t or from_id_s). */
    static JsonObject withSender(Store store, JsonObject m) {
        JsonObject out = Json.copy(m);
        String f = "from_id_" + Json.str(m, "from");
        out.add(f, Json.of(person(store, Json.str(m, f))));
        return out;
    }

    static JsonObject doubt(Store store, Request req) {
        JsonObject d = store.findById("doubts", req.requireParam("doubt_id"));
        if (d == null) throw new ApiError(404, "Doubt not found");
        return d;
    }

    static void close(JsonObject d) {
        d.addProperty("closed", true);
        d.addProperty("closed_at", Json.now());
    }
}
