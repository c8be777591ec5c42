/*
 * Builds a MediaCodec.CryptoInfo.Pattern from the encrypt and skip block counts, passed in that
 * order.
 */
package unnamed;

import android.media.MediaCodec;

public abstract class CryptoInfoPatternFactory {

    public static MediaCodec.CryptoInfo.Pattern create(int blocksToEncrypt, int blocksToSkip) {
        return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
    }
}
