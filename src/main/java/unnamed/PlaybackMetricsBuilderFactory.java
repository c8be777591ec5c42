/*
 * Returns a new PlaybackMetrics.Builder for media metrics reporting on each call.
 */
package unnamed;

import android.media.metrics.PlaybackMetrics;

public abstract class PlaybackMetricsBuilderFactory {

    public static PlaybackMetrics.Builder create() {
        return new PlaybackMetrics.Builder();
    }
}
