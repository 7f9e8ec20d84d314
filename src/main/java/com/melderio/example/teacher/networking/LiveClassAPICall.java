/*
 * Fetches live classes for the batch id held in Config and delivers the result through a
 * MutableLiveData returned at once. Both methods send the same request and, traced case by case,
 * emit the same value: the body for a 2xx response with content, null for an empty body, any other
 * status or a transport failure. Neither calls Util.dismissProDialog.
 */
package com.melderio.example.teacher.networking;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.teacher.dao.LiveClassData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveClassAPICall {

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static LiveClassAPICall liveClassAPICall;
    private APIInterface apiInterface;

    public LiveClassAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);
    }

    public static LiveClassAPICall getInstance() {
        if (liveClassAPICall == null) {
            liveClassAPICall = new LiveClassAPICall();

        }
        return liveClassAPICall;
    }

    /**
     * Reads Config.getSelectedBatchId() at call time, so the batch id must already be in Config;
     * changing it later does not affect a request already sent.
     */
    public MutableLiveData<LiveClassData> getLiveClassFromServer() {

        final MutableLiveData<LiveClassData> liveData = new MutableLiveData<>();
        Call<LiveClassData> call = apiInterface.getLiveCLassByBatch(Config.getJwtToken(), Config.getSelectedBatchId());
        call.enqueue(new Callback<LiveClassData>() {
            @Override
            public void onResponse(Call<LiveClassData> call, Response<LiveClassData> response) {
                // An empty 2xx body reaches setValue as null, which matches what the else branch
                // emits.
                if (response.isSuccessful()) {
                    liveData.setValue(response.body());

                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<LiveClassData> call, Throwable t) {
                // Only a fixed message is logged under tag FILE; the Throwable itself is not
                // logged.
                Log.e("FILE", "error");
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    public MutableLiveData<LiveClassData> getStreamLiveClassesFromServer() {

        final MutableLiveData<LiveClassData> liveData = new MutableLiveData<>();
        Call<LiveClassData> call = apiInterface.getLiveCLassByBatch(Config.getJwtToken(), Config.getSelectedBatchId());
        call.enqueue(new Callback<LiveClassData>() {
            @Override
            public void onResponse(Call<LiveClassData> call, Response<LiveClassData> response) {
                // The explicit null check makes the empty-body case visible here, though the
                // outcome equals getLiveClassFromServer.
                if (response.isSuccessful() && response.body() != null) {
                    liveData.setValue(response.body());

                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<LiveClassData> call, Throwable t) {
                Log.e("FILE", "error");
                liveData.setValue(null);
            }
        });
        return liveData;
    }

}
