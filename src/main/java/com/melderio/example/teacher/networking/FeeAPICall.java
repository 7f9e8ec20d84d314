/*
 * Wraps the fee endpoints of APIInterface, turning each asynchronous Retrofit call into a
 * MutableLiveData that the caller receives immediately and observes for the result. Every method
 * sends Config.getJwtToken() first and follows one rule: a 2xx response with a non-null body emits
 * that body, while any other status, an empty body or a transport failure emits null. No method
 * here calls Util.dismissProDialog, and none wraps call creation in a try, so an exception thrown
 * while building a request propagates to the caller.
 */
package com.melderio.example.teacher.networking;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.teacher.dao.FeeGroupData;
import com.melderio.example.teacher.dao.FeePayDetailsData;
import com.melderio.example.teacher.dao.FeeTeacherData;
import com.melderio.example.teacher.dao.NewFeeGroupRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeeAPICall {
    /**
     * Shared instance, filled lazily by getInstance.
     */
    private static FeeAPICall feeAPICall;
    private APIInterface apiInterface;

    public FeeAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);
    }

    /**
     * Returns the shared instance, building it and its service on the first call only.
     */
    public static FeeAPICall getInstance() {
        if (feeAPICall == null) {
            feeAPICall = new FeeAPICall();
        }
        return feeAPICall;
    }

    /**
     * Posts feerequest to create a fee group; the body is emitted as it is, without checking its
     * code, so observers must inspect the GenericData themselves to learn whether the group was
     * made.
     */
    public MutableLiveData<GenericData> addFeeGroup(NewFeeGroupRequest feerequest) {

        final MutableLiveData<GenericData> liveData = new MutableLiveData<>();
        Call<GenericData> call = apiInterface.createNewFeeGroup(Config.getJwtToken(), feerequest);
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                if (response.isSuccessful() && response.body() != null) {
                    liveData.setValue(response.body());

                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Loads the fee list with only the token as argument; a null value stands for a non-2xx
     * status, an empty body or a failed transport, and observers cannot tell these apart.
     */
    public MutableLiveData<FeeTeacherData> getFee() {

        final MutableLiveData<FeeTeacherData> liveData = new MutableLiveData<>();
        Call<FeeTeacherData> call = apiInterface.getFeeListTeacher(Config.getJwtToken());
        call.enqueue(new Callback<FeeTeacherData>() {
            @Override
            public void onResponse(Call<FeeTeacherData> call, Response<FeeTeacherData> response) {
                if (response.isSuccessful() && response.body() != null) {
                    liveData.setValue(response.body());

                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<FeeTeacherData> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Loads the fee groups with the same emission rule as getFee.
     */
    public MutableLiveData<FeeGroupData> getFeeGroup() {

        final MutableLiveData<FeeGroupData> liveData = new MutableLiveData<>();
        Call<FeeGroupData> call = apiInterface.getFeeGroupListTeacher(Config.getJwtToken());
        call.enqueue(new Callback<FeeGroupData>() {
            @Override
            public void onResponse(Call<FeeGroupData> call, Response<FeeGroupData> response) {
                if (response.isSuccessful() && response.body() != null) {
                    liveData.setValue(response.body());

                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<FeeGroupData> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * Requests payment details for studentId and groupId, passed in that order after the token.
     */
    public MutableLiveData<FeePayDetailsData> getFeePayDetailsServer(String studentId, String groupId) {

        final MutableLiveData<FeePayDetailsData> liveData = new MutableLiveData<>();
        Call<FeePayDetailsData> call = apiInterface.feePayDetail(Config.getJwtToken(), studentId, groupId);
        call.enqueue(new Callback<FeePayDetailsData>() {
            @Override
            public void onResponse(Call<FeePayDetailsData> call, Response<FeePayDetailsData> response) {
                if (response.isSuccessful() && response.body() != null) {
                    liveData.setValue(response.body());

                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<FeePayDetailsData> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

    /**
     * The argument order differs from the interface method, where the flag goes second.
     */
    public MutableLiveData<GenericData> feeNewEntry(String installmentId, String amount, String studentId, boolean penaltyChanged) {

        final MutableLiveData<GenericData> liveData = new MutableLiveData<>();
        Call<GenericData> call = apiInterface.feeNewEntry(Config.getJwtToken(), installmentId, penaltyChanged, amount, studentId);
        call.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                // As in addFeeGroup, a 2xx GenericData is emitted without any code check.
                if (response.isSuccessful() && response.body() != null) {
                    liveData.setValue(response.body());

                } else {
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable t) {
                liveData.setValue(null);
            }
        });
        return liveData;
    }

}
