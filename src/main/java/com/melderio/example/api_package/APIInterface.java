/*
 * Declares the backend's HTTP endpoints as a Retrofit service; APIClient.createService turns it
 * into a proxy whose methods each return an unexecuted Call. A Call runs once, through execute or
 * enqueue, and enqueue callbacks arrive on the main thread because of the client's callback
 * executor; clone a Call to retry it. Every path is relative, so it is appended to the base URL
 * the client was built on. The annotations choose the request shape: form fields, a JSON body
 * written by the client's Gson, multipart parts, or query parameters on GETs. Typed replies are
 * parsed by the same Gson, while ResponseBody replies come back unparsed.
 */
package com.melderio.example.api_package;

import com.melderio.example.dao.AllBatchesData;
import com.melderio.example.dao.AnnouncementListResponseData;
import com.melderio.example.dao.AttendaceListResponseData;
import com.melderio.example.dao.AttendanceSaveResponseData;
import com.melderio.example.dao.AttendanceUpdateRequestData;
import com.melderio.example.dao.BasicResponseData;
import com.melderio.example.dao.BatchesResponseData;
import com.melderio.example.dao.CouponData;
import com.melderio.example.dao.FeeListResponseData;
import com.melderio.example.dao.FingerPrint.FingerPrintBatchesResponse;
import com.melderio.example.dao.GalleryData;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.LoginResponseData;
import com.melderio.example.dao.ManageChildren.AddChildrenByParent;
import com.melderio.example.dao.ManageChildren.ResponseOfAddingStudingByParent;
import com.melderio.example.dao.MaterialResponseData;
import com.melderio.example.dao.NewAnnouncementCreateResponseData;
import com.melderio.example.dao.New_PaymentRequestData;
import com.melderio.example.dao.New_PaymentResponseData;
import com.melderio.example.dao.RazorPayCourseOrderData;
import com.melderio.example.dao.RazorPayVerifyOrderRequest;
import com.melderio.example.dao.StudentFeeDataResponseData;
import com.melderio.example.dao.TeacherLoginResponseData;
import com.melderio.example.dao.UserProfileResponseData;
import com.melderio.example.dao.UserTeachersResponseData;
import com.melderio.example.dao.VideoPlayData;
import com.melderio.example.dao.attendence.AttendanceAllStudentData;
import com.melderio.example.dao.attendence.AttendanceListV2Data;
import com.melderio.example.dao.attendence.AttendanceV2UpdateData;
import com.melderio.example.dao.attendence.FetchCurrentStudentAttendenceData;
import com.melderio.example.dao.attendence.IndividualStudentAttendeceData;
import com.melderio.example.dao.attendence.ReAttendanceV2UpdateData;
import com.melderio.example.dao.batches.BatchIdData;
import com.melderio.example.dao.batches.NewAddedUserResponse;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.dao.enroll.EnrollStudentResponseData;
import com.melderio.example.dao.parent_fee.ParentFeeResponse;
import com.melderio.example.dao.reports.StudentReportDetailResponse;
import com.melderio.example.dao.student_home.StudentHomeData;
import com.melderio.example.student.dao.AboutUsData;
import com.melderio.example.student.dao.ApplicationPackageData;
import com.melderio.example.student.dao.AttendanceV2Data;
import com.melderio.example.student.dao.BatchMaterialData;
import com.melderio.example.student.dao.ChatStudentData;
import com.melderio.example.student.dao.ClassStudentsData;
import com.melderio.example.student.dao.ConversationStudentData;
import com.melderio.example.student.dao.FeeStudentData;
import com.melderio.example.student.dao.ImageUploadResponse;
import com.melderio.example.student.dao.OnBoardingBatchData;
import com.melderio.example.student.dao.StartNewChatStudentData;
import com.melderio.example.student.dao.StoreDetailData;
import com.melderio.example.student.dao.StoreStudentData;
import com.melderio.example.student.dao.TeacherData;
import com.melderio.example.student.dao.WatchLiveClassData;
import com.melderio.example.student.dao.assignment.DetailAssignmentStudentResponse;
import com.melderio.example.student.dao.study_material.StudentStudyMaterialResponse;
import com.melderio.example.student.dao.test.TestAllStudentData;
import com.melderio.example.student.dao.test.TestReportStudentData;
import com.melderio.example.student.dao.userProfile.attendance.StudentProfileAttendanceResponse;
import com.melderio.example.student.dao.userProfile.payments.StudentProfilePaymentsResponse;
import com.melderio.example.student.dao.userProfile.profile.StudentProfileResponse;
import com.melderio.example.student.dao.userProfile.purchases.StudentProfilePurchasesResponse;
import com.melderio.example.student.dao.userProfile.testresults.StudentProfileTestResultsResponse;
import com.melderio.example.teacher.dao.AddExpenseData;
import com.melderio.example.teacher.dao.BlockStudentData;
import com.melderio.example.teacher.dao.ChatConversationData;
import com.melderio.example.teacher.dao.ChatTeacherData;
import com.melderio.example.teacher.dao.ClassDetailsData;
import com.melderio.example.teacher.dao.ClassListData;
import com.melderio.example.teacher.dao.CourseOfferedData;
import com.melderio.example.teacher.dao.CoursePerformanceData;
import com.melderio.example.teacher.dao.CreateBatchRequest;
import com.melderio.example.teacher.dao.CreateClassData;
import com.melderio.example.teacher.dao.CreateGroupRequest;
import com.melderio.example.teacher.dao.DoubtListData;
import com.melderio.example.teacher.dao.EditGroupRequest;
import com.melderio.example.teacher.dao.ExpenseListData;
import com.melderio.example.teacher.dao.FeeGroupData;
import com.melderio.example.teacher.dao.FeePayDetailsData;
import com.melderio.example.teacher.dao.FeeTeacherData;
import com.melderio.example.teacher.dao.FollowupData;
import com.melderio.example.teacher.dao.FreeStudentData;
import com.melderio.example.teacher.dao.FreeStudentEnrollData;
import com.melderio.example.teacher.dao.LiveClassAttachData;
import com.melderio.example.teacher.dao.LiveClassData;
import com.melderio.example.teacher.dao.ManageStudentRequest;
import com.melderio.example.teacher.dao.MaterialReportData;
import com.melderio.example.teacher.dao.NewFeeGroupRequest;
import com.melderio.example.teacher.dao.NotificationActionData;
import com.melderio.example.teacher.dao.PaidOTStudentData;
import com.melderio.example.teacher.dao.PaidSubStudentData;
import com.melderio.example.teacher.dao.PermissionData;
import com.melderio.example.teacher.dao.PrivateStudentsData;
import com.melderio.example.teacher.dao.ProfileUpdateRequest;
import com.melderio.example.teacher.dao.PurchaseData;
import com.melderio.example.teacher.dao.QuestionMessageData;
import com.melderio.example.teacher.dao.RTMPData;
import com.melderio.example.teacher.dao.StartNewChatData;
import com.melderio.example.teacher.dao.StoreData;
import com.melderio.example.teacher.dao.StudentData;
import com.melderio.example.teacher.dao.StudentReportData;
import com.melderio.example.teacher.dao.TeacherReportData;
import com.melderio.example.teacher.dao.TestAllData;
import com.melderio.example.teacher.dao.TestReportTeacherData;
import com.melderio.example.teacher.dao.TestResultData;
import com.melderio.example.teacher.dao.assignment.AssignmentResponse;
import com.melderio.example.teacher.dao.assignment.DetailedAssignmentResponse;
import com.melderio.example.teacher.dao.refer_and_earn.TeacherReferralListResponse;
import com.melderio.example.teacher.dao.study_material.ChapterUploadResponse;
import com.melderio.example.teacher.dao.study_material.SubjectUploadResponse;
import com.melderio.example.teacher.dao.study_material.TeacherStudyMaterialResponse;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The institute backend's calls, each under the path of its own name. Calls made for a signed-in
 * user carry the session token in the Authorization header.
 */
public interface APIInterface {

    // ---- login and device

    @FormUrlEncoded
    @POST("userCheckV3")
    Call<GenericData> userCheckV3(@Field("phone") String phone, @Field("action") String action,
                                  @Field("branch_code") String branchCode);

    /**
     * Sent without an Authorization header, because no session exists yet; the password travels as
     * a form field in the POST body rather than in the URL. Fields go out in parameter order:
     * phone, type, action, branch_code, password.
     */
    @FormUrlEncoded
    @POST("teacherLogin")
    Call<TeacherLoginResponseData> teacherLogin(@Field("phone") String phone, @Field("type") String type,
                                                @Field("action") String action, @Field("branch_code") String branchCode,
                                                @Field("password") String password);

    /**
     * Takes the same five form fields in the same order as teacherLogin, but the reply is parsed
     * as LoginResponseData, so the two results are different types and cannot be handled by the
     * same code.
     */
    @FormUrlEncoded
    @POST("userLogin")
    Call<LoginResponseData> userLogin(@Field("phone") String phone, @Field("type") String type,
                                      @Field("action") String action, @Field("branch_code") String branchCode,
                                      @Field("password") String password);

