/*
 * Starts a TrackChangeEvent.Builder for the given track type constant.
 */
package unnamed;

import android.media.metrics.TrackChangeEvent;

public abstract class TrackChangeEventBuilderFactory {

    public static TrackChangeEvent.Builder create(int type) {
        return new TrackChangeEvent.Builder(type);
    }
}
