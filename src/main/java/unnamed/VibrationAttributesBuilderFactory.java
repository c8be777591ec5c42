/*
 * Returns a new VibrationAttributes.Builder on each call.
 */
package unnamed;

import android.os.VibrationAttributes;

public abstract class VibrationAttributesBuilderFactory {

    public static VibrationAttributes.Builder create() {
        return new VibrationAttributes.Builder();
    }
}
