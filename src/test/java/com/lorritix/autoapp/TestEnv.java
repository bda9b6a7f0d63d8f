package com.lorritix.autoapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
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
        return server;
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
