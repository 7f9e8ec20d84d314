/*
 * Each test calls a method of the LoginAPICall singleton, waits for its LiveData with valueOf and
 * checks the reply's code: 200 for success and -110 for refusals. Some tests also read the
 * server's store to confirm what a call wrote.
 */
package com.melderio.example.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.melderio.backend.Json;
import com.melderio.backend.Jwt;
import com.melderio.example.BackendTest;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.LoginResponseData;
import com.melderio.example.dao.TeacherLoginResponseData;
import com.melderio.example.login.networking.LoginAPICall;

import org.junit.Before;
import org.junit.Test;

/**
 * The login calls as LoginViewModel makes them (positions: phone, type, action, branch, password).
 */
public class LoginAPICallTest extends BackendTest {

    private LoginAPICall api;

    @Before
    public void createApiCall() {
        // Fetched anew before each test.
        api = LoginAPICall.getInstance();
    }

    @Test
    public void teacherLogsInWithTheRightPasswordOnly() {
        TeacherLoginResponseData ok = valueOf(api.loginTeacher("9000000001", "t", "login", "DEMO", "123456"));
        assertEquals(200, ok.getCode());
        // Jwt.verify decodes the returned token, and its _id claim must be the seeded teacher's
        // id.
        JsonObject claims = Jwt.verify(ok.getData().getJwttoken());
        assertEquals("64a000000000000000000011", Json.str(claims, "_id"));
        // The seeded teacher is an admin, so the allow flags for admin and money come back true.
        assertTrue(ok.getData().getUser().getAllow().isAdmin());
        assertTrue(ok.getData().getUser().getAllow().isMoney());

        TeacherLoginResponseData wrong = valueOf(api.loginTeacher("9000000001", "t", "login", "DEMO", "654321"));
        // The same phone with another password gets -110 and the status text "Wrong password".
        assertEquals(-110, wrong.getCode());
        assertEquals("Wrong password", wrong.getStatus());
    }

    @Test
    public void phoneCheckTellsKnownFromNewUsers() {
        GenericData known = valueOf(api.checkUserByNumber("9000000002", "check", "DEMO"));
        assertEquals(200, known.getCode());
        // A seeded student's number is known: not new, type "S" and the V2 flag set.
        assertFalse(known.isNew_user());
        assertEquals("S", known.getType());
        assertTrue(known.isV2());

        GenericData unknown = valueOf(api.checkUserByNumber("9111111111", "check", "DEMO"));
        // A number absent from the store is reported as a new user.
        assertTrue(unknown.isNew_user());

        GenericData badBranch = valueOf(api.checkUserByNumber("9000000002", "check", "NOPE"));
        // An unknown branch code is refused with -110 even for a known number.
        assertEquals(-110, badBranch.getCode());
    }

    @Test
    public void signedUpStudentCanLogInLater() {
        LoginResponseData signUp = valueOf(api.registration("9222222222", "s", "signup", "DEMO", "secret1",
                "asha@example.com", "Female", "Asha"));
        assertEquals(200, signUp.getCode());
        assertEquals("Asha", signUp.getData().getUser().getName());
        // Signup writes the user into the store, not only into the reply.
        assertNotNull(backend.store().findOne("users", "phone_number", "9222222222"));

        LoginResponseData login = valueOf(api.loginStuAndParent("9222222222", "s", "login", "DEMO", "secret1"));
        assertEquals(200, login.getCode());
        // The later login returns the same _id as the signup, so it found the stored record.
        assertEquals(signUp.getData().getUser().get_id(), login.getData().getUser().get_id());

        LoginResponseData again = valueOf(api.registration("9222222222", "s", "signup", "DEMO", "secret1",
                "", "Female", "Asha"));
        // A second signup with the same phone is refused with -110, whatever the email.
        assertEquals(-110, again.getCode());
    }
}
