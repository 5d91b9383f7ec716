// Stand-in for Google Play Billing, which is not served here (see README): called members only.
// The store is in this process: its catalogue starts empty and a test or run fills it; it owns
// only the purchases that a test's own call gives it. Every purchase flow ends unpaid (the user
// cancels). Answers come on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final Map<String, SkuDetails> catalogue = new HashMap<>();
    private static final Map<String, List<Purchase>> owned = new HashMap<>();

    /** Puts an item in the store's catalogue. */
    public static void addToCatalogue(SkuDetails details) { catalogue.put(details.getSku(), details); }

    /** Takes an item out of the store's catalogue. */
    public static void removeFromCatalogue(String sku) { catalogue.remove(sku); }

    /** Makes the store report these purchases of that product type. Only tests call this. */
    public static void setOwnedPurchases(String productType, List<Purchase> purchases) { owned.put(productType, purchases); }

    /** Empties the catalogue and the owned purchases. */
    public static void clearStore() {
        catalogue.clear();
        owned.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) { purchasesUpdatedListener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() { return this; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        /**
         * This builds with no listener and without enablePendingPurchases, where Play Billing's
         * build throws.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private BillingResult connectedResult() {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    /** Drops the connection to the store, as the service does when it goes away. */
    public void endConnection() { ready = false; }

    public boolean isReady() { return ready; }

    /** This store supports every feature, subscriptions among them. */
    public BillingResult isFeatureSupported(String feature) { return result(BillingResponseCode.OK); }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        handler.post(() -> {
            List<SkuDetails> found = new ArrayList<>();
            for (String sku : params.skus) {
                SkuDetails details = catalogue.get(sku);
                if (details != null && details.getType().equals(params.type)) found.add(details);
            }
            listener.onSkuDetailsResponse(connectedResult(), ready ? found : null);
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        handler.post(() -> {
            List<Purchase> purchases = owned.get(params.productType);
            listener.onQueryPurchasesResponse(connectedResult(), purchases != null ? purchases : new ArrayList<>());
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return connectedResult();
        if (!catalogue.containsKey(params.skuDetails.getSku())) return result(BillingResponseCode.ITEM_UNAVAILABLE);
        handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    private Purchase findOwned(String purchaseToken) {
        for (List<Purchase> purchases : owned.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
            }
        }
        return null;
    }

    /**
     * This answers without checking the connection, here and in consumeAsync; Play Billing answers
     * SERVICE_DISCONNECTED when not ready.
     */
    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> listener.onAcknowledgePurchaseResponse(
                result(findOwned(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        handler.post(() -> {
            Purchase purchase = findOwned(params.purchaseToken);
            if (purchase != null) {
                for (List<Purchase> purchases : owned.values()) purchases.remove(purchase);
            }
            listener.onConsumeResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
        });
    }
}
