package com.melderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/**
 * Study material: subjects, chapters, uploaded files and video links, and who viewed them. One
 * "materials" document per batch holds its subjects, each with its chapters ("categories"), each
 * with its files ("materials"), as the app reads them. YouTube cannot be reached, so the videos
 * the server holds ("youtube_videos") answer for it: their player response (youtube/{id}), their
 * thumbnail and their formats (getVideoFormat2).
 */
public class MaterialArea implements Area {

    private static final int PAGE = 10;
    /** A 1x1 picture, the thumbnail of every video the server holds. */
    private static final byte[] THUMBNAIL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    @Override
    public void register(Backend b) {
        Store store = b.store();

        b.get("materialresponse", req -> {
            req.requireUser();
            JsonObject doc = store.findOne("materials", "batch_id", batch(store, req));
            return Json.obj("code", 200, "ts", doc == null ? 0 : doc.get("ts").getAsLong(),
                    "materials", doc == null ? Json.arr() : Json.arr(doc));
        });

        b.post("addNewSubject", req -> {
            JsonObject subject = Json.obj("_id", Store.newId(), "name", req.requireParam("name"), "categories", Json.arr());
            change(store, req, doc -> add(doc.getAsJsonArray("subjects"), subject, "Subject"));
            return Json.obj("code", 200, "status", "Subject added", "sid", Json.str(subject, "_id"));
        });

        b.post("addNewChapter", req -> {
            JsonObject chapter = Json.obj("_id", Store.newId(), "name", req.requireParam("name"), "materials", Json.arr());
            change(store, req, doc -> add(chapters(doc, req.requireParam("subject_id")), chapter, "Chapter"));
            return Json.obj("code", 200, "status", "Chapter added", "cid", Json.str(chapter, "_id"));
        });

        b.post("editSubjectName", req -> {
            change(store, req, doc -> rename(doc.getAsJsonArray("subjects"), req.requireParam("subject_id"),
                    req.requireParam("name"), "Subject"));
            return Json.obj("code", 200, "status", "Subject renamed");
        });

        b.post("editChapterName", req -> {
            change(store, req, doc -> rename(chapters(doc, req.requireParam("subject_id")), req.requireParam("chapter_id"),
                    req.requireParam("name"), "Chapter"));
            return Json.obj("code", 200, "status", "Chapter renamed");
        });

        b.post("deleteSubjectInStudyMaterial", req -> {
            change(store, req, doc -> take(doc.getAsJsonArray("subjects"), req.requireParam("subject_id"), "Subject"));
            return Json.obj("code", 200, "status", "Subject deleted");
        });

        b.post("deleteChapterInStudyMaterial", req -> {
            change(store, req, doc -> take(chapters(doc, req.requireParam("subject_id")), req.requireParam("chapter_id"), "Chapter"));
            return Json.obj("code", 200, "status", "Chapter deleted");
        });

        // FileUploader.uploadFiles: one multipart request per file, the file in the field "file".
        b.post("uploadMaterial", req -> {
            Request.Upload file = req.file("file");
            if (file == null) throw new ApiError(400, "file is required");
            JsonObject material = material(req, b.storeFile(file), req.param("free", "false"), req.intParam("attempt_count", 1));
            change(store, req, doc -> files(doc, req.requireParam("subject_id"), req.requireParam("chapter_id")).add(material));
            return Json.obj("code", 200, "status", "File uploaded", "material_id", Json.str(material, "_id"));
        });

        b.post("studymaterialuploadForVideo", req -> {
            JsonObject material = material(req, req.requireParam("video_url"), req.param("is_free", "false"), req.intParam("attempts", 1));
            change(store, req, doc -> files(doc, req.requireParam("subject_id"), req.requireParam("chapter_id")).add(material));
            return Json.obj("code", 200, "status", "Video added", "material_id", Json.str(material, "_id"));
        });

        b.post("editMaterialName", req -> {
            req.requireUser();
            String id = req.requireParam("material_id");
            String name = req.requireParam("name");
            JsonObject doc = store.findOne("materials", d -> holder(d, id) != null);
            if (doc == null) throw new ApiError(404, "Material not found");
            store.modify("materials", Json.str(doc, "_id"), d -> {
                rename(holder(d, id), id, name, "Material");
                touch(d);
            });
            return Json.obj("code", 200, "status", "Material renamed");
        });

        b.post("deleteStudyMaterial", req -> {
            change(store, req, doc -> take(files(doc, req.requireParam("subject_id"), req.requireParam("chapter_id")),
                    req.requireParam("material_id"), "Material"));
            return Json.obj("code", 200, "status", "Material deleted");
        });

        b.post("moveStudyMaterial", req -> {
            change(store, req, doc -> {
                JsonObject material = take(files(doc, req.requireParam("subject_id"), req.requireParam("chapter_id")),
                        req.requireParam("material_id"), "Material");
                files(doc, req.requireParam("new_subject_id"), req.requireParam("new_chapter_id")).add(material);
            });
            return Json.obj("code", 200, "status", "Material moved");
        });

        b.post("copyStudyMaterial", req -> {
            change(store, req, doc -> {
                String id = req.requireParam("material_id");
                JsonArray from = holder(doc, id);
                if (from == null) throw new ApiError(404, "Material not found");
                JsonObject copy = item(from, id, "Material").deepCopy();
                copy.addProperty("_id", Store.newId());
                files(doc, req.requireParam("new_subject_id"), req.requireParam("new_chapter_id")).add(copy);
            });
            return Json.obj("code", 200, "status", "Material copied");
        });

        b.get("materialReport", req -> report(store, req, null));
        b.get("materialReportDate", req -> report(store, req, req.requireParam("date")));

        b.get("youtube/{id}", req -> {
            JsonObject video = video(store, req.pathParam("id"));
            // Only videoDetails and streamingData are sent back; YouTube's own player response
            // also carries other parts, such as playabilityStatus, which this answer leaves out.
            return Json.obj("videoDetails", video.get("videoDetails"), "streamingData", video.get("streamingData"));
        });

        b.get("youtube/{id}/mqdefault.jpg", req -> {
            video(store, req.pathParam("id"));
            // Every held video gets this same picture, sent as PNG although the path ends in .jpg;
            // YouTube answers mqdefault.jpg with a 320x180 JPEG taken from the video itself.
            return Response.bytes("image/png", THUMBNAIL);
        });

        // The formats of a video, described as a download tool lists them.
        b.get("getVideoFormat2", req -> {
            JsonObject video = video(store, req.requireParam("video_id"));
            JsonObject details = video.has("videoDetails") ? video.getAsJsonObject("videoDetails") : new JsonObject();
            boolean live = details.has("isLiveContent") && details.get("isLiveContent").getAsBoolean();
            JsonObject streams = video.getAsJsonObject("streamingData");
            JsonArray formats = new JsonArray();
            for (String list : new String[]{"formats", "adaptiveFormats"}) {
                if (!streams.has(list)) continue;
                for (JsonElement e : streams.getAsJsonArray(list)) {
                    JsonObject f = e.getAsJsonObject();
                    String container = Json.str(f, "mimeType").replaceAll("^[^/]*/([^;]*).*$", "$1").trim();
                    String label = f.has("qualityLabel") ? Json.str(f, "qualityLabel") : "";
                    formats.add(Json.obj("url", Json.str(f, "url"), "container", container, "ext", container,
                            "itag", Json.str(f, "itag"), "format_id", Json.str(f, "itag"), "qualityLabel", label,
                            "format_note", label, "live", live));
                }
            }
            return Json.obj("code", 200, "formats", formats);
        });
    }

