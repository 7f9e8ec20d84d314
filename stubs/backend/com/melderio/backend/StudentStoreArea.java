package com.melderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * The student's side of batches, the store, courses, purchases and material.
 */
public class StudentStoreArea implements Area {

    @Override
    public void register(Backend b) {
        Store store = b.store();

        // ---- batches: list, join a free one, ask for a private one

        b.get("getClassListStudent", req -> {
            JsonObject user = req.requireUser();
            JsonArray batches = new JsonArray();
            for (JsonObject batch : store.find("batches", "institute_id", Json.str(user, "institute_id"))) {
                JsonObject enrolment = enrolment(store, Json.str(batch, "_id"), Json.str(user, "_id"));
                batches.add(Json.obj("_id", Json.str(batch, "_id"), "name", Json.str(batch, "name"),
                        "description", Json.str(batch, "description"), "picture", Json.str(batch, "picture"),
                        "start_date", Json.str(batch, "start_date"), "enrolled", active(enrolment),
                        "requested", enrolment != null && "requested".equals(Json.str(enrolment, "status")),
                        "payments", payments(batch)));
            }
            return Json.obj("code", 200, "ts", System.currentTimeMillis(), "batches", batches);
        });

        b.post("onBoardFreeStudent", req -> {
            JsonObject user = req.requireUser();
            JsonObject batch = batch(store, req);
            if (!"free".equals(type(batch))) throw new ApiError(400, "This batch is not free");
            JsonObject enrolment = enrolment(store, Json.str(batch, "_id"), Json.str(user, "_id"));
            if (enrolment != null && "blocked".equals(Json.str(enrolment, "status")))
                throw new ApiError(403, "You are blocked");
            enrol(store, batch, user, null, null);
            return Json.obj("code", 200, "status", "Enrolled");
        });

        b.post("onBoardOldStudent", req -> {
            JsonObject user = req.requireUser();
            JsonObject batch = batch(store, req);
            if (!"priv".equals(type(batch)) || !payments(batch).has("request")
                    || !payments(batch).get("request").getAsBoolean())
                throw new ApiError(400, "This batch takes no requests");
            if (enrolment(store, Json.str(batch, "_id"), Json.str(user, "_id")) != null)
                return Json.obj("code", 400, "status", "You have already sent a request for this batch.");
            store.insert("enrolments", Json.obj("batch_id", Json.str(batch, "_id"), "student_id", Json.str(user, "_id"),
                    "status", "requested", "created_at", Json.now()));
            return Json.obj("code", 200, "status", "Request sent");
        });

        // ---- paying for a batch or a course: the server creates the purchase and its gateway order

        b.post("doPaymentBatch", req -> {
            JsonObject user = req.requireUser();
            JsonObject batch = batch(store, req);
            if (!"ot".equals(type(batch))) throw new ApiError(400, "This batch is not sold once");
            return order(store, user, Json.obj("type", "batch", "batch_id", Json.str(batch, "_id")),
                    payments(batch).get("ot_amount").getAsInt());
        });

        b.post("doPaymentSubBatch", req -> {
            JsonObject user = req.requireUser();
            JsonObject batch = batch(store, req);
            int month = req.intParam("month", -1), year = req.intParam("year", -1);
            JsonObject chosen = null;
            if ("sub".equals(type(batch)))
                for (JsonElement m : payments(batch).getAsJsonArray("monthly"))
                    if (m.getAsJsonObject().get("month").getAsInt() == month
                            && m.getAsJsonObject().get("year").getAsInt() == year) chosen = m.getAsJsonObject();
            if (chosen == null) throw new ApiError(400, "Please select month and year");
            return order(store, user, Json.obj("type", "batch", "batch_id", Json.str(batch, "_id"), "month", month,
                    "year", year), chosen.get("amount").getAsInt());
        });

        b.post("verifyOrderBatch", req -> {
            JsonObject purchase = paid(b, req);
            JsonObject batch = store.findById("batches", Json.str(purchase, "batch_id"));
            JsonElement validity = payments(batch).get("validity");
            String validTill = BatchArea.ISO.format(ZonedDateTime.now(ZoneOffset.UTC).plusMonths(validity == null ? 1 : validity.getAsInt()));
            JsonObject e = enrol(store, batch, req.requireUser(), Json.str(purchase, "_id"), validTill);
            // Recorded as the teacher's students screens read it: the one-time purchase, or the month bought.
            JsonObject bought = Json.obj("purchased", true);
            if (purchase.has("month")) {
                BatchArea.addMonth(e, bought, purchase.get("month").getAsInt(), purchase.get("year").getAsInt());
            } else {
                bought.addProperty("purchased_at", Json.now());
                bought.add("purchase_id", Json.obj("_id", Json.str(purchase, "_id"), "amount", purchase.get("amount"),
                        "type", Json.str(purchase, "type")));
                bought.addProperty("valid_till", validTill);
                e.add("ot", bought);
            }
            store.save("enrolments", e);
            // Cached batch lists and the batch's material (locks) are stale now.
            touch(store, Json.str(batch, "institute_id"), "batches_alt/list2", "");
            touch(store, Json.str(batch, "institute_id"), "material_alt/v2n", Json.str(batch, "_id"));
            return Json.obj("code", 200, "status", "success");
        });

        b.post("verifyOrder", req -> {
            paid(b, req);
            return Json.obj("code", 200, "status", "success");
        });

        // ---- material of a batch: the preview, the study tree with locks and bookmarks, the older list

        b.get("getMaterial", req -> {
            req.requireUser();
            JsonArray materials = new JsonArray(), subjects = new JsonArray();
            for (JsonElement subject : subjects(store, batch(store, req))) {
                JsonArray categories = new JsonArray();
                for (JsonElement chapter : subject.getAsJsonObject().getAsJsonArray("categories")) {
                    JsonArray ids = new JsonArray();
                    for (JsonElement f : chapter.getAsJsonObject().getAsJsonArray("materials")) {
                        JsonObject m = f.getAsJsonObject();
                        ids.add(Json.str(m, "_id"));
                        materials.add(Json.obj("_id", Json.str(m, "_id"), "name", Json.str(m, "name"),
                                "type", m.get("type"), "created_at", Json.str(m, "created_at")));
                    }
                    categories.add(Json.obj("name", Json.str(chapter.getAsJsonObject(), "name"), "materials", ids));
                }
                subjects.add(Json.obj("name", Json.str(subject.getAsJsonObject(), "name"), "categories", categories));
            }
            return Json.obj("code", 200, "materials", materials, "material_cat", Json.obj("subjects", subjects));
        });

        b.get("studentMaterialresponse", req -> {
            JsonObject user = req.requireUser();
            JsonObject batch = batch(store, req);
            boolean open = active(enrolment(store, Json.str(batch, "_id"), Json.str(user, "_id")));
            JsonObject doc = store.findOne("materials", "batch_id", Json.str(batch, "_id"));
            JsonArray subjects = subjects(store, batch);
            for (JsonElement subject : subjects) {
                for (JsonElement chapter : subject.getAsJsonObject().getAsJsonArray("categories")) {
                    for (JsonElement f : chapter.getAsJsonObject().getAsJsonArray("materials")) {
                        JsonObject m = f.getAsJsonObject();
                        m.addProperty("locked", !open && !Json.matches(m.get("free"), true));
                        m.addProperty("saved", bookmark(store, Json.str(m, "_id"), user) != null);
                    }
                }
            }
            return Json.obj("code", 200, "ts", doc == null ? 0 : doc.get("ts"), "materials", Json.obj("_id",
                    Json.str(doc, "_id"), "batch_id", Json.str(batch, "_id"), "institute_id", Json.str(batch, "institute_id"),
                    "locked", !open, "subjects", subjects, "__v", doc == null ? 0 : doc.get("__v")));
        });

        b.post("UpdateBookmarkStudent", req -> {
            JsonObject user = req.requireUser();
            String materialId = req.requireParam("material_id");
            if (store.findOne("materials", doc -> {
                for (JsonElement subject : doc.getAsJsonArray("subjects"))
                    for (JsonElement chapter : subject.getAsJsonObject().getAsJsonArray("categories"))
                        for (JsonElement f : chapter.getAsJsonObject().getAsJsonArray("materials"))
                            if (materialId.equals(Json.str(f.getAsJsonObject(), "_id"))) return true;
                return false;
            }) == null) throw new ApiError(404, "Material not found");
            JsonObject old = bookmark(store, materialId, user);
            if (old != null) store.remove("bookmarks", Json.str(old, "_id"));
            if (Boolean.parseBoolean(req.requireParam("saved")))
                store.insert("bookmarks", Json.obj("material_id", materialId, "student_id", Json.str(user, "_id")));
            return Json.obj("code", 200, "status", "success", "message", "Bookmark updated");
        });

        b.get("studentMaterialResponse", req -> {
            JsonObject user = req.requireUser();
            // The older screen sends the batch id under this name.
            JsonObject batch = store.findById("batches", req.requireParam("material_id"));
            if (batch == null) throw new ApiError(404, "Batch not found");
            boolean open = active(enrolment(store, Json.str(batch, "_id"), Json.str(user, "_id")));
            JsonArray list = new JsonArray();
            for (JsonElement subject : subjects(store, batch)) {
                for (JsonElement chapter : subject.getAsJsonObject().getAsJsonArray("categories")) {
                    for (JsonElement f : chapter.getAsJsonObject().getAsJsonArray("materials")) {
                        if (open || Json.matches(f.getAsJsonObject().get("free"), true)) list.add(f);
                    }
                }
            }
            return Json.obj("status", "success", "material", list);
        });

        // The formats of a video the server holds (MaterialArea's youtube_videos), as a download tool lists them.
        b.get("getVideoFormat", req -> {
            String id = req.requireParam("video_id");
            JsonObject video = store.findOne("youtube_videos", "video_id", id);
            if (video == null) throw new ApiError(404, "Video not found");
            boolean live = video.has("videoDetails") && Json.matches(video.getAsJsonObject("videoDetails").get("isLiveContent"), true);
            JsonArray formats = new JsonArray();
            JsonObject streams = video.getAsJsonObject("streamingData");
            for (String list : new String[]{"formats", "adaptiveFormats"}) {
                if (!streams.has(list)) continue;
                for (JsonElement e : streams.getAsJsonArray(list)) {
                    JsonObject f = e.getAsJsonObject();
                    String ext = Json.str(f, "mimeType").replaceAll("^[^/]*/([^;]*).*$", "$1").trim();
                    formats.add(Json.obj("url", Json.str(f, "url"), "ext", ext, "container", live ? "ts" : ext,
                            "format_id", Json.str(f, "itag"), "itag", Json.str(f, "itag"),
                            "format_note", Json.str(f, "qualityLabel"), "qualityLabel", Json.str(f, "qualityLabel"), "live", live));
                }
            }
            return Json.obj("code", 200, "formats", formats);
        });

        // ---- the store: courses, likes, details, coupons

        b.get("getStudentStoreList", req -> {
            JsonObject user = req.requireUser();
            JsonArray courses = new JsonArray();
            for (JsonObject course : store.find("courses", c -> Json.str(user, "institute_id").equals(Json.str(c, "institute_id"))
                    && !Json.matches(c.get("published"), false))) {
                JsonObject c = course.deepCopy();
                c.add("teacher_id", Json.obj("name", Json.str(store.findById("users", Json.str(course, "teacher_id")), "name")));
                c.addProperty("purchased", purchased(store, course, user));
                c.addProperty("liked", like(store, course, user) != null);
                c.addProperty("likes", store.find("course_likes", "course_id", Json.str(course, "_id")).size());
                courses.add(c);
            }
            return Json.obj("code", 200, "courses", courses);
        });

        b.post("storeLike", req -> {
            JsonObject user = req.requireUser();
            JsonObject course = course(store, req);
            JsonObject like = like(store, course, user);
            if (like != null) store.remove("course_likes", Json.str(like, "_id"));
            else store.insert("course_likes", Json.obj("course_id", Json.str(course, "_id"), "student_id", Json.str(user, "_id")));
            return Json.obj("code", 200, "status", like != null ? "Unliked" : "Liked");
        });

        b.get("getStudentCourseDetail", req -> {
            JsonObject user = req.requireUser();
            JsonObject course = course(store, req);
            if (!purchased(store, course, user)) throw new ApiError(403, "Buy this course to open it");
            return Json.obj("status", "success", "course", course);
        });

        b.post("applyCoupan", req -> {
            JsonObject user = req.requireUser();
            JsonObject course = course(store, req);
            String code = req.requireParam("coupon_code").trim();
            JsonObject coupon = store.findOne("coupons", c -> code.equalsIgnoreCase(Json.str(c, "code"))
                    && Json.str(user, "institute_id").equals(Json.str(c, "institute_id"))
                    && (!c.has("course_id") || Json.str(course, "_id").equals(Json.str(c, "course_id"))));
            if (coupon == null) return Json.obj("code", 400, "err", "Invalid coupon code");
            return Json.obj("code", 200, "coupon", Json.obj("_id", Json.str(coupon, "_id"), "amount", coupon.get("amount")));
        });

        b.post("doPayment", req -> {
            JsonObject user = req.requireUser();
            JsonObject course = course(store, req);
            JsonObject cost = course.getAsJsonObject("cost");
            int base = cost.get("base").getAsInt();
            int discount = cost.has("discount") ? cost.get("discount").getAsInt() : 0;
            return order(store, user, Json.obj("type", "course", "course_id", Json.str(course, "_id")),
                    base - base * discount / 100f);
        });

        b.post("paymentWithCoupon", req -> {
            JsonObject user = req.requireUser();
            JsonObject course = course(store, req);
            JsonObject coupon = store.findById("coupons", req.requireParam("coupon_id"));
            if (coupon == null) throw new ApiError(400, "Invalid coupon code");
            return order(store, user, Json.obj("type", "course", "course_id", Json.str(course, "_id"),
                    "coupon_id", Json.str(coupon, "_id")),
                    course.getAsJsonObject("cost").get("base").getAsInt() - coupon.get("amount").getAsInt());
        });
    }

