package app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import sdk.server.SdkServer;

/** Shared test helpers: the SDK server stand-in and waiting for work that crosses threads. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The stand-in server, started once per test JVM, with its replies and records cleared. */
    public static SdkServer server() {
        SdkServer server = SdkServer.start();
        server.reset();
        return server;
    }

    /** Runs the main looper's due tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 5 s of real time. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 5 s");
    }
}
