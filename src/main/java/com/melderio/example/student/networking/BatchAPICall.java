/*
 * Loads the student's class list and one batch's material list. Each goes through an enqueued
 * Retrofit call whose result arrives later in a LiveData that the method returns at once. Both
 * methods use one service proxy created in the constructor and read the JWT from Config on each
 * call. getInstance keeps one lazily created object.
 */
package com.melderio.example.student.networking;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.student.dao.BatchMaterialData;
import com.melderio.example.student.dao.ClassStudentsData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BatchAPICall {
    private static BatchAPICall batchAPICall;
    private APIInterface apiInterface;


    public static BatchAPICall getInstance() {
        if (batchAPICall == null) {
            batchAPICall = new BatchAPICall();
        }
        return batchAPICall;
    }

    public BatchAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);
    }

    /**
     * Takes no batch id, so the class list depends only on the token. A 2xx status publishes the
     * body, which may be null; an error status or a failure publishes null.
     */
    public MutableLiveData<ClassStudentsData> getClasses() {
        final MutableLiveData<ClassStudentsData> liveData = new MutableLiveData<>();
        apiInterface.getClassListStudent(Config.getJwtToken()).enqueue(new Callback<ClassStudentsData>() {
            @Override
            public void onResponse(Call<ClassStudentsData> call, Response<ClassStudentsData> response) {
                if (response.isSuccessful()) {
                    ClassStudentsData data = response.body();
                    liveData.setValue(data);
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<ClassStudentsData> call, Throwable t) {
                // The failure is logged under the tag FILE with no detail from the throwable, and
                // then null is published.
                Log.e("FILE", "error");
                liveData.setValue(null);
            }
        });

        return liveData;
    }

    /**
     * Same outcome rules as getClasses. batchId is passed on unchecked, no progress dialog is
     * dismissed, and no try surrounds enqueue, so a synchronous exception reaches the caller.
     */
    public MutableLiveData<BatchMaterialData> getMaterial(String batchId) {
        final MutableLiveData<BatchMaterialData> liveData = new MutableLiveData<>();
        apiInterface.getMaterial(Config.getJwtToken(), batchId).enqueue(new Callback<BatchMaterialData>() {
            @Override
            public void onResponse(Call<BatchMaterialData> call, Response<BatchMaterialData> response) {
                if (response.isSuccessful()) {
                    BatchMaterialData data = response.body();
                    liveData.setValue(data);
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<BatchMaterialData> call, Throwable t) {
                Log.e("FILE", "error");
                liveData.setValue(null);
            }
        });

        return liveData;
    }
}
