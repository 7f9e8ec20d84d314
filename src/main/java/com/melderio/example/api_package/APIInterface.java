package com.melderio.example.api_package;

import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.LoginResponseData;
import com.melderio.example.dao.TeacherLoginResponseData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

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

    @FormUrlEncoded
    @POST("teacherLogin")
    Call<TeacherLoginResponseData> teacherLogin(@Field("phone") String phone, @Field("type") String type,
                                                @Field("action") String action, @Field("branch_code") String branchCode,
                                                @Field("password") String password);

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

    @FormUrlEncoded
    @POST("resetPin")
    Call<GenericData> resetPin(@Field("phone") String phone, @Field("type") String type, @Field("action") String action,
                               @Field("password") String password, @Field("id_token") String idToken,
                               @Field("branch_code") String branchCode);

    @FormUrlEncoded
    @POST("newDevice")
    Call<GenericData> newDevice(@Header("Authorization") String jwt, @Field("imei") String imei);

    @FormUrlEncoded
    @POST("checkNewDevice")
    Call<GenericData> checkNewDevice(@Header("Authorization") String jwt, @Field("request_id") String requestId,
                                     @Field("imei") String imei);

    @FormUrlEncoded
    @POST("checkDevice")
    Call<GenericData> checkDevice(@Header("Authorization") String jwt, @Field("imei") String imei,
                                  @Field("device_name") String deviceName);

    @FormUrlEncoded
    @POST("updateReport")
    Call<GenericData> updateReport(@Header("Authorization") String jwt, @Field("user_type") String userType,
                                   @Field("type") int type, @Field("seconds") long seconds, @Field("id") String id);
}
