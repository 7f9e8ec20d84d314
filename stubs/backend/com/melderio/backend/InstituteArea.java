package com.melderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Enquiries, gallery, referrals, faculty and student management, courses of the store, profiles and institute settings.
 * <p>
 * Own collections: {@code enquiries}, {@code gallery}, {@code referrals}, {@code courses}. The reports also read what
 * other areas keep (STORE.md): {@code attendance}, {@code test_results} with their {@code tests}, {@code fee_groups}
 * and {@code fee_payments}, and {@code purchases}.
 */
public class InstituteArea implements Area {

    private static final Set<String> ENQUIRY_FIELDS = Set.of("name", "phone_number", "address", "course", "reference",
            "comment", "follow_up_date");
    private static final Set<String> INSTITUTE_SETTINGS = Set.of("dev_mode_protection", "screenshot_protection",
            "emulator_protection", "student_single_device", "single_device_permission", "test_minimise_protection");
    private static final Set<String> SOCIAL_MEDIA = Set.of("website", "facebook", "instagram", "youtube");
    private static final Set<String> DEVICE_SETTINGS = Set.of("enable_vibration", "enable_diagnostics",
            "enable_suggested_notifications");
    private static final Set<String> PERSONAL_INFO = Set.of("father_name", "mother_name", "address",
            "address_pin_code", "dob");
    private static final Set<String> EDUCATIONAL_INFO = Set.of("college_name", "college_stream", "school_name",
            "marks_10", "marks_12");

