/*
 * Drives MainActivity's billing helper with purchases built in the test and records what reaches
 * the engine. A StoreManager subclass logs each onFoundInventoryItemGooglePlay call as the sku,
 * its sub or prod flags and the token. A buy request followed by a restore must report nothing. An
 * update listing three purchases must pass on only the two in PURCHASED state, in list order.
 */
package com.briradex.android;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.briradex.engine.StoreManager;
import com.briradex.host.ShadowAndroidGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class BillingTest {

    /** A purchase as Play would report it; only a test makes one, paid or not. */
    private static Purchase purchase(final String sku, final int state) {
        // Every value is derived from the sku; gems_100, for example, gives order-gems_100 and
        // token-gems_100, so each recorded line can be tied to its purchase.
        return new Purchase() {
            public ArrayList<String> getSkus() {
                return new ArrayList<>(Arrays.asList(sku));
            }

            public int getPurchaseState() {
                return state;
            }

            public String getOrderId() {
                return "order-" + sku;
            }

            public String getPurchaseToken() {
                return "token-" + sku;
            }

            public String getDeveloperPayload() {
                return "";
            }

            public boolean isAcknowledged() {
                return false;
            }
        };
    }

    @Test
    public void onlyPaidPurchasesReachTheEngineAsSubscriptionOrProduct() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        final List<String> found = new ArrayList<>();
        // Replacing the engine's storeManager field catches the callback directly, and the record
        // string makes the flags visible in one assertion.
        activity.engine.storeManager = new StoreManager(activity.engine) {
            @Override
            public void onFoundInventoryItemGooglePlay(String sku, String devPayload, String orderId, boolean isSub, boolean isProd, String token) {
                found.add(sku + (isSub ? " sub" : "") + (isProd ? " prod" : "") + " " + token);
            }
        };

        activity.buyProductGooglePlay("sub_vip_month", true);
        activity.mHelper.restorePurchases();
        // Neither the buy request nor the restore has produced a purchase yet, so nothing may have
        // been reported.
        assertEquals(0, found.size());

        // Three purchases arrive with response code OK. The pending gems_500 (state 2) is dropped,
        // the subscription is recorded with its sub flag, and gems_100 is recorded with its prod
        // flag.
        activity.mHelper.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Arrays.asList(
                purchase("sub_vip_month", Purchase.PurchaseState.PURCHASED),
                purchase("gems_100", Purchase.PurchaseState.PURCHASED),
                purchase("gems_500", 2 /* pending */)));
        assertEquals(Arrays.asList("sub_vip_month sub token-sub_vip_month", "gems_100 prod token-gems_100"), found);
    }
}
