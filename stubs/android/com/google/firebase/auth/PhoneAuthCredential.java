/* Plain stand-in for Firebase Auth phone sign-in (the served versions need a Firebase project and Play services): only the members this app calls; no network. */
package com.google.firebase.auth;

/** A verification id (from onCodeSent) paired with the SMS code the user typed. */
public class PhoneAuthCredential {
    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }

    /**
     * This is package-private here; in the real class getSmsCode is public.
     */
    String getSmsCode() {
        return smsCode;
    }
}
