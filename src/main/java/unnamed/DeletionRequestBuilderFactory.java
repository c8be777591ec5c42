/*
 * Returns a fresh DeletionRequest.Builder from the adservices measurement API on each call.
 */
package unnamed;

import android.adservices.measurement.DeletionRequest;

public abstract class DeletionRequestBuilderFactory {

    public static DeletionRequest.Builder create() {
        return new DeletionRequest.Builder();
    }
}