    @Override
    public void register(Backend b) {
        Store store = b.store();

        // ---- enquiries and follow-ups
        b.post("createNewEnquiry", req -> {
            JsonObject user = req.requireUser();
            JsonObject enquiry = Json.obj("institute_id", Json.str(user, "institute_id"), "open", true,
                    "created_at", Json.now());
            req.requireParam("name");
            req.requireParam("phone_number");
            req.requireParam("follow_up_date");
            copy(req, enquiry, ENQUIRY_FIELDS);
            store.insert("enquiries", enquiry);
            return Json.obj("code", 200, "status", "Enquiry saved");
        });

        b.post("updateEnquiry", req -> {
            JsonObject enquiry = own(store, req, "enquiries", req.requireParam("enquiry_id"), "Enquiry not found");
            copy(req, enquiry, ENQUIRY_FIELDS);
            if (req.param("open") != null) enquiry.addProperty("open", Boolean.parseBoolean(req.param("open")));
            store.save("enquiries", enquiry);
            return Json.obj("code", 200, "status", "Enquiry updated");
        });

        b.post("deleteEnquiry", req -> {
            store.remove("enquiries", Json.str(own(store, req, "enquiries", req.requireParam("enquiry_id"),
                    "Enquiry not found"), "_id"));
            return Json.obj("code", 200, "status", "Enquiry deleted");
        });

        b.get("getFollowUp", req -> {
            List<JsonObject> enquiries = ofInstitute(store, req, "enquiries");
            enquiries.sort(Comparator.comparing(e -> Json.str(e, "follow_up_date")));
            return Json.obj("code", 200, "status", "success", "enquiries", enquiries);
        });

        // A student with that number (the dialog sends it as shown, "+91 ...") joins the batch; a new number
        // becomes a student without a password, named after the enquiry, who sets one at first login.
        b.post("addToBatch", req -> {
            String institute = Json.str(req.requireUser(), "institute_id");
            JsonObject batch = store.findById("batches", req.requireParam("batch_id"));
            if (batch == null || !institute.equals(Json.str(batch, "institute_id")))
                throw new ApiError(404, "Batch not found");
            String digits = req.requireParam("phone_number").replaceAll("\\D", "");
            if (digits.length() < 10) throw new ApiError(400, "Please enter a proper 10 digit mobile number");
            String phone = digits.substring(digits.length() - 10);
            JsonObject student = store.findOne("users", u -> phone.equals(Json.str(u, "phone_number"))
                    && institute.equals(Json.str(u, "institute_id")));
            if (student == null) {
                JsonObject enquiry = store.findOne("enquiries", e -> phone.equals(Json.str(e, "phone_number"))
                        && institute.equals(Json.str(e, "institute_id")));
                student = store.insert("users", Json.obj("type", "S", "admin", false,
                        "name", enquiry != null ? Json.str(enquiry, "name") : phone, "phone_number", phone,
                        "institute_id", institute, "created_at", Json.now()));
            } else if (!"S".equals(Json.str(student, "type"))) {
                throw new ApiError(400, "This number does not belong to a student");
            }
            String studentId = Json.str(student, "_id");
            if (store.findOne("enrolments", e -> studentId.equals(Json.str(e, "student_id"))
                    && Json.str(batch, "_id").equals(Json.str(e, "batch_id"))) == null) {
                store.insert("enrolments", Json.obj("batch_id", Json.str(batch, "_id"), "student_id", studentId,
                        "status", "active", "created_at", Json.now()));
            }
            return Json.obj("code", 200, "status", "Student added to the batch");
        });

        // ---- gallery: type 0 a photo (link = stored file), type 1 a video (link = its URL)
        b.get("getAllGalleryPhotos", req -> {
            List<JsonObject> uploads = ofInstitute(store, req, "gallery");
            uploads.sort(Comparator.comparing((JsonObject g) -> Json.str(g, "created_at")).reversed());
            return Json.obj("code", 200, "uploads", uploads);
        });

        b.post("uploadFileInGallery", req -> {
            JsonObject user = req.requireUser();
            Request.Upload file = req.file("file");
            if (file == null || file.size() == 0) throw new ApiError(400, "Please pick an image");
            store.insert("gallery", Json.obj("institute_id", Json.str(user, "institute_id"), "type", 0,
                    "link", b.storeFile(file), "name", req.requireParam("name"),
                    "description", req.param("description", ""), "created_at", Json.now()));
            return Json.obj("code", 200, "status", "Photo uploaded");
        });

        b.post("uploadVideoInGallery", req -> {
            JsonObject user = req.requireUser();
            store.insert("gallery", Json.obj("institute_id", Json.str(user, "institute_id"), "type", 1,
                    "link", req.requireParam("video_url"), "name", req.requireParam("name"),
                    "description", req.param("description", ""), "created_at", Json.now()));
            return Json.obj("code", 200, "status", "Video added");
        });

        b.post("deleteGalleryPhoto", req -> {
            store.remove("gallery", Json.str(own(store, req, "gallery", req.requireParam("photo_id"),
                    "Photo not found"), "_id"));
            return Json.obj("code", 200, "status", "Deleted successfully");
        });

        b.post("editGalleryPhoto", req -> {
            JsonObject photo = own(store, req, "gallery", req.requireParam("photo_id"), "Photo not found");
            photo.addProperty("name", req.requireParam("name"));
            photo.addProperty("description", req.requireParam("description"));
            store.save("gallery", photo);
            return Json.obj("code", 200, "status", "Updated successfully");
        });

        // ---- refer and earn: a referral starts "Pending"; the institute's staff move it on
        b.post("teacherNewReferResponse", req -> {
            JsonObject user = req.requireUser();
            String phone = req.requireParam("phone").replaceAll("\\s", "");
            if (!phone.matches("[0-9]{10}")) throw new ApiError(400, "Please enter a proper 10 digit mobile number");
            store.insert("referrals", Json.obj("user_id", Json.str(user, "_id"),
                    "institute_id", Json.str(user, "institute_id"), "name", req.requireParam("name"),
                    "institute", req.requireParam("institute"), "phone_number", phone,
                    "address", req.requireParam("address"), "state", "Pending", "created_at", Json.now()));
            return Json.obj("code", 200, "status", "Referral added");
        });

        b.get("teacherPreviousReferListResponse", req -> Json.obj("code", 200,
                "teacherReferralDataModel", store.find("referrals", "user_id", req.userId())));

        b.post("teacherPreviousReferDeleteResponse", req -> {
            JsonObject referral = store.findById("referrals", req.requireParam("referral_id"));
            if (referral == null || !req.userId().equals(Json.str(referral, "user_id")))
                throw new ApiError(404, "Referral not found");
            store.remove("referrals", Json.str(referral, "_id"));
            return Json.obj("code", 200, "status", "Referral removed");
        });

        // ---- faculty: a new teacher has no password yet and sets one at first login
        b.post("userNewTeacherResponse", req -> {
            String institute = Json.str(req.requireUser(), "institute_id");
            String phone = req.requireParam("phone_number").replaceAll("\\s", "");
            if (!phone.matches("[0-9]{10}")) throw new ApiError(400, "Please enter a proper 10 digit mobile number");
            if (store.findOne("users", u -> phone.equals(Json.str(u, "phone_number"))
                    && institute.equals(Json.str(u, "institute_id"))) != null)
                throw new ApiError(400, "This number is already registered");
            JsonObject allow = req.jsonObject().has("allow") ? req.jsonObject().getAsJsonObject("allow") : new JsonObject();
            allow.remove("admin");
            store.insert("users", Json.obj("type", "T", "admin", false, "name", req.requireParam("name"),
                    "phone_number", phone, "institute_id", institute, "allow", allow, "created_at", Json.now()));
            return Json.obj("code", 200, "status", "success", "message", "Teacher added");
        });

        // Per batch of the teacher: the classes held (attendance taken) and those the teacher took.
        b.get("getTeacherReport", req -> {
            JsonObject teacher = member(store, req, req.requireParam("teacher_id"), "T", "Teacher not found");
            String teacherId = Json.str(teacher, "_id");
            JsonArray report = new JsonArray();
            for (JsonObject batch : store.find("batches", bt -> teachers(bt).contains(teacherId))) {
                JsonArray attendance = new JsonArray();
                int attended = 0;
                for (JsonObject a : store.find("attendance", "batch_id", Json.str(batch, "_id"))) {
                    JsonObject marked = a.has("teacher") && a.get("teacher").isJsonObject() ? a.getAsJsonObject("teacher") : null;
                    boolean present = marked != null && teacherId.equals(Json.str(marked, "id"))
                            && marked.has("present") && marked.get("present").getAsBoolean();
                    if (present) attended++;
                    attendance.add(Json.obj("date", Json.str(a, "date"), "teacher", Json.obj("present", present)));
                }
                report.add(Json.obj("batch_name", Json.str(batch, "name"),
                        "classes_attended", attended + "/" + attendance.size(),
                        "enable_attendance", true, "attendance", attendance));
            }
            return Json.obj("code", 200, "data", Json.obj("report", report), "teacher", Json.obj(
                    "name", Json.str(teacher, "name"), "profileimage", Json.str(teacher, "profileimage"),
                    "allow", allow(teacher)));
        });

        b.post("update_permission", req -> {
            JsonObject teacher = member(store, req, req.requireParam("teacher_id"), "T", "Teacher not found");
            JsonObject allow = req.jsonObject().has("allow") ? req.jsonObject().getAsJsonObject("allow") : new JsonObject();
            boolean admin = allow.has("admin") && allow.get("admin").getAsBoolean();
            allow.remove("admin");
            store.modify("users", Json.str(teacher, "_id"), u -> {
                u.add("allow", allow);
                u.addProperty("admin", admin);
            });
            return Json.obj("code", 200, "status", "Permissions updated");
        });

        b.post("teacherDeleteResponse", req -> {
            JsonObject teacher = member(store, req, req.requireParam("teacher_id"), "T", "Teacher not found");
            if (Json.str(teacher, "_id").equals(req.userId())) throw new ApiError(400, "You cannot remove yourself");
            store.remove("users", Json.str(teacher, "_id"));
            return Json.obj("code", 200, "status", "success", "message", "Teacher removed");
        });

        // ---- students: a student's report per enrolled batch, purchases and profile
        b.get("getStudentReport", req -> {
            JsonObject student = member(store, req, req.requireParam("student_id"), "S", "Student not found");
            String studentId = Json.str(student, "_id");
            JsonArray report = new JsonArray();
            for (JsonObject enrolment : store.find("enrolments", "student_id", studentId)) {
                JsonObject batch = store.findById("batches", Json.str(enrolment, "batch_id"));
                if (batch == null) continue;
                String batchId = Json.str(batch, "_id");
                JsonArray attendance = new JsonArray();
                int present = 0;
                for (JsonObject a : store.find("attendance", "batch_id", batchId)) {
                    JsonObject entry = null;
                    if (a.has("students")) for (JsonElement s : a.getAsJsonArray("students"))
                        if (studentId.equals(Json.str(s.getAsJsonObject(), "id"))) entry = s.getAsJsonObject();
                    boolean here = entry != null && entry.has("present") && entry.get("present").getAsBoolean();
                    if (here) present++;
                    attendance.add(Json.obj("date", Json.str(a, "date"), "student",
                            entry == null ? null : Json.obj("present", here)));
                }
                JsonArray tests = new JsonArray();
                double percent = 0;
                for (JsonObject t : store.find("test_results", r -> studentId.equals(Json.str(r, "student_id"))
                        && batchId.equals(Json.str(store.findById("tests", Json.str(r, "test_id")), "batch_id")))) {
                    double scored = t.get("marks_scored").getAsDouble(), total = t.get("total_marks").getAsDouble();
                    percent += total > 0 ? scored * 100 / total : 0;
                    tests.add(Json.obj("_id", Json.str(t, "_id"), "marks_scored", scored, "total_marks", total,
                            "name", Json.str(store.findById("tests", Json.str(t, "test_id")), "name"),
                            "created_at", Json.str(t, "created_at"), "batch_name", Json.str(batch, "name")));
                }
                JsonArray teachers = new JsonArray();
                for (String id : teachers(batch)) {
                    JsonObject t = store.findById("users", id);
                    if (t != null) teachers.add(Json.obj("name", Json.str(t, "name")));
                }
                boolean feeDue = feeDue(store, studentId);
                report.add(Json.obj("name", Json.str(batch, "name"),
                        "attendance_percentage", attendance.size() == 0 ? 0 : present * 100.0 / attendance.size(),
                        "test_average", tests.size() == 0 ? 0 : percent / tests.size(), "fee_due", feeDue,
                        "teachers", teachers, "attendance", attendance, "test_results", tests));
            }
            JsonArray purchases = new JsonArray();
            for (JsonObject p : store.find("purchases", "student_id", studentId)) {
                JsonObject course = store.findById("courses", Json.str(p, "course_id"));
                JsonObject batch = store.findById("batches", Json.str(p, "batch_id"));
                purchases.add(Json.obj("type", Json.str(p, "type"), "amount", p.get("amount"),
                        "gateway_type", Json.str(p, "gateway_type"), "status", Json.str(p, "status"),
                        "created_at", Json.str(p, "created_at"),
                        "course_id", course == null ? null : Json.obj("_id", Json.str(course, "_id"),
                                "name", Json.str(course, "name")),
                        "batch", batch == null ? null : Json.obj("batch_id", Json.obj("name", Json.str(batch, "name")))));
            }
            student.remove("password");
            JsonObject institute = store.findById("institutes", Json.str(student, "institute_id"));
            student.add("institute_id", Json.obj("_id", Json.str(institute, "_id"), "name", Json.str(institute, "name")));
            for (String section : new String[]{"personal_info", "educational_info"})
                if (!student.has(section)) student.add(section, new JsonObject());
            return Json.obj("code", 200, "data", Json.obj("report", report, "purchases", purchases),
                    "student", student);
        });

        b.post("updateProfileByTeacher", req -> {
            JsonObject student = member(store, req, req.requireParam("student_id"), "S", "Student not found");
            JsonObject body = req.fields();
            store.modify("users", Json.str(student, "_id"), u -> {
                for (String f : new String[]{"name", "email", "joining_date"})
                    if (body.has(f)) u.add(f, body.get(f));
                section(u, "personal_info", body, PERSONAL_INFO, false);
                section(u, "educational_info", body, EDUCATIONAL_INFO, false);
            });
            return Json.obj("code", 200, "status", "Profile updated");
        });

        b.post("updateProfileImageByTeacher", req -> {
            JsonObject student = member(store, req, req.requireParam("student_id"), "S", "Student not found");
            if (Boolean.parseBoolean(req.param("remove_image", "false")))
                store.modify("users", Json.str(student, "_id"), u -> u.remove("profileimage"));
            return Json.obj("code", 200, "status", "Profile image removed");
        });

        // ---- the institute's store as its teachers see it
        b.get("getStoreList", req -> {
            JsonArray courses = new JsonArray();
            for (JsonObject c : ofInstitute(store, req, "courses")) {
                c.add("teacher_id", Json.obj("_id", Json.str(c, "teacher_id")));
                courses.add(c);
            }
            return Json.obj("code", 200, "status", "success", "courses", courses);
        });

        b.get("getStoreDetail", req -> {
            JsonObject course = own(store, req, "courses", req.requireParam("course_id"), "Course not found");
            List<JsonObject> sales = store.find("purchases", p -> Json.str(course, "_id").equals(Json.str(p, "course_id"))
                    && "success".equals(Json.str(p, "status")));
            sales.sort(Comparator.comparing((JsonObject p) -> Json.str(p, "created_at")).reversed());
            JsonArray data = new JsonArray();
            for (JsonObject p : sales)
                data.add(Json.obj("amount", p.get("amount"), "created_at", Json.str(p, "created_at")));
            return Json.obj("code", 200, "status", "success", "data", data);
        });

        b.post("editCourse", req -> {
            JsonObject course = own(store, req, "courses", req.requireParam("course_id"), "Course not found");
            JsonObject teacher = member(store, req, req.requireParam("teacher_id"), "T", "Teacher not found");
            course.addProperty("name", req.requireParam("name"));
            course.add("cost", Json.obj("base", req.intParam("price", 0), "discount", req.intParam("percentage", 0)));
            course.addProperty("teacher_id", Json.str(teacher, "_id"));
            course.addProperty("published", Boolean.parseBoolean(req.param("published", "false")));
            Request.Upload file = req.file("file");
            if (file != null && file.size() > 0) course.addProperty("picture", b.storeFile(file));
            store.save("courses", course);
            return Json.obj("code", 200, "status", "Course updated");
        });

        // ---- own profile, the institute's info, logo, banners and security settings
        b.get("userProfileResponseTeacher", req -> {
            JsonObject user = req.requireUser();
            JsonObject institute = store.findById("institutes", Json.str(user, "institute_id"));
            // the profile screens read these sections without checking for them
            for (String section : new String[]{"settings", "contact_info", "social_media"})
                if (!institute.has(section)) institute.add(section, new JsonObject());
            JsonObject answer = Json.obj("_id", Json.str(user, "_id"), "name", Json.str(user, "name"),
                    "profileimage", Json.str(user, "profileimage"), "phone_number", Json.str(user, "phone_number"),
                    "email", Json.str(user, "email"), "gender", Json.str(user, "gender"),
                    "joining_date", Json.str(user, "joining_date"), "enrolled", user.has("fp_data"),
                    "institute_id", institute, "allow", allow(user), "device_settings", user.get("device_settings"),
                    "personal_info", user.get("personal_info"), "educational_info", user.get("educational_info"));
            return Json.obj("code", 200, "user", answer);
        });

        b.post("teacherProfileUpdateResponse", req -> {
            JsonObject body = req.fields();
            store.modify("users", req.userId(), u -> {
                section(u, "device_settings", body, DEVICE_SETTINGS, true);
                for (String f : new String[]{"name", "email", "gender", "joining_date"})
                    if (body.has(f)) u.add(f, body.get(f));
                section(u, "personal_info", body, PERSONAL_INFO, false);
                section(u, "educational_info", body, EDUCATIONAL_INFO, false);
            });
            return Json.obj("code", 200, "status", "success", "message", "Profile updated");
        });

        b.post("teacherProfileInstituteUpdateResponse", req -> {
            JsonObject body = req.fields();
            store.modify("institutes", Json.str(req.requireUser(), "institute_id"), i -> {
                section(i, "settings", body, INSTITUTE_SETTINGS, true);
                section(i, "social_media", body, SOCIAL_MEDIA, false);
                if (body.has("email")) section(i, "contact_info", body, Set.of("email"), false);
                for (String f : new String[]{"name", "ticker", "address", "address_pin_code", "contact_number"})
                    if (body.has(f)) i.add(f, body.get(f));
            });
            return Json.obj("code", 200, "status", "success", "message", "Institute updated");
        });

        b.post("teacherDocumentUpdateResponse", req -> {
            String path = b.storeFile(image(req));
            store.modify("users", req.userId(), u -> u.addProperty("profileimage", path));
            return Json.obj("code", 200, "url", path);
        });

        // type "photo" is the institute's logo, "banner1" to "banner5" the student home banners
        b.post("teacherInstituteDocumentUpdateResponse", req -> {
            String type = req.requireParam("type");
            String field = type.equals("photo") ? "picture"
                    : type.matches("banner[1-5]") ? "student_home_banner_" + type.charAt(6) : null;
            if (field == null) throw new ApiError(400, "Unknown image type");
            String path = b.storeFile(image(req));
            store.modify("institutes", Json.str(req.requireUser(), "institute_id"), i -> i.addProperty(field, path));
            return Json.obj("code", 200, "url", path);
        });

        b.post("profileupdate", req -> {
            String token = req.requireParam("fcm_token");
            store.modify("users", req.userId(), u -> u.addProperty("fcm_token", token));
            return Json.obj("code", 200, "status", "success");
        });
    }

