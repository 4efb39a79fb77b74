package com.belrotia.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.runtimepermission.PermissionsManager;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DatabaseSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test class against a fresh stub server (stubs/server/server.py) on 127.0.0.1, with the app's base-URL
 * setting pointed at it, and clears the app's process-wide singletons before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static Process server;
    protected static String baseUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        restartServer();
    }

    /**
     * Starts a fresh server (stopping the running one) with extra options such as "--token-ttl", "1".
     */
    protected static void restartServer(String... options) throws Exception {
        stopServer();
        List<String> command = new ArrayList<>(Arrays.asList(
                "python3", "stubs/server/server.py", "--port", "0"));
        command.addAll(Arrays.asList(options));
        server = new ProcessBuilder(command).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
        assertTrue("stub server did not start: " + line, line != null && line.startsWith("LISTENING "));
        baseUrl = "http://127.0.0.1:" + line.substring("LISTENING ".length()).trim() + "/";
        System.setProperty(ApiClientOffline.BASE_URL_PROPERTY, baseUrl);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    @Before
    public void clearSingletons() throws Exception {
        for (Object[] holder : new Object[][]{{AppSession.class, "appSession"}, {DatabaseSession.class, "appSession"},
                {PermissionsManager.class, "mInstance"}, {ApiClientOffline.class, "retrofit"}}) {
            Field field = ((Class<?>) holder[0]).getDeclaredField((String) holder[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Install-time permissions, which Android grants when the app is installed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * Runs the main looper until the condition holds, as the server's answers arrive; fails after ten seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until no request of the app is under way and each answer has reached its screen, as a user
     * waits for a screen's loader to go before leaving it.
     */
    protected static void waitForAnswers() throws Exception {
        Dispatcher calls = ((OkHttpClient) ApiClientOffline.getClient(RuntimeEnvironment.getApplication()).callFactory())
                .dispatcher();
        waitFor(() -> {
            boolean none = calls.runningCallsCount() + calls.queuedCallsCount() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            return none && calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
    }

    /**
     * Calls the stub server directly (not through the app), e.g. to prepare data; returns the code and body.
     */
    protected static String[] http(String method, String path, String authorization, String contentType, String body)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("version", AppConstants.APP_VERSION);
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        java.io.InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = "";
        if (in != null) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            text = scanner.hasNext() ? scanner.next() : "";
        }
        return new String[]{String.valueOf(code), text};
    }

    /**
     * Logs in on the stub server and stores the session as LoginActivity does, for tests that start past the login.
     */
    protected static AppSession logIn(String email, String password) throws Exception {
        String[] answer = http("POST", "login", AppConstants.AUTHORIZATION_TOKEN, "application/x-www-form-urlencoded",
                "grant_type=password&scope=&username=" + email + "&password=" + password);
        JSONObject body = new JSONObject(answer[1]);
        JSONObject user = body.getJSONObject("user");
        AppSession session = AppSession.getMySession(RuntimeEnvironment.getApplication());
        session.createLoginSession(user.getString("_id"), user.getJSONObject("name").getString("first"),
                user.getJSONObject("name").getString("last"), user.getString("anonymous"), user.getInt("role"),
                user.getString("email"), user.getString("mobile_number"), user.getJSONObject("state").getString("_id"),
                user.getJSONObject("state").getString("name"), user.getJSONObject("lga").getString("_id"),
                user.getJSONObject("lga").getString("name"), user.getJSONObject("ward").getString("_id"),
                user.getJSONObject("ward").getString("name"), user.getBoolean("is_ward_agent"),
                body.getString("access_token"), body.getString("refresh_token"));
        return session;
    }
}