    @FormUrlEncoded
    @POST("studentRegistration")
    Call<LoginResponseData> studentRegistration(@Field("phone") String phone, @Field("type") String type,
                                                @Field("action") String action, @Field("branch_code") String branchCode,
                                                @Field("password") String password, @Field("email") String email,
                                                @Field("gender") String gender, @Field("name") String name);

    /**
     * Carries id_token as an ordinary form field instead of using an Authorization header, so it
     * can run before any session token exists. Unlike the login calls, branch_code comes last,
     * after id_token.
     */
    @FormUrlEncoded
    @POST("resetPin")
    Call<GenericData> resetPin(@Field("phone") String phone, @Field("type") String type, @Field("action") String action,
                               @Field("password") String password, @Field("id_token") String idToken,
                               @Field("branch_code") String branchCode);

    /**
     * The simplest of the three device calls that are keyed on imei: it sends only imei along with
     * the session header.
     */
    @FormUrlEncoded
    @POST("newDevice")
    Call<GenericData> newDevice(@Header("Authorization") String jwt, @Field("imei") String imei);

    /**
     * Sends request_id ahead of imei. Both are form-encoded, so an id that contains '&' or '=' is
     * percent-encoded and cannot split the body into extra fields.
     */
    @FormUrlEncoded
    @POST("checkNewDevice")
    Call<GenericData> checkNewDevice(@Header("Authorization") String jwt, @Field("request_id") String requestId,
                                     @Field("imei") String imei);

    /**
     * Pairs device_name with imei; a device name with spaces or symbols is percent-encoded in the
     * form body.
     */
    @FormUrlEncoded
    @POST("checkDevice")
    Call<GenericData> checkDevice(@Header("Authorization") String jwt, @Field("imei") String imei,
                                  @Field("device_name") String deviceName);

    /**
     * type and seconds are primitives, so they are always present and go out as decimal text. For
     * example, type 2 and seconds 90 become type=2 and seconds=90, sent after user_type in
     * parameter order.
     */
    @FormUrlEncoded
    @POST("updateReport")
    Call<GenericData> updateReport(@Header("Authorization") String jwt, @Field("user_type") String userType,
                                   @Field("type") int type, @Field("seconds") long seconds, @Field("id") String id);

    // ---- teacher: batches, students and requests

    @FormUrlEncoded
    @POST("acceptAction")
    Call<GenericData> acceptAction(@Header("Authorization") String jwt, @Field("action_ids") List<String> actionIds);

    /**
     * Identifies the student inside one batch by the pair batch_id and student_id; unblockStudent
     * takes exactly the same pair.
     */
    @FormUrlEncoded
    @POST("blockStudent")
    Call<GenericData> blockStudent(@Header("Authorization") String jwt, @Field("batch_id") String batchId,
                                   @Field("student_id") String studentId);

    /**
     * As a GET it carries all three values in the query string, in parameter order; route "x", ts
     * 42 and batch_id "7" give route=x&ts=42&batch_id=7. A null route or batch_id is left out,
     * while ts, a primitive long, is always sent.
     */
    @GET("checkRefresh")
    Call<GenericData> checkRefresh(@Header("Authorization") String jwt, @Query("route") String route,
                                   @Query("ts") long ts, @Query("batch_id") String batchId);

    /**
     * The whole CreateBatchRequest is written as one JSON body. editBatchV2 posts the same type,
     * but only this call parses a CreateClassData reply. A null request makes Retrofit throw
     * instead of sending anything.
     */
    @POST("createBatchV2")
    Call<CreateClassData> createBatchV2(@Header("Authorization") String jwt, @Body CreateBatchRequest request);

    /**
     * Offering calls use plain form fields, while batch creation and editing post JSON objects.
     */
    @FormUrlEncoded
    @POST("createNewOffering")
    Call<GenericData> createNewOffering(@Header("Authorization") String jwt, @Field("name") String name,
                                        @Field("batch_id") String batchId);

    /**
     * Unlike deleteOffering, the id travels in a JSON body built from BatchIdData rather than as a
     * form field, so the payload's key names follow that class's Gson mapping.
     */
    @POST("deleteBatchByID")
    Call<GenericData> deleteBatchByID(@Header("Authorization") String jwt, @Body BatchIdData batchIdData);

    /**
     * Needs only offering_id; editOffering also sends batch_id and the new name.
     */
    @FormUrlEncoded
    @POST("deleteOffering")
    Call<GenericData> deleteOffering(@Header("Authorization") String jwt, @Field("offering_id") String offeringId);

    /**
     * Reuses CreateBatchRequest as its JSON body. Gson with default settings does not write null
     * fields, so any member left null is absent from the JSON rather than sent as null.
     */
    @POST("editBatchV2")
    Call<GenericData> editBatchV2(@Header("Authorization") String jwt, @Body CreateBatchRequest request);

    /**
     * Fields go out as name, batch_id, offering_id, following the parameter order.
     */
    @FormUrlEncoded
    @POST("editOffering")
    Call<GenericData> editOffering(@Header("Authorization") String jwt, @Field("name") String name,
                                   @Field("batch_id") String batchId, @Field("offering_id") String offeringId);

    /**
     * batch_id goes in the query string and is percent-encoded there when needed.
     */
    @GET("getClassDetails")
    Call<ClassDetailsData> getClassDetails(@Header("Authorization") String jwt, @Query("batch_id") String batchId);

    /**
     * Takes nothing but the header, so its result depends only on the session token sent.
     */
    @GET("getClassList")
    Call<ClassListData> getClassList(@Header("Authorization") String jwt);

    /**
     * Parsed into AllBatchesData, the same reply type that allBatchesList uses.
     */
    @GET("getFreeBatch")
    Call<AllBatchesData> getFreeBatch(@Header("Authorization") String jwt);

    /**
     * One of several batch-scoped student lists, each a GET with a single batch_id query and its
     * own reply type.
     */
    @GET("getFreeBlockStudent")
    Call<BlockStudentData> getFreeBlockStudent(@Header("Authorization") String jwt,
                                               @Query("batch_id") String batchId);

    /**
     * Same request shape as getFreeBlockStudent; only the path and the parsed type differ.
     */
    @GET("getFreeEnrollStudent")
    Call<FreeStudentEnrollData> getFreeEnrollStudent(@Header("Authorization") String jwt,
                                                     @Query("batch_id") String batchId);

    /**
     * Header-only GET parsed into NotificationActionData.
     */
    @GET("getNotificationAction")
    Call<NotificationActionData> getNotificationAction(@Header("Authorization") String jwt);

    /**
     * Header-only GET; the reply is parsed into CourseOfferedData.
     */
    @GET("getOnBoardCourse")
    Call<CourseOfferedData> getOnBoardCourse(@Header("Authorization") String jwt);

    /**
     * getPaidOtStudent and getPaidSubStudent send the same batch_id query and differ only in path
     * and reply type.
     */
    @GET("getPaidOtStudent")
    Call<PaidOTStudentData> getPaidOtStudent(@Header("Authorization") String jwt, @Query("batch_id") String batchId);

    @GET("getPaidSubStudent")
    Call<PaidSubStudentData> getPaidSubStudent(@Header("Authorization") String jwt,
                                               @Query("batch_id") String batchId);

    /**
     * Same batch_id query shape as the paid lists, parsed into PrivateStudentsData.
     */
    @GET("getPrivateStudent")
    Call<PrivateStudentsData> getPrivateStudent(@Header("Authorization") String jwt,
                                                @Query("batch_id") String batchId);

    /**
     * batch_id query; the reply is parsed into PurchaseData.
     */
    @GET("getPurchaseStudent")
    Call<PurchaseData> getPurchaseStudent(@Header("Authorization") String jwt, @Query("batch_id") String batchId);

    /**
     * Posts ManageStudentRequest as a JSON object; a null request throws before sending.
     */
    @POST("manageStudent")
    Call<GenericData> manageStudent(@Header("Authorization") String jwt, @Body ManageStudentRequest request);

    /**
     * action_ids is a List, so each element becomes its own pair: [a, b] gives
     * action_ids=a&action_ids=b. An empty or null list sends no action_ids field at all, and null
     * elements are skipped. acceptAction encodes its list the same way.
     */
    @FormUrlEncoded
    @POST("rejectAction")
    Call<GenericData> rejectAction(@Header("Authorization") String jwt, @Field("action_ids") List<String> actionIds);

    /**
     * Takes the same batch_id and student_id pair as blockStudent.
     */
    @FormUrlEncoded
    @POST("unblockStudent")
    Call<GenericData> unblockStudent(@Header("Authorization") String jwt, @Field("batch_id") String batchId,
                                     @Field("student_id") String studentId);

    /**
     * Sends name and phone as form fields and is the only call here that parses
     * NewAddedUserResponse.
     */
    @FormUrlEncoded
    @POST("userNewStudentResponse")
    Call<NewAddedUserResponse> userNewStudentResponse(@Header("Authorization") String jwt, @Field("name") String name,
                                                      @Field("phone") String phone);