    /** The documents of a collection that belong to the caller's institute. */
    private static List<JsonObject> ofInstitute(Store store, Request req, String collection) {
        return store.find(collection, "institute_id", Json.str(req.requireUser(), "institute_id"));
    }

    /** A document of the caller's institute, else 404 with the message. */
    private static JsonObject own(Store store, Request req, String collection, String id, String notFound) {
        JsonObject doc = store.findById(collection, id);
        if (doc == null || !Json.str(req.requireUser(), "institute_id").equals(Json.str(doc, "institute_id")))
            throw new ApiError(404, notFound);
        return doc;
    }

    /** A user of that type in the caller's institute, else 404 with the message. */
    private static JsonObject member(Store store, Request req, String id, String type, String notFound) {
        JsonObject user = own(store, req, "users", id, notFound);
        if (!type.equals(Json.str(user, "type"))) throw new ApiError(404, notFound);
        return user;
    }

    /** The ids in a batch's teachers. */
    private static List<String> teachers(JsonObject batch) {
        List<String> ids = new java.util.ArrayList<>();
        JsonElement e = batch.get("teachers");
        if (e != null && e.isJsonArray()) for (JsonElement id : e.getAsJsonArray()) ids.add(id.getAsString());
        else if (e != null && e.isJsonPrimitive()) ids.add(e.getAsString());
        return ids;
    }

