package com.melderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The dashboards' session calls: the push token a dashboard registers, the student's device
 * protection settings, and the student home's banners.
 */
public class HomeArea implements Area {

    @Override
    public void register(Backend b) {
        Store store = b.store();

        // Students and parents register the device's push token here (teachers use profileupdate).
        b.post("updateFCMStudent", req -> {
            String token = req.requireParam("fcm_token");
            store.modify("users", req.userId(), u -> u.addProperty("fcm_token", token));
            return Json.obj("code", 200, "status", "success");
        });

        // The institute's protection switches (its "settings", as the teacher's security tab sets
        // them) and the packages that must not be installed beside the app.
        b.get("getAppsPackage", req -> {
            JsonObject institute = institute(store, req.requireUser());
            if (!institute.has("settings")) institute.add("settings", new JsonObject());
            JsonArray packages = institute.has("app_packages") ? institute.getAsJsonArray("app_packages") : new JsonArray();
            return Json.obj("code", 200, "status", "success", "data", packages, "settings", institute);
        });

        // The banners the teacher uploaded for the student home (student_home_banner_1..5); none
        // uploaded yet: no banners.
        b.get("studentHomeResponse", req -> {
            JsonObject institute = institute(store, req.requireUser());
            JsonObject banners = Json.obj("_id", Json.str(institute, "_id"));
            for (int i = 1; i <= 5; i++) {
                String banner = Json.str(institute, "student_home_banner_" + i);
                if (banner != null) banners.addProperty("student_home_banner_" + i, banner);
            }
            return Json.obj("code", 200, "status", "success", "banners", banners.size() > 1 ? banners : null);
        });
    }

    private static JsonObject institute(Store store, JsonObject user) {
        JsonObject institute = store.findById("institutes", Json.str(user, "institute_id"));
        if (institute == null) throw new ApiError(404, "Institute not found");
        return institute;
    }
}
