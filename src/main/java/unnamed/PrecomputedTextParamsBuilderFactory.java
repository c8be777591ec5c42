/*
 * Starts a PrecomputedText.Params.Builder seeded with the given TextPaint; further layout settings
 * are set on the returned builder.
 */
package unnamed;

import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class PrecomputedTextParamsBuilderFactory {

    public static PrecomputedText.Params.Builder create(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }
}
