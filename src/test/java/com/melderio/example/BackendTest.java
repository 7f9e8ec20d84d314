package com.melderio.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.melderio.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run a job against the backend replacement: a fresh server per test, on one
 * port for the whole run so that the app's singletons keep a valid base URL, which the app's
 * base-URL setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    private static int port;
    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start(port);
        port = backend.port();
        RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE)
                .edit().putString("base_url", backend.baseUrl()).commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds: Retrofit answers on the main thread. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The value a LiveData holds once the server has answered. */
    protected static <T> T valueOf(LiveData<T> data) {
        await(() -> data.getValue() != null);
        return data.getValue();
    }
}