    /**
     * Header-only GET parsed into EnrollStudentResponseData.
     */
    @GET("userStudentsResponse")
    Call<EnrollStudentResponseData> userStudentsResponse(@Header("Authorization") String jwt);

    /**
     * Its reply type, UserTeachersResponseData, is also what the two fingerprint attendance posts
     * parse.
     */
    @GET("userTeachersResponse")
    Call<UserTeachersResponseData> userTeachersResponse(@Header("Authorization") String jwt);

    // ---- teacher: study material and media

    @FormUrlEncoded
    @POST("addNewChapter")
    Call<ChapterUploadResponse> addNewChapter(@Header("Authorization") String jwt, @Field("batch_id") String batchId,
                                              @Field("subject_id") String subjectId, @Field("name") String name);

    /**
     * Sends name before batch_id, the reverse of addNewChapter; in a form body only the field
     * names matter to parsing, not their order.
     */
    @FormUrlEncoded
    @POST("addNewSubject")
    Call<SubjectUploadResponse> addNewSubject(@Header("Authorization") String jwt, @Field("name") String name,
                                              @Field("batch_id") String batchId);

    /**
     * Names the destination with new_chapter_id and new_subject_id but, unlike moveStudyMaterial,
     * sends no current chapter_id or subject_id.
     */
    @FormUrlEncoded
    @POST("copyStudyMaterial")
    Call<GenericData> copyStudyMaterial(@Header("Authorization") String jwt, @Field("batch_id") String batchId,
                                        @Field("material_id") String materialId,
                                        @Field("new_chapter_id") String newChapterId,
                                        @Field("new_subject_id") String newSubjectId);

    /**
     * Needs the full chain of chapter_id, batch_id and subject_id, not the chapter id alone.
     */
    @FormUrlEncoded
    @POST("deleteChapterInStudyMaterial")
    Call<GenericData> deleteChapterInStudyMaterial(@Header("Authorization") String jwt,
                                                   @Field("chapter_id") String chapterId,
                                                   @Field("batch_id") String batchId,
                                                   @Field("subject_id") String subjectId);

    /**
     * Identifies one material by the whole path of material, chapter, batch and subject ids, all
     * as form fields.
     */
    @FormUrlEncoded
    @POST("deleteStudyMaterial")
    Call<GenericData> deleteStudyMaterial(@Header("Authorization") String jwt,
                                          @Field("material_id") String materialId,
                                          @Field("chapter_id") String chapterId, @Field("batch_id") String batchId,
                                          @Field("subject_id") String subjectId);

    /**
     * Takes batch_id and subject_id only; no chapter id is sent.
     */
    @FormUrlEncoded
    @POST("deleteSubjectInStudyMaterial")
    Call<GenericData> deleteSubjectInStudyMaterial(@Header("Authorization") String jwt,
                                                   @Field("batch_id") String batchId,
                                                   @Field("subject_id") String subjectId);

    /**
     * Returns ChapterUploadResponse, the reply type shared with addNewChapter and editSubjectName.
     */
    @FormUrlEncoded
    @POST("editChapterName")
    Call<ChapterUploadResponse> editChapterName(@Header("Authorization") String jwt,
                                                @Field("chapter_id") String chapterId,
                                                @Field("subject_id") String subjectId,
                                                @Field("batch_id") String batchId, @Field("name") String name);

    /**
     * Sends only material_id and the new name, with no batch, chapter or subject ids.
     */
    @FormUrlEncoded
    @POST("editMaterialName")
    Call<ResponceClass> editMaterialName(@Header("Authorization") String jwt, @Field("material_id") String materialId,
                                         @Field("name") String name);

    /**
     * Parsed as ChapterUploadResponse even though it renames a subject.
     */
    @FormUrlEncoded
    @POST("editSubjectName")
    Call<ChapterUploadResponse> editSubjectName(@Header("Authorization") String jwt,
                                                @Field("subject_id") String subjectId,
                                                @Field("batch_id") String batchId, @Field("name") String name);

    /**
     * Carries no Authorization header, so it can be called without a session; video_id is its only
     * query parameter.
     */
    @GET("getVideoFormat2")
    Call<VideoPlayData> getVideoFormat2(@Query("video_id") String videoId);

    /**
     * Keyed by material_id alone; materialReportDate adds a date filter.
     */
    @GET("materialReport")
    Call<MaterialReportData> materialReport(@Header("Authorization") String jwt,
                                            @Query("material_id") String materialId);

    /**
     * date is passed through as text, changed only by query encoding, so its format is whatever
     * the caller builds.
     */
    @GET("materialReportDate")
    Call<MaterialReportData> materialReportDate(@Header("Authorization") String jwt,
                                                @Query("material_id") String materialId, @Query("date") String date);

    /**
     * Teacher-side batch material list; the student counterpart studentMaterialresponse parses a
     * different type.
     */
    @GET("materialresponse")
    Call<TeacherStudyMaterialResponse> materialresponse(@Header("Authorization") String jwt,
                                                        @Query("batch_id") String batchId);

    /**
     * Sends both the current place (chapter_id, subject_id, batch_id) and the destination
     * (new_chapter_id, new_subject_id) along with material_id, seven fields in all.
     */
    @FormUrlEncoded
    @POST("moveStudyMaterial")
    Call<GenericData> moveStudyMaterial(@Header("Authorization") String jwt, @Field("chapter_id") String chapterId,
                                        @Field("subject_id") String subjectId, @Field("batch_id") String batchId,
                                        @Field("material_id") String materialId,
                                        @Field("new_chapter_id") String newChapterId,
                                        @Field("new_subject_id") String newSubjectId);

    /**
     * Registers a video by URL rather than uploading bytes: every value is a form field. is_free,
     * a primitive, is always sent as true or false, while attempts is text, so a null attempts is
     * left out of the body.
     */
    @FormUrlEncoded
    @POST("studymaterialuploadForVideo")
    Call<GenericData> studymaterialuploadForVideo(@Header("Authorization") String jwt,
                                                  @Field("material_id") String materialId,
                                                  @Field("video_url") String videoUrl,
                                                  @Field("subject_id") String subjectId,
                                                  @Field("chapter_id") String chapterId, @Field("name") String name,
                                                  @Field("type") String type, @Field("batch_id") String batchId,
                                                  @Field("is_free") boolean isFree,
                                                  @Field("attempts") String attempts);

    // ---- teacher: announcements, assignments, tests and quiz

    @POST("addNewAssignmentToServer")
    Call<ResponceClass> addNewAssignmentToServer(@Header("Authorization") String jwt,
                                                 @Body HashMap<String, Object> body);

    /**
     * Teacher announcement list; studentannouncementList sends the same batch_id query and parses
     * the same type.
     */
    @GET("announcementList")
    Call<AnnouncementListResponseData> announcementList(@Header("Authorization") String jwt,
                                                        @Query("batch_id") String batchId);

    /**
     * A single announcement_id form field.
     */
    @FormUrlEncoded
    @POST("deleteAnnouncement")
    Call<GenericData> deleteAnnouncement(@Header("Authorization") String jwt,
                                         @Field("announcement_id") String announcementId);

    /**
     * A single assignment_id form field.
     */
    @FormUrlEncoded
    @POST("deleteAssignment")
    Call<GenericData> deleteAssignment(@Header("Authorization") String jwt,
                                       @Field("assignment_id") String assignmentId);

    /**
     * deleteTestV2, publishTestV2 and unPublishTestV2 all post a single test_id form field and
     * parse GenericData.
     */
    @FormUrlEncoded
    @POST("deleteTestV2")
    Call<GenericData> deleteTestV2(@Header("Authorization") String jwt, @Field("test_id") String testId);

    /**
     * GET keyed by assignment_id, parsed into DetailedAssignmentResponse.
     */
    @GET("fetchAssignmentDetailFromApi")
    Call<DetailedAssignmentResponse> fetchAssignmentDetailFromApi(@Header("Authorization") String jwt,
            @Query("assignment_id") String assignmentId);

    /**
     * Its AssignmentResponse type is reused by fetchStudentAssignmentListFromServer.
     */
    @GET("fetchAssignmentListFromServer")
    Call<AssignmentResponse> fetchAssignmentListFromServer(@Header("Authorization") String jwt,
                                                           @Query("batch_id") String batchId);

    /**
     * GET keyed by batch_id; getTestListingStudent is the student counterpart with its own reply
     * type.
     */
    @GET("getTestListing")
    Call<TestAllData> getTestListing(@Header("Authorization") String jwt, @Query("batch_id") String batchId);

    /**
     * getTestReportV2 and getTestResult send the same test_id query but parse different reply
     * types.
     */
    @GET("getTestReportV2")
    Call<TestReportTeacherData> getTestReportV2(@Header("Authorization") String jwt, @Query("test_id") String testId);

    @GET("getTestResult")
    Call<TestResultData> getTestResult(@Header("Authorization") String jwt, @Query("test_id") String testId);

