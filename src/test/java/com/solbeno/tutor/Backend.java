package com.solbeno.tutor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.solbeno.tutor.ui.connect.ConfigURL;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test support: the backend stand-in at ConfigURL's port (up or down), and a bounded wait on the main looper. */
public final class Backend {
    private Backend() {
    }

    public static BackendServer up() {
        return BackendServer.startOnce(URI.create(ConfigURL.BASE_URL).getPort());
    }

    // The network is down until the next up().
    public static void down() {
        up().stop();
    }

    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
