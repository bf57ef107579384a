package com.selterio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selterio.apiserver.ApiServer;
import com.selterio.net.NetHelpers;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** The API replacement, started once for the run, and the waits that let its answers arrive. */
public final class TestServer {

    private static ApiServer server;

    /** Starts the server (once) and points the app at it; call before the app touches NetHelpers. */
    public static synchronized ApiServer get() {
        // Port 0 lets the system pick a free port; the lock keeps two callers from starting two
        // servers.
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("jhw.api.url", "http://127.0.0.1:" + server.port() + "/DoApi/");
        }
        return server;
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds from the first call; the condition is checked after each idle, so answers
        // posted to the main looper are in before it is read.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                // The pause gives Volley's own threads time to fetch before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The live Volley network threads: every request queue that is started and not stopped holds some. */
    public static long volleyThreads() {
        // Counts across the whole JVM, so compare against a count taken before, not against zero.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Lets the requests in flight answer. */
    public static void settle() {
        // Always waits the full 600 ms; there is no condition that ends it early.
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Logs a user in by SMS code, as the login screen does, and keeps the session as the app does. */
    public static String login(String mobile) {
        post("SendCodeByMobileLogin", "Mobile=" + mobile);
        // The code is read from the server's record of the SMS sent just above, so this order is
        // needed.
        JsonObject answer = post("MobileLogin", "Mobile=" + mobile + "&Code=" + get().lastCode(mobile));
        String session = answer.get("SessionID").getAsString();
        // Later requests made by the app carry this session.
        NetHelpers.putSessionId(session);
        return session;
    }

    /** The billing service's notice that the user's last third-party payment went through. */
    public static JsonObject notice(String mobile, String type) {
        return send("http://127.0.0.1:" + get().port() + "/notify/" + type, "LocalTransationNo=" + get().lastPay(mobile));
    }

    /** A form post to the server, for the steps a test makes beside the app. */
    public static JsonObject post(String name, String form) {
        // The address comes from the property set in get(); without a prior get() the URL starts
        // with "null".
        return send(System.getProperty("jhw.api.url") + name, form);
    }

    private static JsonObject send(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws on an error status, so a failed answer becomes an
            // AssertionError here.
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String encode(String s) {
        try {
            // UTF-8 is always supported; the catch only satisfies the checked exception.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