    /**
     * The announcement text is a form field, so line breaks and symbols are percent-encoded
     * instead of breaking the body.
     */
    @FormUrlEncoded
    @POST("newannouncementcreate")
    Call<NewAnnouncementCreateResponseData> newannouncementcreate(@Header("Authorization") String jwt,
            @Field("batch_id") String batchId, @Field("announcement") String announcement);

    /**
     * Takes the same single test_id field as unPublishTestV2.
     */
    @FormUrlEncoded
    @POST("publishTestV2")
    Call<GenericData> publishTestV2(@Header("Authorization") String jwt, @Field("test_id") String testId);

    /**
     * Returns the raw ResponseBody with no Gson conversion, so the caller parses it, can read it
     * only once and must close it.
     */
    @GET("testResult")
    Call<ResponseBody> testResult(@Header("Authorization") String jwt, @Query("result_id") String resultId);

    /**
     * Same raw-body contract as testResult, on a different path.
     */
    @GET("testResultV2")
    Call<ResponseBody> testResultV2(@Header("Authorization") String jwt, @Query("result_id") String resultId);

    /**
     * Counterpart of publishTestV2 with an identical request.
     */
    @FormUrlEncoded
    @POST("unPublishTestV2")
    Call<GenericData> unPublishTestV2(@Header("Authorization") String jwt, @Field("test_id") String testId);

    /**
     * Gson writes the HashMap as one JSON object whose values follow their runtime types, so an
     * Integer 3 becomes 3 and a List becomes an array. Entries with null values are omitted under
     * default Gson settings.
     */
    @POST("updateAssignmentOnServer")
    Call<ResponceClass> updateAssignmentOnServer(@Header("Authorization") String jwt,
                                                 @Body HashMap<String, Object> body);

    /**
     * Same free-form map body as updateAssignmentOnServer, so the keys are whatever the caller
     * puts in the map.
     */
    @POST("updateAssignmentResultOnServer")
    Call<ResponceClass> updateAssignmentResultOnServer(@Header("Authorization") String jwt,
                                                       @Body HashMap<String, Object> body);

    // ---- teacher: live classes

    @GET("allBatchesList")
    Call<AllBatchesData> allBatchesList(@Header("Authorization") String jwt);

    /**
     * Multipart request in which each value is a RequestBody part named by its annotation and sent
     * with the content type the caller gave it. Retrofit leaves a part out when its RequestBody is
     * null.
     */
    @Multipart
    @POST("createNewLiveClass")
    Call<GenericData> createNewLiveClass(@Header("Authorization") String jwt, @Part("name") RequestBody name,
                                         @Part("scheduled_time") RequestBody scheduledTime,
                                         @Part("teacher_id") RequestBody teacherId,
                                         @Part("description") RequestBody description,
                                         @Part("batch_id") RequestBody batchId, @Part("is_free") RequestBody isFree);

    /**
     * Adds month and year parts, in that order. editLiveClassSub takes year before month, so
     * arguments must be matched by parameter name rather than copied in position.
     */
    @Multipart
    @POST("createNewLiveClassSub")
    Call<GenericData> createNewLiveClassSub(@Header("Authorization") String jwt, @Part("name") RequestBody name,
                                            @Part("scheduled_time") RequestBody scheduledTime,
                                            @Part("teacher_id") RequestBody teacherId,
                                            @Part("description") RequestBody description,
                                            @Part("batch_id") RequestBody batchId,
                                            @Part("is_free") RequestBody isFree, @Part("month") RequestBody month,
                                            @Part("year") RequestBody year);

    /**
     * A single attachment_id form field.
     */
    @FormUrlEncoded
    @POST("deleteAttachment")
    Call<GenericData> deleteAttachment(@Header("Authorization") String jwt,
                                       @Field("attachment_id") String attachmentId);

    /**
     * A single live_class_id form field.
     */
    @FormUrlEncoded
    @POST("deleteLiveClass")
    Call<GenericData> deleteLiveClass(@Header("Authorization") String jwt,
                                      @Field("live_class_id") String liveClassId);

    /**
     * Has the parts of createNewLiveClass plus live_class_id, which sits between description and
     * batch_id in the parameter list.
     */
    @Multipart
    @POST("editLiveClass")
    Call<GenericData> editLiveClass(@Header("Authorization") String jwt, @Part("name") RequestBody name,
                                    @Part("scheduled_time") RequestBody scheduledTime,
                                    @Part("teacher_id") RequestBody teacherId,
                                    @Part("description") RequestBody description,
                                    @Part("live_class_id") RequestBody liveClassId,
                                    @Part("batch_id") RequestBody batchId, @Part("is_free") RequestBody isFree);

    /**
     * The edit counterpart of createNewLiveClassSub, with year placed before month.
     */
    @Multipart
    @POST("editLiveClassSub")
    Call<GenericData> editLiveClassSub(@Header("Authorization") String jwt, @Part("name") RequestBody name,
                                       @Part("scheduled_time") RequestBody scheduledTime,
                                       @Part("teacher_id") RequestBody teacherId,
                                       @Part("description") RequestBody description,
                                       @Part("live_class_id") RequestBody liveClassId,
                                       @Part("batch_id") RequestBody batchId, @Part("is_free") RequestBody isFree,
                                       @Part("year") RequestBody year, @Part("month") RequestBody month);

    /**
     * endLiveStream, startLiveStream and startLiveStream2 each post only live_class_id.
     */
    @FormUrlEncoded
    @POST("endLiveStream")
    Call<GenericData> endLiveStream(@Header("Authorization") String jwt, @Field("live_class_id") String liveClassId);

    /**
     * Teacher-side attachment list; getLiveClassAttachmentList is the student path and parses the
     * same LiveClassAttachData.
     */
    @GET("getLiveClassAttachment")
    Call<LiveClassAttachData> getLiveClassAttachment(@Header("Authorization") String jwt,
                                                     @Query("live_class_id") String liveClassId);

    /**
     * GET keyed by batch_id, parsed into LiveClassData.
     */
    @GET("getLiveCLassByBatch")
    Call<LiveClassData> getLiveCLassByBatch(@Header("Authorization") String jwt, @Query("batch_id") String batchId);

    /**
     * Parses QuestionMessageData, as getStudentMessages does for the student path.
     */
    @GET("getMessages")
    Call<QuestionMessageData> getMessages(@Header("Authorization") String jwt,
                                          @Query("live_class_id") String liveClassId);

    /**
     * type is a primitive int, so it is always sent, as decimal text next to live_class_id.
     */
    @FormUrlEncoded
    @POST("goLive")
    Call<GenericData> goLive(@Header("Authorization") String jwt, @Field("live_class_id") String liveClassId,
                             @Field("type") int type);

    /**
     * Keyed by live_class_id like the stream calls, and parsed into RTMPData.
     */
    @GET("isSMTPEnable")
    Call<RTMPData> isSMTPEnable(@Header("Authorization") String jwt, @Query("live_class_id") String liveClassId);

    /**
     * Same single field as startLiveStream2 and endLiveStream.
     */
    @FormUrlEncoded
    @POST("startLiveStream")
    Call<GenericData> startLiveStream(@Header("Authorization") String jwt,
                                      @Field("live_class_id") String liveClassId);

    /**
     * Identical request to startLiveStream on a separate path.
     */
    @FormUrlEncoded
    @POST("startLiveStream2")
    Call<GenericData> startLiveStream2(@Header("Authorization") String jwt,
                                       @Field("live_class_id") String liveClassId);

    /**
     * Text-only multipart edit; streamedEditLiveClassWithFile sends the same parts plus a file.
     */
    @Multipart
    @POST("streamedEditLiveClass")
    Call<GenericData> streamedEditLiveClass(@Header("Authorization") String jwt, @Part("name") RequestBody name,
                                            @Part("show_later") RequestBody showLater,
                                            @Part("live_class_id") RequestBody liveClassId,
                                            @Part("batch_id") RequestBody batchId);

    @Multipart
    @POST("streamedEditLiveClassWithFile")
    Call<GenericData> streamedEditLiveClassWithFile(@Header("Authorization") String jwt,
                                                    @Part("name") RequestBody name,
                                                    @Part("show_later") RequestBody showLater,
                                                    @Part("live_class_id") RequestBody liveClassId,
                                                    @Part("batch_id") RequestBody batchId,
                                                    @Part MultipartBody.Part file);

    /**
     * Multipart with three text parts and no file, although it is sent as multipart.
     */
    @Multipart
    @POST("updateVideoId")
    Call<GenericData> updateVideoId(@Header("Authorization") String jwt, @Part("show_later") RequestBody showLater,
                                    @Part("video_url") RequestBody videoUrl,
                                    @Part("live_class_id") RequestBody liveClassId);

    // ---- teacher: chat and doubts

    @GET("chatConversationList")
    Call<ChatConversationData> chatConversationList(@Header("Authorization") String jwt);

