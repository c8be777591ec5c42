// Stand-in for com.android.billingclient.api.AcknowledgePurchaseParams (Google Play Billing Library).
package com.android.billingclient.api;

/**
 * setPurchaseToken ignores the token here, while the library's params keep it for the acknowledge
 * call.
 */
public class AcknowledgePurchaseParams {

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
