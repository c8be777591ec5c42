/*
 * Forwards a content description or tooltip text to a SupportMenuItem and returns the MenuItem
 * that call returns, so callers can chain further setters.
 */
package unnamed;

import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;

public abstract class MenuItemTextSetters {

    public static MenuItem setContentDescription(SupportMenuItem props, CharSequence charSequence) {
        return props.setContentDescription(charSequence);
    }

    public static MenuItem setTooltipText(SupportMenuItem props, CharSequence charSequence) {
        return props.setTooltipText(charSequence);
    }
}