    /** The batch the request names; it must exist. */
    private static String batch(Store store, Request req) {
        String id = req.requireParam("batch_id");
        if (store.findById("batches", id) == null) throw new ApiError(404, "Batch not found");
        return id;
    }

    /** Changes the material document of the request's batch (made on first use); only teachers change it. */
    private static void change(Store store, Request req, Consumer<JsonObject> edit) {
        JsonObject user = req.requireUser();
        if (!"T".equals(Json.str(user, "type"))) throw new ApiError(403, "Only teachers can change study material");
        String batchId = batch(store, req);
        JsonObject doc = store.findOne("materials", "batch_id", batchId);
        if (doc == null) {
            doc = store.insert("materials", Json.obj("batch_id", batchId, "institute_id", Json.str(user, "institute_id"),
                    "subjects", Json.arr(), "__v", 0, "ts", 0));
        }
        store.modify("materials", Json.str(doc, "_id"), d -> {
            edit.accept(d);
            touch(d);
        });
    }

    /** ts is the time of the last change (the app sends it back to ask whether its copy is stale). */
    private static void touch(JsonObject doc) {
        doc.addProperty("ts", System.currentTimeMillis());
        doc.addProperty("__v", doc.get("__v").getAsInt() + 1);
    }

    private static JsonObject material(Request req, String link, String free, int attempts) {
        JsonObject user = req.requireUser();
        return Json.obj("_id", Store.newId(), "name", req.requireParam("name"), "type", req.intParam("type", 0),
                "link", link, "free", Boolean.parseBoolean(free), "attempts", attempts,
                "teacher_id", Json.obj("_id", Json.str(user, "_id"), "name", Json.str(user, "name")),
                "month", req.param("month", ""), "year", req.param("year", ""), "created_at", Json.now());
    }

