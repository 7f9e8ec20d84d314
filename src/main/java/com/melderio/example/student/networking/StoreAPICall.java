/*
 * Fetches the student store course list and the detail of one course, each through an
 * authenticated, enqueued Retrofit call whose result arrives later in a MutableLiveData. The list
 * is accepted when the body's code is 200 and it holds at least one course. The detail is accepted
 * when its status is "success" and it carries a course. Unsuccessful responses, missing bodies and
 * transport failures post null, and every callback dismisses the progress dialog. HomeAPICall uses
 * the same getStudentStoreList endpoint without the course-count requirement.
 */
package com.melderio.example.student.networking;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.student.dao.StoreDetailData;
import com.melderio.example.student.dao.StoreStudentData;
import com.melderio.example.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreAPICall {

    private static StoreAPICall storeAPICall = null;
    private APIInterface apiInterface;

    public StoreAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);
    }

    public static StoreAPICall getInstance() {
        if (storeAPICall == null) {
            storeAPICall = new StoreAPICall();
        }
        return storeAPICall;
    }

    /**
     * For example, a body with code 200 and an empty courses list posts null, while a body with
     * code 200 and three courses is posted unchanged.
     */
    public MutableLiveData<StoreStudentData> getStoreList() {
        MutableLiveData<StoreStudentData> newData = new MutableLiveData<StoreStudentData>();
        try {
            apiInterface.getStudentStoreList(Config.getJwtToken()).enqueue(new Callback<StoreStudentData>() {
                @Override
                public void onResponse(Call<StoreStudentData> call, Response<StoreStudentData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        StoreStudentData storeStudentData = response.body();
                        if (storeStudentData != null) {
                            if (storeStudentData.getCode() == 200) {
                                if (storeStudentData.getCourses().size() > 0) {
                                    newData.setValue(storeStudentData);
                                } else {
                                    newData.setValue(null);
                                }
                            }
                        } else {
                            newData.setValue(null);
                        }
                    } else {
                        newData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<StoreStudentData> call, Throwable t) {
                    System.out.println(t.getCause());
                    newData.setValue(null);
                    Util.dismissProDialog();
                }
            });
            // The early return skips the setValue(null) below, which is reached only when building
            // or enqueuing the call threw.
            return newData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        newData.setValue(null);
        return newData;
    }

    /**
     * No try wraps this enqueue, so an exception while building the call reaches the caller
     * instead of posting null.
     */
    public MutableLiveData<StoreDetailData> getStoreDetail(String course_id) {
        MutableLiveData<StoreDetailData> newData = new MutableLiveData<StoreDetailData>();
        apiInterface.getStudentCourseDetail(Config.getJwtToken(), course_id).enqueue(new Callback<StoreDetailData>() {
            @Override
            public void onResponse(Call<StoreDetailData> call, Response<StoreDetailData> response) {
                Util.dismissProDialog();
                StoreDetailData storeDetailData = response.body();
                if (storeDetailData != null) {
                    // Only the exact lowercase status "success" passes; any other value, including
                    // different casing, posts null.
                    if (storeDetailData.getStatus().equals("success")) {
                        if (storeDetailData.getCourse() != null) {
                            newData.setValue(storeDetailData);
                        } else {
                            newData.setValue(null);
                        }
                    } else {
                        newData.setValue(null);
                    }
                } else {
                    newData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<StoreDetailData> call, Throwable t) {
                System.out.println(t.getCause());
                t.printStackTrace();
                newData.setValue(null);
                Util.dismissProDialog();
            }
        });
        return newData;
    }
}
