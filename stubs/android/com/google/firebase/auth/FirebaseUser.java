/* Plain stand-in for Firebase Auth phone sign-in (the served versions need a Firebase project and Play services): only the members this app calls; no network. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** A user signed in with a phone number. Its ID token is "phone:<number>" (the backend replacement accepts that as a verified phone). */
public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * forceRefresh is ignored; the real one may refresh the JWT online.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("phone:" + phoneNumber));
    }
}
