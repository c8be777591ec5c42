// Stand-in for com.google.android.play.agesignals.AgeSignalsResult (Play Age Signals API); the
// stand-in manager never produces one.
package com.google.android.play.agesignals;

import java.util.Date;

public interface AgeSignalsResult {

    Integer userStatus();

    Integer ageLower();

    Integer ageUpper();

    String installId();

    Date mostRecentApprovalDate();
}
