/*
 * Requests Google Play age signals once per helper instance and reports the outcome through an
 * optional Listener. prepareAndRequest creates the SDK manager synchronously and then calls
 * requestAgeSignals, which lets only the first call per session through. Each attempt is gated by
 * a shared lock: at most three attempts are counted and only one may be in flight. A failed
 * attempt reports onError and then reschedules itself on the main thread after 5 s and then 10 s.
 */
package com.briradex.android.integrity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;

public final class PlayAgeSignalsHelper {

    /**
     * Callbacks arrive on whatever thread calls prepare, on the SDK task's callback thread, or on
     * the main thread for retries.
     */
    public interface Listener {
        void onPrepared();
        void onAgeSignalsReceived(@NonNull AgeSignalsResult result);
        void onError(int errorCode, @Nullable String message, @Nullable Throwable cause);
    }

    /**
     * Caps both the attemptsMade counter and the retry chain in emitErrorThenMaybeRetry: attempts
     * 0, 1 and 2 can run, and attempt index 3 is never scheduled.
     */
    private static final int MAX_ATTEMPTS_PER_SESSION = 3;

    private final Context appContext;
    private final Listener listener;

    // SDK state
    private AgeSignalsManager ageSignalsManager;

    // Threading/state
    private final Object startLock = new Object();          // guards autoRequestAfterPrepare
    /**
     * Starts true, so even a direct first prepare would request once. It is cleared when consumed,
     * so each prepareAndRequest call yields at most one requestAgeSignals call.
     */
    private boolean autoRequestAfterPrepare = true;

    private final Object lock = new Object();               // guards attemptsMade/requestInFlight/sessionTriggered
    /**
     * Never reset, so after the first requestAgeSignals call, every later call on this instance is
     * ignored, even after all retries fail.
     */
    private boolean sessionTriggered = false;
    private int attemptsMade = 0;                           // total attempts including retries
    private boolean requestInFlight = false;                // single-flight guard

    // For retry scheduling on UI thread
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param appContext Any context; its application context is kept.
     * @param listener   Listener to receive callbacks; may be null.
     */
    public PlayAgeSignalsHelper(@NonNull Context appContext,
                                @Nullable Listener listener) {
        this.appContext = appContext.getApplicationContext();
        this.listener = listener;
    }

    // Public API

    /**
     * Prepares the SDK and then requests age signals. Only the first request of the session
     * is sent; later calls prepare again but do not request again.
     */
    public void prepareAndRequest() {
        // Re-arming the flag makes a repeated call reach requestAgeSignals, but that call is then
        // ignored because sessionTriggered is already set.
        synchronized (startLock) {
            autoRequestAfterPrepare = true;
        }
        prepare();
    }

    /**
     * Performs a single "age signals" request for the current state.
     * Will no-op if this session already triggered a request.
     */
    public void requestAgeSignals() {
        synchronized (lock) {
            if (sessionTriggered) {
                Log.i("GUM", "PlayAgeSignalsHelper: requestAgeSignals() ignored (session already triggered).");
                return;
            }
            sessionTriggered = true;
        }
        attemptAgeSignalsRequest(/*attemptIndex*/0);
    }

    // Internals

    private void prepare() {
        try {
            // A Throwable from creation or from the listener's onPrepared lands in the catch,
            // which reports code -1. No request is made in that case.
            ageSignalsManager = AgeSignalsManagerFactory.create(appContext);
            if (listener != null) {
                listener.onPrepared();
            }

            // If requested, exactly once after successful prepare.
            boolean runReqOnce = false;
            synchronized (startLock) {
                // Reading and clearing the flag under startLock means two concurrent prepares
                // cannot both claim the request.
                if (autoRequestAfterPrepare) {
                    runReqOnce = true;
                    autoRequestAfterPrepare = false;
                }
            }
            if (runReqOnce) {
                requestAgeSignals();
            }

        } catch (Throwable t) {
            Log.e("GUM", "PlayAgeSignalsHelper init threw.", t);
            if (listener != null) {
                listener.onError(-1, "init threw", t);
            }
        }
    }

    private void attemptAgeSignalsRequest(final int attemptIndex) {
        // Enforce attempt limits and single-flight
        synchronized (lock) {
            // The count is checked before the in-flight flag, so an attempt dropped for overlap
            // does not use up an attempt.
            if (attemptsMade >= MAX_ATTEMPTS_PER_SESSION) {
                Log.w("GUM", "PlayAgeSignalsHelper: Max attempts reached; no further requests.");
                return;
            }
            if (requestInFlight) {
                Log.w("GUM", "PlayAgeSignalsHelper: Request already in flight; skipping overlap.");
                return;
            }
            attemptsMade++;
            requestInFlight = true;
        }

        // The manager is checked only after an attempt is counted. A missing manager therefore
        // uses one of the three attempts and follows the normal retry path.
        if (ageSignalsManager == null) {
            Log.w("GUM", "PlayAgeSignalsHelper: manager not ready; counting as failed attempt " + attemptIndex);
            synchronized (lock) {
                requestInFlight = false;
            }
            emitErrorThenMaybeRetry(-2, "manager not ready", null, attemptIndex);
            return;
        }

        final AgeSignalsRequest request = AgeSignalsRequest.builder().build();

        ageSignalsManager
                .checkAgeSignals(request)
                .addOnSuccessListener(result -> {
                    // The in-flight flag is cleared before any listener call, so a callback that
                    // starts another attempt is not blocked as an overlap.
                    synchronized (lock) {
                        requestInFlight = false;
                    }
                    Log.i("GUM", "PlayAgeSignalsHelper: request SUCCESS");
                    if (listener != null) {
                        listener.onAgeSignalsReceived(result);
                    }
                })
                .addOnFailureListener(e -> {
                    synchronized (lock) {
                        requestInFlight = false;
                    }

                    final int code;
                    final String msg;

                    // SDK exceptions report their own error code. Any other failure is reported as
                    // -1.
                    if (e instanceof AgeSignalsException) {
                        AgeSignalsException ase = (AgeSignalsException) e;
                        code = ase.getErrorCode();
                        msg  = ase.getMessage();
                    } else {
                        code = -1; // generic
                        msg  = "request failed";
                    }

                    emitErrorThenMaybeRetry(code, msg, e, attemptIndex);
                });
    }

    /**
     * Trace for repeated failures: attempt 0 schedules attempt 1 after 5000 ms, attempt 1
     * schedules attempt 2 after 10000 ms, and attempt 2 computes nextAttempt 3 and stops. The
     * listener is told about each failure, including the last one.
     */
    private void emitErrorThenMaybeRetry(int code, @Nullable String msg, @Nullable Throwable t, int attemptIndex) {
        // Always inform to keep UI consistent
        if (listener != null) {
            listener.onError(code, msg, t);
        }

        // Schedule retry if not exhausted
        int nextAttempt = attemptIndex + 1;
        if (nextAttempt >= MAX_ATTEMPTS_PER_SESSION) {
            Log.w("GUM", "PlayAgeSignalsHelper: Exhausted attempts (" + MAX_ATTEMPTS_PER_SESSION + ").");
            return;
        }

        long delayMs = (nextAttempt == 1) ? 5000L : 10000L; // 5s → 10s
        Log.i("GUM", "PlayAgeSignalsHelper: scheduling retry attempt " + nextAttempt + " in " + delayMs + "ms");
        // Posting to the main-looper Handler runs retries on the UI thread, whatever thread
        // reported the failure.
        handler.postDelayed(() -> attemptAgeSignalsRequest(nextAttempt), delayMs);
    }
}
