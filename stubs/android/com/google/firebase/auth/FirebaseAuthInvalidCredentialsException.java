/* Plain stand-in for Firebase Auth phone sign-in (the served versions need a Firebase project and Play services): only the members this app calls; no network. */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Unlike the real class, this is not a FirebaseAuthException, and errorCode has no getter.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    private final String errorCode;

    FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return super.toString() + " [" + errorCode + "]";
    }
}
