/*
 * Wraps the doubt endpoints of APIInterface so that each request runs asynchronously and its
 * outcome arrives through a MutableLiveData that the caller gets back at once. A shared instance
 * from getInstance holds one service built by APIClient.createService, and every method sends
 * Config.getJwtToken() as the first argument. Each result is the parsed body when the response is
 * accepted and null otherwise, so observers must treat null as failure. Every callback calls
 * Util.dismissProDialog.
 */
package com.melderio.example.teacher.networking;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.dao.DoubtListData;
import com.melderio.example.utils.Util;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoubtAPICall {

    /**
     * Filled lazily by getInstance on first use; the constructor is public, so other instances
     * with their own service can still be created.
     */
    private static DoubtAPICall doubtAPICall;
    private APIInterface apiInterface;

    public DoubtAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);

    }

    /**
     * Returns the shared instance, creating it and its service on the first call only.
     */
    public static DoubtAPICall getInstance() {
        if (doubtAPICall == null) {
            doubtAPICall = new DoubtAPICall();

        }
        return doubtAPICall;
    }

    /**
     * Fetches the doubts for batchId and emits the body only for a 2xx response with a non-null
     * body; a non-2xx status, an empty body or a transport failure all emit null.
     */
    public MutableLiveData<DoubtListData> getDoubtsItems(String batchId) {
        final MutableLiveData<DoubtListData> liveData = new MutableLiveData<>();
        try {
            // Only building and enqueueing the call sit inside the try; the callbacks run after
            // this method returns, outside it, so the catch covers synchronous errors only.
            Call<DoubtListData> call = apiInterface.getDoubts(Config.getJwtToken(), batchId);
            call.enqueue(new Callback<DoubtListData>() {
                @Override
                public void onResponse(Call<DoubtListData> call, Response<DoubtListData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        DoubtListData doubtListData = response.body();
                        liveData.setValue(doubtListData);

                    } else {
                        liveData.setValue(null);

                    }
                }

                @Override
                public void onFailure(Call<DoubtListData> call, Throwable t) {
                    System.out.println(t.getCause());
                    liveData.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // LiveData keeps this null as its current value, so an observer attached after the
            // method returns still receives it.
            liveData.setValue(null);
        }
        return liveData;
    }

    /**
     * Deletes the doubt with the given id; unlike getDoubtsItems it accepts a response by the code
     * inside the body rather than by HTTP status.
     */
    public MutableLiveData<GenericData> deleteDoubt(String id) {

        final MutableLiveData<GenericData> liveData = new MutableLiveData<>();
        Call<GenericData> call = apiInterface.deleteDoubts(Config.getJwtToken(), id);
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData genericData = response.body();
                // Retrofit gives a null body for non-2xx responses, so a 404 emits null here; a
                // 2xx response whose body carries code 500 also emits null, and only code 200
                // passes the body on.
                if (genericData != null) {
                    if (genericData.getCode() == 200) {
                        liveData.setValue(genericData);
                    } else {
                        liveData.setValue(null);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                System.out.println(t.getCause());
                t.printStackTrace();
                liveData.setValue(null);
                Util.dismissProDialog();
            }
        });
        return liveData;
    }

    /**
     * Closes the doubt with the given id, using the same acceptance rule as deleteDoubt: a
     * non-null body with code 200, otherwise null.
     */
    public MutableLiveData<GenericData> closeDoubt(String id) {

        final MutableLiveData<GenericData> liveData = new MutableLiveData<>();
        Call<GenericData> call = apiInterface.closeDoubts(Config.getJwtToken(), id);
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData genericData = response.body();
                if (genericData != null) {
                    if (genericData.getCode() == 200) {
                        liveData.setValue(genericData);
                    } else {
                        liveData.setValue(null);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                System.out.println(t.getCause());
                t.printStackTrace();
                liveData.setValue(null);
                Util.dismissProDialog();
            }
        });
        return liveData;
    }

    /**
     * Sends the reply text, image list and isOpen flag for userId to APIInterface.doubtReply in
     * that order, and emits the body only when it carries code 200.
     */
    public MutableLiveData<GenericData> doubtReply(String userId, String reply, List<String> galleryImage, boolean isOpen) {

        final MutableLiveData<GenericData> liveData = new MutableLiveData<>();
        Call<GenericData> call = apiInterface.doubtReply(Config.getJwtToken(), userId,reply,galleryImage,isOpen);
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData genericData = response.body();
                if (genericData != null) {
                    if (genericData.getCode() == 200) {
                        liveData.setValue(genericData);
                    } else {
                        liveData.setValue(null);
                    }
                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                System.out.println(t.getCause());
                t.printStackTrace();
                liveData.setValue(null);
                Util.dismissProDialog();
            }
        });
        return liveData;
    }
}
