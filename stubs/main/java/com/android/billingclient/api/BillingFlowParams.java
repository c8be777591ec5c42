// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing Library).
package com.android.billingclient.api;

public class BillingFlowParams {

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    /**
     * The SkuDetails is ignored, while the library's params carry it into the flow.
     */
    public BillingFlowParams setSkuDetails(SkuDetails skuDetails) {
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }
}