    /**
     * closeDoubts and deleteDoubts post the same single doubt_id field.
     */
    @FormUrlEncoded
    @POST("closeDoubts")
    Call<GenericData> closeDoubts(@Header("Authorization") String jwt, @Field("doubt_id") String doubtId);

    /**
     * Posts CreateGroupRequest as JSON; editGroupChat uses its own EditGroupRequest type.
     */
    @POST("createGroupChat")
    Call<GenericData> createGroupChat(@Header("Authorization") String jwt, @Body CreateGroupRequest request);

    /**
     * Same request shape as closeDoubts.
     */
    @FormUrlEncoded
    @POST("deleteDoubts")
    Call<GenericData> deleteDoubts(@Header("Authorization") String jwt, @Field("doubt_id") String doubtId);

    /**
     * attachments repeats one field per element, and an empty list sends none; is_open, a
     * primitive, is always sent as true or false. doubtReplyStudent has no is_open field.
     */
    @FormUrlEncoded
    @POST("doubtReply")
    Call<GenericData> doubtReply(@Header("Authorization") String jwt, @Field("doubt_id") String doubtId,
                                 @Field("reply") String reply, @Field("attachments") List<String> attachments,
                                 @Field("is_open") boolean isOpen);

    /**
     * JSON body of type EditGroupRequest.
     */
    @POST("editGroupChat")
    Call<GenericData> editGroupChat(@Header("Authorization") String jwt, @Body EditGroupRequest request);

    /**
     * GET keyed by batch_id, parsed into StudentData.
     */
    @GET("getBatchStudent")
    Call<StudentData> getBatchStudent(@Header("Authorization") String jwt, @Query("batch_id") String batchId);

    /**
     * Keyed by chat_id; getChatHistoryStudent has the same shape with a student reply type.
     */
    @GET("getChatHistory")
    Call<ChatTeacherData> getChatHistory(@Header("Authorization") String jwt, @Query("chat_id") String chatId);

    /**
     * GET keyed by batch_id, parsed into DoubtListData like getDoubtsStudent.
     */
    @GET("getDoubts")
    Call<DoubtListData> getDoubts(@Header("Authorization") String jwt, @Query("batch_id") String batchId);

    /**
     * Sends student_id, while the student counterpart startNewChatStudent sends teacher_id.
     */
    @FormUrlEncoded
    @POST("startNewChatTeacher")
    Call<StartNewChatData> startNewChatTeacher(@Header("Authorization") String jwt,
                                               @Field("student_id") String studentId);

    // ---- teacher: attendance, biometric and fees

    @FormUrlEncoded
    @POST("addNewExpense")
    Call<AddExpenseData> addNewExpense(@Header("Authorization") String jwt, @Field("amount") float amount,
                                       @Field("description") String description);

    /**
     * Takes one date along with batch_id; the V2 attendance lists take a start_date and end_date
     * range instead.
     */
    @GET("attendancelistresponse")
    Call<AttendaceListResponseData> attendancelistresponse(@Header("Authorization") String jwt,
                                                           @Query("batch_id") String batchId,
                                                           @Query("date") String date);

    /**
     * Posts AttendanceUpdateRequestData as JSON.
     */
    @POST("attendancesaveresponse")
    Call<AttendanceSaveResponseData> attendancesaveresponse(@Header("Authorization") String jwt,
                                                            @Body AttendanceUpdateRequestData request);

    /**
     * Posts NewFeeGroupRequest as JSON.
     */
    @POST("createNewFeeGroup")
    Call<GenericData> createNewFeeGroup(@Header("Authorization") String jwt, @Body NewFeeGroupRequest request);

    /**
     * Header-only GET parsed into FeeListResponseData.
     */
    @GET("feeListresponse")
    Call<FeeListResponseData> feeListresponse(@Header("Authorization") String jwt);

    /**
     * amount is text, so the caller controls its exact format; penalty_changed is a primitive and
     * always sent as true or false.
     */
    @FormUrlEncoded
    @POST("feeNewEntry")
    Call<GenericData> feeNewEntry(@Header("Authorization") String jwt, @Field("installment_id") String installmentId,
                                  @Field("penalty_changed") boolean penaltyChanged, @Field("amount") String amount,
                                  @Field("student_id") String studentId);

    /**
     * Sends student_id and fee_group_id as query parameters, in that order.
     */
    @GET("feePayDetail")
    Call<FeePayDetailsData> feePayDetail(@Header("Authorization") String jwt, @Query("student_id") String studentId,
                                         @Query("fee_group_id") String feeGroupId);

    /**
     * Header-only GET parsed into FingerPrintBatchesResponse.
     */
    @GET("fingerprintAttendanceBatchResponse")
    Call<FingerPrintBatchesResponse> fingerprintAttendanceBatchResponse(@Header("Authorization") String jwt);

    /**
     * Pairs student_id with batch_id and parses UserTeachersResponseData.
     */
    @FormUrlEncoded
    @POST("fingerprintAttendanceStudentSendResponse")
    Call<UserTeachersResponseData> fingerprintAttendanceStudentSendResponse(@Header("Authorization") String jwt,
            @Field("student_id") String studentId, @Field("batch_id") String batchId);

    /**
     * The teacher version of the student fingerprint post: teacher_id replaces student_id.
     */
    @FormUrlEncoded
    @POST("fingerprintAttendanceTeacherSendResponse")
    Call<UserTeachersResponseData> fingerprintAttendanceTeacherSendResponse(@Header("Authorization") String jwt,
            @Field("teacher_id") String teacherId, @Field("batch_id") String batchId);

    /**
     * template is form-encoded text, so any characters outside the form-safe set are
     * percent-encoded in the body.
     */
    @FormUrlEncoded
    @POST("fingerprintEnrollStudentResponse")
    Call<BasicResponseData> fingerprintEnrollStudentResponse(@Header("Authorization") String jwt,
                                                             @Field("student_id") String studentId,
                                                             @Field("template") String template);

    /**
     * Same shape as the student enrollment, keyed by teacher_id.
     */
    @FormUrlEncoded
    @POST("fingerprintEnrollTeacherResponse")
    Call<BasicResponseData> fingerprintEnrollTeacherResponse(@Header("Authorization") String jwt,
                                                             @Field("teacher_id") String teacherId,
                                                             @Field("template") String template);

    /**
     * Same three query parameters as getAttendanceList; only the path and reply type differ.
     */
    @GET("getAllStudentAttendanceList")
    Call<AttendanceAllStudentData> getAllStudentAttendanceList(@Header("Authorization") String jwt,
                                                               @Query("batch_id") String batchId,
                                                               @Query("start_date") String startDate,
                                                               @Query("end_date") String endDate);

    /**
     * Date range as start_date and end_date query text, passed as the caller formats it.
     */
    @GET("getAttendanceList")
    Call<AttendanceListV2Data> getAttendanceList(@Header("Authorization") String jwt,
                                                 @Query("batch_id") String batchId,
                                                 @Query("start_date") String startDate,
                                                 @Query("end_date") String endDate);

    /**
     * Header-only GET parsed into ExpenseListData.
     */
    @GET("getExpense")
    Call<ExpenseListData> getExpense(@Header("Authorization") String jwt);

    /**
     * Header-only GET parsed into FeeGroupData.
     */
    @GET("getFeeGroupListTeacher")
    Call<FeeGroupData> getFeeGroupListTeacher(@Header("Authorization") String jwt);

    /**
     * Header-only GET parsed into FeeTeacherData.
     */
    @GET("getFeeListTeacher")
    Call<FeeTeacherData> getFeeListTeacher(@Header("Authorization") String jwt);

    /**
     * GET keyed by batch_id, parsed into FreeStudentData.
     */
    @GET("getFreeStudent")
    Call<FreeStudentData> getFreeStudent(@Header("Authorization") String jwt, @Query("batch_id") String batchId);

    /**
     * Posts New_PaymentRequestData as JSON and parses New_PaymentResponseData.
     */
    @POST("new_payment_Reponse")
    Call<New_PaymentResponseData> new_payment_Reponse(@Header("Authorization") String jwt,
                                                      @Body New_PaymentRequestData request);

    /**
     * Takes a ReAttendanceV2UpdateData body, unlike takeAttendance, which posts
     * AttendanceV2UpdateData.
     */
    @POST("reTakeAttendance")
    Call<GenericData> reTakeAttendance(@Header("Authorization") String jwt, @Body ReAttendanceV2UpdateData request);

    /**
     * Sends student_id then batch_id as query parameters.
     */
    @GET("studentfeedataresponse")
    Call<StudentFeeDataResponseData> studentfeedataresponse(@Header("Authorization") String jwt,
                                                            @Query("student_id") String studentId,
                                                            @Query("batch_id") String batchId);

    /**
     * JSON body of type AttendanceV2UpdateData.
     */
    @POST("takeAttendance")
    Call<GenericData> takeAttendance(@Header("Authorization") String jwt, @Body AttendanceV2UpdateData request);

    // ---- teacher: enquiries, gallery, refer, users, store and profile

