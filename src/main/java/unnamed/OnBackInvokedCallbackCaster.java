/*
 * Casts an untyped object to OnBackInvokedCallback, and throws ClassCastException for any other
 * type.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public abstract class OnBackInvokedCallbackCaster {

    public static OnBackInvokedCallback cast(Object callback) {
        return (OnBackInvokedCallback) callback;
    }
}
