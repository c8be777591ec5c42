// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing Library); the stand-in
// client never produces one.
package com.android.billingclient.api;

public abstract class SkuDetails {

    public abstract String getSku();

    public abstract String getType();

    public abstract String getPrice();

    public abstract long getPriceAmountMicros();

    public abstract String getPriceCurrencyCode();
}
