/* Plain stand-in for Firebase Auth phone sign-in (the served versions need a Firebase project and Play services): only the members this app calls; no network. */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * verifyPhoneNumber sends no SMS: for a number in E.164 form ("+" and 8 to 15 digits) it calls
 * onCodeSent(verificationId, token) on the main thread; otherwise onVerificationFailed with a
 * FirebaseAuthInvalidCredentialsException. There is no automatic retrieval, so
 * onVerificationCompleted is never called. Any 6-digit code then signs in (see FirebaseAuth).
 */
public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final String ID_PREFIX = "stand-in-verification:";
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * timeout, unit and activity are ignored; the real method waits up to that timeout for
     * automatic SMS retrieval.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        if (callbacks == null) throw new IllegalArgumentException("callbacks must not be null");
        final String number = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s-]", "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!number.matches("\\+[0-9]{8,15}")) {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "ERROR_INVALID_PHONE_NUMBER", "The phone number is not valid: " + phoneNumber));
                    return;
                }
                String verificationId = ID_PREFIX + SEQUENCE.incrementAndGet() + ":" + number;
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /** The phone number a verification id was issued for, or null if it is not one of ours. */
    static String phoneForVerificationId(String verificationId) {
        if (verificationId == null || !verificationId.startsWith(ID_PREFIX)) return null;
        int colon = verificationId.indexOf(':', ID_PREFIX.length());
        if (colon < 0) return null;
        String number = verificationId.substring(colon + 1);
        return number.matches("\\+[0-9]{8,15}") ? number : null;
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        /**
         * Unlike the real class, there is no onCodeAutoRetrievalTimeOut to override, so no timeout
         * is ever reported.
         */
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        private ForceResendingToken() {
        }
    }
}
