/*
 * Wraps four authenticated Retrofit requests for the student home screens. Each returns a
 * MutableLiveData that starts empty and receives a value later, when the enqueued call completes.
 * Because every request passes Config.getJwtToken() and runs asynchronously, callers must observe
 * the returned LiveData rather than read it straight away. Failures post null, or false for the
 * profile call. The profile call also copies user and institute details into Config, and other
 * code can read them once true arrives.
 */
package com.melderio.example.student.networking;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.BatchesResponseData;
import com.melderio.example.dao.student_home.StudentHomeData;
import com.melderio.example.student.dao.StoreStudentData;
import com.melderio.example.student.dao.userProfile.profile.StudentProfileResponse;
import com.melderio.example.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeAPICall {

    /**
     * Shared instance, created by the first getInstance call and reused afterwards; each instance
     * builds its own APIInterface in the constructor.
     */
    private static HomeAPICall homeAPICall = null;
    private APIInterface apiInterface;

    public HomeAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);
    }

    /**
     * Lazy creation: the first caller builds the instance, and every later caller gets the same
     * object and so the same APIInterface.
     */
    public static HomeAPICall getInstance() {
        if (homeAPICall == null) {
            homeAPICall = new HomeAPICall();
        }
        return homeAPICall;
    }

    /**
     * Requests the student store list and posts it only when a body is present and its own code
     * field equals 200. Retrofit leaves body() null on a non-2xx response, so that case also falls
     * into the null branch.
     */
    public MutableLiveData<StoreStudentData> getHomeDataFromServer() {
        MutableLiveData<StoreStudentData> liveData = new MutableLiveData<StoreStudentData>();
        try {
            apiInterface.getStudentStoreList(Config.getJwtToken()).enqueue(new Callback<StoreStudentData>() {
                @Override
                public void onResponse(Call<StoreStudentData> call, Response<StoreStudentData> response) {
                    // Dismissed before the body is inspected, so the dialog closes on every
                    // completed response, including those that post null.
                    Util.dismissProDialog();
                    try {
                        StoreStudentData storeStudentData = response.body();
                        if (storeStudentData != null && storeStudentData.getCode() == 200) {
                            // setValue is usable here because Retrofit on Android delivers
                            // callbacks on the main thread.
                            liveData.setValue(storeStudentData);
                        } else {
                            liveData.setValue(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        liveData.setValue(null);
                    }

                }

                @Override
                public void onFailure(Call<StoreStudentData> call, Throwable t) {
                    liveData.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or enqueuing the call. Null is set before
            // returning, and LiveData keeps its latest value, so an observer attached afterwards
            // still receives it.
            e.printStackTrace();
            Util.dismissProDialog();
            liveData.setValue(null);
        }
        return liveData;
    }

    /**
     * Posts true once the profile fields have been copied into Config; a non-200 code, a missing
     * body, a transport failure or an enqueue exception posts false.
     */
    public MutableLiveData<Boolean> apiCallToFetchUserProfile() {
        MutableLiveData<Boolean> liveData = new MutableLiveData<Boolean>();
        try {
            apiInterface.userProfileResponseStudent(Config.getJwtToken()).enqueue(new Callback<StudentProfileResponse>() {
                @Override
                public void onResponse(Call<StudentProfileResponse> call, Response<StudentProfileResponse> response) {
                    Util.dismissProDialog();
                    StudentProfileResponse userData = response.body();
                    // A missing body or a code other than 200 posts false, so observers still
                    // receive a value in that case.
                    if (userData != null && userData.getCode() == 200) {
                        // Config is filled before true is posted, so an observer reacting to true
                        // can read the new user id, name, image, phone number and institute values
                        // from Config.
                        Config.setUserId(userData.getUser().get_id());
                        Config.setUserName(userData.getUser().getName());
                        Config.setInstituteName(userData.getUser().getInstitute_id().getName());
                        Config.setUserImage(userData.getUser().getProfileimage());
                        Config.setTicker(userData.getUser().getInstitute_id().getTicker());
                        Config.setUserNo(userData.getUser().getPhone_number());
                        Config.setInstitudeId(userData.getUser().getInstitute_id().get_id());
                        liveData.setValue(true);
                    } else {
                        liveData.setValue(false);
                    }
                }

                @Override
                public void onFailure(Call<StudentProfileResponse> call, Throwable t) {
                    Util.dismissProDialog();
                    liveData.setValue(false);
                }
            });
            return liveData;
        } catch (Exception e) {
            e.printStackTrace();
            liveData.setValue(false);

            return liveData;
        }
    }


    /**
     * Fetches batches for the given id. The body is posted only on a 2xx response with a non-null
     * body; an unsuccessful response or a transport failure posts null. No try surrounds the
     * enqueue, so an exception while building the call propagates to the caller.
     */
    public MutableLiveData<BatchesResponseData> studentBatches(String _id) {
        MutableLiveData<BatchesResponseData> liveData = new MutableLiveData<>();
        Call<BatchesResponseData> call = apiInterface.studentBatchesresponse(Config.getJwtToken(), _id);
        call.enqueue(new Callback<BatchesResponseData>() {
            @Override
            public void onResponse(Call<BatchesResponseData> call, Response<BatchesResponseData> response) {
                Util.dismissProDialog();
                if (response.isSuccessful() && response.body() != null) {
                    BatchesResponseData batchData = response.body();
                    if (batchData != null) {
                        liveData.setValue(batchData);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<BatchesResponseData> call, Throwable t) {
                Util.dismissProDialog();
                t.printStackTrace();
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Fetches StudentHomeData through studentHomeResponse. A 2xx response with a body is posted as
     * is, with no code field check; anything else, including an exception, posts null.
     */
    public MutableLiveData<StudentHomeData> getBannerList() {
        MutableLiveData<StudentHomeData> liveData = new MutableLiveData<>();
        try {
            apiInterface.studentHomeResponse(Config.getJwtToken()).enqueue(new Callback<StudentHomeData>() {
                @Override
                public void onResponse(Call<StudentHomeData> call, Response<StudentHomeData> response) {
                    Util.dismissProDialog();
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            StudentHomeData studentHomeData = response.body();
                            liveData.setValue(studentHomeData);
                        } else {
                            liveData.setValue(null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        liveData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<StudentHomeData> call, Throwable t) {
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

}
