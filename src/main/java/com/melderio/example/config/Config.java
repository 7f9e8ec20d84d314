/*
 * Persists app session and settings values in one private SharedPreferences file through static
 * typed getters and setters, each bound to a fixed string key. init must run once before any other
 * method, because every accessor goes through the static preferences and editor fields that it
 * assigns. Getters return a fixed default when a key is absent. Setters stage one value on the
 * shared editor and call apply, which updates memory at once and writes to disk in the background.
 * savePreferences, clearPreferences and removeValueForKey instead finish with a synchronous commit
 * on that same editor.
 */
package com.melderio.example.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class Config {

    /**
     * Name of the preferences file shared by every accessor, so all keys below live in a single
     * XML store.
     */
    private static final String PREFERENCES = "preferences";
    /**
     * Assigned only in init; until then it is null, and every getter would throw a
     * NullPointerException.
     */
    public static SharedPreferences preferences;
    /**
     * One editor, created in init and reused by every setter and by the clear and remove helpers,
     * so changes staged through it by any caller go out with the next apply or commit.
     */
    public static SharedPreferences.Editor editor;

    /**
     * Must be called before any getter or setter, for example from the Application or first
     * Activity; calling it again replaces both fields with a fresh preferences handle and a new
     * editor.
     */
    public static void init(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's user ID.
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The editor is fetched once here rather than per write; apply and commit both clear its
        // staged changes, so reusing it for the next put is allowed.
        editor = preferences.edit();
    }

    public static String getBranchCode() {
        // Returns the empty string both when nothing was saved and when an empty string was saved,
        // so the two cases cannot be told apart here.
        return Config.preferences.getString("branch_code", "");
    }

    /**
     * Whatever its name, the parameter is simply the value stored under branch_code; apply returns
     * at once and the new value is visible to getBranchCode immediately.
     */
    public static void setBranchCode(String teacherName) {
        Config.editor.putString("branch_code", teacherName).apply();
    }

    /**
     * Reads the key teacher_name; removeValueForKey must be given that literal key, not the method
     * name, to delete this value.
     */
    public static String getUserName() {
        return Config.preferences.getString("teacher_name", "");
    }

    public static void setUserName(String teacherName) {
        Config.editor.putString("teacher_name", teacherName).apply();
    }

    public static String getTicker() {
        return Config.preferences.getString("ticker", "");
    }

    public static void setTicker(String teacherName) {
        Config.editor.putString("ticker", teacherName).apply();
    }

    /**
     * Defaults to -1 so an absent value is distinct from a stored window index of 0.
     */
    public static int getmResumeWindow() {
        return Config.preferences.getInt("mResumeWindow", -1);
    }

    public static void setmResumeWindow(int teacherName) {
        Config.editor.putInt("mResumeWindow", teacherName).apply();
    }


    public static long getmResumePosition() {
        // Defaults to -1L rather than 0, so a saved position of 0 and no saved position read
        // differently.
        return Config.preferences.getLong("mResumePosition", -1L);
    }

    public static void setmResumePosition(long teacherName) {
        Config.editor.putLong("mResumePosition", teacherName).apply();
    }


    public static String getCurrentVideoId() {
        return Config.preferences.getString("current_video_id", "");
    }

    public static void setCurrentVideoId(String teacherName) {
        Config.editor.putString("current_video_id", teacherName).apply();
    }

    public static boolean isFpEnroll() {
        // Like most boolean getters here, reports false until a value has been stored.
        return Config.preferences.getBoolean("fp_enroll", false);
    }

    public static void setFpEnroll(boolean teacherName) {
        Config.editor.putBoolean("fp_enroll", teacherName).apply();
    }

    public static String getUserNo() {
        // Reads the key teacher_no, while getUserId reads the separate key user_id.
        return Config.preferences.getString("teacher_no", "");
    }

    public static void setUserNo(String teacherName) {
        Config.editor.putString("teacher_no", teacherName).apply();
    }

    public static String getParentStudentId() {
        return Config.preferences.getString("parentStudentId", "");
    }


    public static void setParentStudentId(String teacherName) {
        Config.editor.putString("parentStudentId", teacherName).apply();
    }

    public static String getInstituteName() {
        return Config.preferences.getString("institute_name", "");
    }

    public static void setInstituteName(String teacherName) {
        Config.editor.putString("institute_name", teacherName).apply();
    }

    public static String getInstitudeId() {
        // Stored under institute_id; the method name is used as it stands.
        return Config.preferences.getString("institute_id", "");
    }

    public static void setInstitudeId(String teacherName) {
        Config.editor.putString("institute_id", teacherName).apply();
    }

    public static String getInstitudeImage() {
        return Config.preferences.getString("institute_icon", "");
    }

    public static void setInstitudeImage(String teacherName) {
        Config.editor.putString("institute_icon", teacherName).apply();
    }

    public static String getUserId() {
        return Config.preferences.getString("user_id", "");
    }

    public static void setUserId(String teacherName) {
        Config.editor.putString("user_id", teacherName).apply();
    }

    public static String getMobile() {
        return Config.preferences.getString("phone_number", "");
    }

    public static void setMobile(String teacherName) {
        Config.editor.putString("phone_number", teacherName).apply();
    }

    public static String getInstituteAddress() {
        return Config.preferences.getString("institute_add", "");
    }

    public static void setInstituteAddress(String teacherName) {
        Config.editor.putString("institute_add", teacherName).apply();
    }

    public static String getUserImage() {
        return Config.preferences.getString("image_teacher", "");
    }

    public static void setUserImage(String teacherName) {
        Config.editor.putString("image_teacher", teacherName).apply();
    }


    public static String getUserType() {
        return Config.preferences.getString("type", "");
    }

    public static void setUserType(String teacherName) {
        Config.editor.putString("type", teacherName).apply();
    }

    public static boolean getIsBoarding() {
        // Unlike the other boolean getters in this class, defaults to true, so it returns true on
        // a fresh install or after clearPreferences until setIsBoarding(false) is called.
        return Config.preferences.getBoolean("boarding", true);
    }

    public static void setIsBoarding(boolean teacherName) {
        Config.editor.putBoolean("boarding", teacherName).apply();
    }


    public static String getBoardingId() {
        return Config.preferences.getString("boarding_id", "");
    }

    public static void setBoardingId(String teacherName) {
        Config.editor.putString("boarding_id", teacherName).apply();
    }

    public static String getEmail() {
        return Config.preferences.getString("email", "");
    }

    public static void setEmail(String teacherName) {
        Config.editor.putString("email", teacherName).apply();
    }


    public static long getRequestTime() {
        // Defaults to 0L, not -1L as the other timestamp-style longs here do, so a missing request
        // time reads as the epoch.
        return Config.preferences.getLong("time_request", 0L);
    }

    public static void setRequestTime(long teacherName) {
        Config.editor.putLong("time_request", teacherName).apply();
    }

    public static boolean getNewDevice() {
        return Config.preferences.getBoolean("new_device", false);
    }

    public static void setNewDevice(boolean teacherName) {
        Config.editor.putBoolean("new_device", teacherName).apply();
    }


    public static boolean getNewDeviceRequest() {
        return Config.preferences.getBoolean("new_device_request", false);
    }

    public static void setNewDeviceRequest(boolean teacherName) {
        Config.editor.putBoolean("new_device_request", teacherName).apply();
    }

    public static String getRequestId() {
        return Config.preferences.getString("request_id", "");
    }

    public static void setRequestId(String teacherName) {
        Config.editor.putString("request_id", teacherName).apply();
    }

    public static String getJwtToken() {
        // Returns the stored token string or empty when none was saved; the value lives in plain
        // SharedPreferences alongside the other keys.
        return Config.preferences.getString("jwtToken", "");
    }

    public static void setJwtToken(String teacherName) {
        Config.editor.putString("jwtToken", teacherName).apply();
    }

    public static String getAppPackageList() {
        return Config.preferences.getString("package", "");
    }

    public static void setAppPackageList(String teacherName) {
        Config.editor.putString("package", teacherName).apply();
    }

    public static String getFcmToken() {
        return Config.preferences.getString("fcmToken", "");
    }

    public static void setFcmToken(String teacherName) {
        Config.editor.putString("fcmToken", teacherName).apply();
    }

    public static String getCurrentStudentId() {
        return Config.preferences.getString("currentStudentId", "");
    }

    public static void setCurrentStudentId(String teacherName) {
        Config.editor.putString("currentStudentId", teacherName).apply();
    }

    public static long getAppOpenTime() {
        // Defaults to -1L; for example, after setAppOpenTime(1500L) this returns 1500, and before
        // any call it returns -1.
        return Config.preferences.getLong("appopentime", -1L);
    }

    public static void setAppOpenTime(long teacherName) {
        Config.editor.putLong("appopentime", teacherName).apply();
    }

    public static String getCurrentParentChildrenData() {
        return Config.preferences.getString("current_parent_children_data", "");
    }

    public static void setCurrentParentChildrenData(String teacherName) {
        Config.editor.putString("current_parent_children_data", teacherName).apply();
    }


    public static String getSelectedBatchId() {
        return Config.preferences.getString("select_batch", "");
    }

    public static void setSelectedBatchId(String teacherName) {
        Config.editor.putString("select_batch", teacherName).apply();
    }


    public static String getSelectedBatchType() {
        return Config.preferences.getString("batch_type", "");
    }

    public static void setSelectedBatchType(String teacherName) {
        Config.editor.putString("batch_type", teacherName).apply();
    }

    public static String getSelectedBatchName() {
        return Config.preferences.getString("select_batch_name", "");
    }

    public static void setSelectedBatchName(String teacherName) {
        Config.editor.putString("select_batch_name", teacherName).apply();
    }


    public static String getSelectedBatchImage() {
        return Config.preferences.getString("select_batch_image", "");
    }

    public static void setSelectedBatchImage(String teacherName) {
        Config.editor.putString("select_batch_image", teacherName).apply();
    }

    public static boolean getIsEnrolledInBatch() {
        // Reads select_batch_enrolled, which is grouped by key with the other select_batch values
        // but is a boolean rather than a string.
        return Config.preferences.getBoolean("select_batch_enrolled", false);
    }

    public static void setIsEnrolledInBatch(boolean teacherName) {
        Config.editor.putBoolean("select_batch_enrolled", teacherName).apply();
    }


    public static boolean getIsAdmin() {
        // This and the permission-style flags that follow all default to false, so none is treated
        // as granted until its setter has stored true.
        return Config.preferences.getBoolean("admin", false);
    }

    public static void setIsAdmin(boolean teacherName) {
        Config.editor.putBoolean("admin", teacherName).apply();
    }


    public static boolean getIsCreateEnquiry() {
        return Config.preferences.getBoolean("enquiry_management", false);
    }

    public static void setIsCreateEnquiry(boolean teacherName) {
        Config.editor.putBoolean("enquiry_management", teacherName).apply();
    }

    public static boolean getIsAnnouncementCreate() {
        return Config.preferences.getBoolean("announcement_create", false);
    }

    public static void setIsAnnouncementCreate(boolean teacherName) {
        Config.editor.putBoolean("announcement_create", teacherName).apply();
    }

    public static boolean getIsAttendanceTake() {
        return Config.preferences.getBoolean("attendance_take", false);
    }

    public static void setIsAttendanceTake(boolean teacherName) {
        Config.editor.putBoolean("attendance_take", teacherName).apply();
    }

    public static boolean getIsAttendanceReTake() {
        return Config.preferences.getBoolean("attendance_retake", false);
    }

    public static void setIsAttendanceReTake(boolean teacherName) {
        Config.editor.putBoolean("attendance_retake", teacherName).apply();
    }

    public static boolean getIsTestsCreate() {
        return Config.preferences.getBoolean("tests_create", false);
    }

    public static void setIsTestsCreate(boolean teacherName) {
        Config.editor.putBoolean("tests_create", teacherName).apply();
    }

    public static boolean getIsMaterialUpload() {
        return Config.preferences.getBoolean("material_upload", false);
    }

    public static void setIsMaterialUpload(boolean teacherName) {
        Config.editor.putBoolean("material_upload", teacherName).apply();
    }

    public static boolean getIsBatchesEditCreate() {
        return Config.preferences.getBoolean("batches_edit_create", false);
    }

    public static void setIsBatchesEditCreate(boolean teacherName) {
        Config.editor.putBoolean("batches_edit_create", teacherName).apply();
    }

    public static boolean getIsBiometricMode() {
        // Stored under biometric_mode, a separate key from fp_enroll read by isFpEnroll.
        return Config.preferences.getBoolean("biometric_mode", false);
    }

    public static void setIsBiometricMode(boolean teacherName) {
        Config.editor.putBoolean("biometric_mode", teacherName).apply();
    }

    public static boolean getIsUserManagement() {
        return Config.preferences.getBoolean("user_management", false);
    }

    public static void setIsUserManagement(boolean teacherName) {
        Config.editor.putBoolean("user_management", teacherName).apply();
    }

    public static boolean getIsLiveClassCreate() {
        return Config.preferences.getBoolean("liveclass_create", false);
    }

    public static void setIsLiveClassCreate(boolean teacherName) {
        Config.editor.putBoolean("liveclass_create", teacherName).apply();
    }


    public static String getVideoChanel() {
        return Config.preferences.getString("video_chanel", "");
    }

    public static void setVideoChanel(String teacherName) {
        Config.editor.putString("video_chanel", teacherName).apply();
    }


    public static String getVideoToken() {
        return Config.preferences.getString("video_token", "");
    }

    public static void setVideoToken(String teacherName) {
        Config.editor.putString("video_token", teacherName).apply();
    }

    public static int getTestWarnCount() {
        // Defaults to 0; for example, setTestWarnCount(2) followed by getTestWarnCount() returns
        // 2, and after clearPreferences it returns 0 again.
        return Config.preferences.getInt("count_warn", 0);
    }

    public static void setTestWarnCount(int count) {
        Config.editor.putInt("count_warn", count).apply();
    }


    public static boolean getIsStoreManage() {
        return Config.preferences.getBoolean("store_manage", false);
    }

    public static void setIsStoreManage(boolean teacherName) {
        Config.editor.putBoolean("store_manage", teacherName).apply();
    }

    public static boolean getIsMoney() {
        return Config.preferences.getBoolean("money", false);
    }


    public static void setIsMoney(boolean mode) {
        Config.editor.putBoolean("money", mode).apply();
    }

    public static boolean getIsMessageSound() {
        // Message sound and vibration flags use the short keys sound and vib, both false when
        // unset.
        return Config.preferences.getBoolean("sound", false);
    }

    public static void setIsMessageSound(boolean mode) {
        Config.editor.putBoolean("sound", mode).apply();
    }

    public static boolean getIsMessageVibrate() {
        return Config.preferences.getBoolean("vib", false);
    }

    public static void setIsMessageVibrate(boolean mode) {
        Config.editor.putBoolean("vib", mode).apply();
    }

    public static boolean getIsAutoPlay() {
        return Config.preferences.getBoolean("autoplay", false);
    }

    public static void setIsAutoPlay(boolean mode) {
        Config.editor.putBoolean("autoplay", mode).apply();
    }

    public static boolean getIsPlayOne() {
        // Reads the key playall; the key and method name are used as they stand.
        return Config.preferences.getBoolean("playall", false);
    }

    public static void setIsPlayOne(boolean mode) {
        Config.editor.putBoolean("playall", mode).apply();
    }

    public static boolean getDeveloperMode() {
        // This and the following protection flags each default to false, so each stays off until
        // its setter stores true.
        return Config.preferences.getBoolean("dev_mode_protection", false);
    }

    public static void setDeveloperMode(boolean mode) {
        Config.editor.putBoolean("dev_mode_protection", mode).apply();
    }

    public static boolean getScreenShotMode() {
        return Config.preferences.getBoolean("screenshot_protection", false);
    }

    public static void setScreenShotMode(boolean mode) {
        Config.editor.putBoolean("screenshot_protection", mode).apply();
    }

    public static boolean getEmulatorMode() {
        return Config.preferences.getBoolean("emulator_protection", false);
    }

    public static void setEmulatorMode(boolean mode) {
        Config.editor.putBoolean("emulator_protection", mode).apply();
    }


    public static boolean getSingleDeviceMode() {
        // student_single_device and student_single_device_check are two independent keys; setting
        // one does not change the other.
        return Config.preferences.getBoolean("student_single_device", false);
    }

    public static void setSingleDeviceMode(boolean mode) {
        Config.editor.putBoolean("student_single_device", mode).apply();
    }

    public static boolean getSingleDeviceModeCheck() {
        return Config.preferences.getBoolean("student_single_device_check", false);
    }

    public static void setSingleDeviceModeCheck(boolean mode) {
        Config.editor.putBoolean("student_single_device_check", mode).apply();
    }

    public static boolean getTestMinimizeMode() {
        return Config.preferences.getBoolean("test_minimise_protection", false);
    }

    public static void setTestMinimizeMode(boolean mode) {
        Config.editor.putBoolean("test_minimise_protection", mode).apply();
    }

    public static int getNotificationCount() {
        // Defaults to 0; the value is overwritten as given, so any counting is left to the caller.
        return Config.preferences.getInt("notification_count", 0);
    }

    public static void setNotificationCount(int mode) {
        Config.editor.putInt("notification_count", mode).apply();
    }


    public static String getStoreStudent() {
        // Store and batch lists are held as single strings, empty when nothing was cached.
        return Config.preferences.getString("store_student", "");
    }

    public static void setStoreStudent(String mode) {
        Config.editor.putString("store_student", mode).apply();
    }

    public static String getStoreTeacher() {
        return Config.preferences.getString("store_teacher", "");
    }

    public static void setStoreTeacher(String mode) {
        Config.editor.putString("store_teacher", mode).apply();
    }


    public static String getAllBatchStudent() {
        return Config.preferences.getString("all_batch_student", "");
    }

    public static void setAllBatchStudent(String mode) {
        Config.editor.putString("all_batch_student", mode).apply();
    }

    public static String getAllBatchTeacher() {
        return Config.preferences.getString("all_batch_teacher", "");
    }

    public static void setAllBatchTeacher(String mode) {
        Config.editor.putString("all_batch_teacher", mode).apply();
    }

    public static long getAllBatchStudentTs() {
        // Defaults to -1L when absent; it is stored under its own key, apart from the
        // all_batch_student string it sits beside.
        return Config.preferences.getLong("all_batch_student_ts", -1L);
    }

    public static void setAllBatchStudentTs(long mode) {
        Config.editor.putLong("all_batch_student_ts", mode).apply();
    }

    public static String getEnrolledBatchStudent() {
        return Config.preferences.getString("enrolled_batch_student", "");
    }

    public static void setEnrolledBatchStudent(String mode) {
        Config.editor.putString("enrolled_batch_student", mode).apply();
    }


    public static long getAllBatchTeacherTs() {
        // Same -1L default and separate key as the student timestamp, so the teacher and student
        // values can be set and cleared independently.
        return Config.preferences.getLong("all_batch_teacher_ts", -1L);
    }

    public static void setAllBatchTeacherTs(long mode) {
        Config.editor.putLong("all_batch_teacher_ts", mode).apply();
    }

    public static String getTestsStudent() {
        // Stored under test_student; like the other cached strings, it returns empty until set.
        return Config.preferences.getString("test_student", "");
    }

    public static void setTestsStudent(String mode) {
        Config.editor.putString("test_student", mode).apply();
    }

    public static String getMaterialStudent() {
        // Last per-key accessor; stored under material_student with an empty default.
        return Config.preferences.getString("material_student", "");
    }

    public static void setMaterialStudent(String mode) {
        Config.editor.putString("material_student", mode).apply();
    }


    /**
     * Unlike the setters, commit blocks until the write reaches disk; its boolean success result
     * is discarded, so a failed write goes unreported here.
     */
    public static void savePreferences() {
        Config.editor.commit();
    }

    /**
     * Removes every key in the file, not only those with accessors above, and then commits
     * synchronously.
     */
    public static void clearPreferences() {
        // On the Android editor, clear is applied before any puts staged in the same batch, so a
        // value put on the shared editor just before this call and not yet applied would survive
        // the clear.
        Config.editor.clear();
        savePreferences();
    }

    /**
     * Deletes one key and commits; the key must be a raw preference key such as teacher_name, not
     * an accessor name.
     */
    public static void removeValueForKey(String key) {
        // TextUtils.isEmpty is true for both null and "", so such keys are ignored and no commit
        // is made.
        if (!TextUtils.isEmpty(key)) {
            Config.editor.remove(key);
            savePreferences();
        }
    }


}
