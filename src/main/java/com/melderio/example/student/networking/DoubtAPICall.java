/*
 * Lists, answers and creates doubts for the student, each through an enqueued Retrofit call that
 * fills the returned LiveData later. The list call accepts any 2xx status with a body. The two
 * posting calls instead need a body whose code is 200; otherwise they publish null with no error
 * detail. Only getDoubtsItems wraps its call in a try, so an exception while building either
 * posting call reaches the caller.
 */
package com.melderio.example.student.networking;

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
    private static DoubtAPICall doubtAPICall;
    private APIInterface apiInterface;

    public static DoubtAPICall getInstance() {
        if (doubtAPICall == null) {
            doubtAPICall = new DoubtAPICall();
        }
        return doubtAPICall;
    }

    public DoubtAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);
    }

    /**
     * Sends searchText unchanged along with the token. The result type comes from the teacher dao
     * package.
     */
    public MutableLiveData<DoubtListData> getDoubtsItems(String searchText) {
        final MutableLiveData<DoubtListData> newData = new MutableLiveData<>();
        try {
            apiInterface.getDoubtsStudent(Config.getJwtToken(), searchText).enqueue(new Callback<DoubtListData>() {
                @Override
                public void onResponse(Call<DoubtListData> call, Response<DoubtListData> response) {
                    Util.dismissProDialog();
                    // A 2xx reply with a body is published; any other status, or an empty body,
                    // publishes null.
                    if (response.isSuccessful() && response.body() != null) {
                        DoubtListData data = response.body();
                        newData.setValue(data);
                    } else {
                        newData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<DoubtListData> call, Throwable t) {
                    // Prints only the cause, which is null for a failure with no underlying cause.
                    System.out.println(t.getCause());
                    newData.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The synchronous-failure path publishes null without calling Util.dismissProDialog.
            newData.setValue(null);
        }

        return newData;
    }

    /**
     * Posts a reply to the doubt with the given id. text and arrayList go to the endpoint
     * unchanged, with no checks here.
     */
    public MutableLiveData<GenericData> doubtReply(String doubtId, String text,List<String> arrayList) {
        final MutableLiveData<GenericData> newData = new MutableLiveData<>();
        apiInterface.doubtReplyStudent(Config.getJwtToken(), doubtId, text,arrayList).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData data;
                // Retrofit leaves body() null for a non-2xx status. An HTTP error and a body whose
                // code is not 200 therefore both reach observers as null.
                data = response.body();

                if (data != null) {
                    if (data.getCode() == 200) {
                        newData.setValue(data);
                    } else {
                        newData.setValue(null);
                    }
                } else {
                    newData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                System.out.println(t.getCause());
                // Logs the cause and then the full stack trace, publishes null, and only then
                // dismisses the dialog; onResponse dismisses first.
                t.printStackTrace();
                newData.setValue(null);
                Util.dismissProDialog();
            }
        });

        return newData;
    }

    /**
     * Calls the new-doubt endpoint with title, text and arrayList. Outcome handling is identical
     * to doubtReply, including the 200-or-null rule and no try around enqueue.
     */
    public MutableLiveData<GenericData> newDoubtReply(String title, String text,List<String> arrayList) {
        final MutableLiveData<GenericData> newData = new MutableLiveData<>();
        apiInterface.newDoubtStudent(Config.getJwtToken(), title, text,arrayList).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                GenericData data;
                data = response.body();
                if (data != null) {
                    if (data.getCode() == 200) {
                        newData.setValue(data);
                    } else {
                        newData.setValue(null);
                    }
                } else {
                    newData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                System.out.println(t.getCause());
                t.printStackTrace();
                newData.setValue(null);
                Util.dismissProDialog();
            }
        });

        return newData;
    }
}
