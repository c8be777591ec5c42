/*
 * Returns a new NetworkEvent.Builder for media metrics reporting on each call.
 */
package unnamed;

import android.media.metrics.NetworkEvent;

public abstract class NetworkEventBuilderFactory {

    public static NetworkEvent.Builder create() {
        return new NetworkEvent.Builder();
    }
}