    /** A teacher's permission flags with "admin", as the login hands them out. */
    private static JsonObject allow(JsonObject teacher) {
        JsonObject allow = teacher.has("allow") ? teacher.getAsJsonObject("allow").deepCopy() : new JsonObject();
        allow.addProperty("admin", teacher.has("admin") && teacher.get("admin").getAsBoolean());
        return allow;
    }

    private static void copy(Request req, JsonObject doc, Set<String> fields) {
        for (String f : fields) if (req.param(f) != null) doc.addProperty(f, req.param(f));
    }

    /** Copies the given keys of a request into a nested object of the document ("true"/"false" as booleans). */
    private static void section(JsonObject doc, String name, JsonObject body, Set<String> keys, boolean flags) {
        JsonObject section = doc.has(name) && doc.get(name).isJsonObject() ? doc.getAsJsonObject(name) : new JsonObject();
        boolean changed = false;
        for (String k : keys) {
            if (!body.has(k) || body.get(k).isJsonNull()) continue;
            String v = body.get(k).getAsString();
            if (flags) section.addProperty(k, Boolean.parseBoolean(v));
            else if (k.startsWith("marks_")) section.addProperty(k, Double.parseDouble(v));
            else section.addProperty(k, v);
            changed = true;
        }
        if (changed) doc.add(name, section);
    }

    private static Request.Upload image(Request req) {
        req.requireUser();
        Request.Upload file = req.file("file");
        if (file == null || file.size() == 0) throw new ApiError(400, "Please pick an image");
        return file;
    }

    /**
     * Whether an installment of a fee group the student is in has passed its due date unpaid (the fee
     * area's fee_groups and fee_payments).
     */
    private static boolean feeDue(Store store, String studentId) {
        String now = Json.now();
        for (JsonObject group : store.find("fee_groups", g -> g.has("students")
                && g.getAsJsonArray("students").contains(new JsonPrimitive(studentId)))) {
            for (JsonElement i : group.getAsJsonArray("installments")) {
                String installment = Json.str(i.getAsJsonObject(), "_id");
                String due = Json.str(i.getAsJsonObject(), "due_date");
                if (due != null && due.compareTo(now) < 0 && store.findOne("fee_payments", pay ->
                        installment.equals(Json.str(pay, "installment_id")) && studentId.equals(Json.str(pay, "student_id"))) == null)
                    return true;
            }
        }
        return false;
    }
}