    @FormUrlEncoded
    @POST("addToBatch")
    Call<GenericData> addToBatch(@Header("Authorization") String jwt, @FieldMap HashMap<String, String> fields);

    /**
     * Each map entry becomes one form field. Retrofit throws on a null key or value in the map,
     * and HashMap iteration order makes the field order in the body unspecified.
     */
    @FormUrlEncoded
    @POST("createNewEnquiry")
    Call<GenericData> createNewEnquiry(@Header("Authorization") String jwt, @FieldMap HashMap<String, String> fields);

    /**
     * A single enquiry_id form field.
     */
    @FormUrlEncoded
    @POST("deleteEnquiry")
    Call<GenericData> deleteEnquiry(@Header("Authorization") String jwt, @Field("enquiry_id") String enquiryId);

    /**
     * Multipart with six text parts and a trailing file part whose name and filename come from the
     * MultipartBody.Part the caller builds.
     */
    @Multipart
    @POST("editCourse")
    Call<GenericData> editCourse(@Header("Authorization") String jwt, @Part("name") RequestBody name,
                                 @Part("course_id") RequestBody courseId, @Part("price") RequestBody price,
                                 @Part("teacher_id") RequestBody teacherId,
                                 @Part("percentage") RequestBody percentage, @Part("published") RequestBody published,
                                 @Part MultipartBody.Part file);

    /**
     * A single photo_id form field.
     */
    @FormUrlEncoded
    @POST("deleteGalleryPhoto")
    Call<GenericData> deleteGalleryPhoto(@Header("Authorization") String jwt, @Field("photo_id") String photoId);

    /**
     * Sends name, description and photo_id as form fields; a null value leaves that field out.
     */
    @FormUrlEncoded
    @POST("editGalleryPhoto")
    Call<GenericData> editGalleryPhoto(@Header("Authorization") String jwt, @Field("name") String name,
                                       @Field("description") String description, @Field("photo_id") String photoId);

    /**
     * Teacher gallery list; getAllGalleryStudentPhotos parses the same GalleryData.
     */
    @GET("getAllGalleryPhotos")
    Call<GalleryData> getAllGalleryPhotos(@Header("Authorization") String jwt);

    /**
     * Header-only GET parsed into FollowupData.
     */
    @GET("getFollowUp")
    Call<FollowupData> getFollowUp(@Header("Authorization") String jwt);

    /**
     * Keyed by course_id but parsed into CoursePerformanceData.
     */
    @GET("getStoreDetail")
    Call<CoursePerformanceData> getStoreDetail(@Header("Authorization") String jwt,
                                               @Query("course_id") String courseId);

    /**
     * Header-only GET parsed into StoreData.
     */
    @GET("getStoreList")
    Call<StoreData> getStoreList(@Header("Authorization") String jwt);

    /**
     * Keyed by course_id and parsed into StoreDetailData.
     */
    @GET("getStudentCourseDetail")
    Call<StoreDetailData> getStudentCourseDetail(@Header("Authorization") String jwt,
                                                 @Query("course_id") String courseId);

    /**
     * GET keyed by student_id, parsed into StudentReportData.
     */
    @GET("getStudentReport")
    Call<StudentReportData> getStudentReport(@Header("Authorization") String jwt,
                                             @Query("student_id") String studentId);

    /**
     * GET keyed by teacher_id, parsed into TeacherReportData.
     */
    @GET("getTeacherReport")
    Call<TeacherReportData> getTeacherReport(@Header("Authorization") String jwt,
                                             @Query("teacher_id") String teacherId);

    /**
     * Sent as multipart even though it carries only the fcm_token text part; updateFCMStudent has
     * the same shape.
     */
    @Multipart
    @POST("profileupdate")
    Call<GenericData> profileupdate(@Header("Authorization") String jwt, @Part("fcm_token") RequestBody fcmToken);

    /**
     * A single teacher_id form field, parsed into ResponceClass.
     */
    @FormUrlEncoded
    @POST("teacherDeleteResponse")
    Call<ResponceClass> teacherDeleteResponse(@Header("Authorization") String jwt,
                                              @Field("teacher_id") String teacherId);

    /**
     * File part first, then a type text part; the reply is parsed into ImageUploadResponse.
     */
    @Multipart
    @POST("teacherDocumentUpdateResponse")
    Call<ImageUploadResponse> teacherDocumentUpdateResponse(@Header("Authorization") String jwt,
                                                            @Part MultipartBody.Part file,
                                                            @Part("type") RequestBody type);

    /**
     * Same parts and reply type as teacherDocumentUpdateResponse, on its own path.
     */
    @Multipart
    @POST("teacherInstituteDocumentUpdateResponse")
    Call<ImageUploadResponse> teacherInstituteDocumentUpdateResponse(@Header("Authorization") String jwt,
            @Part MultipartBody.Part file, @Part("type") RequestBody type);

    /**
     * Four form fields in the order name, institute, phone, address.
     */
    @FormUrlEncoded
    @POST("teacherNewReferResponse")
    Call<GenericData> teacherNewReferResponse(@Header("Authorization") String jwt, @Field("name") String name,
                                              @Field("institute") String institute, @Field("phone") String phone,
                                              @Field("address") String address);

    /**
     * A single referral_id form field.
     */
    @FormUrlEncoded
    @POST("teacherPreviousReferDeleteResponse")
    Call<GenericData> teacherPreviousReferDeleteResponse(@Header("Authorization") String jwt,
                                                         @Field("referral_id") String referralId);

    /**
     * Header-only GET parsed into TeacherReferralListResponse.
     */
    @GET("teacherPreviousReferListResponse")
    Call<TeacherReferralListResponse> teacherPreviousReferListResponse(@Header("Authorization") String jwt);

    @FormUrlEncoded
    @POST("teacherProfileInstituteUpdateResponse")
    Call<ResponceClass> teacherProfileInstituteUpdateResponse(@Header("Authorization") String jwt,
                                                              @FieldMap HashMap<String, String> fields);

    /**
     * Map-driven form like the institute update, on a separate path.
     */
    @FormUrlEncoded
    @POST("teacherProfileUpdateResponse")
    Call<ResponceClass> teacherProfileUpdateResponse(@Header("Authorization") String jwt,
                                                     @FieldMap HashMap<String, String> fields);

    /**
     * Posts PermissionData as JSON; userNewTeacherResponse posts the same type but parses
     * ResponceClass.
     */
    @POST("update_permission")
    Call<GenericData> update_permission(@Header("Authorization") String jwt, @Body PermissionData permissionData);

    /**
     * Map-driven form; null keys or values in the map make Retrofit throw.
     */
    @FormUrlEncoded
    @POST("updateEnquiry")
    Call<GenericData> updateEnquiry(@Header("Authorization") String jwt, @FieldMap HashMap<String, String> fields);

    /**
     * Posts ProfileUpdateRequest as JSON.
     */
    @POST("updateProfileByTeacher")
    Call<GenericData> updateProfileByTeacher(@Header("Authorization") String jwt, @Body ProfileUpdateRequest request);

    /**
     * Sends only student_id and the primitive remove_image flag, which is always present; no image
     * bytes go with this call.
     */
    @FormUrlEncoded
    @POST("updateProfileImageByTeacher")
    Call<GenericData> updateProfileImageByTeacher(@Header("Authorization") String jwt,
                                                  @Field("student_id") String studentId,
                                                  @Field("remove_image") boolean removeImage);

    /**
     * Uploads the file as a MultipartBody.Part together with name, type and description text
     * parts.
     */
    @Multipart
    @POST("uploadFileInGallery")
    Call<GenericData> uploadFileInGallery(@Header("Authorization") String jwt, @Part MultipartBody.Part file,
                                          @Part("name") RequestBody name, @Part("type") RequestBody type,
                                          @Part("description") RequestBody description);

    /**
     * The URL-based twin of uploadFileInGallery: video_url is a text part, and no file is sent.
     */
    @Multipart
    @POST("uploadVideoInGallery")
    Call<GenericData> uploadVideoInGallery(@Header("Authorization") String jwt,
                                           @Part("video_url") RequestBody videoUrl, @Part("name") RequestBody name,
                                           @Part("type") RequestBody type,
                                           @Part("description") RequestBody description);

    /**
     * Same PermissionData body as update_permission, but the reply is parsed as ResponceClass.
     */
    @POST("userNewTeacherResponse")
    Call<ResponceClass> userNewTeacherResponse(@Header("Authorization") String jwt,
                                               @Body PermissionData permissionData);

    /**
     * Header-only GET; parentsideprofile parses the same UserProfileResponseData.
     */
    @GET("userProfileResponseTeacher")
    Call<UserProfileResponseData> userProfileResponseTeacher(@Header("Authorization") String jwt);

    // ---- student: batches, store, courses and material

    @FormUrlEncoded
    @POST("applyCoupan")
    Call<CouponData> applyCoupan(@Header("Authorization") String jwt, @Field("coupon_code") String couponCode,
                                 @Field("course_id") String courseId);

