/* Plain stand-in for Firebase Auth phone sign-in (the served versions need a Firebase project and Play services): only the members this app calls; no network. */
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
