package com.welbelia.common;

/**
 * An in-app purchase store as the activity and the engine use it.
 */
public interface IGSIAPProvider {
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();

    /**
     * The result reaches the engine as an InAppPurchaseDataReceived or
     * InAppPurchaseDataNotAvailable event.
     */
    void requestPurchaseData(String[] itemsList);
    void buyItem(String itemId);
    void consumeItem(String itemId);
    void restorePurchases();
}
