package com.lorritix.autoapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendServer;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.lorritix.autoapp.sqlite.DataBaseManager;
import com.lorritix.autoapp.sqlite.MySQLiteOpenHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

/**
 * Test plumbing: the backend stand-in, started once per test class loader on a free 127.0.0.1 port,
 * and main-looper pumping until a condition holds.
 */
public final class TestEnv {

    private static BackendServer server;

    private TestEnv() {}

    /** Starts the stand-in if needed and points the setting autoapp.server at it; call before the app sends. */
    public static synchronized BackendServer server() {
        if (server == null) {
            server = new BackendServer();
            try {
                server.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("autoapp.server", server.getBaseUrl());
        // An installed app is signed (AccountActivity logs its key hash); the host gives the package a certificate.
        shadowOf(App.getInstance().getPackageManager()).getInternalMutablePackageInfo(App.getInstance()
                .getPackageName()).signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        return server;
    }

    /**
     * Drops the process-wide singletons that outlive a Robolectric test (the local broadcast bus, the shared
     * SQLite helper and manager), so receivers and rows of earlier tests don't reach this one. Call it first.
     */
    public static void freshProcess() {
        try {
            for (Object[] f : new Object[][]{{LocalBroadcastManager.class, "mInstance"},
                    {MySQLiteOpenHelper.class, "instance"}, {DataBaseManager.class, "instance"}}) {
                Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends one request through HttpClient (call gets the listeners) and waits for its reply; fails on a Volley error. */
    @SuppressWarnings("unchecked")
    public static <T> T send(BiConsumer<Response.Listener<T>, Response.ErrorListener> call) {
        AtomicReference<Object> reply = new AtomicReference<>();
        call.accept(reply::set, reply::set);
        waitFor(() -> reply.get() != null);
        if (reply.get() instanceof VolleyError) {
            throw new AssertionError("request failed", (VolleyError) reply.get());
        }
        return (T) reply.get();
    }

    /**
     * A server on a free 127.0.0.1 port that answers every request with body (HTTP 200) and keeps
     * the last request's path in path, when one is given; the caller points autoapp.server at it.
     */
    public static HttpServer answering(String body, AtomicReference<String> path) throws IOException {
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            if (path != null) {
                path.set(exchange.getRequestURI().getPath());
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
        return fake;
    }

    /** The first view of type under view, view itself included, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs posted main-looper tasks (Volley answers arrive from its own threads) until done holds, at most 10 s. */
    public static void waitFor(BooleanSupplier done) {
        pump(null, done);
    }

    /** Like waitFor, but also advances the clock by step each round (Glide, Picasso, timers). */
    public static void waitFor(Duration step, BooleanSupplier done) {
        pump(step, done);
    }

    private static void pump(Duration step, BooleanSupplier done) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            if (step == null) {
                shadowOf(getMainLooper()).idle();
            } else {
                shadowOf(getMainLooper()).idleFor(step);
            }
            if (done.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