    /** A copy of the subjects of a batch's material (MaterialArea's document: subjects > categories > materials). */
    private static JsonArray subjects(Store store, JsonObject batch) {
        JsonObject doc = store.findOne("materials", "batch_id", Json.str(batch, "_id"));
        return doc == null ? new JsonArray() : doc.getAsJsonArray("subjects");
    }

    private static JsonObject bookmark(Store store, String materialId, JsonObject user) {
        return store.findOne("bookmarks", k -> materialId.equals(Json.str(k, "material_id"))
                && Json.str(user, "_id").equals(Json.str(k, "student_id")));
    }

    /** A batch's payments as the batch screens send them; only payment_type gives a bare {type}. */
    static JsonObject payments(JsonObject batch) {
        JsonObject p = batch.has("payments") ? batch.getAsJsonObject("payments").deepCopy() : new JsonObject();
        if (!p.has("type")) {
            String t = String.valueOf(Json.str(batch, "payment_type"));
            p.addProperty("type", switch (t) {
                case "onetime" -> "ot";
                case "subscription" -> "sub";
                case "private" -> "priv";
                default -> "free";
            });
        }
        if (p.has("monthly")) {
            for (JsonElement m : p.getAsJsonArray("monthly")) {
                JsonObject month = m.getAsJsonObject();
                if (!month.has("_id")) month.addProperty("_id", Json.str(month, "month") + "-" + Json.str(month, "year"));
            }
        }
        return p;
    }

