/*
 * Calls the private-batch endpoint directly through the app's API client, using the signed-in
 * student's token rather than driving OnBoardingStudentActivity, and checks that only the seed
 * institute's private batches come back.
 */
package com.melderio.example.student.profile;

import static org.junit.Assert.assertEquals;

import com.melderio.backend.Json;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.student.dao.OnBoardingBatchData;

import org.junit.Test;

/**
 * The first-time onboarding's batch list, as OnBoardingStudentActivity asks for it (the screen itself
 * waits for the student dashboard, which it opens, to come into the build).
 */
public class OnBoardingCallTest extends StudentScreenTest {

    @Test
    public void onboardingOffersTheInstitutesPrivateBatches() throws Exception {
        signInAs(STUDENT);
        // seedBatch adds a free batch of the seed institute. A private batch of the same institute
        // and a private batch of another institute follow, so a single result checks both the
        // payment-type filter and the institute filter.
        seedBatch("Physics");
        backend.store().insert("batches", Json.obj("name", "Olympiad", "institute_id", INSTITUTE_ID,
                "payment_type", "private", "teachers", Json.arr(TEACHER_ID)));
        backend.store().insert("batches", Json.obj("name", "Elsewhere", "institute_id", "64a0000000000000000000ee",
                "payment_type", "private"));
        OnBoardingBatchData data = APIClient.getClient().create(APIInterface.class)
                .getPrivateBatch(Config.getJwtToken()).execute().body();
        assertEquals(1, data.getPrivate_batches().size());
        assertEquals("Olympiad", data.getPrivate_batches().get(0).getName());
        // No courses are seeded, so courses_offered is expected to be an empty list, not null.
        assertEquals(0, data.getCourses_offered().size());
    }
}
