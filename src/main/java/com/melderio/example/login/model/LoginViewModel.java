/*
 * Keeps one shared LoginAPICall and a branch code, and hands out one LiveData per login operation:
 * user check, PIN reset, teacher login, student/parent login and registration. init must run
 * before any serverCall method, because each of them reads loginAPICall and branchCode. Each
 * serverCall method replaces its stored LiveData with a new one from LoginAPICall, so a screen
 * should call the matching getter after the serverCall and observe that object. Before the first
 * call a getter returns null, since its field starts unset.
 */
package com.melderio.example.login.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.LoginResponseData;
import com.melderio.example.dao.TeacherLoginResponseData;
import com.melderio.example.login.networking.LoginAPICall;

public class LoginViewModel extends ViewModel {
    private String branchCode;
    /**
     * Starts at -110, the same code LoginAPICall puts on failure results it builds itself; nothing
     * in this class assigns it afterwards.
     */
    private int errorCode = -110;
    private LoginAPICall loginAPICall;

    public int getErrorCode() {
        return errorCode;
    }

    private MutableLiveData<GenericData> mutableCheckLogin;
    private MutableLiveData<LoginResponseData> mutableLoginStuOrParent;
    private MutableLiveData<TeacherLoginResponseData> mutableLoginTeacher;
    private MutableLiveData<LoginResponseData> mutableRegistration;
    private MutableLiveData<GenericData> mutableResetPin;

    /**
     * The early return makes repeated calls harmless: only the first successful call sets
     * loginAPICall and branchCode.
     */
    public void init(Context context) {
        try {
            if (loginAPICall != null) {
                return;
            }
            loginAPICall = LoginAPICall.getInstance();
            // The branch code defaults to the instituteCode resource; when the isBranches resource
            // reads "1" (any case), the value from Config replaces it.
            branchCode = context.getResources().getString(R.string.instituteCode);
            if (context.getResources().getString(R.string.isBranches).equalsIgnoreCase("1"))
                branchCode = Config.getBranchCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void serverCallToCheckUserTypeByNumber(String phone) {
        try {
            // Sends the fixed operation "check" with the current branch code; the returned
            // LiveData is empty until the request completes.
            mutableCheckLogin = loginAPICall.checkUserByNumber(phone, "check", branchCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void serverCallToResetPassword(String mobileNumber, String pin, String new_pin, String confirmed_pin) {
        try {
            mutableResetPin = loginAPICall.resetPassword(mobileNumber, pin, "check", new_pin, confirmed_pin, branchCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void serverCallToLoginTeacher(String phone, String pin, String token) {
        try {
            mutableLoginTeacher = loginAPICall.loginTeacher(phone, pin, "login", branchCode, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void serverCallToLoginStuAndParent(String phone, String pin, String token) {
        try {
            mutableLoginStuOrParent = loginAPICall.loginStuAndParent(phone, pin, "login", branchCode, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void serverCallForRegistration(String phone, String parentsName, String dob, String studentName, String gender, String pin) {
        try {
            mutableRegistration = loginAPICall.registration(phone, parentsName, "signup", branchCode, dob, studentName, gender, pin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the LiveData from the most recent serverCallToCheckUserTypeByNumber, or null if that
     * method has not run.
     */
    public LiveData<GenericData> getUserTypeFromServer() {
        return mutableCheckLogin;
    }

    public LiveData<GenericData> getResetPinStatus() {
        return mutableResetPin;
    }

    public LiveData<TeacherLoginResponseData> getTeacherLoginStatus() {
        return mutableLoginTeacher;
    }

    public LiveData<LoginResponseData> getStuOrParentLoginStatus() {
        return mutableLoginStuOrParent;
    }

    public LiveData<LoginResponseData> getRegistrationStatus() {
        return mutableRegistration;
    }

}
