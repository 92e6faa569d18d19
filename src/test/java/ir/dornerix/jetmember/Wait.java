package ir.dornerix.jetmember;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, its clock moving on, until condition holds: answers from the backend and
 * the messenger stand-ins come on other threads and are handed to the main looper.
 */
public class Wait {

    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            if (step(condition)) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper for about millis, whatever comes. */
    public static void during(long millis) {
        for (int i = 0; i < millis / 50; i++) {
            step(() -> false);
        }
    }

    private static boolean step(BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (condition.getAsBoolean()) {
            return true;
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return false;
    }
}
