/*
 * Reads the calling thread's CPU time in milliseconds from SystemClock; the Clock argument is
 * never consulted.
 */
package unnamed;

import android.os.SystemClock;

import com.google.android.gms.common.util.Clock;

public abstract class ThreadTimeClock {

    public static long currentThreadTimeMillis(Clock holder) {
        return SystemClock.currentThreadTimeMillis();
    }
}
