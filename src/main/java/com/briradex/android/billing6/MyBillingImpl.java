/*
 * Wraps the Play Billing client for one activity and feeds its results to the engine's store
 * manager and the activity's UI. initialize must run first: it builds the client and registers
 * this object as the purchase listener. querySkuDetails caches SkuDetails by SKU and sends prices
 * to the activity; attemptPurchase reads that cache to launch a purchase and records the SKU as
 * pending. Purchase results from the client, and from restorePurchases, all go through
 * onPurchasesUpdated. That method closes subscription screens for the pending SKU, reports in-app
 * items to the store manager, and passes subscriptions on for reporting and acknowledgement.
 */
package com.briradex.android.billing6;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.briradex.android.MainActivity;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.PriceGpSkuWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Registered as the client's PurchasesUpdatedListener in initialize, so every purchase-flow result
 * is delivered to onPurchasesUpdated.
 */
public class MyBillingImpl implements PurchasesUpdatedListener{
    private MainActivity activity;
    private BillingClient billingClient;
    /**
     * SKU of the last launched purchase flow; empty means none is pending, and it is cleared when
     * a purchase for that SKU comes back.
     */
    String pendingPurchaseSku;

    /**
     * Filled only by successful querySkuDetails responses, keyed by SKU; a repeated query for the
     * same SKU overwrites the entry.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    /**
     * Set true only when setup finishes with OK and false on disconnect; a failed setup leaves it
     * unchanged.
     */
    boolean billingConnectedForQueries;