    private static String type(JsonObject batch) {
        return Json.str(payments(batch), "type");
    }

    private static JsonObject batch(Store store, Request req) {
        JsonObject batch = store.findById("batches", req.requireParam("batch_id"));
        if (batch == null) throw new ApiError(404, "Batch not found");
        return batch;
    }

    private static JsonObject course(Store store, Request req) {
        JsonObject course = store.findById("courses", req.requireParam("course_id"));
        if (course == null) throw new ApiError(404, "Course not found");
        return course;
    }

    static JsonObject enrolment(Store store, String batchId, String studentId) {
        return store.findOne("enrolments", e -> batchId.equals(Json.str(e, "batch_id")) && studentId.equals(Json.str(e, "student_id")));
    }

    /** An enrolment that lets the student in: active, and for a paid one not yet past valid_till. */
    static boolean active(JsonObject enrolment) {
        return enrolment != null && "active".equals(Json.str(enrolment, "status"))
                && (Json.str(enrolment, "valid_till") == null || Json.str(enrolment, "valid_till").compareTo(Json.now()) > 0);
    }

    private static JsonObject enrol(Store store, JsonObject batch, JsonObject user, String purchaseId, String validTill) {
        JsonObject enrolment = enrolment(store, Json.str(batch, "_id"), Json.str(user, "_id"));
        JsonObject fields = Json.obj("status", "active", "valid_till", validTill, "purchase_id", purchaseId,
                "purchased_at", purchaseId == null ? null : Json.now());
        if (enrolment == null) {
            fields.addProperty("batch_id", Json.str(batch, "_id"));
            fields.addProperty("student_id", Json.str(user, "_id"));
            fields.addProperty("created_at", Json.now());
            return store.insert("enrolments", fields);
        }
        return store.update("enrolments", Json.str(enrolment, "_id"), fields);
    }