    private static JsonArray chapters(JsonObject doc, String subjectId) {
        return item(doc.getAsJsonArray("subjects"), subjectId, "Subject").getAsJsonArray("categories");
    }

    private static JsonArray files(JsonObject doc, String subjectId, String chapterId) {
        return item(chapters(doc, subjectId), chapterId, "Chapter").getAsJsonArray("materials");
    }

    /** The chapter's file list that holds this material, or null. */
    private static JsonArray holder(JsonObject doc, String materialId) {
        for (JsonElement s : doc.getAsJsonArray("subjects")) {
            for (JsonElement c : s.getAsJsonObject().getAsJsonArray("categories")) {
                JsonArray files = c.getAsJsonObject().getAsJsonArray("materials");
                for (JsonElement m : files) {
                    if (materialId.equals(Json.str(m.getAsJsonObject(), "_id"))) return files;
                }
            }
        }
        return null;
    }

    private static JsonObject item(JsonArray list, String id, String what) {
        for (JsonElement e : list) {
            if (id.equals(Json.str(e.getAsJsonObject(), "_id"))) return e.getAsJsonObject();
        }
        throw new ApiError(404, what + " not found");
    }

    private static JsonObject take(JsonArray list, String id, String what) {
        JsonObject o = item(list, id, what);
        list.remove(o);
        return o;
    }

    /** Names are unique in their list, ignoring case: the app shows 478 as "already exists". */
    private static void checkName(JsonArray list, String name, String exceptId, String what) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (name.equalsIgnoreCase(Json.str(o, "name")) && !Json.str(o, "_id").equals(exceptId)) {
                throw new ApiError(478, what + " already exists");
            }
        }
    }

    private static void add(JsonArray list, JsonObject o, String what) {
        checkName(list, Json.str(o, "name"), null, what);
        list.add(o);
    }

    private static void rename(JsonArray list, String id, String name, String what) {
        JsonObject o = item(list, id, what);
        checkName(list, name, id, what);
        o.addProperty("name", name);
    }

    /**
     * Who viewed a material (the students' view reports of kind 2), newest first, a page at a time;
     * with a date, the page of views before it.
     */
    private static JsonObject report(Store store, Request req, String before) {
        req.requireUser();
        String id = req.requireParam("material_id");
        List<JsonObject> views = store.find("reports", r -> id.equals(Json.str(r, "item_id")) && Json.matches(r.get("type"), 2)
                && store.findOne("users", u -> Json.str(r, "user_id").equals(Json.str(u, "_id")) && "S".equals(Json.str(u, "type"))) != null);
        views.sort(Comparator.comparing((JsonObject r) -> Json.str(r, "created_at")).reversed());
        JsonArray history = new JsonArray();
        for (JsonObject view : views) {
            if (history.size() == PAGE) break;
            if (before != null && Json.str(view, "created_at").compareTo(before) >= 0) continue;
            JsonObject student = store.findById("users", Json.str(view, "user_id"));
            history.add(Json.obj("student_id", Json.obj("_id", Json.str(student, "_id"), "name", Json.str(student, "name"),
                    "profileimage", Json.str(student, "profileimage")), "created_at", Json.str(view, "created_at"),
                    "time", view.get("seconds")));
        }
        return Json.obj("code", 200, "total_views", views.size(), "history", history);
    }

    private static JsonObject video(Store store, String videoId) {
        JsonObject video = store.findOne("youtube_videos", "video_id", videoId);
        if (video == null) throw new ApiError(404, "Video unavailable");
        return video;
    }
}