    /**
     * doPayment, doPaymentBatch and doPaymentSubBatch parse the same order-data type; they differ
     * in whether a course_id or a batch_id is sent.
     */
    @FormUrlEncoded
    @POST("doPayment")
    Call<RazorPayCourseOrderData> doPayment(@Header("Authorization") String jwt, @Field("course_id") String courseId);

    /**
     * Keyed by batch_id instead of course_id.
     */
    @FormUrlEncoded
    @POST("doPaymentBatch")
    Call<RazorPayCourseOrderData> doPaymentBatch(@Header("Authorization") String jwt,
                                                 @Field("batch_id") String batchId);

    /**
     * month and year are primitive ints, so both are always sent as decimal text with batch_id.
     */
    @FormUrlEncoded
    @POST("doPaymentSubBatch")
    Call<RazorPayCourseOrderData> doPaymentSubBatch(@Header("Authorization") String jwt,
                                                    @Field("batch_id") String batchId, @Field("month") int month,
                                                    @Field("year") int year);

    /**
     * Header-only GET parsed into GenericData.
     */
    @GET("getAccountDetils")
    Call<GenericData> getAccountDetils(@Header("Authorization") String jwt);

    /**
     * Header-only GET parsed into ClassStudentsData.
     */
    @GET("getClassListStudent")
    Call<ClassStudentsData> getClassListStudent(@Header("Authorization") String jwt);

    /**
     * GET keyed by batch_id, parsed into BatchMaterialData.
     */
    @GET("getMaterial")
    Call<BatchMaterialData> getMaterial(@Header("Authorization") String jwt, @Query("batch_id") String batchId);

    /**
     * Header-only GET parsed into OnBoardingBatchData.
     */
    @GET("getPrivateBatch")
    Call<OnBoardingBatchData> getPrivateBatch(@Header("Authorization") String jwt);

    /**
     * Header-only GET parsed into StoreStudentData.
     */
    @GET("getStudentStoreList")
    Call<StoreStudentData> getStudentStoreList(@Header("Authorization") String jwt);

    /**
     * Like getVideoFormat2, it sends no Authorization header and takes only video_id.
     */
    @GET("getVideoFormat")
    Call<VideoPlayData> getVideoFormat(@Query("video_id") String videoId);

    /**
     * A single batch_id form field.
     */
    @FormUrlEncoded
    @POST("onBoardFreeStudent")
    Call<GenericData> onBoardFreeStudent(@Header("Authorization") String jwt, @Field("batch_id") String batchId);

    /**
     * offering_ids repeats one form field per list element; an empty list sends no offering_ids
     * field.
     */
    @FormUrlEncoded
    @POST("onBoardNewStudent")
    Call<GenericData> onBoardNewStudent(@Header("Authorization") String jwt,
                                        @Field("offering_ids") List<String> offeringIds);

    /**
     * Same single batch_id field as onBoardFreeStudent.
     */
    @FormUrlEncoded
    @POST("onBoardOldStudent")
    Call<GenericData> onBoardOldStudent(@Header("Authorization") String jwt, @Field("batch_id") String batchId);

    /**
     * Sends coupon_id and course_id and parses the same order-data type as doPayment.
     */
    @FormUrlEncoded
    @POST("paymentWithCoupon")
    Call<RazorPayCourseOrderData> paymentWithCoupon(@Header("Authorization") String jwt,
                                                    @Field("coupon_id") String couponId,
                                                    @Field("course_id") String courseId);

    /**
     * A single course_id form field.
     */
    @FormUrlEncoded
    @POST("storeLike")
    Call<GenericData> storeLike(@Header("Authorization") String jwt, @Field("course_id") String courseId);

    /**
     * Keyed by material_id; its path differs from studentMaterialresponse only in the case of one
     * letter, and paths are sent with their case unchanged, so the two reach different paths.
     */
    @GET("studentMaterialResponse")
    Call<MaterialResponseData> studentMaterialResponse(@Header("Authorization") String jwt,
                                                       @Query("material_id") String materialId);

    /**
     * Keyed by batch_id and parsed into StudentStudyMaterialResponse; see the case note on
     * studentMaterialResponse.
     */
    @GET("studentMaterialresponse")
    Call<StudentStudyMaterialResponse> studentMaterialresponse(@Header("Authorization") String jwt,
                                                               @Query("batch_id") String batchId);

    /**
     * saved is a primitive, so it is always sent as true or false alongside material_id.
     */
    @FormUrlEncoded
    @POST("UpdateBookmarkStudent")
    Call<ResponceClass> UpdateBookmarkStudent(@Header("Authorization") String jwt,
                                              @Field("material_id") String materialId, @Field("saved") boolean saved);

    /**
     * verifyOrder and verifyOrderBatch post the same RazorPayVerifyOrderRequest body on different
     * paths.
     */
    @POST("verifyOrder")
    Call<GenericData> verifyOrder(@Header("Authorization") String jwt, @Body RazorPayVerifyOrderRequest request);

    /**
     * Same JSON body type as verifyOrder.
     */
    @POST("verifyOrderBatch")
    Call<GenericData> verifyOrderBatch(@Header("Authorization") String jwt, @Body RazorPayVerifyOrderRequest request);

    // ---- student: live classes, tests, quiz, assignments, doubts and chat

    @GET("chatConversationListStudent")
    Call<ConversationStudentData> chatConversationListStudent(@Header("Authorization") String jwt);

    /**
     * Student reply: attachments expand to one field per element, and there is no is_open field,
     * unlike doubtReply.
     */
    @FormUrlEncoded
    @POST("doubtReplyStudent")
    Call<GenericData> doubtReplyStudent(@Header("Authorization") String jwt, @Field("doubt_id") String doubtId,
                                        @Field("reply") String reply, @Field("attachments") List<String> attachments);

    /**
     * GET keyed by assignment_id, parsed into DetailAssignmentStudentResponse.
     */
    @GET("fetchStudentAssignmentDetailFromApi")
    Call<DetailAssignmentStudentResponse> fetchStudentAssignmentDetailFromApi(@Header("Authorization") String jwt,
            @Query("assignment_id") String assignmentId);

    /**
     * Parses AssignmentResponse, the same type as the teacher assignment list.
     */
    @GET("fetchStudentAssignmentListFromServer")
    Call<AssignmentResponse> fetchStudentAssignmentListFromServer(@Header("Authorization") String jwt,
            @Query("batch_id") String batchId);

    /**
     * GET keyed by batch_id, parsed into TeacherData.
     */
    @GET("getBatchTeacher")
    Call<TeacherData> getBatchTeacher(@Header("Authorization") String jwt, @Query("batch_id") String batchId);

    /**
     * Keyed by chat_id and parsed into ChatStudentData.
     */
    @GET("getChatHistoryStudent")
    Call<ChatStudentData> getChatHistoryStudent(@Header("Authorization") String jwt, @Query("chat_id") String chatId);

    /**
     * Parses DoubtListData, the type shared with getDoubts.
     */
    @GET("getDoubtsStudent")
    Call<DoubtListData> getDoubtsStudent(@Header("Authorization") String jwt, @Query("batch_id") String batchId);

    /**
     * Student-side attachment list with the same reply type as getLiveClassAttachment.
     */
    @GET("getLiveClassAttachmentList")
    Call<LiveClassAttachData> getLiveClassAttachmentList(@Header("Authorization") String jwt,
                                                         @Query("live_class_id") String liveClassId);

    /**
     * GET keyed by batch_id, parsed into WatchLiveClassData.
     */
    @GET("getLiveClassUsingBatch")
    Call<WatchLiveClassData> getLiveClassUsingBatch(@Header("Authorization") String jwt,
                                                    @Query("batch_id") String batchId);

    /**
     * Parses QuestionMessageData like the teacher getMessages.
     */
    @GET("getStudentMessages")
    Call<QuestionMessageData> getStudentMessages(@Header("Authorization") String jwt,
                                                 @Query("live_class_id") String liveClassId);

    /**
     * GET keyed by batch_id, parsed into TestAllStudentData.
     */
    @GET("getTestListingStudent")
    Call<TestAllStudentData> getTestListingStudent(@Header("Authorization") String jwt,
                                                   @Query("batch_id") String batchId);

    /**
     * GET keyed by test_id, parsed into TestReportStudentData.
     */
    @GET("getTestReportStudentV2")
    Call<TestReportStudentData> getTestReportStudentV2(@Header("Authorization") String jwt,
                                                       @Query("test_id") String testId);

    /**
     * batch_id and description are single fields, while attachments repeats per element and is
     * left out entirely when empty.
     */
    @FormUrlEncoded
    @POST("newDoubtStudent")
    Call<GenericData> newDoubtStudent(@Header("Authorization") String jwt, @Field("batch_id") String batchId,
                                      @Field("description") String description,
                                      @Field("attachments") List<String> attachments);

