/*
 * Connects the game engine to the Play Billing library. The constructor reads a license key and a
 * subscription flag from app resources and starts a billing connection. Once setup succeeds,
 * product details are queried and copied into GSPurchaseTable rows. Purchases from the buy flow or
 * from restore queries are signature-checked and turned into row states such as "pending",
 * "purchased", "expiring" or "unpurchased". Billing callbacks post table changes and analytics
 * calls through the renderer's threadSafeRaiseEvent. Unacknowledged consumable purchases are
 * cached by SKU until consumeItem consumes them, and the consume callback then resets the row and
 * reports the purchase.
 */
package com.welbelia.player;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Base64;
import android.util.Log;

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
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GSPurchaseTable;
import com.welbelia.common.GameRenderer;
import com.welbelia.common.IGSAnalyticsProvider;
import com.welbelia.common.IGSIAPProvider;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleBillingInAppPurchase implements IGSIAPProvider, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, AcknowledgePurchaseResponseListener, ConsumeResponseListener {
    private final static String LOG_TAG = "GSIAP";
    /**
     * Set to true only by a successful onBillingSetupFinished; getIsInitialized also requires a
     * live, ready client.
     */
    private boolean _isInitialized = false;
    private int _connectLimit = 5;
    private BillingClient _billingClient;
    /**
     * Read from the IAPHasSubscriptions bool resource; both this and _subsSupported must be true
     * before any SUBS query is sent.
     */
    private boolean _hasSubscriptions = true;
    /**
     * Recomputed on each successful setup from the client's SUBSCRIPTIONS feature check.
     */
    private boolean _subsSupported = false;
    /**
     * Base64 text of an X.509-encoded RSA public key, read from the IAPKey string resource and
     * decoded again on every verifyPurchase call.
     */
    private String _googleLicenseKey= null;
    /**
     * Once restorePurchases has run, onResume repeats it whenever the client is already ready.
     */
    private boolean _restoreCalled = false;
    /**
     * Holds the item list of a requestPurchaseData call made before setup finished; a later early
     * call overwrites it, and setup replays it once.
     */
    private String[] _pendingPurchaseDataRequest= null;

    private PurchasesUpdatedListener _purchaseUpdateListener;
    private BillingClientStateListener _connectListener;

    /**
     * Keyed by SKU and filled by onSkuDetailsResponse; buyItem needs an entry here, and
     * handlePurchases and onConsumeResponse read price, currency and type from it.
     */
    private Map<String, SkuDetails> _skuDetailMap = new ConcurrentHashMap<>();
    /**
     * Keyed by SKU; holds verified, purchased, unacknowledged consumables until consumeItem
     * consumes them, and onConsumeResponse removes them.
     */
    private Map<String, Purchase> _purchaseMap = new ConcurrentHashMap<>();

    /**
     * Set by restorePurchases and cleared by each query callback, so notifyEngine can tell when
     * every outstanding restore query has answered.
     */
    private boolean pendingIapQuery=false;
    private boolean pendingSubQuery=false;

    /**
     * These lifecycle hooks do no billing work; only onResume acts.
     */
    public void onPause()
    {
    }
    public void onStop()
    {
    }
    public void onDestroy()
    {
    }

    /**
     * A client that is not ready is reconnected and its result arrives in onBillingSetupFinished,
     * which does not restore by itself. A ready client repeats a previously requested restore so
     * row states are refreshed after resuming.
     */
    public void onResume()
    {
      if(!_billingClient.isReady())
      {
          _billingClient.startConnection(this);
      }
      else
      {
        if(_restoreCalled)
          restorePurchases();
      }
    }

    /**
     * Receives results of launchBillingFlow and other purchase updates pushed by the billing
     * service, with three outcomes: handled purchases, a user cancel, or any other result.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (Log.isLoggable(LOG_TAG, Log.DEBUG))
        {
            Log.d(LOG_TAG, "onPurchasesUpdated: " + Integer.toString(responseCode) + ":" + billingResult.getDebugMessage());
        }
        // An OK result with a null list does not match here and falls through to the error branch,
        // which then only redraws the table.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases!=null) {
            handlePurchases(purchases);

        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel result carries no item, so every row still marked "pending" is reverted.
            // That covers all rows, not only the one buyItem marked.
            Log.d(LOG_TAG, "onPurchasesUpdated: 'User Cancelled'");
            GSPlayerActivity.Instance.getRenderer().threadSafeRaiseEvent(new Runnable() { @Override public void run() {
                Log.d(LOG_TAG, "onPurchasesUpdated: Processing Cancellations");

                //mark as cancelled if still pending....
                int numRows = GSPurchaseTable.NumberOfRows();
                for (int c = 0; c < numRows; c++) {
                  if(GSPurchaseTable.GetItemState(c).equals("pending"))
                    GSPurchaseTable.SetItemState(c, "unpurchased");
                }

                GSPurchaseTable.UpdatePurchaseTable();
            }});
        } else {
            // Handle any other error codes.
            Log.e(LOG_TAG, "onPurchasesUpdated Other:" + Integer.toString(billingResult.getResponseCode()));
            // For other errors, rows of any listed SKUs return to "unpurchased". When the list is
            // null, only the redraw happens.
            GSPlayerActivity.Instance.getRenderer().threadSafeRaiseEvent(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "onPurchasesUpdated: Processing Purchases: " + Integer.toString(purchases != null ? purchases.size() : 0));
                    // error results usually come without a purchase list
                    if (purchases != null)
                    {
                      for(Purchase purchase: purchases)
                      {
                          for(String sku:purchase.getSkus())
                          {
                            int row = GSPurchaseTable.GetRowForItemId(sku);
                            if(row>=0) GSPurchaseTable.SetItemState(row, "unpurchased");
                            //TODO: Add similar cleanup for subs/autorenew
                          }
                      }
                    }
                    GSPurchaseTable.UpdatePurchaseTable();
                }});
        }
    }

    /**
     * Only an OK result changes state. After a failed setup _isInitialized stays false, so
     * requestPurchaseData keeps parking its list until a later connection succeeds.
     */
    @Override
    public void  onBillingSetupFinished(final BillingResult billingResult)
    {
      if(Log.isLoggable(LOG_TAG,Log.DEBUG))
        Log.d(LOG_TAG,"onBillingSetupFinished: " + Integer.toString(billingResult.getResponseCode()));
      if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
      {
        //initialized
        if (Log.isLoggable(LOG_TAG,Log.DEBUG))
          Log.d(LOG_TAG,"onBillingSetupFinished: OK");
        //detect support for subscriptions
        BillingResult subsSupportedResult = _billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if(Log.isLoggable(LOG_TAG,Log.DEBUG))
          Log.d(LOG_TAG,"subsSupportedResult: " + Integer.toString(subsSupportedResult.getResponseCode()) + ":" + billingResult.getDebugMessage());
        // For example, a device that reports SUBSCRIPTIONS as unsupported gets false here, so
        // requestPurchaseData and restorePurchases issue INAPP queries only.
        _subsSupported = (subsSupportedResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
        _isInitialized = true;
        // The parked request is replayed now that getIsInitialized can pass, then cleared so it is
        // not sent twice.
        if(_pendingPurchaseDataRequest!=null) {
          requestPurchaseData(_pendingPurchaseDataRequest);
          _pendingPurchaseDataRequest = null;
        }
      }
    }
    /**
     * Only logs; reconnection happens the next time onResume finds the client not ready.
     */
    @Override
    public void onBillingServiceDisconnected()
    {
      if(Log.isLoggable(LOG_TAG, Log.DEBUG))
        Log.d(LOG_TAG,"onBillingServiceDisconnected");
    }

    /**
     * Called once per querySkuDetailsAsync, so a request that also queries SUBS produces two calls
     * and two engine events, one per product type.
     */
    @Override
    public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
      if(Log.isLoggable(LOG_TAG,Log.DEBUG))
        Log.d(LOG_TAG,"onSkuDetailsResponse: " + Integer.toString(billingResult.getResponseCode()) + ":" + billingResult.getDebugMessage());
      if(Log.isLoggable(LOG_TAG,Log.DEBUG))
        Log.d(LOG_TAG,"Items Found: " + ((skuDetailsList != null) ? Integer.toString(skuDetailsList.size()) : "null"));

      final GameRenderer renderer = GSPlayerActivity.Instance.getRenderer();

      // On failure or a null list, only the not-available event is raised; the detail map and
      // table keep their previous contents.
      if( (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) || (skuDetailsList == null) )
      {
        Log.e(LOG_TAG,"requestPurchaseData: " + "DATA NOT AVAILABLE");
        renderer.threadSafeRaiseEvent("InAppPurchaseDataNotAvailable",null,0);
      }
      else
      {
        // Map and row updates run on the engine side through the renderer. SKUs with no table row
        // are still stored in the map, so buyItem can still launch them.
        renderer.threadSafeRaiseEvent(new Runnable() {
          public void run() {
            for (SkuDetails details : skuDetailsList) {

              if (Log.isLoggable(LOG_TAG,Log.DEBUG))
                Log.d(LOG_TAG, "Updating Sku Details For: " + details.getSku());

              //record sku details

              _skuDetailMap.put(details.getSku(),details);

              //update in app purchase grid title and price
              int row = GSPurchaseTable.GetRowForItemId(details.getSku());
              if (row >= 0) {
                String dbTitle = details.getTitle();
                String dbPrice = details.getPrice();
                GSPurchaseTable.SetItemName(row, dbTitle);
                GSPurchaseTable.SetItemPrice(row, dbPrice);
              }
            }

            //redraw purchase table
            GSPurchaseTable.UpdatePurchaseTable();
          }
        });
        renderer.threadSafeRaiseEvent("InAppPurchaseDataReceived",null,0);
       }
    }

    /**
     * Only logs; the result code is not examined.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Log.i(LOG_TAG, "onAcknowledgePurchaseResponse");
        //TODO: respond to analytics calls
    }

    /**
     * Fulfils a consumption started by consumeItem. Purchases in _purchaseMap carrying the
     * returned token are collected into parallel lists indexed by SKU position, then handed to the
     * engine thread for table and analytics updates.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
      if(Log.isLoggable(LOG_TAG,Log.DEBUG))
        Log.d(LOG_TAG,"onConsumeResponse: " + Integer.toString(billingResult.getResponseCode()) + ":" + billingResult.getDebugMessage());
      //TODO: we need to decide if we should call SetItemState("unpurchased") and call ConsumeAsync in GSEngineLib if they should own enough
      //until then, we do the next section automatically.
      if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
      {
        //acknowledge purchase consumption and add fullfillment code
        ArrayList<String> skulist = new ArrayList<>();
        final ArrayList<Integer> quantitylist = new ArrayList<>();
        final ArrayList<String> receiptlist = new ArrayList<>();
        final ArrayList<String> signaturelist = new ArrayList<>();
        final ArrayList<String> currencyCodelist = new ArrayList<>();
        final ArrayList<Integer> pricelist = new ArrayList<>();

        // Lists stay aligned: each add below happens once per SKU of the matching purchase, so
        // index s refers to the same SKU in every list.
        for(Purchase purchase: _purchaseMap.values())
        {
          if(purchase.getPurchaseToken().equals(purchaseToken))
          {
            for (String sku : purchase.getSkus()) {
              skulist.add(sku);
              quantitylist.add(purchase.getQuantity());
              receiptlist.add(purchase.getOriginalJson());
              signaturelist.add(purchase.getSignature());
              SkuDetails details= _skuDetailMap.get(sku);
              currencyCodelist.add(details.getPriceCurrencyCode());
              // Dividing micros by 10000 gives hundredths of the currency unit; for example,
              // 1,990,000 micros (1.99) becomes 199.
              int priceMicros = (int)details.getPriceAmountMicros();
              pricelist.add(priceMicros/10000);
            }
          }
        }

        final GameRenderer renderer = GSPlayerActivity.Instance.getRenderer();
        if(skulist.size()>0)
        {
          //need to get these out
          for(String sku:skulist)
          {
            // Entries are removed by SKU on this thread before the runnable runs, so a second
            // consumeItem for the same SKU finds nothing and only logs an error.
            _purchaseMap.remove(sku);
          }

          // Rows are reset to "unpurchased" so the item can be bought again. The minted amount is
          // the row's consumable quantity times the purchase quantity: for example, 10 per pack ×
          // 2 gives 20.
          renderer.threadSafeRaiseEvent(new Runnable() {
          public void run() { //TODO: replace quantity?
            IGSAnalyticsProvider analyticsManager = GSPlayerActivity.Instance.getAnalyticsManager();
            for(int s=0;s<skulist.size();s++)
            {
              String sku = skulist.get(s);
              int row = GSPurchaseTable.GetRowForItemId(sku);
              if(row >= 0)
              {
                GSPurchaseTable.SetItemState(row,"unpurchased");
                GSPurchaseTable.UpdatePurchaseTable();

                Integer quantity = quantitylist.get(s);
                String receipt=receiptlist.get(s);
                String signature=signaturelist.get(s);
                String currency=currencyCodelist.get(s);
                int price = pricelist.get(s);
                String itemType = GSPurchaseTable.ItemType(row);

                analyticsManager.trackPurchase(itemType,sku,currency,price,"IAP","google_play",receipt,signature);
                String consumableType = GSPurchaseTable.ItemConsumableType(row);
                int consumableQty = GSPurchaseTable.ItemConsumableQty(row);
                analyticsManager.trackMintConsumable( consumableType, consumableQty * quantity, itemType, sku);
              }
            }}});
        }
      }
      else
      {
        // The cached purchase stays in _purchaseMap, so consumeItem can be called again for that
        // SKU.
        Log.e(LOG_TAG, "Consume failed: " + billingResult.getDebugMessage());
      }
    }

    /**
     * Arguments are ignored and true is always returned.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(LOG_TAG,"onActivityResult called. no longer in use.");

      return true;
    }

    /**
     * All three checks are needed: setup finished once, a client exists, and its connection is
     * currently ready.
     */
    public boolean getIsInitialized()
    {
      return (_isInitialized && _billingClient != null && _billingClient.isReady());
    }

    /**
     * Needs GSPlayerActivity.Instance to be set, and both the IAPKey and IAPHasSubscriptions
     * resources to exist; a missing resource makes the Resources lookup throw. Listener callbacks
     * for both purchases and connection state come back to this instance.
     */
    public GoogleBillingInAppPurchase() {
      //initialized variables
      Resources res = GSPlayerActivity.Instance.getResources();
      String packageName = GSPlayerActivity.Instance.getPackageName();
      _googleLicenseKey= res.getString(res.getIdentifier("IAPKey", "string", packageName));
      _hasSubscriptions= res.getBoolean(res.getIdentifier("IAPHasSubscriptions", "bool", packageName));


      //initialize purchase manager
      _billingClient = BillingClient.newBuilder(GSPlayerActivity.Instance).enablePendingPurchases().setListener(this).build();

      //connect to the billing service
      _billingClient.startConnection(this);
    }

    /**
     * Works only for SKUs already returned by requestPurchaseData; an unknown id is ignored, with
     * at most a debug log. The outcome of the flow arrives later in onPurchasesUpdated.
     */
    public void buyItem(final String itemId) {
      if (Log.isLoggable(LOG_TAG,Log.DEBUG))
      { Log.d(LOG_TAG, "buyItem:" + itemId); }

      final SkuDetails itemSkuDetails = _skuDetailMap.get(itemId);
      if(itemSkuDetails != null)
      {
        if (Log.isLoggable(LOG_TAG,Log.DEBUG))
        { Log.d(LOG_TAG,"Sku Item Found for " + itemId); }
        GSPlayerActivity.Instance.getRenderer().threadSafeRaiseEvent(new Runnable() {
          public void run() {

            //Mark state as pending if there is a row
            int row = GSPurchaseTable.GetRowForItemId(itemId);
            // Marking the row "pending" first lets a cancel in onPurchasesUpdated find and revert
            // it.
            if(row>=0) {
              GSPurchaseTable.SetItemState(row, "pending");
              GSPurchaseTable.UpdatePurchaseTable();
            }

            //launch purchase flow for the item
            // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
              .setSkuDetails(itemSkuDetails)
              .build();
            // The flow is launched from inside the engine-thread runnable, after the pending state
            // is set.
            BillingResult billingResult = _billingClient.launchBillingFlow(GSPlayerActivity.Instance, flowParams);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
            {
              Log.e(LOG_TAG,"Error in launchBillingFlow:" + Integer.toString(billingResult.getResponseCode()));
              // A launch that fails at once never reaches onPurchasesUpdated, so the pending mark
              // is undone here.
              if(row>=0) {
                GSPurchaseTable.SetItemState(row, "unpurchased");
                GSPurchaseTable.UpdatePurchaseTable();
              }
            }

          }});

      }

    }
    /**
     * Only SKUs cached by handlePurchases can be consumed: verified, purchased, unacknowledged
     * consumables. Fulfilment and analytics follow in onConsumeResponse.
     */
    public void consumeItem(final String itemId)
    {
      if(Log.isLoggable(LOG_TAG,Log.DEBUG))
        Log.d(LOG_TAG,"consumeItem:" + itemId);
      Purchase cachedPurchase  = _purchaseMap.get(itemId);
      if(cachedPurchase !=null)
      {
        if(Log.isLoggable(LOG_TAG,Log.DEBUG))
          Log.d(LOG_TAG,"asyncConsume:" + itemId);

        //consume the item to allow future purchase and notify in onConsumeResponse
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
          .setPurchaseToken(cachedPurchase.getPurchaseToken())
          .build();
        _billingClient.consumeAsync(consumeParams, this);
      }
      else Log.e(LOG_TAG,"Could not find unconsumed purchase for " + itemId);
    }

    public void requestPurchaseData(String[] itemsList) {
      if(Log.isLoggable(LOG_TAG,Log.DEBUG))
        Log.d(LOG_TAG,"requestPurchaseData: " + Integer.toString(itemsList.length));

      // Before setup succeeds, the list is parked and replayed by onBillingSetupFinished; an empty
      // or null result is never reported for it here.
      if(!getIsInitialized())
      {
        _pendingPurchaseDataRequest= itemsList;
        return;
      }


      List<String> skuList = new ArrayList<>();
      for(String item: itemsList)
        skuList.add(item);

      if(Log.isLoggable(LOG_TAG,Log.DEBUG))
        Log.d(LOG_TAG,"requestPurchaseData: IAP");
      SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
      // The same SKU list is sent as INAPP and, when enabled, as SUBS; each type answers only for
      // its own products, and both answers land in onSkuDetailsResponse.
      builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
      _billingClient.querySkuDetailsAsync(builder
        .build(), this);

      if( (_hasSubscriptions) && (_subsSupported) )
      {
        if(Log.isLoggable(LOG_TAG,Log.DEBUG))
          Log.d(LOG_TAG,"requestPurchaseData: SUBS");
        SkuDetailsParams.Builder subBuilder = SkuDetailsParams.newBuilder();
        subBuilder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        _billingClient.querySkuDetailsAsync(subBuilder.build(), this);
      }
    }

  /**
   * Called from each restore query callback. An event is raised only when no query is still
   * pending, using the success of whichever callback came last. For example, if INAPP fails first
   * while SUBS is pending, nothing is raised; if SUBS then succeeds, "InAppPurchaseDataReceived"
   * follows.
   */
  private void notifyEngine(boolean success)
  {
    //notify engine of completion if both calls are back
    //TODO: Consider moving this to PurchasesUpdatedListener
    if ((!pendingSubQuery)&&(!pendingIapQuery))
    {
      final GameRenderer renderer = GSPlayerActivity.Instance.getRenderer();
      if(success)
      {
        renderer.threadSafeRaiseEvent("InAppPurchaseDataReceived",null,0);
      }
      else
      {
        renderer.threadSafeRaiseEvent("InAppPurchaseDataNotAvailable",null,0);
      }
    }
  }

    /**
     * Queries owned purchases of each enabled type. Results pass through handlePurchases, and
     * notifyEngine raises one event when all queries are back.
     */
    @Override
    public void restorePurchases() {
      //restore will also restore the state if auto renewing
      _restoreCalled=true;
      if(Log.isLoggable(LOG_TAG,Log.DEBUG))
        Log.d(LOG_TAG,"restorePurchases");

      //TODO: Add call to a callback that does similar to after onPurchasesUpdated is called
      pendingIapQuery = true;
      // Both flags are set before any query is issued, so an early INAPP callback cannot see an
      // all-clear while SUBS is still outstanding. When subscriptions are off, the flag starts
      // false and the INAPP answer alone completes the restore.
      pendingSubQuery = _hasSubscriptions && _subsSupported;

      _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
          pendingIapQuery=false;
          if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
          {
            handlePurchases(purchases);
            notifyEngine(true);
          }
          else
          {
            Log.i(LOG_TAG, "restorePurchases error: " + billingResult.getDebugMessage());
            notifyEngine(false);
          }
        }
      });
      if( (_hasSubscriptions) && (_subsSupported) )
        _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),new PurchasesResponseListener() {
          @Override
          public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
            pendingSubQuery=false;
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
              handlePurchases(purchases);
              notifyEngine(true);
            }
            else
            {
              Log.i(LOG_TAG, "restorePurchases error: " + billingResult.getDebugMessage());
              notifyEngine(false);
            }
          }
        });
    }

    /**
     * Called with purchases from onPurchasesUpdated and from restore queries. An empty list
     * returns at once without a table redraw.
     */
    private void handlePurchases(final List<Purchase> purchases)
    {
      if(Log.isLoggable(LOG_TAG, Log.DEBUG))
        Log.d(LOG_TAG, "handlePurchases: " + Integer.toString(purchases.size()));

      if (purchases.size() < 1) return;
      // The captured reference lets the anonymous runnable pass this object as the acknowledge
      // listener.
      final AcknowledgePurchaseResponseListener _this = this;

      GSPlayerActivity.Instance.getRenderer().threadSafeRaiseEvent(new Runnable() {
        public void run() {
          for(Purchase purchase: purchases)
          {
            for(String sku:purchase.getSkus()) {
              int row = GSPurchaseTable.GetRowForItemId(sku);
              int state = purchase.getPurchaseState();

              if (Log.isLoggable(LOG_TAG,Log.DEBUG))
                Log.d(LOG_TAG, "handling SKU:" + sku + " / row:" + Integer.toString(row) + " / state: " + Integer.toString(state));

              // SKUs without a table row are skipped entirely. Purchases that fail signature
              // verification are skipped before any state change, caching or acknowledgement.
              if(row >=0 )
              {
                //Do we own this purchase?
                if((!verifyPurchase(purchase.getOriginalJson(),purchase.getSignature())))
                  continue;

                switch(state)
                {
                  case Purchase.PurchaseState.PURCHASED: //TODO: Handle Subscriptions
                    IGSAnalyticsProvider analyticsManager = GSPlayerActivity.Instance.getAnalyticsManager();
                    if (Log.isLoggable(LOG_TAG,Log.DEBUG))
                      Log.d(LOG_TAG, "Gettng sku details");

                    // Details come from the map filled by onSkuDetailsResponse; price, currency
                    // and product type below are read from this entry.
                    SkuDetails details = _skuDetailMap.get(sku);

                    if (Log.isLoggable(LOG_TAG,Log.DEBUG))
                      Log.d(LOG_TAG, "marking purchased...");


                    // Consumables are not acknowledged here; they are cached for consumeItem,
                    // since consuming also completes the purchase in Play Billing. Non-consumables
                    // are acknowledged and reported to analytics right away.
                    if(!purchase.isAcknowledged())
                    {
                      if(GSPurchaseTable.IsConsumable(row))
                      {
                        //we need to know when this has been consumed and how many times
                        //fulfillment of consumable purchase will happen when server calls us in onConsumeResponse  analytics will be sent at that point with MintConsumable and Receipt information
                        if (Log.isLoggable(LOG_TAG,Log.DEBUG))
                          Log.d(LOG_TAG, "setting up for future consumption...");
                        _purchaseMap.put(sku, purchase);
                      }
                      else
                      {
                        if (Log.isLoggable(LOG_TAG,Log.DEBUG))
                          Log.d(LOG_TAG, "acknowledging purchase...");
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                          .setPurchaseToken(purchase.getPurchaseToken())
                          .build();
                        _billingClient.acknowledgePurchase(acknowledgePurchaseParams,_this);
                        if(analyticsManager != null)
                        {
                          String itemType = GSPurchaseTable.ItemType(row);
                          int priceMicros = (int)details.getPriceAmountMicros();
                          // When the row has no item type, the store title is used in its place
                          // for analytics.
                          if(itemType == null) itemType = details.getTitle();
                          analyticsManager.trackPurchase(itemType,sku,details.getPriceCurrencyCode(),priceMicros / 10000,"IAP","google_play",purchase.getOriginalJson(),purchase.getSignature());
                        }
                      }
                      //TODO: Add MintConsumable Call
                    }

                    // Subscriptions that will not renew show as "expiring". Every other purchased
                    // item, including a cached consumable not yet consumed, shows as "purchased".
                    if ((BillingClient.SkuType.SUBS.equals(details.getType())) && (!purchase.isAutoRenewing()))
                    {
                      if (Log.isLoggable(LOG_TAG,Log.DEBUG))
                          Log.d(LOG_TAG, "Setting as expiring");
                      GSPurchaseTable.SetItemState(row, "expiring");
                    }
                    else {
                      if (Log.isLoggable(LOG_TAG,Log.DEBUG))
                          Log.d(LOG_TAG, "Setting as purchased");
                      GSPurchaseTable.SetItemState(row, "purchased");
                    }
                    break;
                  // Pending payments keep the row "pending" until a later update arrives.
                  case Purchase.PurchaseState.PENDING:
                    //mark as pending
                    if (Log.isLoggable(LOG_TAG,Log.DEBUG))
                      Log.d(LOG_TAG, "marking pending...");
                    GSPurchaseTable.SetItemState(row,"pending");
                    break;
                  // Other states outside these three leave the row untouched.
                  case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    if (Log.isLoggable(LOG_TAG,Log.DEBUG))
                      Log.d(LOG_TAG, "Setting as unpurchased");
                    GSPurchaseTable.SetItemState(row, "unpurchased");
                    break;
                  default:
                    break;
                }
              } //if row is valid
            } //for each SKU
          } //for each Purchase
          // The table is redrawn once after all purchases and SKUs have been applied.
          GSPurchaseTable.UpdatePurchaseTable();
        }});

    }

    /**
     * Checks a SHA1withRSA signature over the purchase JSON with the configured public key. A key
     * that cannot be decoded or parsed, a bad signature, or any exception gives false, never an
     * exception to the caller.
     */
    private boolean verifyPurchase(String signedData, String signature) {
      if(Log.isLoggable(LOG_TAG,Log.DEBUG))
        Log.d(LOG_TAG,"verifyPurchase");
      //Is the current purchase authorized?
      PublicKey key;
      try {
        if(Log.isLoggable(LOG_TAG,Log.DEBUG))
          Log.d(LOG_TAG,"Getting Public Key");
        byte[] decodedKey = Base64.decode(_googleLicenseKey, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The key is rebuilt from Base64 on every call, so a malformed IAPKey resource rejects
        // every purchase.
        key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
      } catch (Exception e) {
        if(Log.isLoggable(LOG_TAG,Log.DEBUG))
          Log.d(LOG_TAG,"verifyPurchase: false");
        Log.e(LOG_TAG,e.toString());
        return false;
      }

      try {

        // Create a new Signature object for verification
        if(Log.isLoggable(LOG_TAG,Log.DEBUG))
          Log.d(LOG_TAG,"Checking Signature");
        // The signed data is hashed from the JSON's bytes in the platform default charset, and the
        // signature text is Base64-decoded before verification.
        Signature sig = Signature.getInstance("SHA1withRSA");

        // Set the key that will be used to verify the signature
        sig.initVerify(key);

        // Input the signature bytes
        sig.update(signedData.getBytes());

        // Verify the signature
        boolean authorizedPurchase = sig.verify(Base64.decode(signature,Base64.DEFAULT));

        if(Log.isLoggable(LOG_TAG,Log.DEBUG))
          Log.d(LOG_TAG,"verifyPurchase: " + Boolean.toString(authorizedPurchase));
        return authorizedPurchase;

      } catch (Exception e) {

        // Handle errors during the verification process
        Log.e(LOG_TAG,e.toString());

      }
      if(Log.isLoggable(LOG_TAG,Log.DEBUG))
        Log.d(LOG_TAG,"verifyPurchase: false");
      return false;
    }
}
