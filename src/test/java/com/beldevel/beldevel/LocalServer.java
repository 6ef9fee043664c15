package com.beldevel.beldevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.beldevel.beldevel.server.DealsServer;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/** Starts the deals server stand-in and points the app's settings at it, as the start does. */
public final class LocalServer {
    private LocalServer() {}

    public static DealsServer start() {
        DealsServer server = DealsServer.start();
        // commit writes synchronously, so the urls are in place before start returns and before
        // any activity reads them; every key except suggesturl points at the server root.
        prefs().edit()
                .putString("baseurl", server.baseUrl())
                .putString("backupurl", server.baseUrl())
                .putString("sugcheckurl", server.baseUrl())
                .putString("suggesturl", server.suggestUrl())
                .commit();
        return server;
    }

    /** A server on 127.0.0.1 that answers every request with this status and body (for failing answers). */
    public static HttpServer answering(int code, String body) throws IOException {
        // Port 0 lets the system pick a free port, which url reads back later.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext("/", ex -> {
            // A length of -1 tells HttpServer there is no body, which an empty body needs, because
            // 0 would mean a chunked body.
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    /** A server on 127.0.0.1 that promises 100 bytes and sends one, so reading the body fails. */
    public static HttpServer cuttingOff() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 100);
            // One byte against a declared length of 100 makes the client's body read fail once the
            // exchange closes.
            ex.getResponseBody().write('{');
            ex.close();
        });
        server.start();
        return server;
    }

    /** The base url of a server started here. */
    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (OkHttp answers on its own threads); false after 10 s. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 100 ms looper time plus a 50 ms real sleep; the condition is checked
        // after each idle, so even one already true costs one idle.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
