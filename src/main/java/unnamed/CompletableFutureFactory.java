/*
 * Returns a new CompletableFuture that is not yet completed, on each call.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public abstract class CompletableFutureFactory {

    public static CompletableFuture create() {
        return new CompletableFuture();
    }
}
