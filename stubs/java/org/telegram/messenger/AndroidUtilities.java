package org.telegram.messenger;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the messenger client's helpers (the host program is not rebuilt here; see README).
 */
public class AndroidUtilities {

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }
}
