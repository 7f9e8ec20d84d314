/*
 * Loads the store's course list and a single course's details, each through a MutableLiveData
 * handed back before the request completes. Both requests send Config.getJwtToken() first and call
 * Util.dismissProDialog in every callback. getStoreList adds a content rule beyond
 * HomeAPICall.getHomeDataFromServer, which reads the same endpoint, and getStoreDetail judges
 * success by the body's status text instead of a numeric code.
 */
package com.melderio.example.teacher.networking;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.student.dao.StoreDetailData;
import com.melderio.example.teacher.dao.StoreData;
import com.melderio.example.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreAPICall {

    private static StoreAPICall storeAPICall;
    private APIInterface apiInterface;

    public StoreAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static StoreAPICall getInstance() {
        if (storeAPICall == null) {
            storeAPICall = new StoreAPICall();

        }
        return storeAPICall;
    }

    /**
     * Emits the body only when the HTTP status is 2xx, the body is present, its code is 200 and it
     * holds at least one course.
     */
    public MutableLiveData<StoreData> getStoreList() {
        final MutableLiveData<StoreData> liveData = new MutableLiveData<>();
        try {
            Call<StoreData> call = apiInterface.getStoreList(Config.getJwtToken());
            call.enqueue(new Callback<StoreData>() {
                 @Override
                public void onResponse(Call<StoreData> call, Response<StoreData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        StoreData storePojo = response.body();
                        if (storePojo != null) {
                            if (storePojo.getCode() == 200) {
                                // A code 200 body with three courses is emitted; with zero courses
                                // null is emitted instead.
                                if (storePojo.getCourses().size() > 0) {
                                    liveData.setValue(storePojo);
                                } else {
                                    liveData.setValue(null);
                                }
                            }
                        } else {
                            liveData.setValue(null);
                        }

                    } else {
                        liveData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<StoreData> call, Throwable t) {
                    System.out.println(t.getCause());
                    liveData.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            // Catches only errors from building or enqueueing the call, since the callbacks run
            // after this method returns.
            e.printStackTrace();
            liveData.setValue(null);
        }
        return liveData;
    }

    /**
     * Loads details for the course id through APIInterface.getStudentCourseDetail into
     * StoreDetailData from the student package, emitting it only when status is "success" and a
     * course is present.
     */
    public MutableLiveData<StoreDetailData> getStoreDetail(String id) {

        final MutableLiveData<StoreDetailData> liveData = new MutableLiveData<>();
        Call<StoreDetailData> call = apiInterface.getStudentCourseDetail(Config.getJwtToken(),id);
        call.enqueue(new Callback<StoreDetailData>() {
            @Override
            public void onResponse(Call<StoreDetailData> call, Response<StoreDetailData> response) {
                Util.dismissProDialog();
                StoreDetailData genericData = response.body();
                if (genericData != null) {
                    // The comparison is case-sensitive, so a status of "Success" emits null.
                    if (genericData.getStatus().equals("success")) {
                        if(genericData.getCourse()!=null){
                            liveData.setValue(genericData);
                        }else{
                            liveData.setValue(null);
                        }
                    } else {
                        liveData.setValue(null);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<StoreDetailData> call, Throwable t) {
                System.out.println(t.getCause());
                t.printStackTrace();
                liveData.setValue(null);
                Util.dismissProDialog();
            }
        });
        return liveData;
    }
}
