/*
 * Wraps the Retrofit calls in APIInterface for five login and signup requests. Each method returns
 * a new MutableLiveData at once and fills it later from an enqueued callback. Every callback first
 * closes the progress dialog through Util, then posts one of three outcomes: the parsed body when
 * its code is 200, a locally built object carrying the server's "error" text and code -110, or
 * null when parsing or the transport fails. Callers get a single lazily created instance through
 * getInstance, whose APIInterface is built once in the constructor.
 */
package com.melderio.example.login.networking;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.LoginResponseData;
import com.melderio.example.dao.TeacherLoginResponseData;
import com.melderio.example.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginAPICall {
    private static LoginAPICall loginAPICall;
    private APIInterface apiInterface;

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static LoginAPICall getInstance() {
        if (loginAPICall == null)
            loginAPICall = new LoginAPICall();
        return loginAPICall;
    }

    public LoginAPICall() {
        // APIClient.createService supplies the Retrofit implementation that all five methods use.
        apiInterface = APIClient.createService(APIInterface.class);
    }

    public MutableLiveData<GenericData> checkUserByNumber(String body, String operation, String branchCode) {
        // Returned before the request finishes, so observers see no value until one of the
        // callbacks below runs.
        final MutableLiveData<GenericData> userByNumberData = new MutableLiveData<GenericData>();
        try {
            Call<GenericData> userByNumber = apiInterface.userCheckV3(body, operation, branchCode);
            userByNumber.enqueue(new Callback<GenericData>() {

                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    // Closed before the response is inspected, so the dialog goes away on both the
                    // success and the failure branch.
                    Util.dismissProDialog();
                    try {
                        GenericData Data = response.body();
                        // Success needs a non-null body whose code is 200. Retrofit only fills the
                        // body for 2xx replies, so an HTTP 400 reply arrives here with a null body
                        // and takes the else branch.
                        if (Data != null && Data.getCode() == 200)
                            userByNumberData.setValue(Data);
                        else {
                            // Unsuccessful responses carry the message in the error body
                            try {
                                // For non-2xx replies the message is in the error body, read once
                                // as text and parsed as JSON. A 2xx reply whose code is not 200
                                // has no error body, so the resulting exception ends in the outer
                                // catch and posts null.
                                JSONObject object = new JSONObject(response.errorBody().string());
                                Data = new GenericData();
                                // The JSON must contain an "error" key; if it is missing,
                                // getString throws a JSONException and the inner catch posts null.
                                Data.setStatus(object.getString("error"));
                                // -110 marks a failure built in this class, as opposed to a code
                                // sent by the server; LoginViewModel starts its errorCode with the
                                // same value.
                                Data.setCode(-110);
                                userByNumberData.setValue(Data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                userByNumberData.setValue(null);
                            }
                        }
                    } catch (Exception e) {
                        // Catches other errors from this branch, such as an IOException while
                        // reading the error body, and reports them as a null value.
                        e.printStackTrace();
                        userByNumberData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    // Reached on network errors or when the body cannot be converted; observers
                    // receive null, the same as for unparsable errors.
                    t.printStackTrace();
                    userByNumberData.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or enqueuing the call; in that case null is
            // posted on the caller's thread before the method returns.
            e.printStackTrace();
            Util.dismissProDialog();
            userByNumberData.setValue(null);
        }
        return userByNumberData;
    }

    /**
     * Sends the mobile number, the current PIN and the new PIN twice (new and confirmed) with the
     * operation and branch code. The arguments are passed to resetPin in a different order from
     * this method's parameter list.
     */
    public MutableLiveData<GenericData> resetPassword(String mobileNumber, String pin, String operation, String new_pin, String confirmed_pin, String branchCode) {
        final MutableLiveData<GenericData> resetPasswordData = new MutableLiveData<GenericData>();
        try {
            Call<GenericData> resetCall = apiInterface.resetPin(mobileNumber, pin, operation, new_pin, confirmed_pin, branchCode);
            resetCall.enqueue(new Callback<GenericData>() {
                @Override
                public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                    Util.dismissProDialog();
                    try {
                        // Calls response.body() again for each use; success again needs a non-null
                        // body with code 200.
                        if (response.body() != null && response.body().getCode() == 200)
                            resetPasswordData.setValue(response.body());
                        else {
                            try {
                                JSONObject object = new JSONObject(response.errorBody().string());
                                GenericData failedResponse = new GenericData();
                                failedResponse.setStatus(object.getString("error"));
                                failedResponse.setCode(-110);
                                resetPasswordData.setValue(failedResponse);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                resetPasswordData.setValue(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetPasswordData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<GenericData> call, Throwable t) {
                    // A transport failure posts null without printing the throwable.
                    resetPasswordData.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            resetPasswordData.setValue(null);
        }
        return resetPasswordData;
    }

    /**
     * Same three-outcome pattern as checkUserByNumber, but typed to TeacherLoginResponseData. The
     * FCM token is passed through unchanged as the last request argument.
     */
    public MutableLiveData<TeacherLoginResponseData> loginTeacher(String phone, String pin, String loginAction, String branchCode, String fcmToken) {
        final MutableLiveData<TeacherLoginResponseData> teacherLoginData = new MutableLiveData<TeacherLoginResponseData>();
        try {
            Call<TeacherLoginResponseData> teacherLoginCall = apiInterface.teacherLogin(phone, pin, loginAction, branchCode, fcmToken);
            teacherLoginCall.enqueue(new Callback<TeacherLoginResponseData>() {
                @Override
                public void onResponse(Call<TeacherLoginResponseData> call, Response<TeacherLoginResponseData> response) {
                    Util.dismissProDialog();

                    try {
                        TeacherLoginResponseData Data = response.body();
                        if (Data != null && Data.getCode() == 200)
                            teacherLoginData.setValue(Data);
                        else {
                            try {
                                JSONObject object = new JSONObject(response.errorBody().string());
                                // The failure object reuses the teacher response type, so
                                // observers can read the status and the -110 code from the same
                                // type as a successful login.
                                Data = new TeacherLoginResponseData();
                                Data.setStatus(object.getString("error"));
                                Data.setCode(-110);
                                teacherLoginData.setValue(Data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                teacherLoginData.setValue(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        teacherLoginData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<TeacherLoginResponseData> call, Throwable t) {
                    Util.dismissProDialog();
                    teacherLoginData.setValue(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            teacherLoginData.setValue(null);
            Util.dismissProDialog();
        }
        return teacherLoginData;
    }

    /**
     * Student and parent logins share this endpoint (userLogin) and the LoginResponseData type.
     * Which kind of user logged in is left to the response contents.
     */
    public MutableLiveData<LoginResponseData> loginStuAndParent(String phone, String pin, String loginAction, String branchCode, String fcmToken) {
        final MutableLiveData<LoginResponseData> StuAndParentLoginData = new MutableLiveData<LoginResponseData>();
        try {
            Call<LoginResponseData> stuAndParentLoginCall = apiInterface.userLogin(phone, pin, loginAction, branchCode, fcmToken);
            stuAndParentLoginCall.enqueue(new Callback<LoginResponseData>() {
                @Override
                public void onResponse(Call<LoginResponseData> call, Response<LoginResponseData> response) {
                    Util.dismissProDialog();
                    try {
                        // Adds a null check on the response itself before using the body; the
                        // outcomes are otherwise the same as in the other methods.
                        if (response!=null && response.body() != null && response.body().getCode() == 200)
                            StuAndParentLoginData.setValue(response.body());
                        else {
                            try {
                                JSONObject object = new JSONObject(response.errorBody().string());
                                LoginResponseData failedResponse = new LoginResponseData();
                                failedResponse.setStatus(object.getString("error"));
                                failedResponse.setCode(-110);
                                StuAndParentLoginData.setValue(failedResponse);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                StuAndParentLoginData.setValue(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StuAndParentLoginData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<LoginResponseData> call, Throwable t) {
                    Util.dismissProDialog();
                    t.printStackTrace();
                    StuAndParentLoginData.setValue(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            StuAndParentLoginData.setValue(null);
        }
        return StuAndParentLoginData;
    }

    /**
     * Forwards all eight arguments to studentRegistration in the order received; LoginViewModel
     * passes "signup" as the action. The result uses the same LoginResponseData type as a
     * student/parent login.
     */
    public MutableLiveData<LoginResponseData> registration(String mobileNumber, String parentsName, String action, String branchCode, String dob, String studentName, String gender, String pin) {
        final MutableLiveData<LoginResponseData> registrationData = new MutableLiveData<LoginResponseData>();
        try {
            Call<LoginResponseData> registration = apiInterface.studentRegistration(mobileNumber, parentsName, action, branchCode, dob, studentName, gender, pin);
            registration.enqueue(new Callback<LoginResponseData>() {
                @Override
                public void onResponse(Call<LoginResponseData> call, Response<LoginResponseData> response) {
                    Util.dismissProDialog();
                    try {
                        if (response.body() != null && response.body().getCode() == 200) {
                            LoginResponseData data = response.body();
                            registrationData.setValue(data);
                        } else {
                            try {
                                JSONObject object = new JSONObject(response.errorBody().string());
                                LoginResponseData failedResponse = new LoginResponseData();
                                failedResponse.setStatus(object.getString("error"));
                                failedResponse.setCode(-110);
                                registrationData.setValue(failedResponse);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                registrationData.setValue(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        registrationData.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<LoginResponseData> call, Throwable t) {
                    Util.dismissProDialog();
                    registrationData.setValue(null);
                }
            });
        } catch (Exception e) {
            // Posts null on the calling thread when the call cannot be created or enqueued.
            registrationData.setValue(null);
            e.printStackTrace();
        }
        return registrationData;
    }
}
