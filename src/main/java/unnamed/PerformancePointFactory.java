/*
 * Creates a MediaCodecInfo.VideoCapabilities.PerformancePoint from width, height and frame rate,
 * which describes a video decoding or encoding load.
 */
package unnamed;

import android.media.MediaCodecInfo;

public abstract class PerformancePointFactory {

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint create(
            int width,
            int height,
            int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }
}
