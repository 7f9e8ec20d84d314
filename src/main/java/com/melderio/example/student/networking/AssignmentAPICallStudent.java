/*
 * Sends the student's assignment requests (submit, update, fetch one detail, fetch a batch's list)
 * through one Retrofit service built in the constructor, and returns each result as a LiveData.
 * Callers take the shared object from getInstance, call a method and observe the returned
 * LiveData, which stays empty until the enqueued call finishes. All four methods share one outcome
 * scheme: a body whose code is 200 is published as is, a parsable error body becomes a new
 * response object with code -110 and its "error" text as status, and anything else publishes null.
 * Each path also calls Util.dismissProDialog.
 */
package com.melderio.example.student.networking;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.batches.ResponceClass;
import com.melderio.example.student.dao.assignment.DetailAssignmentStudentResponse;
import com.melderio.example.teacher.dao.assignment.AssignmentResponse;
import com.melderio.example.utils.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssignmentAPICallStudent {
    /**
     * Lazily created shared instance. It has the same name as the class, and inside getInstance
     * the bare name resolves to this field, because in an expression a variable takes precedence
     * over a type.
     */
    private static AssignmentAPICallStudent AssignmentAPICallStudent;
    /**
     * Retrofit service proxy, built once per instance in the constructor and used by every method
     * below.
     */
    private APIInterface apiInterface;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AssignmentAPICallStudent getInstance() {
        if (AssignmentAPICallStudent == null) {
            AssignmentAPICallStudent = new AssignmentAPICallStudent();
        }
        return AssignmentAPICallStudent;
    }
    /**
     * Public, so separate instances can also be built beside the one getInstance keeps; each one
     * makes its own service through APIClient.createService.
     */
    public AssignmentAPICallStudent() {
        apiInterface = APIClient.createService(APIInterface.class);
    }

    /**
     * Sends the body map with the JWT from Config and returns a new LiveData at once. The callback
     * sets its value later, or the catch below sets it immediately if building or enqueuing the
     * call throws.
     */
    public MutableLiveData<ResponceClass> callAPIToSubmitAssignment(
            HashMap<String, Object> body) {
        final MutableLiveData<ResponceClass> liveData = new MutableLiveData<>();

        try {
            apiInterface.sendStudentAssignmentOnServer(Config.getJwtToken(), body).enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<
                        ResponceClass> response) {
                    // Dismissed before the response is examined, so the dialog closes even when
                    // the later parsing throws.
                    Util.dismissProDialog();
                    try {
                        ResponceClass data = response.body();
                        // Success needs a parsed body and an application code of exactly 200. A
                        // body with any other code goes to the error branch.
                        if (data != null && data.getCode() == 200) {
                            liveData.setValue(data);
                        } else {
                            String errorBody = null;
                            try {
                                // Reads the raw error payload. Retrofit gives a null errorBody for
                                // an HTTP-success response, so a 2xx reply whose code is not 200
                                // throws NullPointerException here. That exception, and an
                                // IOException from string(), are not caught by the inner catch;
                                // they reach the outer catch of Exception and null is published.
                                errorBody = response.errorBody().string();
                                JSONObject jsonObject = new JSONObject(errorBody);
                                ResponceClass responceClass = new ResponceClass();
                                // For an error payload such as {"error":"Not found"}, status
                                // becomes "Not found" and code becomes -110, which lets observers
                                // tell it apart from a 200 result. A payload without an "error"
                                // key makes getString throw JSONException, and null is published.
                                responceClass.setStatus(jsonObject.getString("error"));
                                responceClass.setCode(-110);
                                liveData.setValue(responceClass);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                liveData.setValue(null);
                            }
                        }

                    } catch (Exception e) {
                        // Catches what escapes the error branch (null errorBody, IOException), so
                        // observers receive null and the exception does not leave the callback.
                        e.printStackTrace();
                        liveData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<ResponceClass> call, Throwable t) {
                    // Network failures, and bodies the converter cannot parse, come here. Null
                    // therefore means the call gave no usable server message.
                    Util.dismissProDialog();
                    liveData.setValue(null);
                }
            });

        } catch (Exception e) {
            // Runs only if the synchronous part throws, for example reading the token or creating
            // the call. In that case null is set before the LiveData is returned.
            e.printStackTrace();
            Util.dismissProDialog();
            liveData.setValue(null);
        }

        return liveData;
    }

    /**
     * Same flow and result codes as callAPIToSubmitAssignment, but sends the body map to the
     * update endpoint.
     */
    public MutableLiveData<ResponceClass> updateAssignmentListToServer(
            HashMap<String, Object> body) {
        final MutableLiveData<ResponceClass> liveData = new MutableLiveData<>();

        try {
            apiInterface.updateStudentAssignmentOnServer(Config.getJwtToken(),body).enqueue(new Callback<ResponceClass>() {
                @Override
                public void onResponse(Call<ResponceClass> call, Response<
                        ResponceClass> response) {
                    Util.dismissProDialog();
                    try {
                        ResponceClass data = response.body();
                        if (data != null && data.getCode() == 200) {
                            liveData.setValue(data);
                        } else {
                            String errorBody = null;
                            try {
                                errorBody = response.errorBody().string();
                                JSONObject jsonObject = new JSONObject(errorBody);
                                ResponceClass responceClass = new ResponceClass();
                                responceClass.setStatus(jsonObject.getString("error"));
                                responceClass.setCode(-110);
                                liveData.setValue(responceClass);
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
                public void onFailure(Call<ResponceClass> call, Throwable t) {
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

    /**
     * Fetches one assignment's detail by id. Results follow the same 200 / -110 / null scheme, and
     * the error object is built as a DetailAssignmentStudentResponse.
     */
    public MutableLiveData<DetailAssignmentStudentResponse> fetchAssignmentDetailFromApi(
            String assignmentId) {
        final MutableLiveData<DetailAssignmentStudentResponse> liveData = new MutableLiveData<>();

        try {
            apiInterface.fetchStudentAssignmentDetailFromApi(Config.getJwtToken(),assignmentId).enqueue(new Callback<DetailAssignmentStudentResponse>() {
                @Override
                public void onResponse(Call<DetailAssignmentStudentResponse> call, Response<
                        DetailAssignmentStudentResponse> response) {
                    Util.dismissProDialog();
                    try {
                        DetailAssignmentStudentResponse data = response.body();
                        if (data != null && data.getCode() == 200) {
                            liveData.setValue(data);
                        } else {
                            String errorBody = null;
                            try {
                                errorBody = response.errorBody().string();
                                JSONObject jsonObject = new JSONObject(errorBody);
                                DetailAssignmentStudentResponse responceClass = new DetailAssignmentStudentResponse();
                                responceClass.setStatus(jsonObject.getString("error"));
                                responceClass.setCode(-110);
                                liveData.setValue(responceClass);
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
                public void onFailure(Call<DetailAssignmentStudentResponse> call, Throwable t) {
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

    /**
     * Fetches the assignment list for the given batch id as an AssignmentResponse from the teacher
     * dao package. Outcomes follow the same scheme as the other three methods.
     */
    public MutableLiveData<AssignmentResponse> fetchAssignmentListFromApi(String batchId) {
        final MutableLiveData<AssignmentResponse> liveData = new MutableLiveData<>();
        try {
            apiInterface.fetchStudentAssignmentListFromServer(Config.getJwtToken(), batchId).enqueue(new Callback<AssignmentResponse>() {
                @Override
                public void onResponse(Call<AssignmentResponse> call, Response<
                        AssignmentResponse> response) {
                    Util.dismissProDialog();
                    try {
                        AssignmentResponse data = response.body();
                        if (data != null && data.getCode() == 200) {
                            liveData.setValue(data);
                        } else {
                            try {
                                // Here errorBody is declared inside the try. The null-errorBody
                                // and IOException cases still reach the outer catch and publish
                                // null.
                                String errorBody = response.errorBody().string();
                                JSONObject jsonObject = new JSONObject(errorBody);
                                AssignmentResponse assignmentResponse = new AssignmentResponse();
                                assignmentResponse.setStatus(jsonObject.getString("error"));
                                assignmentResponse.setCode(-110);
                                liveData.setValue(assignmentResponse);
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
                public void onFailure(Call<AssignmentResponse> call, Throwable t) {
                    Util.dismissProDialog();
                    liveData.setValue(null);
                }
            });
        } catch (Exception e) {
            // Null is set before the dialog is dismissed here, the reverse of the other methods;
            // both happen before the method returns.
            e.printStackTrace();
            liveData.setValue(null);
            Util.dismissProDialog();
        }

        return liveData;
    }
}
