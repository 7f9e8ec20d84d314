/* Plain stand-in for Firebase Auth phone sign-in (the served versions need a Firebase project and Play services): only the members this app calls; no network. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Sign-in service stand-in. signInWithCredential accepts any 6-digit code for a verification id
 * handed out by PhoneAuthProvider.verifyPhoneNumber and signs in a user for that phone number;
 * anything else fails with FirebaseAuthInvalidCredentialsException. Tasks are real (served)
 * com.google.android.gms.tasks.Task objects, already complete; their listeners run on the main
 * thread. The signed-in user lives in memory until signOut().
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    /**
     * This never fails, unlike the real getInstance, which throws IllegalStateException when the
     * default FirebaseApp has not been initialized.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (credential == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_CREDENTIAL", "The credential is missing."));
        }
        String phone = PhoneAuthProvider.phoneForVerificationId(credential.getVerificationId());
        if (phone == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_ID", "The verification id is not valid."));
        }
        String code = credential.getSmsCode();
        if (code == null || !code.matches("[0-9]{6}")) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE", "The SMS verification code is not valid."));
        }
        final FirebaseUser user = new FirebaseUser(phone);
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
