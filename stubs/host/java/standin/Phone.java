package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's clock and patience: runs what the app posted to its main thread while its background work (SOAP calls,
 * Bluetooth timers) goes on, the way a phone's main loop would.
 */
public final class Phone {
    private Phone() {
    }

    /**
     * Runs the main looper until cond holds, its clock moving on as real time passes (never faster, as the app's
     * background work runs in real time); fails after 20 seconds.
     */
    public static void waitUntil(BooleanSupplier cond) {
        long start = System.currentTimeMillis();
        long clock = SystemClock.uptimeMillis();
        while (true) {
            long passed = System.currentTimeMillis() - start;
            idleFor(Math.max(0, clock + passed - SystemClock.uptimeMillis()));
            if (cond.getAsBoolean()) {
                return;
            }
            if (passed > 20_000) {
                throw new AssertionError("the app did not get there within 20 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on by ms, running what falls due. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
