/*
 * Obtains one Play Integrity standard token per helper instance and reports progress through an
 * optional Listener. prepareAndRequestPing creates the standard manager and starts an asynchronous
 * prepare for the given cloud project number. On success it stores the token provider, calls
 * onPrepared and triggers requestTokenPing once. Each attempt hashes a time-stamped string into
 * the request hash and is gated by a lock: at most three counted attempts, one in flight at a
 * time. Failed attempts report onError and retry on the main thread after 5 s and then 10 s.
 */
package com.briradex.android.integrity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityException;
import com.google.android.play.core.integrity.StandardIntegrityManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class PlayIntegrityHelper {

    private static final int MAX_ATTEMPTS_PER_SESSION = 3;

    private final Context appContext;
    private final Listener listener;
    /**
     * Sent in every prepare request to identify the cloud project the integrity token is prepared
     * for.
     */
    private final long cloudProjectNumber;


    /**
     * Replaced on each prepare call, so a second prepareAndRequestPing discards the previous
     * manager.
     */
    private StandardIntegrityManager integrityManager;
    /**
     * Null until a prepare succeeds. It is written on the task callback thread and read by
     * attempts without a lock. An attempt made while it is null counts as a failure with code -2.
     */
    private StandardIntegrityManager.StandardIntegrityTokenProvider tokenProvider;

    // Threading/state
    private final Object startLock = new Object(); // guards autoRequestAfterPrepare
    /**
     * Starts true and is cleared once consumed by a successful prepare. A failed prepare leaves it
     * set, so the next successful prepare still pings.
     */
    private boolean autoRequestAfterPrepare = true;

    private final Object lock = new Object(); // guards attemptsMade/requestInFlight/sessionTriggered
    /**
     * Never reset, so each helper instance sends at most one ping session, whose attempts include
     * the retries.
     */
    private boolean sessionTriggered = false;
    private int attemptsMade = 0;                 // total attempts including retries
    private boolean requestInFlight = false;      // single-flight guard

    // For retry scheduling on UI thread
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param appContext           Any context; its application context is kept.
     * @param cloudProjectNumber   Cloud project number.
     * @param listener             Listener to receive callbacks; may be null.
     */
    public PlayIntegrityHelper(@NonNull Context appContext,
                               long cloudProjectNumber,
                               @Nullable Listener listener) {
        this.appContext = appContext.getApplicationContext();
        this.cloudProjectNumber = cloudProjectNumber;
        this.listener = listener;
    }

    // Public API

    /**
     * Prepares the SDK and then requests a token ping once preparation succeeds. Only the first
     * request of the session is sent; later calls prepare again but do not request again.
     */
    public void prepareAndRequestPing() {
        // Unlike the age-signals helper, the request happens only inside the asynchronous success
        // callback. Nothing is requested if preparation fails.
        synchronized (startLock) {
            autoRequestAfterPrepare = true;
        }
        prepare();
    }

    /**
     * Performs a single standard token ping for the current state.
     * Will no-op if this session already triggered a request.
     */
    public void requestTokenPing() {
        synchronized (lock) {
            if (sessionTriggered) {
                Log.i("GUM", "PlayIntegrityHelper: requestTokenPing() ignored (session already triggered).");
                return;
            }
            sessionTriggered = true;
        }
        attemptTokenRequest(/*attemptIndex*/0);
    }

    // Internals

    private void prepare() {
        try {
            integrityManager = IntegrityManagerFactory.createStandard(appContext);

            // A prepare failure is reported once through onError and is never retried here. Only
            // token requests have retry logic.
            integrityManager
                    .prepareIntegrityToken(
                            StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                                    .setCloudProjectNumber(cloudProjectNumber)
                                    .build())
                    .addOnSuccessListener(provider -> {
                        tokenProvider = provider;
                        if (listener != null) {
                            listener.onPrepared();
                        }

                        // If requested, exactly once after successful prepare.
                        boolean runPingOnce = false;
                        // Checking and clearing the flag under startLock ensures that overlapping
                        // prepare successes ping at most once.
                        synchronized (startLock) {
                            if (autoRequestAfterPrepare) {
                                runPingOnce = true;
                                autoRequestAfterPrepare = false;
                            }
                        }
                        if (runPingOnce) {
                            requestTokenPing();
                        }
                    })
                    .addOnFailureListener(e -> {
                        // Integrity exceptions report their own error code. Any other failure is
                        // reported as -1 with a fixed message.
                        if (e instanceof StandardIntegrityException) {
                            StandardIntegrityException sie = (StandardIntegrityException) e;
                            if (listener != null) {
                                listener.onError(sie.getErrorCode(), sie.getMessage(), sie);
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(-1, "prepare failed", e);
                            }
                        }
                    });

        } catch (Throwable t) {
            // Catches Throwable thrown synchronously by manager creation or by building the
            // request. These failures also leave tokenProvider null.
            Log.e("GUM", "init threw.", t);
            if (listener != null) {
                listener.onError(-1, "init threw", t);
            }
        }
    }

    private void attemptTokenRequest(final int attemptIndex) {
        // Enforce attempt limits and single-flight
        synchronized (lock) {
            // Counting happens before the provider check, so a not-ready provider still consumes
            // one of the three attempts.
            if (attemptsMade >= MAX_ATTEMPTS_PER_SESSION) {
                Log.w("GUM", "PlayIntegrityHelper: Max attempts reached; no further requests.");
                return;
            }
            if (requestInFlight) {
                Log.w("GUM", "PlayIntegrityHelper: Request already in flight; skipping overlap.");
                return;
            }
            attemptsMade++;
            requestInFlight = true;
        }

        if (tokenProvider == null) {
            Log.w("GUM", "PlayIntegrityHelper: provider not ready; counting as failed attempt " + attemptIndex);
            synchronized (lock) {
                requestInFlight = false;
            }
            emitErrorThenMaybeRetry(-2, "provider not ready", null, attemptIndex);
            return;
        }

        // The current time in milliseconds is appended to the input, so retries made at different
        // times get different request hashes.
        final String requestHash = base64UrlNoPad(
                sha256("startup_ping_" + System.currentTimeMillis())
        );

        tokenProvider
                .request(
                        StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                                .setRequestHash(requestHash)
                                .build())
                .addOnSuccessListener(resp -> {
                    // The in-flight flag is cleared before the listener runs, so the listener can
                    // start another request without being blocked as an overlap.
                    synchronized (lock) {
                        requestInFlight = false;
                    }
                    // The token length is logged instead of the token text.
                    final String token = resp.token();
                    Log.i("GUM", "PlayIntegrityHelper: request SUCCESS len=" + token.length());
                    if (listener != null) {
                        listener.onTokenReceived(token);
                    }
                })
                .addOnFailureListener(e -> {
                    synchronized (lock) {
                        requestInFlight = false;
                    }

                    final int code;
                    final String msg;

                    if (e instanceof StandardIntegrityException) {
                        StandardIntegrityException sie = (StandardIntegrityException) e;
                        code = sie.getErrorCode();
                        msg  = sie.getMessage();
                    } else {
                        code = -1; // generic
                        msg  = "request failed";
                    }

                    emitErrorThenMaybeRetry(code, msg, e, attemptIndex);
                });
    }

    /**
     * UTF-8 bytes of the input are hashed into a 32-byte digest. If the digest cannot be created,
     * an empty array is returned instead of throwing.
     */
    private static byte[] sha256(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return md.digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Encodes with the URL-safe alphabet, without "=" padding and without line breaks. For
     * example, a 32-byte digest becomes 43 characters.
     */
    private static String base64UrlNoPad(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Trace for repeated failures: attempt 0 schedules attempt 1 after 5000 ms, attempt 1
     * schedules attempt 2 after 10000 ms, and attempt 2 stops with no retry. onError fires for
     * each of the three failures.
     */
    private void emitErrorThenMaybeRetry(int code, @Nullable String msg, @Nullable Throwable t, int attemptIndex) {
        // Always inform to keep UI consistent
        if (listener != null) {
            listener.onError(code, msg, t);
        }

        // Schedule retry if not exhausted
        int nextAttempt = attemptIndex + 1;
        if (nextAttempt >= MAX_ATTEMPTS_PER_SESSION) {
            Log.w("GUM", "PlayIntegrityHelper: Exhausted attempts (" + MAX_ATTEMPTS_PER_SESSION + ").");
            return;
        }

        long delayMs = (nextAttempt == 1) ? 5000L : 10000L; // 5s → 10s
        Log.i("GUM", "PlayIntegrityHelper: scheduling retry attempt " + nextAttempt + " in " + delayMs + "ms");
        // The retry is posted to the main-looper Handler, so retries run on the UI thread
        // whichever thread reported the failure.
        handler.postDelayed(() -> attemptTokenRequest(nextAttempt), delayMs);
    }

    // UI/System-agnostic callback interface

    public interface Listener {
        void onPrepared();

        void onTokenReceived(@NonNull String token);

        void onError(int errorCode, @Nullable String message, @Nullable Throwable cause);
    }
}
