/*
 * Fetches live class data for one id with the stored JWT and hands it back through a
 * MutableLiveData that the enqueued callback fills later. A 2xx response with a body posts that
 * body. An unsuccessful response, a transport failure or an exception while enqueuing posts null.
 * The single instance is created lazily and cached in a static field.
 */
package com.melderio.example.student.networking;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.student.dao.WatchLiveClassData;
import com.melderio.example.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveClassAPICall {

    private static LiveClassAPICall liveClassAPICall = null;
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
     * The argument goes unchanged to getLiveClassUsingBatch as its second argument, after the
     * token.
     */
    public MutableLiveData<WatchLiveClassData> getWatchLiveClass(String question_id) {
        MutableLiveData<WatchLiveClassData> liveData = new MutableLiveData<WatchLiveClassData>();
        try {
            apiInterface.getLiveClassUsingBatch(Config.getJwtToken(), question_id).enqueue(new Callback<WatchLiveClassData>() {
                @Override
                public void onResponse(Call<WatchLiveClassData> call, Response<WatchLiveClassData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        WatchLiveClassData watchLiveClassData = response.body();
                        liveData.setValue(watchLiveClassData);
                    } else {
                        liveData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<WatchLiveClassData> call, Throwable t) {

                    Log.e("FILE", "error");
                    Util.dismissProDialog();
                    liveData.setValue(null);
                }
            });
            // Returning inside the try skips the trailing setValue(null), which runs only when
            // building or enqueuing the call threw.
            return liveData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        liveData.setValue(null);
        return liveData;
    }

}