    /** Marks a cached route as changed for checkRefresh (the refresh_marks of the batches area). */
    private static void touch(Store store, String instituteId, String route, String batchId) {
        store.removeWhere("refresh_marks", m -> route.equals(Json.str(m, "route")) && batchId.equals(Json.str(m, "batch_id"))
                && instituteId.equals(Json.str(m, "institute_id")));
        store.insert("refresh_marks", Json.obj("institute_id", instituteId, "route", route, "batch_id", batchId,
                "ts", System.currentTimeMillis()));
    }

    private static boolean purchased(Store store, JsonObject course, JsonObject user) {
        return "free".equals(Json.str(course, "type")) || store.findOne("purchases", p -> Json.str(course, "_id").equals(Json.str(p, "course_id"))
                && Json.str(user, "_id").equals(Json.str(p, "student_id")) && "success".equals(Json.str(p, "status"))) != null;
    }

    private static JsonObject like(Store store, JsonObject course, JsonObject user) {
        return store.findOne("course_likes", l -> Json.str(course, "_id").equals(Json.str(l, "course_id"))
                && Json.str(user, "_id").equals(Json.str(l, "student_id")));
    }

    /** Stores the purchase (amount in paise, as the gateway counts) with a new gateway order and answers what the checkout opens with. */
    private static JsonObject order(Store store, JsonObject user, JsonObject purchase, float rupees) {
        String orderId = "order_" + Store.newId().substring(10);
        purchase.addProperty("amount", Math.round(rupees * 100));
        purchase.addProperty("student_id", Json.str(user, "_id"));
        purchase.addProperty("institute_id", Json.str(user, "institute_id"));
        purchase.addProperty("gateway_type", "razorpay");
        purchase.addProperty("status", "created");
        purchase.addProperty("order_id", orderId);
        purchase.addProperty("created_at", Json.now());
        JsonObject stored = store.insert("purchases", purchase);
        return Json.obj("code", 200, "order", Json.obj("id", orderId, "amount", purchase.get("amount"), "currency", "INR",
                        "notes", Json.obj("purchase_id", Json.str(stored, "_id"))),
                "user", Json.obj("email", Json.str(user, "email"), "phone_number", Json.str(user, "phone_number")));
    }

    /** The caller's purchase named in a verification, marked paid if its gateway order was paid; refused otherwise. */
    private static JsonObject paid(Backend b, Request req) {
        JsonObject user = req.requireUser();
        JsonObject purchase = b.store().findById("purchases", req.param("purchase_id", ""));
        if (purchase == null || !Json.str(user, "_id").equals(Json.str(purchase, "student_id")))
            throw new ApiError(404, "Purchase not found");
        String orderId = Json.str(purchase, "order_id");
        if (!orderId.equals(req.param("razorpay_order_id")) || !b.isOrderPaid(orderId))
            throw new ApiError(402, "Payment not received");
        return b.store().update("purchases", Json.str(purchase, "_id"), Json.obj("status", "success",
                "payment_id", req.param("razorpay_payment_id"), "paid_at", Json.now()));
    }
}
