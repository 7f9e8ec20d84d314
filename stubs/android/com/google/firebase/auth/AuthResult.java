/* Plain stand-in for Firebase Auth phone sign-in (the served versions need a Firebase project and Play services): only the members this app calls; no network. */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
