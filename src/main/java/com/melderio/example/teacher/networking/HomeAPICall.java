/*
 * Loads teacher home data from three endpoints and reports each result through a MutableLiveData
 * returned before the request finishes. getHomeDataFromServer and teacherBatches emit the fetched
 * body or null, while apiCallToFetchUserProfile copies the profile into static Config setters and
 * emits only a Boolean, so callers read the profile from Config afterwards. Every request sends
 * Config.getJwtToken() first, and each callback calls Util.dismissProDialog before emitting.
 */
package com.melderio.example.teacher.networking;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.UserProfileResponseData;
import com.melderio.example.teacher.dao.ClassListData;
import com.melderio.example.teacher.dao.StoreData;
import com.melderio.example.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeAPICall {

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static HomeAPICall homeAPICall;
    private APIInterface apiInterface;

    public HomeAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);

    }

    public static HomeAPICall getInstance() {
        if (homeAPICall == null) {
            homeAPICall = new HomeAPICall();

        }
        return homeAPICall;
    }

    /**
     * Reads the same store list endpoint as StoreAPICall.getStoreList but accepts any body whose
     * code is 200, including one with an empty course list.
     */
    public MutableLiveData<StoreData> getHomeDataFromServer() {

        final MutableLiveData<StoreData> liveData = new MutableLiveData<>();
        try {
            // The outer try covers building and enqueueing the call; an error there also calls
            // Util.dismissProDialog and emits null.
            Call<StoreData> call = apiInterface.getStoreList(Config.getJwtToken());
            call.enqueue(new Callback<StoreData>() {
                 @Override
                public void onResponse(Call<StoreData> call, Response<StoreData> response) {
                    Util.dismissProDialog();
                    // The callback runs after this method has returned, so the outer try cannot
                    // catch anything thrown here; this inner try turns such an exception into a
                    // null emission.
                    try {
                        StoreData storeData = response.body();
                        // The body's own code decides acceptance, not the HTTP status: a non-2xx
                        // response gives a null body and emits null, and a 2xx body with code 401
                        // also emits null.
                        if (storeData != null && storeData.getCode() == 200) {
                            liveData.setValue(storeData);

                        } else {
                            liveData.setValue(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        liveData.setValue(null);
                    }

                }

                // This failure path closes the progress dialog, like the success path.
                @Override
                public void onFailure(Call<StoreData> call, Throwable t) {
                    Util.dismissProDialog();
                    liveData.setValue(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Util.dismissProDialog();
            liveData.setValue(null);
        }
        return liveData;
    }

    /**
     * Emits true once the profile is stored in Config; emits false on a non-200 code, a missing
     * body, transport failure or an exception while creating the call.
     */
    public MutableLiveData<Boolean> apiCallToFetchUserProfile() {

        MutableLiveData<Boolean> isUserProfileFetched = new MutableLiveData<>();
        try {
            Call<UserProfileResponseData> call = apiInterface.userProfileResponseTeacher(Config.getJwtToken());
            call.enqueue(new Callback<UserProfileResponseData>() {
                @Override
                public void onResponse(Call<UserProfileResponseData> call, Response<UserProfileResponseData> response) {
                    Util.dismissProDialog();
                    UserProfileResponseData userProfileResponseData = response.body();
                    // For a non-200 code or a missing body false is emitted, so observers
                    // waiting for true or false still get an answer.
                    if (userProfileResponseData != null && userProfileResponseData.getCode() == 200) {
                        // All Config values are written before true is emitted, so an observer
                        // reacting to true can read them straight away.
                        Config.setUserName(userProfileResponseData.getUser().getName());
                        Config.setUserId(userProfileResponseData.getUser().get_id());
                        Config.setInstituteName(userProfileResponseData.getUser().getInstitute_id().getName());
                        Config.setUserImage(userProfileResponseData.getUser().getProfileimage());
                        Config.setInstituteAddress(userProfileResponseData.getUser().getInstitute_id().getAddress());
                        Config.setUserNo(userProfileResponseData.getUser().getPhone_number());
                        Config.setInstitudeId(userProfileResponseData.getUser().getInstitute_id().get_id());

                        // Each permission flag of the allow object is copied one to one into its
                        // Config setter; enquiry_management feeds setIsCreateEnquiry, and a flag
                        // added to the response needs its own line here to reach Config.
                        UserProfileResponseData.UserBean.AllowBean allowBean = userProfileResponseData.getUser().getAllow();
                        Config.setIsAdmin(allowBean.isAdmin());
                        Config.setIsAnnouncementCreate(allowBean.isAnnouncement_create());
                        Config.setIsAttendanceTake(allowBean.isAttendance_take());
                        Config.setIsAttendanceReTake(allowBean.isAttendance_retake());
                        Config.setIsBatchesEditCreate(allowBean.isBatches_edit_create());
                        Config.setIsBiometricMode(allowBean.isBiometric_mode());
                        Config.setIsLiveClassCreate(allowBean.isLiveclass_create());
                        Config.setIsMaterialUpload(allowBean.isMaterial_upload());
                        Config.setIsStoreManage(allowBean.isStore_manage());
                        Config.setIsTestsCreate(allowBean.isTests_create());
                        Config.setIsUserManagement(allowBean.isUser_management());
                        Config.setIsMoney(allowBean.isMoney());
                        Config.setIsCreateEnquiry(allowBean.isEnquiry_management());

                        isUserProfileFetched.setValue(true);
                    } else {
                        isUserProfileFetched.setValue(false);
                    }
                }

                @Override
                public void onFailure(Call<UserProfileResponseData> call, Throwable t) {
                    Util.dismissProDialog();
                    isUserProfileFetched.setValue(false);
                }
            });
        } catch (Exception e) {
            // Covers only errors raised while building or enqueueing the call, since the callbacks
            // run later.
            e.printStackTrace();
            isUserProfileFetched.setValue(false);
        }
        return isUserProfileFetched;
    }

    /**
     * Loads the teacher's class list and emits the body for a 2xx response with a non-null body,
     * null otherwise; no try surrounds the call, so an error while building it propagates to the
     * caller.
     */
    public MutableLiveData<ClassListData> teacherBatches() {

        MutableLiveData<ClassListData> classListData = new MutableLiveData<>();
        Call<ClassListData> call = apiInterface.getClassList(Config.getJwtToken());

        call.enqueue(new Callback<ClassListData>() {
            @Override
            public void onResponse(Call<ClassListData> call, Response<ClassListData> response) {
                Util.dismissProDialog();
                if (response.isSuccessful() && response.body() != null) {
                    ClassListData classListDataa = response.body();
                    classListData.setValue(classListDataa);

                } else {
                    classListData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<ClassListData> call, Throwable t) {
                Util.dismissProDialog();
                t.printStackTrace();
                classListData.setValue(null);
            }
        });
        return classListData;
    }

}