    public void initialize(MainActivity activity) {
        this.activity = activity;
        // Reset to empty so no SKU from an earlier session can match an incoming purchase.
        pendingPurchaseSku = "";
        // Play Billing requires enablePendingPurchases before build; setListener routes purchase
        // updates to this object.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Connection is asynchronous, so the setup result arrives later through this listener and
        // not before initialize returns.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("GUM", "billing4 onBillingSetupFinished");
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    billingConnectedForQueries = true;
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("GUM", "billing4 onBillingServiceDisconnected");
                billingConnectedForQueries = false;
            }
        });
    }

    /**
     * Ends the client's connection; the client should not be used after this.
     */
    public void onDestroy() {
        Log.d("GUM", "billing4 onDestroy");
        billingClient.endConnection();
    }

    /**
     * Reports the subscription with the flag pair true, false (in-app items use false, true), then
     * acknowledges it, since Play Billing refunds purchases that stay unacknowledged.
     */
    private void onSubscriptionPurchaseUpdated(@NonNull Purchase purchase, final String sku) {
        Log.d("GUM", "billing4 MyBillingImpl onSubscriptionPurchaseUpdated");
        activity.engine.storeManager.onFoundInventoryItemGooglePlay(sku, purchase.getDeveloperPayload(), purchase.getOrderId(), true, false, purchase.getPurchaseToken());
        // Already-acknowledged subscriptions, such as those seen again through restorePurchases,
        // are reported but not acknowledged again.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    Log.d("GUM", "billing4 purchase acknowledged: " + sku);
                }
            };
            // The acknowledgement result is only logged; a failure is not retried here.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }
    }

    /**
     * Called by the client after a purchase flow and by restorePurchases with queried lists. The
     * purchase list is iterated only on OK, because other response codes may come with no list.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("GUM", "billing4 onPurchasesUpdated");
        SmartLog.log("biling4 onPurchasesUpdated activity==null? " + (activity == null));
        SmartLog.log("biling4 onPurchasesUpdated activity.engine==null? " + (activity.engine == null));
        // The counter starts at 1 and is incremented before use, so the first purchase is logged
        // as 2.
        int i = 1;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                i++;
                // Per-purchase try, so an exception on one purchase is logged and the loop moves
                // on to the next.
                try {
                        Log.d("GUM", "billing4 onPurchasesUpdated found purchase " + i + ", ORDER ID: " + purchase.getOrderId());
                        Log.d("GUM", "billing4 onPurchasesUpdated found purchase " + i + ", SKU: " + purchase.getSkus().get(0));

                        // With no engine, a purchase is only logged and nothing is reported for
                        // it.
                        if (activity.engine != null) {
                            String sku = purchase.getSkus().get(0);
                            // Runs before the state check, so a pending or otherwise incomplete
                            // purchase of the awaited SKU still closes the subscription screens
                            // and clears the pending SKU.
                            if(sku.equals(pendingPurchaseSku)) {
                                activity.closeSubscripFragsOnUiThread();
                                pendingPurchaseSku = "";
                            }

                            // Non-PURCHASED purchases, for example pending payments, are skipped
                            // here; they are handled when a later update or restore reports them
                            // as PURCHASED.
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                Log.d("GUM", "billing4 onPurchasesUpdated purchase " + i + " not completed, state: " + purchase.getPurchaseState());
                                continue;
                            }

                            try {
                                String purchaseTypeStr;
                                // SkuDetails.getType gives lowercase "subs" or "inapp", which is
                                // why the comparison below ignores case. With no cached details,
                                // "sub_month" resolves to SUBS and "coins100" to INAPP.
                                SkuDetails skuDetails = mSkuDetailsMap.get(sku);
                                // Without cached details, guess the type from the SKU prefix
                                if(null != skuDetails)
                                    purchaseTypeStr = skuDetails.getType();
                                else if(sku.startsWith("sub"))
                                    purchaseTypeStr = "SUBS";
                                else
                                    purchaseTypeStr = "INAPP";

                                // In-app items are only reported here, not acknowledged or
                                // consumed; consumption goes through consumePurchase with the
                                // purchase token.
                                if (purchaseTypeStr.equalsIgnoreCase("INAPP")) {
                                    activity.engine.storeManager.onFoundInventoryItemGooglePlay(sku, purchase.getDeveloperPayload(), purchase.getOrderId(), false, true, purchase.getPurchaseToken());
                                } else if (purchaseTypeStr.equalsIgnoreCase("SUBS")) {
                                    onSubscriptionPurchaseUpdated(purchase, sku);
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                } catch(Exception e) {
                    SmartLog.logError(e);
                    e.printStackTrace();
                }
            }
        } else {
            // Handle any other error codes.

            Log.d("GUM", "billing4 onPurchasesUpdated BillingClient.BillingResponseCode: "+billingResult.getResponseCode());

            Log.d("GUM", "billing4 onPurchasesUpdated code keys:         int SERVICE_TIMEOUT = -3;\n" +
                    "        int FEATURE_NOT_SUPPORTED = -2;\n" +
                    "        int SERVICE_DISCONNECTED = -1;\n" +
                    "        int OK = 0;\n" +
                    "        int USER_CANCELED = 1;\n" +
                    "        int SERVICE_UNAVAILABLE = 2;\n" +
                    "        int BILLING_UNAVAILABLE = 3;\n" +
                    "        int ITEM_UNAVAILABLE = 4;\n" +
                    "        int DEVELOPER_ERROR = 5;\n" +
                    "        int ERROR = 6;\n" +
                    "        int ITEM_ALREADY_OWNED = 7;\n" +
                    "        int ITEM_NOT_OWNED = 8;");
        }
    }

    public void doReleasePreconsumeBlockGP() {
    }

    /**
     * Consumes an in-app purchase by token so it can be bought again; the consume result is
     * ignored.
     */
    public void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Starts two independent async queries whose callbacks may arrive in either order. Non-empty
     * lists are replayed through onPurchasesUpdated, so a non-OK result with items only logs its
     * response code.
     */
    public void restorePurchases() {
        SmartLog.logStackTrace("restorePurchases() trace:");
        Log.d("GUM", "billing4 RestoringPurchases");
        SmartLog.log("biling4 restorePurchases activity==null? " + (activity == null));
        SmartLog.log("biling4 restorePurchases activity.engine==null? " + (activity.engine == null));
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                Log.d("GUM", "billing4 RestoringPurchases INAPP onQueryPurchasesResponse size: "+list.size());
                if(list.size() > 0)
                    onPurchasesUpdated(billingResult, list);
            }
        });
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                Log.d("GUM", "billing4 RestoringPurchases SUBS onQueryPurchasesResponse size: "+list.size());
                if(list.size() > 0)
                    onPurchasesUpdated(billingResult, list);
            }
        });
    }

    /**
     * Only logs the activity and engine state; nothing is queried on resume.
     */
    public void onActivityResume() {
        SmartLog.log("biling4 onActivityResume");
        SmartLog.log("biling4 onActivityResume activity==null? " + (activity == null));
        SmartLog.log("biling4 onActivityResume activity.engine==null? " + (activity.engine == null));
    }

    /**
     * skuType must be exactly "subs" or "inapp"; any other value leaves the type unset on the
     * params. A successful response fills mSkuDetailsMap, which attemptPurchase depends on, and
     * sends one price wrapper per SKU to the activity.
     */
    public void querySkuDetails(final String skuType, final ArrayList<String> subSkuList) {

        Log.d("GUM", "billing4 querySkuDetails size: "+subSkuList.size());
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        params.setSkusList(subSkuList);
        if(skuType.equals("subs"))
            params.setType(BillingClient.SkuType.SUBS);
        else if(skuType.equals("inapp"))
            params.setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        Log.d("GUM", "billing4 querySkuDetails onSkuDetailsResponse "+billingResult.getResponseCode());
                        // On a non-OK response the cache is not updated and no prices are sent.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            ArrayList<PriceGpSkuWrapper> list = new ArrayList<>();
                            PriceGpSkuWrapper obj;
                            for(SkuDetails result: skuDetailsList) {
                                mSkuDetailsMap.put(result.getSku(), result);
                                Log.d("GUM", "billing4 querySkuDetails sku: " + result.getSku() + ", " + result.getPrice() + " " + result.getPriceCurrencyCode());
                                obj = new PriceGpSkuWrapper();
                                obj.currencyCode = result.getPriceCurrencyCode();
                                // Price in micro-units of the currency, e.g. 1990000 for a price
                                // of 1.99.
                                obj.microPrice = result.getPriceAmountMicros();
                                obj.price = result.getPrice();
                                obj.sku = result.getSku();
                                list.add(obj);
                            }
                            activity.sendPricesOnUithread(list);
                        }
                    }
                });
    }

    /**
     * The purchase type comes from the cached SkuDetails, so querySkuDetails for this SKU must
     * have completed first for the map to hold it.
     */
    public void attemptPurchase(String sku, boolean isSub) {
        Log.d("GUM", "billing4 attemptPurchase sku: "+sku);
        BillingFlowParams billingFlowParams;
        SkuDetails skuDetails = mSkuDetailsMap.get(sku);

        billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // Recorded before launching, so onPurchasesUpdated can recognise this SKU when the flow's
        // result arrives and close the subscription screens.
        this.pendingPurchaseSku = sku;

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

}
