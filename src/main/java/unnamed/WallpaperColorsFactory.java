/*
 * Creates WallpaperColors from primary, secondary and tertiary colors; the primary is required,
 * while the other two may be null.
 */
package unnamed;

import android.app.WallpaperColors;
import android.graphics.Color;

public abstract class WallpaperColorsFactory {

    public static WallpaperColors create(Color primaryColor, Color secondaryColor, Color tertiaryColor) {
        return new WallpaperColors(primaryColor, secondaryColor, tertiaryColor);
    }
}
