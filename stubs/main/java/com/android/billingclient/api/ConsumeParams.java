// Stand-in for com.android.billingclient.api.ConsumeParams (Google Play Billing Library).
package com.android.billingclient.api;

public class ConsumeParams {

    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    /**
     * A missing token is accepted here, while the library's build throws when no token was set.
     */
    public ConsumeParams build() {
        return this;
    }
}
