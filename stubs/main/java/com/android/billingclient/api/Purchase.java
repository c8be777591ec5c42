// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library); the stand-in
// client never produces one.
package com.android.billingclient.api;

import java.util.ArrayList;

public abstract class Purchase {

    public abstract ArrayList<String> getSkus();

    public abstract int getPurchaseState();

    public abstract String getOrderId();

    public abstract String getPurchaseToken();

    public abstract String getDeveloperPayload();

    public abstract boolean isAcknowledged();

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}
