package com.melderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Attendance, fingerprint enrolment and matching, fee groups, payments and expenses.
 * <p>
 * One attendance record per batch and day (collection {@code attendance}): the teacher screens take and
 * retake it, the older screen and the fingerprint reader mark on it. Fee groups hold installments; a
 * payment of an installment by a student ({@code fee_payments}) moves it from due or upcoming to paid.
 */
public class AttendanceFeeArea implements Area {

    @Override
    public void register(Backend b) {
        Store store = b.store();

        // ---- attendance

        b.get("getFreeStudent", req -> {
            req.requireUser();
            JsonArray students = new JsonArray();
            for (JsonObject s : batchStudents(store, batch(store, req.requireParam("batch_id")))) {
                students.add(studentRef(s, true));
            }
            return Json.obj("code", 200, "status", "success", "students", students);
        });

        b.post("takeAttendance", req -> {
            JsonObject user = req.requireUser();
            JsonObject batch = batch(store, req.requireParam("attendance_id"));
            JsonObject record = dayRecord(store, batch, req.requireParam("date"));
            store.modify("attendance", Json.str(record, "_id"), r -> {
                r.addProperty("date", req.param("date"));
                r.add("students", marks(req.jsonObject().get("students")));
                taken(r, user);
            });
            return Json.obj("code", 200, "status", "Attendance saved");
        });

        b.post("reTakeAttendance", req -> {
            req.requireUser();
            JsonObject record = store.findById("attendance", req.requireParam("attendance_id"));
            if (record == null) throw new ApiError(404, "Attendance not found");
            store.modify("attendance", Json.str(record, "_id"), r -> r.add("students", marks(req.jsonObject().get("students"))));
            return Json.obj("code", 200, "status", "Attendance updated");
        });

        b.get("getAttendanceList", req -> {
            req.requireUser();
            List<JsonObject> records = takenBetween(store, req);
            int present = 0, all = 0;
            JsonArray attendance = new JsonArray();
            for (JsonObject r : records) {
                JsonArray students = new JsonArray();
                for (JsonElement e : r.getAsJsonArray("students")) {
                    JsonObject m = e.getAsJsonObject();
                    boolean p = m.get("present").getAsBoolean();
                    present += p ? 1 : 0;
                    all++;
                    students.add(Json.obj("id", studentRef(store.findById("users", Json.str(m, "id")), false), "present", p));
                }
                attendance.add(Json.obj("_id", Json.str(r, "_id"), "date", Json.str(r, "date"),
                        "taken_at", Json.str(r, "taken_at"), "taken_by", Json.obj("name", name(store, Json.str(r, "taken_by"))),
                        "students", students));
            }
            return Json.obj("code", 200, "status", "success", "percentage", all == 0 ? 0 : present * 100f / all,
                    "attendance", attendance);
        });

        b.get("getAllStudentAttendanceList", req -> {
            req.requireUser();
            Map<String, int[]> counts = new LinkedHashMap<>();
            for (JsonObject r : takenBetween(store, req)) {
                for (JsonElement e : r.getAsJsonArray("students")) {
                    JsonObject m = e.getAsJsonObject();
                    counts.computeIfAbsent(Json.str(m, "id"), k -> new int[2])[m.get("present").getAsBoolean() ? 0 : 1]++;
                }
            }
            JsonArray students = new JsonArray();
            counts.forEach((id, c) -> {
                JsonObject s = store.findById("users", id);
                students.add(Json.obj("id", id, "name", Json.str(s, "name"), "profileimage", Json.str(s, "profileimage"),
                        "present", c[0], "absent", c[1]));
            });
            return Json.obj("code", 200, "status", "success", "students", students);
        });

        b.get("attendancelistresponse", req -> {
            req.requireUser();
            JsonObject r = dayRecord(store, batch(store, req.requireParam("batch_id")), req.requireParam("date"));
            JsonArray students = new JsonArray();
            for (JsonElement e : r.getAsJsonArray("students")) {
                JsonObject m = e.getAsJsonObject();
                students.add(Json.obj("id", studentRef(store.findById("users", Json.str(m, "id")), false), "present", m.get("present")));
            }
            JsonObject teacher = r.getAsJsonObject("teacher");
            return Json.obj("code", 200, "status", "success", "attendance", Json.obj("_id", Json.str(r, "_id"),
                    "status", r.get("status"), "taken_by", Json.obj("name", name(store, Json.str(r, "taken_by"))),
                    "teacher", teacher == null ? null : Json.obj("id", studentRef(store.findById("users", Json.str(teacher, "id")), false),
                            "present", teacher.get("present")),
                    "students", students));
        });

        b.post("attendancesaveresponse", req -> {
            JsonObject user = req.requireUser();
            JsonObject record = store.findById("attendance", req.param("attendance_id", ""));
            if (record == null) throw new ApiError(404, "Attendance not found");
            store.modify("attendance", Json.str(record, "_id"), r -> {
                if (r.has("teacher")) r.getAsJsonObject("teacher").addProperty("present", Boolean.parseBoolean(req.param("teacher")));
                r.add("students", marks(req.jsonObject().get("students")));
                taken(r, user);
            });
            return Json.obj("code", 200, "status", "Attendance saved");
        });

        // ---- fingerprints: the template is kept on the user as fp_data

        b.post("fingerprintEnrollStudentResponse", req -> enrol(store, req, "student_id", "S"));
        b.post("fingerprintEnrollTeacherResponse", req -> enrol(store, req, "teacher_id", "T"));

        b.get("fingerprintAttendanceBatchResponse", req -> {
            JsonObject user = req.requireUser();
            String institute = Json.str(user, "institute_id");
            JsonArray batches = new JsonArray();
            for (JsonObject batch : store.find("batches", "institute_id", institute)) {
                List<String> teachers = strings(batch.get("teachers"));
                JsonObject teacher = teachers.isEmpty() ? null : store.findById("users", teachers.get(0));
                if (teacher == null) continue;  // the screen lists each batch under its teacher
                JsonArray students = new JsonArray();
                for (JsonObject s : batchStudents(store, batch)) students.add(Json.obj("id", printRef(s)));
                String start = Json.str(batch, "start_date");
                int time = start != null && start.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d.*")
                        ? Integer.parseInt(start.substring(11, 13)) * 60 + Integer.parseInt(start.substring(14, 16)) : 0;
                batches.add(Json.obj("_id", Json.str(batch, "_id"), "subject", Json.str(batch, "name"),
                        "picture", Json.str(batch, "picture"), "time", time, "teacher_id", printRef(teacher),
                        "students", students));
            }
            JsonArray teachers = new JsonArray();
            for (JsonObject t : store.find("users", u -> "T".equals(Json.str(u, "type")) && institute.equals(Json.str(u, "institute_id")))) {
                JsonObject ref = printRef(t);
                ref.addProperty("phone_number", Json.str(t, "phone_number"));
                teachers.add(ref);
            }
            return Json.obj("code", 200, "status", "success", "batches", batches, "teachers", teachers);
        });

        b.post("fingerprintAttendanceStudentSendResponse", req -> {
            JsonObject user = req.requireUser();
            String student = req.requireParam("student_id");
            JsonObject record = dayRecord(store, batch(store, req.requireParam("batch_id")), today());
            store.modify("attendance", Json.str(record, "_id"), r -> {
                JsonObject mark = null;
                for (JsonElement e : r.getAsJsonArray("students")) {
                    if (student.equals(Json.str(e.getAsJsonObject(), "id"))) mark = e.getAsJsonObject();
                }
                if (mark == null) r.getAsJsonArray("students").add(mark = Json.obj("id", student));
                mark.addProperty("present", true);
                if (!r.has("taken_by")) taken(r, user);
                r.addProperty("status", 1);
            });
            return Json.obj("code", 200, "status", "Attendance marked");
        });

        b.post("fingerprintAttendanceTeacherSendResponse", req -> {
            req.requireUser();
            String teacher = req.requireParam("teacher_id");
            JsonObject record = dayRecord(store, batch(store, req.requireParam("batch_id")), today());
            store.modify("attendance", Json.str(record, "_id"), r -> r.add("teacher", Json.obj("id", teacher, "present", true)));
            return Json.obj("code", 200, "status", "Attendance marked");
        });

        // ---- fee groups and their payments

        b.post("createNewFeeGroup", req -> {
            JsonObject user = req.requireUser();
            String name = req.requireParam("name");
            List<String> students = req.params("students");
            JsonElement given = req.jsonObject().get("installments");
            if (students.isEmpty() || given == null || !given.isJsonArray() || given.getAsJsonArray().isEmpty())
                throw new ApiError(400, "A fee group needs students and installments");
            JsonArray installments = new JsonArray();
            for (JsonElement e : given.getAsJsonArray()) {
                JsonObject i = e.getAsJsonObject();
                installments.add(Json.obj("_id", Store.newId(), "amount", amount(Json.str(i, "amount")),
                        "due_date", Json.str(i, "due_date")));
            }
            store.insert("fee_groups", Json.obj("institute_id", Json.str(user, "institute_id"), "name", name,
                    "students", Json.arr(students), "installments", installments, "created_by", Json.str(user, "_id"),
                    "created_at", Json.now()));
            return Json.obj("code", 200, "status", "Group created");
        });

        b.get("getFeeGroupListTeacher", req -> {
            JsonObject user = req.requireUser();
            JsonArray groups = new JsonArray();
            for (JsonObject g : store.find("fee_groups", "institute_id", Json.str(user, "institute_id"))) {
                JsonArray students = new JsonArray();
                for (String id : strings(g.get("students"))) students.add(Json.obj("_id", id, "name", name(store, id)));
                groups.add(Json.obj("_id", Json.str(g, "_id"), "name", Json.str(g, "name"), "students", students,
                        "installments", g.get("installments")));
            }
            return Json.obj("code", 200, "status", "success", "fee_groups", groups);
        });

        b.get("getFeeListTeacher", req -> {
            Map<String, JsonArray> fees = fees(store, req.requireUser());
            return Json.obj("code", 200, "status", "success", "due", fees.get("due"), "upcoming", fees.get("upcoming"),
                    "paid", fees.get("paid"));
        });

        b.post("feeNewEntry", req -> {
            JsonObject user = req.requireUser();
            String installmentId = req.requireParam("installment_id");
            String student = req.requireParam("student_id");
            JsonObject group = store.findOne("fee_groups", g -> {
                for (JsonElement i : g.getAsJsonArray("installments")) {
                    if (installmentId.equals(Json.str(i.getAsJsonObject(), "_id"))) return true;
                }
                return false;
            });
            if (group == null || !strings(group.get("students")).contains(student))
                throw new ApiError(404, "This student has no such installment");
            if (payment(store, installmentId, student) != null) throw new ApiError(400, "This installment is already paid");
            store.insert("fee_payments", Json.obj("institute_id", Json.str(user, "institute_id"), "fee_group_id", Json.str(group, "_id"),
                    "installment_id", installmentId, "student_id", student, "amount", amount(req.requireParam("amount")),
                    "penalty_changed", Boolean.parseBoolean(req.param("penalty_changed")), "marked_by", Json.str(user, "_id"),
                    "marked_at", Json.now()));
            return Json.obj("code", 200, "status", "Payment recorded");
        });

        b.get("feePayDetail", req -> {
            req.requireUser();
            String student = req.requireParam("student_id");
            JsonObject group = store.findById("fee_groups", req.requireParam("fee_group_id"));
            if (group == null) throw new ApiError(404, "Fee group not found");
            JsonArray payments = new JsonArray();
            for (JsonObject p : store.find("fee_payments", p -> student.equals(Json.str(p, "student_id"))
                    && Json.str(group, "_id").equals(Json.str(p, "fee_group_id")))) {
                payments.add(Json.obj("feeinstallment_id", Json.str(p, "installment_id"), "amount", p.get("amount"),
                        "details", details(store, p)));
            }
            return Json.obj("code", 200, "status", "success", "feeinstallments", group.get("installments"), "feepayments", payments);
        });

        // ---- the older money screen: totals, a batch's installments and their payments, expenses

        b.get("feeListresponse", req -> {
            JsonObject user = req.requireUser();
            Map<String, JsonArray> fees = fees(store, user);
            int paid = total(fees.get("paid")) + batchPaymentsTotal(store, user);
            return Json.obj("code", 200, "status", "success", "feeDetails", Json.obj("duetotal", "" + total(fees.get("due")),
                    "upcomingtotal", "" + total(fees.get("upcoming")), "paidtotal", "" + paid, "duelist", fees.get("due")));
        });

        b.get("studentfeedataresponse", req -> {
            req.requireUser();
            JsonObject batch = batch(store, req.requireParam("batch_id"));
            // A batch's fees as the batch screens send them: one amount ("ot") or the months of a subscription.
            JsonObject payments = batch.has("payments") && batch.get("payments").isJsonObject() ? batch.getAsJsonObject("payments") : new JsonObject();
            JsonArray installments = new JsonArray();
            if ("ot".equals(Json.str(payments, "type"))) {
                installments.add(Json.obj("id", 1, "amount", payments.get("ot_amount")));
            } else if (payments.has("monthly") && payments.get("monthly").isJsonArray()) {
                for (JsonElement m : payments.getAsJsonArray("monthly")) {
                    if (installments.size() < 4) installments.add(Json.obj("id", installments.size() + 1, "amount", m.getAsJsonObject().get("amount")));
                }
            }
            return Json.obj("code", 200, "status", "success", "insPaid", installments);
        });

        b.post("new_payment_Reponse", req -> {
            JsonObject user = req.requireUser();
            JsonObject body = req.jsonObject();
            JsonObject details = body.has("installment_details") ? body.getAsJsonObject("installment_details") : new JsonObject();
            JsonObject batch = batch(store, Json.str(details, "batch_id"));
            String student = req.requireParam("student_id");
            if (store.findById("users", student) == null) throw new ApiError(404, "Student not found");
            int amount = amount(req.requireParam("amount"));
            if (amount <= 0) throw new ApiError(400, "Please enter amount");
            store.insert("batch_fee_payments", Json.obj("institute_id", Json.str(user, "institute_id"), "batch_id", Json.str(batch, "_id"),
                    "student_id", student, "installment", details.get("id"), "complete", details.get("complete"),
                    "type", body.get("type"), "amount", amount, "marked_by", Json.str(user, "_id"), "marked_at", Json.now()));
            return Json.obj("code", 200, "status", "Payment recorded");
        });

        b.post("addNewExpense", req -> {
            JsonObject user = req.requireUser();
            float amount;
            try {
                amount = Float.parseFloat(req.requireParam("amount"));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Please enter correct amount");
            }
            store.insert("expenses", Json.obj("institute_id", Json.str(user, "institute_id"), "amount", amount,
                    "description", req.requireParam("description"), "teacher_id", Json.str(user, "_id"), "created_at", Json.now()));
            return Json.obj("code", 200, "status", "Expense added");
        });

        b.get("getExpense", req -> {
            JsonObject user = req.requireUser();
            float total = 0;
            JsonArray list = new JsonArray();
            for (JsonObject e : store.find("expenses", "institute_id", Json.str(user, "institute_id"))) {
                total += e.get("amount").getAsFloat();
                JsonObject teacher = store.findById("users", Json.str(e, "teacher_id"));
                list.add(Json.obj("amount", e.get("amount"), "description", Json.str(e, "description"),
                        "teacher_id", Json.obj("name", Json.str(teacher, "name"), "profileimage", Json.str(teacher, "profileimage"))));
            }
            Map<String, JsonArray> fees = fees(store, user);
            return Json.obj("code", 200, "status", "success", "expenses", Json.obj("total", total, "list", list),
                    "fee_details", Json.obj("duetotal", total(fees.get("due")),
                            "paidtotal", total(fees.get("paid")) + batchPaymentsTotal(store, user),
                            "upcomingtotal", total(fees.get("upcoming"))));
        });
    }