    /**
     * Free-form JSON object from the map, with values encoded by runtime type and null entries
     * omitted.
     */
    @POST("sendStudentAssignmentOnServer")
    Call<ResponceClass> sendStudentAssignmentOnServer(@Header("Authorization") String jwt,
                                                      @Body HashMap<String, Object> body);

    /**
     * Sends teacher_id, mirroring startNewChatTeacher's student_id.
     */
    @FormUrlEncoded
    @POST("startNewChatStudent")
    Call<StartNewChatStudentData> startNewChatStudent(@Header("Authorization") String jwt,
                                                      @Field("teacher_id") String teacherId);

    /**
     * Raw ResponseBody reply that the caller parses, reads once and closes.
     */
    @GET("startTest")
    Call<ResponseBody> startTest(@Header("Authorization") String jwt, @Query("test_id") String testId);

    /**
     * Same raw-body contract as startTest, on the V2 path.
     */
    @GET("startTestV2")
    Call<ResponseBody> startTestV2(@Header("Authorization") String jwt, @Query("test_id") String testId);

    /**
     * Same map-to-JSON body as sendStudentAssignmentOnServer.
     */
    @POST("updateStudentAssignmentOnServer")
    Call<ResponceClass> updateStudentAssignmentOnServer(@Header("Authorization") String jwt,
                                                        @Body HashMap<String, Object> body);

    /**
     * Sends a file part and a type text part; the file's part name and filename come from the
     * MultipartBody.Part.
     */
    @Multipart
    @POST("uploadFile")
    Call<GenericData> uploadFile(@Header("Authorization") String jwt, @Part MultipartBody.Part file,
                                 @Part("type") RequestBody type);

    /**
     * Pairs the file part with a user_id text part instead of type.
     */
    @Multipart
    @POST("uploadFileDoubtsStudent")
    Call<GenericData> uploadFileDoubtsStudent(@Header("Authorization") String jwt, @Part MultipartBody.Part file,
                                              @Part("user_id") RequestBody userId);

    // ---- student: home, announcements, attendance, fees, gallery, enquiry and profile

    @FormUrlEncoded
    @POST("createNewStudentEnquiry")
    Call<GenericData> createNewStudentEnquiry(@Header("Authorization") String jwt,
                                              @FieldMap HashMap<String, String> fields);

    /**
     * Header-only GET parsed into FeeStudentData.
     */
    @GET("feeResponse")
    Call<FeeStudentData> feeResponse(@Header("Authorization") String jwt);

    /**
     * Header-only GET parsed into AboutUsData.
     */
    @GET("getAbout")
    Call<AboutUsData> getAbout(@Header("Authorization") String jwt);

    /**
     * Student gallery list, parsed into the same GalleryData as the teacher list.
     */
    @GET("getAllGalleryStudentPhotos")
    Call<GalleryData> getAllGalleryStudentPhotos(@Header("Authorization") String jwt);

    /**
     * Header-only GET parsed into ApplicationPackageData.
     */
    @GET("getAppsPackage")
    Call<ApplicationPackageData> getAppsPackage(@Header("Authorization") String jwt);

    /**
     * A single date with batch_id, parsed into IndividualStudentAttendeceData, the type
     * fetchCurrentAttendence also returns.
     */
    @GET("getStudentAttendance")
    Call<IndividualStudentAttendeceData> getStudentAttendance(@Header("Authorization") String jwt,
                                                              @Query("batch_id") String batchId,
                                                              @Query("date") String date);

    /**
     * Date-range query as start_date and end_date, parsed into AttendanceV2Data.
     */
    @GET("getStudentAttendanceList")
    Call<AttendanceV2Data> getStudentAttendanceList(@Header("Authorization") String jwt,
                                                    @Query("batch_id") String batchId,
                                                    @Query("start_date") String startDate,
                                                    @Query("end_date") String endDate);

    /**
     * Same batch_id query and reply type as the teacher announcementList.
     */
    @GET("studentannouncementList")
    Call<AnnouncementListResponseData> studentannouncementList(@Header("Authorization") String jwt,
                                                               @Query("batch_id") String batchId);

    /**
     * Keyed by student_id rather than relying only on the session token.
     */
    @GET("studentBatchesresponse")
    Call<BatchesResponseData> studentBatchesresponse(@Header("Authorization") String jwt,
                                                     @Query("student_id") String studentId);

    /**
     * File part plus type text part, parsed into ImageUploadResponse like the teacher document
     * upload.
     */
    @Multipart
    @POST("studentDocumentUpdateResponse")
    Call<ImageUploadResponse> studentDocumentUpdateResponse(@Header("Authorization") String jwt,
                                                            @Part MultipartBody.Part file,
                                                            @Part("type") RequestBody type);

    /**
     * Header-only GET parsed into StudentHomeData.
     */
    @GET("studentHomeResponse")
    Call<StudentHomeData> studentHomeResponse(@Header("Authorization") String jwt);

    /**
     * Map-driven form; a null key or value in the map makes Retrofit throw.
     */
    @FormUrlEncoded
    @POST("studentProfileUpdateResponse")
    Call<ResponceClass> studentProfileUpdateResponse(@Header("Authorization") String jwt,
                                                     @FieldMap HashMap<String, String> fields);

    /**
     * Multipart with only the fcm_token text part, the same shape as profileupdate.
     */
    @Multipart
    @POST("updateFCMStudent")
    Call<GenericData> updateFCMStudent(@Header("Authorization") String jwt, @Part("fcm_token") RequestBody fcmToken);

    /**
     * The profile readers below are header-only GETs, each parsed into its own profile section
     * type.
     */
    @GET("userProfileAttendanceResponseStudent")
    Call<StudentProfileAttendanceResponse> userProfileAttendanceResponseStudent(@Header("Authorization") String jwt);

    @GET("userProfilePaymentsResponseStudent")
    Call<StudentProfilePaymentsResponse> userProfilePaymentsResponseStudent(@Header("Authorization") String jwt);

    @GET("userProfilePurchasesResponseStudent")
    Call<StudentProfilePurchasesResponse> userProfilePurchasesResponseStudent(@Header("Authorization") String jwt);

    @GET("userProfileResponseStudent")
    Call<StudentProfileResponse> userProfileResponseStudent(@Header("Authorization") String jwt);

    @GET("userProfileTestResultResponseStudent")
    Call<StudentProfileTestResultsResponse> userProfileTestResultResponseStudent(@Header("Authorization") String jwt);

    // ---- parent

    @POST("fetchCurrentAttendence")
    Call<IndividualStudentAttendeceData> fetchCurrentAttendence(@Header("Authorization") String jwt,
                                                                @Body FetchCurrentStudentAttendenceData request);

    /**
     * Posts AddChildrenByParent as JSON and parses ResponseOfAddingStudingByParent.
     */
    @POST("newStudentAddedByParentTOManageIt")
    Call<ResponseOfAddingStudingByParent> newStudentAddedByParentTOManageIt(@Header("Authorization") String jwt,
            @Body AddChildrenByParent request);

    /**
     * The path begins with a capital letter and is sent exactly as written; student_id is the only
     * query parameter.
     */
    @GET("Parentfeelistreponse")
    Call<ParentFeeResponse> Parentfeelistreponse(@Header("Authorization") String jwt,
                                                 @Query("student_id") String studentId);

    /**
     * A file part followed by name, fcm_token and email text parts; a null RequestBody leaves its
     * part out.
     */
    @Multipart
    @POST("parentProfileUpdateResponse")
    Call<ResponceClass> parentProfileUpdateResponse(@Header("Authorization") String jwt,
                                                    @Part MultipartBody.Part file, @Part("name") RequestBody name,
                                                    @Part("fcm_token") RequestBody fcmToken,
                                                    @Part("email") RequestBody email);

    /**
     * Same eight form fields in the same order as studentRegistration, on its own path, and also
     * parsed as LoginResponseData.
     */
    @FormUrlEncoded
    @POST("parentRegistration")
    Call<LoginResponseData> parentRegistration(@Field("phone") String phone, @Field("type") String type,
                                                 @Field("action") String action,
                                                 @Field("branch_code") String branchCode,
                                                 @Field("password") String password, @Field("email") String email,
                                                 @Field("gender") String gender, @Field("name") String name);

    /**
     * Header-only GET whose reply is parsed as UserProfileResponseData, like
     * userProfileResponseTeacher.
     */
    @GET("parentsideprofile")
    Call<UserProfileResponseData> parentsideprofile(@Header("Authorization") String jwt);

    /**
     * GET keyed by student_id, parsed into StudentReportDetailResponse.
     */
    @GET("studentReportDetailsResponseFromPraent")
    Call<StudentReportDetailResponse> studentReportDetailsResponseFromPraent(@Header("Authorization") String jwt,
            @Query("student_id") String studentId);

    /**
     * Sent without an Authorization header; compared with userCheckV3 it adds a type field and
     * keeps phone, action and branch_code.
     */
    @FormUrlEncoded
    @POST("userCheck")
    Call<GenericData> userCheck(@Field("phone") String phone, @Field("type") String type,
                                @Field("action") String action, @Field("branch_code") String branchCode);
}
