// Stand-in for com.google.android.play.agesignals.AgeSignalsManager (Play Age Signals API): as on a
// device without the Play Store, every check fails and no age signals are given.
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

public class AgeSignalsManager {

    /** AgeSignalsErrorCode.API_NOT_AVAILABLE */
    static final int API_NOT_AVAILABLE = -1;

    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        return new Task<>(null, new AgeSignalsException(API_NOT_AVAILABLE, "Age Signals API is not available."));
    }
}
