// Stand-in for com.google.android.play.agesignals.AgeSignalsRequest (Play Age Signals API).
package com.google.android.play.agesignals;

public class AgeSignalsRequest {

    public static AgeSignalsRequest builder() {
        return new AgeSignalsRequest();
    }

    public AgeSignalsRequest build() {
        return this;
    }
}
