/*
 * Casts an untyped object to OutcomeReceiver, and throws ClassCastException otherwise.
 */
package unnamed;

import android.os.OutcomeReceiver;

public abstract class OutcomeReceiverCaster {

    public static OutcomeReceiver cast(Object callback) {
        return (OutcomeReceiver) callback;
    }
}
