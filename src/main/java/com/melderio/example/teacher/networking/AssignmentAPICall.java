/*
 * Sends teacher assignment requests (add, update, fetch detail, fetch list, delete and submit
 * results) through a Retrofit APIInterface, and each one carries the JWT from Config. Every method
 * creates a new MutableLiveData, enqueues the call and returns at once. The callback later sets
 * the parsed body, an error object built from the server's error JSON, or null. Callers observe
 * the returned LiveData and treat null as failure. Each callback path also closes the progress
 * dialog through Util, so a dialog opened before the call closes whatever the outcome.
 */
package com.melderio.example.teacher.networking;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.teacher.dao.assignment.AssignmentResponse;
import com.melderio.example.teacher.dao.assignment.DetailedAssignmentResponse;
import com.melderio.example.utils.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssignmentAPICall {

    /**
     * Filled on the first getInstance call and then shared by every caller of getInstance.
     */
    private static AssignmentAPICall assignmentAPICall;
    /**
     * Retrofit service made once per instance, and every request below goes through it.
     */
    private APIInterface apiInterface;

    /**
     * The constructor is public, so code that calls it directly gets a separate instance with its
     * own service, outside the shared one.
     */
    public AssignmentAPICall() {
        apiInterface = APIClient.createService(APIInterface.class);
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AssignmentAPICall getInstance() {
        if (assignmentAPICall == null) {
            assignmentAPICall = new AssignmentAPICall();
        }
        return assignmentAPICall;
    }

    /**
     * Posts a new assignment built from body. The returned LiveData holds no value at first and is
     * set once, when the call ends.
     */
    public MutableLiveData<ResponceClass> addNewAssignmentToServer(HashMap<String, Object> body) {
        MutableLiveData<ResponceClass> liveData = new MutableLiveData<>();
        try {
            Call<ResponceClass> listCall = apiInterface.addNewAssignmentToServer(Config.getJwtToken(), body);

            listCall.enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(@NonNull Call<ResponceClass> call, @NonNull Response<ResponceClass> response) {
                    // The dialog is closed before the response is examined, so it closes on every
                    // response path, including those that throw below.
                    Util.dismissProDialog();
                    try {
                        ResponceClass responceClass = response.body();
                        // Success is judged by the code field in the body, not by the HTTP status,
                        // and only a body with code 200 is passed on unchanged.
                        if (responceClass != null && responceClass.getCode() == 200) {
                            liveData.setValue(responceClass);
                        } else {
                            try {
                                // For a failed HTTP response Retrofit keeps the server's reply in
                                // errorBody, and its error field becomes the status of a result
                                // made here. For example, {"error":"X"} gives status "X" with code
                                // -110.
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                ResponceClass responceClassResult = new ResponceClass();
                                responceClassResult.setStatus(jsonObject.getString("error"));
                                // -110 marks a result built locally from an error body, so
                                // observers can tell it from a server body, which only passes with
                                // code 200.
                                responceClassResult.setCode(-110);
                                liveData.setValue(responceClassResult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                liveData.setValue(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        liveData.setValue(null);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponceClass> call, @NonNull Throwable t) {
                    Util.dismissProDialog();
                    liveData.setValue(null);
                }
            });
            return liveData;
        } catch (Exception e) {
            e.printStackTrace();
            Util.dismissProDialog();
            liveData.setValue(null);
            return liveData;
        }
    }


    /**
     * Same flow as adding, but against the update endpoint: a body with code 200 is passed on, a
     * failed HTTP reply becomes a -110 result, and anything else becomes null.
     */
    public MutableLiveData<ResponceClass> updateAssignmentOnServer(HashMap<String, Object> body) {
        MutableLiveData<ResponceClass> liveData = new MutableLiveData<>();
        try {
            Call<ResponceClass> listCall = apiInterface.updateAssignmentOnServer(Config.getJwtToken(), body);

            listCall.enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(@NonNull Call<ResponceClass> call, @NonNull Response<ResponceClass> response) {
                    Util.dismissProDialog();
                    try {
                        ResponceClass responceClass = response.body();
                        if (responceClass != null && responceClass.getCode() == 200) {
                            liveData.setValue(responceClass);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                ResponceClass responceClassResult = new ResponceClass();
                                responceClassResult.setStatus(jsonObject.getString("error"));
                                responceClassResult.setCode(-110);
                                liveData.setValue(responceClassResult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                liveData.setValue(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        liveData.setValue(null);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponceClass> call, @NonNull Throwable t) {
                    Util.dismissProDialog();
                    liveData.setValue(null);
                }
            });
            return liveData;
        } catch (Exception e) {
            e.printStackTrace();
            Util.dismissProDialog();
            liveData.setValue(null);
            return liveData;
        }
    }

    /**
     * Fetches one assignment by id. assignmentId goes into the request as given, with no check
     * here for null or empty.
     */
    public MutableLiveData<DetailedAssignmentResponse> fetchAssignmentDetailFromApi(String assignmentId) {
        MutableLiveData<DetailedAssignmentResponse> liveData = new MutableLiveData<>();
        try {
            Call<DetailedAssignmentResponse> listCall = apiInterface.fetchAssignmentDetailFromApi(Config.getJwtToken(), assignmentId);

            listCall.enqueue(new Callback<DetailedAssignmentResponse>() {
                @Override
                public void onResponse(@NonNull Call<DetailedAssignmentResponse> call, @NonNull Response<DetailedAssignmentResponse> response) {
                    Util.dismissProDialog();
                    try {
                        DetailedAssignmentResponse detailedAssignmentResponse = response.body();
                        if (detailedAssignmentResponse != null && detailedAssignmentResponse.getCode() == 200) {
                            liveData.setValue(detailedAssignmentResponse);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                // The error path builds a DetailedAssignmentResponse, so observers
                                // of this LiveData get one type both for success and for the
                                // server's error text.
                                DetailedAssignmentResponse detailedAssignmentResponse1 = new DetailedAssignmentResponse();
                                detailedAssignmentResponse1.setStatus(jsonObject.getString("error"));
                                detailedAssignmentResponse1.setCode(-110);
                                liveData.setValue(detailedAssignmentResponse1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                liveData.setValue(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        liveData.setValue(null);
                    }

                }

                @Override
                public void onFailure(@NonNull Call<DetailedAssignmentResponse> call, @NonNull Throwable t) {
                    Util.dismissProDialog();
                    liveData.setValue(null);
                }
            });
            return liveData;
        } catch (Exception e) {
            e.printStackTrace();
            Util.dismissProDialog();
            liveData.setValue(null);
            return liveData;
        }
    }

    /**
     * Fetches the assignments of a batch. The single return comes after the try/catch, so the same
     * LiveData goes back whether enqueueing worked or threw.
     */
    public MutableLiveData<AssignmentResponse> fetchAssignmentListFromApi(String batchId) {
        MutableLiveData<AssignmentResponse> liveData = new MutableLiveData<>();
        try {
            Call<AssignmentResponse> listCall = apiInterface.fetchAssignmentListFromServer(Config.getJwtToken(), batchId);

            listCall.enqueue(new Callback<AssignmentResponse>() {
                @Override
                public void onResponse(@NonNull Call<AssignmentResponse> call, @NonNull Response<AssignmentResponse> response) {
                    Util.dismissProDialog();
                    try {
                        AssignmentResponse assignmentResponse = response.body();
                        if (assignmentResponse != null && assignmentResponse.getCode() == 200) {
                            liveData.setValue(assignmentResponse);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                AssignmentResponse assignmentResponse1 = new AssignmentResponse();
                                assignmentResponse1.setStatus(jsonObject.getString("error"));
                                assignmentResponse1.setCode(-110);
                                liveData.setValue(assignmentResponse1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                liveData.setValue(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        liveData.setValue(null);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AssignmentResponse> call, @NonNull Throwable t) {
                    Util.dismissProDialog();
                    liveData.setValue(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // In this method null is set before the dialog is closed, but both happen before the
            // return, so the order does not matter to an observer attached later.
            liveData.setValue(null);
            Util.dismissProDialog();
        }
        return liveData;
    }

    /**
     * Deletes one assignment. Unlike the methods above, it checks only the HTTP status: any 2xx
     * reply passes its body, which may be null, without looking at a body code. There is no
     * try/catch around building the call, so an exception there reaches the caller.
     */
    public MutableLiveData<GenericData> callAPIToDeleteAssignment(String assignmentId) {
        MutableLiveData<GenericData> liveData = new MutableLiveData<>();

        Call<GenericData> apiCallToFetchStudentProfile = apiInterface.deleteAssignment(Config.getJwtToken(), assignmentId);
        apiCallToFetchStudentProfile.enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(@NonNull Call<GenericData> call, @NonNull Response<GenericData> response) {
                if (response.isSuccessful()) {
                    GenericData genericData = response.body();
                    liveData.setValue(genericData);
                    // Here the dialog is closed after setValue, so active observers, which
                    // LiveData calls within setValue, run while it is still showing.
                    Util.dismissProDialog();
                } else {
                    Util.dismissProDialog();
                    // A non-2xx reply gives null, and its error body is not read, so the server's
                    // message does not reach observers.
                    liveData.setValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GenericData> call, @NonNull Throwable t) {
                // Logs a fixed tag and message only, and the Throwable itself is not recorded.
                Log.e("FILE", "error");
                liveData.setValue(null);
                Util.dismissProDialog();
            }
        });
        return liveData;
    }

    /**
     * Submits assignment results held in body, using the same result rules as
     * addNewAssignmentToServer: code 200 passes, a failed HTTP reply becomes a -110 result, and
     * anything else becomes null.
     */
    public MutableLiveData<ResponceClass> callAPIToSubmitAssignmentResult(HashMap<String, Object> body) {
        MutableLiveData<ResponceClass> liveData = new MutableLiveData<>();
        try {
            Call<ResponceClass> listCall = apiInterface.updateAssignmentResultOnServer(Config.getJwtToken(), body);

            listCall.enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(@NonNull Call<ResponceClass> call, @NonNull Response<ResponceClass> response) {
                    Util.dismissProDialog();
                    try {
                        ResponceClass responceClass = response.body();
                        if (responceClass != null && responceClass.getCode() == 200) {
                            liveData.setValue(responceClass);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                ResponceClass responceClassResult = new ResponceClass();
                                responceClassResult.setStatus(jsonObject.getString("error"));
                                responceClassResult.setCode(-110);
                                liveData.setValue(responceClassResult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                liveData.setValue(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        liveData.setValue(null);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponceClass> call, @NonNull Throwable t) {
                    Util.dismissProDialog();
                    liveData.setValue(null);
                }
            });
            return liveData;
        } catch (Exception e) {
            e.printStackTrace();
            Util.dismissProDialog();
            liveData.setValue(null);
            return liveData;
        }
    }
}
