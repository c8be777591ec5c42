/*
 * Forwards four scheduling calls to a Guava ListeningScheduledExecutorService and returns each
 * result typed as a plain ScheduledFuture. One-shot tasks run once after their delay. The
 * repeating forms keep running until they are cancelled or until a run throws.
 */
package unnamed;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class ScheduledFutureFactory {

    public static ScheduledFuture scheduleRunnable(
            ListeningScheduledExecutorService executorService,
            Runnable runnable,
            long delay,
            TimeUnit unit) {
        // With a Runnable, the future's get returns null once the task has finished.
        return executorService.schedule(runnable, delay, unit);
    }

    public static ScheduledFuture scheduleCallable(
            ListeningScheduledExecutorService executorService,
            Callable callable,
            long delay,
            TimeUnit unit) {
        // The future yields the callable's return value, or rethrows its exception wrapped in
        // ExecutionException.
        return executorService.schedule(callable, delay, unit);
    }

    public static ScheduledFuture scheduleAtFixedRate(
            ListeningScheduledExecutorService executorService,
            Runnable command,
            long initialDelay,
            long period,
            TimeUnit unit) {
        // Runs start at fixed times: with initialDelay 1 and period 2 seconds they start at 1, 3
        // and 5 seconds. A run that overruns delays the next one rather than overlapping it.
        return executorService.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    public static ScheduledFuture scheduleWithFixedDelay(
            ListeningScheduledExecutorService executorService,
            Runnable command,
            long initialDelay,
            long delay,
            TimeUnit unit) {
        // The gap is measured from the end of one run to the start of the next: with initialDelay
        // 1, delay 2 and runs lasting 1 second, starts fall at 1, 4 and 7 seconds.
        return executorService.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }
}