    private static JsonObject batch(Store store, String id) {
        JsonObject batch = id == null ? null : store.findById("batches", id);
        if (batch == null) throw new ApiError(404, "Batch not found");
        return batch;
    }

    /** The students with an active enrolment in the batch. */
    private static List<JsonObject> batchStudents(Store store, JsonObject batch) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : store.find("enrolments", "batch_id", Json.str(batch, "_id"))) {
            JsonObject s = "active".equals(Json.str(e, "status")) ? store.findById("users", Json.str(e, "student_id")) : null;
            if (s != null) out.add(s);
        }
        return out;
    }

    private static JsonObject studentRef(JsonObject user, boolean phone) {
        JsonObject ref = Json.obj("_id", Json.str(user, "_id"), "name", Json.str(user, "name"), "profileimage", Json.str(user, "profileimage"));
        if (phone) ref.addProperty("phone_number", Json.str(user, "phone_number"));
        return ref;
    }

    /** A user as the fingerprint screen reads one: with the enrolled template, if any. */
    private static JsonObject printRef(JsonObject user) {
        JsonObject ref = studentRef(user, false);
        ref.addProperty("institute_id", Json.str(user, "institute_id"));
        ref.addProperty("fp_data", Json.str(user, "fp_data"));
        ref.addProperty("enrolled", Json.str(user, "fp_data") != null);
        return ref;
    }

    private static String name(Store store, String userId) {
        return userId == null ? null : Json.str(store.findById("users", userId), "name");
    }

    private static JsonObject enrol(Store store, Request req, String idField, String type) {
        req.requireUser();
        JsonObject user = store.findById("users", req.requireParam(idField));
        if (user == null || !type.equals(Json.str(user, "type"))) throw new ApiError(404, "User not found");
        String template = req.requireParam("template");
        store.modify("users", Json.str(user, "_id"), u -> {
            u.addProperty("fp_data", template);
            u.addProperty("enrolled", true);
        });
        return Json.obj("code", 200, "status", "Fingerprint enrolled");
    }

    /** Today in the form the attendance screens send dates ("yyyy-MM-dd'T'HH:mm'Z'", local time). */
    private static String today() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm'Z'"));
    }

    /**
     * The batch's attendance record of that day (dates compare by their first ten characters), created
     * untaken (status 0) with the batch's first teacher and its students absent when there is none yet.
     */
    private static JsonObject dayRecord(Store store, JsonObject batch, String date) {
        String day = date.length() >= 10 ? date.substring(0, 10) : date;
        String batchId = Json.str(batch, "_id");
        JsonObject found = store.findOne("attendance", r -> batchId.equals(Json.str(r, "batch_id")) && Json.str(r, "date").startsWith(day));
        if (found != null) return found;
        JsonArray students = new JsonArray();
        for (JsonObject s : batchStudents(store, batch)) students.add(Json.obj("id", Json.str(s, "_id"), "present", false));
        JsonObject record = Json.obj("institute_id", Json.str(batch, "institute_id"), "batch_id", batchId, "date", date,
                "status", 0, "students", students);
        List<String> teachers = strings(batch.get("teachers"));
        if (!teachers.isEmpty()) record.add("teacher", Json.obj("id", teachers.get(0), "present", false));
        return store.insert("attendance", record);
    }

    private static void taken(JsonObject record, JsonObject user) {
        record.addProperty("status", 1);
        record.addProperty("taken_by", Json.str(user, "_id"));
        record.addProperty("taken_at", Json.now());
    }

    /** The marks of a request body: [{id, present}]. */
    private static JsonArray marks(JsonElement students) {
        JsonArray out = new JsonArray();
        if (students != null && students.isJsonArray()) {
            for (JsonElement e : students.getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject();
                out.add(Json.obj("id", Json.str(m, "id"), "present", m.has("present") && m.get("present").getAsBoolean()));
            }
        }
        return out;
    }

    /** The batch's taken records whose day lies from start_date to end_date (by their first ten characters). */
    private static List<JsonObject> takenBetween(Store store, Request req) {
        String batchId = req.requireParam("batch_id");
        String from = req.requireParam("start_date").substring(0, 10), to = req.requireParam("end_date").substring(0, 10);
        return store.find("attendance", r -> batchId.equals(Json.str(r, "batch_id")) && Json.matches(r.get("status"), 1)
                && Json.str(r, "date").substring(0, 10).compareTo(from) >= 0 && Json.str(r, "date").substring(0, 10).compareTo(to) <= 0);
    }

    private static List<String> strings(JsonElement array) {
        List<String> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) out.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }
        return out;
    }

    private static int amount(String text) {
        try {
            return (int) Math.round(Double.parseDouble(text.trim()));
        } catch (RuntimeException e) {
            throw new ApiError(400, "Please enter a proper amount");
        }
    }

    private static JsonObject payment(Store store, String installmentId, String studentId) {
        return store.findOne("fee_payments", p -> installmentId.equals(Json.str(p, "installment_id")) && studentId.equals(Json.str(p, "student_id")));
    }

    private static JsonObject details(Store store, JsonObject payment) {
        return Json.obj("marked_at", Json.str(payment, "marked_at"), "marked_by", Json.obj("name", name(store, Json.str(payment, "marked_by"))));
    }

    /**
     * Every installment of every fee group of the caller's institute, once per student of the group: paid
     * when the student has a payment for it, else due once its due date has passed, else upcoming.
     */
    private static Map<String, JsonArray> fees(Store store, JsonObject user) {
        Map<String, JsonArray> out = Map.of("due", new JsonArray(), "upcoming", new JsonArray(), "paid", new JsonArray());
        String now = Json.now();
        for (JsonObject g : store.find("fee_groups", "institute_id", Json.str(user, "institute_id"))) {
            for (String studentId : strings(g.get("students"))) {
                JsonObject student = store.findById("users", studentId);
                if (student == null) continue;
                for (JsonElement e : g.getAsJsonArray("installments")) {
                    JsonObject i = e.getAsJsonObject();
                    JsonObject p = payment(store, Json.str(i, "_id"), studentId);
                    JsonObject row = Json.obj("student", studentRef(student, true), "fee_group",
                            Json.obj("_id", Json.str(g, "_id"), "name", Json.str(g, "name")), "installment", i);
                    if (p != null) row.add("fee_payment", Json.obj("amount", p.get("amount"), "details", details(store, p)));
                    String due = Json.str(i, "due_date");
                    out.get(p != null ? "paid" : due != null && due.compareTo(now) < 0 ? "due" : "upcoming").add(row);
                }
            }
        }
        return out;
    }

    private static int total(JsonArray rows) {
        int sum = 0;
        for (JsonElement r : rows) sum += r.getAsJsonObject().getAsJsonObject("installment").get("amount").getAsInt();
        return sum;
    }

    private static int batchPaymentsTotal(Store store, JsonObject user) {
        int sum = 0;
        for (JsonObject p : store.find("batch_fee_payments", "institute_id", Json.str(user, "institute_id"))) sum += p.get("amount").getAsInt();
        return sum;
    }
}
