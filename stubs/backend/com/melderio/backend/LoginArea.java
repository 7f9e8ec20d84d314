package com.melderio.backend;

import com.google.gson.JsonObject;

/**
 * Login, sign-up, password reset and the device checks: the calls of the start screens.
 */
public class LoginArea implements Area {

    private static final String[] PERMISSIONS = {"enquiry_management", "announcement_create", "attendance_take",
            "attendance_retake", "batches_edit_create", "biometric_mode", "liveclass_create", "material_upload",
            "store_manage", "tests_create", "user_management", "money"};

    @Override
    public void register(Backend b) {
        Store store = b.store();

        b.post("userCheckV3", req -> {
            String phone = phone(req);
            JsonObject institute = institute(store, req);
            JsonObject user = store.findOne("users", u -> phone.equals(Json.str(u, "phone_number"))
                    && institute.get("_id").getAsString().equals(Json.str(u, "institute_id")));
            if (user == null) return Json.obj("code", 200, "status", "new user", "new_user", true);
            // A user without a password (added by a teacher) sets one through the OTP screens first.
            return Json.obj("code", 200, "status", "success", "new_user", false, "type", Json.str(user, "type"),
                    "v2", user.has("password"));
        });

        b.post("teacherLogin", req -> {
            JsonObject user = checkPassword(store, req, "T");
            JsonObject allow = user.has("allow") ? user.getAsJsonObject("allow").deepCopy() : new JsonObject();
            boolean admin = user.has("admin") && user.get("admin").getAsBoolean();
            allow.addProperty("admin", admin);
            for (String p : PERMISSIONS) if (admin || !allow.has(p)) allow.addProperty(p, admin);
            return Json.obj("code", 200, "status", "success", "data", Json.obj("jwttoken", Jwt.issue(user),
                    "user", Json.obj("_id", Json.str(user, "_id"), "name", Json.str(user, "name"),
                            "profileimage", Json.str(user, "profileimage"), "allow", allow)));
        });

        b.post("userLogin", req -> loginAnswer(store, checkPassword(store, req, req.requireParam("type").toUpperCase())));

        b.post("studentRegistration", req -> {
            String phone = phone(req);
            JsonObject institute = institute(store, req);
            String type = req.requireParam("type").toUpperCase();
            if (!type.equals("S") && !type.equals("P")) throw new ApiError(400, "Choose student or parent");
            String password = req.requireParam("password");
            if (password.length() < 6) throw new ApiError(400, "Password should be at least 6 characters long");
            if (store.findOne("users", "phone_number", phone) != null)
                throw new ApiError(400, "This number is already registered");
            JsonObject user = store.insert("users", Json.obj("type", type, "admin", false,
                    "name", req.requireParam("name"), "phone_number", phone, "email", req.param("email", ""),
                    "gender", req.param("gender", ""), "password", Store.hashPassword(password),
                    "institute_id", Json.str(institute, "_id"), "created_at", Json.now()));
            return loginAnswer(store, user);
        });

        b.post("resetPin", req -> {
            String phone = phone(req);
            JsonObject user = store.findOne("users", "phone_number", phone);
            if (user == null) throw new ApiError(404, "No user found with this number");
            // The phone sign-in service hands out "phone:<number in international form>".
            String idToken = req.param("id_token", "");
            if (!idToken.startsWith("phone:") || !idToken.replaceAll("\\D", "").endsWith(phone))
                throw new ApiError(401, "The phone number could not be verified");
            String password = req.requireParam("password");
            if (password.length() < 6) throw new ApiError(400, "Password should be at least 6 characters long");
            store.modify("users", Json.str(user, "_id"), u -> u.addProperty("password", Store.hashPassword(password)));
            return Json.obj("code", 200, "status", "Password changed");
        });

        b.post("newDevice", req -> {
            JsonObject user = req.requireUser();
            JsonObject request = store.insert("device_requests", Json.obj("user_id", Json.str(user, "_id"),
                    "imei", req.requireParam("imei"), "status", "pending", "created_at", Json.now()));
            return Json.obj("code", 200, "status", "Request sent", "request_id", Json.str(request, "_id"));
        });

        b.post("checkNewDevice", req -> {
            JsonObject user = req.requireUser();
            JsonObject request = store.findById("device_requests", req.requireParam("request_id"));
            if (request == null || !Json.str(user, "_id").equals(Json.str(request, "user_id")))
                throw new ApiError(404, "Request not found");
            switch (Json.str(request, "status")) {
                case "approved":
                    store.modify("users", Json.str(user, "_id"), u -> u.addProperty("device_imei", Json.str(request, "imei")));
                    return Json.obj("code", 200, "status", "success", "pass", true);
                case "rejected":
                    return Json.obj("code", 232, "status", "rejected", "pass", false,
                            "reason", "Your request was declined by the institute");
                default:
                    return Json.obj("code", 231, "status", "pending", "pass", false,
                            "reason", "Your request is still pending");
            }
        });

        b.post("checkDevice", req -> {
            JsonObject user = req.requireUser();
            String imei = req.requireParam("imei");
            String known = Json.str(user, "device_imei");
            if (known == null) {
                // The first device a user signs in on becomes the registered one.
                store.modify("users", Json.str(user, "_id"), u -> {
                    u.addProperty("device_imei", imei);
                    u.addProperty("device_name", req.param("device_name", ""));
                });
                known = imei;
            }
            return Json.obj("code", 200, "status", "success", "pass", known.equals(imei));
        });

        b.post("updateReport", req -> {
            JsonObject user = req.requireUser();
            store.insert("reports", Json.obj("user_id", Json.str(user, "_id"), "user_type", req.param("user_type", ""),
                    "type", req.intParam("type", 0), "seconds", Long.parseLong(req.param("seconds", "0")),
                    "item_id", req.requireParam("id"), "created_at", Json.now()));
            return Json.obj("code", 200, "status", "saved");
        });
    }

    private static String phone(Request req) {
        String phone = req.requireParam("phone").replaceAll("\\s", "");
        if (!phone.matches("[0-9]{10}")) throw new ApiError(400, "Please enter a proper 10 digit mobile number");
        return phone;
    }

    private static JsonObject institute(Store store, Request req) {
        JsonObject institute = store.findOne("institutes", "branch_code", req.param("branch_code", ""));
        if (institute == null) throw new ApiError(400, "Unknown institute");
        return institute;
    }

    /**
     * The user of that phone and role in the request's institute, if the password matches.
     */
    private static JsonObject checkPassword(Store store, Request req, String type) {
        String phone = phone(req);
        JsonObject institute = institute(store, req);
        JsonObject user = store.findOne("users", u -> phone.equals(Json.str(u, "phone_number"))
                && type.equals(Json.str(u, "type")) && Json.str(institute, "_id").equals(Json.str(u, "institute_id")));
        if (user == null) throw new ApiError(404, "No user found with such number");
        if (!Store.checkPassword(user, req.param("password", ""))) throw new ApiError(400, "Wrong password");
        return user;
    }

    private static JsonObject loginAnswer(Store store, JsonObject user) {
        JsonObject institute = store.findById("institutes", Json.str(user, "institute_id"));
        return Json.obj("code", 200, "status", "success", "data", Json.obj("jwttoken", Jwt.issue(user),
                "user", Json.obj("_id", Json.str(user, "_id"), "name", Json.str(user, "name"),
                        "profileimage", Json.str(user, "profileimage"),
                        "institute_id", Json.obj("_id", Json.str(institute, "_id"), "name", Json.str(institute, "name"),
                                "picture", Json.str(institute, "picture")))));
    }
}
