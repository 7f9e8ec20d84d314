package com.melderio.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;

import com.google.gson.JsonObject;
import com.melderio.backend.Backend;
import com.melderio.backend.Json;
import com.melderio.backend.Jwt;
import com.melderio.example.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Base of the tests that run a job against the backend replacement: a fresh server per test, on one
 * port for the whole run so that the app's singletons keep a valid base URL, which the app's
 * base-URL setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    private static int port;
    protected Backend backend;

    /** The seed's phone numbers (stubs/backend/SEED.md). */
    protected static final String TEACHER = "9000000001", STUDENT = "9000000002", PARENT = "9000000003";

    @Before
    public void startBackend() throws ReflectiveOperationException {
        backend = Backend.start(port);
        port = backend.port();
        // The screens ask Util.hasInternet, which wants an active network with internet.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        // The snackbar queue is a static singleton: a snackbar left showing by an earlier test
        // would hold back every later one.
        Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        queue.setAccessible(true);
        queue.set(null, null);
        RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE)
                .edit().putString("base_url", backend.baseUrl()).commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Leaves the settings as a login of that seed or created user does (LoginActivityV2): the
     * session token, the role, the user's id and name; a teacher gets the permission flags of an admin
     * when the user is one.
     */
    protected JsonObject signInAs(String phone) {
        JsonObject user = backend.store().findOne("users", "phone_number", phone);
        Config.setJwtToken(Jwt.issue(user));
        Config.setUserType(Json.str(user, "type"));
        Config.setUserId(Json.str(user, "_id"));
        Config.setUserName(Json.str(user, "name"));
        Config.setMobile(phone);
        boolean admin = user.has("admin") && user.get("admin").getAsBoolean();
        Config.setIsAdmin(admin);
        Config.setIsCreateEnquiry(admin);
        Config.setIsAnnouncementCreate(admin);
        Config.setIsAttendanceTake(admin);
        Config.setIsAttendanceReTake(admin);
        Config.setIsBatchesEditCreate(admin);
        Config.setIsBiometricMode(admin);
        Config.setIsLiveClassCreate(admin);
        Config.setIsMaterialUpload(admin);
        Config.setIsStoreManage(admin);
        Config.setIsTestsCreate(admin);
        Config.setIsUserManagement(admin);
        Config.setIsMoney(admin);
        return user;
    }

    /**
     * Points the app at a server that takes every request and answers none until it is closed, when
     * each waiting call fails: a request still under way when its screen is left.
     */
    protected static Closeable hangingServer() throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        List<Socket> held = new CopyOnWriteArrayList<>();
        Thread accept = new Thread(() -> {
            try {
                while (true) held.add(server.accept());
            } catch (IOException closed) {
                // closed by the test
            }
        });
        accept.setDaemon(true);
        accept.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE)
                .edit().putString("base_url", "http://127.0.0.1:" + server.getLocalPort() + "/").commit();
        return () -> {
            server.close();
            for (Socket s : held) s.close();
        };
    }

    /**
     * Runs the main looper until the condition holds: Retrofit answers on the main thread. A
     * condition that throws (a list being refilled) counts as not yet holding.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!holds(condition)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException | AssertionError e) {
            return false;
        }
    }

    /**
     * The manager's fragments and, depth first, those of their child managers, where a pager inside
     * a fragment keeps its pages.
     */
    protected static Stream<Fragment> fragments(FragmentManager manager) {
        return manager.getFragments().stream().flatMap(f -> Stream.concat(Stream.of(f),
                f.getHost() != null ? fragments(f.getChildFragmentManager()) : Stream.empty()));
    }

    /** The value a LiveData holds once the server has answered. */
    protected static <T> T valueOf(LiveData<T> data) {
        await(() -> data.getValue() != null);
        return data.getValue();
    }
}
